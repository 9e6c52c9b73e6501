/*
 * Reads VERIFY_TYPE once when the screen is built; it decides the title, whether the old password
 * field shows, and which request commit sends. Changing the password goes through the current
 * session and saves the new password in prefs. Registering or resetting calls Session.setPassword
 * with the account and code from the intent. Both show progress before the request and hide it in
 * their success handler, which then closes the screen.
 */
package com.sybenix.video.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.constants.ConstantValue;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.VerifyType;
import com.velravik.video.sdk.platform.entity.Session;

/**
 * Sets a password. VERIFY_TYPE 0 to 3 come from VerifycodeInputActivity with USERNAME and the
 * checked VERIFY_CODE: 0 and 1 replace a forgotten password, 2 and 3 register the account, and
 * both lead back to sign-in. 4 changes the signed-in account's password, given the present one,
 * and answers RESULT_OK with MODIFIED_TYPE 4.
 */
public class SetPasswordActivity extends BaseToolbarActivity {

    private int verifyType;
    private EditText mOldPassword;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        // With no VERIFY_TYPE extra the value is -1, which matches none of the branches below that
        // expect 0 to 4.
        verifyType = getCurrentIntent().getIntExtra(ConstantValue.VERIFY_TYPE, -1);
        mOldPassword = (EditText) findViewById(R.id.old_password);
        mPassword = (EditText) findViewById(R.id.password);
        if (verifyType == ConstantValue.RESET_PASSWORD) {
            setupToolbar(getString(R.string.account_modify_password));
        } else {
            // The title is entry verifyType of verify_type_array, so the array's order must follow
            // VERIFY_TYPE 0 to 3.
            setupToolbar(getResources().getStringArray(R.array.verify_type_array)[verifyType]);
            // Only a password change needs the present password; the other flows prove the account
            // with the code instead.
            mOldPassword.setVisibility(View.GONE);
        }
    }

    public void commit(View view) {
        String oldPassword = mOldPassword.getText().toString();
        final String password = mPassword.getText().toString();
        // A new password is always required; the old one only when changing the password of the
        // signed-in account.
        if (TextUtils.isEmpty(password)
                || (verifyType == ConstantValue.RESET_PASSWORD && TextUtils.isEmpty(oldPassword))) {
            ToastUtil.showToast(R.string.password_empty);
            return;
        }
        showProgress(this);
        if (verifyType == ConstantValue.RESET_PASSWORD) {
            Session.getSession().modifyPassword(0, oldPassword, password, new BaseSuccessResultHandler(this,
                    new BaseSuccessResultHandler.onSuccessHander() {
                        @Override
                        public void handle(PlatformResult result) {
                            // Sign-in at the next start uses the remembered password.
                            GlobalPrefs prefs = GlobalPrefs.getPreferences(SetPasswordActivity.this);
                            prefs.putCurrentAccPwd(password);
                            // Saved both as the current password and under the current account's
                            // name, the same two places AccountService.login fills.
                            prefs.putAccountPwd(prefs.getCurrentAccName(), password);
                            hideProgress(mCover);
                            // The caller reads MODIFIED_TYPE to see which change came back.
                            setResult(RESULT_OK, new Intent().putExtra("MODIFIED_TYPE", ConstantValue.RESET_PASSWORD));
                            finish();
                        }
                    }));
            return;
        }
        // With forgot types 0 and 1 below REGIST_EMAIL, and register types 2 and 3 at or above it,
        // one comparison picks the flow.
        final boolean forgot = verifyType < ConstantValue.REGIST_EMAIL;
        // The account and the checked code come from the intent that VerifycodeInputActivity
        // started, not from anything typed on this screen.
        Session.setPassword((short) 0, getCurrentIntent().getStringExtra(ConstantValue.USERNAME),
                forgot ? VerifyType.USER_FIND_PWD_VERIFY : VerifyType.USER_REGIST_VERIFY,
                getCurrentIntent().getStringExtra(ConstantValue.VERIFY_CODE), password,
                new BaseSuccessResultHandler(this, new BaseSuccessResultHandler.onSuccessHander() {
                    @Override
                    public void handle(PlatformResult result) {
                        hideProgress(mCover);
                        ToastUtil.showToast(forgot ? R.string.reset_password_succeed : R.string.regist_succeed);
                        // Back to sign-in, closing the screens of this flow above it.
                        Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }));
    }

    @Override
    public void setHeaderView() {
    }
}
