/* Stand-in for the maker's SDK answer to a cloud service order: the page of the order. */
package com.velravik.video.sdk.cloud.storage.result;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;

public class GetOrderUrlResult extends PlatformResult {

    private final String url;

    public GetOrderUrlResult(int requestId, String url) {
        super(PlatformCmd.getOrderUrl, requestId);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
