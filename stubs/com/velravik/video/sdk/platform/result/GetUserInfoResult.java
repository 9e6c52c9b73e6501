/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.result.GetUserInfoResult. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.UserInfo;

public class GetUserInfoResult extends PlatformResult {

    private final UserInfo userInfo;

    public GetUserInfoResult(UserInfo userInfo) {
        super(PlatformCmd.getUserInfo);
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
