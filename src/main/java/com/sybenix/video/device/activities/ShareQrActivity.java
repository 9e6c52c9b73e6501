/*
 * Renders the device id as a QR bitmap and shows the id as text beneath it.
 */
package com.sybenix.video.device.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.QrCreateUtil;

/**
 * The device's QR code, large, for another account to scan.
 */
public class ShareQrActivity extends BaseDeviceActivity {

    /**
     * Passed as both width and height, so the generated code is square.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_qr);
        setTitlebar();
        ((ImageView) findViewById(R.id.qr_image)).setImageBitmap(QrCreateUtil.CreateQRImage(mDeviceId, QR_SIZE, QR_SIZE));
        ((TextView) findViewById(R.id.qr_device_id)).setText(mDeviceId);
    }
}
