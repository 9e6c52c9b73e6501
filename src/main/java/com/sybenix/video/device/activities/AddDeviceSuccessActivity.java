/*
 * Final step of adding a device: it shows the new device's ID and photo and asks for a nickname.
 * confirm sends the add request through DeviceService. On success it refreshes the device list,
 * closes the Wi-Fi setup screen and marks the device as ADDED_BY_ME in the shared superDeviceMap.
 * If the map still holds other devices that are not added, a dialog offers to go back to the
 * search results. Otherwise enterHome closes the add-flow screens and opens the video home screen.
 * Request failures are reported as toasts or handed to HttpExceptionHandler.
 */
package com.sybenix.video.device.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceOtherInfoResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.entities.SuperDevice;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.FourSplitVideoActivity1;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.BitmapUtil;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.util.HttpExceptionHandler;
import com.sybenix.video.util.ProtectController;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.util.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddDeviceSuccessActivity extends BaseToolbarActivity {

    /**
     * Read from the "deviceId" extra; used for the ID label, the photo lookup, the add request and
     * for matching entries in the shared device map.
     */
    private String mDeviceId;
    private ImageView mIv;

    private EditText mNickName;

    @Override
    public void setHeaderView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_activity_linksussess);
        setupToolbar(getString(R.string.connect_title), getResources().getColor(com.velravik.localfile.R.color.white), getResources().getColor(R.color.light_blue));
        // resumeData must run before initViews, which prints mDeviceId into the ID label.
        resumeData();
        initViews();
    }

    private void initViews() {
        TextView mDeviceIdTv = (TextView) findViewById(R.id.add_device_id);
        mDeviceIdTv.setText("ID: " + mDeviceId);
        mNickName = (EditText) findViewById(R.id.add_device_et_nickname);
        setupButtomBar();
    }

    /**
     * Marks the install and network steps of the progress bar as done (text cleared, done
     * background, grey tip) and highlights the link step in blue.
     */
    private void setupButtomBar() {
        TextView install = (TextView) findViewById(R.id.add_device_install_bg);
        install.setText("");
        install.setBackgroundResource(R.drawable.add_device_done);

        TextView net = (TextView) findViewById(R.id.add_device_setup_net_bg);
        net.setText("");
        net.setBackgroundResource(R.drawable.add_device_done);

        ((TextView) findViewById(R.id.add_device_install_tip)).setTextColor(getResources().getColor(R.color.color_999999));
        ((TextView) findViewById(R.id.add_device_setup_net_tip)).setTextColor(getResources().getColor(R.color.color_999999));

        ((TextView) findViewById(R.id.add_device_link_bg)).setBackgroundResource(R.drawable.add_device_circle_blue);
        ((TextView) findViewById(R.id.add_device_link_tip)).setTextColor(getResources().getColor(R.color.light_blue));
    }

    private void resumeData() {
        mDeviceId = getCurrentIntent().getStringExtra("deviceId");

        mIv = (ImageView) findViewById(R.id.add_device_sucess_img);

        // Requests extra info for this one device. On success the first entry's photo path is
        // shown through BitmapUtil, while a null first entry or either failure shows the happy
        // image. A null or empty list leaves the image as the layout set it.
        Session.getSession().getDeviceOtherInfo(0, Arrays.asList(new String[]{mDeviceId}), new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                GetDeviceOtherInfoResult res = (GetDeviceOtherInfoResult) result;
                List<DeviceOtherInfo> deviceOtherInfos = res.getDeviceOtherInfos();
                if (deviceOtherInfos != null && deviceOtherInfos.size() != 0) {
                    DeviceOtherInfo otherInfo = deviceOtherInfos.get(0);
                    if (otherInfo != null) {
                        BitmapUtil.setDeviceHeader(AddDeviceSuccessActivity.this, mIv, mDeviceId, otherInfo.getPhotoPath());
                    } else {
                        mIv.setImageResource(R.drawable.add_device_happy);
                    }
                }
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException exception) {
                mIv.setImageResource(R.drawable.add_device_happy);
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {
                mIv.setImageResource(R.drawable.add_device_happy);
            }
        });
    }

    /**
     * Adds the device under the typed nickname; an empty nickname only shows a toast and sends no
     * request.
     */
    public void confirm(View v) {
        // lastTimestamp holds the time of the last accepted press, and ProtectController decides
        // from it and the current time whether this press goes on. This keeps rapid taps from
        // sending several add requests.
        if (!ProtectController.isPressable(lastTimestamp, System.currentTimeMillis()))
            return;
        lastTimestamp = System.currentTimeMillis();

        if (TextUtils.isEmpty(StringUtils.getEdtText(mNickName))) {
            ToastUtil.showToast(R.string.add_device_name_empty);
        } else {
            DeviceService.getDeviceService(this).addDevice(mDeviceId,
                    StringUtils.getEdtText(mNickName),
                    new PlatformResultHandler() {
                        @Override
                        public void onSuccess(PlatformResult result) {
                            // Uses the application context, since this activity finishes shortly
                            // after.
                            ServiceUtils.updateDeviceList(VelravikApplication.mContext);

                            //移除配网页面
                            VelravikApplication.mContext.resetAndfinishActiveContext(SetWifiActivity.class.getName());
                            ToastUtil.showToast(R.string.add_device_ok);

                            // Every map entry whose device ID equals the new one is set to
                            // ADDED_BY_ME, so checkHasOtherDevice below no longer counts it.
                            Set<String> keySet = VelravikApplication.superDeviceMap.keySet();
                            Iterator<String> iterator = keySet.iterator();
                            while (iterator.hasNext()) {
                                String next = iterator.next();
                                SuperDevice sd = VelravikApplication.superDeviceMap.get(next);
                                if (sd.getDeviceId().equals(mDeviceId)) {
                                    sd.getDeviceAddState().setAddType(AddType.ADDED_BY_ME);
                                }
                            }
                            // When other devices are still not added, yes reopens
                            // SearchDeviceResultActivity with this intent and finishes here, and
                            // no goes home as in the plain case.
                            if (checkHasOtherDevice()) {
                                newYesNoDialog(R.string.go_on_add_title, R.string.go_on_add_msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityUtil.startActivityByIntent(AddDeviceSuccessActivity.this, SearchDeviceResultActivity.class, getCurrentIntent());
                                        AddDeviceSuccessActivity.this.finish();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        enterHome();
                                    }
                                }).show();
                            } else {
                                enterHome();
                            }
                        }

                        @Override
                        public void onOtherFailure(PlatformResult result, HttpException exception) {
                            HttpExceptionHandler.handle(AddDeviceSuccessActivity.this, exception);
                        }

                        @Override
                        public void onCommandExecFailure(PlatformResult result, int errorCode) {
                            // The platform's error code is shown as its mapped message.
                            ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
                        }
                    });
        }
    }

    /**
     * Finishes each screen registered under these class names, including any earlier home screen,
     * then starts a fresh FourSplitVideoActivity1 and finishes itself, so back does not lead into
     * the add flow.
     */
    private void enterHome() {
        VelravikApplication.mContext.resetAndfinishActiveContext(FourSplitVideoActivity1.class.getName()); //移除之前的Activity
        VelravikApplication.mContext.resetAndfinishActiveContext(AddTypeActivity.class.getName());
        VelravikApplication.mContext.resetAndfinishActiveContext(AddDevicesActivity.class.getName());
        VelravikApplication.mContext.resetAndfinishActiveContext(SetWifiActivity.class.getName());

        ActivityUtil.start(AddDeviceSuccessActivity.this, FourSplitVideoActivity1.class);
        finish();
    }

    /**
     * Returns true at the first device in the shared map that is still NO_ADDED and is not the one
     * just added. For example, with map {A: ADDED_BY_ME, B: NO_ADDED} and mDeviceId A, it returns
     * true because of B.
     */
    public boolean checkHasOtherDevice() {
        Set<String> keySet = VelravikApplication.superDeviceMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            SuperDevice sd = VelravikApplication.superDeviceMap.get(iterator.next());
            if (sd.getDeviceAddState().getAddType() == AddType.NO_ADDED && !sd.getDeviceId().equals(mDeviceId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Fills the nickname with the tapped tip's text plus an underscore and puts the cursor at the
     * end; a tip "Door" gives "Door_" with the cursor at 5.
     */
    public void chooseTips(View v) {
        TextView tv = (TextView) v;
        mNickName.setText(tv.getText() + "_");
        mNickName.setSelection(StringUtils.getEdtText(mNickName).length());
    }

    /**
     * Starts at zero, before any press has been accepted.
     */
    long lastTimestamp = 0;
}
