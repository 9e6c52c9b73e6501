/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.base.PlatformResult: the answer to one platform call. */
package com.velravik.video.sdk.platform.base;

import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class PlatformResult {

    private final PlatformCmd cmd;
    private final int requestId;

    public PlatformResult(PlatformCmd cmd) {
        this(cmd, 0);
    }

    /** The answer to the call made with this request id. */
    public PlatformResult(PlatformCmd cmd, int requestId) {
        this.cmd = cmd;
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public PlatformCmd getRequestCommand() {
        return cmd;
    }
}
