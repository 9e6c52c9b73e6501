/*
 * Runs three device maintenance actions (reboot, clearing external storage, factory reset), each
 * confirmed in a dialog before the matching connection call is sent with the selected channel.
 * Results come back through onSuccess and onFailure, which post a message to mHandler keyed by the
 * action constant, with a status code of 0 for success. The handler closes the progress dialog,
 * shows a toast, and finishes the screen after a successful reboot or reset. mDevice and mDialog
 * are inherited and must be ready before onCreate reads the device type.
 */
package com.sybenix.video.device.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.widget.PopupWindowForListView;

import java.util.ArrayList;
import java.util.List;

public class DeviceInitActivity extends BaseDeviceActivity implements View.OnClickListener, DeviceResultHandler {

	private RelativeLayout mInitRestartLayout;
	private RelativeLayout mInitSdLayout;
	private RelativeLayout mInitSettingsLayout;
	/**
	 * These constants serve as both the Message.what codes handled by mHandler and the initType
	 * given to showInitDialog.
	 */
	public static final int INIT_RESTART = 0;
	public static final int INIT_SD = 1;
	public static final int INIT_SETTINGS = 2;
	/**
	 * Channel number sent with every request: it starts at 0 for multi-channel devices and is
	 * fixed at 1 for IPC and ALL types.
	 */
	private int mChannelSelected;
	private TextView mChannnelSelectedTv;
	private View mChannelSelectedView;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed first, whatever the outcome. The no-argument Handler
			// is bound to the thread that builds the activity, so the toast and finish calls run
			// there.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			switch (msg.what) {
			case INIT_RESTART:
				// The payload is an Integer status where 0 means success, as posted by onSuccess.
				// Any other value is turned into text by ErrorCode.
				if (((Integer) msg.obj).intValue() == 0) {
					ToastUtil.showToast(R.string.success_prompt, Toast.LENGTH_SHORT);
					finish();
				} else {
					ToastUtil.showToast(ErrorCode.getDeviceErrorString(((Integer) msg.obj).intValue()), Toast.LENGTH_SHORT);
				}
				break;
			// 清空SD卡
			case INIT_SD:
				// Unlike reboot and reset, a successful format keeps the screen open.
				if (((Integer) msg.obj).intValue() == 0) {
					ToastUtil.showToast(R.string.success_prompt, Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(ErrorCode.getDeviceErrorString(((Integer) msg.obj).intValue()), Toast.LENGTH_SHORT);
				}

				break;
			// 恢复出厂设置
			case INIT_SETTINGS:
				if (((Integer) msg.obj).intValue() == 0) {
					ToastUtil.showToast(R.string.success_prompt, Toast.LENGTH_SHORT);
					finish();
				} else {
					ToastUtil.showToast(ErrorCode.getDeviceErrorString(((Integer) msg.obj).intValue()), Toast.LENGTH_SHORT);
				}

				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.fragment_dev_init, null);
		setContentView(view);
		mInitRestartLayout = (RelativeLayout) view.findViewById(R.id.dev_init_restart_rl);
		mInitSdLayout = (RelativeLayout) view.findViewById(R.id.dev_init_sd_rl);
		mInitSettingsLayout = (RelativeLayout) view.findViewById(R.id.dev_init_settings_rl);

		mInitRestartLayout.setOnClickListener(this);
		mInitSdLayout.setOnClickListener(this);
		mInitSettingsLayout.setOnClickListener(this);
		setTitlebar();
		mChannelSelectedView = findViewById(R.id.security_level_channel_layout);

		// 非 IPC 机型需要选择通道
		if (!DeviceType.IPC.equals(mDevice.getDeviceType()) && !DeviceType.ALL.equals(mDevice.getDeviceType())) {
			mChannnelSelectedTv = (TextView) findViewById(R.id.security_channel_selected_channel_no_tv);
			mChannelSelected = 0;
			mChannnelSelectedTv.setText(mChannelSelected + "");
			int mChannelNum = mDevice.getChannelNum();
			// The list holds channel 0 followed by 1 to channelNum. For example, channelNum 4
			// gives [0,1,2,3,4], and a count of 0 leaves only [0].
			final List<Integer> mDataChannels = new ArrayList<Integer>();
			mDataChannels.add(0);
			for (int i = 1; i <= mChannelNum; i++) {
				mDataChannels.add(i);
			}
			final View mBottomView = findViewById(R.id.setting_bottom_view);
			final View mPopupWindView = View.inflate(this, R.layout.list_channel_num, null);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			defaultDisplay.getMetrics(outMetrics);
			int pWidth = outMetrics.widthPixels;
			int pHeigh = outMetrics.heightPixels;
			// The popup is sized to the full display width and height and opens with the current
			// selection highlighted.
			final PopupWindowForListView mPopupWindow = new PopupWindowForListView(this, mPopupWindView, pWidth, pHeigh,
					true, mDataChannels, mChannelSelected);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Restores full window opacity, undoing the dimming applied when the popup
					// opened.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
				}
			});
			mPopupWindow.setOnChannelSelectedListener(new PopupWindowForListView.OnChannelSelectedListener() {

				@Override
				public void onSelected(Integer selectedChannel) {
					// The chosen channel is used by every later request until it changes again.
					mChannelSelected = selectedChannel;
					mChannnelSelectedTv.setText("" + mChannelSelected);
					mPopupWindow.dismiss();
				}
			});
			mChannelSelectedView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
					mPopupWindow.showAsDropDown(mBottomView, 0, 0);

					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// Dims the activity window to 70% opacity while the popup is shown.
					lp.alpha = 0.7f;
					getWindow().setAttributes(lp);
				}
			});

		} else {
			// On single-channel types the picker is hidden and channel 1 is always sent.
			mChannelSelected = 1;
			mChannelSelectedView.setVisibility(View.GONE);
		}

		showExternalStorageMediaByDeviceType(view);
	}

	/**
	 * 根据机型显示外挂存储介质名称
	 */
	private void showExternalStorageMediaByDeviceType(View view) {
		// Types that are neither IPC nor have DVR or NVR in their enum name keep the label from
		// the layout.
		TextView tvStoragePlan = (TextView) view.findViewById(R.id.dev_init_sd_tv);
		DeviceType deviceType = mDevice.getDeviceType();
		if (DeviceType.IPC.equals(deviceType)) {
			tvStoragePlan.setText(R.string.init_sd);
		} else if (deviceType.name().contains("DVR") || deviceType.name().contains("NVR")) {
			tvStoragePlan.setText(R.string.init_disk);
		}

	}
	
	/**
	 * Picks the warning for the storage action by device type. Unlike the label method, any other
	 * type falls back to the SD notice.
	 */
	private String getFormatWaringByDeviceType() {
		DeviceType deviceType = mDevice.getDeviceType();
		String notification = null;
		if (DeviceType.IPC.equals(deviceType)) {
			notification = getResources().getString(R.string.init_sd_notice);
		} else if (deviceType.name().contains("DVR") || deviceType.name().contains("NVR")) {
			notification = getResources().getString(R.string.init_disk_notice);
		} else {
			notification = getResources().getString(R.string.init_sd_notice);
		}
		return notification;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dev_init_restart_rl:
			showInitDialog(INIT_RESTART);
			break;
		case R.id.dev_init_sd_rl:
			showInitDialog(INIT_SD);
			break;
		case R.id.dev_init_settings_rl:
			showInitDialog(INIT_SETTINGS);
			break;
		default:
			break;
		}
	}

	private void showInitDialog(final int initType) {
		String notification = null;
		switch (initType) {
			case INIT_RESTART:
				notification = getResources().getString(R.string.init_restart_notice);
				break;
			case INIT_SD:

				notification = getFormatWaringByDeviceType();
				
				break;
			case INIT_SETTINGS:
				notification = getResources().getString(R.string.init_settings_notice);
				break;
				
		}
		// initType is final so the OK listener runs the same action the dialog described. Cancel
		// only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.init_notice).setMessage(notification)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (initType) {
						case INIT_RESTART:
							requestReboot();
							break;
						case INIT_SD:
							requestClearSdcard();
							break;
						case INIT_SETTINGS:
							requestReset();
							break;
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
		dialog.show();

	}

	public void requestReboot() {
		// The progress dialog is shown only if it is not already visible, and mHandler dismisses
		// it when the result arrives. Passing this routes the outcome to onSuccess or onFailure.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		mDevice.getConnection().reboot(0, mChannelSelected, this);
	}

	public void requestClearSdcard() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		// Uses the same progress and callback pattern as requestReboot, with the format command.
		mDevice.getConnection().formatSdcard(0, mChannelSelected, this);
	}

	public void requestReset() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		// Uses the same progress and callback pattern as requestReboot, with the factory reset
		// command.
		mDevice.getConnection().factoryReset(0, mChannelSelected, this);
	}

	@Override
	public void onFailure(DeviceResult result, int error) {
		// The request command identifies which action failed. Commands other than these three post
		// nothing, so the progress dialog stays open.
		DeviceCmd cmd = result.getRequestCommand();
		if (DeviceCmd.reboot.equals(cmd)) {
			if (mHandler != null) {
				// The device error code is forwarded as the payload, and the handler turns it into
				// message text.
				mHandler.obtainMessage(INIT_RESTART, Integer.valueOf(error)).sendToTarget();
			}

		} else if (DeviceCmd.formatSdcard.equals(cmd)) {
			if (mHandler != null) {
				mHandler.obtainMessage(INIT_SD, Integer.valueOf(error)).sendToTarget();
			}
		} else if (DeviceCmd.factoryReset.equals(cmd)) {
			if (mHandler != null) {
				mHandler.obtainMessage(INIT_SETTINGS, Integer.valueOf(error)).sendToTarget();
			}
		}
	}

	@Override
	public void onSuccess(DeviceResult result) {

		// The reply is matched to its action in the same way as onFailure.
		DeviceCmd cmd = result.getRequestCommand();
		if (DeviceCmd.reboot.equals(cmd)) {
			if (mHandler != null) {
				// Status 0 tells the handler the action succeeded.
				mHandler.obtainMessage(INIT_RESTART, Integer.valueOf(0)).sendToTarget();
			}

		} else if (DeviceCmd.formatSdcard.equals(cmd)) {
			if (mHandler != null) {
				mHandler.obtainMessage(INIT_SD, Integer.valueOf(0)).sendToTarget();
			}
		} else if (DeviceCmd.factoryReset.equals(cmd)) {
			if (mHandler != null) {
				mHandler.obtainMessage(INIT_SETTINGS, Integer.valueOf(0)).sendToTarget();
			}
		}
	}
}
