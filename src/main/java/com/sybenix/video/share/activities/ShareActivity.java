/*
 * Lets the user share a device with another account. It rejects empty input and the signed-in
 * account's own name, sends an add-private-share request through the session, and reports the
 * result by toast, closing on success.
 */
package com.sybenix.video.share.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.util.StringUtils;

/**
 * The activity is itself the handler passed to shareDevice, so the three callbacks below answer
 * that request.
 */
public class ShareActivity extends Activity implements PlatformResultHandler {
    private EditText     mEtAccount;
    private Button       mCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        resumeData();
        initViews();
    }

    private void resumeData() {
        // The orientation comes from the caller, landscape by default.
        int screenOrientation = getIntent().getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Applied before the views are set up in onCreate.
        this.setRequestedOrientation(screenOrientation);
    }

    private void initViews() {
        mEtAccount = (EditText) findViewById(R.id.et_account);
        mCommit = (Button) findViewById(R.id.commit);
        mCommit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Both checks run before any request, so the user gets a toast and no network
                // call.
                if (TextUtils.isEmpty(StringUtils.getEdtText(mEtAccount))) {
                    ToastUtil.showToast(R.string.share_to_not_null);
                    return;
                }else if (com.velravik.cloud.utils.StringUtils.isEquals(StringUtils.getEdtText(mEtAccount),GlobalPrefs.getPreferences(ShareActivity.this).getCurrentAccName())){
                    ToastUtil.showToast(R.string.cant_share);
                }else {
                    share();
                }
            }
        });
    }

    private void share() {
        if (Session.getSession()!= null) {
            // The button is disabled until a callback re-enables it, which blocks double
            // submissions. With no session, nothing is sent and the button stays enabled.
            mCommit.setClickable(false);
            Session.getSession().shareDevice(2, getIntent().getStringExtra("deviceId"),
                    ShareActionType.ADD_PRIVATE_SHARE, StringUtils.getEdtText(mEtAccount), ShareActivity.this);
        }
    }

    public void onCommandExecFailure(PlatformResult result, int errorCode) {
        mCommit.setClickable(true);
        // Code 215 is only logged, with no toast; any other code shows its mapped platform
        // message.
        if (errorCode == 215) {
            Log.d("share","code = 215 and return");
        } else{
            Log.d("share","code = "+errorCode);
            ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
        }
    }
    public void onOtherFailure(PlatformResult result,
            HttpException exception) {
        mCommit.setClickable(true);
        // Reuses the command-failure path with -1, which shows the message mapped for -1, and then
        // a generic response-error toast, so two toasts appear.
        onCommandExecFailure(result, -1);
        ToastUtil.showToast(com.velravik.common.R.string.error_resp);
    }

    public void onSuccess(PlatformResult result) {  
        mCommit.setClickable(true);
        ToastUtil.showToast(com.velravik.localfile.R.string.share_success);
        // Refreshes share data before the screen closes.
        ServiceUtils.updateShare(this);
        finish();
    }

    public void dismiss(View v) {
        finish();
    }

}
