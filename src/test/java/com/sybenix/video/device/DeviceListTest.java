/*
 * Robolectric tests that sign in against a fake platform world, which TestWorld writes as JSON,
 * and then check the failure text, the saved preferences and the device cache. Before each test,
 * world() writes two accounts and three devices and registers the test on the default EventBus, so
 * the device list posted after loading lands in posted. Afterwards, unregister() removes the test
 * from the bus. Service answers arrive as queued main-looper tasks, so each test idles the looper
 * before it reads any result.
 */
package com.sybenix.video.device;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.util.ServiceUtils;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Most recent device list delivered through onEvent; it stays null until the bus posts a
     * List<Device>.
     */
    private List<Device> posted;

    /**
     * EventBus calls this for each posted List<Device> while the test is registered, and only the
     * latest list is kept.
     */
    public void onEvent(List<Device> devices) {
        posted = devices;
    }

    @Before
    public void world() throws Exception {
        // Tester owns IPC1, and friend owns DVR1, which is shared with tester. Friend also owns
        // IPC9, which is not shared, so a load for tester should yield two devices.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'},"
                + "{'account':'friend@example.com','password':'x','nickname':'Friend'}],"
                + "'devices':[{'id':'IPC1','alias':'Door','owner':'tester@example.com','online':true},"
                + "{'id':'DVR1','type':'DVR','owner':'friend@example.com','sharedWith':['tester@example.com']},"
                + "{'id':'IPC9','owner':'friend@example.com'}]}");
        // Registration comes after the world is written, so the subscriber is in place before any
        // test signs in.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Pairs with the registration in world(); without it, the default bus would keep
        // delivering to a finished test instance.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void wrongPasswordFailsWithANamedCode() {
        // A one-element array lets the anonymous handler store a result that the test body reads
        // afterwards.
        final String[] error = {null};
        // A success would store "signed in", so an accepted wrong password shows up as an
        // assertion mismatch rather than passing silently.
        AccountService.getAccountService(VelravikApplication.mContext).login(TestWorld.ACCOUNT, "wrong",
                new PlatformResultHandler() {
                    @Override
                    public void onSuccess(PlatformResult result) {
                        error[0] = "signed in";
                    }

                    @Override
                    public void onCommandExecFailure(PlatformResult result, int errorCode) {
                        // Maps the platform's numeric code to the user-facing text asserted below.
                        error[0] = ErrorCode.getPlatformErrorString(errorCode);
                    }

                    @Override
                    public void onOtherFailure(PlatformResult result, HttpException e) {
                    }
                });
        assertNull("answers come after the call", error[0]);
        // The handler runs only when the queued main-looper tasks are executed here.
        ShadowLooper.idleMainLooper();
        assertEquals("The password is wrong", error[0]);
    }

    @Test
    public void signInRemembersTheAccountAndLoadsOwnAndSharedDevices() throws Exception {
        // Signs in as TestWorld.ACCOUNT and loads the devices; the preferences, the posted list
        // and the caches checked below all come from this call.
        TestWorld.signInAndLoad();

        GlobalPrefs prefs = GlobalPrefs.getPreferences(VelravikApplication.mContext);
        assertEquals(TestWorld.ACCOUNT, prefs.getCurrentAccName());
        assertEquals(TestWorld.ACCOUNT, prefs.getLastLoginAccountName());
        assertFalse(prefs.getBoolean("hasLogout"));

        // IPC1 (own) plus DVR1 (shared) gives 2, while IPC9 is left out because it is neither
        // owned by nor shared with tester.
        assertEquals(2, posted.size());
        assertEquals("Door", VelravikApplication.getDevice("IPC1").getAlias());
        Device shared = VelravikApplication.getDevice("DVR1");
        assertEquals(GetType.SHARE_WITH_ME, shared.getGetType());
        // The owner alias comes from friend's nickname in the accounts section.
        assertEquals("Friend", shared.getOwnerAlias());
        assertNull(VelravikApplication.getDevice("IPC9"));
        // myDeviceList counts only the devices tester owns, so the shared DVR1 is not in it.
        assertEquals(1, VelravikApplication.myDeviceList.size());
        assertTrue(VelravikApplication.neverOpenCloudDeviceList.contains(VelravikApplication.getDevice("IPC1")));

        // A device the platform no longer lists leaves the cache at the next refresh.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],"
                + "'devices':[{'id':'IPC1','alias':'Front door','owner':'tester@example.com'}]}");
        // The new world drops DVR1 and renames IPC1, so one refresh must both remove and update a
        // cache entry.
        ServiceUtils.updateDeviceList(VelravikApplication.mContext);
        // The refresh answers through the looper, just as the sign-in did.
        ShadowLooper.idleMainLooper();
        assertNull(VelravikApplication.getDevice("DVR1"));
        assertEquals("Front door", VelravikApplication.getDevice("IPC1").getAlias());
    }
}
