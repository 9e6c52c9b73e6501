/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.result.GetAppManualUrlResult. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class GetAppManualUrlResult extends PlatformResult {

    private final String url;

    public GetAppManualUrlResult(String url) {
        super(PlatformCmd.getAppManualUrl);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
