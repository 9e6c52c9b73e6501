/*
 * Shows the settings rows of one device, identified by the "deviceId" intent extra: name, origin
 * account, QR code, factory, model and version. onCreate runs initData, prepareData, initViews and
 * createQr in that order, and createQr needs mQr, which initViews assigns. Name, origin and
 * version come from the device cached in VelravikApplication when there is one, and otherwise from
 * an asynchronous detail request. Factory and model come from a second asynchronous request that
 * prepareData sends every time. Tapping the QR row opens ShareQrActivity, and tapping the name of
 * a device not of type SHARE_WITH_ME opens the alias editor, whose result rewrites the name.
 */
package com.sybenix.video.device.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velravik.cloud.R;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.DeviceDetailInfo;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceDetailInfoResult;
import com.velravik.video.sdk.platform.result.GetDeviceOtherInfoResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.BitmapUtil;
import com.sybenix.video.util.QrCreateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备设置
 */
public class DeviceSettingsActivity extends BaseToolbarActivity {

    /**
     * Name row; its title TextView shows the alias, set from the cached device, the detail
     * response or the alias editor's result.
     */
    private View mName;

    private TextView nickname;

    private View mFrom;

    private View mQr;

    private View mFactory;

    private View mType;

    private View mVersion;

    /**
     * Id from the "deviceId" extra, used as the cache key, as the argument of both requests and as
     * the QR content.
     */
    private String mDeviceId;

    private DeviceService mDs;

    private int mDeviceChannel;

    /**
     * Null when the application has no device for mDeviceId; initViews then leaves the name row
     * without a click listener and the detail request fills the rows instead.
     */
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        prepareData();
        initViews();
        createQr();
    }

    @Override
    public void setHeaderView() {
    }

    private void initData() {
        mDeviceId = getCurrentIntent().getStringExtra("deviceId");
        mDevice = VelravikApplication.getDevice(mDeviceId);
        mDs = DeviceService.getDeviceService(this);
        // Without a cached device the details are fetched from the server; the callback writes
        // into rows that initViews assigns later in onCreate, so it relies on the response
        // arriving after onCreate returns.
        if (mDevice == null) {
            getDeviceDetailInfo();
        } else {
            // Example: a null type or IPC gives channel 1, and any other type gives 0; with no
            // cached device the field keeps its default of 0.
            mDeviceChannel = (mDevice.getDeviceType() == null || mDevice.getDeviceType() == DeviceType.IPC) ? 1 : 0;
        }
    }

    private void getDeviceDetailInfo() {
        Session.getSession().getDeviceDetailInfo(0, mDeviceId, new PlatformResultHandler() {
            private DeviceDetailInfo mDeviceDetailInfo;

            // An empty alias or owner shows as an empty string, and the version row is cleared.
            @Override
            public void onSuccess(PlatformResult r) {
                GetDeviceDetailInfoResult gddir = (GetDeviceDetailInfoResult) r;
                mDeviceDetailInfo = gddir.getDeviceDetailInfo();
                ((TextView) mName.findViewById(R.id.title)).setText(TextUtils.isEmpty(mDeviceDetailInfo.getAlias()) ? "" : mDeviceDetailInfo.getAlias());
                ((TextView) mFrom.findViewById(com.sybenix.video.pad.R.id.value)).setText(TextUtils.isEmpty(mDeviceDetailInfo.getOwnerAccount()) ? "" : mDeviceDetailInfo.getOwnerAccount());
                ((TextView) mVersion.findViewById(com.sybenix.video.pad.R.id.value)).setText("");
            }

            // Failures are ignored, so the rows keep the text initViews gave them.
            @Override
            public void onOtherFailure(PlatformResult result, HttpException exception) {

            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {

            }
        });
    }

    /**
     * Draws mDeviceId as an 80x80 QR bitmap and uses it as the background of the value view, which
     * is sized to the same 80 pixels; it needs initViews to have run.
     */
    private void createQr() {
        TextView qrText = (TextView) mQr.findViewById(com.sybenix.video.pad.R.id.value);
        qrText.setWidth(80);
        qrText.setHeight(80);
        qrText.setBackgroundDrawable(BitmapUtil.bitmapToDrawable(QrCreateUtil.CreateQRImage(mDeviceId, 80, 80)));
    }

    /**
     * Wraps the single id in a list because getDeviceOtherInfo takes a list of ids.
     */
    private void prepareData() {
        List<String> list = new ArrayList<String>();
        list.add(mDeviceId);
        getDeviceOtherInfo(list);
    }

    private void getDeviceOtherInfo(List<String> list) {
        mDs.getDeviceOtherInfo(list, new PlatformResultHandler() {

            @Override
            public void onSuccess(PlatformResult r) {
                // Only a getDeviceOtherInfo result is handled; its first entry belongs to the
                // single id that prepareData sent.
                if (r.getRequestCommand() == PlatformCmd.getDeviceOtherInfo) {
                    final DeviceOtherInfo mDeviceOtherInfo = ((GetDeviceOtherInfoResult) r).getDeviceOtherInfos()
                            .get(0);

                    // new Handler() binds to the looper of the thread that runs onSuccess, so the
                    // two rows are set in a later message on that thread.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            ((TextView) mFactory.findViewById(com.sybenix.video.pad.R.id.value)).setText(mDeviceOtherInfo.getFacName());
                            ((TextView) mType.findViewById(com.sybenix.video.pad.R.id.value)).setText(mDeviceOtherInfo.getProductCode());
                        }
                    });
                }
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException exception) {

            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {

            }
        });
    }

    private void initViews() {
        setContentView(com.sybenix.video.pad.R.layout.activity_device_settings);

        setTitlebar();

        mName = findViewById(com.sybenix.video.pad.R.id.setting_name);
        // Without a known device the name cannot be edited, so the arrow stays hidden
        if (mDevice == null || mDevice.getGetType() == GetType.SHARE_WITH_ME) {
            mName.findViewById(android.support.design.R.id.right).setVisibility(View.INVISIBLE);
        } else {
            mName.findViewById(android.support.design.R.id.right).setVisibility(View.VISIBLE);
        }

        // The QR row passes on the intent from getCurrentIntent, so ShareQrActivity gets the same
        // extras, deviceId included.
        mQr = findViewById(com.sybenix.video.pad.R.id.setting_qr);
        ((TextView) mQr.findViewById(R.id.title)).setText(com.sybenix.video.pad.R.string.qr_title);
        mQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startActivityByIntent(DeviceSettingsActivity.this, ShareQrActivity.class,
                        getCurrentIntent());
            }
        });

        // The origin, model, factory and version rows are display-only, so their arrows are
        // hidden; model and factory start empty until the other-info response fills them.
        mFrom = findViewById(com.sybenix.video.pad.R.id.setting_from);
        mFrom.findViewById(android.support.design.R.id.right).setVisibility(View.INVISIBLE);
        ((TextView) mFrom.findViewById(R.id.title)).setText(com.sybenix.video.pad.R.string.dev_info_origin);

        mType = findViewById(com.sybenix.video.pad.R.id.setting_type);
        mType.findViewById(android.support.design.R.id.right).setVisibility(View.INVISIBLE);
        ((TextView) mType.findViewById(R.id.title)).setText(com.sybenix.video.pad.R.string.dev_info_model);
        ((TextView) mType.findViewById(com.sybenix.video.pad.R.id.value)).setText("");

        mFactory = findViewById(com.sybenix.video.pad.R.id.setting_factory);
        mFactory.findViewById(android.support.design.R.id.right).setVisibility(View.INVISIBLE);
        ((TextView) mFactory.findViewById(R.id.title)).setText(com.sybenix.video.pad.R.string.dev_info_company);
        ((TextView) mFactory.findViewById(com.sybenix.video.pad.R.id.value)).setText("");

        mVersion = findViewById(com.sybenix.video.pad.R.id.setting_version);
        mVersion.findViewById(android.support.design.R.id.right).setVisibility(View.INVISIBLE);
        ((TextView) mVersion.findViewById(R.id.title)).setText(com.sybenix.video.pad.R.string.version_title);

        // With a cached device the rows are filled at once from it, and an empty alias shows as an
        // empty string.
        if (mDevice != null) {
            ((TextView) mName.findViewById(R.id.title)).setText(TextUtils.isEmpty(mDevice.getAlias()) ? "" : mDevice
                    .getAlias());
            ((TextView) mFrom.findViewById(com.sybenix.video.pad.R.id.value)).setText(mDevice.getOwnerAccount());
            ((TextView) mVersion.findViewById(com.sybenix.video.pad.R.id.value)).setText(mDevice.getApiVersion());

            // Only a device not shared with the user gets an editable name; request code 1 brings
            // the edited alias back through onActivityResult.
            if (mDevice.getGetType() != GetType.SHARE_WITH_ME) {
                mName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = getCurrentIntent();
                        intent.setClass(DeviceSettingsActivity.this, DeviceAliasModifyActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-null result data replaces the name, whatever the request or result code; a
        // missing "MODIFIED_TEXT" extra gives null text.
        if (data != null) {
            ((TextView) mName.findViewById(R.id.title)).setText(data.getStringExtra("MODIFIED_TEXT"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
