/*
 * Lets the user choose how to add a device: droidAdd opens the Wi-Fi setup screen and qrAdd opens
 * the QR scanner, each forwarding the current intent. onCreate registers the screen with the
 * application under its class name, then sets up the title bar, whose left icon closes only this
 * screen. The title is the same step-one title that AddDevicesActivity shows in add mode.
 */
package com.sybenix.video.device.activities;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velravik.localfile.ui.TitleBar;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.zbar.ZbarScanActivity;

public class AddTypeActivity extends BaseToolbarActivity {

    private AnimationDrawable anim;
    private ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_add_type);
        // The last add screen closes it by this name.
        VelravikApplication.mContext.setActiveContext(getClass().getName(), this);
        resumeData();
        iv = (ImageView) findViewById(R.id.header);
    }

    private void resumeData() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.showDivide(false);
        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView view) {
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(view)) {
                    finish();
                }
            }
        });
        titleBar.setTitle(R.string.add_device_step_one_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setHeaderView() {

    }

    public void droidAdd(View v) {
        ActivityUtil.start(AddTypeActivity.this, SetWifiActivity.class, getCurrentIntent());
    }

    public void qrAdd(View v) {
        // No ADD_TYPE extra is added here, unlike the wired path in AddDeviceSelectType, so the
        // scanner receives only what the current intent already holds.
        ActivityUtil.start(AddTypeActivity.this, ZbarScanActivity.class, getCurrentIntent());
    }
}
