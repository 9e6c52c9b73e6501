/*
 * Reads the device id from the starting intent and titles the toolbar with the device's alias. On
 * each resume it fetches the first page of the device's alarm messages through the session. The
 * result handler buckets the messages into an insertion-ordered map keyed by calendar day and
 * hands it to the adapter, showing the empty view when the map is empty. The play flag is consumed
 * by the next resume, so only one reload is skipped.
 */
package com.sybenix.video.message.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.message.adapters.AlarmMessageRecycleAdapter;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.DateTimeUtils;
import com.velravik.video.comm.entity.PushMsg;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.result.GetAlarmMsgListResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The alarm messages of one device ("deviceId"), newest first, grouped by day. A tap opens the
 * alarm's recording; coming back from it leaves the list as it was.
 */
public class AlarmMessageActivity extends BaseToolbarActivity {

    /**
     * Only the first page is requested, so at most 100 alarms are listed.
     */
    private static final int PAGE_SIZE = 100;

    private String mDeviceId;
    private AlarmMessageRecycleAdapter mAdapter;
    private View mEmptyView;
    private boolean mPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        mDeviceId = getCurrentIntent().getStringExtra("deviceId");
        Device device = VelravikApplication.getDevice(mDeviceId);
        // Two spaces separate the title from the name; the name falls back to the device id when
        // the device is unknown or has no alias.
        setupToolbar(getString(R.string.alarm_message) + "  "
                + (device == null || TextUtils.isEmpty(device.getAlias()) ? mDeviceId : device.getAlias()));
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AlarmMessageRecycleAdapter(this);
        list.setAdapter(mAdapter);
        mEmptyView = findViewById(R.id.empty);
    }

    /** Set when an alarm's recording opens, so that coming back does not load the list again. */
    public void setPlay(boolean play) {
        mPlay = play;
    }

    @Override
    public void setHeaderView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here means only the first resume after a recording opens skips
        // loading; later resumes reload.
        if (mPlay) {
            mPlay = false;
        } else {
            loadAlarms();
        }
    }

    private void loadAlarms() {
        // Requests page 1 with PAGE_SIZE entries; the list is rebuilt from scratch on each load.
        Session.getSession().getAlarmMsgList(0, mDeviceId, 1, PAGE_SIZE, new BaseSuccessResultHandler(this,
                new BaseSuccessResultHandler.onSuccessHander() {
                    @Override
                    public void handle(PlatformResult result) {
                        // A LinkedHashMap keeps days in the order they first appear, so a
                        // newest-first result yields the newest day first, and messages keep their
                        // order within a day.
                        Map<String, List<PushMsg>> days = new LinkedHashMap<>();
                        for (PushMsg msg : ((GetAlarmMsgListResult) result).getAlarmMsgList()) {
                            // The null zone makes the phone's time zone decide the day key, in the
                            // form yyyy-MM-dd.
                            String day = DateTimeUtils.getDateTime(msg.getCreateTime(), "yyyy-MM-dd", null);
                            // Same-day messages join one list even when they are not adjacent in
                            // the result; the group keeps the position of that day's first
                            // message.
                            if (!days.containsKey(day)) {
                                days.put(day, new ArrayList<PushMsg>());
                            }
                            days.get(day).add(msg);
                        }
                        mAdapter.setData(days);
                        // The empty view shows only when the page held no messages.
                        mEmptyView.setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }));
    }
}
