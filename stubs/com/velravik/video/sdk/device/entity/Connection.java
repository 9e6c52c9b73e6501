/*
 * Stand-in for the maker's SDK device connection (com.velravik.video.sdk.device.entity.Connection):
 * the commands a device answers. The device is a plain stand-in described in standin.json
 * ("devices"); each command reads or changes its entry there and answers on the main looper.
 * An offline device fails with ERR_DEVICE_OFFLINE.
 */
package com.velravik.video.sdk.device.entity;

import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.constant.PTZ;
import com.velravik.video.sdk.device.constant.RecordAction;
import com.velravik.video.sdk.device.constant.RecordListGetType;
import com.velravik.video.sdk.device.constant.RecordPlanState;
import com.velravik.video.sdk.device.constant.RecordType;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetAlarmInfoResult;
import com.velravik.video.sdk.device.result.GetDeviceDetailsResult;
import com.velravik.video.sdk.device.result.GetIrregularLayoutInfoResult;
import com.velravik.video.sdk.device.result.GetOrientaionResult;
import com.velravik.video.sdk.device.result.GetPowerFrequencyResult;
import com.velravik.video.sdk.device.result.GetRecordListResult;
import com.velravik.video.sdk.device.result.GetRecordPlanResult;
import com.velravik.video.sdk.device.result.GetTimeInfoResult;
import com.velravik.video.sdk.device.result.GetWifiInfoResult;
import com.velravik.video.sdk.device.result.GetWifiListResult;
import com.velravik.video.sdk.device.result.SetOrientationResult;
import com.velravik.video.sdk.device.result.SetVideoQualityResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.player.Stream;
import com.velravik.video.sdk.player.VelravikPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Connection {

    public static final int ERR_NO_DEVICE = 3001;
    public static final int ERR_DEVICE_OFFLINE = 3002;
    public static final int ERR_WIFI_PASSWORD = 3003;
    public static final int ERR_NO_STORAGE = 3004;
    public static final int ERR_BAD_ROM = 3005;
    public static final int ERR_NO_RECORD = 3101;

    /** The settings a factory reset takes back to the device's defaults. */
    private static final String[] SETTINGS = {"alarm", "recordPlans", "powerFrequency", "timeOffset", "timeZone"};

    private final String deviceId;

    /** Takes the sound of a stream: 8 kHz mono 16-bit PCM. */
    public interface LiveAudioReceiver {
        void onReceiveAudio(byte[] audioData);
    }

    public Connection(String deviceId) {
        this.deviceId = deviceId;
    }

    private interface Command {
        /** The answer, or null to fail with the code set in failure[0]. */
        DeviceResult run(JSONObject device, int[] failure) throws JSONException;
    }

    private void send(final DeviceCmd cmd, boolean changes, final DeviceResultHandler handler, Command command) {
        JSONObject device = StandIn.find("devices", "id", deviceId);
        final int[] failure = {0};
        DeviceResult answer = null;
        if (device == null) {
            failure[0] = ERR_NO_DEVICE;
        } else if (!device.optBoolean("online")) {
            failure[0] = ERR_DEVICE_OFFLINE;
        } else {
            try {
                answer = command.run(device, failure);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (answer != null && changes) {
                StandIn.save();
            }
        }
        final DeviceResult result = answer;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(new DeviceResult(cmd), failure[0]);
                }
            }
        });
    }

    private static JSONObject child(JSONObject parent, String key) throws JSONException {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            parent.put(key, child);
        }
        return child;
    }

    public void reboot(int msgId, int channel, DeviceResultHandler handler) {
        send(DeviceCmd.reboot, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                device.put("lastBoot", System.currentTimeMillis());
                return new DeviceResult(DeviceCmd.reboot);
            }
        });
    }

    /** Empties the storage: all of it is free and the recordings on it are gone. */
    public void formatSdcard(int msgId, int channel, DeviceResultHandler handler) {
        send(DeviceCmd.formatSdcard, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                if (device.optLong("sdSize") <= 0) {
                    failure[0] = ERR_NO_STORAGE;
                    return null;
                }
                device.put("sdFree", device.optLong("sdSize"));
                device.remove("records");
                return new DeviceResult(DeviceCmd.formatSdcard);
            }
        });
    }

    public void factoryReset(int msgId, int channel, DeviceResultHandler handler) {
        send(DeviceCmd.factoryReset, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                for (String setting : SETTINGS) {
                    device.remove(setting);
                }
                return new DeviceResult(DeviceCmd.factoryReset);
            }
        });
    }

    public void getDeviceDetail(int msgId, int channel, DeviceResultHandler handler) {
        send(DeviceCmd.getDeviceDetail, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                return new GetDeviceDetailsResult(new DeviceDetails(device.optLong("sdSize"), device.optLong("sdFree")));
            }
        });
    }

    /** The device's clock runs "timeOffset" seconds ahead of the real time. */
    public void getTimeInfo(int msgId, int channel, DeviceResultHandler handler) {
        send(DeviceCmd.getTimeInfo, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                return new GetTimeInfoResult(new TimeInfo(System.currentTimeMillis() / 1000 + device.optLong("timeOffset"),
                        device.optString("timeZone", "GMT"), device.optString("ntp1"), device.optString("ntp2")));
            }
        });
    }

    public void setTimeInfo(int msgId, int channel, final TimeInfo timeInfo, DeviceResultHandler handler) {
        send(DeviceCmd.setTimeInfo, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                device.put("timeOffset", timeInfo.getNowTime() - System.currentTimeMillis() / 1000);
                device.put("timeZone", timeInfo.getTimeZone().getID());
                return new DeviceResult(DeviceCmd.setTimeInfo);
            }
        });
    }

    public void getWifiInfo(int msgId, int channel, DeviceResultHandler handler) {
        send(DeviceCmd.getWifiInfo, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                JSONObject network = network(device, device.optString("wifi"));
                return new GetWifiInfoResult(new WifiInfo(device.optString("wifi"),
                        network == null ? 0 : network.optInt("signal")));
            }
        });
    }

    public void getWifiList(int msgId, int channel, DeviceResultHandler handler) {
        send(DeviceCmd.getWifiList, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                List<WifiInfo> list = new ArrayList<>();
                JSONArray networks = device.optJSONArray("wifiNetworks");
                for (int i = 0; networks != null && i < networks.length(); i++) {
                    JSONObject network = networks.optJSONObject(i);
                    list.add(new WifiInfo(network.optString("ssid"), network.optInt("signal")));
                }
                return new GetWifiListResult(list);
            }
        });
    }

    /** Moves the device to a network it sees; one with a "key" takes only that password. */
    public void setWifiInfo(int msgId, int channel, final WifiInfo wifiInfo, DeviceResultHandler handler) {
        send(DeviceCmd.setWifiInfo, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                JSONObject network = network(device, wifiInfo.getSsid());
                if (network == null || (network.has("key") && !network.optString("key").equals(wifiInfo.getAuthKey()))) {
                    failure[0] = ERR_WIFI_PASSWORD;
                    return null;
                }
                device.put("wifi", wifiInfo.getSsid());
                return new DeviceResult(DeviceCmd.setWifiInfo);
            }
        });
    }

    private static JSONObject network(JSONObject device, String ssid) {
        JSONArray networks = device.optJSONArray("wifiNetworks");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            if (networks.optJSONObject(i).optString("ssid").equals(ssid)) {
                return networks.optJSONObject(i);
            }
        }
        return null;
    }

    public void getAlarmInfo(int msgId, final int channel, DeviceResultHandler handler) {
        send(DeviceCmd.getAlarmInfo, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                JSONObject levels = child(child(device, "alarm"), String.valueOf(channel));
                AlarmInfo info = new AlarmInfo();
                info.setMotionDetect(levels.optInt("motion"));
                info.setSoundDetect(levels.optInt("sound"));
                return new GetAlarmInfoResult(info);
            }
        });
    }

    public void setAlarmInfo(int msgId, final int channel, final AlarmInfo info, DeviceResultHandler handler) {
        send(DeviceCmd.setAlarmInfo, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                JSONObject levels = child(child(device, "alarm"), String.valueOf(channel));
                levels.put("motion", info.getMotionDetect());
                levels.put("sound", info.getSoundDetect());
                return new DeviceResult(DeviceCmd.setAlarmInfo);
            }
        });
    }

    public void getRecordPlan(int msgId, final int channel, DeviceResultHandler handler) {
        send(DeviceCmd.getRecordPlan, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                List<RecordPlan> plans = new ArrayList<>();
                JSONArray list = child(device, "recordPlans").optJSONArray(String.valueOf(channel));
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject entry = list.getJSONObject(i);
                    RecordPlan plan = new RecordPlan();
                    plan.setPlanNo(entry.getInt("planNo"));
                    plan.setStartTime(entry.getString("start"));
                    plan.setEndTime(entry.getString("end"));
                    boolean[] week = new boolean[7];
                    for (int day = 0; day < week.length; day++) {
                        week[day] = entry.getJSONArray("week").optBoolean(day);
                    }
                    plan.setWeek(week);
                    plan.setStatus(RecordPlanState.valueOf(entry.getString("status")));
                    plans.add(plan);
                }
                return new GetRecordPlanResult(plans);
            }
        });
    }

    /** Adds the plan (planNo 0, numbered here) or replaces the one with its number. */
    public void setRecordPlan(int msgId, final int channel, final RecordPlan plan, DeviceResultHandler handler) {
        send(DeviceCmd.setRecordPlan, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                JSONObject plans = child(device, "recordPlans");
                JSONArray list = plans.optJSONArray(String.valueOf(channel));
                if (list == null) {
                    list = new JSONArray();
                    plans.put(String.valueOf(channel), list);
                }
                int index = list.length();
                int last = 0;
                for (int i = 0; i < list.length(); i++) {
                    int planNo = list.getJSONObject(i).getInt("planNo");
                    last = Math.max(last, planNo);
                    if (planNo == plan.getPlanNo()) {
                        index = i;
                    }
                }
                if (plan.getPlanNo() == 0) {
                    plan.setPlanNo(last + 1);
                }
                JSONArray week = new JSONArray();
                for (boolean day : plan.getWeek()) {
                    week.put(day);
                }
                list.put(index, new JSONObject().put("planNo", plan.getPlanNo()).put("start", plan.getStartTime())
                        .put("end", plan.getEndTime()).put("week", week).put("status", plan.getStatus().name()));
                return new DeviceResult(DeviceCmd.setRecordPlan);
            }
        });
    }

    /** Takes the firmware file and runs it: the device's version becomes the given one. */
    public void updateRom(int msgId, final String version, final File rom, DeviceResultHandler handler) {
        send(DeviceCmd.updateRom, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                if (!rom.isFile() || rom.length() == 0) {
                    failure[0] = ERR_BAD_ROM;
                    return null;
                }
                device.put("version", version);
                return new DeviceResult(DeviceCmd.updateRom);
            }
        });
    }

    /** The mains frequency the image is tuned to against flicker: 50 or 60 Hz. */
    public void getPowerFrequency(int msgId, int channel, DeviceResultHandler handler) {
        send(DeviceCmd.getPowerFrequency, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                return new GetPowerFrequencyResult(device.optInt("powerFrequency", 50));
            }
        });
    }

    public void setPowerFrequency(int msgId, int channel, final int hertz, DeviceResultHandler handler) {
        send(DeviceCmd.setPowerFrequency, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                device.put("powerFrequency", hertz);
                return new DeviceResult(DeviceCmd.setPowerFrequency);
            }
        });
    }

    /*
     * The recordings on the device's storage ("records": start, length in seconds, type PLAN or
     * ALARM, channel, 1 when left out) and their playback, one at a time for each device.
     */
    private static final Map<String, Stream> PLAYBACKS = new HashMap<>();

    public void connect(int msgId, DeviceResultHandler handler) {
        send(DeviceCmd.connect, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                return new DeviceResult(DeviceCmd.connect);
            }
        });
    }

    /** Up to count recordings of the channel that end after the time, the earliest first. */
    public void getRecordList(int msgId, final int channel, final long time, RecordListGetType type, final int count,
                              DeviceResultHandler handler) {
        // The type argument is ignored. The list is read forward from the time, in start order,
        // whatever type is passed.
        send(DeviceCmd.getRecordList, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                if (device.optLong("sdSize") <= 0) {
                    failure[0] = ERR_NO_STORAGE;
                    return null;
                }
                ArrayList<RecordInfo> found = new ArrayList<>();
                for (RecordInfo record : records(device, channel)) {
                    if (record.getStartTime() + record.getLength() > time && found.size() < count) {
                        found.add(record);
                    }
                }
                return new GetRecordListResult(found);
            }
        });
    }

    /** Plays the channel's recordings from the time on, to the end of the recording that runs then or next. */
    public void recordPlayByVideoRaw(int msgId, final int channel, final long time, final VelravikPlayer player,
                                     final LiveAudioReceiver audio, DeviceResultHandler handler) {
        final Stream[] stream = {null};
        send(DeviceCmd.recordPlayByVideoRaw, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                for (RecordInfo record : records(device, channel)) {
                    long end = record.getStartTime() + record.getLength();
                    if (end > time) {
                        long from = Math.max(time, record.getStartTime());
                        stream[0] = new Stream(player, audio, deviceId + "@" + record.getStartTime(), end - from, null);
                        return new DeviceResult(DeviceCmd.recordPlayByVideoRaw);
                    }
                }
                failure[0] = ERR_NO_RECORD;
                return null;
            }
        });
        // The frames come after the answer.
        if (stream[0] != null) {
            play(stream[0]);
        }
    }

    public void recordAction(int msgId, int channel, final RecordAction action, DeviceResultHandler handler) {
        send(DeviceCmd.recordAction, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                synchronized (PLAYBACKS) {
                    Stream stream = PLAYBACKS.get(deviceId);
                    if (stream != null && action == RecordAction.PAUSE) {
                        stream.pause();
                    } else if (stream != null) {
                        stream.resume();
                    }
                }
                return new DeviceResult(DeviceCmd.recordAction);
            }
        });
    }

    public void recordStop(int msgId, int channel, DeviceResultHandler handler) {
        send(DeviceCmd.recordStop, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                stopRecordForSDPlay();
                return new DeviceResult(DeviceCmd.recordStop);
            }
        });
    }

    /** Ends this side of the playback at once: no more frames come. */
    public void stopRecordForSDPlay() {
        play(null);
    }

    private void play(Stream stream) {
        synchronized (PLAYBACKS) {
            Stream playing = stream == null ? PLAYBACKS.remove(deviceId) : PLAYBACKS.put(deviceId, stream);
            if (playing != null) {
                playing.stop();
            }
        }
        if (stream != null) {
            stream.start();
        }
    }

    private static List<RecordInfo> records(JSONObject device, int channel) {
        List<RecordInfo> records = new ArrayList<>();
        JSONArray list = device.optJSONArray("records");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject record = list.optJSONObject(i);
            if (record.optInt("channel", 1) == channel) {
                records.add(new RecordInfo(StandIn.time(record.optString("start")), record.optLong("length") * 1000,
                        RecordType.valueOf(record.optString("type", RecordType.PLAN.name()))));
            }
        }
        Collections.sort(records, new Comparator<RecordInfo>() {
            @Override
            public int compare(RecordInfo a, RecordInfo b) {
                return Long.compare(a.getStartTime(), b.getStartTime());
            }
        });
        return records;
    }

    /*
     * Live video. A device keeps, per channel, the quality of its picture ("quality", 1 to 100)
     * and how it turns it ("orientation"); a DVR or NVR lays its channels out in one picture
     * ("layout", a grid of channel numbers, or a near-square grid of its channels in order). A live
     * stream of one channel, or of several that the device puts into one picture, goes to one
     * player, a stand-in Stream that runs until it is stopped.
     */
    public static final int ERR_NO_CHANNEL = 3201;

    private static final Map<VelravikPlayer, Stream> LIVE = new HashMap<>();

    private static int channels(JSONObject device) {
        return device.optInt("channels", DeviceType.valueOf(device.optString("type", DeviceType.IPC.name())).getNum());
    }

    /** Whether each is one of the device's channels; 0, an empty cell of a picture, only where allowed. */
    private static boolean hasChannels(JSONObject device, boolean empty, int... channels) {
        for (int channel : channels) {
            if (channel > channels(device) || channel < (empty ? 0 : 1)) {
                return false;
            }
        }
        return true;
    }

    /** Read at once: the quality the device streams its first channel in, 0 when none is set. */
    public ConnectionInfo getConnectionInfo() {
        JSONObject device = StandIn.find("devices", "id", deviceId);
        JSONObject quality = device == null ? null : device.optJSONObject("quality");
        return new ConnectionInfo(quality == null ? 0 : quality.optInt("1"));
    }

    public void setVideoQuality(int msgId, final int channel, final int quality, DeviceResultHandler handler) {
        send(DeviceCmd.setVideoQuality, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                if (!hasChannels(device, false, channel)) {
                    failure[0] = ERR_NO_CHANNEL;
                    return null;
                }
                child(device, "quality").put(String.valueOf(channel), quality);
                return new SetVideoQualityResult();
            }
        });
    }

    public void setOrientation(int msgId, final int channel, final Orientation orientation, DeviceResultHandler handler) {
        send(DeviceCmd.setOrientation, true, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                if (!hasChannels(device, false, channel)) {
                    failure[0] = ERR_NO_CHANNEL;
                    return null;
                }
                child(device, "orientation").put(String.valueOf(channel), orientation.name());
                return new SetOrientationResult();
            }
        });
    }

    public void getOrientation(int msgId, final int channel, DeviceResultHandler handler) {
        send(DeviceCmd.getOrientation, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                JSONObject orientation = device.optJSONObject("orientation");
                return new GetOrientaionResult(Orientation.valueOf(orientation == null ? Orientation.UPRIGHT.name()
                        : orientation.optString(String.valueOf(channel), Orientation.UPRIGHT.name())));
            }
        });
    }

    public void getIrregularLayoutInfo(int msgId, int channel, DeviceResultHandler handler) {
        send(DeviceCmd.getIrregularLayoutInfo, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) throws JSONException {
                JSONArray rows = device.optJSONArray("layout");
                int[][] layout;
                if (rows != null) {
                    layout = new int[rows.length()][];
                    for (int row = 0; row < layout.length; row++) {
                        JSONArray cells = rows.getJSONArray(row);
                        layout[row] = new int[cells.length()];
                        for (int cell = 0; cell < cells.length(); cell++) {
                            layout[row][cell] = cells.getInt(cell);
                        }
                    }
                } else {
                    int count = channels(device);
                    int columns = (int) Math.ceil(Math.sqrt(count));
                    layout = new int[(count + columns - 1) / columns][columns];
                    for (int cell = 0; cell < layout.length * columns; cell++) {
                        layout[cell / columns][cell % columns] = cell < count ? cell + 1 : 0;
                    }
                }
                return new GetIrregularLayoutInfoResult(new IrregularLayoutInfo(layout));
            }
        });
    }

    /** The channels the device puts into its live picture; 0 leaves a cell empty. */
    public void setChannels(int msgId, final int[] channels, DeviceResultHandler handler) {
        // This only checks the channels, with 0 allowed as an empty cell. Nothing is stored
        // (changes is false), so the live picture that startVideo sends comes from the channel
        // list that startVideo is given, not from these.
        send(DeviceCmd.setChannels, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                if (!hasChannels(device, true, channels)) {
                    failure[0] = ERR_NO_CHANNEL;
                    return null;
                }
                return new DeviceResult(DeviceCmd.setChannels);
            }
        });
    }

    /** Streams the channels live to the player, its sound too, in place of what it streamed before. */
    public void startVideo(int msgId, final int[] channels, int quality, final VelravikPlayer player,
                           DeviceResultHandler handler) {
        final Stream[] stream = {null};
        send(DeviceCmd.startVideo, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                if (!hasChannels(device, true, channels)) {
                    failure[0] = ERR_NO_CHANNEL;
                    return null;
                }
                // The quality argument is ignored. The stream is the same whatever is asked, and
                // the per-channel "quality" that setVideoQuality stores is left as it was.
                stream[0] = new Stream(player, player, deviceId + Arrays.toString(channels), Long.MAX_VALUE, null);
                return new DeviceResult(DeviceCmd.startVideo);
            }
        });
        // The frames come once the answer is taken in.
        if (stream[0] != null) {
            live(player, stream[0]);
        }
    }

    /** Ends the player's live stream at once; the device answers after. */
    public void stopVideo(int msgId, VelravikPlayer player, DeviceResultHandler handler) {
        live(player, null);
        send(DeviceCmd.stopVideo, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                return new DeviceResult(DeviceCmd.stopVideo);
            }
        });
    }

    private static void live(VelravikPlayer player, final Stream stream) {
        synchronized (LIVE) {
            Stream playing = stream == null ? LIVE.remove(player) : LIVE.put(player, stream);
            if (playing != null) {
                playing.stop();
            }
        }
        if (stream != null) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    stream.start();
                }
            });
        }
    }

    public void startAudio(int msgId, int channel, DeviceResultHandler handler) {
        channelCommand(DeviceCmd.startAudio, channel, handler);
    }

    public void stopAudio(int msgId, int channel, DeviceResultHandler handler) {
        channelCommand(DeviceCmd.stopAudio, channel, handler);
    }

    /** Opens the way for the phone's voice to the channel's speaker. */
    public void startTalk(int msgId, int channel, DeviceResultHandler handler) {
        channelCommand(DeviceCmd.startTalk, channel, handler);
    }

    public void stopTalk(int msgId, int channel, DeviceResultHandler handler) {
        channelCommand(DeviceCmd.stopTalk, channel, handler);
    }

    /** Turns the channel's camera a step, or stops it. */
    public void setPTZ(int msgId, int channel, PTZ ptz, DeviceResultHandler handler) {
        channelCommand(DeviceCmd.setPTZ, channel, handler);
    }

    private void channelCommand(final DeviceCmd cmd, final int channel, DeviceResultHandler handler) {
        send(cmd, false, handler, new Command() {
            @Override
            public DeviceResult run(JSONObject device, int[] failure) {
                if (!hasChannels(device, false, channel)) {
                    failure[0] = ERR_NO_CHANNEL;
                    return null;
                }
                return new DeviceResult(cmd);
            }
        });
    }
}
