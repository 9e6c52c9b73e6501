package com.sybenix.video.device.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.velravik.common.preference.SsidPrefs;
import com.velravik.common.utils.NetUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.device.constant.WifiEnctype;

/**
 * The Wi-Fi a device is to join: the network the phone is on and its password, the one typed
 * before for that network filled in. Next sends them on with the intent: to the LAN search, which
 * runs AirLink; or, when an own device's network is reset ("SET_TYPE" 2, "deviceId"), by AirLink
 * straight to the wait for that device.
 */
public class SetWifiActivity extends BaseToolbarActivity {

    private String mSsid;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi);
        // The last add screen closes it by this name.
        VelravikApplication.mContext.setActiveContext(SetWifiActivity.class.getName(), this);
        setTitlebar();
        mPassword = (EditText) findViewById(R.id.set_wifi_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSsid = DeviceService.getDeviceService(this).getWifiName();
        ((TextView) findViewById(R.id.set_wifi_ssid)).setText(mSsid == null ? getString(R.string.set_wifi_none) : mSsid);
        if (mSsid != null) {
            mPassword.setText(SsidPrefs.getInstance(this).getSsidPwd(mSsid));
        }
    }

    @Override
    public void setHeaderView() {
    }

    public void next(View v) {
        if (TextUtils.isEmpty(mSsid)) {
            ToastUtil.showToast(R.string.set_wifi_none);
            return;
        }
        String password = mPassword.getText().toString();
        SsidPrefs.getInstance(this).putSsidInfo(mSsid, password);
        WifiEnctype enctype = WifiEnctype.getEnctype(NetUtil.getCapabilities(this, mSsid));
        Intent intent = getCurrentIntent();
        intent.putExtra("SSID", mSsid);
        intent.putExtra("SSID_PWD", password);
        intent.putExtra("WIFI_ENCTYPE", enctype);
        if (intent.getIntExtra("SET_TYPE", 1) == 2) {
            DeviceService.getDeviceService(this).startAirLink(intent.getStringExtra("deviceId"), mSsid, password,
                    enctype, 60 * 60 * 1000L, null);
            ActivityUtil.start(this, DeviceConnectActivity.class, intent);
        } else {
            ActivityUtil.start(this, SearchDeviceActivity.class, intent);
        }
    }
}
