/*
 * Tests later app starts, after the guide has been seen. With no remembered account the splash
 * opens sign-in. With a remembered account and a matching stored password it signs in by itself
 * and opens the main screen with devices loaded. With a stale password it falls back to sign-in.
 */
package com.sybenix.video.activities;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.LoginActivity;
import com.sybenix.video.account.engine.AccountService;
import com.velravik.common.preference.GlobalPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** Its own class: the sign-in service keeps the application it first saw, as the app does. */
@RunWith(RobolectricTestRunner.class)
public class AutoSignInTest {

    @Test
    public void laterStartsSignInAgainOrOpenSignIn() throws Exception {
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],"
                + "'devices':[{'id':'IPC1','owner':'tester@example.com','online':true}]}");
        GlobalPrefs prefs = GlobalPrefs.getPreferences(VelravikApplication.mContext);
        prefs.putGlobalBoolean("SPLASH_GUIDE", true);
        prefs.putLastLoginAccountName("");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let the splash delay pass before it moves on.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), TestWorld.nextScreen(splash));

        // A remembered account that did not sign out signs in by itself and opens the main screen.
        prefs.putLastLoginAccountName(TestWorld.ACCOUNT);
        prefs.putAccountPwd(TestWorld.ACCOUNT, TestWorld.PASSWORD);
        // The activity is not kept. TestWorld.nextScreen() with no argument reads the next screen
        // started anywhere in the app.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The first idle lets the splash delay pass; the second lets the sign-in answer and the
        // device load finish.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(AccountService.MAIN_SCREEN, TestWorld.nextScreen());
        assertEquals(TestWorld.ACCOUNT, prefs.getCurrentAccName());
        assertEquals("IPC1", VelravikApplication.preLoadDevice.get(0).getDeviceId());

        // A remembered password that no longer fits opens sign-in.
        prefs.putAccountPwd(TestWorld.ACCOUNT, "old");
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), TestWorld.nextScreen());
    }

}
