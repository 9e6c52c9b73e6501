/*
 * Plays device video on a tablet beside a device list, switching between an IPC player, a normal
 * DVR/NVR player and an irregular DVR/NVR player. onCreate binds the views, builds sorted device
 * lists for each kind and fills two DeviceClassification-keyed maps with player and list
 * fragments; onResume then picks the first device on first entry and asks for a fresh device list
 * on later entries. Refreshed lists and ROM results arrive as EventBus onEventMainThread events,
 * while the players report screen mode, stream quality and connection changes through listener
 * callbacks. The shared fields mDevice, mCurrentDeviceClass and the two screen-type fields decide
 * which player receives commands and whether the message, history and share buttons work.
 */
package com.sybenix.video.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.view.ControlView;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.entity.RomCheckInfo;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.CheckDeviceRomVersionResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.activities.SettingsActivity;
import com.sybenix.video.device.activities.AddDeviceSelectType;
import com.sybenix.video.device.activities.NewSDAndCloudVideoActivity;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.RomUpdate;
import com.sybenix.video.droidfu.activities.BaseMenuActivity;
import com.sybenix.video.message.NotificationController;
import com.sybenix.video.message.activities.AlarmMessageActivity;
import com.sybenix.video.pad.play.BasePlayFragment;
import com.sybenix.video.pad.play.DvrNvrPlayFragment;
import com.sybenix.video.pad.play.IpcPlayFragment;
import com.sybenix.video.pad.play.IrregularDvrNvrPlayFragment;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.view.VelravikDialog;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.sybenix.video.pad.DeviceClassification.IPC;
import static com.sybenix.video.pad.DeviceClassification.IRREGULAR_DVR_NVR;
import static com.sybenix.video.pad.DeviceClassification.NORMAL_DVR_NVR;

/**
 * 四分屏界面
 *
 */
public class FourSplitVideoActivity1 extends BaseMenuActivity implements View.OnClickListener,
        DeviceListFragment.OnFragmentItemClickListener, BasePlayFragment.OnDeviceScreenTypeChangeListener,
        BasePlayFragment.OnScreenBitSelectedListener, BasePlayFragment.OnConnStateChangeListener{

    /**
     * 当前正在播放的设备设备
     */
    private Device mDevice;

    /**
     * 顶部标题设备名
     */
    private TextView mTvDeviceAlias;

    /**
     * 切换设备分页：IPC
     */
    private TextView mTvIPC;

    /**
     * 切换设备分页：DvrNvr
     */
    private TextView mTvDvrNvr;

    /**
     * 切换设备分页：IPC/DvrNvr分隔线
     */
    private View mIpc2Nvr;

    /**
     * 标题栏
     */
    private RelativeLayout mRlTitle;

    /**
     * 标题栏左侧产生菜单按钮
     */
    private ImageView mIvTitleMenu;

    /**
     * 标题栏右侧产生设置按钮
     */
    private ImageView mIvTitleSetting;

    /**
     * 切换播放模式(单屏或多屏)
     */
    private ImageView mIvSplit;

    /**
     * 进入报警消息列表界面
     */
    private ImageView mIvMessage;

    /**
     * 进入云视频及SD卡录像界面
     */
    private ImageView mIvHistory;

    /**
     * 显示分享对话框
     */
    private ImageView mIvShare;

    /**
     * 切换到横屏播放界面
     */
    private ImageView mIvLandscape;

    /**
     * 视频播放布局的父容器
     */
    private FrameLayout mFlVideoPlayLayout;

    /**
     * 其他（设备列表/底部布局）布局
     */
    private LinearLayout mLlVideoOther;

    /**
     * 刷新设备列表图标
     */
    private ImageView mIvRefresh;

    /**
     * IPC设备列表
     */
    private List<Device> mIPCList;

    /**
     * Devices of the normal DVR/NVR kind; a non-empty list creates the DvrNvrPlayFragment and
     * keeps the DVR/NVR tab visible.
     */
    private List<Device> mDvrNvrList;
    /**
     * Devices of the irregular DVR/NVR kind; a non-empty list creates the
     * IrregularDvrNvrPlayFragment and also keeps the DVR/NVR tab visible.
     */
    private List<Device> mIrregularList;
    /**
     * Both DVR/NVR kinds in one sorted list; it decides whether the single DVR/NVR list fragment
     * exists, and its first entry picks which DVR/NVR player is shown first.
     */
    private List<Device> mAllDvrNvrList;

    /**
     * 当前设备类型
     */
    private DeviceClassification mCurrentDeviceClass;

    /**
     * 不同类型设备的主播放视图容器
     */
    private Map<DeviceClassification, BasePlayFragment> mPlayViewFragmentMap;

    /**
     * 不同类型设备的播放列表容器
     */
    private Map<DeviceClassification, DeviceListFragment> mDeviceListFragmentMap;

    /**
     * Created while the activity is constructed on the main thread, so the delayed orientation
     * reset and the delayed initDevice run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Spin animation for the refresh icon, built on first use by startRotate and reused
     * afterwards.
     */
    private RotateAnimation mRefreshRotate;

    /**
     * True until the first onResume has run and selected the initial device; every later onResume
     * refreshes the device list instead.
     */
    private boolean mFirstOnResume = true;

    /**
     * Screen mode of the IPC player as reported by onDeviceScreenTypeChange; it picks the split
     * icon and, for owned IPCs, whether message, history and share are enabled.
     */
    private ScreenType mIpcScreenType;

    /**
     * Screen mode of the DVR/NVR players; it only picks the split icon, and is reset to MULTI
     * whenever a DVR/NVR device is chosen while another class is playing.
     */
    private ScreenType mDvrNvrScreenType;

    /**
     * Built on the first share request and reused for every later one.
     */
    private VelravikDialog mShareDialog;

    /**
     * Shown in place of the player and the list area when the account has no devices.
     */
    private RelativeLayout mAddDeviceLayout;

    /**
     * Order matters: views are bound before initFragment because processDeviceListTabVisible
     * changes tab visibility, the lists are built before the fragments because each fragment is
     * created only for a non-empty list, and EventBus is registered before the ROM version check
     * is requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //将导航栏切换成透明的
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        setContentView(R.layout.activity_four_split_video1);
        // Registers this activity with the application object under its class name.
        VelravikApplication.mContext.setActiveContext(FourSplitVideoActivity1.class.getName(), this);
        EventBus.getDefault().register(this);
        initViews();
        // ControlView.thumbDir is static, so this per-account cache directory applies to every
        // ControlView in the process.
        setThumbDir();
        initData();
        initFragment();
        // Fragments are only placed into their containers here; the device to play is chosen later
        // in onResume.
        showFragment();
        ServiceUtils.updateShare(this); // 自动更新共享设备列表
        // Paired with unRegisterPushReceiver in onDestroy.
        registerPushReceiver();
        // Asks for the ROM versions of the account's own devices; results are handled by the
        // CheckDeviceRomVersionResult event handler further down.
        checkMyDevicesRomVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFirstOnResume) { // 第一次进入界面
            // When the account has no devices initDevice is skipped, so mDevice and
            // mCurrentDeviceClass stay null.
            if (!checkIfAddDevice()) { // 用户添加过设备
                initDevice();
            }
            mFirstOnResume = false; // 设置成false
        } else { // 重新回到应用，刷新列表
            // The refreshed list comes back through onEventMainThread(List<Device>), which decides
            // whether the player must be rebuilt.
            updateDeviceList();
        }
    }

    /**
     * 检查用户是否添加设备了
     *
     * @return 如果没有添加设备，返回true，否则false
     */
    private boolean checkIfAddDevice() {
        boolean deviceListEmpty = false;
        if (null == VelravikApplication.preLoadDevice || VelravikApplication.preLoadDevice.size() == 0) {
            deviceListEmpty = true;
        }
        if (deviceListEmpty) { // 没有设备列表，隐藏播放界面的元素，改成添加设备的元素
            showAddDeviceView(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            showAddDeviceView(false);
            switchScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return deviceListEmpty;
    }

    /**
     * 没有设备，显示添加设备界面，否则显示播放界面
     *
     * @param noDevice 是否没有设备
     */
    private void showAddDeviceView(boolean noDevice) {
        // Swaps the add-device layout with both the player container and the list area; the title
        // bar is left visible either way.
        if (noDevice) {
            mLlVideoOther.setVisibility(View.GONE);
            mFlVideoPlayLayout.setVisibility(View.GONE);
            mAddDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            mLlVideoOther.setVisibility(View.VISIBLE);
            mFlVideoPlayLayout.setVisibility(View.VISIBLE);
            mAddDeviceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 添加设备
     */
    public void addDevice(View v) {
        ActivityUtil.start(this, AddDeviceSelectType.class);
    }

    /**
     * Replaces both fragment maps with empty ones, so a following initFragment creates new
     * fragments instead of reusing old ones; the device-deleted path in onEventMainThread relies
     * on this.
     */
    private void initData() {
        initIpcList();
        initDvrNvrList();
        mPlayViewFragmentMap = new HashMap<>(3);
        mDeviceListFragmentMap = new HashMap<>(2);
    }

    private void initIpcList() {
        mIPCList = DeviceUtils.getWrapIpcList();
        // Sorted in place, so index 0 is the IPC that initDevice plays first.
        DeviceUtils.sortWrapDeviceList(mIPCList);
        Logger.e("IPC设备列表(已排序):" + mIPCList);
    }

    private void initDvrNvrList() {
        mDvrNvrList = DeviceUtils.getWrapDvrNvrList();
        mIrregularList = DeviceUtils.getWrapIrregularList();
        mAllDvrNvrList = DeviceUtils.getWrapAllDvrNvrList();
        DeviceUtils.sortWrapDeviceList(mDvrNvrList);
        DeviceUtils.sortWrapDeviceList(mIrregularList);
        DeviceUtils.sortWrapDeviceList(mAllDvrNvrList);
        Logger.e("普通的NVR和DVR设备列表(已排序):" + mDvrNvrList);
        Logger.e("不规则的NVR和DVR设备列表(已排序):" + mIrregularList);
        Logger.e("所有的NVR和DVR设备列表(已排序):" + mAllDvrNvrList);
    }

    private void setThumbDir() {
        String currentAccName = GlobalPrefs.getPreferences(VelravikApplication.mContext).getCurrentAccName();
        File cacheFile = FileUtils.getCacheDir(currentAccName);
        String absolutePath = cacheFile.getAbsolutePath();
        ControlView.thumbDir = absolutePath;
    }


    private void initViews() {
        mRlTitle = (RelativeLayout) findViewById(R.id.title);

        mIvTitleMenu = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleSetting = (ImageView) findViewById(R.id.iv_title_right);
        mLlVideoOther = (LinearLayout) findViewById(R.id.ll_video_other);
        mFlVideoPlayLayout = (FrameLayout) findViewById(R.id.fl_video_play);

        mTvDeviceAlias = (TextView) findViewById(R.id.tv_playing_device_alias);
        mIvSplit = (ImageView) findViewById(R.id.iv_split);
        mIvMessage = (ImageView) findViewById(R.id.iv_message);
        mIvHistory = (ImageView) findViewById(R.id.iv_history);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvLandscape = (ImageView) findViewById(R.id.iv_landscape);

        mTvIPC = ((TextView) findViewById(R.id.tv_ipc));
        mTvDvrNvr = ((TextView) findViewById(R.id.tv_dvr_nvr));
        mIpc2Nvr = findViewById(R.id.divider_ipc_nvr);

        mIvRefresh = (ImageView) findViewById(R.id.iv_refresh);

        mAddDeviceLayout = (RelativeLayout) findViewById(R.id.add_device_layout);

        // Every clickable view routes to onClick, which dispatches by view id.
        mIvTitleMenu.setOnClickListener(this);
        mIvTitleSetting.setOnClickListener(this);
        mIvSplit.setOnClickListener(this);
        mIvMessage.setOnClickListener(this);
        mIvHistory.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvLandscape.setOnClickListener(this);
        mTvIPC.setOnClickListener(this);
        mTvDvrNvr.setOnClickListener(this);
        mIvRefresh.setOnClickListener(this);
    }

    /**
     * List fragments are created first so the tab visibility is settled; neither step attaches
     * anything to the screen.
     */
    private void initFragment() {
        initDeviceListFragment();
        initPlayViewFragment();
    }

    private void initPlayViewFragment() {
        initIpcPlayViewFragment();
        initDvrNvrPlayViewFragment();
    }

    /**
     * 初始化IPC播放器
     */
    private void initIpcPlayViewFragment() {
        // Created at most once per map: an existing IPC player is kept, and none is made when
        // there are no IPCs.
        if (DeviceUtils.hasElement(mIPCList) && mPlayViewFragmentMap.get(IPC) == null) {
            mPlayViewFragmentMap.put(IPC, IpcPlayFragment.newInstance());
        }
    }

    /**
     * 初始化DvrNvr播放器
     */
    private void initDvrNvrPlayViewFragment() {
        // Normal and irregular DVR/NVRs get separate players, each only when its own list has
        // devices, so together with IPC the map holds at most three players.
        if (DeviceUtils.hasElement(mDvrNvrList) && mPlayViewFragmentMap.get(NORMAL_DVR_NVR) == null) {
            mPlayViewFragmentMap.put(NORMAL_DVR_NVR,
                    DvrNvrPlayFragment.newInstance());
        }
        if (DeviceUtils.hasElement(mIrregularList) &&
                mPlayViewFragmentMap.get(IRREGULAR_DVR_NVR) == null) {
            mPlayViewFragmentMap.put(IRREGULAR_DVR_NVR,
                    IrregularDvrNvrPlayFragment.newInstance());
        }
    }

    /**
     * 初始化设备列表
     */
    private void initDeviceListFragment() {
        initIpcDeviceListFragment();
        initDvrNvrDeviceListFragment();
        processDeviceListTabVisible();
    }

    /**
     * 初始化IPC设备列表
     */
    private void initIpcDeviceListFragment() {
        if (DeviceUtils.hasElement(mIPCList) && mDeviceListFragmentMap.get(IPC) == null) {
            mDeviceListFragmentMap.put(IPC,
                    DeviceListFragment.newInstance(IPC));
        }
    }

    /**
     * 初始化DvrNvr设备列表
     */
    private void initDvrNvrDeviceListFragment() {
        // One list fragment serves both DVR/NVR kinds and is always stored under NORMAL_DVR_NVR;
        // it is created when the combined list has devices, even if all of them are irregular.
        if (DeviceUtils.hasElement(mAllDvrNvrList)
                && mDeviceListFragmentMap.get(NORMAL_DVR_NVR) == null) {
            mDeviceListFragmentMap.put(NORMAL_DVR_NVR,
                    DeviceListFragment.newInstance(NORMAL_DVR_NVR));
        }
    }

    /**
     * 显示/隐藏IPC与DvrNvr tab
     */
    private void processDeviceListTabVisible() {
        // Each tab shows only when its kind has devices, and the divider only when both tabs show;
        // for example an account with IPCs only gets one tab and no divider.
        if (DeviceUtils.hasElement(mIPCList)) {
            mTvIPC.setVisibility(View.VISIBLE);
        } else {
            mTvIPC.setVisibility(View.GONE);
        }
        if (DeviceUtils.hasElement(mDvrNvrList) || DeviceUtils.hasElement(mIrregularList)) {
            mTvDvrNvr.setVisibility(View.VISIBLE);
        } else {
            mTvDvrNvr.setVisibility(View.GONE);
        }

        if (mTvIPC.getVisibility() == View.VISIBLE && mTvDvrNvr.getVisibility() == View.VISIBLE) {
            mIpc2Nvr.setVisibility(View.VISIBLE);
        } else {
            mIpc2Nvr.setVisibility(View.GONE);
        }
    }

    /**
     * 选种IPC/DvrNvr设备列表tab
     */
    private void selectIpcDeviceListTab(boolean select) {
        // Highlights one tab and greys the other; only text colour changes here, the list
        // fragments are switched elsewhere.
        if (select) {
            mTvIPC.setTextColor(Color.parseColor("#33cefd"));
            mTvDvrNvr.setTextColor(Color.parseColor("#d5d5d5"));
        } else {
            mTvIPC.setTextColor(Color.parseColor("#d5d5d5"));
            mTvDvrNvr.setTextColor(Color.parseColor("#33cefd"));
        }
    }

    private void showFragment() {
        showDeviceListFragment();
        showPlayViewFragment();
    }

    private void showPlayViewFragment() {
        // IPC wins whenever its player exists; otherwise the class of the first device in the
        // sorted combined list picks the normal or the irregular player. Example: no IPCs and a
        // combined list starting with an irregular recorder puts IrregularDvrNvrPlayFragment in
        // the container. With no player at all the transaction commits with nothing in it.
        BasePlayFragment ipcPlayViewFragment = mPlayViewFragmentMap.get(IPC);
        BasePlayFragment dvrNvrPlayViewFragment = mPlayViewFragmentMap.get(NORMAL_DVR_NVR);
        BasePlayFragment irregularDvrNvrPlayViewFragment = mPlayViewFragmentMap.get(IRREGULAR_DVR_NVR);

        boolean hasDvrNvrDevices = DeviceUtils.hasElement(mAllDvrNvrList);

        DeviceClassification dvrNvrClass = null;

        if (hasDvrNvrDevices) {
            // Read only when the combined list is non-empty, so get(0) has an element.
            Device allDvrNvrDevice = mAllDvrNvrList.get(0);
            dvrNvrClass = DeviceUtils.getDeviceClassification(allDvrNvrDevice.getDeviceType());
        }

        // replace removes whatever player was in fl_video_play, so a fragment from a rebuilt map
        // takes over the container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (ipcPlayViewFragment != null) {
            ft.replace(R.id.fl_video_play, ipcPlayViewFragment);
        }
        else if (dvrNvrPlayViewFragment != null && hasDvrNvrDevices && dvrNvrClass == NORMAL_DVR_NVR) {
            ft.replace(R.id.fl_video_play, dvrNvrPlayViewFragment);
        }
        else if (irregularDvrNvrPlayViewFragment != null && hasDvrNvrDevices && dvrNvrClass == IRREGULAR_DVR_NVR) {
            ft.replace(R.id.fl_video_play, irregularDvrNvrPlayViewFragment);
        }

        ft.commit();
    }

    private void showDeviceListFragment() {
        // The IPC list takes the container when it exists, else the DVR/NVR list, and the tab
        // highlight follows whichever was placed.
        DeviceListFragment ipcDeviceListFragment = mDeviceListFragmentMap.get(IPC);
        DeviceListFragment dvrNvrDeviceListFragment = mDeviceListFragmentMap.get(NORMAL_DVR_NVR);

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        if (ipcDeviceListFragment != null) {
            ft.replace(R.id.fl_device_list, ipcDeviceListFragment);
            selectIpcDeviceListTab(true);
        }
        else if (dvrNvrDeviceListFragment != null) {
            ft.replace(R.id.fl_device_list, dvrNvrDeviceListFragment);
            selectIpcDeviceListTab(false);
        }

        ft.commit();
    }

    /**
     * 初始化设备，如果设备列表中有IPC设备，则选中第一条IPC，否则选中第一台DvrNvr
     */
    private void initDevice() {
        // An IPC starts in single-screen mode and a DVR/NVR in multi-screen mode; both modes feed
        // the button state computed by showOrHideDeviceOperation at the end.
        if (DeviceUtils.hasElement(mIPCList)) {
            mDevice = mIPCList.get(0);
            mCurrentDeviceClass = IPC;
            mIpcScreenType = ScreenType.ONE;
            mTvDeviceAlias.setText(mDevice.getAlias());
            DeviceListFragment ipcDeviceListFragment = mDeviceListFragmentMap.get(IPC);
            // Marks the chosen device in the list fragment, passing a one-element list as the
            // devices on screen.
            ipcDeviceListFragment.selectDevice(Arrays.asList(mDevice), mDevice);
        }
        else {
            // Fetches a fresh combined list and sorts it, so index 0 is the first device in sort
            // order; that device's own classification then sets mCurrentDeviceClass.
            List<Device> wrapAllDvrNvrList = DeviceUtils.getWrapAllDvrNvrList();
            if (DeviceUtils.hasElement(wrapAllDvrNvrList)) { // 是DvrNvr设备
                DeviceUtils.sortWrapDeviceList(wrapAllDvrNvrList);
                mDevice = wrapAllDvrNvrList.get(0);
                mCurrentDeviceClass = DeviceUtils.getDeviceClassification(mDevice.getDeviceType());
                mDvrNvrScreenType = ScreenType.MULTI;
                mTvDeviceAlias.setText(mDevice.getAlias());
                // Either DVR/NVR kind is selected in the one list fragment stored under
                // NORMAL_DVR_NVR.
                DeviceListFragment dvrNvrDeviceListFragment = mDeviceListFragmentMap.get(NORMAL_DVR_NVR);
                dvrNvrDeviceListFragment.selectDevice(Arrays.asList(mDevice), mDevice);
            }
        }
        // Runs even when neither list has devices; a null mDevice takes the shared-device path,
        // which disables message, history and share.
        showOrHideDeviceOperation(mDevice);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeScreenOrientation();
    }

    /**
     * Reads the configuration after super has applied it: landscape hides everything but the
     * player, any other orientation brings the rest back.
     */
    private void changeScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            setVideoFullScreen(true);
        } else {
            setVideoFullScreen(false);
        }
    }

    /**
     * 实现播放视频全屏效果：1.隐藏系统状态栏 2.隐藏除视频播放界面以外的其它界面
     */
    private void setVideoFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            mRlTitle.setVisibility(View.GONE);
            mLlVideoOther.setVisibility(View.GONE);
            setStatusBarVisible(false);
        } else {
            mRlTitle.setVisibility(View.VISIBLE);
            mLlVideoOther.setVisibility(View.VISIBLE);
            setStatusBarVisible(true);
        }
    }

    /**
     * 设置系统状态栏的显示
     *
     * @param visible 可见或不可见 true表示可见，false表示不可见
     */
    private void setStatusBarVisible(boolean visible) {
        // FLAG_FULLSCREEN hides the status bar; clearing it brings the bar back.
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        // The base menu activity sees every click first; the chain below then matches the view by
        // id, and a click on none of these ids does nothing more here.
        super.onClick(v);
        if (mIvSplit.getId() == v.getId()) { // 切换画面分割模式(多分屏或单分屏)
            switchScreenType();
        } else if (mIvMessage.getId() == v.getId()) { // 报警信息列表界面
            gotoMessage();
        } else if (mIvHistory.getId() == v.getId()) { // 云视频以及SD卡录像界面
            gotoHistory();
        } else if (mIvShare.getId() == v.getId()) { // 分享
            showShareDialog();
        } else if (mIvLandscape.getId() == v.getId()) { // 横屏切换模式(自动旋转模式-》横屏模式--》自动旋转模式)
            // Forces landscape now; switchScreenOrientation returns control to the sensor 3
            // seconds later, so turning the tablet back can leave landscape again.
            switchScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mTvIPC.getId() == v.getId()) { // 选种IPC分页
            selectIpcTab();
        } else if (mTvDvrNvr.getId() == v.getId()) { // 选种DvrNvr分页
            selectDvrNvrTab();
        } else if (mIvRefresh.getId() == v.getId()) { // 刷新设备列表
            updateDeviceList();
        } else if (mIvTitleMenu.getId() == v.getId()) { // 显示菜单
            showSlidingMenu();
        } else if (mIvTitleSetting.getId() == v.getId()) { // 进入设置界面
            ActivityUtil.start(this, SettingsActivity.class);
        }
    }

    private void showSlidingMenu() {
        // Listeners are set again on each call; while the menu is open the screen is held in
        // portrait, and once it closes orientation follows the sensor.
        getSlidingMenu().showMenu();
        getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 锁定屏幕方向为竖屏
            }
        });
        getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // 屏幕方向随传感器变化
            }
        });
    }

    /**
     * 选择IPC分页
     */
    private void selectIpcTab() {
        // The tab colour changes first even when the IPC list is already showing. An IPC list that
        // was never added is added beside the hidden DVR/NVR list instead of replacing it, so the
        // DVR/NVR fragment keeps its state and can be shown again.
        selectIpcDeviceListTab(true);

        DeviceListFragment ipcDeviceListFragment = mDeviceListFragmentMap.get(IPC);
        DeviceListFragment dvrNvrDeviceListFragment = mDeviceListFragmentMap.get(NORMAL_DVR_NVR);

        if (ipcDeviceListFragment.isVisible()) {
            Logger.e("当前选项卡是IPC，不需切换");
        } else {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();

            if (!ipcDeviceListFragment.isAdded()) {
                ft.hide(dvrNvrDeviceListFragment)
                        .add(R.id.fl_device_list, ipcDeviceListFragment).commit();
            } else {
                ft.hide(dvrNvrDeviceListFragment).show(ipcDeviceListFragment).commit();
            }
            // While a DVR/NVR is playing, the IPC list is told to select nothing, so no IPC row
            // looks active.
            if (mCurrentDeviceClass != IPC) {
                ipcDeviceListFragment.selectDevice(null, null);
            }
        }
    }

    /**
     * 选择DvrNvr分页
     */
    private void selectDvrNvrTab() {
        selectIpcDeviceListTab(false);

        DeviceListFragment ipcDeviceListFragment = mDeviceListFragmentMap.get(IPC);
        DeviceListFragment dvrNvrDeviceListFragment = mDeviceListFragmentMap.get(NORMAL_DVR_NVR);

        if (dvrNvrDeviceListFragment.isVisible()) {
            Logger.e("当前选项卡是DVR/NVR，不需切换");
        } else {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();

            if (!dvrNvrDeviceListFragment.isAdded()) {
                ft.hide(ipcDeviceListFragment)
                        .add(R.id.fl_device_list, dvrNvrDeviceListFragment).commit();
            } else {
                ft.hide(ipcDeviceListFragment).show(dvrNvrDeviceListFragment).commit();
            }
            // Mirror of selectIpcTab: the DVR/NVR list loses its selection only while an IPC is
            // playing.
            if (mCurrentDeviceClass == IPC) {
                dvrNvrDeviceListFragment.selectDevice(null, null);
            }
        }
    }

    private void updateDeviceList() {
        // The spin is only visual; the new list itself arrives later as a List<Device> event.
        startRotate();
        ServiceUtils.updateDeviceList(this);
    }

    /**
     * EventBus delivers any posted List<Device> here on the main thread. There are three outcomes:
     * the playing device still exists and only lists and tabs refresh; it was removed and
     * everything is rebuilt from initData; or the list is empty and the add-device view replaces
     * the player.
     */
    public void onEventMainThread(List<Device> deviceList) {
        Logger.e("刷新后得到最新设备列表：" + deviceList);
        if (deviceList != null && deviceList.size() != 0) { // 有设备
            if (DeviceUtils.containsDevice(deviceList, mDevice)) { // 当前播放的设备仍在列表中，
                // 所以只刷新设备列表，不刷新播放器
                Logger.e("当前播放的设备没被删除，只刷新设备列表，不刷新播放器");
                updateIpcDeviceList();
                updateDvrNvrDeviceList();
                processDeviceListTabVisible();
            } else { // 用户删除了当前的播放设备
                Logger.e("当前播放的设备已被删除，既刷新设备列表，也刷新播放器");
                // Whether devices remain is decided from preLoadDevice, not from deviceList.
                if (!checkIfAddDevice()) { // 有设备的情况下
                    initData();
                    initFragment();
                    showFragment();
                    // FragmentTransaction.commit runs asynchronously, so initDevice waits 500 ms
                    // for the new fragments from showFragment to be attached before selecting a
                    // device in them.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initDevice();
                        }
                    }, 500);
                }
            }
        } else {
            Logger.e("没设备，去添加设备");
            // Only visibility changes here; the players and lists stay in their maps.
            showAddDeviceView(true);
        }
    }

    /**
     * An existing IPC list is refreshed and, if it has become empty, the DVR/NVR tab is selected
     * first. If no IPC list existed and IPCs now appear, the list and player are created but not
     * attached; selectIpcTab adds the list later because isAdded is false.
     */
    private void updateIpcDeviceList() {
        initIpcList();
        DeviceListFragment ipcDeviceListFragment = mDeviceListFragmentMap.get(IPC);
        if (ipcDeviceListFragment != null) {
            if (!DeviceUtils.hasElement(mIPCList)) { // 没有IPC设备了
                // 应该跳转到DvrNvr分页下面去
                selectDvrNvrTab();
            }
            ipcDeviceListFragment.refreshDeviceList();
        } else {
            if (DeviceUtils.hasElement(mIPCList)) {
                initIpcDeviceListFragment();
                initIpcPlayViewFragment();
            }
        }
    }

    /**
     * Same shape as updateIpcDeviceList, except that an emptied DVR/NVR side switches to the IPC
     * tab.
     */
    private void updateDvrNvrDeviceList() {
        initDvrNvrList();
        DeviceListFragment dvrNvrDeviceListFragment = mDeviceListFragmentMap.get(NORMAL_DVR_NVR);
        if (dvrNvrDeviceListFragment != null) {
            if (!DeviceUtils.hasElement(mDvrNvrList) && !DeviceUtils.hasElement(mIrregularList)) {
                selectIpcTab();
            }
            // The one list holds both kinds, so a kind that appears for the first time gets its
            // player here.
            initDvrNvrPlayViewFragment();
            dvrNvrDeviceListFragment.refreshDeviceList();
        } else {
            if (DeviceUtils.hasElement(mDvrNvrList) || DeviceUtils.hasElement(mIrregularList)) {
                initDvrNvrDeviceListFragment();
                initDvrNvrPlayViewFragment();
            }
        }
    }

    /**
     * One full counter-clockwise turn about the icon centre in 500 ms; repeat count 1 plays it
     * twice, about one second in total, and fill-after false leaves the icon at its starting
     * angle.
     */
    private void startRotate() {
        if (mRefreshRotate == null) { // 如果初始化为空才去初始化
            mRefreshRotate = new RotateAnimation(0, -360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mRefreshRotate.setDuration(500);
            mRefreshRotate.setFillAfter(false);
            mRefreshRotate.setRepeatCount(1);
        }
        mIvRefresh.startAnimation(mRefreshRotate);
    }

    private void stopRotate() {
        if (mRefreshRotate != null) {
            mRefreshRotate.cancel();
        }
    }

    private void switchScreenType() {
        // The mode change is delegated to the player for mCurrentDeviceClass.
        BasePlayFragment playFragment = mPlayViewFragmentMap.get(mCurrentDeviceClass);
        playFragment.switchScreenType();
    }

    /**
     * 前往消息界面
     */
    private void gotoMessage() {
        // The alarm list receives the current device id under the extra key deviceId.
        Intent intent = new Intent();
        String deviceId = mDevice.getDeviceId();
        intent.putExtra("deviceId", deviceId);
        ActivityUtil.startActivityByIntent(this, AlarmMessageActivity.class, intent);
    }

    /**
     * 前往历史记录界面(云视频和SD卡录像)
     */
    private void gotoHistory() {
        // Opens the recording screen for mDevice in portrait, then stops live play in the current
        // class's player so it does not keep playing behind that screen.
        NewSDAndCloudVideoActivity.startActivity(this, mDevice.getDeviceId(),
                1, mDevice.getDeviceType(), 0, 11, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BasePlayFragment playFragment = mPlayViewFragmentMap.get(mCurrentDeviceClass);
        playFragment.stopVideoPlay(true);
    }

    /**
     * 3秒后恢复按传感器旋转屏幕
     */
    private void resetOrientationSenor() {
        // Runs 3000 ms after being posted, so a forced orientation holds for three seconds before
        // the sensor takes over; each call posts its own reset.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000);
    }

    protected void showShareDialog() {
        // The dialog is built once; ids 256 and 257 are the handles used to fetch its edit text
        // and its confirm item.
        if (mShareDialog == null) {
            mShareDialog = new VelravikDialog.Builder(this)
                    .title(getString(R.string.share_friend))
                    .addEditText(256)
                    .addItem(getString(R.string.ok), 257, this)
                    .build();
            EditText edit = (EditText) mShareDialog.getItem(256);
            edit.setHint(R.string.input_id);
        }
        mShareDialog.show();

        // The confirm listener is set on every show and reads mDevice only when tapped, so the
        // device shared is the one playing at that moment.
        mShareDialog.getItem(257).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMyDeviceToSomebody(mDevice);
            }
        });
    }

    /**
     * 最简单的共享设备
     *
     * @param device 要共享的设备
     */
    private void shareMyDeviceToSomebody(com.velravik.video.sdk.platform.entity.Device device) {
        // An empty name or the logged-in account's own name is rejected before any request; on
        // success the share list refreshes and the dialog closes, while on failure a toast appears
        // and the dialog stays open for another try.
        EditText edit = (EditText) mShareDialog.getItem(256);
        String accName = edit.getText().toString();
        if (TextUtils.isEmpty(accName)) {
            ToastUtil.showToast(R.string.share_to_not_null);
        } else {
            String accNameInUsing = GlobalPrefs.getPreferences(VelravikApplication.mContext).getCurrentAccName(); // 当前登录的账号
            if (TextUtils.equals(accName, accNameInUsing)) {
                ToastUtil.showToast(R.string.cant_share);
            } else {
                Session session = Session.getSession();
                // onCommandExecFailure turns the platform result code into a message through
                // ErrorCode; onOtherFailure covers request-level failures with one generic
                // message.
                session.shareDevice(2, device.getDeviceId(), ShareActionType.ADD_PRIVATE_SHARE, accName, new
                        PlatformResultHandler() {
                            @Override
                            public void onCommandExecFailure(PlatformResult platformResult, int resultCode) {
                                ToastUtil.showToast(ErrorCode.getPlatformErrorString(resultCode));
                            }

                            @Override
                            public void onOtherFailure(PlatformResult platformResult, HttpException httpException) {
                                ToastUtil.showToast(R.string.error_resp);
                            }

                            @Override
                            public void onSuccess(PlatformResult platformResult) {
                                ToastUtil.showToast(R.string.share_success);
                                ServiceUtils.updateShare(FourSplitVideoActivity1.this); // 刷新共享列表
                                mShareDialog.dismiss(); // 隐藏对话框
                            }
                        });
            }
        }
    }

    /**
     * 切换屏幕方向（竖横屏切换）
     */
    public void switchScreenOrientation(int orientation) {
        // Every requested orientation is temporary, because resetOrientationSenor reverts to
        // sensor mode after 3 seconds.
        setRequestedOrientation(orientation);
        resetOrientationSenor();
    }

    //***************************************顺序点击设备，播放设备****************************************//

    /**
     * 按照设备类型选择设备。 首先切换到选中设备对应的设备播放类型的播放列表，例如用户原本正在播放IPC，但是点击了DvrNvr的设备，那么就要
     * 切换到DvrNvr播放列表，
     */
    @Override
    public void onFragmentItemClick(Device device, int position) {
        Logger.e(device.getAlias() + "被点击播放");
        // Talk and recording stop on the player of the old class, before mCurrentDeviceClass is
        // changed below; after that change this call would reach the new player instead.
        stopTalkAndRecord();
        DeviceClassification deviceClassification = DeviceUtils.getDeviceClassification(device.getDeviceType());
        // The same class keeps its player and only swaps the source. A different class swaps the
        // container's player: a player whose view was already created gets the device through
        // changeSource after replace, a new one gets it through setDevice before replace. Example:
        // playing an IPC and tapping an irregular DVR/NVR puts IrregularDvrNvrPlayFragment in
        // place and resets the DVR/NVR mode to MULTI.
        if (deviceClassification == mCurrentDeviceClass) {
            Logger.e("不需要切换播放器，只需改变视频源");
            BasePlayFragment currentPlayFragment = mPlayViewFragmentMap.get(mCurrentDeviceClass);
            currentPlayFragment.changeSource(device);
        }
        else {
            Logger.e("需要切换播放器");
            BasePlayFragment toPlayFragment = mPlayViewFragmentMap.get(deviceClassification);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (toPlayFragment.hasCreated) {
                ft.replace(R.id.fl_video_play, toPlayFragment);
                toPlayFragment.changeSource(device);
            } else { // 之前没有创建，
                toPlayFragment.setDevice(device);
                ft.replace(R.id.fl_video_play, toPlayFragment);
            }
            ft.commit();

            if (deviceClassification == IPC) {
                mIpcScreenType = ScreenType.ONE;
            } else {
                mDvrNvrScreenType = ScreenType.MULTI;
            }
        }
        // State is updated last on both paths, and then the button state is recomputed from the
        // new device and class.
        mCurrentDeviceClass = deviceClassification;
        mDevice = device;
        mTvDeviceAlias.setText(mDevice.getAlias());
        showOrHideDeviceOperation(mDevice);
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus and receiver registrations made in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unRegisterPushReceiver();
    }

    @Override
    public void onDeviceScreenTypeChange(List<com.velravik.video.sdk.platform.entity.Device> deviceList,
                                         com.velravik.video.sdk.platform.entity.Device selectedDevice,
                                         ScreenType screenType) {
        // Reports without a selected device are ignored. For IPC the list selection follows the
        // player: single mode makes the selected device current and checks its owner, four-screen
        // mode only shows its name and disables message, history and share whoever owns it, and
        // other modes update the list alone. For DVR/NVR the selected device always becomes
        // mDevice, but the title is left as it was.
        if (selectedDevice != null) {
            stopTalkAndRecord();
            if (mCurrentDeviceClass == IPC) {
                Logger.e("IPC播放器当前屏幕状态:" + screenType);
                mIpcScreenType = screenType;
                DeviceListFragment deviceListFragment = mDeviceListFragmentMap.get(IPC);
                deviceListFragment.selectDevice(deviceList, selectedDevice);
                if (mIpcScreenType == ScreenType.ONE) {
                    // The platform device is mapped by id to the app's Device, the type mDevice
                    // holds.
                    mDevice = VelravikApplication.getDevice(selectedDevice.getDeviceId());
                    mTvDeviceAlias.setText(mDevice.getAlias());
                    showOrHideDeviceOperation(mDevice);
                }
                else if (mIpcScreenType == ScreenType.FOUR) {
                    mTvDeviceAlias.setText(selectedDevice.getAlias());
                    operateOthersDevice();
                }
            } else {
                Logger.e("DvrNvr播放器当前屏幕状态:" + screenType);
                mDvrNvrScreenType = screenType;
                mDevice = VelravikApplication.getDevice(selectedDevice.getDeviceId());
                showOrHideDeviceOperation(mDevice);
            }
        }
    }

    /**
     * 当播放器连接设备状态发生改变时触发
     */
    @Override
    public void onConnStateChange(com.velravik.video.sdk.platform.entity.Device device,
                                  ConnState connState, ScreenBit screenBit) {
        // Any connection change on any screen stops talk and recording on the current player.
        stopTalkAndRecord();
    }

    private void stopTalkAndRecord() {
        // With no current class or no player for it, get returns null and nothing is stopped;
        // HashMap accepts a null key.
        BasePlayFragment currentPlayFragment = mPlayViewFragmentMap.get(mCurrentDeviceClass);
        if (null != currentPlayFragment) {
            currentPlayFragment.stopRecord();
            currentPlayFragment.stopTalk();
        }
    }

    /**
     * 当IPC的屏幕比特率切换时，该方法获得回调
     */
    @Override
    public void onScreenBitSelected(com.velravik.video.sdk.platform.entity.Device selectedDevice, ScreenBit screenBit) {
        // Ignored unless an IPC is playing; then the title and the IPC list show the chosen device
        // and its quality.
        if (mCurrentDeviceClass == IPC) {
            mTvDeviceAlias.setText(selectedDevice.getAlias());
            DeviceListFragment ipcDeviceListFragment = mDeviceListFragmentMap.get(IPC);
            ipcDeviceListFragment.selectScreenBit(selectedDevice, screenBit);
        }
    }

    /**
     * 显示或隐藏和设备操作相关的按键
     */
    private void showOrHideDeviceOperation(Device myDevice) {
        // A null device is handled the same way as someone else's device.
        if (myDevice != null && myDevice.isMyDevice()) { // 自己的设备
            operateMyDevice();
        } else { // 共享设备
            operateOthersDevice();
        }
    }

    /**
     * In single mode the split button shows pad_screen_mult, and in every other mode
     * pad_screen_one. Owned IPCs keep message, history and share only in single mode, while owned
     * DVR/NVRs keep them in every mode.
     */
    private void operateMyDevice() {
        if (mCurrentDeviceClass == IPC) {
            if (mIpcScreenType == ScreenType.ONE) {
                mIvSplit.setImageResource(R.drawable.pad_screen_mult);
                setMessageHistoryShareEnable(true);
            } else {
                mIvSplit.setImageResource(R.drawable.pad_screen_one);
                setMessageHistoryShareEnable(false);
            }
        } else {
            if (mDvrNvrScreenType == ScreenType.ONE) {
                mIvSplit.setImageResource(R.drawable.pad_screen_mult);
            } else {
                mIvSplit.setImageResource(R.drawable.pad_screen_one);
            }
            setMessageHistoryShareEnable(true);
        }
    }

    /**
     * Same icon choice as operateMyDevice, but message, history and share are disabled in every
     * mode.
     */
    private void operateOthersDevice() {
        if (mCurrentDeviceClass == IPC) {
            if (mIpcScreenType == ScreenType.ONE) {
                mIvSplit.setImageResource(R.drawable.pad_screen_mult);
            } else {
                mIvSplit.setImageResource(R.drawable.pad_screen_one);
            }
        } else {
            if (mDvrNvrScreenType == ScreenType.ONE) {
                mIvSplit.setImageResource(R.drawable.pad_screen_mult);
            } else {
                mIvSplit.setImageResource(R.drawable.pad_screen_one);
            }
        }
        setMessageHistoryShareEnable(false);
    }

    /**
     * 设置消息，历史，共享功能是否可用
     */
    private void setMessageHistoryShareEnable(boolean enable) {
        // Image and enabled state change together, so a disabled button shows its _disable
        // drawable and its clicks are no longer delivered to onClick.
        if (enable) {
            mIvMessage.setImageResource(R.drawable.pad_message);
            mIvMessage.setEnabled(true);
            mIvHistory.setImageResource(R.drawable.pad_history);
            mIvHistory.setEnabled(true);
            mIvShare.setImageResource(R.drawable.pad_share);
            mIvShare.setEnabled(true);
        } else {
            mIvMessage.setImageResource(R.drawable.pad_message_disable);
            mIvMessage.setEnabled(false);
            mIvHistory.setImageResource(R.drawable.pad_history_disable);
            mIvHistory.setEnabled(false);
            mIvShare.setImageResource(R.drawable.pad_share_disable);
            mIvShare.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        BasePlayFragment currentPlayFragment = mPlayViewFragmentMap.get(mCurrentDeviceClass);
        // 没有设备时没有播放器，直接按双击退出处理
        boolean handleOnBackPressed = currentPlayFragment != null && currentPlayFragment.handleOnBackPressed();
        // The double-press exit runs only when the player did not consume the back press.
        if (!handleOnBackPressed) {
            handleOnBackPressed();
        }
    }

    /**
     * Always reports the press as handled; the task is moved to the background instead of the
     * activity finishing, and moveTaskToBack(false) does this only when this activity is the root
     * of its task.
     */
    public boolean handleOnBackPressed() {
        if (onDoubleBackPressed()) {
            moveTaskToBack(false);
        }
        return true;
    }

    /**
     * Time of the first press in a pending pair, or 0 when none is pending.
     */
    private long preBackPressedTime = 0;

    /**
     * 实现双击返回键进行程序退出
     *
     * @return 两次按返回键的间隔小于1秒时返回true
     */
    private boolean onDoubleBackPressed() {
        // Example: a first press at 10000 ms is stored and shows the toast; a press at 10600 ms is
        // 600 ms later, under 1000, so it resets to 0 and returns true; a press at 11500 ms
        // instead is 1500 ms later, shows the toast again and becomes the new first press.
        boolean confirm = false;
        if (preBackPressedTime == 0) {
            preBackPressedTime = System.currentTimeMillis();
            ToastUtil.showToast(R.string.double_back_press_to_leave);
        } else {
            long nowBackPressedTime = System.currentTimeMillis();
            if (nowBackPressedTime - preBackPressedTime < 1000) {
                preBackPressedTime = 0;
                confirm = true;
            } else {
                ToastUtil.showToast(R.string.double_back_press_to_leave);
                preBackPressedTime = nowBackPressedTime;
            }
        }
        return confirm;
    }

    //**************************监听设备推送消息****************************//
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the new-message action creates a notification; the cancel action is also
            // registered but leads to nothing in this receiver. A missing message-type extra falls
            // back to 1.
            String action = intent.getAction();
            if ("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE".equals(action)) {
                int msgType = intent.getIntExtra("com.velravik.video.extra.MSG_TYPE", 1);
                String deviceId = intent.getStringExtra("com.velravik.video.extra.DEVICE_ID");
                NotificationController.getInstance(context).createMsgNotify(msgType, deviceId);
            }
        }


    };

    /**
     * Registered in onCreate and removed in onDestroy, so it keeps listening while the activity is
     * in the background.
     */
    private void registerPushReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velravik.video.action.CANCEL_NEW_MSG_MARK");
        intentFilter.addAction("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE");
        registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterPushReceiver() {
        unregisterReceiver(mReceiver);
    }

    //******************************软件升级***********************************//

    private void checkMyDevicesRomVersion() {
        // Collects the ids of the account's own devices; when there are none, no check is
        // requested.
        List<String> deviceIdList = DeviceUtils.getDeviceIdList(VelravikApplication.myDeviceList);
        ArrayList<String> myDeviceIdList = (ArrayList<String>) deviceIdList;
        if (DeviceUtils.hasElement(myDeviceIdList)) {
            ServiceUtils.checkDeviceRomVersion(this, myDeviceIdList);
        }
    }

    public void onEventMainThread(CheckDeviceRomVersionResult checkDeviceRomVersionResult) {
        // Each RomCheckInfo is stored on the app's Device with the same id, and then only the list
        // fragment of the current class is told about available upgrades.
        if (checkDeviceRomVersionResult !=null ){
            if (DeviceUtils.hasElement(checkDeviceRomVersionResult.getRomCheckInfoList())) {
                for (RomCheckInfo romCheckInfo : checkDeviceRomVersionResult.getRomCheckInfoList()) {
                    Logger.t("RomUpgrade").e("deviceId=" + romCheckInfo.getDeviceId() + ", 当前固件版本=" + romCheckInfo
                            .getCurrentRomVersion() + ", 最新固件版本=" + romCheckInfo.getNewestRomVersion() + ", 是否有固件升级=" +
                            romCheckInfo.isHasUpdate());
                    VelravikApplication.getDevice(romCheckInfo.getDeviceId()).setRomCheckInfo(romCheckInfo);
                }
                // Irregular DVR/NVRs are listed in the one DVR/NVR list.
                DeviceListFragment deviceListFragment = mDeviceListFragmentMap.get(mCurrentDeviceClass == IPC ? IPC : NORMAL_DVR_NVR);
                deviceListFragment.noticeHasRomUpgrade();
            }
        }
    }

    public void onEventMainThread(RomUpdate romUpdate) {
        Logger.t("RomUpgrade").e(romUpdate.toString());
        // Looks the device up by id and routes the update to the IPC list or the shared DVR/NVR
        // list, depending on that device's class.
        Device romUpdateDevice = VelravikApplication.getDevice(romUpdate.getDeviceId());
        DeviceClassification deviceClassification = DeviceUtils.getDeviceClassification(romUpdateDevice.getDeviceType());
        DeviceListFragment deviceListFragment = mDeviceListFragmentMap.get(deviceClassification == IPC ? IPC : NORMAL_DVR_NVR);
        deviceListFragment.setRomUpdate(romUpdate);
    }
}
