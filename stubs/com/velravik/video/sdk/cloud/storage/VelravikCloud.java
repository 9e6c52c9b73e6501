/*
 * Stand-in for the maker's SDK cloud-storage client (com.velravik.video.sdk.cloud.storage.VelravikCloud).
 * The stand-in cloud keeps each device's recordings as standin.json describes them: the device's
 * "cloudRecords" (start, length in seconds, type PLAN or ALARM, channel, 1 when left out) and a
 * clip of ALARM_CLIP_MILLIS from each of its alarms that has one ("record": true). Its list of a
 * day's recordings and what it plays are for devices whose service is paid (see Billing). Answers
 * come on the main looper.
 */
package com.velravik.video.sdk.cloud.storage;

import static com.velravik.video.sdk.StandIn.fail;
import static com.velravik.video.sdk.StandIn.succeed;

import android.net.Uri;

import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.cloud.storage.constant.CloudRecordType;
import com.velravik.video.sdk.cloud.storage.constant.ServiceType;
import com.velravik.video.sdk.cloud.storage.entity.CloudInfo;
import com.velravik.video.sdk.cloud.storage.entity.CloudRecord;
import com.velravik.video.sdk.cloud.storage.entity.CloudRecordPlayInfo;
import com.velravik.video.sdk.cloud.storage.result.GetCloudRecordListResult;
import com.velravik.video.sdk.cloud.storage.result.GetCloudRecordPlayInfoResult;
import com.velravik.video.sdk.cloud.storage.result.GetOrderUrlResult;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class VelravikCloud {

    public static final int ERR_NO_CLOUD_RECORD = 2302;
    public static final int ERR_CLOUD_NOT_PAID = 2303;
    public static final long ALARM_CLIP_MILLIS = 30000;
    private static final long DAY_MILLIS = 86400000L;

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

    /** The session the calls are made for; the stand-in cloud asks it nothing. */
    public void setSession(Session session) {
    }

    /**
     * The recordings of the channel that run during the day from the start on, by their start, a
     * page at a time (pages count from 1); only for a device whose service is paid and not over.
     */
    public void getCloudRecordList(int requestId, String deviceId, int channel, long start, int page, int size,
                                   PlatformResultHandler handler) {
        if (unpaid(deviceId)) {
            fail(handler, new PlatformResult(PlatformCmd.getCloudRecordList, requestId), ERR_CLOUD_NOT_PAID);
            return;
        }
        List<Record> records = records(deviceId, channel);
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                return Long.compare(a.start, b.start);
            }
        });
        List<CloudRecord> day = new ArrayList<>();
        for (Record record : records) {
            if (record.start < start + DAY_MILLIS && record.start + record.length > start) {
                day.add(new CloudRecord(record.start, record.length, record.alarm ? CloudRecordType.ALARM
                        : CloudRecordType.PLAN));
            }
        }
        int from = Math.min(day.size(), Math.max(0, (page - 1) * size));
        succeed(handler, new GetCloudRecordListResult(requestId,
                new ArrayList<>(day.subList(from, Math.min(day.size(), from + size)))));
    }

    /**
     * The billing server's order page for the device's service (a renewal when the type is null):
     * a local page that tells what is paid, since nothing can be paid here.
     */
    public void getOrderUrl(int requestId, String deviceId, ServiceType serviceType, PlatformResultHandler handler) {
        JSONObject device = StandIn.find("devices", "id", deviceId);
        if (device == null) {
            fail(handler, new PlatformResult(PlatformCmd.getOrderUrl, requestId), Session.ERR_NO_DEVICE);
            return;
        }
        CloudInfo service = Billing.serviceOf(deviceId);
        String paid = service == null ? "Not paid" : "Paid until "
                + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(service.getExpireTime());
        String page = "<html><body><h3>Cloud storage: " + (serviceType == null ? "renewal" : serviceType.name())
                + "</h3><p>Device " + deviceId + "</p><p>" + paid + "</p></body></html>";
        File file = new File(StandIn.file().getParentFile(), "standin_orders/" + deviceId + ".html");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(page.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        succeed(handler, new GetOrderUrlResult(requestId, Uri.fromFile(file).toString()));
    }

    /** Whether the device's service is not paid, or is over. */
    private static boolean unpaid(String deviceId) {
        CloudInfo service = Billing.serviceOf(deviceId);
        return service == null || service.getExpireTime() <= System.currentTimeMillis();
    }

    /**
     * What to play from the time on: the rest of the recording of the channel (0: any) that holds
     * that time; only for a device whose service is paid and not over.
     */
    public void getCloudRecordPlayInfo(int requestId, String deviceId, int channel, long time,
                                       PlatformResultHandler handler) {
        if (unpaid(deviceId)) {
            fail(handler, new PlatformResult(PlatformCmd.getCloudRecordPlayInfo, requestId), ERR_CLOUD_NOT_PAID);
            return;
        }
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
}
