/* Stand-in for the maker's SDK type com.velravik.video.sdk.cloud.storage.result.GetCloudRecordListResult. */
package com.velravik.video.sdk.cloud.storage.result;

import com.velravik.video.sdk.cloud.storage.entity.CloudRecord;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;

import java.util.List;

/**
 * The getCloudRecordList answer: one page of recordings, sorted by start, with its request id.
 */
public class GetCloudRecordListResult extends PlatformResult {

    private final List<CloudRecord> cloudRecordList;

    public GetCloudRecordListResult(int requestId, List<CloudRecord> cloudRecordList) {
        super(PlatformCmd.getCloudRecordList, requestId);
        this.cloudRecordList = cloudRecordList;
    }

    public List<CloudRecord> getCloudRecordList() {
        return cloudRecordList;
    }
}
