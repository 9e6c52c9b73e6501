/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.result.GetClientVersionInfoResult. */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.ClientUpdateInfo;

public class GetClientVersionInfoResult extends PlatformResult {

    private final ClientUpdateInfo clientUpdateInfo;

    public GetClientVersionInfoResult(ClientUpdateInfo clientUpdateInfo) {
        super(PlatformCmd.getClientVersionInfo);
        this.clientUpdateInfo = clientUpdateInfo;
    }

    public ClientUpdateInfo getClientUpdateInfo() {
        return clientUpdateInfo;
    }
}
