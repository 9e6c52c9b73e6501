/*
 * Reads a device's clock, time zone and two NTP server names through mDs, shows them, and lets the
 * user change the device time in three ways: a date dialog followed by a time dialog, a time-zone
 * dialog, or copying the phone's clock and zone. Each change is written into mTimeInfo, sent with
 * setTimeInfo and shown at once, before the device answers. The device's answer arrives in
 * onSuccess or onFailure. oldTimeInfo is a separate copy of the last confirmed values, and a
 * failed set restores the screen from it. The rows react to clicks only after the first get has
 * succeeded, and the two NTP rows are hidden and do nothing when clicked.
 */
package com.sybenix.video.device.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.TimeInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetTimeInfoResult;
import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.DateTimeUtils;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.widget.TimeZoneDialog;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期、时区、ntp设置
 */
public class TimeSettingsActivity extends BaseDeviceActivity implements
		DeviceResultHandler {

	/**
	 * Runs the 200 ms delayed picker callbacks, which read and then clear cancelflag.
	 */
	private Handler delayHandler = new Handler();

	// 日期、时区、同步到手机时间
	private RelativeLayout mDevTimeLayout, mDevTimeZoneLayout,
			mDevTimeSyncPhone;
	// Ntp1、Ntp2
	private RelativeLayout mDevNtp1L, mDevNtp2L;

	/**
	 * The cover shown by syncPhoneTime; the result callbacks hide it.
	 */
	private ViewGroup mProgress;

	// 时间信息Tv、时区信息Tv、Ntp1信息Tv、Ntp2信息Tv
	private TextView mDevTimeTv, mDevTimeZoneTv, mDevNtp1TV, mDevNtp2TV;

	/**
	 * mTimeInfo holds the edited values that are sent, and oldTimeInfo is the last confirmed copy;
	 * both stay null until the first get succeeds.
	 */
	private TimeInfo mTimeInfo, oldTimeInfo;

	private TimeZoneDialog mTimeZoneDialog;

	private TimePickerDialog mTimePickerDialog;

	private DatePickerDialog mDatePickDialog;

	/**
	 * The date chosen in the first dialog, kept for the time dialog; pickMonth is 1-based.
	 */
	private int pickYear, pickMonth, pickDay;

	/**
	 * Seeded from the device time in pickTime; createDaytimeDialog reads its hour and minute as
	 * the dialog's start values.
	 */
	Calendar cal = Calendar.getInstance();
	/**
	 * Set by either dialog's cancel listener, read and cleared by the delayed runnables.
	 */
	boolean cancelflag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_settings);
		// The progress cover stays up until getTimeInfo answers; onSuccess or onFailure hides it.
		showProgress(this);
		setTitlebar();
		initViews();
		requestTimeInfo();
	}

	// 从设备获取时间信息
	private void requestTimeInfo() {
		mDs.getTimeInfo(mDevice.getConnection(), mDeviceChannel, this);
	}

	// 初始化控件
	private void initViews() {
		mDevTimeLayout = (RelativeLayout) findViewById(R.id.dev_time_rl);
		mDevTimeZoneLayout = (RelativeLayout) findViewById(R.id.dev_time_zone_rl);
		mDevTimeSyncPhone = (RelativeLayout) findViewById(R.id.dev_time_sync_phone_rl);
		mDevNtp1L = (RelativeLayout) findViewById(R.id.dev_ntp1_rl);
		mDevNtp2L = (RelativeLayout) findViewById(R.id.dev_ntp2_rl);

		mDevTimeTv = (TextView) findViewById(R.id.dev_time_content_tv);
		mDevTimeZoneTv = (TextView) findViewById(R.id.dev_time_zone_content_tv);
		mDevNtp1TV = (TextView) findViewById(R.id.dev_ntp1_content_tv);
		mDevNtp2TV = (TextView) findViewById(R.id.dev_ntp2_content_tv);

		// Passing null leaves the rows inert until onSuccess attaches this activity as their
		// listener.
		setListener(null);

		mDevNtp1L.setVisibility(View.GONE);
		mDevNtp2L.setVisibility(View.GONE);
	}

	// 设置子项点击事件监听
	private void setListener(View.OnClickListener listener) {
		mDevTimeLayout.setOnClickListener(listener);
		mDevTimeZoneLayout.setOnClickListener(listener);
		mDevTimeSyncPhone.setOnClickListener(listener);
		mDevNtp1L.setOnClickListener(listener);
		mDevNtp2L.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dev_time_rl:
			pickTime();
			break;
		case R.id.dev_time_zone_rl:
			pickTimeZone();
			break;
		case R.id.dev_time_sync_phone_rl:
			syncPhoneTime();
			break;
		case R.id.dev_ntp1_rl:
			break;
		case R.id.dev_ntp2_rl:
			break;
		}
		// Every click is also passed to the base class, including ids not handled here.
		super.onClick(v);
	}

	// 同步Phone时间，Ntp1、Ntp2不动
	private void syncPhoneTime() {
		newYesNoDialog(R.string.sync_time, R.string.is_sync_time,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mProgress = showProgress(TimeSettingsActivity.this);
						// 先设置为手机设置的时间
						mTimeInfo.setNowTime(System.currentTimeMillis() / 1000);
						// 并使用默认的时区
						mTimeInfo.setTimeZone(TimeZone.getDefault()
								.getDisplayName(false, TimeZone.SHORT,
										Locale.getDefault()));
						mDs.setTimeInfo(mDevice.getConnection(),
								mDeviceChannel, mTimeInfo,
								TimeSettingsActivity.this);
						updateViews(mTimeInfo);
					}
				}, null).show();
	}

	// 选择时区后，修改设备时间
	private void pickTimeZone() {
		// The zone taken from the dialog is sent with the unchanged time and NTP values.
		mTimeZoneDialog = new TimeZoneDialog(TimeSettingsActivity.this,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, final int which) {
						mTimeInfo.setTimeZone(mTimeZoneDialog.getZone());
						mDs.setTimeInfo(mDevice.getConnection(),
								mDeviceChannel, mTimeInfo,
								TimeSettingsActivity.this);
						updateViews(mTimeInfo);
					}
				});
		mTimeZoneDialog.show();
	}

	// 用户需要先设置日期、再设置时间
	private void pickTime() {
		if (mTimeInfo != null) {
			// Seconds become milliseconds. If mTimeInfo is null, cal keeps its last value, which
			// at first is the phone time from when the activity was created.
			cal.setTimeInMillis(mTimeInfo.getNowTime() * 1000);
			Log.i("time setting",
					"mTimeInfo!=null " + mTimeInfo.getNowTime() + " ; "
							+ oldTimeInfo.getNowTime());
		}
		Log.i("time setting",
				cal.get(Calendar.YEAR) + " ; " + cal.get(Calendar.MONTH)
						+ " ; " + cal.get(Calendar.DAY_OF_MONTH));
		mDatePickDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, final int year,
							final int monthOfYear, final int dayOfMonth) {
						Log.i("mDatePickDialog", "onDateSet");
						Log.i("time setting", "year :" + year
								+ " ; monthOfYear: " + monthOfYear
								+ " ; dayOfMonth:" + dayOfMonth);
						// The 200 ms wait lets a cancel reported near the same moment set
						// cancelflag before it is read. The flag is cleared after every run, so
						// one cancel skips only one callback.
						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!cancelflag) {
									pickYear = year;
									// DatePicker months start at 0, so March arrives as 2 and is
									// stored as 3, which getTime prints as "03".
									pickMonth = monthOfYear + 1;
									pickDay = dayOfMonth;

									mDatePickDialog.dismiss();
									// Opens the time dialog only if none is showing, so a repeated
									// date callback does not stack a second one.
									if (mTimePickerDialog == null
											|| (!mTimePickerDialog.isShowing())) {
										createDaytimeDialog().show();
									}
								}
								cancelflag = false;
							}
						}, 200);
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		mDatePickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i("mDatePickDialog", "onCancel");
				cancelflag = true;
			}
		});
		mDatePickDialog.show();
	}

	/**
	 * Builds the second dialog, which starts at cal's hour and minute in 24-hour form. Its
	 * callback uses the same 200 ms delay and cancelflag check as the date dialog.
	 */
	public TimePickerDialog createDaytimeDialog() {
		mTimePickerDialog = new TimePickerDialog(TimeSettingsActivity.this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view,
							final int hourOfDay, final int minute) {
						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!cancelflag) {
									// The string is parsed back with the matching "yyyy-MM-dd
									// HH:mm" pattern and divided by 1000 to get seconds. The
									// pattern carries no zone, so DateTimeUtils decides which zone
									// is used to read it.
									String time = getTime(pickYear, pickMonth,
											pickDay, hourOfDay, minute);
									mTimeInfo
											.setNowTime(DateTimeUtils
													.convertStringTimeToLong(
															time,
															"yyyy-MM-dd HH:mm") / 1000);
									mDs.setTimeInfo(mDevice.getConnection(),
											mDeviceChannel, mTimeInfo,
											TimeSettingsActivity.this);
									mTimePickerDialog.dismiss();
								}
								cancelflag = false;
							}
						}, 200);
					}
				}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
		mTimePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i("mDatePickDialog", "onCancel");
				cancelflag = true;
			}
		});
		return mTimePickerDialog;
	}

	/**
	 * Pads month, day, hour and minute to two digits and leaves the year as given: (7, 3, 5, 9, 4)
	 * gives "7-03-05 09:04".
	 */
	public String getTime(int y, int m, int d, int hr, int min) {
		return y + "-" + String.format("%02d", m) + "-"
				+ String.format("%02d", d) + " "
				+ String.format("%02d", hr) + ":"
				+ String.format("%02d", min);
	}

	@Override
	public void onFailure(DeviceResult result, int errorCode) {
		// mProgress is set only by syncPhoneTime, so this call may hide a cover from an earlier
		// sync.
		hideProgress(mProgress);
		// A failed first get leaves no device time to edit: the cover goes, the rows stay inert.
		hideProgress(getCover());
		ToastUtil.showToast(ErrorCode.getDeviceErrorString(errorCode));
		// 设置时间失败后，恢复界面
		if (DeviceCmd.setTimeInfo.equals(result.getRequestCommand())) {
			// A fresh copy, so later edits to mTimeInfo cannot change oldTimeInfo.
			mTimeInfo = copyOf(oldTimeInfo);
			updateViews(oldTimeInfo);
		}
	}

	@Override
	public void onSuccess(DeviceResult result) {
		hideProgress(mProgress);
		if (DeviceCmd.getTimeInfo.equals(result.getRequestCommand())) {
			GetTimeInfoResult getTimeInfoResult = (GetTimeInfoResult) result;
			// The first successful get fills both fields (the baseline as a copy), removes the cover
			// and enables the rows.
			mTimeInfo = getTimeInfoResult.getTimeInfo();
			oldTimeInfo = copyOf(mTimeInfo);
			hideProgress(getCover());
			setListener(this);
			updateViews(oldTimeInfo);
		} else if (DeviceCmd.setTimeInfo.equals(result.getRequestCommand())) {
			// A confirmed set makes a copy of the current values the new baseline for later failures.
			oldTimeInfo = copyOf(mTimeInfo);
			updateViews(mTimeInfo);
		}
	}

	/**
	 * A separate object with the same values, so the baseline does not change with mTimeInfo.
	 */
	private static TimeInfo copyOf(TimeInfo timeInfo) {
		// The zone is passed as its ID string.
		return new TimeInfo(timeInfo.getNowTime(), timeInfo.getTimeZone().getID(),
				timeInfo.getNtpServer1(), timeInfo.getNtpServer2());
	}

	private void updateViews(final TimeInfo timeInfo) {
		// 利用设备获得的时间和时区拼字符串
		long mPreTime = timeInfo.getNowTime() * 1000;
		// The time is formatted in the device's own zone, named by its short English display name,
		// so it does not follow the phone's zone.
		String mPreZone = timeInfo.getTimeZone().getDisplayName(false,
				TimeZone.SHORT, Locale.ENGLISH);
		mDevTimeTv.setText(DateTimeUtils.getDateTime(mPreTime,
				"yyyy-MM-dd HH:mm:ss", mPreZone));
		mDevTimeZoneTv.setText(timeInfo.getTimeZone().getDisplayName(false,
				TimeZone.SHORT, Locale.ENGLISH));
		mDevNtp1TV.setText(timeInfo.getNtpServer1());
		mDevNtp2TV.setText(timeInfo.getNtpServer2());
	}

}
