/*
 * Builds the settings screen with a cloud-service row, a system-message row with an unread badge,
 * an add-device row and a list of the user's devices grouped by type. Data reaches it two ways:
 * sticky EventBus events (device list, system-message result, super-device map) and platform
 * callbacks to onSuccess, which carry the system-message page and extra per-device info. onResume
 * redraws from static VelravikApplication state. initListView regroups
 * VelravikApplication.myDeviceList into the shared mItems map and requests extra info for every
 * listed device. checkHasDevice sets hasDevice, which onClick reads to choose between the Wi-Fi
 * search flow and the add-device screen.
 */
package com.sybenix.video.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.common.preference.SsidPrefs;
import com.velravik.common.utils.NetUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.localfile.utils.DateUtil;
import com.velravik.video.comm.entity.PushMsg;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.AirLink;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.SystemMsg;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceOtherInfoResult;
import com.velravik.video.sdk.platform.result.GetSystemMsgListResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.DeviceGroupedAdapter;
import com.sybenix.video.cloud.CloudListActivity;
import com.sybenix.video.device.activities.AddDevicesActivity;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.activities.SearchDeviceResultActivity;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.SuperDevice;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.message.activities.SystemMessageActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.util.ListUtils;
import com.sybenix.video.util.ServiceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Passed as the PlatformResultHandler to Session and DeviceService requests, so their results come
 * back through onSuccess and the two failure methods below.
 */
public class SettingsActivity extends BaseToolbarActivity implements PlatformResultHandler {

    private TextView mSystemMsgTips;
    private TextView mDeviceType;
    /**
     * Receives mItems by reference in initListView and resolves list positions to headers or
     * devices for clicks and scrolling.
     */
    private DeviceGroupedAdapter mDeviceGroupedAdapter;
    private ListView mListView;
    private TextView mSystemBody;
    /**
     * Cleared and refilled in place for each message result. onClick hands this same instance to
     * VelravikApplication.mSystemMsg.
     */
    private List<SystemMsg> mSystemMsgList;
    private TextView mSystemTime;
    private ImageView mNewAlarmMsgTips;
    private TextView mAlarmMsgTips;
    private TextView mAlarmBody;
    private TextView mAlarmTime;
    /**
     * Group key from getKey mapped to that group's devices. The map keeps insertion order, and
     * sortList puts IPC devices first, so an IPC group, when there is one, is always the first
     * group.
     */
    private Map<String, List<Device>> mItems;

    // 定义0x0001标识报警消息，0x0002标识系统消息
    private int ALARM_MESSAGE_TYPE = 0x0001;
    private int SYSTEM_MESSAGE_TYPE = 0x0002;
    /**
     * True when at least one super device is online and not yet added. Recomputed from scratch by
     * checkHasDevice.
     */
    private boolean hasDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before sticky registration, because registering delivers retained events at once
        // and their handlers write to these collections.
        mSystemMsgList = new ArrayList<SystemMsg>();
        mItems = Collections.synchronizedMap(new LinkedHashMap<String, List<Device>>());
        initViews();
        // Sticky registration also delivers the latest retained event of each subscribed type
        // (device list, system-message result, super-device map) right away. This screen can
        // therefore fill in from data posted before it existed, once its views are there.
        EventBus.getDefault().registerSticky(this);
        ServiceUtils.searchDevice(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters. updateData first resets the system row to the no-notification text
        // and rebuilds the list. updateSystemMsg then asks for fresh messages, and their result
        // later overwrites that placeholder.
        updateData();
        setExpireView();
        updateSystemMsg();
        checkHasDevice(VelravikApplication.superDeviceMap);
    }

    /**
     * 更新系统消息
     */
    private void updateSystemMsg() {
        // The request is sent only when the user has devices and a session exists. Otherwise the
        // row keeps the placeholder set by updateData.
        if (ListUtils.isNotEmpty(VelravikApplication.myDeviceList) && Session.getSession() != null) {
            Session.getSession().getSystemMsgList(0, null, 1, 40, this);
        }
    }

    @Override
    public void onSuccess(PlatformResult result) {
        if (result.getRequestCommand() == PlatformCmd.getSystemMsgList) {
            // Clearing before addAll makes the list hold exactly the latest page, not an
            // accumulation.
            mSystemMsgList.clear();
            GetSystemMsgListResult gsmr = (GetSystemMsgListResult) result;
            List<SystemMsg> systemMsgList = gsmr.getSystemMsgList();
            mSystemMsgList.addAll(systemMsgList);
            setSystemMsgTips(SYSTEM_MESSAGE_TYPE, mSystemMsgTips, mSystemBody, mSystemTime, mSystemMsgList);
        } else if (result.getRequestCommand() == PlatformCmd.getDeviceOtherInfo) {
            GetDeviceOtherInfoResult gdotr = (GetDeviceOtherInfoResult) result;
            List<DeviceOtherInfo> deviceOtherInfos = gdotr.getDeviceOtherInfos();
            if (ListUtils.isNotEmpty(deviceOtherInfos)) {
                for (DeviceOtherInfo deviceOtherInfo : deviceOtherInfos) {
                    // Attaches each info record to the adapter item with the same device ID, so
                    // every ID in the response is expected to be in the current list.
                    mDeviceGroupedAdapter.getItemByDeviceId(deviceOtherInfo.getDeviceId())
                            .setDeviceOtherInfo(deviceOtherInfo);
                }
                // The info is attached to the adapter's items before the redraw. It is then also
                // cached in VelravikApplication.
                mDeviceGroupedAdapter.notifyDataSetChanged();
                VelravikApplication.addAllDeviceOtherInfos(deviceOtherInfos);
            }
        }
    }

    /**
     * The posted list itself is not read. initListView rebuilds from
     * VelravikApplication.myDeviceList.
     */
    public void onEventMainThread(List<Device> deviceList) {
        initListView();
        checkHasDevice(VelravikApplication.superDeviceMap);
    }

    /**
     * Same handling as the getSystemMsgList branch of onSuccess, for results that arrive over the
     * bus.
     */
    public void onEventMainThread(GetSystemMsgListResult result) {
        mSystemMsgList.clear();
        List<SystemMsg> systemMsgList = result.getSystemMsgList();
        mSystemMsgList.addAll(systemMsgList);
        setSystemMsgTips(SYSTEM_MESSAGE_TYPE, mSystemMsgTips, mSystemBody, mSystemTime, mSystemMsgList);
    }
    public void onEventMainThread(Map<String, SuperDevice> superDeviceMap) {
        checkHasDevice(superDeviceMap);
    }
    /**
     * Walks every entry and resets the flag first, so a true value from an earlier call cannot
     * survive. Example: entries {A: added, online} and {B: not added, online} give true and show
     * circle_tips, while B offline instead gives false and hides it.
     */
    private void checkHasDevice(Map<String, SuperDevice> superDeviceMap) {
        Set<String> keySet = superDeviceMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        hasDevice = false;
        while (iterator.hasNext()) {
            SuperDevice sd = superDeviceMap.get(iterator.next());
            if (sd.getDeviceAddState().getAddType() == AddType.NO_ADDED && sd.getDeviceAddState().getOnlineType() == OnlineType.ONLINE) {
                hasDevice = true;
            }
        }
        if (hasDevice) {
            findViewById(R.id.circle_tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.circle_tips).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later bus events from reaching views of a
        // finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The three rows share one item layout with the same child IDs, so each child is looked up
     * inside its own row view and not on the whole window.
     */
    private void initViews() {
        setContentView(R.layout.activity_settings);
        setTitlebar();
        mDeviceType = (TextView) findViewById(R.id.deviceType);

        View alarm = findViewById(R.id.alarm);
        ((ImageView) alarm.findViewById(R.id.settings_icon)).setImageResource(R.drawable.velravik_cloud);
        mNewAlarmMsgTips = (ImageView) alarm.findViewById(R.id.new_msg_tips);
        ((TextView) alarm.findViewById(R.id.settings_title)).setText(R.string.cloud_service);
        mAlarmMsgTips = (TextView) alarm.findViewById(R.id.msg_tips);
        mAlarmBody = (TextView) alarm.findViewById(R.id.body);
        mAlarmTime = (TextView) alarm.findViewById(android.support.design.R.id.time);
        // The cloud row shows no time. Only its body and badge change, in setExpireView.
        mAlarmTime.setVisibility(View.INVISIBLE);

        View system = findViewById(R.id.system);
        ((ImageView) system.findViewById(R.id.settings_icon)).setImageResource(R.drawable.system);
        ((TextView) system.findViewById(R.id.settings_title)).setText(R.string.system_message);
        mSystemMsgTips = (TextView) system.findViewById(R.id.msg_tips);
        mSystemBody = (TextView) system.findViewById(R.id.body);
        mSystemTime = (TextView) system.findViewById(android.support.design.R.id.time);

        View addDevice = findViewById(R.id.add);
        ((ImageView) addDevice.findViewById(R.id.settings_icon)).setImageResource(R.drawable.add);
        ((TextView) addDevice.findViewById(R.id.name)).setText(R.string.add_device);
        addDevice.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);

        // All three rows send clicks to onClick, which tells them apart by view ID.
        alarm.setOnClickListener(this);
        addDevice.setOnClickListener(this);
        system.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        mDeviceGroupedAdapter = new DeviceGroupedAdapter(this);
        mListView.setAdapter(mDeviceGroupedAdapter);
        VelravikApplication.updateMyDeviceList();
    }

    @Override
    public void setTitlebar() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Appends " Cam" to whatever title the layout already set.
        titleBar.setTitle(titleBar.getTitle() + " Cam");
        titleBar.showDivide(false);
        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView view) {
                // Only the left image closes the screen. Other title-bar taps do nothing here.
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(view)) {
                    finish();
                }
            }
        });
    }

    /**
     * 设置云服务
     */
    private void setExpireView() {
        // Regroups before reading, so the four lists reflect current cloud state. The row then
        // shows the first matching case in this priority: nearly expired, expired, never opened,
        // active.
        VelravikApplication.groupDeviceByCloudState();
        // filter removes non-IPC devices from these application lists in place, so the get(0)
        // calls below always read an IPC device. Example: nearlyExpired [DVR x, IPC y] becomes
        // [y], and the body shows y's alias, or y's ID if the alias is empty, followed by
        // is_about_expired.
        boolean isNearlyExpired=ListUtils.isNotEmpty(filter(VelravikApplication.nearlyExpiredCloudDeviceList));
        boolean isExpired=ListUtils.isNotEmpty(filter(VelravikApplication.expiredCloudDeviceList));
        boolean isNeverOpen=ListUtils.isNotEmpty(filter(VelravikApplication.neverOpenCloudDeviceList));
        boolean isNice=ListUtils.isNotEmpty(filter(VelravikApplication.niceCloudDeviceList));

        if (isNearlyExpired||isExpired) {
            mNewAlarmMsgTips.setVisibility(View.VISIBLE);
            mAlarmBody.setVisibility(View.VISIBLE);
            if (isNearlyExpired) {
                mAlarmBody.setText((TextUtils.isEmpty(VelravikApplication.nearlyExpiredCloudDeviceList.get(0).getAlias()) ? VelravikApplication.nearlyExpiredCloudDeviceList.get(0).getDeviceId() : VelravikApplication.nearlyExpiredCloudDeviceList.get(0).getAlias()) + getString(R.string.is_about_expired));
            } else if (isExpired) {
                mAlarmBody.setText((TextUtils.isEmpty(VelravikApplication.expiredCloudDeviceList.get(0).getAlias()) ? VelravikApplication.expiredCloudDeviceList.get(0).getDeviceId() : VelravikApplication.expiredCloudDeviceList.get(0).getAlias()) + getString(R.string.expired));
            }
        }else if(isNeverOpen){
            mNewAlarmMsgTips.setVisibility(View.VISIBLE);
            mAlarmBody.setVisibility(View.VISIBLE);
            mAlarmBody.setText((TextUtils.isEmpty(VelravikApplication.neverOpenCloudDeviceList.get(0).getAlias()) ? VelravikApplication.neverOpenCloudDeviceList.get(0).getDeviceId() : VelravikApplication.neverOpenCloudDeviceList.get(0).getAlias()) + getString(R.string.has_not_open));
        }else if(isNice){
            // An active service hides the badge but leaves the body's visibility unchanged. When
            // all four lists are empty, the row keeps its previous state.
            mNewAlarmMsgTips.setVisibility(View.GONE);
            mAlarmBody.setText((TextUtils.isEmpty(VelravikApplication.niceCloudDeviceList.get(0).getAlias()) ? VelravikApplication.niceCloudDeviceList.get(0).getDeviceId() : VelravikApplication.niceCloudDeviceList.get(0).getAlias()) + getString(R.string.renew));
        }
    }

    /**
     * Called from onResume only, so each return to the screen resets the system row before the new
     * request.
     */
    private void updateData() {
        setNoMsgView(mSystemMsgTips, mSystemBody, getString(R.string.no_notification));
        initListView();
    }

    /**
     * 过滤数据，只保留IPC设备
     */
    public List<Device> filter(List<Device> list) {
        Iterator<Device> iterator = list.iterator();
        while (iterator.hasNext()) {
            Device device = iterator.next();
            if (device.getDeviceType() != DeviceType.IPC) {
                iterator.remove();
            }
        }
        return list;
    }

    @Override
    protected void onPause() {
        // Listeners are dropped while paused. initListView attaches them again, but only when
        // there are devices to show.
        mListView.setOnScrollListener(null);
        mListView.setOnItemClickListener(null);
        super.onPause();
    }

    /**
     * Synchronized because it is reached from both onResume and the device-list event, and both
     * rewrite mItems and the adapter. With no devices, the group header is hidden, no info request
     * is sent and no listeners are attached.
     */
    private synchronized void initListView() {
        final List<String> deviceIds = new ArrayList<String>();
        groupList(deviceIds, sortList());
        mDeviceType.setVisibility(View.VISIBLE);
        mDeviceGroupedAdapter.setData(mItems);
        if (mItems.size() > 0) {
            // deviceIds was filled by groupList in list order, so the request covers every
            // displayed device.
            DeviceService.getDeviceService(this).getDeviceOtherInfo(deviceIds, this);
            setListItemOnClick();
            setListViewScrollListener();
        } else if (mItems.size() == 0) {
            mDeviceType.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears and refills the shared map and collects IDs in the same pass. Example: sorted input
     * [IPC a, IPC c, DVR b] gives {"IPC": [a, c], "DVR": [b]} and deviceIds [a, c, b].
     */
    private void groupList(List<String> deviceIds, List<Device> dataSource) {
        mItems.clear();
        for (Device device : dataSource) {
            deviceIds.add(device.getDeviceId());
            String key = getKey(device);
            if (mItems.containsKey(key)) {
                mItems.get(key).add(device);
            } else {
                List<Device> devices = new ArrayList<Device>();
                devices.add(device);
                mItems.put(key, devices);
            }
        }
    }

    private void setListItemOnClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are not clickable. A device row opens its detail screen with the
                // device ID as the "deviceId" extra.
                if (!mDeviceGroupedAdapter.isItemHeader(position)) {
                    Device device = mDeviceGroupedAdapter.getItem(position);
                    if (device != null) {
                        Intent intent = new Intent();
                        intent.putExtra("deviceId", device.getDeviceId());
                        ActivityUtil.startActivityByIntent(SettingsActivity.this, DeviceDetailActivity.class, intent);
                    }
                }
            }
        });
    }

    private void setListViewScrollListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the floating mDeviceType label in step with the first visible row. On a
                // header row it shows that header's text, and on a device row it shows the group
                // key of that device.
                if (mDeviceGroupedAdapter.isItemHeader(firstVisibleItem)) {
                    String text = mDeviceGroupedAdapter.getHeader(firstVisibleItem);
                    if (text != null) {
                        mDeviceType.setText(text);
                    }
                } else {
                    Device device = mDeviceGroupedAdapter.getItem(firstVisibleItem);
                    if (device != null) {
                        mDeviceType.setText(getKey(device));
                    }
                }
            }
        });
    }

    /**
     * The returned key is both the grouping key and the header text. Device types not listed here
     * fall into "OTHERS".
     */
    private String getKey(Device device) {
        String key;
        if (device.getDeviceType() == DeviceType.IPC) {
            key = "IPC";
        } else if (device.getDeviceType() == DeviceType.DVR || device.getDeviceType() == DeviceType.DVR_1
                || device.getDeviceType() == DeviceType.DVR_2) {
            key = "DVR";
        } else if (device.getDeviceType() == DeviceType.NVR || device.getDeviceType() == DeviceType.NVR_1
                || device.getDeviceType() == DeviceType.NVR_2 || device.getDeviceType() == DeviceType.NVR_DANA) {
            key = "NVR";
        } else if (device.getDeviceType() == DeviceType.DOOR_BELL) {
            key = "DOOR BELL";
        } else {
            key = "OTHERS";
        }
        return key;
    }


    /**
     * A stable partition of the device list. IPC devices come first and all others follow, each
     * keeping its original relative order. Example: [DVR b, IPC a, NVR d, IPC c] becomes [a, c, b,
     * d].
     */
    private List<Device> sortList() {
        List<Device> retDevice = new ArrayList<Device>();
        List<Device> tmpDevice = new ArrayList<Device>();
        for (Device device : VelravikApplication.myDeviceList) {
            if (device.getDeviceType() == DeviceType.IPC) {
                retDevice.add(device);
            } else {
                tmpDevice.add(device);
            }
        }
        retDevice.addAll(tmpDevice);
        return retDevice;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm:
                ActivityUtil.start(this, CloudListActivity.class);
                break;
            case R.id.system:
                // Shares the current message list by reference with SystemMessageActivity through
                // the application static.
                VelravikApplication.mSystemMsg = mSystemMsgList;
                ActivityUtil.start(this, SystemMessageActivity.class);
                break;
            case R.id.add:
                // When an unadded online device is nearby, the current Wi-Fi SSID, its saved
                // password and its encryption type are passed both as intent extras and to
                // AirLink.start before the search-result screen opens.
                if (hasDevice) {
                    Intent intent = getCurrentIntent();
                    String wifiName = DeviceService.getDeviceService(this).getWifiName();
                    if (!TextUtils.isEmpty(wifiName)) {
                        String ssidPwd = SsidPrefs.getInstance(this).getSsidPwd(wifiName);
                        String wifiCapab = NetUtil.getCapabilities(this, wifiName);
                        WifiEnctype enctype = WifiEnctype.getEnctype(wifiCapab);
                        intent.putExtra("SSID", wifiName);
                        intent.putExtra("SSID_PWD", ssidPwd);
                        intent.putExtra("WIFI_ENCTYPE", enctype);
                        // The fourth argument evaluates to 3,600,000.
                        AirLink.start(wifiName, ssidPwd, enctype, 60 * 60 * 1000L, null);
                        ActivityUtil.startActivityByIntent(this, SearchDeviceResultActivity.class, intent);
                    } else {
                        // An empty SSID returns here, which also skips super.onClick.
                        return;
                    }
                } else {
                    Intent it = new Intent();
                    it.putExtra("SET_TYPE", 1);
                    ActivityUtil.startActivityByIntent(this, AddDevicesActivity.class, it);
                }
                break;
        }
        // Reached by every branch except the empty-SSID return.
        super.onClick(v);
    }

    @Override
    public void setHeaderView() {
    }

    /**
     * Counts unread entries in list, which holds PushMsg when messageType is the alarm type and
     * SystemMsg otherwise. With zero unread the row falls back to the default text. The time shown
     * always comes from the first entry.
     */
    private void setSystemMsgTips(int messageType, TextView tv, TextView body, TextView time, List<?> list) {
        int unreadCount = 0;
        if (messageType == ALARM_MESSAGE_TYPE) {
            for (PushMsg pushMsg : (List<PushMsg>) list) {
                if (!pushMsg.isRead()) {
                    unreadCount += 1;
                }
            }
        } else {
            for (SystemMsg msg : (List<SystemMsg>) list) {
                if (!msg.isHasRead()) {
                    unreadCount += 1;
                }
            }
        }
        if (unreadCount == 0) {
            setNoMsgView(tv, body, getString(R.string.no_notification));
        } else {
            tv.setVisibility(View.VISIBLE);
            // Counts above ten are capped in the badge. For example, 12 unread shows "10+" and 7
            // shows "7".
            if (unreadCount > 10) {
                tv.setText("10+");
            } else {
                tv.setText("" + unreadCount);
            }
            if (messageType == ALARM_MESSAGE_TYPE) {
                // Operator precedence puts the alias, two spaces and alarm_nearby only in the
                // known-device branch. An unknown device shows its raw alarm device ID alone.
                body.setText(VelravikApplication.getDevice(((PushMsg) list.get(0)).getAlarmDeviceId()) == null
                        ? ((PushMsg) list.get(0)).getAlarmDeviceId() : VelravikApplication.getDevice(((PushMsg) list.get(0)).getAlarmDeviceId()).getAlias() +
                        "  " + getString(R.string.alarm_nearby));
                time.setText(DateUtil.getStrDate(this, ((PushMsg) list.get(0)).getAlarmTime()));
            } else {
                // System messages update only the time. The body keeps the text it already had.
                time.setText(DateUtil.getStrDate(this, ((SystemMsg) list.get(0)).getCreateTime()));
            }
        }
    }

    /**
     * Hides and empties the badge and makes sure the body is visible with the given fallback text.
     */
    private void setNoMsgView(TextView tv, TextView body, String defaultBody) {
        tv.setVisibility(View.GONE);
        tv.setText("");
        body.setText(defaultBody);
        body.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException exception) {

    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
        // Command-level failures from any request show a toast with the platform error text.
        ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
    }
}
