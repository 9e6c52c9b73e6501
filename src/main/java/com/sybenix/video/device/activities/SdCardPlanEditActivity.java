/*
 * Lets the user add or edit one recording plan for a device channel and sends it to the device.
 * prepareData builds the plan from the launching intent, either a fresh all-day plan or the passed
 * RecordPlan. It then shows the plan's times and a week-day list backed by mWeekStatusArray. Taps
 * on the time rows open a 24-hour picker that writes into the time TextViews, and taps on list
 * rows flip the matching day flag. The save button reads the times back from those TextViews,
 * checks them and sends the plan, and the device callback returns it to the caller and closes the
 * screen.
 */
package com.sybenix.video.device.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velravik.common.utils.ToastUtil;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.RecordPlanState;
import com.velravik.video.sdk.device.entity.RecordPlan;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.DateTimeUtils;
import com.sybenix.video.util.ErrorCode;

import java.util.Calendar;

/**
 * Acts as its own click, list-item and device-result handler, so the setRecordPlan reply arrives
 * in onSuccess or onFailure below.
 */
public class SdCardPlanEditActivity extends BaseDeviceActivity implements View.OnClickListener,
            AdapterView.OnItemClickListener, DeviceResultHandler {
    private ListView mListview;
    private TextView mPlanStartTimeTv;
    private TextView mPlanEndTimeTv;
    private LinearLayout mPlanStartTimeLayout;
    private LinearLayout mPlanEndTimeLayout;
    /**
     * Channel the plan is written to, taken from the CurrentSelectedChannel extra with a default
     * of 1 and passed to setRecordPlan.
     */
    public int mCurrentChannelNum;
    private TimePickerDialog mTimePicker;
    private String[] mWeekArray;
    /**
     * Holds one flag per week_day entry. The adapter and onItemClick both index it by list
     * position, so it needs at least as many entries as mWeekArray.
     */
    private boolean[] mWeekStatusArray;
    private RecordPlan mRecordPlan;

    private WeekAdapter mAdapter;

    private SdCardPlanEditActivity mContext;
    private TextView mTitleTv;
    /**
     * Captured once when the activity is created, so every time picker opens at that creation-time
     * hour and minute rather than at the time already shown.
     */
    Calendar cal = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept so prepareData and requestSetRecordPlan can reach mDevice and build the adapter
        // through it.
        mContext = this;
        super.onCreate(savedInstanceState);
        // initViews must run first, because setupTitleBar needs the inflated layout and
        // prepareData writes into mTitleTv and the views found there.
        initViews();
        setupTitleBar();
        prepareData();
    }

    private void setupTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.showDivide(false);
        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView view) {
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(view)){
                    finish();  
                }
            }
        });
        mTitleTv = titleBar.getTitleTextView();
    }

    private void prepareData() {
        mWeekArray = getResources().getStringArray(R.array.week_day);
        Intent intent = getCurrentIntent();
        // mDevice comes from the base activity. IPC gets the plan-manager titles, any type whose
        // name contains DVR or NVR gets the disk-plan titles, and other types keep the layout's
        // title.
        DeviceType deviceType = mDevice.getDeviceType();
        // With no plan extra this is an add. The default is the whole day, 00:00:00 to 23:59:59,
        // with no weekday selected, on the caller's selected channel (1 when none is given).
        if (intent.getSerializableExtra("RecordPlan") == null) {
            mRecordPlan = new RecordPlan();
            mCurrentChannelNum = intent.getIntExtra("CurrentSelectedChannel", 1);
            mRecordPlan.setStartTime("00:00:00");
            mRecordPlan.setEndTime("23:59:59");
            mRecordPlan.setWeek(new boolean[]{false,false,false,false,false,false,false});
            if (DeviceType.IPC.equals(deviceType)) {
                mTitleTv.setText(R.string.add_plan_manager);
            } else if(deviceType.name().contains("DVR") || deviceType.name().contains("NVR") ){
                mTitleTv.setText(R.string.add_disk_plan);
            }
        }else {
            mRecordPlan = (RecordPlan) intent.getSerializableExtra("RecordPlan");
            mCurrentChannelNum = intent.getIntExtra("CurrentSelectedChannel", 1);
            if (DeviceType.IPC.equals(deviceType)) {
                mTitleTv.setText(R.string.update_plan_manager);
            } else if(deviceType.name().contains("DVR") || deviceType.name().contains("NVR") ){
                mTitleTv.setText(R.string.update_disk_plan);
            }
        }
        mPlanStartTimeTv.setText(mRecordPlan.getStartTime());
        mPlanEndTimeTv.setText(mRecordPlan.getEndTime());
        // The adapter and onItemClick work on this array, and it is handed back to the plan with
        // setWeek on save.
        mWeekStatusArray = mRecordPlan.getWeek();
        // New and edited plans are both saved as OPEN.
        mRecordPlan.setStatus(RecordPlanState.OPEN);  
        mAdapter = new WeekAdapter(mContext);
        mListview.setAdapter(mAdapter);
    }

    private void initViews() {
        setContentView(R.layout.fragment_sd_plan_add);
        mPlanStartTimeLayout = (LinearLayout) findViewById(R.id.plan_start_time_rl);
        mPlanEndTimeLayout = (LinearLayout) findViewById(R.id.plan_end_time_rl);
        mListview = (ListView) findViewById(R.id.plan_week_lv);
        mPlanEndTimeTv = (TextView) findViewById(R.id.plan_end_content_tv);
        findViewById(R.id.add_plan_btn).setOnClickListener(this);
        mPlanStartTimeTv = (TextView) findViewById(R.id.plan_start_time_content_tv);
        mPlanEndTimeLayout.setOnClickListener(this);
        mPlanStartTimeLayout.setOnClickListener(this);
        mListview.setOnItemClickListener(this);
    }

    private void requestSetRecordPlan(RecordPlan plan) {
        showProgress(this);
        // Progress is shown first, and the reply is delivered to this activity's onSuccess or
        // onFailure.
        mContext.mDevice.getConnection().setRecordPlan(0, mCurrentChannelNum, plan, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.plan_start_time_rl:
            showTimePickerDialog(mPlanStartTimeTv);
            break;
        case R.id.plan_end_time_rl:
            showTimePickerDialog(mPlanEndTimeTv);
            break;
        case R.id.add_plan_btn:
            // Times are read from the TextViews, not from the plan, so the picker's last choice is
            // what gets saved.
            String startTimeStr = mPlanStartTimeTv.getText().toString();
            String endTimeStr = mPlanEndTimeTv.getText().toString();
            if (!TextUtils.isEmpty(startTimeStr) && !TextUtils.isEmpty(endTimeStr)) {
                long start = DateTimeUtils.convertStringTimeToLong(startTimeStr, "HH:mm:ss");
                long end = DateTimeUtils.convertStringTimeToLong(endTimeStr, "HH:mm:ss");
                // The comparison is strict, so 08:00:00 to 08:00:00 is rejected. A span crossing
                // midnight such as 22:00:00 to 06:00:00 is rejected too, since its end parses
                // lower than its start.
                if (start < end) {
                    mRecordPlan.setStartTime(startTimeStr);
                    mRecordPlan.setEndTime(endTimeStr);
                    mRecordPlan.setWeek(mWeekStatusArray);
                    requestSetRecordPlan(mRecordPlan);
                } else {
                    ToastUtil.showToast(R.string.prompt_start_time_error);
                }
            } else {
                ToastUtil.showToast(R.string.prompt_empty_time);
            }
        default:
            break;
        }
    }

    /**
     * Show the timePicker dialog
     * 
     * @param tv
     *            the textView will be set the selected time
     */
    private void showTimePickerDialog(final TextView tv) {
        createDaytimeDialog(tv).show();
    }
    
    public TimePickerDialog createDaytimeDialog(final TextView tv) {
        // The final true puts the picker in 24-hour mode, matching the HH pattern that onClick
        // parses.
        return new TimePickerDialog(this,  
                new TimePickerDialog.OnTimeSetListener() {  
                  
                    @Override  
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {  
                    	// Seconds are always 00 and both fields are zero-padded, so hour 9 minute
                    	// 5 gives 09:05:00.
                    	tv.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":" + "00"); 
                    }  
                },   
		                cal.get(Calendar.HOUR_OF_DAY),   
		                cal.get(Calendar.MINUTE),   
		                true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the day at the tapped position, for example position 2 from false to true. It then
        // redraws the visible rows so getView shows the new state.
        mWeekStatusArray[position] = !mWeekStatusArray[position];
        ((ListView) parent).invalidateViews();
    }

    /**
     * Reads labels from mWeekArray and checks from mWeekStatusArray straight from the activity, so
     * it holds no list data of its own.
     */
    private class WeekAdapter extends BaseAdapter {

        private Context mContext;

        public WeekAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mWeekArray != null ? mWeekArray.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return mWeekArray != null && mWeekArray.length > 0 ? mWeekArray[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and reused, and the holder keeps the found views on the row's
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.plan_week_listitem,
                        null);
                holder.weekNameTv = (TextView) convertView.findViewById(R.id.week_name_tv);
                holder.weekCheckImg = (ImageView) convertView.findViewById(R.id.week_checek_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.weekNameTv.setText(mWeekArray[position]);
            // Both branches set the selected state, so a reused row never keeps the state of the
            // day it showed before.
            if (mWeekStatusArray[position]) {
                holder.weekCheckImg.setSelected(true);
            } else {
                holder.weekCheckImg.setSelected(false);
            }
            return convertView;
        }

        private final class ViewHolder {
            ImageView weekCheckImg;
            TextView weekNameTv;
        }

    }


    @Override
    public void onFailure(DeviceResult result, int errorCode) {
        // Only setRecordPlan replies are handled here; others are ignored.
        DeviceCmd cmd = result.getRequestCommand();
        if (DeviceCmd.setRecordPlan.equals(cmd)) {
            // ErrorCode turns the code into a message, and the screen stays open so the user can
            // try again.
            ToastUtil.showToast(ErrorCode.getDeviceErrorString(errorCode));
        } 
    }

    @Override
    public void onSuccess(DeviceResult result) {
        DeviceCmd cmd = result.getRequestCommand();
        if (DeviceCmd.setRecordPlan.equals(cmd)) {
            // The saved plan goes back to the caller as SET_RECORDPLAN on the launching intent,
            // with RESULT_OK.
            setResult(RESULT_OK, getCurrentIntent().putExtra("SET_RECORDPLAN",
                    mRecordPlan));
            finish();
        } 
    }

}
