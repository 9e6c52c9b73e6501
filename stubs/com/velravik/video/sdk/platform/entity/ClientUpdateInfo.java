/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.entity.ClientUpdateInfo: the newest app client. */
package com.velravik.video.sdk.platform.entity;

import java.io.Serializable;

public class ClientUpdateInfo implements Serializable {

    private final int versionCode;
    private final String versionName;
    private final String url;
    private final String description;

    public ClientUpdateInfo(int versionCode, String versionName, String url, String description) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.description = description;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
