/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.result.GetCloudRecordPlayInfoResult. */
package com.velravik.video.sdk.cloud.storage.result;

import com.velravik.video.sdk.cloud.storage.entity.CloudRecordPlayInfo;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;

import java.util.List;

/**
 * The getCloudRecordPlayInfo answer; VelravikCloud fills it with one entry, from the asked time
 * on.
 */
public class GetCloudRecordPlayInfoResult extends PlatformResult {

    private final List<CloudRecordPlayInfo> cloudRecordPlayInfoList;

    public GetCloudRecordPlayInfoResult(int requestId, List<CloudRecordPlayInfo> cloudRecordPlayInfoList) {
        super(PlatformCmd.getCloudRecordPlayInfo, requestId);
        this.cloudRecordPlayInfoList = cloudRecordPlayInfoList;
    }

    public List<CloudRecordPlayInfo> getCloudRecordPlayInfoList() {
        return cloudRecordPlayInfoList;
    }
}
