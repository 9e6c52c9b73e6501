/*
 * Stand-in for the maker's SDK type com.velravik.video.comm.entity.PushMsg: one message pushed for a
 * device, such as an alarm. Its times are milliseconds since 1970, written out as text.
 */
package com.velravik.video.comm.entity;

import com.velravik.video.comm.constant.PushMsgType;

import java.io.Serializable;

public class PushMsg implements Serializable {

    private final String msgId;
    private final String deviceId;
    private final PushMsgType msgType;
    private final String createTime;
    private final String msgTitle;
    private final String msgBody;
    private final boolean hasRecord;
    private final String recordPath;
    private boolean read;

    public PushMsg(String msgId, String deviceId, PushMsgType msgType, long time, String msgTitle, String msgBody,
                   boolean hasRecord, String recordPath, boolean read) {
        this.msgId = msgId;
        this.deviceId = deviceId;
        this.msgType = msgType;
        this.createTime = String.valueOf(time);
        this.msgTitle = msgTitle;
        this.msgBody = msgBody;
        this.hasRecord = hasRecord;
        this.recordPath = recordPath;
        this.read = read;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The device that raised the alarm: the message's own device. */
    public String getAlarmDeviceId() {
        return deviceId;
    }

    public PushMsgType getMsgType() {
        return msgType;
    }

    public String getCreateTime() {
        return createTime;
    }

    /** When the alarm went off: the message is made at that moment. */
    public String getAlarmTime() {
        return createTime;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public boolean isHasRecord() {
        return hasRecord;
    }

    /** Where a recording kept as a stream lies; empty when it is kept as a file in the cloud. */
    public String getRecordPath() {
        return recordPath;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
