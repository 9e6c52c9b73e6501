/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.result.GetUserInfosResult. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.UserInfo;

import java.util.ArrayList;

public class GetUserInfosResult extends PlatformResult {

    private final ArrayList<UserInfo> userInfos;

    public GetUserInfosResult(ArrayList<UserInfo> userInfos) {
        super(PlatformCmd.getUserInfos);
        this.userInfos = userInfos;
    }

    public ArrayList<UserInfo> getUserInfos() {
        return userInfos;
    }
}
