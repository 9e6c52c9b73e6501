/*
 * Robolectric tests of the playback-history screen, NewSDAndCloudVideoActivity, against a fake
 * world whose storage and cloud recordings are dated relative to the current day. Each test calls
 * world() to write the devices and sign in, then open() to launch the screen. Most tests also call
 * openStorage() to switch to the storage tab, and playing() and timeLine() read the resulting
 * state back. PaidBilling.pay sets a device's paid-until time, and unpaid() clears it after every
 * test so each test starts without a cloud subscription. The looper is idled after each action
 * because loading, seeking and playback run as posted tasks.
 */
package com.sybenix.video.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.sybenix.video.TestWorld;
import com.sybenix.video.activities.FileRecordVideoActivity;
import com.sybenix.video.device.activities.NewDeviceSdInfoActivity;
import com.sybenix.video.device.activities.NewSDAndCloudVideoActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.widget.timeline.TimeLineView;
import com.velravik.cloud.activity.OrderDetailWebViewActivity;
import com.velravik.localfile.PicDetailActivity;
import com.velravik.video.sdk.cloud.storage.PaidBilling;
import com.velravik.video.sdk.cloud.storage.constant.ServiceType;
import com.velravik.video.sdk.device.entity.DeviceDetails;
import com.velravik.video.sdk.platform.constant.DeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    /**
     * Computed once when the class loads, in the yyyy-MM-dd form that prefixes both the record
     * start times and the time-line times asserted below.
     */
    private static final String TODAY = day(0);
    private static final String YESTERDAY = day(-1);

    private static String day(int offset) {
        // offset * DAY is an int times a long, so it is computed as a long; for -1 the result is
        // now minus 86400000 ms. Locale.US keeps the formatted digits in plain ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * DAY));
    }

    /** IPC1 keeps three recordings today and one yesterday; DVR1 one on each of two channels. */
    private static void world() throws Exception {
        // DVR1's second storage record sits on channel 2, and each sdSize of 8000 is read back
        // later from the storage-info intent. IPC1's cloud record at 09:00 plays only once the
        // device is paid.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],'devices':["
                + "{'id':'IPC1','alias':'Door','owner':'tester@example.com','online':true,'sdSize':8000,'sdFree':6000,"
                + "'records':[{'start':'" + TODAY + " 10:00:00','length':600},"
                + "{'start':'" + TODAY + " 11:00:00','length':60,'type':'ALARM'},"
                + "{'start':'" + YESTERDAY + " 08:00:00','length':300}],"
                + "'cloudRecords':[{'start':'" + TODAY + " 09:00:00','length':300}]},"
                + "{'id':'DVR1','type':'DVR','alias':'Shop','owner':'tester@example.com','online':true,'sdSize':8000,"
                + "'records':[{'start':'" + TODAY + " 07:00:00','length':600},"
                + "{'start':'" + TODAY + " 13:00:00','length':600,'channel':2}]}]}");
        // Signing in after writing the world makes the load see exactly these devices.
        TestWorld.signInAndLoad();
    }

    private static ActivityController<NewSDAndCloudVideoActivity> open(String deviceId, DeviceType type) {
        // startActivity needs an activity to start from; a bare host is enough because the started
        // intent is then taken from its shadow.
        Activity from = Robolectric.setupActivity(Activity.class);
        // Under Robolectric this only records the intent; buildActivity below creates the history
        // screen from that intent and runs it through setup.
        NewSDAndCloudVideoActivity.startActivity(from, deviceId, 1, type, 0L, 11, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityController<NewSDAndCloudVideoActivity> history = Robolectric.buildActivity(
                NewSDAndCloudVideoActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // Lets the loading that setup started finish before callers inspect the screen.
        ShadowLooper.idleMainLooper();
        return history;
    }

    private static void openStorage(Activity history) {
        ((RadioButton) history.findViewById(R.id.new_rb_sd_card)).setChecked(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static TimeLineView timeLine(Activity history) {
        return (TimeLineView) history.findViewById(R.id.time_line);
    }

    /**
     * The tabs view is visible exactly while a recording plays, so its visibility serves as the
     * playing flag.
     */
    private static boolean playing(Activity history) {
        return history.findViewById(R.id.tabs).getVisibility() == View.VISIBLE;
    }

    /**
     * Sends a down and then an up at horizontal position x. Idling between the two lets the down
     * be handled first, and the two seconds afterwards let the seek and the playback start
     * complete.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        ShadowLooper.idleMainLooper();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 5, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @After
    public void unpaid() {
        PaidBilling.unpaid();
    }

    @Test
    public void storageRecordingsOfTheDayPlayFromTheFirstAndFromWhereTheTimeLineIsTapped() throws Exception {
        world();
        NewSDAndCloudVideoActivity history = open("IPC1", DeviceType.IPC).get();
        openStorage(history);

        assertTrue(playing(history));
        // Opening storage starts playback at the day's first recording, at 10:00.
        assertTrue(timeLine(history).getTime().toString().startsWith(TODAY + " 10:00:0"));

        View line = timeLine(history).getScrollView();
        // Laying the strip out 1440 px wide gives one pixel per minute of the day, so x converts
        // directly to a time.
        line.layout(0, 0, 1440, 60);
        // x = 1440 × 660.5 / 1440 = 660.5 px, half a minute past 11:00. That falls inside the 60 s
        // alarm recording running from 11:00 to 11:01.
        tap(line, 1440 * (11 * 60 + 0.5f) / (24 * 60));
        assertTrue(playing(history));
        assertTrue(timeLine(history).getTime().toString().startsWith(TODAY + " 11:00:"));

        // Between recordings a tap plays the next one.
        tap(line, 1440 * (10 * 60 + 30f) / (24 * 60));
        // A tap in that gap starts the following recording at its start time instead of playing
        // from 10:30.
        assertTrue(timeLine(history).getTime().toString().startsWith(TODAY + " 11:00:0"));
    }

    @Test
    public void anotherDayOrAnotherChannelReloadsTheTimeLine() throws Exception {
        world();
        NewSDAndCloudVideoActivity history = open("DVR1", DeviceType.DVR).get();
        openStorage(history);
        // On a DVR, the storage tab reads "Hard disk".
        assertEquals("Hard disk", ((TextView) history.findViewById(R.id.new_rb_sd_card)).getText().toString());
        // DVR1's 07:00 recording is on the default channel; the 13:00 one belongs to channel 2 and
        // does not play yet.
        assertTrue(timeLine(history).getTime().toString().startsWith(TODAY + " 07:00:0"));

        ListView channels = (ListView) history.findViewById(R.id.video_list);
        // Adapter position 1 is the second channel row, and clicking its channel_view should load
        // channel 2's 13:00 recording.
        channels.getAdapter().getView(1, null, channels).findViewById(R.id.channel_view).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(playing(history));
        assertTrue(timeLine(history).getTime().toString().startsWith(TODAY + " 13:00:0"));

        history.findViewById(R.id.btn_date_pick).performClick();
        // The date button opens a dialog that hosts a calendar picker.
        CalendarPickerView calendar = (CalendarPickerView) ShadowDialog.getLatestDialog()
                .findViewById(com.velravik.cloud.R.id.calendar_view);
        // The selection listener is a private field read by reflection, so the test can pick a
        // date without tapping calendar cells.
        CalendarPickerView.OnDateSelectedListener picked = ReflectionHelpers.getField(calendar, "dateListener");
        // DVR1 has no recordings yesterday, which drives the empty-day path.
        picked.onDateSelected(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(YESTERDAY));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The time line moves to midnight of the picked day, a toast reports the empty day, and
        // playback stops.
        assertTrue(timeLine(history).getTime().toString().startsWith(YESTERDAY + " 00:00:0"));
        assertEquals("There are no recordings on this day", ShadowToast.getTextOfLatestToast());
        assertFalse(playing(history));
    }

    @Test
    public void playbackSnapshotsWhileHeldRecordsPlaysSoundAndTurnsLandscape() throws Exception {
        world();
        ActivityController<NewSDAndCloudVideoActivity> controller = open("IPC1", DeviceType.IPC);
        NewSDAndCloudVideoActivity history = controller.get();
        openStorage(history);

        // The camera button is held down rather than clicked.
        View camera = history.findViewById(R.id.camera);
        long now = SystemClock.uptimeMillis();
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000); // the files are named by the second
        // The press lasts more than a second of both real time and looper time, and the assertion
        // below expects two snapshot files from it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, FileUtils.getSnapshotDir(TestWorld.ACCOUNT).listFiles().length);
        // The thumbnail area opens the latest capture: a picture opens PicDetailActivity, and
        // further down a recording opens FileRecordVideoActivity.
        history.findViewById(R.id.screen_fl).performClick();
        assertEquals(PicDetailActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        // The first click starts recording and shows the timer, three seconds of looper time pass,
        // and the second click stops the recording.
        history.findViewById(R.id.video).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.record_time_layout).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        history.findViewById(R.id.video).performClick();
        ShadowLooper.idleMainLooper();
        File[] records = FileUtils.getRecordDir(TestWorld.ACCOUNT).listFiles();
        assertEquals(1, records.length);
        // The file must hold more bytes than the length of that string.
        assertTrue(Files.readAllBytes(records[0].toPath()).length > "VELRAVIK-RECORD".length());
        // A PNG thumbnail with the recording's base name is written to the thumbs directory.
        assertTrue(new File(FileUtils.getRecordThumbsDir(TestWorld.ACCOUNT),
                records[0].getName().replace(".mp4", ".png")).isFile());
        history.findViewById(R.id.screen_fl).performClick();
        Intent local = shadowOf(history).getNextStartedActivity();
        assertEquals(FileRecordVideoActivity.class.getName(), local.getComponent().getClassName());
        assertEquals(records[0].getPath(), local.getStringExtra("FILE_PATH"));

        View sound = history.findViewById(R.id.silence_iv);
        assertFalse(sound.isSelected());
        // The sound button toggles its selected state on each click.
        sound.performClick();
        assertTrue(sound.isSelected());

        // Robolectric does not rotate on its own, so after the orientation request the test sets
        // the +land qualifier and delivers the configuration change itself.
        history.findViewById(R.id.scale).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, history.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(history.getResources().getConfiguration());
        // In landscape, the landscape title bar replaces the portrait one, and the time line is
        // moved into the screen container.
        assertEquals(View.VISIBLE, history.findViewById(R.id.landscape_title_bar).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.title_bar).getVisibility());
        assertTrue(timeLine(history).getParent() == history.findViewById(com.velravik.cloud.R.id.screen));
    }

    @Test
    public void aClosedScreensClockStands() throws Exception {
        world();
        ActivityController<NewSDAndCloudVideoActivity> controller = open("IPC1", DeviceType.IPC);
        // The view reference is kept so its text can still be read after the activity is
        // destroyed.
        TextView clock = (TextView) controller.get().findViewById(R.id.gmt_date);
        controller.pause().stop().destroy();
        String shown = clock.getText().toString();
        // If anything still updated the clock after destroy, two seconds of looper time would
        // change the text.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("a closed screen's clock stands", shown, clock.getText().toString());
    }

    @Test
    public void unpaidCloudShowsItsNoticeAndItsBuyPageAnswersUnpaid() throws Exception {
        world();
        NewSDAndCloudVideoActivity history = open("IPC1", DeviceType.IPC).get();
        // No payment is set in this test, so the screen opens with the cloud notice showing.
        assertEquals(View.VISIBLE, history.findViewById(R.id.layout_cloud_service_notify).getVisibility());
        assertEquals("Cloud storage is not open for this device. Have a look?",
                ((TextView) history.findViewById(R.id.tv_cloud_service_notify)).getText().toString());

        // Without the storage tab open, the right title button leads to the purchase page for an
        // IPCAM service.
        history.findViewById(R.id.title_right_setting).performClick();
        Intent buy = shadowOf(history).getNextStartedActivity();
        assertEquals(OrderDetailWebViewActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(ServiceType.IPCAM, buy.getSerializableExtra("serviceType"));
        // The order page is run, and the last URL its WebView loaded is read back as a file. new
        // File(URI) accepts only a file: URI.
        OrderDetailWebViewActivity order = Robolectric.buildActivity(OrderDetailWebViewActivity.class, buy).setup().get();
        ShadowLooper.idleMainLooper();
        String url = shadowOf((WebView) order.findViewById(R.id.order_web_view)).getLastLoadedUrl();
        String page = new String(Files.readAllBytes(new File(java.net.URI.create(url)).toPath()), "UTF-8");
        assertTrue(page.contains("Device IPC1") && page.contains("Not paid"));
    }

    @Test
    public void paidCloudRecordingsPlayOnTheTimeLine() throws Exception {
        // Payment is set before world() so the paid state is in place when the screen loads; it
        // runs 30 days ahead.
        PaidBilling.pay("IPC1", System.currentTimeMillis() + 30 * DAY);
        world();
        NewSDAndCloudVideoActivity history = open("IPC1", DeviceType.IPC).get();
        // The extra two seconds let the cloud list load and playback start.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(View.GONE, history.findViewById(R.id.layout_cloud_service_notify).getVisibility());
        assertTrue(playing(history));
        // 09:00 is the cloud recording, which plays even though the storage tab was never opened.
        assertTrue(timeLine(history).getTime().toString().startsWith(TODAY + " 09:00:0"));
    }

    @Test
    public void aServiceNearItsEndOffersRenewalAndAnEndedOneSaysSo() throws Exception {
        // Three days and one hour ahead; the extra hour keeps more than three full days left when
        // the screen reads the end time.
        PaidBilling.pay("IPC1", System.currentTimeMillis() + 3 * DAY + 3600000L);
        world();
        NewSDAndCloudVideoActivity history = open("IPC1", DeviceType.IPC).get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, history.findViewById(R.id.view_will_expire_).getVisibility());
        assertEquals("Cloud storage ends in 3 days",
                ((TextView) history.findViewById(R.id.tv_to_sell_service_notice)).getText().toString());
        // The renewal link opens the order page for this device's id.
        history.findViewById(R.id.tv_to_sell_service).performClick();
        Intent renew = shadowOf(history).getNextStartedActivity();
        assertEquals(OrderDetailWebViewActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals("IPC1", renew.getStringExtra("deviceId"));

        // Moving the end a day into the past and reopening the screen switches the notice to the
        // expired text, while the sign-in from world() still holds.
        PaidBilling.pay("IPC1", System.currentTimeMillis() - DAY);
        history = open("IPC1", DeviceType.IPC).get();
        assertEquals("Cloud storage of this device has expired. Have a look?",
                ((TextView) history.findViewById(R.id.tv_cloud_service_notify)).getText().toString());
    }

    @Test
    public void storageInfoOpensWithTheDevicesDetails() throws Exception {
        world();
        NewSDAndCloudVideoActivity history = open("IPC1", DeviceType.IPC).get();
        openStorage(history);
        // With the storage tab open, the same title button opens storage info instead of the
        // purchase page.
        history.findViewById(R.id.title_right_setting).performClick();
        Intent info = shadowOf(history).getNextStartedActivity();
        assertEquals(NewDeviceSdInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("IPC1", info.getStringExtra("deviceId"));
        // The device details travel serialised in the intent and carry the sdSize of 8000 from the
        // world.
        assertEquals(8000, ((DeviceDetails) info.getSerializableExtra("details")).getSdcardSize());
    }
}
