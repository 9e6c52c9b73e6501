/*
 * Tests the account detail screen from start to finish against a scripted backend that TestWorld
 * writes. The signed-in account's nickname and email are shown, and the reset-password button
 * opens the password screen, whose result produces a toast. Signing out clears the backend session
 * and the cached devices, then returns to sign-in. All steps share one test because each one
 * starts from the state the previous step left, beginning with the session that signInAndLoad
 * creates.
 */
package com.sybenix.video.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.AccountDetailActivity;
import com.sybenix.video.account.activities.LoginActivity;
import com.sybenix.video.account.activities.SetPasswordActivity;
import com.sybenix.video.constants.ConstantValue;
import com.sybenix.video.pad.R;
import com.velravik.common.preference.GlobalPrefs;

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
public class MyAccountTest {

    @Test
    public void myAccountShowsTheProfileChangesThePasswordAndSignsOut() throws Exception {
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret','nickname':'Tester'}],"
                + "'devices':[{'id':'IPC1','owner':'tester@example.com','online':true}]}");
        TestWorld.signInAndLoad();
        AccountDetailActivity account = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
        // The profile answer is queued on the main looper, so it must be drained before the
        // nickname and email views are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Tester", ((TextView) account.findViewById(R.id.nickname).findViewById(R.id.value)).getText().toString());
        assertEquals(TestWorld.ACCOUNT, ((TextView) account.findViewById(R.id.email).findViewById(R.id.value)).getText().toString());

        account.findViewById(R.id.reset_password).performClick();
        Intent change = shadowOf(account).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(ConstantValue.RESET_PASSWORD, change.getIntExtra("VERIFY_TYPE", 0));
        // This delivers the result the password screen returns on success. The toast checked next
        // depends on MODIFIED_TYPE being RESET_PASSWORD.
        shadowOf(account).receiveResult(change, AccountDetailActivity.RESULT_OK, new Intent().putExtra("MODIFIED_TYPE", ConstantValue.RESET_PASSWORD));
        assertEquals("The password is changed", ShadowToast.getTextOfLatestToast());

        // signOut is called directly with a null argument. It does not sign out at once; it opens
        // a confirmation dialog, which the next lines answer.
        account.signOut(null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sign-out work is queued after the dialog click, so the looper is drained before the
        // prefs, the backend session and the device cache are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(GlobalPrefs.getPreferences(VelravikApplication.mContext).getBoolean("hasLogout"));
        // This reads the backend data rather than local flags, showing that sign-out also cleared
        // the session stored for the account.
        assertEquals("", TestWorld.read().getJSONArray("accounts").getJSONObject(0).getString("session"));
        assertTrue(VelravikApplication.preLoadDevice.isEmpty());
        // Sign-in is started from the application context, not from the account activity, so the
        // next started screen is read from the application's shadow.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
