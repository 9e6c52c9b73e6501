/*
 * Shows the logged-in account's details and lets the user change the nickname, change the password
 * or sign out. The nickname row starts AccountModifyActivity and the password row starts
 * SetPasswordActivity, both for a result. onActivityResult ignores request codes and branches on
 * the MODIFIED_TYPE extra of the returned intent instead. setDefault fetches the account detail
 * and fills the nickname row and VelravikApplication.nickname with the alias, or with the last
 * login name when the alias is empty. Signing out asks for confirmation and then calls
 * AccountService.logout.
 */
package com.sybenix.video.account.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.result.GetUserInfoResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.BitmapUtil;

import java.io.File;

public class AccountDetailActivity extends BaseToolbarActivity {
    /**
     * These values must match the identical constants in AccountModifyActivity, because the type
     * is passed to it and read back from the MODIFIED_TYPE extra.
     */
    private static final int TYPE_NICKNAME = 1;
    private static final int TYPE_TEL = 2;
    private static final int TYPE_EMAIL = 3;
    private static final int TYPE_PASSWORD = 4;

    private TextView nicknameValue;
    private TextView emailValue;
    private AccountService as;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        as = AccountService.getAccountService(this);
        initViews();
        setDefault();
    }

    private void initViews() {
        ViewGroup nicknamelayout = (ViewGroup) findViewById(R.id.nickname);
        TextView nicknameTitle = (TextView) nicknamelayout
                .findViewById(com.velravik.cloud.R.id.title);
        nicknamelayout.setOnClickListener(getModifyNicknameOnClickListener(TYPE_NICKNAME));
        nicknameTitle.setText(R.string.account_nickname);

        ViewGroup tellayout = (ViewGroup) findViewById(R.id.tel);
        // The phone row is set up but kept hidden.
        tellayout.setVisibility(View.GONE);
        tellayout.findViewById(android.support.design.R.id.right).setVisibility(View.INVISIBLE);
        TextView telTitle = (TextView) tellayout.findViewById(com.velravik.cloud.R.id.title);
        telTitle.setText(R.string.account_tel);

        ViewGroup emaillayout = (ViewGroup) findViewById(R.id.email);
        emaillayout.findViewById(android.support.design.R.id.right).setVisibility(View.INVISIBLE);
        TextView emailTitle = (TextView) emaillayout.findViewById(com.velravik.cloud.R.id.title);
        emailTitle.setText(R.string.account_title);
        ViewGroup passwordLayout = (ViewGroup) findViewById(R.id.reset_password);
        TextView passwordTitle = (TextView) passwordLayout.findViewById(com.velravik.cloud.R.id.title);
        passwordTitle.setText(R.string.account_modify_password);

        // Looks the nickname row up again by id. It is the same view as nicknamelayout above.
        nicknameValue = (TextView) findViewById(R.id.nickname).findViewById(R.id.value);
        emailValue = (TextView) emaillayout.findViewById(R.id.value);
        ViewGroup resetPswLayout = (ViewGroup) findViewById(R.id.reset_password);
        TextView resetPswValue = (TextView) resetPswLayout.findViewById(R.id.value);
        // The password row shows no value, only its title.
        resetPswValue.setText("");
        // 修改密码
        resetPswLayout.setOnClickListener(getModifyPasswordOnClickListener());
    }

    /**
     * 修改密码的OnClickListener
     *
     * @return
     */
    private View.OnClickListener getModifyPasswordOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountDetailActivity.this, SetPasswordActivity.class);
                // Request code 7 is not checked on return. The success toast appears only if the
                // returned intent carries MODIFIED_TYPE 4.
                intent.putExtra("VERIFY_TYPE", TYPE_PASSWORD);
                startActivityForResult(intent, 7);
            }
        };
    }

    /**
     * 修改昵称的OnClickListener
     *
     * @param modifyType
     * @return
     */
    private View.OnClickListener getModifyNicknameOnClickListener(final int modifyType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountDetailActivity.this, AccountModifyActivity.class);
                intent.putExtra("MODIFIED_TYPE", modifyType);
                // The result is routed by the MODIFIED_TYPE extra that AccountModifyActivity
                // echoes back, not by request code 8.
                startActivityForResult(intent, 8);
            }
        };
    }

    private void setDefault() {
        setTitlebar();

        as.getAccountDetail(new BaseSuccessResultHandler.onSuccessHander() {

            @Override
            public void handle(PlatformResult ret) {
                // The email row shows the last login account name, and that name is also the
                // nickname fallback.
                String username = GlobalPrefs.getPreferences(VelravikApplication.mContext).getLastLoginAccountName();
                nicknameValue.setText(TextUtils.isEmpty(((GetUserInfoResult) ret).getUserInfo().getAlias()) ? username : ((GetUserInfoResult) ret).getUserInfo().getAlias());
                // Cached so that AccountModifyActivity can prefill its field with the current
                // nickname.
                VelravikApplication.nickname = TextUtils.isEmpty(((GetUserInfoResult) ret).getUserInfo().getAlias()) ? username : ((GetUserInfoResult) ret).getUserInfo().getAlias();
                emailValue.setText(username);
            }
        });
    }

    /**
     * Has the signature of a layout android:onClick handler; nothing in the code here calls it.
     */
    public void signOut(View v) {
        newYesNoDialog(R.string.sign_out, R.string.confirm_sign_out,
                R.string.ensure, com.velravik.localfile.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button logs out; cancel just dismisses the dialog.
                        as.logout();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, for example when AccountModifyActivity finishes from its back button
        // without setting a result, changes nothing.
        if (data != null) {
            String result;

            // A missing extra reads as 0, which matches no type.
            if (data.getIntExtra("MODIFIED_TYPE", 0) == TYPE_NICKNAME) {
                result = data.getStringExtra("MODIFIED_TEXT");
                nicknameValue.setText(result);
                VelravikApplication.nickname = result;
            } else if (data.getIntExtra("MODIFIED_TYPE", 0) == TYPE_PASSWORD) {
                ToastUtil.showToast(R.string.tips_modify_password_succeed);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setHeaderView() {
        headerView = (ImageView) findViewById(R.id.header);
        // Uses the no-argument path, which is the current account's header file, unlike
        // AccountActivity, which passes an account name.
        if (new File(as.getLocalHeaderPath()).exists()) {
            headerView.setImageBitmap(BitmapUtil.getSmallBitmap(as.getLocalHeaderPath()));
        } else {
            headerView.setImageResource(R.drawable.default_header);
        }
        // Tapping the header is wired up by the base activity's handler.
        setHeaderOnClickListener(headerView);
    }
}
