/*
 * Reads the last account, the sign-in history and the stored phone code from GlobalPrefs when the
 * screen is built, and sends every button through one click handler. That handler either signs in
 * through AccountService or asks it to send a code. A successful sign-in adds the account to the
 * comma-separated history before the main screen opens. A successful code request opens the code
 * screen with the chosen verification type and the account. The phone code picked in the country
 * screen is stored in prefs, and sendCode reads it from there, not from the label.
 */
package com.sybenix.video.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.constants.ConstantValue;
import com.sybenix.video.droidfu.activities.BetterDefaultActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.widget.ClearEditText;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.PatternMatchUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.entity.CountryCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sign-in: account (with the accounts signed in before in a drop-down) and password; success
 * opens the main screen. The typed account can also be registered or get a new password: a code
 * is sent to it and VerifycodeInputActivity takes it. A phone number goes with the country's phone
 * code ("PHONE_CODE"), picked in CountrySelectActivity.
 */
public class LoginActivity extends BetterDefaultActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks to tell the country picker's answer apart.
     */
    private static final int REQUEST_COUNTRY = 1;

    private ClearEditText mAccount;
    private EditText mPassword;
    private TextView mPhoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        GlobalPrefs prefs = GlobalPrefs.getPreferences(this);
        mAccount = (ClearEditText) findViewById(R.id.account);
        mPassword = (EditText) findViewById(R.id.password);
        mPhoneCode = (TextView) findViewById(R.id.phone_code);
        // The drop-down lists the accounts from historyAccounts, read once here; accounts added
        // later show up only when the screen is built again.
        mAccount.setAdapter(new AccAdapter(this, mAccount, historyAccounts()));
        mAccount.setThreshold(1);
        // The last account that signed in is filled in, so a returning user usually only has to
        // type the password.
        mAccount.setText(prefs.getLastLoginAccountName());
        // Shows the phone code stored by an earlier country pick, if one was ever made.
        mPhoneCode.setText(prefs.getString(ConstantValue.PHONE_CODE));
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        mPhoneCode.setOnClickListener(this);
    }

    /** The accounts signed in before, as GlobalPrefs keeps them: each followed by a comma. */
    private List<String> historyAccounts() {
        String history = GlobalPrefs.getPreferences(this).getHistoryAccountName();
        List<String> accounts = new ArrayList<>();
        if (!TextUtils.isEmpty(history)) {
            for (String account : Arrays.asList(history.split(","))) {
                if (!account.isEmpty()) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    @Override
    public void onClick(View v) {
        final String account = mAccount.getText().toString().trim();
        // The phone code button works even with the account field empty; every other button needs
        // an account first.
        if (v.getId() == R.id.phone_code) {
            startActivityForResult(new Intent(this, CountrySelectActivity.class), REQUEST_COUNTRY);
        } else if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(R.string.account_empty);
        } else if (v.getId() == R.id.login) {
            signIn(account, mPassword.getText().toString());
        } else {
            // Both register and forget_password reach this branch; only register asks for a
            // registration code, and anything else asks for a new password.
            sendCode(account, v.getId() == R.id.register);
        }
    }

    private void signIn(final String account, String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.account_or_password_empty);
            return;
        }
        showProgress(this);
        AccountService.getAccountService(this).login(account, password,
                new BaseSuccessResultHandler(this, new BaseSuccessResultHandler.onSuccessHander() {
                    @Override
                    public void handle(PlatformResult result) {
                        hideProgress(mCover);
                        // The account is added only when it is not already listed, so the history
                        // holds each account once, in order of first sign-in.
                        if (!historyAccounts().contains(account)) {
                            GlobalPrefs prefs = GlobalPrefs.getPreferences(LoginActivity.this);
                            String history = prefs.getHistoryAccountName();
                            // A null history counts as empty. The account is written with a
                            // trailing comma, the form historyAccounts splits.
                            prefs.putHistoryAccountName((history == null ? "" : history) + account + ",");
                        }
                        AccountService.startMainScreen(LoginActivity.this);
                    }
                }));
    }

    /** Sends a code for registering the account or for a new password, then asks for it. */
    private void sendCode(final String account, boolean register) {
        // Whether the account parses as an e-mail address decides both the code channel and the
        // verification type; anything else is treated as a phone number.
        final boolean email = PatternMatchUtil.isEmailAddress(account);
        String phoneCode = GlobalPrefs.getPreferences(this).getString(ConstantValue.PHONE_CODE);
        // Only a phone number needs a phone code, so an e-mail address goes on even when no
        // country was ever picked.
        if (!email && TextUtils.isEmpty(phoneCode)) {
            ToastUtil.showToast(R.string.choose_phone_code);
            return;
        }
        final int verifyType = register ? (email ? ConstantValue.REGIST_EMAIL : ConstantValue.REGIST_PHONE)
                : (email ? ConstantValue.FORGOT_EMAIL : ConstantValue.FORGOT_PHONE);
        BaseSuccessResultHandler.onSuccessHander sent = new BaseSuccessResultHandler.onSuccessHander() {
            @Override
            public void handle(PlatformResult result) {
                // The code screen opens only from this success handler, with the type and the
                // account it must pass on.
                startActivity(new Intent(LoginActivity.this, VerifycodeInputActivity.class)
                        .putExtra(ConstantValue.VERIFY_TYPE, verifyType).putExtra(ConstantValue.USERNAME, account));
            }
        };
        AccountService service = AccountService.getAccountService(this);
        // Each of the four branches matches one case of verifyType, so the code that is sent
        // agrees with the type handed to the next screen.
        if (register && email) {
            service.getRegistVerificationCode(account, UserType.EMAIL, sent);
        } else if (register) {
            service.getRegistVerificationCode(account, UserType.PHONE, phoneCode, sent);
        } else if (email) {
            service.getForgotEmailVerificationCode(account, sent);
        } else {
            service.getForgotPhoneVerificationCode(account, phoneCode, sent);
        }
    }

    /** The country picked: its phone code goes with a phone number from now on. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves both the stored code and the label
        // unchanged.
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
            String phoneCode = ((CountryCode) data.getSerializableExtra(ConstantValue.COUNTRYCODE)).getPhoneCode();
            // Stored before it is shown, because sendCode reads the code from prefs, not from the
            // label.
            GlobalPrefs.getPreferences(this).putString(ConstantValue.PHONE_CODE, phoneCode);
            mPhoneCode.setText(phoneCode);
        }
    }
}
