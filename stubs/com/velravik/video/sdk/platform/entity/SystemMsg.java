/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.entity.SystemMsg: a message the platform sends an account. */
package com.velravik.video.sdk.platform.entity;

import com.velravik.video.sdk.platform.constant.SystemMsgType;

import java.io.Serializable;

public class SystemMsg implements Serializable {

    private final String msgId;
    private final SystemMsgType systemMsgType;
    private final String deviceId;
    private final long createTime;
    private final ShareMsg shareMsg;
    private boolean hasRead;

    public SystemMsg(String msgId, SystemMsgType systemMsgType, String deviceId, long createTime, ShareMsg shareMsg,
                     boolean hasRead) {
        this.msgId = msgId;
        this.systemMsgType = systemMsgType;
        this.deviceId = deviceId;
        this.createTime = createTime;
        this.shareMsg = shareMsg;
        this.hasRead = hasRead;
    }

    public String getMsgId() {
        return msgId;
    }

    public SystemMsgType getSystemMsgType() {
        return systemMsgType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ShareMsg getShareMsg() {
        return shareMsg;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
