/*
 * Screen where the user types a verification code that was sent to an email address or phone
 * number, for either registration or password reset. Intent extras VERIFY_TYPE and USERNAME pick
 * the flow and the address. setup starts a once-a-second countdown in mHandler that shows the
 * seconds left on the Get Code button and keeps it unclickable. When the count ends, the button
 * gets a listener that asks for a new code for the same flow and restarts the countdown. commit
 * checks the typed code for that flow, and on success the code is added to the intent and the same
 * intent is forwarded to SetPasswordActivity. The time field is shared by the handler ticks, the
 * button click and onDestroy.
 */
package com.sybenix.video.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.constant.VerifyType;
import com.velravik.video.sdk.platform.entity.Session;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.constants.ConstantValue;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.StringUtils;
import com.sybenix.video.util.ViewUtil;

public class VerifycodeInputActivity extends BaseToolbarActivity {
    /**
     * what value of the only message the countdown handler sends and acts on.
     */
    private static final int UPDATE_TIME = 1;

    private TextInputLayout verifycodeWapper;
    private Button mGetCode;
    private int verifyType;
    private String username;
    private String verifycode;
    /**
     * Seconds left before a new code may be requested; starts at 60 and is reset to 60 on each
     * resend.
     */
    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_verifycode);
        setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the keyboard on every return to the screen, not only on first creation.
        ViewUtil.showSoftInput(this, verifycodeWapper.getEditText());
    }


    /**
     * Makes the field focusable, focuses it and then asks the input method service to show the
     * keyboard for it.
     */
    private void popupKeyboard(EditText edit, Context context) {
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edit, 0);//显示键盘
    }

    @Override
    protected void onDestroy() {
        // Zeroing the count lets pending ticks run out. The next tick shows 0, decrements to -1
        // and sends one more tick. That tick sees a negative count, re-arms the button and sends
        // nothing further.
        time = 0;
        super.onDestroy();
    }

    private void setup() {
        if (getCurrentIntent() == null) {
            // When there is no intent, none of the setup below runs, so views and the countdown
            // stay unset.
            finish();
        } else {
            verifycodeWapper = (TextInputLayout) findViewById(R.id.til_verifycode);
            popupKeyboard(verifycodeWapper.getEditText(), this);
            // A missing extra yields -1.
            verifyType = getCurrentIntent().getIntExtra("VERIFY_TYPE", -1);
            username = getCurrentIntent().getStringExtra("USERNAME");
            TextView mTips = (TextView) findViewById(R.id.verifycode_tips);
            mTips.setText(getString(R.string.input_verifycode_tips) + username);
            // verifyType must be a valid index into verify_type_array. The same value selects the
            // request and check calls below.
            setupToolbar(getResources().getStringArray(R.array.verify_type_array)[verifyType]);
            mGetCode = (Button) findViewById(R.id.getCode);

            // The first tick comes one second later and shows 60. Later ticks count down until the
            // one that shows 1 brings time to 0 and ends the countdown, so 60 ticks in all.
            mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A negative count only comes from the onDestroy path described there; the button is
            // re-armed and no further tick is scheduled.
            if (time < 0) {
                reObainCode();
            } else {
                if (msg.what == UPDATE_TIME) {
                    mGetCode.setText(getString(R.string.cloud_service_req_price_again) + "(" + time + ")");
                    mGetCode.setTextColor(getResources().getColor(R.color.text_grey));
                    time--;
                    if (time == 0) {
                        reObainCode();
                    } else {
                        // Clearing the listener on every tick keeps the button inert for the whole
                        // countdown.
                        mGetCode.setOnClickListener(null);
                        // The next tick is only scheduled while the count is still above zero, so
                        // at most one tick is pending at a time.
                        sendEmptyMessageDelayed(UPDATE_TIME, 1000);
                    }
                }
            }
            super.handleMessage(msg);
        }

        // Re-arms the button with the resend listener, turns it blue and drops the seconds from
        // its label.
        private void reObainCode() {
            obainCode();
            mGetCode.setTextColor(getResources().getColor(R.color.light_blue));
            mGetCode.setText(getString(R.string.cloud_service_req_price_again));
        }

        private void obainCode() {
            mGetCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is reset before ticking restarts at the end of this click, and a
                    // second tap waits for the count like the ticks make it.
                    mGetCode.setOnClickListener(null);
                    time = 60;
                    mGetCode.setTextColor(getResources().getColor(R.color.text_grey));
                    UserType userType;
                    // Any username containing an @ is treated as an email address and anything
                    // else as a phone number. userType is only passed in the two registration
                    // cases.
                    if (username.contains("@")) {
                        userType = UserType.EMAIL;
                    } else {
                        userType = UserType.PHONE;
                    }

                    // Each case asks for a new code for the flow this screen was opened for. The
                    // two phone cases also pass the PHONE_CODE value stored in global preferences.
                    // Their success handlers are empty, so nothing changes on screen when a code
                    // is sent.
                    switch (verifyType) {
                        case ConstantValue.FORGOT_EMAIL:
                            as.getForgotEmailVerificationCode(username, new BaseSuccessResultHandler.onSuccessHander() {
                                @Override
                                public void handle(PlatformResult result) {

                                }
                            });
                            break;
                        case ConstantValue.FORGOT_PHONE:
                            as.getForgotPhoneVerificationCode(username, GlobalPrefs.getPreferences(VelravikApplication.mContext).getString("PHONE_CODE"), new BaseSuccessResultHandler.onSuccessHander() {
                                @Override
                                public void handle(PlatformResult result) {

                                }
                            });
                            break;
                        case ConstantValue.REGIST_EMAIL:
                            as.getRegistVerificationCode(username, userType, new BaseSuccessResultHandler.onSuccessHander() {
                                @Override
                                public void handle(PlatformResult result) {

                                }
                            });
                            break;
                        case ConstantValue.REGIST_PHONE:
                            as.getRegistVerificationCode(username, userType, GlobalPrefs.getPreferences(VelravikApplication.mContext).getString("PHONE_CODE"), new BaseSuccessResultHandler.onSuccessHander() {
                                @Override
                                public void handle(PlatformResult result) {

                                }
                            });
                            break;
                        // An unknown verifyType sends no request, but the countdown below still
                        // restarts.
                        default:
                            break;
                    }
                    // Restarts the countdown from the 60 set above.
                    mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);

                }
            });
        }

    };


    public void commit(View view) {
        verifycode = StringUtils.getEdtText(verifycodeWapper.getEditText());
        // An empty field only shows a toast; no check request is sent.
        if (TextUtils.isEmpty(verifycode)) {
            ToastUtil.showToast(R.string.regist_vetification_code_null);
        } else {
            // Each case checks the code against the flow it was requested for. The phone cases use
            // the overload with an extra empty string argument.
            switch (verifyType) {
                case ConstantValue.FORGOT_EMAIL:
                    Session.checkVerificationCode((short) 0, username,
                            VerifyType.USER_FIND_PWD_VERIFY, verifycode,
                            new BaseSuccessResultHandler(
                                    VerifycodeInputActivity.this, successHander));
                    break;
                case ConstantValue.FORGOT_PHONE:
                    Session.checkVerificationCode((short) 0, username, "",
                            VerifyType.USER_FIND_PWD_VERIFY, verifycode,
                            new BaseSuccessResultHandler(
                                    VerifycodeInputActivity.this, successHander));
                    break;
                // The registration cases mirror the password-reset cases, changing only the
                // VerifyType passed.
                case ConstantValue.REGIST_EMAIL:
                    Session.checkVerificationCode((short) 0, username,
                            VerifyType.USER_REGIST_VERIFY, verifycode,
                            new BaseSuccessResultHandler(
                                    VerifycodeInputActivity.this, successHander));
                    break;
                case ConstantValue.REGIST_PHONE:
                    Session.checkVerificationCode((short) 0, username, "",
                            VerifyType.USER_REGIST_VERIFY, verifycode,
                            new BaseSuccessResultHandler(
                                    VerifycodeInputActivity.this, successHander));
                    break;
                // An unknown verifyType sends no check, so nothing happens after the tap.
                default:
                    break;
            }
        }
    }

    /**
     * Runs once the code has been accepted. It forwards the current intent, which still carries
     * VERIFY_TYPE and USERNAME, with VERIFY_CODE added so the next screen knows the flow, the
     * address and the checked code.
     */
    private BaseSuccessResultHandler.onSuccessHander successHander = new BaseSuccessResultHandler.onSuccessHander() {
        @Override
        public void handle(PlatformResult result) {
            showProgress(VerifycodeInputActivity.this);
            getCurrentIntent().putExtra("VERIFY_CODE", verifycode);
            ActivityUtil.startActivityByIntent(VerifycodeInputActivity.this, SetPasswordActivity.class, getCurrentIntent());
            hideProgress(mCover);

        }
    };

    @Override
    public void setHeaderView() {

    }
}
