package com.sybenix.video.account.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.droidfu.activities.BetterDefaultActivity;
import com.sybenix.video.pad.R;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.platform.base.PlatformResult;

/**
 * Sign-in: account and password; success opens the main screen.
 */
public class LoginActivity extends BetterDefaultActivity implements View.OnClickListener {

    private EditText mAccount;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAccount = (EditText) findViewById(R.id.account);
        mPassword = (EditText) findViewById(R.id.password);
        mAccount.setText(GlobalPrefs.getPreferences(this).getLastLoginAccountName());
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.account_or_password_empty);
            return;
        }
        showProgress(this);
        AccountService.getAccountService(this).login(account, password,
                new BaseSuccessResultHandler(this, new BaseSuccessResultHandler.onSuccessHander() {
                    @Override
                    public void handle(PlatformResult result) {
                        hideProgress(mCover);
                        AccountService.startMainScreen(LoginActivity.this);
                    }
                }));
    }
}
