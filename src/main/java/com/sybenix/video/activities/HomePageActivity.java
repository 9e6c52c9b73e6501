/*
 * Shows the signed-in account's devices as a pull-to-refresh card list, or an add-device panel
 * when the list is empty. Device lists, ROM version results, ROM updates and device-scan maps
 * arrive as EventBus events on the main thread and are bound into the adapter's backing list.
 * While a finger drags the list, new lists are only cached, and the touch listener swaps them in
 * on release. Broadcast receivers refresh single thumbnails and raise message notifications, and a
 * full-screen progress cover is shown until the first list arrives.
 */
package com.sybenix.video.activities;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.velravik.cloud.utils.StringUtils;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.preference.SsidPrefs;
import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.NetUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.ipc.player.view.ControlView;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.RomCheckInfo;
import com.velravik.video.sdk.platform.result.CheckDeviceRomVersionResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.CardAdapter;
import com.sybenix.video.device.activities.AddDeviceSelectType;
import com.sybenix.video.device.activities.SearchDeviceResultActivity;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.RomUpdate;
import com.sybenix.video.device.entities.SuperDevice;
import com.sybenix.video.droidfu.DroidFuApplication;
import com.sybenix.video.droidfu.activities.BaseMenuActivity;
import com.sybenix.video.message.NotificationController;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.ListUtils;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.widget.PullToRefreshListView;
import com.sybenix.video.widget.SearchBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomePageActivity extends BaseMenuActivity implements
        PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener {

    private static final String TAG = HomePageActivity.class.getName();
    private PullToRefreshListView mListView;
    private List<Device> mDevicelist;
    private CardAdapter cardAdapter;
    private View mAddDeviceLayout;
    /**
     * Full-screen progress overlay, created lazily by showProgress and reused on later calls.
     */
    protected ViewGroup mCover;
    /**
     * Set by checkHasDevice when any scanned device is online but not yet added.
     */
    private boolean hasDevice;
    //用于防止退出时重复点击
    long lastClickTime;

    /**
     * Extra key read by the thumbnail receiver to find which card to refresh.
     */
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String ACTION_UPDATE_DEVICE_THUMB = "com.velravik.video.ACTION_UPDATE_DEVICE_THUMB";

    public ViewGroup getCover() {
        return mCover;
    }

    public void setCover(ViewGroup mCover) {
        this.mCover = mCover;
    }

    private View layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application application = getApplication();
        if (application instanceof DroidFuApplication) {
            ((DroidFuApplication) application).setActiveContext(getClass().getName(), this);
        }


        // Points the player's static thumbnail directory at the current account's cache folder, so
        // thumbnails are kept per account.
        String account = GlobalPrefs.getPreferences(VelravikApplication.mContext).getCurrentAccName();
        File cacheFile = FileUtils.getCacheDir(account);
        String path = cacheFile.getAbsolutePath();
        ControlView.thumbDir = path;


        layout = LayoutInflater.from(HomePageActivity.this).inflate(
                R.layout.activity_home, null);
        setContentView(layout);

        // The order matters: initData sets loginType for searchDevice below, and initDataView
        // creates the list, adapter and add-device panel that refreshViews and the event handlers
        // use. EventBus is registered only after that, so no event reaches a null adapter.
        // showProgress runs before prepareData, so a preloaded list can hide the cover at once.
        initData();
        initDataView();
        setupToolbar();
        EventBus.getDefault().register(this);
        showProgress();

        //register broadcast to update device thumbnails
        registUpdateDeviceThumbReceiver();
        // Binds devices preloaded by the application, if any, so cards show before the fresh
        // search finishes.
        prepareData();
        //register message center Notification
        registerReceiver();

        //update account online device and offline device list
        ServiceUtils.searchDevice(this, loginType);
        ServiceUtils.updateShare(this);
    }

    private void prepareData() {
        if (!ListUtils.isEmpty(VelravikApplication.preLoadDevice)) {
            refreshViews(VelravikApplication.preLoadDevice);
        }
    }

    @Override
    protected void onResume() {
        // Asks for a fresh device list each time the screen returns to the foreground; the result
        // comes back through the EventBus handlers.
        ServiceUtils.updateDeviceList(this);
        super.onResume();
        Velravik.attemptDisConnectUnsafeConnections();
    }

    private int loginType;

    private void initData() {
        loginType = getIntent().getIntExtra("LOGIN_TYPE", 0);
    }

    private void setupToolbar() {
        // Uses the inflated layout, so this must run after setContentView.
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(getResources().getColor(R.color.grey_f0f0f0));

        //init setting button
        ImageView settings = new ImageView(this);
        settings.setClickable(true);
        settings.setImageResource(R.drawable.setting_selector);
        settings.setPadding(10, 5, 10, 5);
        // Pins the settings icon to the toolbar's right edge, vertically centred, 30 px from the
        // end.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        layoutParams.setMargins(0, 0, 30, 0);
        settings.setLayoutParams(layoutParams);

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.start(HomePageActivity.this, SettingsActivity.class);
            }
        });
        toolbar.addView(settings);

        // hide old title
        toolbar.setTitle("");
        View title = findViewById(com.velravik.cloud.R.id.title);
        title.setVisibility(View.GONE);

        // use a separate image as the title
        ImageView titleImg = (ImageView) findViewById(R.id.titleImg);
        titleImg.setImageResource(R.drawable.momentum);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlidingMenu().showMenu();
            }
        });
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only the new-message action is handled in onReceive; the cancel-mark action is received
        // and ignored.
        intentFilter.addAction("com.velravik.video.action.CANCEL_NEW_MSG_MARK");
        intentFilter.addAction("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE");
        registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE".equals(action)) {
                // Message type falls back to 1 when the sender omits the extra.
                int msgType = intent.getIntExtra("com.velravik.video.extra.MSG_TYPE", 1);
                String deviceId = intent.getStringExtra("com.velravik.video.extra.DEVICE_ID");
                NotificationController.getInstance(context).createMsgNotify(msgType, deviceId);
            }
        }
    };

    private BroadcastReceiver thumbReceiver;

    private void registUpdateDeviceThumbReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_DEVICE_THUMB);
        thumbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
                updateDevThumb(deviceId, mListView);
            }
        };
        registerReceiver(thumbReceiver, intentFilter);
    }

    /**
     * Only rows currently on screen have views, so a device scrolled out of sight is skipped and
     * gets its thumbnail when its row is next bound. The loop stops at the first card whose holder
     * matches the device id.
     */
    private void updateDevThumb(String deviceId, ListView listview) {
        if (mListView != null) {
            int childCount = listview.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = listview.getChildAt(i);
                CardAdapter.DeviceHolder holder = (CardAdapter.DeviceHolder) view.getTag();
                if (holder != null && holder.getDevice() != null && holder.getDevice().getDeviceId().equals(deviceId)) {
                    if (cardAdapter != null) {
                        cardAdapter.setThumb(holder, deviceId);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns false for a null or empty list and leaves the views untouched, so the caller can
     * switch to the no-data panel.
     */
    private boolean bind(List<Device> deviceList) {
        boolean hasData = false;
        if (ListUtils.isNotEmpty(deviceList)) {
            bindData(deviceList);
            // Visibility is only changed when it differs, to avoid needless relayouts.
            if (mAddDeviceLayout.getVisibility() != View.GONE) {
                mAddDeviceLayout.setVisibility(View.GONE);
            }
            if (mListView.getVisibility() != View.VISIBLE) {
                mListView.setVisibility(View.VISIBLE);
            }
            hasData = true;
        }
        return hasData;
    }

    public void onEventMainThread(List<Device> deviceList) {
        refreshViews(deviceList);
    }

    /**
     * For an empty list the progress cover is hidden here, because bindData, which normally hides
     * it, is not reached.
     */
    private void refreshViews(List<Device> deviceList) {
        if (!bind(deviceList)) {
            initNoDataView();
            hideProgress(mCover);
        }
    }

    private void bindData(List<Device> devicelist) {
        // While a drag is in progress the visible list is left alone, so rows do not jump under
        // the finger. A new list is cached only if its count differs; a same-size list received
        // mid-drag is dropped.
        if (!isScrolling) {
            mDevicelist.clear();
            cacheList(devicelist);
            mDevicelist.addAll(cachedDeviceList);
            // Each rebind asks again for ROM versions of the user's own devices; answers arrive in
            // the CheckDeviceRomVersionResult handler.
            checkDevicesRomVersion();
            cardAdapter.notifyDataSetChanged();
        } else {
            //滑动中数目有变化时先缓存起来，松手后再更新
            if (ListUtils.getCount(devicelist) != mDevicelist.size()) {
                cacheList(devicelist);
            }
        }
        hideProgress(mCover);
        // Ends any pull-to-refresh animation started by onRefresh.
        mListView.onRefreshComplete();
    }

    //缓存device list, 在scrolling的时候
    private List<Device> cachedDeviceList;

    /**
     * Rebuilds the cache as a stable partition, with online devices first and then all others,
     * each group in input order. For example, [A offline, B online, C offline] becomes [B, A, C].
     * Synchronized because both bindData and the touch listener read this list.
     */
    private synchronized void cacheList(List<Device> devicelist) {
        List<Device> tmpList = new ArrayList<Device>();
        if (cachedDeviceList == null) {
            cachedDeviceList = new ArrayList<Device>();
        } else {
            cachedDeviceList.clear();
        }
        for (Device device : devicelist) {
            if (device.getOnlineType() == OnlineType.ONLINE) {
                cachedDeviceList.add(device);
            } else {
                tmpList.add(device);
            }
        }
        cachedDeviceList.addAll(tmpList);
    }

    private void checkDevicesRomVersion() {
        ArrayList<String> devIds = new ArrayList<String>();
        for (Device device : mDevicelist) {
            // Only devices owned by this account are checked, since shared devices are skipped
            // here.
            if (device.isMyDevice()) {
                devIds.add(device.getDeviceId());
            }
        }
        ServiceUtils.checkDeviceRomVersion(this, devIds);
    }

    public void onEventMainThread(CheckDeviceRomVersionResult cdrvResult) {
        // Matches results to cards by device id; if two results share an id, the later one wins.
        // The cost grows as cards × results, which is fine for short lists.
        for (int itemIndex = 0; itemIndex < mDevicelist.size(); itemIndex++) {
            for (RomCheckInfo rci : cdrvResult.getRomCheckInfoList()) {
                if (StringUtils.isEquals(mDevicelist.get(itemIndex).getDeviceId(), rci.getDeviceId())) {
                    mDevicelist.get(itemIndex).setRomCheckInfo(rci);
                }
            }
        }
        cardAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(RomUpdate romUpdate) {
        LogUtil.e("update rom adapter:" + romUpdate);
        // The adapter keeps the update and redraws, so the matching card can show progress.
        cardAdapter.setRomUpdate(romUpdate);
        cardAdapter.notifyDataSetChanged();
    }

    private void initDataView() {

        mAddDeviceLayout = layout.findViewById(R.id.add_device_layout);
        mAddDeviceLayout.setVisibility(View.GONE);

        SearchBar searchBar = (SearchBar) layout.findViewById(com.velravik.cloud.R.id.search_bar);
        final View searchLayout = layout.findViewById(R.id.search_layout);
        // The tag holds whether the search bar is currently faded in; it starts false, so taps are
        // ignored until the user first scrolls up.
        searchLayout.setTag(false);
        mListView = (PullToRefreshListView) findViewById(com.velravik.cloud.R.id.list);

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) searchLayout.getTag()) {
                    // Stops any running refresh animation before leaving, so it is not still
                    // spinning on return.
                    mListView.onRefreshComplete();
                    ActivityUtil.start(HomePageActivity.this, SearchActivity.class);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
        mListView.setOnScrollCallback(new PullToRefreshListView.AbsOnScrollCallbak() {
            @Override
            public void onScrollUp() {
                if ((Boolean) searchLayout.getTag() == false) {
                    searchLayout.setTag(true);
                    // Fades in over 500 ms; setFillAfter keeps the final alpha, because the view's
                    // own visibility is never changed.
                    AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                    aa.setDuration(500);
                    aa.setFillAfter(true);
                    searchLayout.startAnimation(aa);
                }
            }

            @Override
            public void onScrollDown() {
                // Fades out only if currently shown; the tag flip stops repeated scroll callbacks
                // from restarting the animation.
                if ((Boolean) searchLayout.getTag()) {
                    searchLayout.setTag(false);
                    AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                    aa.setDuration(500);
                    aa.setFillAfter(true);
                    searchLayout.startAnimation(aa);


                }
            }
        });


        // The adapter holds this same list instance, so every later update clears and refills it
        // in place instead of replacing it.
        mDevicelist = new ArrayList<Device>();
        // 放入适配器
        cardAdapter = new CardAdapter(this, mDevicelist);
        mListView.setAdapter(cardAdapter);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnRefreshListener(this);
        mListView.setLoadMoreListener(this);

        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MOVE marks a scroll in progress and ACTION_UP (or ACTION_CANCEL) ends it.
                // The cached list is swapped in only when its size differs from the shown one.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        isScrolling = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        isScrolling = false;
                        if (ListUtils.isNotEmpty(cachedDeviceList))
                        if (ListUtils.getCount(mDevicelist) != ListUtils.getCount(cachedDeviceList)) {
                            mDevicelist.clear();
                            mDevicelist.addAll(cachedDeviceList);
                            cardAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Returns false so the list still gets the event and scrolls normally.
                return false;
            }
        });
    }

    /**
     * True between ACTION_MOVE and ACTION_UP or ACTION_CANCEL; read by bindData to postpone
     * updates.
     */
    private boolean isScrolling = false;

    Handler refreshHandler = new Handler();

    private void initNoDataView() {
        // Looks the list up again before hiding it, then shows the add-device panel in its place.
        mListView = (PullToRefreshListView) findViewById(com.velravik.cloud.R.id.list);
        mListView.setVisibility(View.GONE);
        mAddDeviceLayout.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(Map<String, SuperDevice> superDeviceMap) {
        checkHasDevice(superDeviceMap);
    }

    private void checkHasDevice(Map<String, SuperDevice> superDeviceMap) {
        Set<String> keySet = superDeviceMap.keySet();

        Iterator<String> it = keySet.iterator();
        // Reset first, so the flag reflects only the latest scan map; an empty map leaves it
        // false.
        hasDevice = false;
        // 逐个检查，如果有一个未添加，则有可能是用户要添加的设备
        while (it.hasNext()) {
            SuperDevice sd = superDeviceMap.get(it.next());
            if (sd.getDeviceAddState().getAddType() == AddType.NO_ADDED
                    && sd.getDeviceAddState().getOnlineType() == OnlineType.ONLINE) {
                hasDevice = true;
            }
        }
    }

    // -----------public method
    public void addDevice(View view) {
        hasDevice = false;

        if (hasDevice) {
            Intent intent = new Intent();
            String wifiName = DeviceService.getDeviceService(this).getWifiName();
            if (!TextUtils.isEmpty(wifiName)) {
                String ssidPwd = SsidPrefs.getInstance(this).getSsidPwd(wifiName);
                String wifiCapab = NetUtil.getCapabilities(this, wifiName);
                WifiEnctype enctype = WifiEnctype.getEnctype(wifiCapab);

                intent.putExtra("SSID", wifiName);
                intent.putExtra("SSID_PWD", ssidPwd);
                intent.putExtra("WIFI_ENCTYPE", enctype);

                ActivityUtil.startActivityByIntent(this,
                        SearchDeviceResultActivity.class, intent);
            }
        } else {
            ActivityUtil.start(this, AddDeviceSelectType.class);
        }
    }

    // ---------- override activity life

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate; unregistering is required to avoid leaking
        // this activity, and Android throws if a receiver was not registered.
        unregisterReceiver(thumbReceiver);
        unregisterReceiver(mReceiver);
        thumbReceiver = null;
        mReceiver = null;
        VelravikApplication.mContext.unSubscribeAllPush();
        // Unregistered last among the cleanups so no event handler runs against the torn-down
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    // ----------- override listener

    @Override
    public void onRefresh() {
        // The pull indicator is stopped in bindData when a non-empty list next arrives.
        Log.i(TAG, "onRefresh");
        ServiceUtils.updateDeviceList(this);
    }

    @Override
    public void onLoadMore() {
        Log.i(TAG, "onLoadMore");
        // There is no paging; the load-more indicator is closed at once.
        mListView.onLoadMoreComplete();
    }

    public ViewGroup showProgress() {
        // The first call adds a centred ProgressBar inside a MATCH_PARENT layout over the content,
        // and later calls only make it visible again.
        if (getCover() == null) {
            LinearLayout mCover = new LinearLayout(this);
            mCover.setGravity(Gravity.CENTER);
            ProgressBar pb = new ProgressBar(this);
            mCover.addView(pb);
            addContentView(mCover, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            setCover(mCover);
        }
        getCover().setVisibility(View.VISIBLE);
        return getCover();
    }

    public void hideProgress(ViewGroup mCover) {
        // Accepts null, since the cover may never have been created.
        if (mCover != null) {
            if (mCover.getVisibility() == View.VISIBLE) {
                mCover.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit. For example, the first press at time T finds
            // lastClickTime far in the past, so it shows the exit tip and consumes the key. A
            // second press at T+1500 gives 1500 < 2000, so it finishes the app's activities. A
            // second press at T+2500 only shows the tip again.
            if (System.currentTimeMillis() - lastClickTime < 2 * 1000) {
                //退出程序
                lastClickTime = System.currentTimeMillis();
                VelravikApplication.mContext.resetAndfinishActiveContext();
                VelravikApplication.mContext.onClose();
            } else {
                lastClickTime = System.currentTimeMillis();
                ToastUtil.showToast(R.string.exit_tips);
                return true;
            }
        }

        // Reached for other keys and after the exit path, so the default back handling also runs.
        return super.onKeyDown(keyCode, event);
    }
}
