/*
 * Runs a camera preview and tries to decode a QR code in each frame until one is read. The decoded
 * text, trimmed, becomes the device id, and the preview stops so no later frame is handled. The id
 * is put into the intent passed on: a WireConnect add goes to DeviceConnectActivity, which is also
 * told to open AddDeviceSuccessActivity next, and any other type goes to SetWifiActivity. The
 * scanner then finishes.
 */
package com.sybenix.video.zbar;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sybenix.video.device.activities.AddDeviceSelectType;
import com.sybenix.video.device.activities.AddDeviceSuccessActivity;
import com.sybenix.video.device.activities.DeviceConnectActivity;
import com.sybenix.video.device.activities.SetWifiActivity;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.velravik.video.sdk.device.PhoneCamera;

/**
 * Reads a device id from the QR code on the device through the camera. A device on a cable
 * ("ADD_TYPE" WireConnect) is then waited for until it is online and named and added; any other
 * device first gets the Wi-Fi.
 */
public class ZbarScanActivity extends BaseToolbarActivity implements PhoneCamera.PreviewCallback {

    /**
     * Opened in onCreate; its preview runs only between onResume and onPause.
     */
    private PhoneCamera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbar_scan);
        setTitlebar();
        mCamera = PhoneCamera.open();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Frames arrive at onPreviewFrame until stopPreview.
        mCamera.startPreview(this);
    }

    @Override
    protected void onPause() {
        mCamera.stopPreview();
        super.onPause();
    }

    @Override
    public void setHeaderView() {
    }

    @Override
    public void onPreviewFrame(byte[] nv21, int width, int height) {
        String deviceId;
        try {
            // The whole frame, uncropped and unmirrored, is the luminance source; the binarized
            // image goes to the QR reader.
            deviceId = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false)))).getText().trim();
        } catch (ReaderException e) {
            // A frame without a readable code is skipped, and the next frame is tried.
            return;
        }
        mCamera.stopPreview();
        Intent intent = getCurrentIntent();
        intent.putExtra("deviceId", deviceId);
        // ADD_TYPE is read from the same intent the device id was just put into.
        if (intent.getSerializableExtra("ADD_TYPE") == AddDeviceSelectType.ConnectType.WireConnect) {
            intent.putExtra("nextClassName", AddDeviceSuccessActivity.class);
            ActivityUtil.start(this, DeviceConnectActivity.class, intent);
        } else {
            ActivityUtil.start(this, SetWifiActivity.class, intent);
        }
        // Finishing removes the scanner, so Back does not return to it.
        finish();
    }
}
