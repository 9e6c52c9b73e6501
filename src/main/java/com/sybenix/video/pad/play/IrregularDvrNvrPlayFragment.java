/*
 * Plays a DVR or NVR device whose screen is split into an irregular layout, on top of the base
 * play fragment. On each resume, or when the source changes, it asks the device connection for the
 * layout grid. It hands that grid and the device to the multi-screen control view, then picks
 * single or multi-screen mode. Listeners on that view pass connection failures, playing state and
 * screen-type changes back into the base class's cover views, title and callbacks. Talkback,
 * recording, snapshots, quality and orientation all act on the view's selected screen number, and
 * a channel picker lets the user assign a channel to a screen.
 */
package com.sybenix.video.pad.play;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.ipc.player.MulVideoPlayerDvrNvrControlView;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.ctrl.listener.OnConnStateChangedInCtrlListener;
import com.velravik.ipc.player.ctrl.listener.OnVideoStateChangedInCtrlListener;
import com.velravik.ipc.player.listener.OnDNScreenSelectedListener;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.entity.IrregularLayoutInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetIrregularLayoutInfoResult;
import com.velravik.video.sdk.platform.entity.Device;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.IrrDvrChannelPagerAdapter;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.pad.DeviceUtils;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.VelravikRecordFileUtil;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.widget.InterListView;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 不规则分屏DVR和NVR进行播放的Fragment
 */
public class IrregularDvrNvrPlayFragment extends BasePlayFragment implements IrrDvrChannelPagerAdapter.OnChannelClickListener {

    /**
     * Channel numbers offered in the picker, counting from 1. The adapter is given this same list
     * object, so it is refilled with clear and add rather than replaced.
     */
    private List<Integer> mChannelList = new ArrayList<>();
    /**
     * Maps a screen index counting from 0 to a channel number, and is shared with the adapter.
     * resumeChannels seeds screens 0 to 3 with channels 1 to 4; for an 8-channel device that gives
     * {0:1, 1:2, 2:3, 3:4}. Entries are only put here, never removed.
     */
    private SparseIntArray mSelectedChannels = new SparseIntArray();
    private InterListView mChannelListview;//通道
    private IrrDvrChannelPagerAdapter mChannelListviewAdapter;
    /**
     * Player view that owns the split screens; almost every action below goes through its selected
     * screen number.
     */
    private MulVideoPlayerDvrNvrControlView mViewPlayIrregularDvrNvr;

    public static IrregularDvrNvrPlayFragment newInstance() {
        // No device is passed in; prepareData falls back to the first sorted irregular device when
        // mDevice is still null.
        IrregularDvrNvrPlayFragment fragment = new IrregularDvrNvrPlayFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void prepareData() {
        // When no device was set beforehand, this needs the irregular list to be non-empty, since
        // get(0) on an empty list throws. Playback always starts in MULTI mode.
        mDeviceList = DeviceUtils.getSdkIrregularList();
        DeviceUtils.sortSdkDeviceList(mDeviceList);
        if (mDevice == null) {
            mDevice = mDeviceList.get(0);
        }
        mScreenType = ScreenType.MULTI;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_irregular_dvr_nvr, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mViewPlayIrregularDvrNvr = (MulVideoPlayerDvrNvrControlView) view.findViewById(R.id.view_play_irregular_dvr_nvr);
        mViewPlayIrregularDvrNvr.setOnConnStateChangedListener(new OnConnStateChangedInCtrlListener() {
            @Override
            public void connect(Device device, ConnState connState, ScreenBit screenBit) {
                // Only states other than CONN_SUCCESS reach the outer listener, so a successful
                // connect is never reported from here.
                if (connState != ConnState.CONN_SUCCESS && mOnConnStateChangeListener != null) {
                    mOnConnStateChangeListener.onConnStateChange(device, connState, screenBit);
                }
            }
        });
        mViewPlayIrregularDvrNvr.setOnVideoStateChangedListener(new OnVideoStateChangedInCtrlListener() {
            @Override
            public void onChanged(Device device, VideoState videoState, ScreenBit screenBit) {
                Logger.e("不规则DvrNvr播放器VideoState改变:设备->" + device.getAlias() + "，视频状态->" + videoState + ", 第几分屏->" + screenBit);
                //视频播放状态改变监听器
                if (videoState == VideoState.PLAYING) {
                    // Any state other than PLAYING, including loading or error states, counts as
                    // not playing for the base class.
                    setIsPlaying(true);
                } else {
                    setIsPlaying(false);
                }
                // In single-screen mode the cover icons follow playback, unless the channel picker
                // covers them. In multi-screen mode they stay hidden and the picker is closed
                // whenever playback stops.
                if (mScreenType == ScreenType.ONE) {
                    //如果当前是1分屏
                    if (videoState == VideoState.PLAYING) {
                        //如果视频正在播放
                        if (!isChannelSelectViewShowing()) {
                            //频道选择框没有显示，显示覆盖层
                            setCoverViewsVisible(true, mScreenType);
                        }
                        // Every PLAYING event in single-screen mode overwrites the device
                        // thumbnail with a frame from the selected screen.
                        screenShotWhenPlaying();
                    } else {
                        //隐藏覆盖层
                        setCoverViewsVisible(false, mScreenType);
                    }
                } else {
                    if (videoState != VideoState.PLAYING) {
                        //如果播放停止了，则通道选择也需隐藏，保险起见
                        changeChannelSelectViewVisibility(View.GONE);
                    }
                    setCoverViewsVisible(false, mScreenType);
                }
                // Title visibility is worked out again after every state change, whichever branch
                // ran.
                changeDevInfoTitleVisibility();
            }
        });
        mViewPlayIrregularDvrNvr.setOnScreenSelectedListener(new OnDNScreenSelectedListener() {

            @Override
            public void onScreenSelected(ScreenType screenType, int selectedScreenNo) {
                // A tap on a screen first closes an open picker, then flips the cover views. Both
                // branches below do the same flip with the current mScreenType.
                if (isChannelSelectViewShowing()) {
                    changeChannelSelectViewVisibility(View.GONE);
                }
                Logger.e("第几通道被选中->" + selectedScreenNo + ", 屏幕类型->" + mScreenType);
                if (mScreenType == ScreenType.ONE) {
                    //如果当前是1分屏
                    if (mCoverViewsVisible) {
                        setCoverViewsVisible(false, mScreenType);
                    } else {
                        setCoverViewsVisible(true, mScreenType);
                    }
                } else {
                    if (mCoverViewsVisible) {
                        setCoverViewsVisible(false, mScreenType);
                    } else {
                        setCoverViewsVisible(true, mScreenType);
                    }
                }
            }

            @Override
            public void onScreenTypeChanged(ScreenType screenType, int selectedScreenNo) {
                // The fragment adopts the view's new type, so later listener calls and actions
                // read the switched mode.
                mScreenType = screenType;
                Logger.e("不规则DvrNvr屏幕状态改变：切换到第几通道->" + selectedScreenNo + ", 屏幕类型->" + mScreenType);
                //如果是切换到了两分屏或四分屏，则覆盖层图标隐藏
                if (mScreenType != ScreenType.ONE) {
                    setCoverViewsVisible(false, mScreenType);
                }
                changeLandFourOrFullBtnState(mScreenType);
                if (mOnDeviceScreenTypeChangeListener != null) {
                    // The outer listener always receives a one-element list holding the current
                    // device.
                    mOnDeviceScreenTypeChangeListener.onDeviceScreenTypeChange(Arrays.asList(getDevice()), getDevice(), mScreenType);
                }
                changeDevInfoTitleVisibility();
            }
        });

        initChannleView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is fetched again on every resume, so the view always gets a fresh grid from
        // the device.
        loadIrregularLayoutInfo();
    }

    @Override
    public void changeSource(Device device) {
        mDevice = device;
        // The new device's layout replaces the old source once the request succeeds.
        loadIrregularLayoutInfo();
    }

    @Override
    protected void loadData() {

    }

    /**
     * 获取不规则分屏布局信息，回调中初始化不规则分屏播放器
     */
    private void loadIrregularLayoutInfo() {
        // The result arrives asynchronously in the handler. On failure only a log line is written,
        // and the view keeps whatever source it had before.
        mDevice.getConnection().getIrregularLayoutInfo(0, 0, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult deviceResult) {
                GetIrregularLayoutInfoResult res = (GetIrregularLayoutInfoResult) deviceResult;
                IrregularLayoutInfo irregularLayoutInfo = res.getIrregularLayoutInfo();
                int layoutInfo[][] = irregularLayoutInfo.getIrregularLayoutInfo();
                Logger.e("调接口get不规则分屏LayoutInfo成功：" + Arrays.deepToString(layoutInfo));
                // setSource must run before setSwitchScreen, which reads switch support, screen
                // type and the selected screen from the view.
                mViewPlayIrregularDvrNvr.setSource(mDevice, layoutInfo);

                setSwitchScreen();
            }

            @Override
            public void onFailure(DeviceResult deviceResult, int errorCode) {
                Logger.e("调接口get不规则分屏LayoutInfo失败，errorCode:" + errorCode);
            }
        });
    }

    private void setSwitchScreen() {
        // When switching is supported, the current type is kept (MULTI if none is set yet) along
        // with the selected screen. Otherwise the view is forced to MULTI with screen 1.
        if (mViewPlayIrregularDvrNvr.isSupportSwitchScreen()) {
            mViewPlayIrregularDvrNvr.switchSrceen(mViewPlayIrregularDvrNvr.getScreenType() == null ? ScreenType.MULTI : mViewPlayIrregularDvrNvr.getScreenType(), mViewPlayIrregularDvrNvr.getSelectedScreenNo());
        } else {
            mViewPlayIrregularDvrNvr.switchSrceen(ScreenType.MULTI, 1);
        }
    }

    @Override
    protected void setVideoQuality(int videoQuality) {
        // Quality applies to the channel of the selected screen; the fragment itself receives the
        // connection's result.
        int channel = mViewPlayIrregularDvrNvr.getSelectedScreenNo();
        mDevice.getConnection().setVideoQuality(1, channel, videoQuality, this);
    }

    @Override
    protected void setVideoOrientation(Orientation orientation) {
        // Same pattern as setVideoQuality: the orientation change targets the selected screen, and
        // this fragment handles the reply.
        int channel = mViewPlayIrregularDvrNvr.getSelectedScreenNo();
        mDevice.getConnection().setOrientation(2, channel, orientation, this);

    }

    @Override
    public void snapShot() {
        super.snapShot();
        // The snapshot goes into a per-account directory, and DeviceService picks the file name
        // from the device. The false flag differs from the true passed in screenShotWhenPlaying.
        File snapShotDir = FileUtils.getSnapshotDir(GlobalPrefs.getPreferences(mContext).getCurrentAccName());
        String videoCaptureFilePath = DeviceService.getSavedScreenShotPath(snapShotDir, mDevice);
        mViewPlayIrregularDvrNvr.snapShot(mViewPlayIrregularDvrNvr.getSelectedScreenNo(), videoCaptureFilePath, false);

    }

    @Override
    protected boolean startTalkHook() {
        return mViewPlayIrregularDvrNvr.startTalkback(mViewPlayIrregularDvrNvr.getSelectedScreenNo());
    }

    @Override
    protected boolean stopTalkHook() {
        return mViewPlayIrregularDvrNvr.stopTalkback(mViewPlayIrregularDvrNvr.getSelectedScreenNo());
    }

    @Override
    protected boolean startRecordHook() {
        // The file path is built from the account, the device ID, 1 and the .mp4 extension. A
        // thumbnail of the same screen is taken only when recording actually started.
        mVideoRecordFilePath = VelravikRecordFileUtil.getRecordFilePath(GlobalPrefs.getPreferences(mContext).getCurrentAccName(), mDevice.getDeviceId(), 1, ".mp4");
        boolean canRecord = mViewPlayIrregularDvrNvr.startRecord(mViewPlayIrregularDvrNvr.getSelectedScreenNo(), mVideoRecordFilePath);
        if (canRecord) {
            mVideoRecordCaptureFilePath = VelravikRecordFileUtil.getRecordFileThumbPath(GlobalPrefs.getPreferences(mContext).getCurrentAccName(), mVideoRecordFilePath, ".mp4");
            mViewPlayIrregularDvrNvr.snapShotWithoutBroadcast(mViewPlayIrregularDvrNvr.getSelectedScreenNo(), mVideoRecordCaptureFilePath, false);
        }
        // The base class reads this result to know whether recording began.
        return canRecord;
    }

    @Override
    protected boolean stopRecordHook() {
        return mViewPlayIrregularDvrNvr.stopRecord(mViewPlayIrregularDvrNvr.getSelectedScreenNo());
    }

    @Override
    public void openVolume() {
        super.openVolume();
        // Sound is turned on or off for all screens at once, not only the selected one.
        mViewPlayIrregularDvrNvr.setAllSilence(false);
    }

    @Override
    public void closeVolume() {
        super.closeVolume();
        mViewPlayIrregularDvrNvr.setAllSilence(true);
    }

    @Override
    protected void processChannel() {
        setChannelDate();
        mChannelListviewAdapter.notifyDataSetChanged();
        mChannelListview.setVisibility(View.VISIBLE);
        changeChannelSelectViewVisibility(View.VISIBLE);
        setCoverViewsVisible(false, mScreenType);
    }

    @Override
    protected void gotoDeviceSetting() {
        Intent intent = new Intent();
        intent.putExtra("deviceId", mDevice.getDeviceId());
        ActivityUtil.startActivityByIntent(getActivity(), DeviceDetailActivity.class, intent);
    }

    @Override
    public void stopVideoPlay(boolean destroy) {
        // Guards calls that arrive before initView has found the player view.
        if (mViewPlayIrregularDvrNvr != null) {
            mViewPlayIrregularDvrNvr.release(destroy);
        }
    }

    @Override
    public void switchScreenType() {
        // Toggles between MULTI and ONE on the selected screen; any other type, or null, leaves
        // the view unchanged.
        if (mViewPlayIrregularDvrNvr.getScreenType() == ScreenType.MULTI) {
            mViewPlayIrregularDvrNvr.switchSrceen(ScreenType.ONE, mViewPlayIrregularDvrNvr.getSelectedScreenNo());
        } else if (mViewPlayIrregularDvrNvr.getScreenType() == ScreenType.ONE) {
            mViewPlayIrregularDvrNvr.switchSrceen(ScreenType.MULTI, mViewPlayIrregularDvrNvr.getSelectedScreenNo());
        }
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }


    private void initChannleView(View view) {
        // Only the list view is looked up here; setChannelDate creates the adapter when the picker
        // first opens.
        mChannelListview = (InterListView) view.findViewById(R.id.channel_listview);

    }

    private void setChannelDate() {
        //如果只有一个通道，默认就是代表1，且无法切换
        resumeChannels();

        // The adapter is created and wired to the list view on the first call, and again for a
        // device of another channel count. Other calls just refill the channel data.
        if (mChannelListviewAdapter == null || mChannelListviewAdapter.getCount() != mDevice.getChannelNum()) {
            mChannelListviewAdapter = new IrrDvrChannelPagerAdapter(getActivity(), mViewPlayIrregularDvrNvr, mDevice.getChannelNum(), mChannelList, mSelectedChannels);
            mChannelListview.setAdapter(mChannelListviewAdapter);
            mChannelListview.getFooterView().setVisibility(View.GONE);
            mChannelListviewAdapter.setOnChannelClickListener(this);
        }
    }

    private void resumeChannels() {
        // With one channel, or when the player cannot switch screens, only channel 1 is offered.
        // The list is refilled in place, since the adapter holds it.
        mChannelList.clear();
        // Example: an 8-channel device that supports switching gets the list 1 to 8, while a
        // 1-channel device gets only [1].
        if (1 != mDevice.getChannelNum() && mViewPlayIrregularDvrNvr.isSupportSwitchScreen()) {
            for (int channel = 1; channel < mDevice.getChannelNum() + 1; channel++) {
                mChannelList.add(channel);
                // Only the first four channels are seeded onto screens 0 to 3. Higher channels
                // appear in the list but start unassigned.
                if (channel > 0 && channel < 5) {
                    mSelectedChannels.put(channel - 1, channel);
                }
            }
        } else {
            mChannelList.add(1);
        }
    }

    //设置频道选择View可见度
    private void changeChannelSelectViewVisibility(int visibility) {
        // The flag is kept in step with the view, so taps, back presses and rotation can ask
        // isChannelSelectViewShowing without reading the view.
        if (visibility == View.VISIBLE) {
            mIsChannelSelectViewShowing = true;
        } else {
            mIsChannelSelectViewShowing = false;
        }
        mChannelListview.setVisibility(visibility);
    }

    private boolean mIsChannelSelectViewShowing = false;

    private boolean isChannelSelectViewShowing() {
        return mIsChannelSelectViewShowing;
    }

    @Override
    public boolean handleOnBackPressed() {
        // Back first closes an open picker and brings back the covers, consuming the press;
        // otherwise the base class handles it.
        if (isChannelSelectViewShowing()) {
            changeChannelSelectViewVisibility(View.GONE);
            setCoverViewsVisible(true, mScreenType);
            return true;
        } else {
            return super.handleOnBackPressed();
        }
    }


    @Override
    public void onChannelClick(int screenBit, int newChannel) {

        //切换通道需要关闭录像和对讲
        stopRecord();
        // Both are stopped before the screen's channel changes, since they are tied to the screen
        // number that is about to change.
        stopTalk();

        // Puts newChannel on the screen numbered screenBit, then the adapter is told so its marked
        // channel matches.
        mViewPlayIrregularDvrNvr.changeChannelToScreenBit(newChannel, screenBit);

        mChannelListviewAdapter.notifyChannelChanged(newChannel);
    }

    @Override
    protected void changeScreenOrientation() {
        super.changeScreenOrientation();
        // After rotation the picker is closed. The covers are applied again with their current
        // visibility so they lay out for the new orientation.
        if (isChannelSelectViewShowing()) {
            changeChannelSelectViewVisibility(View.GONE);
        }
        if (mCoverViewsVisible) {
            setCoverViewsVisible(true, mScreenType);
        } else {
            setCoverViewsVisible(false, mScreenType);
        }
    }

    /**
     * 播放后截图，保存为设备缩略图
     */
    private void screenShotWhenPlaying() {
        // Uses the application context rather than mContext. The thumbnail path is keyed by
        // account and device ID, so each capture replaces the previous one.
        String account = GlobalPrefs.getPreferences(VelravikApplication.mContext).getCurrentAccName();
        String filePathAndName = FileUtils.getDeviceThumbNewSaveAbsolutePath(account, getDevice().getDeviceId());
        mViewPlayIrregularDvrNvr.snapShot(mViewPlayIrregularDvrNvr.getSelectedScreenNo(), filePathAndName, true);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // All three listeners are cleared so the player view no longer calls back into the
        // detached fragment.
        mViewPlayIrregularDvrNvr.setOnConnStateChangedListener(null);
        mViewPlayIrregularDvrNvr.setOnVideoStateChangedListener(null);
        mViewPlayIrregularDvrNvr.setOnScreenSelectedListener(null);
    }
}
