/*
 * Plays IPC cameras in a VideoPlayerControlView on top of BasePlayFragment's shared playback state
 * and controls. prepareData fills mDeviceList with the sorted IPC list. initView then registers
 * three player listeners and hands the player that list with the starting device. Player callbacks
 * drive the playing flag, the cover views, the title and the listeners held by the base class. The
 * channel button lazily builds a pick list of preloaded IPC devices, online ones first. Snapshot,
 * talk, record, quality, orientation and settings all act on whichever device sits in the player's
 * selected screen bit.
 */
package com.sybenix.video.pad.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.ipc.player.VideoPlayerControlView;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.ctrl.listener.OnConnStateChangedInCtrlListener;
import com.velravik.ipc.player.ctrl.listener.OnVideoStateChangedInCtrlListener;
import com.velravik.ipc.player.listener.OnScreenSelectedListener;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.Device;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.DevicePickAdapter;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.engine.IChangeSource;
import com.sybenix.video.pad.DeviceUtils;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.VelravikRecordFileUtil;
import com.sybenix.video.util.DeviceInfo;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.ListUtils;
import com.sybenix.video.widget.InterListView;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * IPC播放Fragment
 */
public class IpcPlayFragment extends BasePlayFragment implements IChangeSource, DevicePickAdapter.OnItemPickListener {

    /**
     * 播放IPC的控件
     */
    private VideoPlayerControlView mViewPlayIpc;
    /**
     * 点击切换通道的设备选择列表控件
     */
    private InterListView mDevPickListView;
    /**
     * 切换通道设备选择的列表适配器
     */
    private DevicePickAdapter mDevPickAdapter;
    /**
     * 切换通道的数据源列表，即设备列表
     */
    private ArrayList<Device> mDevPickSourceList;
    private View mFourDevPickIv;
    /**
     * 拖动的Item控件
     */
    private ImageView mSelectedView;
    /**
     * 设备封面HashMap
     */
    private HashMap<String, String> mCoverPhotoMap;
    /**
     * 是否显示选择设备view的flag，在切换通道时使用
     */
    private boolean mIsDevPickViewShowing = false;

    /**
     * 拖动设备时震动的时间
     */
    private static final long VIBRATE_DURATION = 200;

    /**
     * Takes no arguments; the device list and screen type come from prepareData rather than from a
     * bundle.
     */
    public static IpcPlayFragment newInstance() {
        IpcPlayFragment fragment = new IpcPlayFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.t("Silent").e("IpcPlayFragment$onCreate");
    }

    /**
     * initView reads mDeviceList.get(0) when mDevice is null, so this list must be filled and
     * non-empty before initView runs in that case. The screen type starts at single-screen.
     */
    @Override
    public void prepareData() {
        mDeviceList = DeviceUtils.getSdkIpcList();
        DeviceUtils.sortSdkDeviceList(mDeviceList);
        mScreenType = ScreenType.ONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ipc_play, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        Logger.t("Silent").e("IpcPlayFragment$onResume");
        // On the first resume the player may have no screen type or selected bit yet, so ONE and
        // FIRST are the fallbacks. Re-applying the current values restores the layout the player
        // already had.
        mViewPlayIpc.switchSrceen(mViewPlayIpc.getScreenType() == null ? ScreenType.ONE : mViewPlayIpc.getScreenType(), mViewPlayIpc.getSelectedScreenBit() == null ? ScreenBit.FIRST : mViewPlayIpc.getSelectedScreenBit());
        super.onResume();
    }

    @Override
    public void loadData() {
        // Orientation and quality are taken from the device in the selected screen bit; an empty
        // bit leaves mVideoQuality untouched.
        Device whichDevice = mViewPlayIpc.getDeviceInScreenBit(mViewPlayIpc.getSelectedScreenBit());
        if(whichDevice != null) {
            //获取输出方向
            whichDevice.getConnection().getOrientation(0, 1, this);
            //获取该设备的默认画质
            int defaultVideoQuality = whichDevice.getConnection().getConnectionInfo().getDefaultVideoQuality();
            Logger.e("get默认的视频质量：" + defaultVideoQuality);
            // Only a positive default replaces mVideoQuality. A default of 0, for example, keeps
            // the quality chosen earlier.
            if(defaultVideoQuality > 0) {
                mVideoQuality = defaultVideoQuality;
            }
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Covers start hidden; the video state listener shows them once single-screen playback
        // reaches PLAYING.
        setCoverViewsVisible(false, ScreenType.ONE);
        mViewPlayIpc = (VideoPlayerControlView) view.findViewById(R.id.view_play_ipc);
        mDevPickListView = (InterListView) view.findViewById(R.id.dev_pick_listview);
        mViewPlayIpc.setOnConnStateChangedListener(new OnConnStateChangedInCtrlListener() {
            @Override
            public void connect(Device device, ConnState connState, ScreenBit screenBit) {
                // Only non-success states are forwarded, so a successful connection never reaches
                // mOnConnStateChangeListener.
                if (connState != ConnState.CONN_SUCCESS) {
                    if(mOnConnStateChangeListener != null) {
                        mOnConnStateChangeListener.onConnStateChange(device, connState, screenBit);
                    }
                }
            }
        });
        mViewPlayIpc.setOnVideoStateChangedListener(new OnVideoStateChangedInCtrlListener() {
            @Override
            public void onChanged(Device device, VideoState videoState, ScreenBit screenBit) {
                Logger.e("IPC播放器VideoState改变:设备->" + device.getAlias() + "，视频状态->" + videoState + ", 第几分屏->" + screenBit );
                // The playing flag is true only for PLAYING; every other state, including
                // transitional ones, clears it.
                if (videoState == VideoState.PLAYING) {
                    setIsPlaying(true);
                } else {
                    setIsPlaying(false);
                }
                // In single-screen mode, PLAYING saves a cover snapshot and shows the covers
                // unless the pick list is open; any other state hides them. In split-screen modes
                // the covers are always hidden.
                if (mScreenType == ScreenType.ONE) {
                    if (videoState == VideoState.PLAYING) {
                        //播放成功，截取当前视频画面
                        screenShotWhenPlaying();
                        if(!isDevPickViewShowing()) {
                            setCoverViewsVisible(true, mScreenType);
                        }
                    } else {
                        setCoverViewsVisible(false, mScreenType);
                    }
                } else {
                    setCoverViewsVisible(false, mScreenType);
                }
                changeDevInfoTitleVisibility();
            }
        });
        mViewPlayIpc.setOnScreenSelectedListener(new OnScreenSelectedListener() {
            @Override
            public void onScreenSelected(Device device, ScreenBit screenBit) {
                //选中了某个设备的某个分屏，此时选中这个设备
                if(device == null) {
                    return;
                }
                Logger.e("IPC播放器第几分屏被点击选中:设备->" + device.getAlias() + ", 第几分屏->" + screenBit);
                //显示设备选择时，点击分屏则隐藏设备选择
                if(isDevPickViewShowing()) {
                    changeDevPickViewVisibility(View.GONE);
                }
                // Both branches do the same thing: each tap on a tile flips the cover visibility,
                // whatever the screen type.
                if (mScreenType == ScreenType.ONE) {
                    //切换封面的显示状态
                    if (mCoverViewsVisible) {
                        setCoverViewsVisible(false, mScreenType);
                    } else {
                        setCoverViewsVisible(true, mScreenType);
                    }
                } else {
                    if(mCoverViewsVisible) {
                        setCoverViewsVisible(false, mScreenType);
                    } else {
                        setCoverViewsVisible(true, mScreenType);
                    }
                }

                if(mOnScreenBitSelectedListener != null) {
                    mOnScreenBitSelectedListener.onScreenBitSelected(device, screenBit);
                }
            }

            @Override
            public void onScreenTypeChanged(ScreenType screenType, ScreenBit screenBit) {
                // The new type is stored first because setCoverViewsVisible, the listener call and
                // changeLandFourOrFullBtnState below all read mScreenType.
                mScreenType = screenType;
                Logger.e("IPC播放器ScreenType改变：切换到第几分屏->"+screenBit + ", 屏幕类型->"+mScreenType);
                //切换了分屏方式，如果选择通道设备的view打开，则隐藏
                if(isDevPickViewShowing()) {
                    changeDevPickViewVisibility(View.GONE);
                }
                // Switching to ONE leaves the cover state as it was; any other type hides the
                // covers.
                if (mScreenType != ScreenType.ONE) {
                    setCoverViewsVisible(false, mScreenType);
                }
                //通知监听者分屏方式改变
                if(mOnDeviceScreenTypeChangeListener != null) {
                    mOnDeviceScreenTypeChangeListener.onDeviceScreenTypeChange(mViewPlayIpc.getDevicesInScreenBit(), mViewPlayIpc.getDeviceInScreenBit(screenBit), mScreenType);
                }
                changeLandFourOrFullBtnState(mScreenType);
                changeDevInfoTitleVisibility();
            }
        });
        // When no device was chosen beforehand, playback starts with the first device of the
        // sorted list; an empty list would throw here.
        if(mDevice == null) {
            mDevice = mDeviceList.get(0);
        }
        // Each device's thumbnail path is passed along with the list and the starting device.
        mViewPlayIpc.setSource(mDeviceList, mDevice, DeviceUtils.getDeviceThumbPaths(mContext, mDeviceList));
        mIvChannel.setVisibility(View.GONE);
    }

    /*********************************************************************************
     *****************************IPC播放通道切换处理部分***********************************
     *********************************************************************************/
    private void setDevPickSource() {
        // Rebuilt from scratch on each call, so the list and cover map reflect
        // VelravikApplication.preLoadDevice at that moment.
        mDevPickSourceList = new ArrayList<>();
        //设备封面缓存图片
        mCoverPhotoMap = new HashMap<>();
        //获取当前登录用户
        String account = GlobalPrefs.getPreferences(VelravikApplication.mContext).getCurrentAccName();
        com.sybenix.video.device.entities.Device mDevice = null;
        List<Device> temList = new ArrayList<>();
        //只能切换IPC类型的设备
        for (com.sybenix.video.device.entities.Device device : VelravikApplication.preLoadDevice) {
            // Only IPC devices are kept. Online ones are added in order and the rest are buffered,
            // so [A offline, B online, C offline] becomes [B, A, C].
            if (device.getDeviceType() == DeviceType.IPC) {
                if (device.getOnlineType() == OnlineType.ONLINE) {
                    mDevPickSourceList.add(device);
                } else {
                    temList.add(device);
                }
                // Every IPC device gets a cover path keyed by its device id, whether online or
                // not.
                mCoverPhotoMap.put(device.getDeviceId(), FileUtils.getDeviceThumbAbsolutePath(account, device.getDeviceId()));
            }
        }
        //将不在线设备放在队尾
        mDevPickSourceList.addAll(temList);
        //释放临时容器
        temList.clear();

        // The player's source is replaced only when at least one IPC device was found.
        if (ListUtils.isNotEmpty(mDevPickSourceList)) {
            mViewPlayIpc.setSource(mDevPickSourceList, mDevice, mCoverPhotoMap);
        }
        // The adapter receives the player, and the list is bound to the player and the drag view,
        // so picks and drags act on the player.
        mDevPickAdapter = new DevicePickAdapter(getActivity(), mViewPlayIpc, mDevPickSourceList);
        mDevPickAdapter.setOnItemPickListener(this);
        mDevPickListView.setAdapter(mDevPickAdapter);
        // The footer is hidden so only device rows appear.
        mDevPickListView.getFooterView().setVisibility(View.GONE);
        mDevPickListView.bindData(this, mSelectedView, mViewPlayIpc, DeviceInfo.getDeviceMetrics(getActivity()));

    }

    @Override
    public void changeSource(Object selectScreenBitOrNumber, int channelOrPosition) {
    }

    /**
     * The position indexes mDevPickSourceList, whose online devices come first.
     */
    @Override
    public void onItemPicked(View view, int position) {
        //点击选择菜单项时，如果在录像和对讲，则停止
        stopTalk();
        stopRecord();
        if (mOnDeviceScreenTypeChangeListener != null) {
            mOnDeviceScreenTypeChangeListener.onDeviceScreenTypeChange(mViewPlayIpc.getDevicesInScreenBit(), mDevPickSourceList.get(position), mScreenType);
        }
        // Refreshes the rows so they reflect the player's new state.
        mDevPickAdapter.notifyDataSetChanged();
    }

    private void setPopView(View view, int position) {
        if (mDevPickSourceList.get(position).getOnlineType() == OnlineType.OFFLINE) {
            ToastUtil.showToast(R.string.video_device_item_not_online);
        } else {
            //震动反馈，状态发生改变时震动
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            mSelectedView.setId(position);
            mSelectedView.setAlpha(125);
            //设置移动View的位置
            mSelectedView.setX(mDevPickListView.getX());
            mSelectedView.setY(view.getY());
            mSelectedView.setVisibility(View.VISIBLE);
            vibrator.vibrate(VIBRATE_DURATION);
            //PopView缩略图
            mDevPickAdapter.setVideoThumb(mDevPickSourceList.get(position), mSelectedView, null);
        }
    }

    /**
     * The image comes from the selected screen bit, while the saved file name is built from
     * mDevice and the account's snapshot directory.
     */
    @Override
    public void snapShot() {
        super.snapShot();
        File snapShotDir = FileUtils.getSnapshotDir(GlobalPrefs.getPreferences(mContext).getCurrentAccName());
        String videoCaptureFilePath = DeviceService.getSavedScreenShotPath(snapShotDir, mDevice);
        mViewPlayIpc.snapShot(mViewPlayIpc.getSelectedScreenBit(), videoCaptureFilePath, false);
    }

    /**
     * Talk hooks act on the selected screen bit and return the player's result to the base class.
     */
    @Override
    protected boolean startTalkHook() {
        return mViewPlayIpc.startTalkback(mViewPlayIpc.getSelectedScreenBit());
    }

    @Override
    protected boolean stopTalkHook() {
        return mViewPlayIpc.stopTalkback(mViewPlayIpc.getSelectedScreenBit());
    }

    /**
     * The output path is built from the account, mDevice's id and an .mp4 suffix before the player
     * is asked to record the selected screen bit.
     */
    @Override
    protected boolean startRecordHook() {
        mVideoRecordFilePath = VelravikRecordFileUtil.getRecordFilePath(GlobalPrefs.getPreferences(mContext).getCurrentAccName(), mDevice.getDeviceId(), 1, ".mp4");
        boolean canRecord = mViewPlayIpc.startRecord(mViewPlayIpc.getSelectedScreenBit(), mVideoRecordFilePath);
        // A thumbnail path and snapshot are made only when recording actually started; a false
        // result leaves mVideoRecordCaptureFilePath unchanged.
        if(canRecord) {
            //如果可以录像，设置录像的本地缩略图路径
            mVideoRecordCaptureFilePath = VelravikRecordFileUtil.getRecordFileThumbPath(GlobalPrefs.getPreferences(mContext).getCurrentAccName(), mVideoRecordFilePath, ".mp4");
            //开始录像时截取缩略图
            mViewPlayIpc.snapShotWithoutBroadcast(mViewPlayIpc.getSelectedScreenBit(), mVideoRecordCaptureFilePath, false);
        }
        return canRecord;
    }

    @Override
    protected boolean stopRecordHook() {
        return mViewPlayIpc.stopRecord(mViewPlayIpc.getSelectedScreenBit());
    }

    @Override
    public void openVolume() {
        super.openVolume();
        // Muting and unmuting apply to every screen, not only the selected one.
        mViewPlayIpc.setAllSilence(false);
    }

    @Override
    public void closeVolume() {
        Logger.t("Silent").e("IpcPlayFragment$closeVolume()");
        super.closeVolume();
        mViewPlayIpc.setAllSilence(true);
    }

    //通道点击处理，显示列表选择播放通道
    @Override
    protected void processChannel() {
        if (mDevPickAdapter == null || mDevPickListView.getAdapter() == null) {
            setDevPickSource();
        }
        mDevPickAdapter.notifyDataSetChanged();
        changeDevPickViewVisibility(View.VISIBLE);
        setCoverViewsVisible(false, mScreenType);
    }

    @Override
    public void changeSource(Device device) {
        // The new device replaces the one in the selected screen bit. Thumbnail paths still come
        // from mDeviceList, not from the pick list.
        mViewPlayIpc.changeDeviceToScreenBit(device, mViewPlayIpc.getSelectedScreenBit(), DeviceUtils.getDeviceThumbPaths(mContext, mDeviceList));
    }

    /**
     * Applies only to the device in the selected screen bit; the result comes back to this
     * fragment as the callback.
     */
    @Override
    public void setVideoQuality(int videoQuality) {
        Device whichDevice = mViewPlayIpc.getDeviceInScreenBit(mViewPlayIpc.getSelectedScreenBit());
        // An empty selected screen bit has no device to set.
        if (whichDevice != null) {
            whichDevice.getConnection().setVideoQuality(1, 1, videoQuality, this);
        }
    }

    @Override
    public void setVideoOrientation(Orientation orientation) {
        // The request goes to the selected screen's connection, with this fragment as the
        // callback.
        Device whichDevice = mViewPlayIpc.getDeviceInScreenBit(mViewPlayIpc.getSelectedScreenBit());
        // As in setVideoQuality, an empty selected screen bit has no device to set.
        if (whichDevice != null) {
            whichDevice.getConnection().setOrientation(2, 1, orientation, this);
        }
    }

    @Override
    public void gotoDeviceSetting() {
        //获取当前选中通道的设备
        Device whichDevice = mViewPlayIpc.getDeviceInScreenBit(mViewPlayIpc.getSelectedScreenBit());
        // An empty selected screen bit has no device whose settings could open.
        if (whichDevice == null) {
            return;
        }
        String currentDeviceId = whichDevice.getDeviceId();
        Intent intent = new Intent();
        // DeviceDetailActivity receives the selected device's id under the "deviceId" extra.
        intent.putExtra("deviceId", currentDeviceId);
        ActivityUtil.startActivityByIntent(getActivity(), DeviceDetailActivity.class, intent);
    }

    @Override
    public void stopVideoPlay(boolean destroy) {
        // May run before initView has created the player, hence the null check. The destroy flag
        // is passed straight to release.
        if(mViewPlayIpc != null) {
            mViewPlayIpc.release(destroy);
        }
    }

    @Override
    public void switchScreenType() {
        // Toggles between ONE and FOUR while keeping the selected bit; other screen types are left
        // unchanged. The player then reports the new type through onScreenTypeChanged, which
        // updates mScreenType.
        if (mScreenType == ScreenType.FOUR) {
            mViewPlayIpc.switchSrceen(ScreenType.ONE, mViewPlayIpc.getSelectedScreenBit());
        } else if (mScreenType == ScreenType.ONE) {
            mViewPlayIpc.switchSrceen(ScreenType.FOUR, mViewPlayIpc.getSelectedScreenBit());
        }
    }

    @Override
    public Device getDevice() {
        // Returns null when the selected screen bit holds no device.
        Device device = mViewPlayIpc.getDeviceInScreenBit(mViewPlayIpc.getSelectedScreenBit());
        return device;
    }

    /*********************************************************************************
     ***********************************View切换处理部分********************************
     *********************************************************************************/

    private void changeDevPickViewVisibility(int visibility) {
        // The flag is true only for VISIBLE; INVISIBLE and GONE both count as hidden. The flag
        // stays in step with the view only while every visibility change goes through this method.
        if (visibility == View.VISIBLE) {
            mIsDevPickViewShowing = true;
        } else {
            mIsDevPickViewShowing = false;
        }
        mDevPickListView.setVisibility(visibility);
    }

    private boolean isDevPickViewShowing() {
        return mIsDevPickViewShowing;
    }

    @Override
    public boolean handleOnBackPressed() {
        // Back is consumed while the pick list is open: the list closes and the covers return.
        // Otherwise the base class decides.
        if (isDevPickViewShowing()) {
            changeDevPickViewVisibility(View.GONE);
            //显示封面
            setCoverViewsVisible(true, mScreenType);
            return true;
        } else {
            return super.handleOnBackPressed();
        }
    }

    @Override
    protected void changeScreenOrientation() {
        // After the base class handles the rotation, an open pick list is closed and the current
        // mCoverViewsVisible value is applied again for mScreenType.
        super.changeScreenOrientation();
        //切换横竖屏的处理
        //隐藏设备选择列表
        if (isDevPickViewShowing()) {
            changeDevPickViewVisibility(View.GONE);
        }
        if (mCoverViewsVisible) {
            setCoverViewsVisible(true, mScreenType);
        } else {
            setCoverViewsVisible(false, mScreenType);
        }

    }

    /**
     * 播放成功时截图保存为封面
     */
    private void screenShotWhenPlaying() {
        // The frame is saved under the account's new thumbnail path for the selected device.
        // Unlike the user snapshot, it passes true as the last argument.
        String account = GlobalPrefs.getPreferences(VelravikApplication.mContext).getCurrentAccName();
        String filePathAndName = FileUtils.getDeviceThumbNewSaveAbsolutePath(account, getDevice().getDeviceId());
        mViewPlayIpc.snapShot(mViewPlayIpc.getSelectedScreenBit(), filePathAndName, true);
    }

    @Override
    public void onDetach() {
        // Clearing the three listeners stops player callbacks from reaching this fragment after it
        // is detached.
        super.onDetach();
        //销毁时监听置空
        mViewPlayIpc.setOnConnStateChangedListener(null);
        mViewPlayIpc.setOnVideoStateChangedListener(null);
        mViewPlayIpc.setOnScreenSelectedListener(null);
    }
}
