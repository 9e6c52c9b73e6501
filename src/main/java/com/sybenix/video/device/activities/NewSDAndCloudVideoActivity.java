/*
 * Hosts one NewSDAndCloudVideoFragment at a time and lets a radio group switch it between a cloud
 * source and the device's storage card source, starting with cloud. When no device matches the
 * deviceId extra, the activity finishes before any fragment is shown. The right title button
 * follows the mode held in mCurrFraType: in cloud mode it asks the fragment to open the cloud
 * service screen, and in card mode it opens NewDeviceSdInfoActivity. Landscape orientation hides
 * the title bar and goes fullscreen.
 */
package com.sybenix.video.device.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.velravik.video.sdk.cloud.storage.constant.CloudState;
import com.velravik.video.sdk.device.entity.DeviceDetails;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.pad.R;

public class NewSDAndCloudVideoActivity extends FragmentActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private String mdeviceId;
    private Device mDevice;
    private ImageButton mLeftBackIbtn, mRightSetting;
    private ProgressBar mProgressBar;
    private RadioGroup mRgSDCloud;
    //云视频
    private final int FRA_CLOUD_VIDEO = 10;
    //设备sd卡视频
    private final int FRA_SD_VIDEO = 11;

    private Fragment mCurFragment;
    private int mCurrFraType;
    private RelativeLayout mTitleBar;
    /**
     * Public, and passed unchanged to NewDeviceSdInfoActivity in card mode; while it is null, that
     * screen shows its empty view.
     */
    public DeviceDetails mDetails;

    public static void startActivity(Context context, String deviceId, int channel, DeviceType deviceType, long startTime, int source, int screenOrientation) {
        Intent start = new Intent(context, NewSDAndCloudVideoActivity.class);
        start.putExtra("deviceId", deviceId);
        start.putExtra("channel", channel);
        start.putExtra("deviceType", deviceType);
        start.putExtra("startTime", startTime);
        start.putExtra("source", source);
        start.putExtra("SCREEN_ORIENTATION", screenOrientation);
        context.startActivity(start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_sd_and_cloud_video);

        // initView must run first, because initListener and initData use the views it looks up;
        // initData comes last because it may call finish, and it shows the first fragment.
        initView();
        initListener();
        initData();

    }

    private void initListener() {
        mLeftBackIbtn.setOnClickListener(this);
        mRgSDCloud.setOnCheckedChangeListener(this);
        mRightSetting.setOnClickListener(this);
    }

    private void initData() {
        mdeviceId = getIntent().getStringExtra("deviceId");
        mDevice = VelravikApplication.getDevice(mdeviceId);
        // Later steps dereference mDevice in showStorageMediaByDeviceType and switchFragment, so
        // the activity ends here when no device is found.
        if (mDevice == null) {
            finish();
            return;
        }
        showStorageMediaByDeviceType();
        requestCloudInfo();
    }

    private void showStorageMediaByDeviceType() {
        RadioButton storageBtn = (RadioButton) findViewById(R.id.new_rb_sd_card);
        DeviceType deviceType = mDevice.getDeviceType();
        if (DeviceType.IPC.equals(deviceType)) {
            storageBtn.setText(R.string.sd_card);
        } else if (deviceType.name().contains("DVR") || deviceType.name().contains("NVR")) {
            storageBtn.setText(R.string.hard_disk);
        }
    }

    /**
     * 默认显示云视频
     */
    private void requestCloudInfo() {
        // Shows cloud mode directly without changing which radio button is checked.
        showProgressBar(false);
        switchFragment(FRA_CLOUD_VIDEO);
    }

    private void showProgressBar(boolean isShow) {
        // Visibility only moves between GONE and VISIBLE; a bar that is INVISIBLE is left
        // unchanged for either argument.
        if (mProgressBar.getVisibility() == View.GONE && isShow) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (mProgressBar.getVisibility() == View.VISIBLE && !isShow) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
        mLeftBackIbtn = (ImageButton) findViewById(R.id.title_left_back);
        mRgSDCloud = (RadioGroup) findViewById(R.id.new_cloud_sd_rg);
        mRightSetting = (ImageButton) findViewById(R.id.title_right_setting);

        mProgressBar = (ProgressBar) findViewById(R.id.new_sd_cloud_pb);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the resources' current configuration rather than newConfig; landscape hides the
        // title bar and sets the fullscreen and no-limits flags, and any other orientation undoes
        // both.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mTitleBar != null) {
                mTitleBar.setVisibility(View.GONE);
            }
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            if (mTitleBar != null) {
                mTitleBar.setVisibility(View.VISIBLE);
            }
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void initTitleBar() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handed to the fragment's onClickBack, so leaving by
        // hardware back depends on that fragment; the title back button still finishes directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCurFragment != null && mCurFragment instanceof NewSDAndCloudVideoFragment) {
            ((NewSDAndCloudVideoFragment) mCurFragment).onClickBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back:
                finish();
                break;
            case R.id.title_right_setting:
                gotobuyServiceOrSdInfo();
                break;
        }
    }

    //跳转到购买云服务界面或去sd卡控制界面
    public void gotobuyServiceOrSdInfo() {
        if (mCurrFraType == FRA_CLOUD_VIDEO) {
            if (mCurFragment instanceof NewSDAndCloudVideoFragment) {
                ((NewSDAndCloudVideoFragment) mCurFragment).onClickSeeToCloud();
            }
        } else if (mCurrFraType == FRA_SD_VIDEO) {
            NewDeviceSdInfoActivity.startActivity(this, mdeviceId, mDetails);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.new_rb_cloud_video:
                switchFragment(FRA_CLOUD_VIDEO);
                break;
            case R.id.new_rb_sd_card:
                switchFragment(FRA_SD_VIDEO);
                break;
        }
    }

    /**
     * 切换Fragment
     *
     * @param type
     */
    private void switchFragment(int type) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The mode is recorded before the type checks, so an unknown type changes mCurrFraType
        // while leaving the shown fragment in place.
        mCurrFraType = type;

        if (FRA_CLOUD_VIDEO == type) {
            mRightSetting.setImageResource(R.drawable.cloud_pay);
            // Each switch builds a new fragment instance and replaces the old one in the
            // container; commitAllowingStateLoss lets the commit happen even after state is saved,
            // though the change may then be lost on restore.
            mCurFragment = NewSDAndCloudVideoFragment.newInstance(NewSDAndCloudVideoFragment.SRC_FROM_PLATFORM);
            ft.replace(R.id.new_content_fl, mCurFragment);
            ft.commitAllowingStateLoss();
            // In cloud mode the button is hidden when the device has no cloud state info or
            // reports NOT_SUPPERT; otherwise its earlier visibility is kept, and card mode always
            // makes it visible again.
            if (mDevice.getCloudStateInfo() == null || mDevice.getCloudStateInfo().getCloudState() == CloudState.NOT_SUPPERT) {
                mRightSetting.setVisibility(View.GONE);
            }
        } else if (FRA_SD_VIDEO == type) {
            mRightSetting.setImageResource(R.drawable.pie_chart);
            mCurFragment = NewSDAndCloudVideoFragment.newInstance(NewSDAndCloudVideoFragment.SRC_FROM_SD);
            ft.replace(R.id.new_content_fl, mCurFragment);
            ft.commitAllowingStateLoss();
            mRightSetting.setVisibility(View.VISIBLE);
        }
    }

}
