/*
 * Edit screen for the account field chosen by the MODIFIED_TYPE intent extra. Only the nickname
 * type is editable: it prefills the field from VelravikApplication.nickname and arms the title
 * bar's right text as a save button. Save sends the text through AccountService.modifyNickname. On
 * success it updates the cached nickname and returns RESULT_OK with MODIFIED_TEXT and
 * MODIFIED_TYPE, which AccountDetailActivity reads. The email type only sets a title, and any
 * other type leaves the bar untitled and with no save action.
 */
package com.sybenix.video.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.droidfu.activities.BetterDefaultActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.StringUtils;

public class AccountModifyActivity extends BetterDefaultActivity {
    private static final int TYPE_NICKNAME = 1;
    private static final int TYPE_TEL = 2;
    private static final int TYPE_EMAIL = 3;
    private static final int TYPE_PASSWORD = 4;

    /**
     * Read from the intent; 0 when the extra is missing, which matches no case in setupTitleBar.
     */
    private int modifiedType;
    private EditText mUsername;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_account);
        initViews();
        // Runs after initViews, because it needs mUsername and modifiedType to be set.
        setupTitleBar();
    }

    private void initViews() {
        mUsername = (EditText) findViewById(R.id.et_username);
        // The layout's device-name tips are not for an account field.
        findViewById(R.id.name_tips).setVisibility(View.GONE);
        modifiedType = getCurrentIntent().getIntExtra("MODIFIED_TYPE", 0);
    }

    private void setupTitleBar() {
        TitleBar tb = (TitleBar) findViewById(R.id.title_bar);
        tb.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView titleBarView) {
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(titleBarView)) {
                    // Finishing here sets no result, so the caller receives a null intent.
                    finish();
                }
            }
        });

        switch (modifiedType) {
            case TYPE_NICKNAME:
                tb.setTitle(getString(R.string.modify_nickname_title));
                mUsername.setText(VelravikApplication.nickname);
                // Puts the cursor after the prefilled nickname.
                mUsername.setSelection(mUsername.getText().length());
                setOnSaveListener(tb.getRightTextView());
                break;
            case TYPE_EMAIL:
                tb.setTitle("Email");
                break;
        }

    }

    private void setModifyTypeViews(TitleBar tb, TextView saveWapper, int modifyType) {
        switch (modifyType) {
            case TYPE_NICKNAME:
                title.setText(getString(R.string.modify_nickname_title));
                mUsername.setText(VelravikApplication.nickname);
                mUsername.setSelection(VelravikApplication.nickname.length());
                setOnSaveListener(saveWapper);
                break;
            case TYPE_EMAIL:
                tb.setTitle("Email");
                break;
            default:
                break;
        }
    }

    private void setOnSaveListener(TextView saveWapper) {
        saveWapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a tip and sends no request.
                if (TextUtils.isEmpty(StringUtils.getEdtText(mUsername))) {
                    ToastUtil.showToast(R.string.save_nickname_tips);
                    return;
                }

                AccountService.getAccountService(AccountModifyActivity.this).modifyNickname(
                        StringUtils.getEdtText(mUsername), new BaseSuccessResultHandler.onSuccessHander() {
                            @Override
                            public void handle(PlatformResult ret) {
                                // The text is read again when the reply arrives, so edits made
                                // while waiting are what get cached and returned.
                                VelravikApplication.nickname = StringUtils
                                        .getEdtText(mUsername);

                                Intent intent = new Intent();
                                intent.putExtra("MODIFIED_TEXT",
                                        StringUtils.getEdtText(mUsername));
                                // Echoes the type so that the caller knows which field changed.
                                intent.putExtra("MODIFIED_TYPE", modifiedType);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
            }
        });
    }
}
