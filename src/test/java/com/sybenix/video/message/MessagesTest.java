/*
 * Drives the alarm list, the alarm video player, the system message list, another account's
 * profile and the new-message notification in Robolectric. Each test runs against a world that
 * TestWorld writes as JSON before it. Each test builds its activity and idles the main looper so
 * posted work runs. It then reads views by id, or reads the saved world back to see what a tap
 * stored. Billing set with PaidBilling.pay is undone after every test, so a paid device never
 * carries into the next one.
 */
package com.sybenix.video.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.AccountActivity;
import com.sybenix.video.device.activities.DeviceSettingsActivity;
import com.sybenix.video.message.activities.AlarmMessageActivity;
import com.sybenix.video.message.activities.SystemMessageActivity;
import com.sybenix.video.message.activities.WarningVideoActivity2;
import com.sybenix.video.message.adapters.AlarmMessageRecycleAdapter;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.QuietResultHandler;
import com.sybenix.video.widget.CircleImageView;
import com.velravik.video.comm.entity.PushMsg;
import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.cloud.storage.PaidBilling;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.result.GetSystemMsgListResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** A PNG of 40 x 20 pixels. */
    private static final byte[] PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACgAAAAUCAIAAABwJOjsAAAAJElEQVR42mOQ63g6IIhh1OJRi0ctHrV41OJRi0ctHrV45FgMAEsb0p2dpylGAAAAAElFTkSuQmCC");

    /**
     * Runs before each test and rebuilds the whole world, so no test sees messages, read marks or
     * devices that an earlier test changed.
     */
    @Before
    public void world() throws Exception {
        // The friend's photo is written first because its file URI goes into that account's
        // photoUrl; the profile test later expects it back as a bitmap 40 pixels wide.
        File photo = new File(VelravikApplication.mContext.getCacheDir(), "friend.png");
        Files.write(photo.toPath(), PHOTO);
        // IPC1 is the tester's own, with three alarms over two days, two of them flagged as
        // recorded. IPC2 is the friend's and shared with the tester, while IPC3 is the friend's
        // and not shared. Of the two system messages, S1 is unread and S2 is already read.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret','systemMsgs':["
                + "{'id':'S1','type':'ADD_SHARE','device':'IPC2','from':'friend@example.com','time':'2025-03-02 09:00:00'},"
                + "{'id':'S2','type':'CANEL_SHARE','device':'IPC3','from':'friend@example.com','time':'2025-03-01 08:00:00',"
                + "'read':true}]},"
                + "{'account':'friend@example.com','password':'x','nickname':'Friend','photoUrl':'" + photo.toURI() + "'}],"
                + "'devices':[{'id':'IPC1','alias':'Door','owner':'tester@example.com','online':true,'alarms':["
                + "{'id':'A1','time':'2025-03-02 10:00:00','type':'MOTION','record':true},"
                + "{'id':'A2','time':'2025-03-02 08:30:00','type':'SOUND'},"
                + "{'id':'A3','time':'2025-03-01 23:59:00','type':'DOOR_MAGNETIC_OPEN','record':true}]},"
                + "{'id':'IPC2','alias':'Garden','owner':'friend@example.com','sharedWith':['tester@example.com']},"
                + "{'id':'IPC3','alias':'Garage','owner':'friend@example.com'}]}");
        // Signing in and loading after writing makes the session and the device cache match this
        // world before any activity is built.
        TestWorld.signInAndLoad();
    }

    /**
     * Paying is global state outside the activities, so it is reset after each test whether or not
     * the test paid.
     */
    @After
    public void unpaid() {
        PaidBilling.unpaid();
    }

    /**
     * Idles the main looper so the adapter's posted data has arrived, then measures and lays the
     * list out at 480 by 1600 pixels. Without this explicit layout no view holders exist, and
     * findViewHolderForAdapterPosition returns null for every position.
     */
    private static RecyclerView laidOut(Activity activity) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Throws a NullPointerException when the row at that position was not laid out or has no view
     * with that id, so a failing read shows up as an error, not a wrong text.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Alarms come newest first, each day headed by a date row, and a tap on an alarm marks it read
     * and opens its clip at the alarm's time.
     */
    @Test
    public void alarmsAreGroupedByDayAndATapOpensTheAlarmVideo() {
        ActivityController<AlarmMessageActivity> controller = Robolectric.buildActivity(AlarmMessageActivity.class,
                new Intent().putExtra("deviceId", "IPC1")).setup();
        AlarmMessageActivity alarms = controller.get();
        RecyclerView list = laidOut(alarms);

        // Five items are three alarms plus one header for each of the two days. The later day's
        // header is at position 0, then its 10:00:00 and 08:30:00 alarms, then the earlier day's
        // header, then its 23:59:00 alarm.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("2025-03-02", text(list, 0, R.id.date));
        assertEquals("10:00:00", text(list, 1, R.id.alarm_time));
        assertEquals("Door", text(list, 1, R.id.device_alias));
        assertEquals("Motion alarm", text(list, 1, R.id.msg_type));
        assertEquals("Sound alarm", text(list, 2, R.id.msg_type));
        assertEquals("2025-03-01", text(list, 3, R.id.date));
        assertEquals("Door opened", text(list, 4, R.id.msg_type));

        // The click goes to row 1, the later day's first alarm, so the item read back from the
        // adapter is that same motion alarm.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        PushMsg alarm = ((AlarmMessageRecycleAdapter) list.getAdapter()).getItem(1);
        assertTrue(alarm.isRead());
        Intent video = shadowOf(alarms).getNextStartedActivity();
        assertEquals(WarningVideoActivity2.class.getName(), video.getComponent().getClassName());
        assertEquals("IPC1", video.getStringExtra("device_id"));
        // play_time must equal the alarm's time as StandIn.time converts it, the same conversion
        // the other tests pass to startActivityForFileStorage.
        assertEquals(StandIn.time("2025-03-02 10:00:00"), video.getLongExtra("play_time", 0));

        // Back from the video the list is kept as it is, read marks included.
        controller.pause().resume();
        // Idling after resume lets any reload the resume posts run before the read mark is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(((AlarmMessageRecycleAdapter) list.getAdapter()).getItem(1).isRead());
    }

    /**
     * Builds the alarm list only as the activity to start from, so the video screen gets its
     * intent exactly as startActivityForFileStorage builds it. It returns the video screen after
     * setup and one idle, with its first load done.
     */
    private static WarningVideoActivity2 playAlarm(String time) {
        Activity alarms = Robolectric.buildActivity(AlarmMessageActivity.class,
                new Intent().putExtra("deviceId", "IPC1")).setup().get();
        WarningVideoActivity2.startActivityForFileStorage(alarms, "IPC1", StandIn.time(time), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = shadowOf(alarms).getNextStartedActivity();
        WarningVideoActivity2 video = Robolectric.buildActivity(WarningVideoActivity2.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return video;
    }

    /**
     * Reads the text of a view of the whole activity, not of a list row.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * One paid, recorded alarm is played through every control: pause, seek, snapshot and
     * recording, each checked on screen and on disk.
     */
    @Test
    public void alarmVideoPlaysPausesSeeksSnapshotsAndRecords() throws Exception {
        // AsyncTasks run on the calling thread from here on, so the snapshot and the recording are
        // on disk when the asserts look for them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // IPC1 is paid until one day from now; unpaid, the same clip does not play, as
        // theClipOfAnUnpaidDeviceDoesNotPlay shows.
        PaidBilling.pay("IPC1", System.currentTimeMillis() + 24 * 3600 * 1000L);
        WarningVideoActivity2 video = playAlarm("2025-03-02 10:00:00");

        assertEquals(View.VISIBLE, video.findViewById(R.id.top_control_layout).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.progress_layout).getVisibility());
        assertEquals("2025-03-02", shown(video, R.id.date_tv));
        // The end time is thirty seconds after the alarm's start, so the clip loaded and reported
        // its length.
        assertEquals("10:00:30", shown(video, R.id.end_time_tv));
        AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
        // Opening the player sets the music stream to half its maximum, integer division included;
        // for a maximum of 15 that is 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The first tap pauses and leaves the center button shown; the second resumes and hides
        // it.
        video.findViewById(R.id.center_control_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, video.findViewById(R.id.center_control_btn).getVisibility());
        video.findViewById(R.id.center_control_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, video.findViewById(R.id.center_control_btn).getVisibility());

        SeekBar bar = (SeekBar) video.findViewById(R.id.play_time_seek_bar);
        bar.setProgress(50);
        // The activity's seek handlers are called directly with fromUser true, because setProgress
        // alone reports the change as not made by the user.
        video.onProgressChanged(bar, 50, true);
        video.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        // The time bar's clock runs on from there on its own timer.
        assertTrue(shown(video, R.id.cur_time_tv).matches("10:00:1\\d"));
        assertEquals(View.GONE, video.findViewById(R.id.progress_layout).getVisibility());

        video.findViewById(R.id.camera).performClick();
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
        File[] snapshots = FileUtils.getSnapshotDir(TestWorld.ACCOUNT).listFiles();
        assertEquals(1, snapshots.length);
        // A snapshot is named from the device alias, channel 01, an eight-digit date and a
        // six-digit time, as a PNG.
        assertTrue(snapshots[0].getName().matches("Door_ch01_\\d{8}_\\d{6}\\.png"));

        video.findViewById(R.id.video).performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.record_time_layout).getVisibility());
        // Three seconds of looper time let the recording run before the second click stops it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        video.findViewById(R.id.video).performClick();
        assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
        File[] records = FileUtils.getRecordDir(TestWorld.ACCOUNT).listFiles();
        assertEquals(1, records.length);
        assertTrue(records[0].getName().matches("IPC1_ch01_\\d{8}_\\d{6}\\.mp4"));
        // The recording must hold more than its first line plus three bytes; with no newline at
        // all, more than two bytes.
        assertTrue(records[0].length() > new String(Files.readAllBytes(records[0].toPath()), "ISO-8859-1").indexOf('\n') + 3);
        // Each recording gets a PNG thumbnail of the same base name in the thumbnails folder.
        assertTrue(new File(FileUtils.getRecordThumbsDir(TestWorld.ACCOUNT),
                records[0].getName().replace(".mp4", ".png")).isFile());
    }

    /**
     * The 08:30:00 alarm has no record flag, so even a paid device shows the no-record dialog, and
     * its positive button closes the screen.
     */
    @Test
    public void anAlarmWithoutARecordingGetsTheNoRecordDialog() {
        PaidBilling.pay("IPC1", System.currentTimeMillis() + 24 * 3600 * 1000L);
        WarningVideoActivity2 video = playAlarm("2025-03-02 08:30:00");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This alarm has no recording", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(video.isFinishing());
    }

    /**
     * Without payment the recorded 10:00:00 alarm gets the same dialog, and the end time stays
     * empty because no clip length ever arrived.
     */
    @Test
    public void theClipOfAnUnpaidDeviceDoesNotPlay() {
        WarningVideoActivity2 video = playAlarm("2025-03-02 10:00:00");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This alarm has no recording", shadowOf(dialog).getMessage().toString());
        assertEquals("", shown(video, R.id.end_time_tv));
    }

    /**
     * IPC9 is in no device list, so the video screen finishes in landscape and in portrait alike.
     */
    @Test
    public void theAlarmVideoOfADeviceNoLongerKnownClosesAndItsClockStops() throws Exception {
        Activity alarms = Robolectric.buildActivity(AlarmMessageActivity.class,
                new Intent().putExtra("deviceId", "IPC1")).setup().get();
        WarningVideoActivity2.startActivityForFileStorage(alarms, "IPC9", StandIn.time("2025-03-02 10:00:00"), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Intent landscape = shadowOf(alarms).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WarningVideoActivity2.class, landscape).setup().get().isFinishing());

        WarningVideoActivity2.startActivityForFileStorage(alarms, "IPC9", StandIn.time("2025-03-02 10:00:00"), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityController<WarningVideoActivity2> portrait = Robolectric.buildActivity(WarningVideoActivity2.class,
                shadowOf(alarms).getNextStartedActivity()).setup();
        assertTrue(portrait.get().isFinishing());
        // After a full destroy, the clock's text is read and then read again past a real second
        // and two more seconds of looper time. Any timer still updating the destroyed screen would
        // change it.
        portrait.pause().stop().destroy();
        String clock = shown(portrait.get(), R.id.gmt_date);
        // The sleep is real time because the clock's text may come from the wall clock, which
        // looper idling does not advance.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("a closed screen's clock stands", clock, shown(portrait.get(), R.id.gmt_date));
    }

    /**
     * System messages show with device and sender, unread ones marked, and a tap marks a message
     * read in the saved world and opens the sender's account or the device.
     */
    @Test
    public void systemMessagesOpenTheAccountAndTheDeviceAndAreMarkedRead() throws Exception {
        // The list screen reads the messages from the application's mSystemMsg field, so they are
        // fetched and stored there before it is built.
        Session.getSession().getSystemMsgList(0, null, 1, 40, new QuietResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                VelravikApplication.mSystemMsg = ((GetSystemMsgListResult) result).getSystemMsgList();
            }
        });
        ShadowLooper.idleMainLooper();
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        RecyclerView list = laidOut(messages);

        // Four items are the two messages plus one date header for each, S1 at position 1 and S2
        // at position 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Garden", text(list, 1, com.velravik.cloud.R.id.title));
        assertEquals("friend@example.com shared a device with you", text(list, 1, R.id.msg));
        // The cancel text joins the sender and the device alias with three spaces.
        assertEquals("Stopped sharing with you: friend@example.com   Garage", text(list, 3, R.id.msg));
        View shared = list.findViewHolderForAdapterPosition(1).itemView;
        // hasRead is visible on the unread S1 and invisible on the already read S2, so visible
        // means unread.
        assertEquals(View.VISIBLE, shared.findViewById(R.id.hasRead).getVisibility());
        assertEquals(View.INVISIBLE,
                list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.hasRead).getVisibility());

        shared.performClick();
        ShadowLooper.idleMainLooper();
        // A new layout pass rebinds the row so its read mark reflects the change.
        list.layout(0, 0, 480, 1600);
        assertEquals(View.INVISIBLE,
                list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hasRead).getVisibility());
        // The first message of the tester's account, S1, is now read in the stored world too, not
        // just on screen.
        assertTrue(TestWorld.read().getJSONArray("accounts").getJSONObject(0).getJSONArray("systemMsgs")
                .getJSONObject(0).getBoolean("read"));

        // The message text and the picture of the same row lead to different screens: the sender's
        // account, and the shared device's settings.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.msg).performClick();
        Intent account = shadowOf(messages).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("friend@example.com", account.getStringExtra("account"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video).performClick();
        Intent device = shadowOf(messages).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("IPC2", device.getStringExtra("deviceId"));
    }

    /**
     * A row's picture is reset on every bind, so a recycled row never keeps the thumbnail of the
     * message it showed before.
     */
    @Test
    public void aRecycledSystemMessageRowShowsItsOwnPicture() throws Exception {
        // The PHOTO bytes become IPC2's device thumbnail, so its row shows a bitmap 40 pixels wide
        // that can be told apart afterwards.
        Files.write(new File(FileUtils.getDeviceThumbAbsolutePath(TestWorld.ACCOUNT, "IPC2")).toPath(), PHOTO);
        JSONObject world = TestWorld.read();
        world.getJSONArray("accounts").getJSONObject(0).getJSONArray("systemMsgs")
                .put(new JSONObject("{'id':'S3','type':'OTHERS','time':'2025-03-01 07:00:00'}"));
        TestWorld.write(world.toString());
        Session.getSession().getSystemMsgList(0, null, 1, 40, new QuietResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                VelravikApplication.mSystemMsg = ((GetSystemMsgListResult) result).getSystemMsgList();
            }
        });
        ShadowLooper.idleMainLooper();
        RecyclerView list = laidOut(Robolectric.buildActivity(SystemMessageActivity.class).setup().get());
        RecyclerView.ViewHolder shared = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder other = list.findViewHolderForAdapterPosition(4);
        ImageView picture = (ImageView) shared.itemView.findViewById(R.id.video);
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // A row that held the message of no device takes the share, and IPC2's row the message of
        // a device this account doesn't know (IPC3).
        list.getAdapter().bindViewHolder(other, 1);
        // The row that showed the deviceless S3 shows its picture again once bound to the share.
        assertEquals(View.VISIBLE, other.itemView.findViewById(R.id.video).getVisibility());
        list.getAdapter().bindViewHolder(shared, 3);
        // Bound to the message of IPC3, which this account does not know, the IPC2 row no longer
        // shows the 40-pixel thumbnail.
        assertNotEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Another account's profile shows its nickname and account, and its photo is loaded from
     * photoUrl and cached as a file.
     */
    @Test
    public void anotherAccountsProfileShowsItsNicknameAndPhoto() throws Exception {
        AccountActivity profile = Robolectric.buildActivity(AccountActivity.class,
                new Intent().putExtra("account", "friend@example.com")).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup nickname = (ViewGroup) profile.findViewById(R.id.nickname);
        assertEquals("Friend", ((TextView) nickname.findViewById(R.id.value)).getText().toString());
        ViewGroup account = (ViewGroup) profile.findViewById(R.id.account);
        assertEquals("friend@example.com", ((TextView) account.findViewById(R.id.value)).getText().toString());

        CircleImageView header = (CircleImageView) profile.findViewById(R.id.header);
        // The photo loads off the main thread, so the loop waits in real time, up to 100 rounds of
        // 20 ms, idling after each round so the result reaches the view.
        for (int i = 0; i < 100 && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() != 40; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(40, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
        // The loaded photo is kept as the account name plus .jpg in that account's portrait
        // folder.
        assertTrue(new File(FileUtils.getAccountNamePortrait("friend@example.com"), "friend@example.com.jpg").isFile());
    }

    /**
     * A new-message notification carries the device's alias as its title and opens that device's
     * alarm list.
     */
    @Test
    public void aNewMessageNotificationOpensTheDevicesAlarms() {
        NotificationController notifications = NotificationController.getInstance(VelravikApplication.mContext);
        notifications.createMsgNotify(1, "IPC1");
        NotificationManager manager = (NotificationManager) VelravikApplication.mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Door", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AlarmMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("IPC1", open.getStringExtra("deviceId"));

        // Cancelling all leaves the manager with no notifications.
        notifications.cancelAllNotification();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
