/*
 * Lets the user set motion-detection and sound-detection sensitivity, levels 0 to 3, for one
 * channel of mDevice. On creation it asks the device connection for the channel's AlarmInfo, and
 * SecurityResultHandler stores the reply in mAlarmInfo and shows it. Tapping a row opens a
 * four-choice dialog; the choice is written into mAlarmInfo, and the whole object is sent back
 * with setAlarmInfo through the same handler. For device types other than IPC and ALL, a popup
 * lists channels 1 to channelNum, and picking one reloads that channel's settings.
 */
package com.sybenix.video.device.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velravik.cloud.R;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.AlarmInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetAlarmInfoResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.widget.PopupWindowForListView;

import java.util.ArrayList;
import java.util.List;

/********************************************************************
 * 报警设置-移动侦测,声音侦测灵敏度设置.
 ********************************************************************/
public class SecurityLevelActivity extends BaseDeviceActivity {

	private View mMoveView;
	private View mSoundView;
	private SecurityResultHandler mSecurityResultHandler;
	/**
	 * Holds the last loaded settings and is edited in place before each send, so a set also
	 * carries the other detection value.
	 */
	private AlarmInfo mAlarmInfo;

	// 通道选择
	private View mChannelSelectedView;
	/**
	 * 1-based channel passed to both getAlarmInfo and setAlarmInfo; fixed at 1 for IPC and ALL
	 * devices.
	 */
	private int mChannelSelected;
	private int mChannelNum;
	private TextView mChannnelSelectedTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initViews inflates the layout, so the views pick up this theme.
		setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
		initViews();
		getAlarmInfo();
	}
	
	/**
	 * Creates a new handler on each load; later setAlarmInfo calls reuse the latest one.
	 */
	private void getAlarmInfo() {
		showProgress(this);
		mSecurityResultHandler = new SecurityResultHandler();
		mDevice.getConnection().getAlarmInfo(0, mChannelSelected, mSecurityResultHandler);
	}

	private void initViews() {
		setContentView(com.sybenix.video.pad.R.layout.activity_security_level);
		
		setTitlebar();
		
		mMoveView =  findViewById(com.sybenix.video.pad.R.id.setting_move);
		((TextView) mMoveView.findViewById(com.sybenix.video.pad.R.id.item_name)).setText(com.sybenix.video.pad.R.string.move_detect);
		
		mMoveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSwitch(arg0);
			}
		});
		
		mSoundView =  findViewById(com.sybenix.video.pad.R.id.setting_alarm);
		((TextView) mSoundView.findViewById(com.sybenix.video.pad.R.id.item_name)).setText(com.sybenix.video.pad.R.string.sound_detect);
		
		mSoundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSwitch(arg0);
			}
		});

		mChannelSelectedView = findViewById(com.sybenix.video.pad.R.id.security_level_layout);

		// These types get channel 1 and no channel picker.
		if (DeviceType.IPC.equals(mDevice.getDeviceType())
				|| DeviceType.ALL.equals(mDevice.getDeviceType())) {
			mChannelSelected = 1;
			mChannelSelectedView.setVisibility(View.GONE);

		} else {
			mChannnelSelectedTv = (TextView) findViewById(com.sybenix.video.pad.R.id.security_channel_selected_channel_no_tv);
			mChannelSelected = 1; 
			mChannnelSelectedTv.setText(mChannelSelected + "");
			mChannelNum = mDevice.getChannelNum();
			
			List<Integer> mDataChannels = new ArrayList<Integer>();
			// With a channel count of 4 the list is [1,2,3,4]; a count of 0 gives an empty list.
			for (int i = 1; i <= mChannelNum; i++) {
				mDataChannels.add(i);
			}
			
			//mBottomView与弹窗View
			final View mBottomView = findViewById(com.sybenix.video.pad.R.id.setting_bottom_view);
			View mPopupWindView = View.inflate(this, com.sybenix.video.pad.R.layout.list_channel_num, null);
			
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			defaultDisplay.getMetrics(outMetrics);
			// The popup is given the full screen size in pixels.
			int pWidth = outMetrics.widthPixels;
			int pHeigh = outMetrics.heightPixels;
			
			final PopupWindowForListView mPopupWindow = new PopupWindowForListView(this,
							mPopupWindView, pWidth, pHeigh, true, mDataChannels, mChannelSelected);
			
			// 设置popWin的OnDismissListener事件
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								// Undoes the 0.7 dimming applied when the popup opened.
								WindowManager.LayoutParams lp = getWindow().getAttributes();
								lp.alpha = 1f;
								getWindow().setAttributes(lp);
							}
						});
			// 选中通道后重新获取该通道的报警设置
			mPopupWindow.setOnChannelSelectedListener(new PopupWindowForListView.OnChannelSelectedListener() {
				@Override
				public void onSelected(Integer selectedChannel) {
					// Updates the label, then reloads alarm settings for the new channel.
					mChannelSelected = selectedChannel;
					mChannnelSelectedTv.setText(mChannelSelected + "");
					mPopupWindow.dismiss();
					getAlarmInfo();
				}
			});
			mChannelSelectedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.setAnimationStyle(com.sybenix.video.pad.R.style.anim_popup_dir);
					mPopupWindow.showAsDropDown(mBottomView, 0, 0);
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.7f;
					getWindow().setAttributes(lp);
				}
			});
		}
	}
	
	/**
	 * Values 0 to 3 pick the guan, di, zhong and gao strings. Any other value leaves the label
	 * text as it was, and a null argument changes nothing.
	 */
	private void setDefaultSettings(final AlarmInfo alarmInfo){
		if (alarmInfo != null) {
			int motionDetect = alarmInfo.getMotionDetect();
			int soundDetect = alarmInfo.getSoundDetect();

			TextView moveTv = ((TextView)mMoveView.findViewById(com.sybenix.video.pad.R.id.item_tv));
			if (motionDetect == 0) {
				moveTv.setText(com.sybenix.video.pad.R.string.guan);
			} else if (motionDetect == 1) {
				moveTv.setText(com.sybenix.video.pad.R.string.di);
			} else if (motionDetect == 2) {
				moveTv.setText(com.sybenix.video.pad.R.string.zhong);
			} else if (motionDetect == 3) {
				moveTv.setText(com.sybenix.video.pad.R.string.gao);
			}
			
			TextView soundTv = ((TextView)mSoundView.findViewById(com.sybenix.video.pad.R.id.item_tv));
			if (soundDetect == 0) {
				soundTv.setText(com.sybenix.video.pad.R.string.guan);
			} else if (soundDetect == 1) {
				soundTv.setText(com.sybenix.video.pad.R.string.di);
			} else if (soundDetect == 2) {
				soundTv.setText(com.sybenix.video.pad.R.string.zhong);
			} else if (soundDetect == 3) {
				soundTv.setText(com.sybenix.video.pad.R.string.gao);
			}
		}
    }

	public void onSwitch(final View buttonView) {
		// When nothing has loaded yet, a fresh AlarmInfo is used so the dialog still opens; a
		// later set sends that object.
		if (mAlarmInfo == null) {
			mAlarmInfo = new AlarmInfo();
		}
		int detect = 0;
		if (mMoveView == buttonView) {
			detect = mAlarmInfo.getMotionDetect();
		} else if (mSoundView == buttonView) {
			detect = mAlarmInfo.getSoundDetect();
		}
		// The dialog lists levels from high to low, so the index is 3 minus the level: level 2
		// preselects item 1. A value outside 0 to 3 leaves -1, meaning no item is preselected.
		int itemChecked = -1;
		if (detect == 3) {
			itemChecked = 0;
		} else if (detect == 2) {
			itemChecked = 1;
		} else if (detect == 1) {
			itemChecked = 2;
		} else if (detect == 0) {
			itemChecked = 3;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(new String[] {
				getString(com.sybenix.video.pad.R.string.gao),
				getString(com.sybenix.video.pad.R.string.zhong),
				getString(com.sybenix.video.pad.R.string.di),
				getString(com.sybenix.video.pad.R.string.guan) }, itemChecked,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						int level = 0;
						// Inverse of the mapping above: item 0 gives level 3 and item 3 gives
						// level 0.
						switch (which) {
						case 0:
							level = 3;
							break;
						case 1:
							level = 2;
							break;
						case 2:
							level = 1;
							break;
						case 3:
							level = 0;
							break;
						}
						if (mMoveView == buttonView) {
							mAlarmInfo.setMotionDetect(level);
						} else if (mSoundView == buttonView) {
							mAlarmInfo.setSoundDetect(level);
						}
						
						mDevice.getConnection().setAlarmInfo(0, mChannelSelected,
								mAlarmInfo, mSecurityResultHandler);
						
						// Closing is delayed 300 ms so the chosen item shows as checked before the
						// dialog goes.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								dialog.dismiss();
							}
						}, 300);
					}
				});
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Serves both loading and saving; onSuccess tells them apart by the request command.
	 */
	class SecurityResultHandler implements DeviceResultHandler {

		@Override
		public void onFailure(DeviceResult result, int errorCode) {
			// Shows the device error text for the code and clears the progress cover started by
			// getAlarmInfo.
			ToastUtil.showToast(ErrorCode.getDeviceErrorString(errorCode));
			hideProgress(mCover);
		}

		@Override
		public void onSuccess(DeviceResult result) {
			hideProgress(mCover);
			if (result.getRequestCommand().equals(DeviceCmd.getAlarmInfo)) {
				GetAlarmInfoResult alarmInfoResult = (GetAlarmInfoResult) result;
				mAlarmInfo = alarmInfoResult.getAlarmInfo();
				setDefaultSettings(mAlarmInfo);
				hideProgress(mCover);
			} else if (result.getRequestCommand()
					.equals(DeviceCmd.setAlarmInfo)) {
				// The success result is not read here; labels are redrawn from the locally edited
				// mAlarmInfo.
				setDefaultSettings(mAlarmInfo);
				ToastUtil.showToast(com.sybenix.video.pad.R.string.security_set_successful);
			}
		}
		
	}
}
