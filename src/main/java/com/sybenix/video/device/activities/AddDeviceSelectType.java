/*
 * Lets the user pick a wired or wireless connection in one of two modes read from the launching
 * intent: adding a new device (type 1, the default) or resetting the network of an existing device
 * (type 2, which also carries the device ID). onCreate binds the title bar and both buttons, then
 * initData reads the mode. onNewIntent stores the new intent and reads it again, so a reused
 * instance follows the newest request. onClick routes each button by mode: wireless goes to
 * AddDevicesActivity or AddTypeActivity, and wired goes to AddDeviceWireFailure or the QR scanner.
 */
package com.sybenix.video.device.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velravik.localfile.ui.TitleBar;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.zbar.ZbarScanActivity;

public class AddDeviceSelectType extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * 界面类型
     */
    public static final String INTENT_EXTRA_TYPE = "intent_type";
    /**
     * 设置网络界面
     */
    public static final int INTENT_TYPE_SET_NET = 2;
    /**
     * 添加设备界面
     */
    public static final int INTENT_TYPE_ADD_DEVICE = 1;
    /**
     * 设备ID， 设置网络时该字段有效
     */
    public static final String INTENT_EXTRA_DEVICE_ID = "device_id";
    private Button mWireConnectBt;

    /**
     * Connection kinds with numeric codes, wireless 1 and wired 2; the wired value goes into the
     * scanner's intent as a Serializable extra, since Java enums are Serializable.
     */
    public static enum ConnectType {
        WirelessConnect(1), WireConnect(2);
        ConnectType(int value) {
            this.code = value;
        }
        int code;
    }

    private Button mWirelessConnect;


    private int mIntentType = INTENT_TYPE_ADD_DEVICE;
    /**
     * Refreshed only when the mode is network reset; in add mode it keeps whatever value it held
     * before.
     */
    private String mDeviceId = "";

    @Override
    public void setHeaderView() {

    }

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_select_add_type);
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent must be stored first because initData reads getIntent(); otherwise the
        // previous extras would be read again.
        setIntent(intent);
        initData();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.showDivide(false);
        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView view) {
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(view)) {
                    finish();
                }
            }
        });

        mWireConnectBt = (Button) findViewById(R.id.wire_connection_bt);
        mWirelessConnect = (Button) findViewById(R.id.wireless_connection_bt);
        mWireConnectBt.setOnClickListener(this);
        mWirelessConnect.setOnClickListener(this);
    }

    private void initData() {
        if (getIntent() != null) {
            mIntentType = getIntent().getIntExtra(INTENT_EXTRA_TYPE,
                    INTENT_TYPE_ADD_DEVICE);
            if (mIntentType == INTENT_TYPE_SET_NET) {
                // getStringExtra gives null here if the caller left the extra out.
                mDeviceId = getIntent().getStringExtra(INTENT_EXTRA_DEVICE_ID);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wireless_connection_bt:
                if (mIntentType == INTENT_TYPE_SET_NET) {
                    //重设网络
                    Intent it = new Intent();
                    // SET_TYPE 2 switches AddDevicesActivity to its network-reset layout and sends
                    // its next button to SetWifiActivity.
                    it.putExtra("SET_TYPE", 2);
                    it.putExtra("deviceId", mDeviceId);
                    ActivityUtil.startActivityByIntent(this, AddDevicesActivity.class, it);
                } else {
                    Intent intentWireless = new Intent(this, AddTypeActivity.class);
                    startActivity(intentWireless);
                }
                break;
            case R.id.wire_connection_bt:
                if (mIntentType == INTENT_TYPE_SET_NET) {
                    Intent intent = new Intent();
                    // Both screens use the same extra key and values, so AddDeviceWireFailure
                    // opens in its reduced network-reset form.
                    intent.putExtra(AddDeviceWireFailure.INTENT_EXTRA_TYPE, AddDeviceWireFailure.INTENT_TYPE_SET_NET);
                    ActivityUtil.start(this, AddDeviceWireFailure.class, intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("ADD_TYPE", ConnectType.WireConnect);
                    ActivityUtil.start(this, ZbarScanActivity.class,intent);
                }

                break;
            default:
                // IDs other than the two buttons are passed on to the base class handler.
                super.onClick(v);
                break;
        }
    }

}
