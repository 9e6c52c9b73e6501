/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.base.PlatformResult: the answer to one platform call. */
package com.velravik.video.sdk.platform.base;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class PlatformResult {

    private final PlatformCmd cmd;

    public PlatformResult(PlatformCmd cmd) {
        this.cmd = cmd;
    }

    public PlatformCmd getRequestCommand() {
        return cmd;
    }
}
