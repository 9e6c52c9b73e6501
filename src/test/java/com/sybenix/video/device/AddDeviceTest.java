/*
 * Walks the add-device flow across its screens: choosing wired or wireless, Wi-Fi setup, the LAN
 * search and its results, scanning a QR code, waiting for a device to come online, naming it, and
 * the failure and timeout paths. The world has two unadded LAN cameras, one offline camera that
 * holds a Wi-Fi list, an own and a foreign LAN camera, and an own offline camera that is used for
 * network resets. After sign-in the found-device map is cleared, so results appear only once a
 * test runs ServiceUtils.searchDevice. Tests change the world through TestWorld.device and
 * StandIn.save and then search or idle the looper, so screens see the change through their next
 * query. Timed behaviour is driven by idling the main looper for set spans of time.
 */
package com.sybenix.video.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.activities.AddDeviceSelectType;
import com.sybenix.video.device.activities.AddDeviceSuccessActivity;
import com.sybenix.video.device.activities.AddDeviceWireFailure;
import com.sybenix.video.device.activities.AddDevicesActivity;
import com.sybenix.video.device.activities.AddTypeActivity;
import com.sybenix.video.device.activities.DeviceConnectActivity;
import com.sybenix.video.device.activities.SearchDeviceActivity;
import com.sybenix.video.device.activities.SearchDeviceResultActivity;
import com.sybenix.video.device.activities.SetWifiActivity;
import com.sybenix.video.pad.FourSplitVideoActivity1;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.zbar.ZbarScanActivity;
import com.velravik.common.preference.SsidPrefs;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.platform.constant.AddType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class AddDeviceTest {

    @Before
    public void world() throws Exception {
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'},"
                + "{'account':'friend@example.com','password':'x'}],'camera':{'image':'qr.png'},"
                + "'devices':[{'id':'IPC5','online':true,'lan':true,'productCode':'C10','facName':'Velravik'},"
                + "{'id':'IPC7','online':true,'lan':true},"
                + "{'id':'IPC6','online':false,'wifiNetworks':[{'ssid':'home','key':'pw1'}]},"
                + "{'id':'IPC1','owner':'tester@example.com','online':true,'lan':true},"
                + "{'id':'IPC9','owner':'friend@example.com','online':true,'lan':true},"
                + "{'id':'IPC2','owner':'tester@example.com','online':false,'wifiNetworks':[{'ssid':'home','key':'pw1'}]}]}");
        TestWorld.signInAndLoad();
        // Clears the search results left by loading, so each test starts with no found devices
        // until it searches.
        VelravikApplication.superDeviceMap.clear();
    }

    private static <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        // setClass aims the intent at the screen, so a bare new Intent(), or an intent taken from
        // another screen's start, can be opened directly.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Idles after setup, so work posted during creation has run before the test looks at the
        // screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Returns only the activity, for tests that need no later lifecycle steps.
        return build(screen, intent).get();
    }

    /** The screen the activity started last, which must be of that class. */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setOnline(String id) throws Exception {
        // Marks the device online in the world and saves it, so the next status query sees it.
        TestWorld.device(id).put("online", true);
        StandIn.save();
    }

    @Test
    public void startAddingOffersWiredAndWirelessOrResetsAnOwnDevicesNetwork() {
        AddDeviceSelectType select = open(AddDeviceSelectType.class, new Intent());
        // Wireless leads first to the choice of add type.
        select.findViewById(R.id.wireless_connection_bt).performClick();
        started(select, AddTypeActivity.class);
        select.findViewById(R.id.wire_connection_bt).performClick();
        // Wired leads to the scanner, with the connect type passed as a serializable ADD_TYPE.
        assertEquals(AddDeviceSelectType.ConnectType.WireConnect,
                started(select, ZbarScanActivity.class).getSerializableExtra("ADD_TYPE"));

        // Reset mode for the own device IPC2: wireless goes to the guide with SET_TYPE 2 and the
        // device id, and wired goes to the wired failure page in set-net mode.
        AddDeviceSelectType reset = open(AddDeviceSelectType.class,
                new Intent().putExtra("intent_type", AddDeviceSelectType.INTENT_TYPE_SET_NET).putExtra("device_id", "IPC2"));
        reset.findViewById(R.id.wireless_connection_bt).performClick();
        Intent guide = started(reset, AddDevicesActivity.class);
        assertEquals(2, guide.getIntExtra("SET_TYPE", 0));
        assertEquals("IPC2", guide.getStringExtra("deviceId"));
        reset.findViewById(R.id.wire_connection_bt).performClick();
        assertEquals(AddDeviceWireFailure.INTENT_TYPE_SET_NET, started(reset, AddDeviceWireFailure.class).getIntExtra("intent_type", 0));
    }

    @Test
    public void wifiSetupSendsTheWifiByAirLinkAndTheSearchEndsInTheResults() throws Exception {
        SetWifiActivity offWifi = open(SetWifiActivity.class, new Intent());
        // The phone is not on Wi-Fi yet, so next only shows a toast and starts nothing.
        offWifi.findViewById(R.id.set_wifi_next).performClick();
        assertEquals("Connect the phone to a Wi-Fi network first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offWifi).getNextStartedActivity());

        TestWorld.phoneOnWifi();
        // A password saved earlier for home is what the screen fills in on opening.
        SsidPrefs.getInstance(RuntimeEnvironment.getApplication()).putSsidInfo("home", "old");
        AddTypeActivity type = open(AddTypeActivity.class, new Intent());
        type.findViewById(R.id.add_device_by_wifi).performClick();
        // The screen is opened with the very intent that the add type screen started, so any
        // extras it carries reach it.
        SetWifiActivity wifi = open(SetWifiActivity.class, started(type, SetWifiActivity.class));
        assertEquals("home", text(wifi, R.id.set_wifi_ssid));
        EditText password = (EditText) wifi.findViewById(R.id.set_wifi_password);
        assertEquals("old", password.getText().toString());
        password.setText("pw1");
        wifi.findViewById(R.id.set_wifi_next).performClick();
        Intent search = started(wifi, SearchDeviceActivity.class);
        assertEquals("home", search.getStringExtra("SSID"));
        assertEquals("pw1", search.getStringExtra("SSID_PWD"));
        // The encryption type WPA2_PSK travels with the SSID and password.
        assertEquals(WifiEnctype.WPA2_PSK, search.getSerializableExtra("WIFI_ENCTYPE"));
        // Going on saves the newly typed password over the old one for that SSID.
        assertEquals("pw1", SsidPrefs.getInstance(RuntimeEnvironment.getApplication()).getSsidPwd("home"));

        // AirLink gives the waiting device the Wi-Fi: it comes online on the LAN and is found. The end
        // of the search animation (run through at once here) leads on to the results, with the Wi-Fi.
        SearchDeviceActivity searching = open(SearchDeviceActivity.class, search);
        // Only opening the search screen is needed here: IPC6, whose Wi-Fi list holds home with
        // pw1, is now on the LAN and found as not added.
        assertTrue(TestWorld.device("IPC6").getBoolean("lan"));
        assertEquals(AddType.NO_ADDED, VelravikApplication.superDeviceMap.get("IPC6").getDeviceAddState().getAddType());
        Intent results = started(searching, SearchDeviceResultActivity.class);
        assertEquals("home", results.getStringExtra("SSID"));
        // The search screen finishes as it opens the results.
        assertTrue(searching.isFinishing());

        // The results send the Wi-Fi on: a device that waits for it by then joins too.
        TestWorld.device("IPC6").put("online", false);
        // IPC6 goes offline again; creating and destroying the results screen brings it back
        // online.
        StandIn.save();
        build(SearchDeviceResultActivity.class, results).destroy();
        assertTrue(TestWorld.device("IPC6").getBoolean("online"));
    }

    @Test
    public void resultsListUnaddedDevicesFirstAndTellMineFromOthers() throws Exception {
        // The foreign owner is given a short address here, so the masked text can be checked as
        // the part before the @ followed by four stars.
        TestWorld.device("IPC9").put("owner", "jo@x.y");
        StandIn.save();
        ServiceUtils.searchDevice(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        // Built after the search has filled the found map, so the list is drawn from those
        // results.
        ActivityController<SearchDeviceResultActivity> controller = build(SearchDeviceResultActivity.class, new Intent());
        SearchDeviceResultActivity results = controller.get();
        RecyclerView list = (RecyclerView) results.findViewById(R.id.list);
        // Unadded IPC5 and IPC7 come first, then the own IPC1, then IPC9 of another account; IPC6
        // and IPC2 are offline and not on the LAN, so they are not listed.
        String[] order = {"IPC5", "IPC7", "IPC1", "IPC9"};
        int[] state = {R.id.canAdd, R.id.canAdd, R.id.hasAdded, R.id.otherAdded};
        assertEquals(order.length, list.getChildCount());
        for (int i = 0; i < order.length; i++) {
            View card = list.getChildAt(i);
            assertEquals(order[i], ((TextView) card.findViewById(R.id.ID_value)).getText().toString());
            // On each card exactly its own state label is visible; since no expected state is
            // loading, the loading label must be hidden on all four.
            for (int label : new int[]{R.id.canAdd, R.id.hasAdded, R.id.otherAdded, R.id.loading}) {
                assertEquals(order[i], label == state[i], card.findViewById(label).getVisibility() == View.VISIBLE);
            }
        }
        // The count text is checked with its exact spacing, as the screen builds it.
        assertEquals("Found  4  devices", text(results, R.id.list_count));
        assertEquals("jo@****", ((TextView) list.getChildAt(3).findViewById(R.id.owner)).getText().toString());
        // The first card shows IPC5's product code in its type field.
        assertEquals("C10", ((TextView) list.getChildAt(0).findViewById(R.id.type_value)).getText().toString());

        // A device that joins the LAN shows at the next search.
        TestWorld.device("IPC6").put("online", true).put("lan", true);
        StandIn.save();
        ServiceUtils.searchDevice(results);
        ShadowLooper.idleMainLooper();
        // The count grows from four to five once IPC6 is on the LAN.
        assertEquals("Found  5  devices", text(results, R.id.list_count));

        // A device gone from the LAN stays listed through three more searches, and leaves at the fourth.
        TestWorld.device("IPC7").put("lan", false);
        StandIn.save();
        // Searches 1 to 3 still count five devices, and the fourth search drops IPC7 to leave
        // four.
        for (int search = 1; search <= 4; search++) {
            ServiceUtils.searchDevice(results);
            ShadowLooper.idleMainLooper();
            assertEquals(search < 4 ? "Found  5  devices" : "Found  4  devices", text(results, R.id.list_count));
        }

        list.getChildAt(0).findViewById(R.id.canAdd).performClick();
        // Tapping add on the first card, IPC5, opens the naming screen with its id and finishes
        // the results.
        assertEquals("IPC5", started(results, AddDeviceSuccessActivity.class).getStringExtra("deviceId"));
        assertTrue(results.isFinishing());
        controller.destroy();
    }

    @Test
    public void namingAddsTheDeviceAndOffersTheOtherUnaddedOnes() throws Exception {
        ServiceUtils.searchDevice(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        AddDeviceSuccessActivity unnamed = open(AddDeviceSuccessActivity.class, new Intent().putExtra("deviceId", "IPC5"));
        unnamed.findViewById(R.id.add_device_confirm).performClick();
        assertEquals("Enter a name for the device", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // With no name typed, the device stays unowned; optString returns "" when the owner key is
        // missing.
        assertEquals("", TestWorld.device("IPC5").optString("owner"));

        AddDeviceSuccessActivity add = open(AddDeviceSuccessActivity.class, new Intent().putExtra("deviceId", "IPC5"));
        assertEquals("ID: IPC5", text(add, R.id.add_device_id));
        // Tapping the door tip names the device Door_ without any typing.
        add.findViewById(R.id.add_device_tip_door).performClick();
        add.findViewById(R.id.add_device_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TestWorld.ACCOUNT, TestWorld.device("IPC5").getString("owner"));
        assertEquals("Door_", TestWorld.device("IPC5").getString("alias"));
        assertEquals("The device was added", ShadowToast.getTextOfLatestToast());
        assertEquals("Door_", VelravikApplication.getDevice("IPC5").getAlias());
        // The found map now marks IPC5 as added by this account.
        assertEquals(AddType.ADDED_BY_ME, VelravikApplication.superDeviceMap.get("IPC5").getDeviceAddState().getAddType());

        // IPC7 is still unadded: yes goes back to the results.
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button accepts the offer to add more devices.
        more.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        started(add, SearchDeviceResultActivity.class);
        // Going back to the results finishes the naming screen.
        assertTrue(add.isFinishing());
    }

    @Test
    public void theLastUnaddedDeviceLeadsHomeAndADeviceTakenMeanwhileSaysWhy() throws Exception {
        ServiceUtils.searchDevice(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        AddDeviceSuccessActivity taken = open(AddDeviceSuccessActivity.class, new Intent().putExtra("deviceId", "IPC7"));
        // IPC7 is taken by another account after the screen opened and before confirm, so the add
        // fails on the server's answer.
        TestWorld.device("IPC7").put("owner", "friend@example.com");
        StandIn.save();
        ((EditText) taken.findViewById(R.id.add_device_et_nickname)).setText("Hall");
        taken.findViewById(R.id.add_device_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Another account has added this device", ShadowToast.getTextOfLatestToast());
        // The screen stays open, so the user can go back or try another device.
        assertFalse(taken.isFinishing());

        AddDeviceSuccessActivity last = open(AddDeviceSuccessActivity.class, new Intent().putExtra("deviceId", "IPC5"));
        // Removing IPC7 from the found map leaves IPC5 as the last unadded device, so no dialog
        // asks about more and the screen goes home to the four-split view.
        VelravikApplication.superDeviceMap.remove("IPC7");
        ((EditText) last.findViewById(R.id.add_device_et_nickname)).setText("Porch");
        last.findViewById(R.id.add_device_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        started(last, FourSplitVideoActivity1.class);
        assertTrue(last.isFinishing());
    }

    @Test
    public void guideLeadsOnAndTheWiredFailurePageOffersAnotherTry() {
        // SET_TYPE 1 is the plain guide: the header animation runs, the tips dialog opens and
        // closes with know, and commit leads to the add type choice.
        AddDevicesActivity guide = open(AddDevicesActivity.class, new Intent().putExtra("SET_TYPE", 1));
        assertTrue(((AnimationDrawable) ((ImageView) guide.findViewById(R.id.header)).getDrawable()).isRunning());
        guide.findViewById(R.id.tips_show).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.know).performClick();
        assertFalse(tips.isShowing());
        guide.findViewById(R.id.commit).performClick();
        started(guide, AddTypeActivity.class);

        AddDevicesActivity reset = open(AddDevicesActivity.class,
                new Intent().putExtra("SET_TYPE", 2).putExtra("deviceId", "IPC2"));
        // In reset mode the bottom bar and the tips link are hidden, and commit goes to Wi-Fi
        // setup with the device id.
        assertEquals(View.GONE, reset.findViewById(R.id.buttombar).getVisibility());
        assertEquals(View.GONE, reset.findViewById(R.id.tips_show).getVisibility());
        reset.findViewById(R.id.commit).performClick();
        assertEquals("IPC2", started(reset, SetWifiActivity.class).getStringExtra("deviceId"));

        AddDeviceWireFailure failure = open(AddDeviceWireFailure.class, new Intent());
        // Reconnect goes back to the wired or wireless choice, and cancel goes home.
        failure.findViewById(R.id.reconnect_bt).performClick();
        started(failure, AddDeviceSelectType.class);
        failure.findViewById(R.id.cancel_tv).performClick();
        started(failure, FourSplitVideoActivity1.class);

        AddDeviceWireFailure alert = open(AddDeviceWireFailure.class, new Intent().putExtra("intent_type", AddDeviceWireFailure.INTENT_TYPE_SET_NET));
        // Set-net mode hides reconnect as INVISIBLE, which keeps its space, and titles the page
        // Alert.
        assertEquals(View.INVISIBLE, alert.findViewById(R.id.reconnect_bt).getVisibility());
        assertEquals("Alert", ((TitleBar) alert.findViewById(R.id.title_bar)).getTitle());
    }

    @Test
    public void qrCodeSeenByTheCameraGivesTheDeviceId() throws Exception {
        ZbarScanActivity wired = open(ZbarScanActivity.class,
                new Intent().putExtra("ADD_TYPE", AddDeviceSelectType.ConnectType.WireConnect));
        // Two seconds of scanning with no qr.png in place find nothing and start nothing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull("the camera sees no code yet", shadowOf(wired).getNextStartedActivity());

        // Encodes IPC6 as a 200 by 200 QR code, with black set modules on a white ground.
        BitMatrix code = new QRCodeWriter().encode("IPC6", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The image is written as qr.png beside the world file, the file the world's camera entry
        // names, so the next frame the scanner reads holds the code.
        ImageIO.write(image, "png", new File(StandIn.file().getParentFile(), "qr.png"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent waiting = started(wired, DeviceConnectActivity.class);
        assertEquals("IPC6", waiting.getStringExtra("deviceId"));
        // Wired scanning waits for the device online and names AddDeviceSuccessActivity as the
        // screen to open next.
        assertEquals(AddDeviceSuccessActivity.class, waiting.getSerializableExtra("nextClassName"));
        assertTrue(wired.isFinishing());

        // Scanned on the wireless way, the device still needs the Wi-Fi.
        ZbarScanActivity wireless = open(ZbarScanActivity.class, new Intent());
        // Scanning without ADD_TYPE is the wireless way and sends IPC6 on to Wi-Fi setup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("IPC6", started(wireless, SetWifiActivity.class).getStringExtra("deviceId"));
    }

    @Test
    public void waitingAsksUntilTheDeviceIsOnlineThenOpensTheNextScreen() throws Exception {
        DeviceConnectActivity waiting = open(DeviceConnectActivity.class,
                new Intent().putExtra("deviceId", "IPC6").putExtra("nextClassName", AddDeviceSuccessActivity.class));
        // The bottom bar is shown for a plain add, while a reset hides it, as checked further
        // down.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.bottombar).getVisibility());
        // Ten seconds with the device offline start nothing.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(waiting).getNextStartedActivity());

        setOnline("IPC6");
        // Within two seconds of the device coming online, the waiting screen opens the next class
        // with the device id and shows a toast.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("IPC6", started(waiting, AddDeviceSuccessActivity.class).getStringExtra("deviceId"));
        assertEquals("The device is online", ShadowToast.getTextOfLatestToast());
        // The waiting screen finishes as the next screen opens.
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void waitingKeepsItsPaceWhenTheScreenGoesOffAndOnAndStopsWithTheScreen() throws Exception {
        ActivityController<DeviceConnectActivity> controller = build(DeviceConnectActivity.class,
                new Intent().putExtra("deviceId", "IPC6"));
        DeviceConnectActivity waiting = controller.get();
        // Paused and resumed before any time passes, so the progress text shows the pace across a
        // screen going off and on.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // After 2.5 seconds the percent reads the connect_percent text followed by 3%.
        assertEquals(waiting.getString(R.string.connect_percent) + "3%", text(waiting, R.id.percent));

        controller.pause().stop().destroy();
        // Takes a snapshot of the three frame visibilities after destroy; a second later they must
        // be unchanged.
        String frames = frames(waiting);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("a closed screen's animation stands", frames, frames(waiting));
    }

    private static String frames(Activity waiting) {
        // Starting with "" makes each int join as text instead of summing, so VISIBLE, INVISIBLE
        // and GONE, which are 0, 4 and 8, give for example "048".
        return "" + waiting.findViewById(R.id.frame_1).getVisibility() + waiting.findViewById(R.id.frame_2).getVisibility()
                + waiting.findViewById(R.id.frame_3).getVisibility();
    }

    @Test
    public void aTimeOutOffersRetryAndTheResetDeviceLeadsHome() throws Exception {
        TestWorld.phoneOnWifi();
        // Resetting the network of the own device IPC2 with a wrong password still leads to
        // waiting, with the device id passed on.
        SetWifiActivity wifi = open(SetWifiActivity.class, new Intent().putExtra("SET_TYPE", 2).putExtra("deviceId", "IPC2"));
        ((EditText) wifi.findViewById(R.id.set_wifi_password)).setText("wrong");
        wifi.findViewById(R.id.set_wifi_next).performClick();
        Intent wait = started(wifi, DeviceConnectActivity.class);
        assertEquals("IPC2", wait.getStringExtra("deviceId"));
        DeviceConnectActivity waiting = open(DeviceConnectActivity.class, wait);
        assertEquals(View.GONE, waiting.findViewById(R.id.bottombar).getVisibility());

        // After 105 seconds offline, a timeout dialog shows and no screen has been started.
        ShadowLooper.idleMainLooper(105, TimeUnit.SECONDS);
        AlertDialog timeOut = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(timeOut.isShowing());
        assertNull(shadowOf(waiting).getNextStartedActivity());

        // The positive button retries, and once IPC2 comes online, the reset path goes home within
        // three seconds.
        timeOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        setOnline("IPC2");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        started(waiting, FourSplitVideoActivity1.class);
        assertTrue(waiting.isFinishing());
    }
}
