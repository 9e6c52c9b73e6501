/*
 * Drives the account screens end to end under Robolectric against a JSON world rewritten before
 * each test. Screens are built with their intents, fields are filled and commit is called, then
 * the main looper is idled so the platform answer is handled before anything is asserted. Results
 * are read back three ways: toasts, the next started activity or result intent, and the world
 * itself, where sent verification codes appear under verifyCodes. The login helper then proves
 * which password the platform now accepts.
 */
package com.sybenix.video.account;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.AccountModifyActivity;
import com.sybenix.video.account.activities.CountrySelectActivity;
import com.sybenix.video.account.activities.LoginActivity;
import com.sybenix.video.account.activities.SetPasswordActivity;
import com.sybenix.video.account.activities.SupportActivity;
import com.sybenix.video.account.activities.VerifycodeInputActivity;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.constants.ConstantValue;
import com.sybenix.video.pad.R;
import com.velravik.cloud.ui.widget.ProgressBarDeterminate;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.entity.CountryCode;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetUserInfoResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Ignores success, so codes can be requested straight from AccountService without a screen.
     */
    private static final BaseSuccessResultHandler.onSuccessHander NOTHING = new BaseSuccessResultHandler.onSuccessHander() {
        @Override
        public void handle(PlatformResult result) {
        }
    };

    /**
     * Fetched again after each world write.
     */
    private AccountService as;

    @Before
    public void world() throws Exception {
        // Two accounts, one email and one phone, and a single country code; there is no
        // verifyCodes array, so sentEntry returns null until a code is sent.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret','nickname':'Tester'},"
                + "{'account':'5550100','password':'old','phone':'5550100'}],"
                + "'countryCodes':[{'country':'France','phone':'+33'}]}");
        as = AccountService.getAccountService(VelravikApplication.mContext);
    }

    @Test
    public void registerByEmailChecksTheCodeThenCreatesTheAccount() throws Exception {
        // The request is answered only once the looper is idled; then the code written to the
        // world can be read back.
        as.getRegistVerificationCode("new@example.com", UserType.EMAIL, NOTHING);
        ShadowLooper.idleMainLooper();
        String code = sentCode("new@example.com");

        VerifycodeInputActivity verify = verifyScreen(ConstantValue.REGIST_EMAIL, "new@example.com");
        // The sent code with a 1 appended can never match it, so the screen must refuse it with a
        // toast and open nothing.
        commitCode(verify, code + "1");
        assertEquals("The verification code is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());

        commitCode(verify, code);
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The checked code travels to the password screen as the VERIFY_CODE extra.
        assertEquals(code, next.getStringExtra("VERIFY_CODE"));

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        // A new registration has no old password, so that field is left untouched; success opens
        // the login screen, finishes this one, and the new account then signs in.
        commitPassword(set, null, "fresh");
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(set.isFinishing());
        assertEquals(0, login("new@example.com", "fresh"));
    }

    @Test
    public void registerByPhoneOffersGetAgainOnlyAfterSixtySeconds() throws Exception {
        // The screen takes the country code from this preference, not from the intent.
        GlobalPrefs.getPreferences(VelravikApplication.mContext).putString("PHONE_CODE", "+44");
        VerifycodeInputActivity verify = verifyScreen(ConstantValue.REGIST_PHONE, "7700900123");
        Button getCode = (Button) verify.findViewById(R.id.getCode);

        // Opening the screen starts a 60-second countdown without sending a code; at 59 s the
        // button still counts down and a click sends nothing.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(getCode.getText().toString().startsWith("Get again("));
        getCode.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(sentEntry("7700900123"));

        // 59 + 2 = 61 s passes the 60-second mark, so the button reads Get again and a click sends
        // the code with the preference's +44.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Get again", getCode.getText().toString());
        getCode.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("+44", sentEntry("7700900123").getString("phoneCode"));
        // Sending starts the countdown again: 2 s later the button counts down once more.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(getCode.getText().toString().startsWith("Get again("));

        commitCode(verify, sentCode("7700900123"));
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordByPhoneReplacesTheOldOne() throws Exception {
        // The same +1 is passed to the request and stored for the screen.
        GlobalPrefs.getPreferences(VelravikApplication.mContext).putString("PHONE_CODE", "+1");
        as.getForgotPhoneVerificationCode("5550100", "+1", NOTHING);
        ShadowLooper.idleMainLooper();

        VerifycodeInputActivity verify = verifyScreen(ConstantValue.FORGOT_PHONE, "5550100");
        commitCode(verify, sentCode("5550100"));
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        // The forgotten-password flow hides the old-password field, so none is entered.
        assertEquals(View.GONE, set.findViewById(R.id.old_password).getVisibility());
        commitPassword(set, null, "new1");

        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // The old password now fails with the wrong-password code and the new one signs in.
        assertEquals(Session.ERR_WRONG_PASSWORD, login("5550100", "old"));
        assertEquals(0, login("5550100", "new1"));
    }

    @Test
    public void codesGoOnlyToNewAccountsForRegisterAndExistingOnesForForgottenPasswords() throws Exception {
        // A register code is refused for an account that exists, and a forgotten-password code for
        // one that does not; each refusal shows its toast and writes no code.
        as.getRegistVerificationCode("tester@example.com", UserType.EMAIL, NOTHING);
        ShadowLooper.idleMainLooper();
        assertEquals("The account already exists", ShadowToast.getTextOfLatestToast());
        as.getForgotEmailVerificationCode("nobody@example.com", NOTHING);
        ShadowLooper.idleMainLooper();
        assertEquals("The account does not exist", ShadowToast.getTextOfLatestToast());
        assertNull(sentEntry("tester@example.com"));
        assertNull(sentEntry("nobody@example.com"));
    }

    @Test
    public void changePasswordNeedsThePresentOneAndAnswersModifiedType4() throws Exception {
        // Changing the password needs a signed-in account.
        assertEquals(0, login(TestWorld.ACCOUNT, TestWorld.PASSWORD));
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent().putExtra("VERIFY_TYPE", ConstantValue.RESET_PASSWORD)).setup().get();

        // An empty present password is refused before any request; a wrong one is refused by the
        // platform; the screen stays open in both cases.
        commitPassword(set, "", "changed");
        assertEquals("Enter the password", ShadowToast.getTextOfLatestToast());
        commitPassword(set, "wrong", "changed");
        assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());

        // The right present password ends the screen with RESULT_OK and the change type, saves the
        // new password in the preferences and makes it the one that signs in.
        commitPassword(set, TestWorld.PASSWORD, "changed");
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(ConstantValue.RESET_PASSWORD, shadowOf(set).getResultIntent().getIntExtra("MODIFIED_TYPE", 0));
        assertTrue(set.isFinishing());
        assertEquals("changed", GlobalPrefs.getPreferences(VelravikApplication.mContext).getAccountPwd(TestWorld.ACCOUNT));
        assertEquals(0, login(TestWorld.ACCOUNT, "changed"));
    }

    @Test
    public void nicknameIsSavedOnThePlatformAndReturned() throws Exception {
        assertEquals(0, login(TestWorld.ACCOUNT, TestWorld.PASSWORD));
        // The edit field is prefilled from this static field, so it is set to match the world's
        // nickname.
        VelravikApplication.nickname = "Tester";
        AccountModifyActivity modify = Robolectric.buildActivity(AccountModifyActivity.class,
                new Intent().putExtra("MODIFIED_TYPE", 1)).setup().get();
        EditText name = (EditText) modify.findViewById(R.id.et_username);
        assertEquals("Tester", name.getText().toString());

        name.setText("Neo");
        ((TitleBar) modify.findViewById(R.id.title_bar)).getRightTextView().performClick();
        ShadowLooper.idleMainLooper();
        // The new name comes back in MODIFIED_TEXT and replaces the static nickname.
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals("Neo", shadowOf(modify).getResultIntent().getStringExtra("MODIFIED_TEXT"));
        assertEquals("Neo", VelravikApplication.nickname);

        final String[] alias = {null};
        // Reading the account back from the platform shows the alias was saved there too.
        as.getAccountDetail(new BaseSuccessResultHandler.onSuccessHander() {
            @Override
            public void handle(PlatformResult result) {
                alias[0] = ((GetUserInfoResult) result).getUserInfo().getAlias();
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("Neo", alias[0]);
    }

    @Test
    public void countryListComesFromThePlatformAndATapReturnsTheCode() {
        CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        // The list loads from the platform, so the looper is idled first; the world holds one
        // country.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) select.findViewById(com.velravik.cloud.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("France(+33)", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // A tap returns the chosen CountryCode in the COUNTRYCODE extra and finishes the screen.
        list.performItemClick(null, 0, 0);
        CountryCode code = (CountryCode) shadowOf(select).getResultIntent().getSerializableExtra("COUNTRYCODE");
        assertEquals("+33", code.getPhoneCode());
        assertTrue(select.isFinishing());
    }

    @Test
    public void appManualIsALocalPageShownWithItsProgress() throws Exception {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) support.findViewById(R.id.activity_support_webview);
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        assertEquals("file:///android_asset/app_manual/index.html", url);
        // Opening the asset throws if the page is not packaged with the app.
        support.getAssets().open(url.substring("file:///android_asset/".length())).close();

        ProgressBarDeterminate progress = (ProgressBarDeterminate) support.findViewById(
                com.velravik.localfile.R.id.velravik_cloud_loading_progress);
        // The clients are driven by hand: a started page with 40% progress shows the bar at 40,
        // and a finished page hides it.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * The verification type and user name reach the screen as VERIFY_TYPE and USERNAME extras.
     */
    private static VerifycodeInputActivity verifyScreen(int type, String user) {
        return Robolectric.buildActivity(VerifycodeInputActivity.class,
                new Intent().putExtra("VERIFY_TYPE", type).putExtra("USERNAME", user)).setup().get();
    }

    private static void commitCode(VerifycodeInputActivity verify, String code) {
        ((TextInputLayout) verify.findViewById(R.id.til_verifycode)).getEditText().setText(code);
        // commit takes a view it does not need here; idling lets the check's answer arrive before
        // the caller asserts.
        verify.commit(null);
        ShadowLooper.idleMainLooper();
    }

    private static void commitPassword(SetPasswordActivity set, String old, String password) {
        // Null leaves the old-password field untouched, for flows that hide it.
        if (old != null) {
            ((EditText) set.findViewById(R.id.old_password)).setText(old);
        }
        ((EditText) set.findViewById(R.id.password)).setText(password);
        set.commit(null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Scans verifyCodes for the first entry whose account matches; null when the array is missing
     * or nothing matches.
     */
    private static JSONObject sentEntry(String user) throws Exception {
        JSONArray codes = TestWorld.read().optJSONArray("verifyCodes");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            if (codes.getJSONObject(i).getString("account").equals(user)) {
                return codes.getJSONObject(i);
            }
        }
        return null;
    }

    private static String sentCode(String user) throws Exception {
        // Requires a code to have been sent to the user.
        return sentEntry(user).getString("code");
    }

    /** Signs in; 0 on success, else the failure code. */
    private int login(String account, String password) {
        // Starts at -1, so an answer through onOtherFailure, or none at all, reads as -1; success
        // sets 0 and a refused command sets its error code.
        final int[] failure = {-1};
        as.login(account, password, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                failure[0] = 0;
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {
                failure[0] = errorCode;
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException e) {
            }
        });
        ShadowLooper.idleMainLooper();
        return failure[0];
    }
}
