/*
 * Shows one device's storage card. It reads the device and its details from the starting intent,
 * then shows either the capacity view or the empty view. When the details report a size above
 * zero, a short background delay hands off to handleSdInfo, which turns size and free space into
 * percentages and a sweep angle for SdCardView. The format button opens a confirmation dialog; on
 * confirm it sends a format request over the device connection, and on success it marks the whole
 * card free and redraws.
 */
package com.sybenix.video.device.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.cloud.utils.StringUtils;
import com.velravik.video.sdk.device.entity.DeviceDetails;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.pad.R;
import com.sybenix.video.widget.SdCardView;

public class NewDeviceSdInfoActivity extends Activity implements View.OnClickListener {
    private SdCardView mSdCardView;
    private TextView mTvRongliang, mTvZhuangtai, mTvYinglu, mTvShenyu;
    private TextView mBtnGeShiHua;
    private DeviceDetails mDetailInfo;
    private ProgressBar mProgressBar;
    private View mEmptyView;
    private Device mDevice;

    /**
     * deviceId must name a device known to VelravikApplication, because onCreate dereferences the
     * looked-up device without a null check. details may be null, and then the empty view is
     * shown.
     */
    public static void startActivity(final Activity activity, String deviceId, DeviceDetails deviceDetails) {
        Intent start = new Intent(activity, NewDeviceSdInfoActivity.class);
        start.putExtra("deviceId", deviceId);
        start.putExtra("details", deviceDetails);
        activity.startActivity(start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_info);
        Intent intent = getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        mDevice = VelravikApplication.getDevice(deviceId);
        mDetailInfo = (DeviceDetails) intent.getSerializableExtra("details");
        VelravikApplication.getDevice(deviceId);

        View content = findViewById(R.id.content);

        // The empty-content stub is inflated in every case, so mEmptyView is never null later,
        // even when the capacity view is the one shown; showNoExternalStorageTip depends on this.
        mEmptyView = ((ViewStub) findViewById(R.id.empty_content)).inflate();

        ImageButton mIbtnBack = (ImageButton) findViewById(R.id.sd_card_info_left_back);
        mBtnGeShiHua = (TextView) findViewById(R.id.title_right_ge_shi_hua);

        mIbtnBack.setOnClickListener(this);
        mBtnGeShiHua.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.pb_ge_shi_hua);
        mSdCardView = (SdCardView) findViewById(R.id.sd_card_view);
        mTvRongliang = (TextView) findViewById(R.id.tv_val_rongliang);
        mTvZhuangtai = (TextView) findViewById(R.id.tv_val_zhuangtai);
        mTvYinglu = (TextView) findViewById(R.id.tv_val);
        mTvShenyu = (TextView) findViewById(R.id.tv_val_sheng_yu_space);

        // The card counts as present only when the reported size is strictly above zero; a null
        // details extra and a size of zero or less both lead to the empty view.
        if (mDetailInfo != null) {
            boolean isHasSd = mDetailInfo.getSdcardSize() > 0;
            if (isHasSd) {
                mEmptyView.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                requestDeviceSdCardInfo();
            } else {
                content.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                // With no card there is nothing to format, so the format button is cleared and
                // hidden.
                mBtnGeShiHua.setText("");
                mBtnGeShiHua.setVisibility(View.GONE);
            }
        } else {
            content.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mBtnGeShiHua.setText("");
            mBtnGeShiHua.setVisibility(View.GONE);
        }
        // Runs in every branch, so the empty view's texts are set even when the capacity view is
        // shown.
        showNoExternalStorageTip();
    }

    private void showNoExternalStorageTip() {
        TextView t_tv = (TextView) mEmptyView.findViewById(R.id.t_tv);
        TextView t_t_tv = (TextView) mEmptyView.findViewById(R.id.t_t_tv);
        DeviceType deviceType = mDevice.getDeviceType();
        if (DeviceType.IPC.equals(deviceType)) {
            t_tv.setText(R.string.your_device_have_no_sdcard);
            t_t_tv.setText(R.string.insert_sdcard_need_restart);
            t_tv.setTextColor(0xffcccccc);
            t_t_tv.setTextColor(0xffcccccc);
        } else if (deviceType.name().contains("DVR") || deviceType.name().contains("NVR")) {
            t_tv.setText(R.string.your_device_have_no_disk);
            t_t_tv.setText(R.string.insert_disk_need_restart);
            t_tv.setTextColor(0xffcccccc);
            t_t_tv.setTextColor(0xffcccccc);
        }
    }

    /**
     * Sleeps 200 ms on a background thread and then calls handleSdInfo from onPostExecute on the
     * UI thread, so the values are filled in shortly after onCreate returns rather than during it.
     */
    private void requestDeviceSdCardInfo() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(200);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                handleSdInfo();
            }
        }.execute();
    }

    private void handleSdInfo() {
        if (mDetailInfo != null) {
            if (mDetailInfo.getSdcardSize() > 0) {
                long sdCardSize = mDetailInfo.getSdcardSize();
                String mTotalSize = StringUtils.formatFileSizeFF(sdCardSize);
                // Only reached with a size above zero, so the divisor is never zero; the cast
                // truncates. For example, size 32000 with 8000 free gives 0.25 * 100 = 25 percent
                // free, so used is 75.
                int freePercent = (int) (Double.parseDouble("" + mDetailInfo.getSdcardFree()) / Double.parseDouble("" + sdCardSize) * 100);
                int usedPercent = 100 - freePercent;

                // The used share becomes a sweep angle out of 360: 75 percent gives 0.75 * 360 =
                // 270, and a fully free card gives 0.
                mSdCardView.setProgress(((int) (usedPercent * 1.0f / 100.0f * 360.0f)), mTotalSize);
                mTvRongliang.setText(mTotalSize);
                mTvZhuangtai.setText(R.string.normal);
                mTvYinglu.setText(usedPercent + "%");
                mTvShenyu.setText(freePercent + "%");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sd_card_info_left_back:
                finish();
                break;
            case R.id.title_right_ge_shi_hua:
                requestGeShiHua();
                break;
        }
    }

    private void requestGeShiHua() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewDeviceSdInfoActivity.this);
        builder.setTitle(R.string.caution);
        builder.setMessage(R.string.sure_format_sdcard);

        builder.setPositiveButton(R.string.format, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button stays hidden while the request runs, so no second request can start
                // from it until one of the callbacks shows it again.
                mBtnGeShiHua.setVisibility(View.GONE);
                dialog.dismiss();
                mProgressBar.setVisibility(View.VISIBLE);
                int mSdCardId = 0;
                // The card index passed to formatSdcard is 1 for IPC and DOOR_BELL types and 0 for
                // every other type; the first argument, 10, is passed as is.
                if (mDevice.getDeviceType() == DeviceType.IPC || mDevice.getDeviceType() == DeviceType.DOOR_BELL) {
                    mSdCardId = 1;
                }
                mDevice.getConnection().formatSdcard(10, mSdCardId, new DeviceResultHandler() {
                    @Override
                    public void onSuccess(DeviceResult deviceResult) {
                        Toast.makeText(NewDeviceSdInfoActivity.this, R.string.formatted_success, Toast.LENGTH_LONG).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        // The stored details are updated locally by setting free space equal to
                        // the size, so handleSdInfo redraws 100 percent free, 0 percent used and a
                        // 0 degree sweep without asking the device again.
                        mDetailInfo.setSdcardFree(mDetailInfo.getSdcardSize());
                        handleSdInfo();
                        mBtnGeShiHua.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(DeviceResult deviceResult, int errCode) {
                        // On failure the stored details are left as they were, so the shown
                        // percentages do not change.
                        Toast.makeText(NewDeviceSdInfoActivity.this, R.string.formatted_fail, Toast.LENGTH_LONG).show();
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mBtnGeShiHua.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        builder.setNegativeButton(com.velravik.localfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
