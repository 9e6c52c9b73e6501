/*
 * Lists the recording plans read from the device on channel 1 and opens the edit screen for a new
 * or an existing plan. mPlans and the adapter's strings are kept in the same order: each reply
 * clears both and rebuilds them together, so a tapped position maps straight to its RecordPlan.
 * When the edit screen returns OK with a saved plan, the list is read again.
 */
package com.sybenix.video.device.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ErrorCode;
import com.velravik.common.utils.ToastUtil;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.device.entity.RecordPlan;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetRecordPlanResult;
import com.velravik.video.sdk.platform.constant.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's recording plans (SD card for a camera, disk for a DVR/NVR), on channel 1 where the
 * edit screen adds them: "+" adds one, a tap edits it in SdCardPlanEditActivity.
 */
public class SdCardPlanActivity extends BaseDeviceActivity implements DeviceResultHandler {

    /**
     * The read and the plan handed to the edit screen both use this channel.
     */
    private static final int CHANNEL = 1;

    private final List<RecordPlan> mPlans = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_card_plan);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // IPC gets the SD plan title; any other type, a null one included, gets the disk plan
        // title.
        titleBar.setTitle(getString(DeviceType.IPC.equals(mDevice.getDeviceType())
                ? R.string.dev_setting_storage_sd_plan : R.string.dev_setting_storage_disk_plan));
        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView view) {
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(view)) {
                    finish();
                } else if (TitleBar.TitleBarView.RIGHT_TEXT_VIEW.equals(view)) {
                    // The right text starts the edit screen with no plan, for a new one.
                    edit(new Intent());
                }
            }
        });
        ListView list = (ListView) findViewById(R.id.plan_list);
        list.setEmptyView(findViewById(R.id.plan_empty));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mPlans directly, which holds because the adapter rows are
                // built from mPlans in the same order.
                edit(new Intent().putExtra("RecordPlan", mPlans.get(position)).putExtra("CurrentSelectedChannel", CHANNEL));
            }
        });
        load();
    }

    private void edit(Intent intent) {
        // Every edit carries the device id. Request code 1 is the only one started here, and
        // onActivityResult does not check it.
        intent.setClass(this, SdCardPlanEditActivity.class).putExtra("deviceId", mDeviceId);
        startActivityForResult(intent, 1);
    }

    private void load() {
        mDevice.getConnection().getRecordPlan(0, CHANNEL, this);
    }

    /** A saved plan ("SET_RECORDPLAN") is now on the device: the list is read again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without the SET_RECORDPLAN extra, leaves the list as it is.
        if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("SET_RECORDPLAN") != null) {
            load();
        }
    }

    @Override
    public void onSuccess(DeviceResult result) {
        // The old plans are dropped first, so a reread replaces the list instead of adding to it.
        mPlans.clear();
        mPlans.addAll(((GetRecordPlanResult) result).getRecordPlans());
        String[] days = getResources().getStringArray(R.array.week_day);
        mAdapter.clear();
        for (RecordPlan plan : mPlans) {
            // Each row is the start time, " - ", the end time, then each enabled weekday name
            // after a space.
            StringBuilder text = new StringBuilder(plan.getStartTime() + " - " + plan.getEndTime());
            for (int day = 0; day < days.length; day++) {
                // The plan's week flags are indexed by position in the week_day array, so both
                // must list the days in the same order and the flags must cover every name.
                if (plan.getWeek()[day]) {
                    text.append(' ').append(days[day]);
                }
            }
            mAdapter.add(text.toString());
        }
    }

    @Override
    public void onFailure(DeviceResult result, int errorCode) {
        ToastUtil.showToast(ErrorCode.getDeviceErrorString(errorCode));
    }
}
