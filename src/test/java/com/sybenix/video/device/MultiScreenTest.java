/*
 * Robolectric tests of MultiDvrNVRActivity, the multi-channel live view of a recorder, against a
 * fake world. world() writes an eight-channel DVR with an irregular three-by-three layout and
 * signs in, and open() builds the screen from an intent carrying deviceId. screen(), channelOf()
 * and playing() read back the state of each tile. After visiting another activity, tests call
 * comeBack() to walk the screen through the lifecycle back to resumed, and then expect playback
 * again. The looper is idled after actions so that posted loading and playback tasks run.
 */
package com.sybenix.video.device;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.activities.FileRecordVideoActivity;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.activities.MultiDvrNVRActivity;
import com.sybenix.video.device.activities.NewSDAndCloudVideoActivity;
import com.sybenix.video.device.activities.VideoQualityActivity;
import com.sybenix.video.message.activities.AlarmMessageActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.share.activities.ShareActivity;
import com.sybenix.video.util.FileUtils;
import com.velravik.ipc.player.view.AnomalyScreenLayout;
import com.velravik.localfile.PicDetailActivity;
import com.velravik.localfile.ui.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest {

    /** DVR1 has eight channels and lays six of them out: channel 1 big, 2 and 3 beside it, 4 to 6 below. */
    private static void world() throws Exception {
        // Each layout cell holds a screen number, and repeating 1 in four cells gives screen 1 the
        // top-left two-by-two block. Channels 7 and 8 have no screen until one is swapped in.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'},"
                + "{'account':'friend@example.com','password':'pw'}],'devices':["
                + "{'id':'DVR1','type':'DVR_IRREGULAR','channels':8,'alias':'Shop','owner':'tester@example.com',"
                + "'online':true,'layout':[[1,1,2],[1,1,3],[4,5,6]]}]}");
        TestWorld.signInAndLoad();
    }

    private static ActivityController<MultiDvrNVRActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiDvrNVRActivity.class)
                .putExtra("deviceId", "DVR1");
        ActivityController<MultiDvrNVRActivity> controller = Robolectric.buildActivity(MultiDvrNVRActivity.class,
                intent).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    /** Back from a screen that the player was released for. */
    private static void comeBack(ActivityController<MultiDvrNVRActivity> controller) {
        // This is the lifecycle sequence that returning from a started activity produces: pause,
        // stop, restart, start, resume.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static View screen(MultiDvrNVRActivity activity, int screenNo) {
        // Screens are children of the anomaly layout in screen order, so screen n is child n − 1.
        return ((ViewGroup) activity.findViewById(R.id.velravik_video_play_anomaly_layout)).getChildAt(screenNo - 1);
    }

    private static String channelOf(View screen) {
        return ((TextView) screen.findViewById(R.id.velravik_video_play_video_nvr_dvr_channel_num_tv)).getText()
                .toString();
    }

    private static boolean playing(View screen) {
        // The state overlay is hidden while a screen plays, so any other visibility means it is
        // not playing.
        return screen.findViewById(R.id.velravik_video_play_vedio_state_ll).getVisibility() != View.VISIBLE;
    }

    @Test
    public void eachScreenPlaysAndTheSingleScreenSnapshotsRecordsTalksAndTakesAnotherChannel() throws Exception {
        world();
        ActivityController<MultiDvrNVRActivity> controller = open();
        MultiDvrNVRActivity activity = controller.get();
        AnomalyScreenLayout layout = (AnomalyScreenLayout) activity.findViewById(R.id.velravik_video_play_anomaly_layout);
        // Six children, one for each distinct number in the layout.
        assertEquals(6, layout.getChildCount());
        for (int screenNo = 1; screenNo <= 6; screenNo++) {
            // At the start, screen n shows channel n.
            assertEquals(String.valueOf(screenNo), channelOf(screen(activity, screenNo)));
            assertTrue(playing(screen(activity, screenNo)));
        }
        // A whole-device thumbnail is saved once the screens are playing.
        assertTrue(new File(FileUtils.getDeviceThumbNewSaveAbsolutePath(TestWorld.ACCOUNT, "DVR1")).isFile());

        // media_type switches to single-screen mode: the channel pager shows, screen 1 takes the
        // layout's full width, and screen 2 collapses to zero width.
        activity.findViewById(R.id.media_type).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channel_pager).getVisibility());
        assertEquals(layout.getWidth(), screen(activity, 1).getWidth());
        assertEquals(0, screen(activity, 2).getWidth());
        assertTrue(playing(screen(activity, 1)));

        activity.findViewById(R.id.camera).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One click in single-screen mode produces one snapshot file.
        assertEquals(1, FileUtils.getSnapshotDir(TestWorld.ACCOUNT).listFiles().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_fl).getVisibility());
        activity.findViewById(R.id.screen_fl).performClick();
        assertEquals(PicDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Viewing the picture takes the screen through the lifecycle, and screen 1 must play again
        // afterwards.
        comeBack(controller);
        assertTrue(playing(screen(activity, 1)));

        activity.findViewById(R.id.video).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_time_layout).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.findViewById(R.id.video).performClick();
        ShadowLooper.idleMainLooper();
        File[] records = FileUtils.getRecordDir(TestWorld.ACCOUNT).listFiles();
        assertEquals(1, records.length);
        // The recording must hold more bytes than the length of that string.
        assertTrue(Files.readAllBytes(records[0].toPath()).length > "VELRAVIK-RECORD".length());
        activity.findViewById(R.id.screen_fl).performClick();
        Intent local = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileRecordVideoActivity.class.getName(), local.getComponent().getClassName());
        assertEquals(records[0].getPath(), local.getStringExtra("FILE_PATH"));
        comeBack(controller);

        // Starting to talk is confirmed by a toast.
        activity.findViewById(R.id.voice).performClick();
        assertEquals("Talking", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.silence_iv).performClick();
        assertTrue(activity.findViewById(R.id.silence_iv).isSelected());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.channel_pager);
        // Scans the pager pages for the cell whose location2 label reads 7 and clicks it; screen 1
        // should then show channel 7.
        for (int page = 0; page < pager.getChildCount(); page++) {
            TextView second = (TextView) pager.getChildAt(page).findViewById(R.id.location2);
            if (second.getText().toString().equals("7")) {
                second.performClick();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("7", channelOf(screen(activity, 1)));
        assertTrue(playing(screen(activity, 1)));

        // This screen requests fixed landscape, whereas the history screen requests sensor
        // landscape.
        activity.findViewById(R.id.scale).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.landscape_titlebar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.landscape_tab).getVisibility());

        controller.pause().stop().destroy();
        String clock = ((TextView) activity.findViewById(R.id.gmt_date)).getText().toString();
        // Sleeping over a second of real time means a clock still ticking would show different
        // text after the looper idles.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("a closed screen's clock stands", clock,
                ((TextView) activity.findViewById(R.id.gmt_date)).getText().toString());
    }

    @Test
    public void aRecorderOfRegularScreensShowsAllItsChannelsTogetherAndOneAlone() throws Exception {
        // A regular DVR with four channels and no layout entry.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],'devices':["
                + "{'id':'DVR1','type':'DVR','channels':4,'alias':'Shop','owner':'tester@example.com','online':true}]}");
        TestWorld.signInAndLoad();
        MultiDvrNVRActivity activity = open().get();
        // The thumbnail is captured while all four channels are shown together.
        byte[] all = Files.readAllBytes(new File(FileUtils.getDeviceThumbNewSaveAbsolutePath(TestWorld.ACCOUNT, "DVR1"))
                .toPath());
        activity.findViewById(R.id.media_type).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.camera).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A snapshot taken in single-screen mode must differ byte for byte from the all-channel
        // thumbnail.
        byte[] one = Files.readAllBytes(FileUtils.getSnapshotDir(TestWorld.ACCOUNT).listFiles()[0].toPath());
        assertFalse(Arrays.equals(all, one));
    }

    @Test
    public void titleBarAndButtonsShareOpenTheHubAlarmsHistoryAndApplyVideoSettings() throws Exception {
        world();
        MultiDvrNVRActivity activity = open().get();
        TitleBar titleBar = (TitleBar) activity.findViewById(R.id.title_bar);
        assertEquals("Shop", titleBar.getTitle());

        // The right image opens DeviceDetailActivity for this device.
        titleBar.getRightImageView().performClick();
        Intent hub = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("DVR1", hub.getStringExtra("deviceId"));

        titleBar.getSecondRightImageView().performClick();
        // The share dialog's account field and confirm button are looked up by fixed numeric ids.
        EditText account = (EditText) ShadowDialog.getLatestDialog().findViewById(297);
        account.setText(TestWorld.ACCOUNT);
        ShadowDialog.getLatestDialog().findViewById(304).performClick();
        // Sharing with one's own account is rejected with a toast, and nothing is written to the
        // world.
        assertEquals("You can't share a device with your own account", ShadowToast.getTextOfLatestToast());
        account.setText("friend@example.com");
        ShadowDialog.getLatestDialog().findViewById(304).performClick();
        ShadowLooper.idleMainLooper();
        // Sharing with friend is written to the world, leaving exactly one entry in sharedWith.
        assertEquals(1, TestWorld.device("DVR1").getJSONArray("sharedWith").length());

        activity.findViewById(R.id.message_iv).performClick();
        assertEquals(AlarmMessageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_live_video_share).performClick();
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.history_iv).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSDAndCloudVideoActivity.class.getName(), history.getComponent().getClassName());
        // History opens on channel 1, the channel of screen 1 at this point.
        assertEquals(1, history.getIntExtra("channel", 0));

        activity.findViewById(R.id.btn_live_video_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoQualityActivity.class.getName(), settings.getComponent().getClassName());
        // The quality screen starts at the device's current value of 45.
        assertEquals(45, settings.getIntExtra("videoQuality", 0));
        VideoQualityActivity quality = Robolectric.buildActivity(VideoQualityActivity.class, settings).setup().get();
        SeekBar seekBar = (SeekBar) quality.findViewById(R.id.video_quality_seekbar);
        // Progress 80 shows "Ultra clear". setProgress does not fire onStopTrackingTouch, so the
        // test calls it directly.
        seekBar.setProgress(80);
        assertEquals("Ultra clear", ((TextView) quality.findViewById(R.id.video_quality_value_tv)).getText().toString());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // After the vertical-orientation row is clicked, the world stores both quality and
        // orientation under channel key "1".
        quality.findViewById(R.id.video_screen_vertical_rl).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(80, TestWorld.device("DVR1").getJSONObject("quality").getInt("1"));
        assertEquals("VERTICAL", TestWorld.device("DVR1").getJSONObject("orientation").getString("1"));
    }
}
