/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.entity.UserInfo: an account's public profile. */
package com.velravik.video.sdk.platform.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private final String userName;
    private final String alias;
    private final String photoUrl;
    private final String phone;

    public UserInfo(String userName, String alias, String photoUrl, String phone) {
        this.userName = userName;
        this.alias = alias;
        this.photoUrl = photoUrl;
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public String getAlias() {
        return alias;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhone() {
        return phone;
    }
}
