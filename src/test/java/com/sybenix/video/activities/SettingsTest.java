/*
 * Tests the settings screen and the cloud storage list against one seeded account that has owned
 * cameras, a DVR, a shared camera, system messages and an unadded LAN camera. The @Before method
 * records the cloud payments, writes the world and signs in, and @After clears the payments again.
 * The helpers open a screen and idle the looper, read a view's text, pop and check the next
 * started activity, and flatten list rows into strings, so that each test can compare whole lists
 * at once. Some steps change the world mid-test and then either search again or pause and resume
 * the screen so it reloads.
 */
package com.sybenix.video.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.cloud.CloudListActivity;
import com.sybenix.video.device.activities.AddDevicesActivity;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.activities.SearchDeviceResultActivity;
import com.sybenix.video.message.activities.SystemMessageActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ServiceUtils;
import com.velravik.cloud.activity.OrderDetailWebViewActivity;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.cloud.storage.PaidBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class SettingsTest {

    /**
     * One day in milliseconds; the 1000L makes the value a long, which matters for 30 * DAY, about
     * 2.59 billion, a number beyond int range.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * The tester's cameras: Door's cloud storage ends in three days, Yard's has ended, Gate has none;
     * the DVR's runs a month. Two of three system messages are unread. An unadded camera is on the LAN.
     */
    @Before
    public void world() throws Exception {
        // Three days plus one hour: the extra hour keeps the remaining time above three full days
        // while the screen reads it, so Door shows as 3 days left.
        PaidBilling.pay("IPC1", System.currentTimeMillis() + 3 * DAY + 3600000L);
        // This service ended a day ago, which puts Yard in the expired state.
        PaidBilling.pay("IPC2", System.currentTimeMillis() - DAY);
        PaidBilling.pay("DVR1", System.currentTimeMillis() + 30 * DAY);
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret','systemMsgs':["
                + "{'id':'S1','type':'ADD_SHARE','device':'IPC9','from':'friend@example.com','time':'2025-03-02 09:00:00'},"
                + "{'id':'S2','type':'OTHERS','time':'2025-03-01 08:00:00'},"
                + "{'id':'S3','type':'OTHERS','time':'2025-02-01 08:00:00','read':true}]},"
                + "{'account':'friend@example.com','password':'x'}],'devices':["
                + "{'id':'IPC1','alias':'Door','owner':'tester@example.com','online':true,'productCode':'C10'},"
                + "{'id':'IPC2','alias':'Yard','owner':'tester@example.com','online':true},"
                + "{'id':'IPC4','alias':'Gate','owner':'tester@example.com','online':false},"
                + "{'id':'DVR1','type':'DVR','alias':'Shop','owner':'tester@example.com','online':true},"
                + "{'id':'IPC9','alias':'Hall','owner':'friend@example.com','sharedWith':['tester@example.com']},"
                + "{'id':'IPC5','online':true,'lan':true}]}");
        // Sign-in and loading run after the world is written, so screens opened by the tests find
        // the devices and messages already in application state.
        TestWorld.signInAndLoad();
    }

    @After
    public void unpaid() {
        // Clears every payment, so paid services from one test cannot carry into the next one.
        PaidBilling.unpaid();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        // Idles after setup so that loading work posted during creation finishes before the caller
        // reads any views.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one started intent, so calls must follow the clicks in the order those
     * clicks were made.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The rows of a list: a header's text, or a device row's title and value. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Headers are bare TextViews; any other row joins its title and value with a space,
            // and the trim leaves a row with no value as its title alone, as with Yard.
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : (text(row, R.id.title) + " " + text(row, R.id.value)).trim());
        }
        return rows;
    }

    @Test
    public void settingsShowCloudMessagesAndAddRowsAndTheOwnDevicesByType() throws Exception {
        ActivityController<SettingsActivity> controller = open(SettingsActivity.class);
        SettingsActivity settings = controller.get();
        assertEquals("Velravik Cam", ((TitleBar) settings.findViewById(R.id.title_bar)).getTitle());

        View cloud = settings.findViewById(R.id.alarm);
        assertEquals("Cloud storage", text(cloud, R.id.settings_title));
        // Only Door is named here: Yard has already expired and Gate has no service at all.
        assertEquals("Door is about to expire", text(cloud, R.id.body));
        // The new message tip is shown because one camera's service is about to expire.
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.new_msg_tips).getVisibility());

        View system = settings.findViewById(R.id.system);
        // Two of the three system messages are unread.
        assertEquals("2", text(system, R.id.msg_tips));
        // The time is formatted with the default locale and time zone from the same instant the
        // world gives, so the check holds in any zone.
        String first = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(StandIn.time("2025-03-02 09:00:00")));
        assertEquals(first, text(system, R.id.time));

        ListView devices = (ListView) settings.findViewById(R.id.listView);
        // Own devices are grouped by type under headers: the IPC header, then Door, Yard and Gate,
        // then the DVR header and Shop. Door's value is its product code, C10; the shared camera
        // and the unowned IPC5 are not listed.
        assertEquals(Arrays.asList("IPC", "Door C10", "Yard", "Gate", "DVR", "Shop"), rows(devices));
        // Position 1 is Door, the first row after the IPC header.
        devices.performItemClick(devices.getChildAt(1), 1, 1);
        assertEquals("IPC1", started(settings, DeviceDetailActivity.class).getStringExtra("deviceId"));

        cloud.performClick();
        started(settings, CloudListActivity.class);
        system.performClick();
        started(settings, SystemMessageActivity.class);
        // Once the system messages open, all three messages are held in application state, the
        // read one included.
        assertEquals(3, VelravikApplication.mSystemMsg.size());

        // An unadded camera on the LAN: the add row is marked and leads to the search results, with the Wi-Fi.
        TestWorld.phoneOnWifi();
        View add = settings.findViewById(R.id.add);
        assertEquals("Add a device", text(add, R.id.name));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.circle_tips).getVisibility());
        add.performClick();
        // The search results receive the phone's SSID, home.
        assertEquals("home", started(settings, SearchDeviceResultActivity.class).getStringExtra("SSID"));

        // Once it is added elsewhere, the add row leads to the add guide.
        TestWorld.device("IPC5").put("owner", "friend@example.com");
        // Once IPC5 has an owner and a new search runs, no unadded device is left on the LAN, and
        // the pause and resume makes the screen redraw its add row.
        StandIn.save();
        ServiceUtils.searchDevice(settings);
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        assertEquals(View.GONE, settings.findViewById(R.id.circle_tips).getVisibility());
        add.performClick();
        // SET_TYPE 1 opens the plain add guide, while SET_TYPE 2 is used elsewhere for resetting a
        // device's network.
        assertEquals(1, started(settings, AddDevicesActivity.class).getIntExtra("SET_TYPE", 0));
        // Runs the screen through its full teardown after the checks.
        controller.pause().stop().destroy();
    }

    @Test
    public void manyCamerasOnThreePlansAreOrderedByTheirCloudsEnd() throws Exception {
        long now = System.currentTimeMillis();
        StringBuilder cameras = new StringBuilder();
        // Thirty-two cameras end 10, 11 or 12 days from now, following i % 3: CAM00 ends in 10
        // days, CAM01 in 11, CAM02 in 12, and CAM03 in 10 again.
        for (int i = 0; i < 32; i++) {
            PaidBilling.pay(String.format("CAM%02d", i), now + (10 + i % 3) * DAY);
            cameras.append(",{'id':'").append(String.format("CAM%02d", i)).append("','owner':'tester@example.com'}");
        }
        // substring(1) drops the leading comma of the first entry, so the device array is well
        // formed.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],'devices':["
                + cameras.substring(1) + "]}");
        TestWorld.signInAndLoad();
        List<Device> nice = VelravikApplication.niceCloudDeviceList;
        assertEquals(32, nice.size());
        // Each neighbouring pair must be in non-decreasing order of expiry; ties are allowed
        // because ten or eleven cameras share each end day.
        for (int i = 1; i < nice.size(); i++) {
            assertTrue(nice.get(i - 1).getCloudInfo().getExpireTime() <= nice.get(i).getCloudInfo().getExpireTime());
        }
    }

    /** Each row of the cloud list: name, state and its button. */
    private static List<String> cloudRows(ListView rows) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Joins title, tips and button text exactly as shown, so the doubled spaces in the
            // expected strings come from how the screen builds those texts.
            shown.add(text(row, R.id.device_title) + ": " + text(row, R.id.cloud_tips) + " [" + text(row, R.id.action) + "]");
        }
        return shown;
    }

    @Test
    public void cloudListGroupsTheDevicesByTheirCloudStateAndLeadsToThePurchasePage() throws Exception {
        ActivityController<CloudListActivity> controller = open(CloudListActivity.class);
        CloudListActivity list = controller.get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        String end = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                .format(new Date(VelravikApplication.getDevice("DVR1").getCloudInfo().getExpireTime()));
        // The rows come grouped by cloud state in this order: about to expire, expired, not
        // opened, then running with its end date.
        assertEquals(Arrays.asList(
                "Door: 3 days left   is about to expire [ Renew]",
                "Yard:  has expired [ Renew]",
                "Gate: Not open [Open]",
                "Shop: " + end + "  ends [ Renew]"), cloudRows(rows));

        // Row 2 is Gate, whose service is not open, and its Open button leads to the purchase page
        // for IPC4.
        rows.getChildAt(2).findViewById(R.id.action).performClick();
        Intent open = started(list, OrderDetailWebViewActivity.class);
        assertEquals("IPC4", open.getStringExtra("deviceId"));
        // Door's Renew button also leads to the purchase page, with IPC1 as the device.
        rows.getChildAt(0).findViewById(R.id.action).performClick();
        assertEquals("IPC1", started(list, OrderDetailWebViewActivity.class).getStringExtra("deviceId"));

        // A service paid meanwhile shows once the list comes back and asks the cloud again.
        PaidBilling.pay("IPC4", System.currentTimeMillis() + 60 * DAY);
        // The pause and resume asks the cloud again, and idling lets the answer redraw the list.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        List<String> shown = cloudRows(rows);
        // The list still has four rows, and Gate now shows an end date and a Renew button.
        assertEquals(4, shown.size());
        assertTrue(shown.contains("Gate: " + new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                .format(new Date(VelravikApplication.getDevice("IPC4").getCloudInfo().getExpireTime())) + "  ends [ Renew]"));

        // A recorder never opened has no service to order.
        PaidBilling.unpaid();
        // With every payment cleared, each device, the DVR included, shows as not open.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // indexOf finds Shop wherever the grouping has placed it.
        int shop = cloudRows(rows).indexOf("Shop: Not open [Open]");
        rows.getChildAt(shop).findViewById(R.id.action).performClick();
        // Opening a DVR's service starts no page, and a toast says why instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("This type of device can't have cloud storage", ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();
        // After destroy, the list no longer receives EventBus events.
        assertFalse("a closed list leaves the event bus", EventBus.getDefault().isRegistered(list));
    }
}
