/*
 * Stand-in for the maker's SDK cloud-storage client (com.velravik.video.sdk.cloud.storage.VelravikCloud).
 * The stand-in cloud keeps each device's recordings as standin.json describes them: the device's
 * "cloudRecords" (start, length in seconds, type PLAN or ALARM, channel, 1 when left out) and a
 * clip of ALARM_CLIP_MILLIS from each of its alarms that has one ("record": true). Answers come
 * on the main looper.
 */
package com.velravik.video.sdk.cloud.storage;

import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.cloud.storage.entity.CloudRecordPlayInfo;
import com.velravik.video.sdk.cloud.storage.result.GetCloudRecordPlayInfoResult;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VelravikCloud {

    public static final int ERR_NO_CLOUD_RECORD = 2302;
    public static final long ALARM_CLIP_MILLIS = 30000;

    private static final VelravikCloud CLOUD = new VelravikCloud();

    public static VelravikCloud getVelravikCloud() {
        return CLOUD;
    }

    /** The servers that keep the devices' recordings; one stand-in cloud keeps them all. */
    public void getDeviceServers(int requestId, List<String> deviceIds, PlatformResultHandler handler) {
        for (String deviceId : deviceIds) {
            if (StandIn.find("devices", "id", deviceId) == null) {
                fail(handler, new PlatformResult(PlatformCmd.getDeviceServers, requestId), Session.ERR_NO_DEVICE);
                return;
            }
        }
        succeed(handler, new PlatformResult(PlatformCmd.getDeviceServers, requestId));
    }

    /**
     * What to play from the time on: the rest of the recording of the channel (0: any) that holds
     * that time.
     */
    public void getCloudRecordPlayInfo(int requestId, String deviceId, int channel, long time,
                                       PlatformResultHandler handler) {
        for (Record record : records(deviceId, channel)) {
            if (record.start <= time && time < record.start + record.length) {
                succeed(handler, new GetCloudRecordPlayInfoResult(requestId, Collections.singletonList(
                        new CloudRecordPlayInfo(deviceId, record.start, time, record.start + record.length - time))));
                return;
            }
        }
        fail(handler, new PlatformResult(PlatformCmd.getCloudRecordPlayInfo, requestId), ERR_NO_CLOUD_RECORD);
    }

    /** One recording the cloud keeps. */
    private static class Record {
        final long start;
        final long length;
        final boolean alarm;

        Record(long start, long length, boolean alarm) {
            this.start = start;
            this.length = length;
            this.alarm = alarm;
        }
    }

    private static List<Record> records(String deviceId, int channel) {
        List<Record> records = new ArrayList<>();
        JSONObject device = StandIn.find("devices", "id", deviceId);
        JSONArray list = device == null ? null : device.optJSONArray("cloudRecords");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject record = list.optJSONObject(i);
            if (channel == 0 || record.optInt("channel", 1) == channel) {
                records.add(new Record(StandIn.time(record.optString("start")), record.optLong("length") * 1000,
                        "ALARM".equals(record.optString("type"))));
            }
        }
        JSONArray alarms = device == null ? null : device.optJSONArray("alarms");
        for (int i = 0; alarms != null && i < alarms.length(); i++) {
            if (alarms.optJSONObject(i).optBoolean("record")) {
                records.add(new Record(StandIn.time(alarms.optJSONObject(i).optString("time")), ALARM_CLIP_MILLIS, true));
            }
        }
        return records;
    }

    private static void succeed(final PlatformResultHandler handler, final PlatformResult result) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(result);
            }
        });
    }

    private static void fail(final PlatformResultHandler handler, final PlatformResult result, final int code) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                handler.onCommandExecFailure(result, code);
            }
        });
    }
}
