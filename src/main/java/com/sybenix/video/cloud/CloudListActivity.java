/*
 * Lists the user's cloud-storage devices in portrait, grouped in a fixed order: nearly expired,
 * expired, never opened, active, then not supported. Each row offers renew or open. A refresh is
 * requested through ServiceUtils.updateCloud on every resume and on pull-to-refresh. A Cloud event
 * on EventBus then runs a handler that regroups the application's device lists, has the adapter
 * rebuild its flat list and stops the refresh spinner. The adapter keeps the size of each group
 * and chooses a row's text and button by which group's range its position falls in.
 */
package com.sybenix.video.cloud;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.cloud.activity.OrderDetailWebViewActivity;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.DateTimeUtils;
import com.sybenix.video.util.ListUtils;
import com.sybenix.video.util.ServiceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudListActivity extends BaseToolbarActivity {

    private CloudListAdapter mAdapter;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Shown in place of the swipe layout when no device remains; starts hidden and is toggled only
     * by refreshData.
     */
    private View mEmptyView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setTitlebar();
        initViews();
        // Cloud events are delivered to onEventMainThread, which EventBus runs on the main thread.
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setHeaderView() {
    }

    @Override
    protected void onResume() {
        // Also runs on first display, since onResume follows onCreate.
        ServiceUtils.updateCloud(this);
        super.onResume();
    }

    /**
     * The pull-to-refresh spinner is turned off only here, so it stays visible until a Cloud event
     * is posted.
     */
    public void onEventMainThread(Cloud cloud) {
        VelravikApplication.groupDeviceByCloudState();
        mAdapter.refreshData();
        mSwipeLayout.setRefreshing(false);
    }

    private void initViews() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark);
        // The list id comes from the cloud library's resources rather than this app's R.
        mListView = (ListView) findViewById(com.velravik.cloud.R.id.list);
        mAdapter = new CloudListAdapter();
        mListView.setAdapter(mAdapter);

        // Inflating the stub replaces it in the layout, so this lookup can only succeed once; the
        // inflated view is kept for later toggling.
        mEmptyView = ((ViewStub) findViewById(R.id.no_cloud_service)).inflate();
        mEmptyView.setVisibility(View.GONE);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ServiceUtils.updateCloud(CloudListActivity.this);
            }
        });
    }

    /**
     * Adapter for the list
     */
    class CloudListAdapter extends BaseAdapter {
        private int nearly;
        private int expired;
        private int never;
        private int notSuppert;
        private int nice;
        /**
         * Flat concatenation of the five groups, in the same order as the position ranges getView
         * tests.
         */
        List<Device> sourceList = new ArrayList<>();

        public CloudListAdapter() {
            // The first rows come from whatever the application lists hold at construction; the
            // empty view is not updated until refreshData runs.
            initData();
        }

        public void refreshData() {
            initData();
            notifyDataSetChanged();
            // Checked after the rebuild so the choice between list and empty view reflects the new
            // data.
            if (ListUtils.isEmpty(sourceList)) {
                mSwipeLayout.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mSwipeLayout.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
        }

        private void initData() {
            // Cleared first so repeated refreshes do not append the same devices twice.
            sourceList.clear();
            // Group order here must match the range checks in getView; changing one without the
            // other mislabels rows.
            List<Device> nearList = filter(VelravikApplication.nearlyExpiredCloudDeviceList);
            sourceList.addAll(nearList);
            List<Device> expiredList = filter(VelravikApplication.expiredCloudDeviceList);
            sourceList.addAll(expiredList);
            List<Device> neverList = filter(VelravikApplication.neverOpenCloudDeviceList);
            sourceList.addAll(neverList);
            List<Device> niceList = filter(VelravikApplication.niceCloudDeviceList);
            sourceList.addAll(niceList);
            List<Device> notSupportList = filter(VelravikApplication.notSuppertCloudDeviceList);
            sourceList.addAll(notSupportList);
            // Counts come from the filtered lists, so their sum equals sourceList's size and
            // getCount never exceeds it.
            nearly = nearList.size();
            expired = expiredList.size();
            never = neverList.size();
            notSuppert = notSupportList.size();
            nice = niceList.size();
        }

        /**
         * Removes non-matching devices from the given list itself and returns that same list, so
         * the application-wide list is narrowed too. Only IPC, DVR and NVR types (including their
         * numbered and irregular variants) survive; a DOOR_BELL device, for example, is dropped.
         */
        public List<Device> filter(List<Device> list) {
            Iterator<Device> iterator = list.iterator();
            while (iterator.hasNext()) {
                Device device = iterator.next();
                if (! (device.getDeviceType() == DeviceType.IPC
                        || device.getDeviceType() == DeviceType.DVR
                        || device.getDeviceType() == DeviceType.DVR_1
                        || device.getDeviceType() == DeviceType.DVR_2
                        || device.getDeviceType() == DeviceType.DVR_IRREGULAR
                        || device.getDeviceType() == DeviceType.NVR
                        || device.getDeviceType() == DeviceType.NVR_1
                        || device.getDeviceType() == DeviceType.NVR_2
                        || device.getDeviceType() == DeviceType.NVR_IRREGULAR)) {
                    iterator.remove();
                }
            }
            return list;
        }


        @Override
        public int getCount() {
            // Example: nearly=2, expired=1, never=3, nice=1, notSuppert=2 gives 9 rows; positions
            // 0-1 nearly expired, 2 expired, 3-5 never opened, 6 active, 7-8 not supported.
            return nearly + expired + never + nice + notSuppert;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the device; rows read devices from sourceList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Device device = sourceList.get(position);
            // Each row is inflated anew, without using convertView.
            View view = View.inflate(CloudListActivity.this, R.layout.cloud_list_item, null);
            TextView mDeviceTitle = (TextView) view.findViewById(R.id.device_title);
            TextView mTips = (TextView) view.findViewById(R.id.cloud_tips);
            Button mAction = (Button) view.findViewById(R.id.action);

            //Setting the device name
            mDeviceTitle.setText(TextUtils.isEmpty(device.getAlias()) ? device.getDeviceId() : device.getAlias());
            mAction.setVisibility(View.VISIBLE);
            // Remaining days use integer division of the millisecond gap: an expiry 2.5 days ahead
            // gives 216,000,000 / 86,400,000 = 2, so the text shows 2 days.
            if (position < nearly) {
                //Cloud service is running, but will expire soon
                String tips = getString(R.string.cloud_service_remained_days);
                mTips.setText(String.format(tips, ((device.getCloudInfo().getExpireTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24))) + "  " + getString(R.string.is_about_expired));
                mAction.setText(R.string.renew);
                mAction.setBackgroundResource(R.drawable.btn_repay);
                mAction.setOnClickListener(updateService(device));
            } else if (position >= nearly && position < nearly + expired) {
                //Have expired
                mTips.setText(R.string.expired);
                // Expired and active rows renew through updateService just like nearly-expired
                // rows; only never-opened rows go through CloudUtils.
                mAction.setBackgroundResource(R.drawable.btn_repay);
                mAction.setText(R.string.renew);
                mAction.setOnClickListener(updateService(device));
            } else if (position >= (nearly + expired) && position < (nearly + expired + never)) {
                //Cloud service hasn't open
                mTips.setText(R.string.not_open);
                // Uses the pay background and "open" label instead of the repay/renew pair used by
                // the other groups.
                mAction.setBackgroundResource(R.drawable.btn_pay);
                mAction.setText(R.string.open);
                // Opening orders the service of the device's type; DVR and NVR devices, which the
                // filter keeps, have none and get the not-supported toast.
                mAction.setOnClickListener(openService(device));
            } else if (position >= (nearly + never + expired) && position < (nearly + expired + never + nice)) {
                //Cloud service is running fine
                mTips.setText(DateTimeUtils.getDateTime(device.getCloudInfo().getExpireTime(), "yyyy.MM.dd",null) +
                        "  " +
                        CloudListActivity.this.getString(R.string.end));
                // The active row's date is the expiry time formatted as yyyy.MM.dd, followed by
                // the end label.
                mAction.setText(R.string.renew);
                mAction.setBackgroundResource(R.drawable.btn_repay);
                mAction.setOnClickListener(updateService(device));
            } else if (position >= (nearly + expired + never + nice) && position < (nearly + expired + never + nice + notSuppert)) {
                //Device and CloudState is not supported
                mTips.setText(R.string.tip_not_surport);
                // The button is hidden and gets no click listener for unsupported devices.
                mAction.setVisibility(View.GONE);
                mAction.setText(R.string.not_surport);
            }

            return view;
        }

        /**
         * Renew
         * @param device
         */
        private View.OnClickListener updateService(final Device device) {
            // Opens the renewal page directly with the device's cloud info and alias, without
            // CloudUtils' state checks.
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderDetailWebViewActivity.startActivityForUpdateService(CloudListActivity.this, device.getCloudInfo(), device.getAlias());
                }
            };
        }

        /**
         * Go to order page
         * @param device
         */
        private View.OnClickListener openService(final Device device) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the choice between opening and renewing to CloudUtils, based on the
                    // device's cloud state.
                    CloudUtils.onClickSeeToCloud(CloudListActivity.this, device);
                }
            };
        }
    }
}
