/*
 * Tests what a user meets between app start and the main screen. This covers the three-page guide
 * on first launch, sign-in with a wrong and then a right password, the remembered-account dropdown
 * and its delete button, and the verify code that registration requests. It also covers alarm
 * pushes at the heartbeat and the kick-out dialog when another client takes the session. Every
 * test starts from the backend written in world(): one account with one online device that already
 * has one alarm. Idling the main looper is how queued backend answers, filters and timers get to
 * run.
 */
package com.sybenix.video.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.LoginActivity;
import com.sybenix.video.account.activities.VerifycodeInputActivity;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.constants.ConstantValue;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.widget.ClearEditText;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.video.sdk.platform.entity.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * These are the application-wide preferences, used to seed remembered accounts and to read
     * back what the screens stored.
     */
    private GlobalPrefs prefs;

    @Before
    public void world() throws Exception {
        // Alarm a1 exists before sign-in. The push test later adds only a2, so exactly one new
        // message is expected.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],"
                + "'devices':[{'id':'IPC1','owner':'tester@example.com','online':true,"
                + "'alarms':[{'id':'a1','time':'2026-12-01 08:00:00','type':'MOTION'}]}]}");
        prefs = GlobalPrefs.getPreferences(VelravikApplication.mContext);
    }

    @Test
    public void firstStartShowsTheGuideWhoseLastPageLeadsToSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pages = (ViewPager) splash.findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        // Showing the guide records SPLASH_GUIDE as true. AutoSignInTest sets the same flag itself
        // to get past the guide.
        assertTrue(prefs.getGlobalBoolean("SPLASH_GUIDE"));

        pages.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // The pager's last child view is clicked as the last page. The navigation it starts is
        // delayed, which is why 200 ms of looper time is idled next.
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), TestWorld.nextScreen(splash));
    }

    @Test
    public void signInRemembersAccountsAndLeadsToRegister() throws Exception {
        // The history is a comma-separated list with a trailing comma, so this one entry gives the
        // dropdown a count of 1. An empty last account leaves the account field blank.
        prefs.putHistoryAccountName("old@example.com,");
        prefs.putLastLoginAccountName("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ClearEditText account = (ClearEditText) login.findViewById(R.id.account);
        EditText password = (EditText) login.findViewById(R.id.password);
        ListAdapter remembered = account.getAdapter();
        assertEquals(1, remembered.getCount());

        account.setText(TestWorld.ACCOUNT);
        password.setText("wrong");
        login.findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper();
        // A wrong password only shows a toast. No screen is started, as the null next screen
        // confirms.
        assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(TestWorld.nextScreen(login));

        password.setText(TestWorld.PASSWORD);
        login.findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper();
        // On success the device list is already loaded when the main screen starts. The account is
        // appended to the history in the same trailing-comma form, giving two entries.
        assertEquals(AccountService.MAIN_SCREEN, TestWorld.nextScreen(login));
        assertEquals("the devices load before the main screen", "IPC1", VelravikApplication.preLoadDevice.get(0).getDeviceId());
        assertEquals("old@example.com," + TestWorld.ACCOUNT + ",", prefs.getHistoryAccountName());

        account.setText("new@example.com");
        // Pressing register with an address the backend does not know stores a verify code for
        // that address. It then opens code input with REGIST_EMAIL as its type, where -1 would
        // mean the extra is missing.
        login.findViewById(R.id.register).performClick();
        ShadowLooper.idleMainLooper();
        Intent verify = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifycodeInputActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(ConstantValue.REGIST_EMAIL, verify.getIntExtra("VERIFY_TYPE", -1));
        assertEquals("new@example.com", TestWorld.read().getJSONArray("verifyCodes").getJSONObject(0).getString("account"));
    }

    /** Filters the remembered accounts as typing does, and waits for the result. */
    private static void typed(ListAdapter remembered, String prefix) throws InterruptedException {
        // A one-element array lets the lambda set a flag that the loop can read.
        final boolean[] done = {false};
        ((Filterable) remembered).getFilter().filter(prefix, count -> done[0] = true);
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aForgottenAccountLeavesTheOthersRemembered() throws Exception {
        // Both remembered accounts start with "b", so filtering by "b" lists both. The first of
        // them is also the last signed-in account.
        prefs.putHistoryAccountName("bob@example.com,b@example.com,");
        prefs.putLastLoginAccountName("bob@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ListAdapter remembered = ((ClearEditText) login.findViewById(R.id.account)).getAdapter();
        typed(remembered, "b");
        assertEquals(2, remembered.getCount());

        // Position 1 is the second remembered account. Its delete button removes it from the
        // stored history, leaving only the first with its trailing comma.
        remembered.getView(1, null, null).findViewById(R.id.account_delete).performClick();
        assertEquals("bob@example.com,", prefs.getHistoryAccountName());
        // Filtering again shows that the adapter reads the updated history rather than its old
        // list.
        typed(remembered, "b");
        assertEquals(1, remembered.getCount());
    }

    @Test
    public void anotherSignInEndsTheSessionAndNewAlarmsArePushed() throws Exception {
        final List<Intent> messages = new ArrayList<>();
        // The receiver collects every new-message broadcast, so the test can count how many pushes
        // arrived.
        VelravikApplication.mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent);
            }
        }, new IntentFilter("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE"));
        TestWorld.signInAndLoad();
        // Subscribing to IPC1 lets alarms for that device arrive as pushes.
        VelravikApplication.mContext.subscribePush("IPC1");

        // A new alarm of a subscribed device comes as a push at the next heartbeat.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret','session':'"
                + TestWorld.read().getJSONArray("accounts").getJSONObject(0).getString("session") + "'}],"
                + "'devices':[{'id':'IPC1','owner':'tester@example.com','online':true,"
                + "'alarms':[{'id':'a1','time':'2026-12-01 08:00:00','type':'MOTION'},"
                + "{'id':'a2','time':'2026-12-02 09:00:00','type':'SOUND'}]}]}");
        // Advancing the looper by one heartbeat period runs the poll that finds a2.
        ShadowLooper.idleMainLooper(Session.HEARTBEAT_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(1, messages.size());
        assertEquals("IPC1", messages.get(0).getStringExtra("com.velravik.video.extra.DEVICE_ID"));
        // PUSH_MSG_NUM counts the pushed messages, which is 1 here, matching the single new alarm.
        assertEquals(1, prefs.getInt("PUSH_MSG_NUM"));

        // Another client signs in: with a screen open, the kick-out dialog; OK leads to sign-in.
        AboutUsActivity open = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Registering the open screen as active gives the kick-out dialog a window to appear on.
        VelravikApplication.mContext.setActiveContext(AboutUsActivity.class.getName(), open);
        // A different session token stored for the account reads, at the next heartbeat, as
        // another client having signed in.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret','session':'other'}]}");
        ShadowLooper.idleMainLooper(Session.HEARTBEAT_MILLIS, TimeUnit.MILLISECONDS);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), TestWorld.nextScreen(open));
        // The kick-out clears the cached devices. Asking for the device list again under the ended
        // session leaves it empty.
        assertTrue(VelravikApplication.preLoadDevice.isEmpty());
        ServiceUtils.updateDeviceList(VelravikApplication.mContext);
        ShadowLooper.idleMainLooper();
        assertTrue("the ended session lists nothing", VelravikApplication.preLoadDevice.isEmpty());
    }
}
