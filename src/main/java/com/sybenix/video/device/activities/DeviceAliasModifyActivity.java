/*
 * Lets the user rename one device. The edit field starts with the device's current alias, and
 * tapping the title bar's right text sends the new name to the platform through the session. Only
 * after the platform reports success is the name returned to the caller as the MODIFIED_TEXT
 * extra. On success it is also stored on the local device object and pushed to the application's
 * device copy and the service device list, and then the screen closes. An empty field is never
 * sent; a hint toast is shown instead, and the left title bar image closes without saving.
 */
package com.sybenix.video.device.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.common.utils.DensityConverter;
import com.velravik.common.utils.ToastUtil;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.Session;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.util.StringUtils;

public class DeviceAliasModifyActivity extends BaseDeviceActivity {

    /**
     * The alias is read from this field each time it is needed, both when the request is sent and
     * again when success arrives.
     */
    private EditText mUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews and setupTitleBar both look up views, so they must run after the layout is
        // set.
        setContentView(R.layout.modify_account);
        initViews();
        setupTitleBar();
    }

    private void initViews() {
        mUsername = (EditText) findViewById(R.id.et_username);
        // Caps the field at 20 characters; longer text is cut off by the filter rather than
        // rejected with a message.
        mUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter
                (20)});
        mUsername.setText(mDevice.getAlias());
        // The null check guards only the cursor move, since setText above treats null as empty
        // text; the cursor goes after the last character, e.g. alias "Hall" gives selection 4.
        if (mDevice.getAlias() != null) {
            mUsername.setSelection(mDevice.getAlias().length());
        }
    }

    private void setupTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView titleBarView) {
                // Title bar clicks are told apart by which view was hit; any view other than the
                // left image and the right text is ignored.
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(titleBarView)) {
                    DeviceAliasModifyActivity.this.finish();
                } else if (TitleBar.TitleBarView.RIGHT_TEXT_VIEW.equals(titleBarView)) {
                    // Only an empty field is blocked here; what counts as empty depends on the
                    // text StringUtils.getEdtText returns.
                    if (!TextUtils.isEmpty(StringUtils.getEdtText(mUsername)))
                        Session.getSession().setDeviceAlias(0, mDeviceId,
                                StringUtils.getEdtText(mUsername),
                                new BaseSuccessResultHandler(DeviceAliasModifyActivity.this, new BaseSuccessResultHandler.onSuccessHander() {
                                    @Override
                                    public void handle(PlatformResult result) {
                                        // Runs only when the platform call reports success, so the
                                        // caller gets RESULT_OK and the new alias, and the local
                                        // copies change, only once the server has accepted the
                                        // name.
                                        Intent intent = new Intent();
                                        intent.putExtra("MODIFIED_TEXT",
                                                StringUtils.getEdtText(mUsername));
                                        setResult(RESULT_OK, intent);
                                        ToastUtil.showToast(R.string
                                                .account_modify_success);
                                        // The device object is changed first so that updateDevice
                                        // receives an object already carrying the new alias.
                                        mDevice.setAlias(StringUtils.getEdtText(mUsername));
                                        VelravikApplication.mContext.updateDevice(mDevice);
                                        ServiceUtils.updateDeviceList(VelravikApplication.mContext);
                                        // setResult was called above, before finish, which is
                                        // needed for the result to reach the caller.
                                        finish();
                                    }
                                })
                        );

                    else
                        ToastUtil.showToast(R.string.save_name_tips);
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setTitle("");
        TextView title = (TextView) findViewById(com.velravik.cloud.R.id.title);
        // Create view
        TextView settings = new TextView(this);
        settings.setClickable(true);
        settings.setText(getString(R.string.modify_account_save));
        settings.setTextColor(getResources().getColor(R.color.light_blue));
        // Set layout params
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        layoutParams.setMargins(0, 0, DensityConverter.dp2px(this, 16), 0);
        settings.setLayoutParams(layoutParams);
        tb.addView(settings);
        tb.setNavigationIcon(getResources().getDrawable(com.velravik.localfile.R.drawable.local_file_back_black));
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(getString(R.string.modify_name_title));
        if (mDevice.getAlias() != null) {
            mUsername.setText(mDevice.getAlias());
            mUsername.setSelection(mDevice.getAlias().length());
        }
        setOnSaveListener(settings);
    }

    private void setOnSaveListener(TextView saveWapper) {
        saveWapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(StringUtils.getEdtText(mUsername)))
                    Session.getSession().setDeviceAlias(0, mDeviceId, StringUtils.getEdtText(mUsername),
                            new BaseSuccessResultHandler(DeviceAliasModifyActivity.this,
                                    new BaseSuccessResultHandler.onSuccessHander() {
                                        @Override
                                        public void handle(PlatformResult result) {
                                            Intent intent = new Intent();
                                            intent.putExtra("MODIFIED_TEXT",
                                                    StringUtils.getEdtText(mUsername));
                                            setResult(RESULT_OK, intent);
                                            ToastUtil.showToast(R.string
                                                    .account_modify_success);
                                            mDevice.setAlias(StringUtils.getEdtText(mUsername));
                                            VelravikApplication.mContext.updateDevice(mDevice);
                                            ServiceUtils.updateDeviceList(VelravikApplication.mContext);
                                            finish();
                                        }
                                    }));
                else
                    ToastUtil.showToast(R.string.save_name_tips);
            }
        });
    }

    /**
     * Appends an underscore to the tapped view's text and uses it as the alias, e.g. a view
     * showing "Room" gives "Room_" with the cursor after the underscore; v must be a TextView or
     * the cast throws.
     */
    public void chooseTips(View v) {
        TextView tv = (TextView) v;
        mUsername.setText(tv.getText() + "_");
        // The selection uses the field's actual length, which still holds if the 20-character
        // filter shortened the text.
        mUsername.setSelection(StringUtils.getEdtText(mUsername).length());
    }
}
