/*
 * Exercises the tablet main screen, FourSplitVideoActivity1: the device cards in their camera and
 * recorder tabs, the players, the buttons below them, the side menu, card pictures and firmware
 * update marks. Before each test TestWorld writes three accounts and five devices and signs in.
 * Tests then change that world through TestWorld.device or StandIn.list and save it with
 * StandIn.save before a refresh or reopen. Screens go through open(), which records each
 * controller so destroyScreens can tear every one down. Helpers find cards by alias among the
 * visible list's attached children and read their texts, visibilities and drawable resources.
 */
package com.sybenix.video.pad;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.AccountDetailActivity;
import com.sybenix.video.activities.AboutUsActivity;
import com.sybenix.video.activities.FileRecordVideoActivity;
import com.sybenix.video.activities.SettingsActivity;
import com.sybenix.video.device.activities.AddDeviceSelectType;
import com.sybenix.video.device.activities.AddDeviceSuccessActivity;
import com.sybenix.video.device.activities.AddDevicesActivity;
import com.sybenix.video.device.activities.AddTypeActivity;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.activities.NewSDAndCloudVideoActivity;
import com.sybenix.video.device.activities.SearchDeviceActivity;
import com.sybenix.video.device.activities.SearchDeviceResultActivity;
import com.sybenix.video.device.activities.SetWifiActivity;
import com.sybenix.video.device.entities.RomUpdate;
import com.sybenix.video.message.activities.AlarmMessageActivity;
import com.sybenix.video.share.activities.ShareManagerListActivity;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.widget.NumberProgressBar;
import com.velravik.ipc.player.MulVideoPlayerDvrNvrControlView;
import com.velravik.ipc.player.VideoPlayerControlView;
import com.velravik.ipc.player.VideoPlayerDvrNvrControlView;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.localfile.LocalFileActivity;
import com.velravik.localfile.PicDetailActivity;
import com.velravik.rom.update.domain.RomUpdateInfo;
import com.velravik.rom.update.domain.RomUpdateInfo.RomUpdateState;
import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.cloud.storage.PaidBilling;
import com.velravik.video.sdk.player.VelravikPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The w800dp-h1280dp qualifiers pick the layout of an 800 by 1280 dp screen, whose view ids these
 * tests look up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class MainScreenTest {

    /**
     * One day in milliseconds, used to pay a device ahead of now.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** Cameras of the tester's own, on line and off, one a friend shares; a DVR of eight channels, an NVR of six screens. */
    @Before
    public void world() throws Exception {
        // The NVR layout holds six different screen numbers in a three by three grid, matching the
        // six screens the NVR test counts.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret','nickname':'Tester'},"
                + "{'account':'friend@example.com','password':'x','nickname':'Friend'},"
                + "{'account':'pal@example.com','password':'y'}],'devices':["
                + "{'id':'IPC1','alias':'Door','owner':'tester@example.com','online':true},"
                + "{'id':'IPC2','alias':'Yard','owner':'tester@example.com','online':false},"
                + "{'id':'IPC3','alias':'Hall','owner':'friend@example.com','sharedWith':['tester@example.com'],'online':true},"
                + "{'id':'DVR1','type':'DVR','channels':8,'alias':'Shop','owner':'tester@example.com','online':true},"
                + "{'id':'NVR2','type':'NVR_IRREGULAR','channels':6,'alias':'Mall','owner':'tester@example.com',"
                + "'online':true,'layout':[[1,1,2],[1,1,3],[4,5,6]]}]}");
        // Sign-in follows the write, so the loaded device list is this world's.
        TestWorld.signInAndLoad();
    }

    /** The screens opened, destroyed after each test: the main screen listens on EventBus, which outlives a test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Each opened screen is paused, stopped and destroyed in that order, so every listener it
     * registered on EventBus is dropped before the next test posts to the bus.
     */
    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        PaidBilling.unpaid();
    }

    /**
     * setup runs create, start and resume. One second of looper time then lets delayed posts, such
     * as the first list load and player start, run before the test looks.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    /**
     * Opens the main screen with no intent, as a plain launch.
     */
    private ActivityController<FourSplitVideoActivity1> open() {
        return open(FourSplitVideoActivity1.class, null);
    }

    /**
     * Advances the main looper one second, enough for the delayed work after a tap in these tests.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The cards of the list that shows. */
    private static List<View> cards(Activity screen) {
        // The frame holds one RecyclerView for each tab, and only the visible one is read, so the
        // result depends on the tab selected.
        ViewGroup lists = (ViewGroup) screen.findViewById(R.id.fl_device_list);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < lists.getChildCount(); i++) {
            if (lists.getChildAt(i).getVisibility() == View.VISIBLE) {
                RecyclerView list = (RecyclerView) lists.getChildAt(i);
                // Only attached children are read, so cards scrolled out of view are missing until
                // the list is scrolled to them.
                for (int j = 0; j < list.getChildCount(); j++) {
                    cards.add(list.getChildAt(j));
                }
            }
        }
        return cards;
    }

    private static List<String> aliases(Activity screen) {
        List<String> aliases = new ArrayList<>();
        for (View card : cards(screen)) {
            aliases.add(text(card, R.id.tv_device_alias));
        }
        return aliases;
    }

    /**
     * Looks the card up by alias; a missing alias gives index -1 and an IndexOutOfBoundsException.
     */
    private static View card(Activity screen, String alias) {
        return cards(screen).get(aliases(screen).indexOf(alias));
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_playing_device_alias)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int visibility(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    /**
     * Returns the resource id the view's current drawable was created from, so icon changes can be
     * compared with R.drawable ids.
     */
    private static int imageOf(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the next started intent off the activity's queue, so each call checks and consumes one
     * start in order.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Whether the player window's state overlay is away, as it is while its video plays. */
    private static boolean playing(View window) {
        return window.findViewById(R.id.velravik_video_play_vedio_state_ll).getVisibility() != View.VISIBLE;
    }

    /** The window of a four-window player at the index: its last four children. */
    private static View window(ViewGroup player, int index) {
        // Windows are the player's last four children, whatever comes before them; index 0 is the
        // first of the four.
        return player.getChildAt(player.getChildCount() - 4 + index);
    }

    /** A tap on the picture of a window (a recorder's window takes it whole): its controls show or hide. */
    private static void tap(View window) {
        // Player windows touch through their inner picture view; a window without one is touched
        // itself.
        View picture = window.findViewById(R.id.velravik_video_play_player) == null ? window
                : window.findViewById(R.id.velravik_video_play_player);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /**
     * Cards of cameras and recorders show in two tabs with cloud, share and offline marks, and new
     * or renamed devices show after refresh or resume.
     */
    @Test
    public void camerasAndRecordersShowAsCardsInTwoTabsAndTheListReloads() throws Exception {
        // Paying IPC1 for thirty days is what makes the cloud mark show on the Door card.
        PaidBilling.pay("IPC1", System.currentTimeMillis() + 30 * DAY);
        // The device list is reloaded and idled before the screen opens, so the payment is in it.
        ServiceUtils.updateDeviceList(VelravikApplication.mContext);
        ShadowLooper.idleMainLooper();
        ActivityController<FourSplitVideoActivity1> controller = open();
        FourSplitVideoActivity1 screen = controller.get();
        // The title starts as Door, the first card, which the screen plays on opening.
        assertEquals("Door", title(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_ipc).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.divider_ipc_nvr).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_dvr_nvr).getVisibility());
        assertEquals(Arrays.asList("Door", "Hall", "Yard"), aliases(screen));
        View door = card(screen, "Door");
        assertEquals(View.VISIBLE, visibility(door, R.id.iv_device_cloud));
        assertEquals(View.GONE, visibility(door, R.id.iv_sharer));
        View hall = card(screen, "Hall");
        assertEquals(View.GONE, visibility(hall, R.id.iv_device_cloud));
        assertEquals(View.VISIBLE, visibility(hall, R.id.iv_sharer));
        // A shared card shows its owner's nickname as sharer.
        assertEquals("Friend", text(hall, R.id.tv_sharer));
        View yard = card(screen, "Yard");
        // The offline Yard card is covered and its history button is gone; its network button
        // starts setup with SET_TYPE 2 for IPC2.
        assertEquals(View.VISIBLE, visibility(yard, R.id.layout_cover));
        assertEquals(View.GONE, visibility(yard, R.id.history_iv));
        yard.findViewById(R.id.setWlan).performClick();
        Intent network = started(screen, AddDevicesActivity.class);
        assertEquals(2, network.getIntExtra("SET_TYPE", 0));
        assertEquals("IPC2", network.getStringExtra("deviceId"));

        // The recorder tab shows only the DVR and the NVR.
        screen.findViewById(R.id.tv_dvr_nvr).performClick();
        idle();
        assertEquals(Arrays.asList("Shop", "Mall"), aliases(screen));

        // A camera added meanwhile shows after a refresh; a renamed one after coming back to the screen.
        JSONObject gate = new JSONObject().put("id", "IPC4").put("alias", "Gate").put("owner", TestWorld.ACCOUNT)
                .put("online", true);
        // Gate is added to the list StandIn holds and saved; the screen shows it only after the
        // refresh button reloads it.
        StandIn.list("devices").put(gate);
        StandIn.save();
        screen.findViewById(R.id.iv_refresh).performClick();
        idle();
        // The refresh was tapped in the recorder tab, so the test switches back to the camera tab
        // to read the cards.
        screen.findViewById(R.id.tv_ipc).performClick();
        idle();
        assertEquals(Arrays.asList("Door", "Gate", "Hall", "Yard"), aliases(screen));
        // A rename with no refresh shows only after the screen resumes, so resume reloads the
        // list.
        TestWorld.device("IPC3").put("alias", "Lobby");
        StandIn.save();
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("Door", "Gate", "Lobby", "Yard"), aliases(screen));

        screen.findViewById(R.id.iv_title_right).performClick();
        started(screen, SettingsActivity.class);

        // A new alarm that the push receiver passes on shows as a notification.
        screen.sendBroadcast(new Intent("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE")
                .putExtra("com.velravik.video.extra.MSG_TYPE", 1).putExtra("com.velravik.video.extra.DEVICE_ID", "IPC1"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // The first back press only warns by toast; the second moves the task back instead of
        // finishing.
        screen.onBackPressed();
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(screen).isTaskMovedToBack());
        screen.onBackPressed();
        assertTrue(shadowOf(screen).isTaskMovedToBack());
    }
    /**
     * Opens the screen that `from` just started, with that exact intent, and registers it for
     * teardown.
     */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, started(from, screen)).get();
    }

    /**
     * An account with no devices walks the add flow to the LAN camera, names it, and lands on a
     * main screen that plays it.
     */
    @Test
    public void anAccountWithoutDevicesAddsTheOneFoundOnTheLanAndShowsIt() throws Exception {
        // IPC5 has no owner and is flagged as on the LAN, so the search can find it to add.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],"
                + "'devices':[{'id':'IPC5','online':true,'lan':true,'productCode':'C10','facName':'Velravik'}]}");
        TestWorld.signInAndLoad();
        // The phone is put on Wi-Fi because the add-by-Wi-Fi path needs it.
        TestWorld.phoneOnWifi();
        FourSplitVideoActivity1 empty = open().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.add_device_layout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.fl_video_play).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.ll_video_other).getVisibility());
        // With no device, the screen shows only the add button and holds portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, empty.getRequestedOrientation());

        empty.findViewById(R.id.add_device_layout).performClick();
        AddDeviceSelectType select = next(empty, AddDeviceSelectType.class);
        select.findViewById(R.id.wireless_connection_bt).performClick();
        AddTypeActivity type = next(select, AddTypeActivity.class);
        type.findViewById(R.id.add_device_by_wifi).performClick();
        SetWifiActivity wifi = next(type, SetWifiActivity.class);
        ((EditText) wifi.findViewById(R.id.set_wifi_password)).setText("pw1");
        wifi.findViewById(R.id.set_wifi_next).performClick();
        SearchDeviceActivity search = next(wifi, SearchDeviceActivity.class);
        SearchDeviceResultActivity results = next(search, SearchDeviceResultActivity.class);
        RecyclerView found = (RecyclerView) results.findViewById(R.id.list);
        // The search result list holds IPC5 as its only row.
        assertEquals(1, found.getChildCount());
        assertEquals("IPC5", text(found.getChildAt(0), R.id.ID_value));
        found.getChildAt(0).findViewById(R.id.canAdd).performClick();
        AddDeviceSuccessActivity naming = next(results, AddDeviceSuccessActivity.class);
        ((EditText) naming.findViewById(R.id.add_device_et_nickname)).setText("Porch");
        naming.findViewById(R.id.add_device_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the name makes the tester the owner in the stored world and finishes the
        // empty main screen.
        assertEquals(TestWorld.ACCOUNT, TestWorld.device("IPC5").getString("owner"));
        assertTrue(empty.isFinishing());

        // The naming screen starts a fresh main screen, which the test opens from that intent.
        FourSplitVideoActivity1 screen = next(naming, FourSplitVideoActivity1.class);
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.add_device_layout).getVisibility());
        assertEquals("Porch", title(screen));
        assertEquals(Arrays.asList("Porch"), aliases(screen));
        // Window 0 of the camera player plays the new device.
        assertTrue(playing(window((ViewGroup) screen.findViewById(R.id.view_play_ipc), 0)));
    }
    /**
     * One camera plays, one card or the picker swaps it, four windows show all cameras, and the
     * buttons snapshot, record, talk and mute.
     */
    @Test
    public void aTappedCameraPlaysInOneOrFourWindowsAndSnapshotsRecordsTalksAndMutes() throws Exception {
        FourSplitVideoActivity1 screen = open().get();
        VideoPlayerControlView player = (VideoPlayerControlView) screen.findViewById(R.id.view_play_ipc);
        // The player starts with IPC1 in its selected window.
        assertEquals("IPC1", player.getDeviceInScreenBit(player.getSelectedScreenBit()).getDeviceId());
        assertTrue(playing(window(player, 0)));
        assertTrue(screen.findViewById(R.id.iv_share).isEnabled());

        // A friend's camera plays in the window instead; the buttons for own devices are off.
        card(screen, "Hall").findViewById(R.id.iv_card_video).performClick();
        idle();
        assertEquals("IPC3", player.getDeviceInScreenBit(player.getSelectedScreenBit()).getDeviceId());
        // The selected screen bit's ordinal is the index of its window among the four.
        assertTrue(playing(window(player, player.getSelectedScreenBit().ordinal())));
        assertEquals("Hall", title(screen));
        // Sharing and messages are for one's own devices, so both buttons go off for the friend's
        // camera.
        assertFalse(screen.findViewById(R.id.iv_share).isEnabled());
        assertEquals(R.drawable.pad_message_disable, imageOf(screen, R.id.iv_message));
        // Tapping the card that already plays only says so by toast.
        card(screen, "Hall").findViewById(R.id.iv_card_video).performClick();
        assertEquals("Hall is playing", ShadowToast.getTextOfLatestToast());

        // Four windows show the three cameras, the offline one says so; the cards of all three are marked.
        screen.findViewById(R.id.iv_split).performClick();
        idle();
        assertEquals(ScreenType.FOUR, player.getScreenType());
        // Four windows take all three cameras, and two of them play because Yard is off line.
        assertEquals(3, player.getDevicesInScreenBit().size());
        // In four-window mode the split button shows the icon for going back to one.
        assertEquals(R.drawable.pad_screen_one, imageOf(screen, R.id.iv_split));
        int playingWindows = 0;
        for (int i = 0; i < 4; i++) {
            playingWindows += playing(window(player, i)) ? 1 : 0;
        }
        assertEquals(2, playingWindows);
        screen.findViewById(R.id.iv_split).performClick();
        idle();
        assertEquals(ScreenType.ONE, player.getScreenType());
        tap(window(player, player.getSelectedScreenBit().ordinal()));
        // Tapping the selected window shows its snapshot, talk and record bar.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_shot_talk_record).getVisibility());

        // The device picker puts another camera into the window.
        screen.findViewById(R.id.iv_tab_channel).performClick();
        idle();
        ViewGroup picker = (ViewGroup) screen.findViewById(R.id.dev_pick_listview);
        assertEquals(View.VISIBLE, picker.getVisibility());
        List<String> names = new ArrayList<>();
        // The loop leaves out the picker's last child, reading only the device rows.
        for (int i = 0; i < picker.getChildCount() - 1; i++) {
            names.add(text(picker.getChildAt(i), R.id.video_name));
        }
        assertEquals(Arrays.asList("Door", "Hall", "Yard"), names);
        picker.getChildAt(0).findViewById(R.id.image).performClick();
        idle();
        assertEquals("IPC1", player.getDeviceInScreenBit(player.getSelectedScreenBit()).getDeviceId());
        assertEquals("Door", title(screen));
        // Back closes the picker instead of leaving the screen.
        screen.onBackPressed();
        assertEquals(View.GONE, picker.getVisibility());

        // A held shot button whose touch is cancelled takes no shot; a tap takes one, whose picture
        // shows for five seconds and opens the picture viewer.
        View shot = screen.findViewById(R.id.iv_tab_shot);
        long now = SystemClock.uptimeMillis();
        shot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A cancel instead of an up ends the press; the three idle seconds give any delayed shot
        // time to land, and none may.
        shot.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, FileUtils.getSnapshotDir(TestWorld.ACCOUNT).listFiles().length);
        shot.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, FileUtils.getSnapshotDir(TestWorld.ACCOUNT).listFiles().length);
        View thumb = screen.findViewById(R.id.iv_display_snap_thumb);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        thumb.performClick();
        started(screen, PicDetailActivity.class);
        // After five seconds the thumbnail hides again.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, thumb.getVisibility());

        // A recording runs with its timer and opens in local playback.
        screen.findViewById(R.id.iv_tab_record).performClick();
        TextView timer = (TextView) screen.findViewById(R.id.tv_timer);
        // The timer text is polled in real time, up to 100 rounds of 10 ms, because it stays empty
        // until the recording's first tick reaches the view.
        for (int i = 0; i < 100 && timer.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, timer.getVisibility());
        // The timer shows a leading space before minutes and seconds.
        assertEquals(" 00:01", timer.getText().toString());
        assertEquals(R.drawable.pad_record_blue, imageOf(screen, R.id.iv_tab_record));
        screen.findViewById(R.id.iv_tab_record).performClick();
        ShadowLooper.idleMainLooper();
        File[] records = FileUtils.getRecordDir(TestWorld.ACCOUNT).listFiles();
        assertEquals(1, records.length);
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_display_video_thumb).getVisibility());
        // Clicking the thumbnail view now opens the recording in local playback, with its file
        // path as FILE_PATH.
        thumb.performClick();
        assertEquals(records[0].getPath(), started(screen, FileRecordVideoActivity.class).getStringExtra("FILE_PATH"));

        // Talk, then sound: the player starts muted.
        screen.findViewById(R.id.iv_tab_talk).performClick();
        assertEquals(R.drawable.pad_talk_blue, imageOf(screen, R.id.iv_tab_talk));
        // Talking switches the talk icon to blue and the sound icon to closed; one tap on sound
        // opens it.
        assertEquals(R.drawable.pad_volume_close, imageOf(screen, R.id.iv_tab_silent));
        screen.findViewById(R.id.iv_tab_silent).performClick();
        assertEquals(R.drawable.pad_volume_open, imageOf(screen, R.id.iv_tab_silent));
        // Another card ends the talk.
        card(screen, "Hall").findViewById(R.id.iv_card_video).performClick();
        idle();
        // Playing another card turns talk back to gray.
        assertEquals(R.drawable.pad_talk_gray, imageOf(screen, R.id.iv_tab_talk));
    }
    /**
     * The buttons start settings, alarms and history for the playing device, sharing writes to the
     * device, landscape shows the video alone, and recorders play their channels.
     */
    @Test
    public void theButtonsLeadToHubAlarmsHistoryShareAndVideoSettingsAndRecordersPlayTheirChannels() throws Exception {
        ActivityController<FourSplitVideoActivity1> controller = open();
        FourSplitVideoActivity1 screen = controller.get();
        VideoPlayerControlView camera = (VideoPlayerControlView) screen.findViewById(R.id.view_play_ipc);
        screen.findViewById(R.id.iv_tab_setting).performClick();
        assertEquals("IPC1", started(screen, DeviceDetailActivity.class).getStringExtra("deviceId"));
        screen.findViewById(R.id.iv_message).performClick();
        assertEquals("IPC1", started(screen, AlarmMessageActivity.class).getStringExtra("deviceId"));
        screen.findViewById(R.id.iv_history).performClick();
        assertEquals("IPC1", started(screen, NewSDAndCloudVideoActivity.class).getStringExtra("deviceId"));
        // A full stop and restart leaves the camera playing in window 0.
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(playing(window(camera, 0)));

        screen.findViewById(R.id.iv_share).performClick();
        // Sharing with one's own account is refused by toast; sharing with another existing
        // account puts it first in IPC1's sharedWith and closes the dialog.
        EditText account = (EditText) ShadowDialog.getLatestDialog().findViewById(256);
        account.setText(TestWorld.ACCOUNT);
        ShadowDialog.getLatestDialog().findViewById(257).performClick();
        assertEquals("You can't share a device with your own account", ShadowToast.getTextOfLatestToast());
        account.setText("pal@example.com");
        ShadowDialog.getLatestDialog().findViewById(257).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("pal@example.com", TestWorld.device("IPC1").getJSONArray("sharedWith").getString(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Landscape: the video alone, whose setting button opens the quality and orientation popup.
        screen.findViewById(R.id.iv_landscape).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // Requesting landscape does not change the configuration here, so the qualifier is set and
        // the change is delivered by hand.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.GONE, screen.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_video_other).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ic_land_full_change_btn).getVisibility());
        // In landscape the settings button shows a white three-dot icon and opens a popup instead
        // of the device's settings.
        assertEquals(R.drawable.pad_3_dot_white, imageOf(screen, R.id.iv_tab_setting));
        screen.findViewById(R.id.iv_tab_setting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar quality = (SeekBar) popup.getContentView().findViewById(R.id.video_quality_seekbar);
        shadowOf(quality).getOnSeekBarChangeListener().onProgressChanged(quality, 80, true);
        shadowOf(quality).getOnSeekBarChangeListener().onStopTrackingTouch(quality);
        popup.getContentView().findViewById(R.id.video_screen_vertical_rl).performClick();
        ShadowLooper.idleMainLooper();
        // Quality 80 and the VERTICAL orientation are stored on IPC1 under key "1".
        assertEquals(80, TestWorld.device("IPC1").getJSONObject("quality").getInt("1"));
        assertEquals("VERTICAL", TestWorld.device("IPC1").getJSONObject("orientation").getString("1"));
        // Back in landscape returns to portrait instead of leaving; the portrait configuration is
        // again delivered by hand.
        screen.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_video_other).getVisibility());

        // The DVR plays four channels, and the channel picker puts channel 5 into the selected screen.
        screen.findViewById(R.id.tv_dvr_nvr).performClick();
        idle();
        card(screen, "Shop").findViewById(R.id.iv_card_video).performClick();
        idle();
        assertEquals("Shop", title(screen));
        VideoPlayerDvrNvrControlView dvr = (VideoPlayerDvrNvrControlView) screen.findViewById(R.id.view_play_dvr_nvr);
        // The eight-channel DVR plays four channels in four windows.
        assertEquals(ScreenType.FOUR, dvr.getScreenType());
        for (int i = 0; i < 4; i++) {
            assertTrue(playing(window(dvr, i)));
        }
        screen.findViewById(R.id.iv_tab_channel).performClick();
        idle();
        ViewGroup channels = (ViewGroup) screen.findViewById(R.id.channel_listview);
        assertEquals(View.VISIBLE, channels.getVisibility());
        // Children are zero-based, so child 4 is channel 5.
        channels.getChildAt(4).findViewById(R.id.channel_view).performClick();
        idle();
        assertEquals(Integer.valueOf(5), dvr.getScreenInfo(dvr.getSelectedScreenBit()).getChannel());
        assertTrue(playing(window(dvr, dvr.getSelectedScreenBit().ordinal())));

        // The NVR of irregular screens plays in its own layout.
        card(screen, "Mall").findViewById(R.id.iv_card_video).performClick();
        idle();
        MulVideoPlayerDvrNvrControlView nvr = (MulVideoPlayerDvrNvrControlView) screen.findViewById(
                R.id.view_play_irregular_dvr_nvr);
        // The irregular NVR lays its six channels out as six screens, each playing.
        ViewGroup screens = (ViewGroup) nvr.findViewById(R.id.velravik_video_play_anomaly_layout);
        assertEquals(6, screens.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertTrue(playing(screens.getChildAt(i)));
        }
        assertEquals("Mall", title(screen));
    }

    /** The channel labels the recorder's channel picker shows. */
    private static int channelCount(Activity screen) {
        // Opens the channel picker, counts its children without the last one, and closes it with
        // back so the screen returns to the player.
        screen.findViewById(R.id.iv_tab_channel).performClick();
        idle();
        ViewGroup channels = (ViewGroup) screen.findViewById(R.id.channel_listview);
        screen.onBackPressed();
        return channels.getChildCount() - 1;
    }

    /**
     * After a refresh that brings other devices, each card tapped still opens in its own player
     * with its own number of channels.
     */
    @Test
    public void aRefreshedListStillPlaysTheCardsTappedInTheirOwnPlayersWithTheirOwnChannels() throws Exception {
        // Four cameras of the tester's own fill the four windows; the NVR of irregular screens comes later.
        TestWorld.device("IPC2").put("online", true);
        // Index 4 is NVR2, Mall, which is taken out now and put back later.
        JSONArray devices = StandIn.list("devices");
        JSONObject mall = devices.getJSONObject(4);
        devices.remove(4);
        // With IPC2 on line plus Gate and Porch, four of the tester's cameras fill the four
        // windows.
        devices.put(new JSONObject("{'id':'IPC4','alias':'Gate','owner':'tester@example.com','online':true}"))
                .put(new JSONObject("{'id':'IPC5','alias':'Porch','owner':'tester@example.com','online':true}"));
        StandIn.save();
        ServiceUtils.updateDeviceList(VelravikApplication.mContext);
        ShadowLooper.idleMainLooper();
        FourSplitVideoActivity1 screen = open().get();
        screen.findViewById(R.id.iv_split).performClick();
        idle();

        // One of them goes off line, and two NVRs of irregular screens, of six and four channels, come.
        TestWorld.device("IPC4").put("online", false);
        // Gate goes off line, and Mall with six channels and Mart with four come with the refresh.
        devices.put(mall).put(new JSONObject("{'id':'NVR3','type':'NVR_IRREGULAR','channels':4,'alias':'Mart',"
                + "'owner':'tester@example.com','online':true}"));
        StandIn.save();
        screen.findViewById(R.id.iv_refresh).performClick();
        idle();
        // Scrolled to its end, the list shows the camera now off line and the friend's, which a tap puts in.
        ((RecyclerView) card(screen, "Door").getParent()).scrollToPosition(4);
        idle();
        card(screen, "Hall").findViewById(R.id.iv_card_video).performClick();
        idle();
        assertEquals("Hall", title(screen));

        screen.findViewById(R.id.tv_dvr_nvr).performClick();
        idle();
        card(screen, "Mall").findViewById(R.id.iv_card_video).performClick();
        idle();
        assertEquals("Mall", title(screen));
        screen.findViewById(R.id.iv_split).performClick();
        idle();
        // Mall shows six channels and Mart four, so the recorder player takes the channel count of
        // the device tapped.
        assertEquals(6, channelCount(screen));
        card(screen, "Mart").findViewById(R.id.iv_card_video).performClick();
        idle();
        assertEquals("Mart", title(screen));
        assertEquals(4, channelCount(screen));
    }

    /**
     * A two-channel DVR fills windows 0 and 1 of four, and an empty window chosen in one-screen
     * mode takes a channel from the picker.
     */
    @Test
    public void theEmptyWindowOfATwoChannelRecorderTakesAChannelInOneScreen() throws Exception {
        TestWorld.device("DVR1").put("channels", 2);
        StandIn.save();
        TestWorld.signInAndLoad();
        FourSplitVideoActivity1 screen = open().get();
        screen.findViewById(R.id.tv_dvr_nvr).performClick();
        idle();
        card(screen, "Shop").findViewById(R.id.iv_card_video).performClick();
        idle();
        VideoPlayerDvrNvrControlView dvr = (VideoPlayerDvrNvrControlView) screen.findViewById(R.id.view_play_dvr_nvr);
        // Window 2 is empty, and tapping it makes it the selected one.
        tap(window(dvr, 2));
        screen.findViewById(R.id.iv_split).performClick();
        idle();
        assertEquals(ScreenType.ONE, dvr.getScreenType());
        // In one screen the selected window has no channel yet.
        assertNull(dvr.getScreenInfo(dvr.getSelectedScreenBit()).getChannel());
        screen.findViewById(R.id.iv_tab_channel).performClick();
        idle();
        ((ViewGroup) screen.findViewById(R.id.channel_listview)).getChildAt(1).findViewById(R.id.channel_view).performClick();
        idle();
        assertEquals(Integer.valueOf(2), dvr.getScreenInfo(dvr.getSelectedScreenBit()).getChannel());
    }

    /**
     * The side menu shows the account, holds portrait while open, opens its screens, and lets the
     * orientation follow the sensor once closed.
     */
    @Test
    public void theSideMenuShowsTheAccountAndOpensAccountFilesShareAndAbout() {
        FourSplitVideoActivity1 screen = open().get();
        SlidingMenu menu = screen.getSlidingMenu();
        assertFalse(menu.isMenuShowing());
        screen.findViewById(R.id.iv_title_left).performClick();
        idle();
        assertTrue(menu.isMenuShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals("Tester", text(menu, R.id.nickname));
        // The account has no photo, so the header shows the default picture.
        assertEquals(R.drawable.default_header, shadowOf(((ImageView) menu.findViewById(R.id.header)).getDrawable())
                .getCreatedFromResId());

        ListView rows = (ListView) menu.findViewById(R.id.id_lv_left_menu);
        Class<?>[] screens = {AccountDetailActivity.class, LocalFileActivity.class, ShareManagerListActivity.class};
        // Rows 1 to 3 open, in order, account detail, local files and share management; row 0 is
        // not tapped, and performItemClick returns true only when a listener took the click.
        for (int position = 1; position <= screens.length; position++) {
            assertTrue(rows.performItemClick(rows.getChildAt(position), position, position));
            started(screen, screens[position - 1]);
        }
        menu.findViewById(R.id.about).performClick();
        started(screen, AboutUsActivity.class);

        // Tapping the menu closes it, and the orientation is handed back to the sensor.
        menu.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isMenuShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.getRequestedOrientation());
    }

    /** Whether a card shows a picture loaded from its device's picture file, once it has come. */
    private static boolean showsPictureFile(Activity screen, String alias) throws Exception {
        // Polls in real time, up to 100 rounds of 10 ms with a second of looper time each, because
        // the picture is decoded off the main thread. A loaded file shows as a cross-fade whose
        // second layer is Glide's bitmap drawable.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle();
            Drawable picture = ((ImageView) card(screen, alias).findViewById(R.id.iv_card_video)).getDrawable();
            if (picture instanceof TransitionDrawable
                    && ((TransitionDrawable) picture).getDrawable(1) instanceof GlideBitmapDrawable) {
                return true;
            }
        }
        return false;
    }

    /**
     * A device that plays saves a frame as its thumbnail, which becomes its card's picture; a
     * device that never plays keeps the default.
     */
    @Test
    public void theFrameAPlayingDeviceSavedBecomesItsCardsPicture() throws Exception {
        FourSplitVideoActivity1 screen = open().get();
        assertTrue(showsPictureFile(screen, "Door"));
        // The saved frame is as wide as the player's WIDTH constant.
        assertEquals(VelravikPlayer.WIDTH, BitmapFactory.decodeFile(
                FileUtils.getDeviceThumbAbsolutePath(TestWorld.ACCOUNT, "IPC1")).getWidth());
        ImageView yard = (ImageView) card(screen, "Yard").findViewById(R.id.iv_card_video);
        // Yard is off line, never plays, and so keeps the default picture.
        assertEquals(R.drawable.default_video, shadowOf(yard.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.tv_dvr_nvr).performClick();
        idle();
        card(screen, "Mall").findViewById(R.id.iv_card_video).performClick();
        idle();
        // The NVR of irregular screens saves its frame once one screen of it plays.
        screen.findViewById(R.id.iv_split).performClick();
        assertTrue(showsPictureFile(screen, "Mall"));
    }

    /**
     * Posts the update state on the default bus, where the open main screen listens, and idles so
     * the card redraws.
     */
    private static void romUpdate(String deviceId, RomUpdateState state, long total, long received) {
        EventBus.getDefault().post(new RomUpdate(new RomUpdateInfo(deviceId, state, total, received)));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A newer firmware marks the card, and update reports move it through progress, waiting,
     * failure, retry and cancel.
     */
    @Test
    public void newerFirmwareMarksTheCardWhichShowsTheUpdatesProgressFailureAndSuccess() throws Exception {
        // Door and Yard get an older version with a newer one offered, Door with a firmware size
        // of 4096; Hall gets none, so its card has no mark.
        TestWorld.device("IPC1").put("version", "1.0.0").put("newestVersion", "1.1.0").put("romSize", 4096);
        TestWorld.device("IPC2").put("version", "1.0.0").put("newestVersion", "1.1.0");
        TestWorld.device("NVR2").put("version", "1.0.0").put("newestVersion", "1.1.0");
        StandIn.save();
        FourSplitVideoActivity1 screen = open().get();
        View door = card(screen, "Door");
        assertEquals(View.VISIBLE, visibility(door, R.id.iv_rom_upgrade_icon));
        assertEquals(View.GONE, visibility(card(screen, "Hall"), R.id.iv_rom_upgrade_icon));
        door.findViewById(R.id.iv_rom_upgrade_icon).performClick();
        assertEquals("IPC1", started(screen, DeviceDetailActivity.class).getStringExtra("deviceId"));

        // The hub's update reports each step.
        romUpdate("IPC1", RomUpdateState.DOWNLOAD_ING, 4096, 1024);
        // The card is looked up again after each report because the list may rebind it to another
        // view.
        door = card(screen, "Door");
        assertEquals(View.VISIBLE, visibility(door, R.id.card_video_cover_rom_update_loading));
        NumberProgressBar progress = (NumberProgressBar) door.findViewById(R.id.npb_download_upload);
        assertEquals(4096, progress.getMax());
        assertEquals(1024, progress.getProgress());
        assertEquals("Downloading the firmware…", text(door, R.id.tv_download_upload_tips));
        // While the update runs, the card's picture cannot be tapped.
        assertFalse(door.findViewById(R.id.iv_card_video).isEnabled());
        romUpdate("IPC1", RomUpdateState.UPLOAD_ING, 4096, 2048);
        assertEquals("The device is updating…", text(card(screen, "Door"), R.id.tv_download_upload_tips));
        // With all 4096 bytes in, the loading cover gives way to the check cover.
        romUpdate("IPC1", RomUpdateState.WAITING_FOR_UPDATE, 4096, 4096);
        door = card(screen, "Door");
        assertEquals(View.GONE, visibility(door, R.id.card_video_cover_rom_update_loading));
        assertEquals(View.VISIBLE, visibility(door, R.id.card_video_cover_rom_update_check));

        // A failure offers a retry, which updates the device for real.
        romUpdate("IPC1", RomUpdateState.UPLOAD_FAIL, 4096, 0);
        door = card(screen, "Door");
        assertEquals(View.VISIBLE, visibility(door, R.id.card_video_cover_rom_update_failure));
        door.findViewById(R.id.tv_rom_upgrade_retry).performClick();
        // The retry runs a real update; the loop waits up to 200 rounds of 10 ms until the stored
        // version reads 1.1.0.
        for (int i = 0; i < 200 && !"1.1.0".equals(TestWorld.device("IPC1").optString("version")); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertEquals("1.1.0", TestWorld.device("IPC1").getString("version"));
        assertEquals("The firmware is updated", ShadowToast.getTextOfLatestToast());
        door = card(screen, "Door");
        assertEquals(View.GONE, visibility(door, R.id.iv_rom_upgrade_icon));
        assertEquals(View.GONE, visibility(door, R.id.card_video_cover_rom_update_failure));
        // Once updated the mark and the failure cover are gone and the picture can be tapped
        // again.
        assertTrue(door.findViewById(R.id.iv_card_video).isEnabled());

        // Cancel after a failure drops the offer.
        romUpdate("IPC2", RomUpdateState.DOWNLOAD_FAIL, 0, 0);
        View yard = card(screen, "Yard");
        assertEquals(View.VISIBLE, visibility(yard, R.id.card_video_cover_rom_update_failure));
        yard.findViewById(R.id.tv_rom_upgrade_cancel).performClick();
        assertEquals(View.GONE, visibility(yard, R.id.card_video_cover_rom_update_failure));
        assertEquals(null, VelravikApplication.getDevice("IPC2").getRomCheckInfo());

        // The NVR of irregular screens, in the DVR/NVR list, shows its update too.
        screen.findViewById(R.id.tv_dvr_nvr).performClick();
        idle();
        // The irregular NVR shows its mark and progress in the recorder tab.
        assertEquals(View.VISIBLE, visibility(card(screen, "Mall"), R.id.iv_rom_upgrade_icon));
        romUpdate("NVR2", RomUpdateState.DOWNLOAD_ING, 4096, 1024);
        assertEquals(View.VISIBLE, visibility(card(screen, "Mall"), R.id.card_video_cover_rom_update_loading));
    }
}
