/*
 * Robolectric tests for a device's hub screen and the screens it leads to: info, rename, QR share,
 * storage and firmware upgrade. Each test opens a screen for a given deviceId, acts on its views
 * or dialogs, and checks both the screen and the world record that TestWorld.device reads back.
 * The @Before method rebuilds a world in which the signed-in account owns IPC1 while IPC9 belongs
 * to another account. Tests that depend on background work poll the main looper until a view
 * changes.
 */
package com.sybenix.video.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.activities.AdvancesActivity;
import com.sybenix.video.device.activities.DeviceAliasModifyActivity;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.activities.DeviceSettingsActivity;
import com.sybenix.video.device.activities.NewDeviceSdInfoActivity;
import com.sybenix.video.device.activities.SecurityLevelActivity;
import com.sybenix.video.device.activities.ShareQrActivity;
import com.sybenix.video.pad.R;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.device.entity.DeviceDetails;

import com.velravik.video.sdk.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceHubTest {

    @Before
    public void world() throws Exception {
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],"
                + "'devices':[{'id':'IPC1','alias':'Door','owner':'tester@example.com','online':true,"
                + "'productCode':'C10','facName':'Velravik','version':'1.0.0','newestVersion':'1.1.0','romSize':200000,"
                + "'sdSize':1000,'sdFree':250,'records':[{'start':1}]},"
                + "{'id':'IPC9','alias':'Yard','owner':'friend@example.com','online':true}]}");
        TestWorld.signInAndLoad();
    }

    /**
     * Unlike the other test class's helper, the deviceId is always set explicitly.
     */
    private static <T extends Activity> T open(Class<T> screen, String deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("deviceId", deviceId);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String value(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.value)).getText().toString();
    }

    private static String title(Activity activity, int row) {
        // Row titles come from another library's R class, whose ids differ from the app's R.
        return ((TextView) activity.findViewById(row).findViewById(com.velravik.cloud.R.id.title)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void hubShowsTheDeviceAndLeadsToItsScreens() {
        DeviceDetailActivity hub = open(DeviceDetailActivity.class, "IPC1");
        assertEquals("Door", ((TextView) hub.findViewById(R.id.device_name)).getText().toString());
        assertEquals("Online", ((TextView) hub.findViewById(R.id.device_state)).getText().toString());
        assertEquals("Firmware version 1.0.0", ((TextView) hub.findViewById(R.id.device_version)).getText().toString());

        int[] rows = {R.id.setting_info, R.id.setting_security, R.id.setting_advanced};
        Class<?>[] screens = {DeviceSettingsActivity.class, SecurityLevelActivity.class, AdvancesActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            Intent started = nextStarted(hub);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("IPC1", started.getStringExtra("deviceId"));
        }

        // The looper is idled before the started intent is read, so a start posted by the click is
        // included.
        hub.findViewById(R.id.setting_storage).performClick();
        ShadowLooper.idleMainLooper();
        Intent storage = nextStarted(hub);
        assertEquals(NewDeviceSdInfoActivity.class.getName(), storage.getComponent().getClassName());
        // The details extra carries the setup's card size of 1000.
        assertEquals(1000, ((DeviceDetails) storage.getSerializableExtra("details")).getSdcardSize());
    }

    @Test
    public void deviceInfoShowsNameQrOwnerModelMakerAndVersion() {
        DeviceSettingsActivity info = open(DeviceSettingsActivity.class, "IPC1");
        assertEquals("Door", title(info, R.id.setting_name));
        assertEquals(TestWorld.ACCOUNT, value(info, R.id.setting_from));
        assertEquals("C10", value(info, R.id.setting_type));
        assertEquals("Velravik", value(info, R.id.setting_factory));
        assertEquals("1.0.0", value(info, R.id.setting_version));
        // The QR row draws its code as a BitmapDrawable background.
        assertTrue(info.findViewById(R.id.setting_qr).findViewById(R.id.value).getBackground() instanceof BitmapDrawable);

        // A device the app does not hold is filled from the platform's detail info.
        DeviceSettingsActivity other = open(DeviceSettingsActivity.class, "IPC9");
        // IPC9 has no tester ownership, so its name and owner come from the platform details
        // rather than the app's device list.
        assertEquals("Yard", title(other, R.id.setting_name));
        assertEquals("friend@example.com", value(other, R.id.setting_from));
    }

    @Test
    public void renameKeepsTheNameOnThePlatformAndReturnsIt() throws Exception {
        DeviceAliasModifyActivity rename = open(DeviceAliasModifyActivity.class, "IPC1");
        EditText name = (EditText) rename.findViewById(R.id.et_username);
        TextView save = ((TitleBar) rename.findViewById(R.id.title_bar)).getRightTextView();

        // A name of only spaces counts as empty and is refused with a toast.
        name.setText("  ");
        save.performClick();
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());

        name.setText("Garage");
        save.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // The new name is returned under MODIFIED_TEXT, and the screen finishes.
        assertEquals("Garage", shadowOf(rename).getResultIntent().getStringExtra("MODIFIED_TEXT"));
        assertTrue(rename.isFinishing());
        assertEquals("Garage", TestWorld.device("IPC1").getString("alias"));
        // Both the world record and the application's device copy must hold the new name.
        assertEquals("Garage", VelravikApplication.getDevice("IPC1").getAlias());
    }

    @Test
    public void qrShareShowsTheDeviceCodeLarge() {
        ShareQrActivity qr = open(ShareQrActivity.class, "IPC1");
        BitmapDrawable code = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable();
        // The QR bitmap is 480 pixels wide.
        assertEquals(480, code.getBitmap().getWidth());
        assertEquals("IPC1", ((TextView) qr.findViewById(R.id.qr_device_id)).getText().toString());
    }

    @Test
    public void storageShowsUseAndFormatsAfterConfirmation() throws Exception {
        // Built without the helper so a details extra of 1000 total and 250 free can be passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDeviceSdInfoActivity.class)
                .putExtra("deviceId", "IPC1").putExtra("details", new DeviceDetails(1000, 250));
        NewDeviceSdInfoActivity storage = Robolectric.buildActivity(NewDeviceSdInfoActivity.class, intent).setup().get();
        TextView used = (TextView) storage.findViewById(R.id.tv_val);
        // Polls up to 200 times, 10 ms each and about two seconds in all, idling each time until
        // text appears. 250 free of 1000 gives 750 used, shown as 75% used and 25% left.
        for (int i = 0; i < 200 && used.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("75%", used.getText().toString());
        assertEquals("25%", ((TextView) storage.findViewById(R.id.tv_val_sheng_yu_space)).getText().toString());

        // Formatting runs only after the confirmation dialog's positive button.
        storage.findViewById(R.id.title_right_ge_shi_hua).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Formatted", ShadowToast.getTextOfLatestToast());
        // After formatting, sdFree equals the card size and the records are gone.
        assertEquals(1000, TestWorld.device("IPC1").getLong("sdFree"));
        assertTrue(!TestWorld.device("IPC1").has("records"));

        // Without a card there is nothing to format, so no format is offered.
        intent.putExtra("details", new DeviceDetails(0, 0));
        NewDeviceSdInfoActivity noCard = Robolectric.buildActivity(NewDeviceSdInfoActivity.class, intent).setup().get();
        // A size of 0 hides the format button.
        assertEquals(View.GONE, noCard.findViewById(R.id.title_right_ge_shi_hua).getVisibility());
    }

    @Test
    public void hubOffersNewerFirmwareAndUpgradesTheDevice() throws Exception {
        DeviceDetailActivity hub = open(DeviceDetailActivity.class, "IPC1");
        View firmware = hub.findViewById(R.id.setting_firmware);
        // The row is shown because 1.1.0 is newer than the current 1.0.0, and its value is the
        // newer version.
        assertEquals(View.VISIBLE, firmware.getVisibility());
        assertEquals("1.1.0", value(hub, R.id.setting_firmware));

        firmware.performClick();
        // Same polling as the storage test, until the upgrade hides the row.
        for (int i = 0; i < 200 && firmware.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, firmware.getVisibility());
        assertEquals("Firmware version 1.1.0", ((TextView) hub.findViewById(R.id.device_version)).getText().toString());
        assertEquals("1.1.0", TestWorld.device("IPC1").getString("version"));
    }

    @Test
    public void hubOffersNoOlderFirmware() throws Exception {
        // Compared part by part, 10 in 4.2.10 exceeds 9 in 4.2.9, so nothing newer is offered. A
        // plain string comparison would rank 4.2.9 higher, so this case shows the comparison is
        // not lexical.
        TestWorld.device("IPC1").put("version", "4.2.10").put("newestVersion", "4.2.9");
        StandIn.save();
        DeviceDetailActivity hub = open(DeviceDetailActivity.class, "IPC1");
        assertEquals(View.GONE, hub.findViewById(R.id.setting_firmware).getVisibility());
    }
}
