/*
 * Builds its list once in onCreate from the application's cached system messages, with no fetch of
 * its own. Each message goes into an insertion-ordered map under its yyyy-MM-dd day, the map goes
 * to the adapter, and the empty view shows when the map is empty. Messages that arrive later
 * appear only when the screen is created again.
 */
package com.sybenix.video.message.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.message.adapters.SystemMessageRecycleAdapter;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.DateTimeUtils;
import com.velravik.video.sdk.platform.entity.SystemMsg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's system messages, as the settings screen left them in
 * {@link VelravikApplication#mSystemMsg} (newest first), grouped by day.
 */
public class SystemMessageActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        setupToolbar(getString(R.string.system_message));
        Map<String, List<SystemMsg>> days = new LinkedHashMap<>();
        // A null cache is treated like an empty one, so the screen opens with the empty view
        // instead of failing.
        if (VelravikApplication.mSystemMsg != null) {
            for (SystemMsg msg : VelravikApplication.mSystemMsg) {
                // The null zone means the phone's time zone decides the day, so a message near
                // midnight can group differently on phones in other zones.
                String day = DateTimeUtils.getDateTime(msg.getCreateTime(), "yyyy-MM-dd", null);
                if (!days.containsKey(day)) {
                    days.put(day, new ArrayList<SystemMsg>());
                }
                days.get(day).add(msg);
            }
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        SystemMessageRecycleAdapter adapter = new SystemMessageRecycleAdapter(this);
        // Data is set before the adapter is attached, so the list draws grouped content on its
        // first layout.
        adapter.setData(days);
        list.setAdapter(adapter);
        findViewById(R.id.empty).setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHeaderView() {
    }
}
