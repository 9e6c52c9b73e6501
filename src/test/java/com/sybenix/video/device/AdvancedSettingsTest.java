/*
 * Robolectric tests that drive a camera's advanced-settings screens against a JSON-described world
 * of accounts and devices. Each test checks what a screen shows and what ends up in the world's
 * device record. Screens open through the open helper, which defaults the deviceId extra to IPC1,
 * takes the activity to resumed and then drains the main looper. Interactions go through views,
 * dialogs and Robolectric shadows, and TestWorld.device reads the changed record back. The @Before
 * method rewrites the world and signs in before every test, so one test's writes never reach the
 * next.
 */
package com.sybenix.video.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.device.activities.AdvancesActivity;
import com.sybenix.video.device.activities.DeviceInitActivity;
import com.sybenix.video.device.activities.DeviceNetSettingsActivity;
import com.sybenix.video.device.activities.DevicePowerActivity;
import com.sybenix.video.device.activities.DeviceWifiSettingsActivity;
import com.sybenix.video.device.activities.SdCardPlanActivity;
import com.sybenix.video.device.activities.SdCardPlanEditActivity;
import com.sybenix.video.device.activities.SecurityLevelActivity;
import com.sybenix.video.device.activities.TimeSettingsActivity;
import com.sybenix.video.pad.R;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    /**
     * IPC1 is online and has a time zone, a clock offset, a card of 1000 with 10 free and one
     * record. It also has two Wi-Fi networks, of which only office has a key, a motion level of 1
     * and a power frequency of 50; IPC2 is offline.
     */
    @Before
    public void world() throws Exception {
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],"
                + "'devices':[{'id':'IPC1','alias':'Door','owner':'tester@example.com','online':true,"
                + "'timeZone':'GMT+08:00','timeOffset':-7200,'sdSize':1000,'sdFree':10,'records':[{'start':1}],"
                + "'wifi':'home','wifiNetworks':[{'ssid':'office','signal':30,'key':'pw'},{'ssid':'home','signal':80}],"
                + "'alarm':{'1':{'motion':1,'sound':0}},'powerFrequency':50},"
                + "{'id':'IPC2','owner':'tester@example.com','online':false}]}");
        // Called after write, so the sign-in and load see the world just written.
        TestWorld.signInAndLoad();
    }

    /**
     * Sets the component on the caller's intent and adds deviceId IPC1 only when none is present,
     * so an IPC2 intent or an editor intent keeps its own extras. setup() takes the activity
     * through create, start and resume. Idling afterwards runs work posted during startup before
     * the caller asserts.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        if (!intent.hasExtra("deviceId")) {
            intent.putExtra("deviceId", "IPC1");
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * An empty intent, so the screen targets IPC1.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /**
     * A missing view or one that is not a TextView throws, which fails the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each pass sees only the start
     * caused by its own row. rows[i] pairs with screens[i], so both arrays must keep the same
     * length and order.
     */
    @Test
    public void advancedRowsOpenTheirScreensWithTheDevice() {
        AdvancesActivity advances = open(AdvancesActivity.class);
        int[] rows = {R.id.setting_time, R.id.setting_net, R.id.setting_power, R.id.setting_sd, R.id.setting_reset};
        Class<?>[] screens = {TimeSettingsActivity.class, DeviceNetSettingsActivity.class, DevicePowerActivity.class,
                SdCardPlanActivity.class, DeviceInitActivity.class};
        for (int i = 0; i < rows.length; i++) {
            advances.findViewById(rows[i]).performClick();
            Intent started = shadowOf(advances).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("IPC1", started.getStringExtra("deviceId"));
        }
    }

    @Test
    public void timeShowsTheDeviceClockAndTakesAZoneAndThePhoneTime() throws Exception {
        TimeSettingsActivity time = open(TimeSettingsActivity.class);
        // The row shows the zone string stored for IPC1 at setup.
        assertEquals("GMT+08:00", text(time, R.id.dev_time_zone_content_tv));

        time.findViewById(R.id.dev_time_zone_rl).performClick();
        AlertDialog zones = ShadowAlertDialog.getLatestAlertDialog();
        // Position 22 is picked and confirmed, and the assertions fix that it maps to GMT+09:00.
        // Reordering the zone list changes which position yields that zone.
        shadowOf(zones).clickOnItem(22);
        zones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the request finish before both the stored record and the row are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("GMT+09:00", TestWorld.device("IPC1").getString("timeZone"));
        assertEquals("GMT+09:00", text(time, R.id.dev_time_zone_content_tv));

        time.findViewById(R.id.dev_time_sync_phone_rl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The stored offset, -7200 at setup, must now lie within 5 of zero once the phone time is
        // taken.
        assertTrue(Math.abs(TestWorld.device("IPC1").getLong("timeOffset")) < 5);

        // A zone the device refuses is taken back from the row.
        String zone = text(time, R.id.dev_time_zone_content_tv);
        // Marking IPC1 offline and saving makes the next zone change fail, so the row must keep
        // the zone it showed before rather than the one just picked.
        TestWorld.device("IPC1").put("online", false);
        StandIn.save();
        time.findViewById(R.id.dev_time_zone_rl).performClick();
        zones = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(zones).clickOnItem(22);
        zones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(zone, text(time, R.id.dev_time_zone_content_tv));
    }

    @Test
    public void anOfflineDeviceGivesTheErrorToast() {
        // IPC2 is offline from setup, so just opening its time screen must raise the toast.
        TimeSettingsActivity time = open(TimeSettingsActivity.class, new Intent().putExtra("deviceId", "IPC2"));
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
        assertNull("the screen is not held behind its progress cover", time.getCover());
    }

    @Test
    public void networkLeadsToWifiWhereTheDeviceMovesWithTheRightPassword() throws Exception {
        DeviceNetSettingsActivity net = open(DeviceNetSettingsActivity.class);
        // The Wi-Fi row shows the network stored as IPC1's wifi, home at setup.
        assertEquals("home", ((TextView) net.findViewById(R.id.setting_wifi).findViewById(R.id.value)).getText().toString());
        net.findViewById(R.id.setting_wifi).performClick();
        assertEquals(DeviceWifiSettingsActivity.class.getName(),
                shadowOf(net).getNextStartedActivity().getComponent().getClassName());

        // Opened directly rather than from the started intent; the helper still supplies IPC1.
        DeviceWifiSettingsActivity wifi = open(DeviceWifiSettingsActivity.class);
        ListView list = (ListView) wifi.findViewById(R.id.dev_wifi_content_lv);
        // populateItems lays out the children so getChildAt works. Child 0 is the pull header, as
        // the final assertion shows, so networks start at index 1, with home first and marked
        // connected.
        shadowOf(list).populateItems();
        assertEquals("home (connected)", ((TextView) list.getChildAt(1).findViewById(R.id.wifi_name)).getText().toString());

        // A wrong key fails the request and leaves the stored network at home.
        joinOffice(list, "wrong");
        assertEquals("The request failed", ShadowToast.getTextOfLatestToast());
        assertEquals("home", TestWorld.device("IPC1").getString("wifi"));

        // pw is the key stored for office at setup, so this join moves the device.
        joinOffice(list, "pw");
        assertEquals("office", TestWorld.device("IPC1").getString("wifi"));

        // A pull while the device is away empties the list; no row of the old list is left to tap.
        TestWorld.device("IPC1").put("online", false);
        StandIn.save();
        // The two events make a downward drag from y 0 to y 600 at x 10 within 100 ms, the pull
        // that refreshes the list.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("The request failed", ShadowToast.getTextOfLatestToast());
        // After the failed refresh the old rows are dropped and only the header is left.
        assertEquals("only the pull header", 1, list.getChildCount());
    }

    /**
     * Child 2 is office, after the header and home. The dialog must be the support-library
     * AlertDialog, unlike the zone dialog, or the cast fails.
     */
    private static void joinOffice(ListView list, String password) {
        list.performItemClick(list.getChildAt(2), 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wifi_password_edit)).setText(password);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void powerFrequencyIsReadAndWritten() throws Exception {
        DevicePowerActivity power = open(DevicePowerActivity.class);
        RadioGroup frequency = (RadioGroup) power.findViewById(R.id.power_frequency);
        // The stored 50 selects the 50 Hz button on open.
        assertEquals(R.id.power_50hz, frequency.getCheckedRadioButtonId());
        // check fires the group's change listener, and idling lets the write finish.
        frequency.check(R.id.power_60hz);
        ShadowLooper.idleMainLooper();
        assertEquals(60, TestWorld.device("IPC1").getInt("powerFrequency"));
        // A fresh activity reads 60 back from the world, showing the value was stored and not only
        // held by the first screen.
        assertEquals(R.id.power_60hz, ((RadioGroup) open(DevicePowerActivity.class).findViewById(R.id.power_frequency))
                .getCheckedRadioButtonId());
    }

    @Test
    public void aPlanAddedInTheEditorIsOnTheDeviceAndInTheList() throws Exception {
        SdCardPlanActivity plans = open(SdCardPlanActivity.class);
        ListView planList = (ListView) plans.findViewById(R.id.plan_list);
        // Setup gives IPC1 no recordPlans, so the list starts empty.
        assertEquals(0, planList.getAdapter().getCount());

        ((TitleBar) plans.findViewById(R.id.title_bar)).getRightTextView().performClick();
        // This intent is reused both to open the editor and in receiveResult, so the result is
        // matched to the request that started it.
        Intent add = shadowOf(plans).getNextStartedActivity();
        SdCardPlanEditActivity editor = open(SdCardPlanEditActivity.class, add);
        ListView week = (ListView) editor.findViewById(R.id.plan_week_lv);
        shadowOf(week).populateItems();
        // Item 1 is picked. The stored week array then has true at 1 and false at 0, and the label
        // reads Mon, so index 1 is Monday.
        week.performItemClick(week.getChildAt(1), 1, 1);
        editor.findViewById(R.id.add_plan_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The plan is stored as the first entry under key 1 of recordPlans. With no time chosen it
        // starts at 00:00:00, and the label shows the range ending 23:59:59.
        JSONObject saved = TestWorld.device("IPC1").getJSONObject("recordPlans").getJSONArray("1").getJSONObject(0);
        assertEquals("00:00:00", saved.getString("start"));
        assertTrue(saved.getJSONArray("week").getBoolean(1));
        assertFalse(saved.getJSONArray("week").getBoolean(0));

        // Delivers the editor's result back to the list screen, which then shows the new plan as
        // its first item.
        shadowOf(plans).receiveResult(add, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:00 - 23:59:59 Mon", planList.getAdapter().getItem(0));
    }

    @Test
    public void resetFormatsStorageAndRestoresFactorySettingsAfterConfirmation() throws Exception {
        DeviceInitActivity reset = open(DeviceInitActivity.class);
        // After confirmation, formatting sets sdFree to the card size, 1000, and removes the
        // records.
        reset.findViewById(R.id.dev_init_sd_rl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1000, TestWorld.device("IPC1").getLong("sdFree"));
        assertFalse(TestWorld.device("IPC1").has("records"));

        // Factory reset removes both the alarm levels and the time zone from the record.
        reset.findViewById(R.id.dev_init_settings_rl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(TestWorld.device("IPC1").has("alarm"));
        assertFalse(TestWorld.device("IPC1").has("timeZone"));
    }

    @Test
    public void detectionShowsAndChangesTheSensitivity() throws Exception {
        SecurityLevelActivity detection = open(SecurityLevelActivity.class);
        TextView motion = (TextView) detection.findViewById(R.id.setting_move).findViewById(R.id.item_tv);
        // The stored motion level of 1 is shown as Low.
        assertEquals("Low", motion.getText().toString());

        detection.findViewById(R.id.setting_move).performClick();
        android.support.v7.app.AlertDialog levels = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is clicked with a null view. The stored level becomes 3 and the label becomes
        // High, so the first entry is the High level.
        levels.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(3, TestWorld.device("IPC1").getJSONObject("alarm").getJSONObject("1").getInt("motion"));
        assertEquals("High", motion.getText().toString());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
