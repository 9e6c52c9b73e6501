/*
 * Shows a live list of devices found by repeated searches and, when the launching intent carries
 * Wi-Fi details, runs a one-key configuration (AirLink) in the background. A search starts in
 * onCreate, and a 10-second timer and pull-to-refresh repeat it. Each Map event posted on EventBus
 * triggers updateUI, which redraws from the shared VelravikApplication.superDeviceMap rather than
 * from the event payload. setResultList sorts devices by id, puts devices not yet added first, and
 * keeps a device that has vanished on screen for up to three updates. onDestroy stops AirLink,
 * cancels both timers and unregisters from EventBus.
 */
package com.sybenix.video.device.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.device.constant.AirLinkResult;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.AirLink;
import com.velravik.video.sdk.platform.constant.AddType;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.DeviceRecyclerViewAdapter;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.entities.SuperDevice;
import com.sybenix.video.droidfu.activities.BetterDefaultActivity;
import com.sybenix.video.entities.AirLinkOperator;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.DelayTask;
import com.sybenix.video.util.ServiceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 进行对本地设备和互联网设备聚合搜索的Activity
 */
public class SearchDeviceResultActivity extends BetterDefaultActivity {

    /**
     * Obtained in initData; used to start AirLink and to request the local device list.
     */
    private DeviceService ds;

    private View mNoResult;
    private TextView mListCount;

    private DeviceRecyclerViewAdapter mDeviceAdapter;
    private LinearLayoutManager llm;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    private ScheduledFuture<?> scheduledFuture; // 搜索按钮动画
    /**
     * Fires a new device search every 10 seconds until onDestroy cancels it.
     */
    private ScheduledFuture<?> searchScheduledFuture;

    private String mSsid; // WiFi账号, 如果存在, 启动一键配置
    private String mSsidPwd; // WiFi密码, 如果存在, 启动一键配置
    private WifiEnctype mWifiEnctype; // WIFI加密类型, 如果存在, 启动一键配置
    private String deviceId; // 如果存在, 启动一键配置
    /**
     * Last accepted list, used to spot devices that have dropped out of a new result.
     */
    List<SuperDevice> historyDataList;
    List<SuperDevice> datalist;
    /**
     * Per device id, how many updates in a row the device has been absent; reset to 0 whenever it
     * is seen.
     */
    Map<String, Integer> missCounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device_result);

        ServiceUtils.searchDevice(SearchDeviceResultActivity.this);

        setupToolbar();
        initViews();
        // Events arrive on the main thread, so none can reach updateUI before initData, running
        // later in this same main-thread call, has created datalist and the adapter.
        EventBus.getDefault().register(this);
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        mNoResult = findViewById(R.id.no_result);
        recyclerView = (RecyclerView) findViewById(com.velravik.cloud.R.id.list);
        mListCount = (TextView) findViewById(R.id.list_count);
        llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    }

    /**
     * resumeData must run before startAirLink because it loads the intent extras that startAirLink
     * checks. The adapter is given datalist itself, so setResultList's later clear and add calls
     * show up through notifyDataSetChanged.
     */
    private void initData() {
        ds = DeviceService.getDeviceService(this);
        resumeData();
        startAirLink();
        datalist = new ArrayList<>();
        historyDataList = new ArrayList<>();
        missCounts = new HashMap<>();
        mDeviceAdapter = new DeviceRecyclerViewAdapter(datalist, this);
        recyclerView.setAdapter(mDeviceAdapter);
        updateUI();
    }

    /**
     * An empty shared map shows the placeholder and leaves historyDataList and missCounts
     * untouched, so retained missing devices are not shown then.
     */
    private void updateUI() {
        if (VelravikApplication.superDeviceMap.size() == 0) {
            setNoResult();
        } else {
            setResultList();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Map<String, SuperDevice> superDeviceMap) {
        updateUI();
    }

    private void setResultList() {
        datalist.clear();

        mNoResult.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        mListCount.setVisibility(View.VISIBLE);

        List<SuperDevice> tmpList = new ArrayList<SuperDevice>();
        Map<String, SuperDevice> superDeviceMap = VelravikApplication.superDeviceMap;
        // Rebuilds the map with keys in ascending string order, so ids "B2","A9" are visited as A9
        // then B2.
        superDeviceMap = sortDeviceList(superDeviceMap);
        Set<String> keySet = superDeviceMap.keySet();
        Iterator<String> it = keySet.iterator();

        while (it.hasNext()) {
            SuperDevice sd = superDeviceMap.get(it.next());
            // Devices with AddType.NO_ADDED go first; all others are appended after them, and each
            // group keeps the id order.
            if (sd.getDeviceAddState().getAddType() == AddType.NO_ADDED) {
                datalist.add(sd);
            } else {
                tmpList.add(sd);
            }
        }
        datalist.addAll(tmpList);

        // A list at least as long as the last one replaces the history outright. Example: the
        // history holds A,B,C and the new result holds A,B,D; D takes C's place, and C is dropped
        // at once with no grace period.
        if (datalist.size() >= historyDataList.size()) {
            historyDataList = new ArrayList<SuperDevice>(datalist);
            for (SuperDevice sd : historyDataList) {
                missCounts.put(sd.getDeviceId(), 0);
            }
        } else {
            //1、新列表中的项，更新判断
            List<SuperDevice> missingDevices = new ArrayList<SuperDevice>();
            // Iterates over a copy because historyDataList.remove is called inside the loop.
            for (SuperDevice sd : new ArrayList<SuperDevice>(historyDataList)) {
                // Trace for a device absent from every result: counts 1, 2 and 3 keep it shown. On
                // the fourth update it is removed from the history here, its count reaches 4, and
                // it is no longer re-added.
                if (missCounts.get(sd.getDeviceId()) >= 3) {
                    historyDataList.remove(sd);
                }
                if (!datalist.contains(sd)) {
                    int count = missCounts.get(sd.getDeviceId()) + 1;
                    missCounts.put(sd.getDeviceId(), count);
                    if (count <= 3) {
                        missingDevices.add(sd);
                    }
                } else {
                    missCounts.put(sd.getDeviceId(), 0);
                }
            }

            //  2、暂时消失的设备保留在列表中
            datalist.addAll(missingDevices);
            missingDevices.clear();
        }
        mDeviceAdapter.notifyDataSetChanged();
        // The shown count includes the retained missing devices.
        mListCount.setText(getString(R.string.search_one) + "  " + datalist.size() + "  " +
                getString(R.string.search_two)
        );
        //下拉刷新
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ServiceUtils.searchDevice(SearchDeviceResultActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshWidget.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        recyclerView.setLayoutManager(llm);
    }

    private void setNoResult() {
        mNoResult.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        mListCount.setVisibility(View.GONE);
    }

    /**
     * Each field is null when its extra is absent; startAirLink needs mSsid and mWifiEnctype to be
     * non-null.
     */
    private void resumeData() {
        mSsid = getCurrentIntent().getStringExtra("SSID");
        mSsidPwd = getCurrentIntent().getStringExtra("SSID_PWD");
        mWifiEnctype = (WifiEnctype) getCurrentIntent().getSerializableExtra("WIFI_ENCTYPE");
        deviceId = getCurrentIntent().getStringExtra("deviceId");
    }

    private void setupToolbar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);

        titleBar.setSecondRightImageResource(R.drawable.add_device);
        titleBar.showDivide(false);

        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView view) {
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(view)) {//左边的按钮
                    finish();
                } else if (TitleBar.TitleBarView.RIGHT_SECOND_IMAGE_VIEW.equals(view)) {
                    Intent it = new Intent();
                    it.putExtra("SET_TYPE", 1);
                    ActivityUtil.startActivityByIntent(SearchDeviceResultActivity.this, AddDevicesActivity.class, it);
                }
            }

        });

        // The right title-bar image is spun as a searching indicator.
        final ImageView settings = titleBar.getRightImageView();

        /***********定义动画**************/
        final RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1200);
        // Two repeats give three turns of 1200 ms each, 3600 ms in all. The 4000 ms restart below
        // therefore leaves a 400 ms pause between bursts.
        animation.setRepeatCount(2);
        animation.setFillAfter(true);

        scheduledFuture = DelayTask.startTaskAtFixedRate(0, 4000, TimeUnit.MILLISECONDS, new Runnable() {
            @Override
            public void run() {
                SearchDeviceResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first lets the same animation object restart on every tick.
                        settings.clearAnimation();
                        settings.setAnimation(animation);
                    }
                });
            }
        });

        // The first tick has zero delay, so a second search follows right after the one in
        // onCreate.
        searchScheduledFuture = DelayTask.startTaskAtFixedRate(0, 10000, TimeUnit.MILLISECONDS, new Runnable() {
            @Override
            public void run() {
                SearchDeviceResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ServiceUtils.searchDevice(SearchDeviceResultActivity.this);
                    }
                });
            }
        });

    }

    private void requestLocalDeviceList() {
        ds.getLocalDeviceList(VelravikApplication.superDeviceMap);
    }

    /**
     * The password and deviceId may be null; only the SSID and the encryption type are required.
     * The timeout 60 * 60 * 1000L is 3,600,000 ms, one hour.
     */
    private void startAirLink() {
        if (mSsid != null && mWifiEnctype != null) {
            ds.startAirLink(deviceId, mSsid, mSsidPwd, mWifiEnctype, 60 * 60 * 1000L, new AirLink.OnReceiveAirLinkListener() {
                @Override
                public void onReceiveAirLinkResult(AirLinkResult arg0) {
                }
            });
            // Marks the shared AirLinkOperator as running.
            AirLinkOperator.getInstance().setClosed(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AirLink.stop is called even when startAirLink never started anything.
        stopAirLink();
        if (!AirLinkOperator.getInstance().isClosed()) {
        }
        // cancel(true) also interrupts a tick that is running, so no search or animation is posted
        // after teardown.
        scheduledFuture.cancel(true);
        searchScheduledFuture.cancel(true);
        EventBus.getDefault().unregister(this);
    }

    private boolean stopAirLink() {
        return AirLink.stop();
    }


    /**
     * Plain String ordering, so "10" sorts before "9".
     */
    private List<String> sortDeviceList(Set<String> deviceIds) {
        String[] deviceIdArray = new String[deviceIds.size()];
        deviceIds.toArray(deviceIdArray);
        Arrays.sort(deviceIdArray);
        return Arrays.asList(deviceIdArray);
    }

    /**
     * A null map gives null. Otherwise entries are copied into a LinkedHashMap in sorted key
     * order, and iteration follows that order.
     */
    private LinkedHashMap<String, SuperDevice> sortDeviceList(
            Map<String, SuperDevice> deviceMap) {
        LinkedHashMap<String, SuperDevice> sortedDeviceMap;

        if (deviceMap == null) {
            sortedDeviceMap = null;
        } else {
            Set<String> deviceIds = deviceMap.keySet();
            List<String> deviceIdList = sortDeviceList(deviceIds);
            sortedDeviceMap = new LinkedHashMap<String, SuperDevice>();

            for (String deviceId : deviceIdList) {
                sortedDeviceMap.put(deviceId, deviceMap.get(deviceId));
            }
        }

        return sortedDeviceMap;
    }
}
