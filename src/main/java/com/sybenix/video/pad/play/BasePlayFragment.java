/*
 * Plays one device's video inside a fragment and drives the controls drawn over it: screenshot
 * with hold-to-repeat, talk, record with a running timer, mute, channel, settings, a thumbnail of
 * the last capture, the full/four-split switch and a back button. Clicks become toggles whose
 * flags and icons change only after a subclass hook reports success. Streaming, talk, recording,
 * quality and orientation calls belong to subclasses, and device results come back through
 * onSuccess/onFailure, which commit pending values. A finished screenshot arrives as a broadcast
 * that becomes a thumbnail hidden after 5 seconds. The hosting activity must implement three
 * listener interfaces, and initView must run before any view-touching method.
 */
package com.sybenix.video.pad.play;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.localfile.PicDetailActivity;
import com.velravik.localfile.domain.MediaObj;
import com.velravik.localfile.fragment.MediaFragment;
import com.velravik.localfile.scan.VelravikMediaScan;
import com.velravik.localfile.scan.MediaScanIfr;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetOrientaionResult;
import com.velravik.video.sdk.device.result.SetOrientationResult;
import com.velravik.video.sdk.device.result.SetVideoQualityResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.engine.task.obtianDeviceThumb.PreObtainDeviceThumbTask;
import com.sybenix.video.activities.FileRecordVideoActivity;
import com.sybenix.video.pad.DecodeBitmapUtils;
import com.sybenix.video.pad.FormatTimeUtils;
import com.sybenix.video.pad.FourSplitVideoActivity1;
import com.sybenix.video.pad.OnBackPressedHandler;
import com.sybenix.video.pad.R;
import com.sybenix.video.pad.VideoQualityPopupWindow;
import com.sybenix.video.util.FileUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放的fragment的基类
 */
public abstract class BasePlayFragment extends Fragment implements View.OnClickListener, DeviceResultHandler, OnBackPressedHandler {

    /**
     * Message codes for mHandler; WHAT_START_RECORD_TIMER carries the elapsed seconds in arg1.
     */
    private static final int WHAT_SHOW_IMAGE_THUMB = 1;
    private static final int WHAT_HIDE_IMAGE_THUMB = 2;
    private static final int WHAT_START_RECORD_TIMER = 3;

    /**
     * Shown in the quality popup until a SetVideoQualityResult succeeds and onSuccess replaces it
     * with tempVideoQuality.
     */
    private static final int DEFAULT_VIDEO_QUALITY = 45;
    private static final Orientation DEFAULT_ORIENTATION = Orientation.UPRIGHT;

    /**
     * Set true in onCreate and false in onDestroy, so callers can tell whether the fragment is
     * between those two callbacks.
     */
    public boolean hasCreated = false;

    protected boolean mIsSilent; // 是否静音

    public boolean mIsTalking; // true表示正在进行对讲
    protected boolean mIsRecording; // true表示正在进行录制
    /**
     * Read and written only through setIsPlaying and isPlaying.
     */
    private boolean mIsPlaying; // true表示正在播放视频

    /**
     * Set by a shot click and cleared by SnapShotReceiver after it shows one thumbnail. A
     * broadcast that arrives with the flag clear shows no thumbnail but still refreshes the
     * device-list thumb.
     */
    private boolean mHasClickScrennShotBtn = false;

    private boolean mFirstOnResume = true;

    /**
     * 包含所有覆盖在视频上的view
     */
    protected boolean mCoverViewsVisible; // true表示所有覆盖在视频上的view可见


    /**
     * 所有的view
     */
    protected View mBackBtn;
    protected ImageView mLandFourOrFullChangeBtn;
    private View mRootView;
    protected View mViewShotMask; // 截图时的遮罩view
    private View mLivingIcon;           //"直播" 标题前面的绿灯
    protected TextView mTvTime; // 录制时显示时间的控件

    protected ImageView mIvDisplaySnapThumb; // 显示截图或录像的缩略图
    protected ImageView mIvVideoSnapThumb; // 录像图标,只在显示录像缩略图时才显示
    protected LinearLayout mLlShotTalkRecord; // 包含截图、对讲、录制的布局
    protected RelativeLayout mLlSilenceChannelSetting; // 包含静音、通道、设置

    protected ImageView mIvShot; // 截图控件

    protected ImageView mIvTalk; // 对讲控件
    protected ImageView mIvRecord; // 录制按钮
    protected ImageView mIvSilent; // 是否静音图标控件
    protected ImageView mIvChannel; // 选择通道图标控件
    protected ImageView mIvSetting; // 设置图标控件
    private TextView mDevAliasTv;

    /**
     * 设备相关
     */
    protected Device mDevice;
    protected List<Device> mDeviceList;
    /**
     * Read by changeScreenOrientation and changeDevInfoTitleVisibility; ONE selects the
     * full-screen icon and shows the device alias in landscape.
     */
    protected ScreenType mScreenType;

    /**
     * 上下文
     */
    protected Context mContext;

    /* ----------------------------------------------------------------------------- */

    /**
     * 视频质量相关
     */
    private VideoQualityPopupWindow mVideoQualityPopupWindow;
    protected int mVideoQuality = DEFAULT_VIDEO_QUALITY;
    protected Orientation mOrientation = DEFAULT_ORIENTATION;
    protected Orientation tempOrientation;      //保存即将要设置的orientation，回调成功保存到mOrientation
    protected int tempVideoQuality;             //保存即将要设置的videoQuality，回调成功赋值给mVideoQuality

    /**
     * 其他的一些变量
     */
    private MediaFragment.MediaType mCurrentThumbType;		//显示在main页面的缩略图的图片类型

    /* ----------------------------------------------------------------------------- */

    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that built the fragment, so
        // timer ticks from the Timer thread reach the views here.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_IMAGE_THUMB:

                    break;
                case WHAT_HIDE_IMAGE_THUMB:
                    // Queued 5 seconds after each displaySnapThumb call.
                    hideDisplaySnapThumb();
                    break;
                case WHAT_START_RECORD_TIMER:
                    // arg1 is the seconds counter from the TimerTask, starting at 1.
                    updateRecordTimer(msg.arg1);
                    break;
            }
        }
    };
    /**
     * Kept apart from mHandler so removeCallbacks on the repeat-shot runnable cannot touch
     * thumbnail or timer messages.
     */
    private Handler mCaptureHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasCreated = true;
        // Runs before any view exists, so a subclass's prepareData must not touch the view fields
        // set in initView.
        prepareData();
    }

    /**
     * Looks up every overlay view in the inflated layout and points all clicks to onClick. Each id
     * must exist in the layout, or the setOnClickListener calls below fail on null.
     */
    protected void initView(View view) {
        mRootView = view.findViewById(R.id.rl_fragment_root);
        mViewShotMask = view.findViewById(R.id.view_shot_mask);
        mIvDisplaySnapThumb = (ImageView) view.findViewById(R.id.iv_display_snap_thumb);
        mIvVideoSnapThumb = (ImageView) view.findViewById(R.id.iv_display_video_thumb);
        mLlShotTalkRecord = (LinearLayout) view.findViewById(R.id.ll_shot_talk_record);
        mLlSilenceChannelSetting = (RelativeLayout) view.findViewById(R.id.ll_silent_channel_setting);
        mIvShot = (ImageView) view.findViewById(R.id.iv_tab_shot);
        mIvTalk = (ImageView) view.findViewById(R.id.iv_tab_talk);
        mIvRecord = (ImageView) view.findViewById(R.id.iv_tab_record);
        mIvSilent = (ImageView) view.findViewById(R.id.iv_tab_silent);
        mIvChannel = (ImageView) view.findViewById(R.id.iv_tab_channel);
        mIvSetting = (ImageView) view.findViewById(R.id.iv_tab_setting);
        mTvTime = (TextView) view.findViewById(R.id.tv_timer);
        mLandFourOrFullChangeBtn = (ImageView) view.findViewById(R.id.ic_land_full_change_btn);
        mBackBtn = view.findViewById(R.id.back_btn);
        mDevAliasTv = (TextView) view.findViewById(R.id.dev_alias_tv);
        mLivingIcon = view.findViewById(R.id.ic_living);

        mIvDisplaySnapThumb.setOnClickListener(this);
        mIvShot.setOnClickListener(this);
        mIvTalk.setOnClickListener(this);
        mIvRecord.setOnClickListener(this);
        mIvSilent.setOnClickListener(this);
        mIvChannel.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        mLandFourOrFullChangeBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        // The switch button stays hidden until changeScreenOrientation finds landscape.
        mLandFourOrFullChangeBtn.setVisibility(View.GONE);

        // Must follow the lookups above, because the touch listener reads mIvShot's size.
        continuousShooting();
    }

    /**
     *  连拍：按住1秒后开始连拍，松开或移出按钮停止连拍，时间间隔为1秒
     */
    private void continuousShooting(){

        final Runnable autoCapture = new Runnable() {
            @Override
            public void run() {
                // Goes through onClick like a tap, so each repeat runs snapShot and sets
                // mHasClickScrennShotBtn again.
                mIvShot.performClick();

                // Reposts itself, giving one shot per second until removeCallbacks runs on release,
                // on a cancelled touch or when the touch leaves the button.
                mCaptureHandler.postDelayed(this, 1000);
            }
        };//自动连拍

        // Returns false for touches inside the button, so the normal click still fires on release.
        // Holding for 2.5 seconds gives repeat shots at about 1 s and 2 s, plus the shot from the
        // release click.
        mIvShot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that goes past any edge stops the repeat and is consumed, so lifting
                // the finger there does not produce a click.
                if (event.getX() < 0 || event.getY() < 0
                        || event.getX() > mIvShot.getWidth() || event.getY() > mIvShot.getHeight()){
                    mCaptureHandler.removeCallbacks(autoCapture);
                    return true;
                }

                // ACTION_MASK strips the pointer-index bits, so multi-touch down and up events
                // still match the cases below.
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:
                        // 手指 按下屏幕
                        mCaptureHandler.postDelayed(autoCapture,1000);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 当前手指 离开屏幕
                        mCaptureHandler.removeCallbacks(autoCapture);
                        break;

                }

                return false;
            }
        });
    }

    /**
     * mDevice must be set before setCoverViewsVisible(true, …) or changeDevInfoTitleVisibility in
     * landscape with ONE, since both dereference it.
     */
    public void setDevice(Device device) {
        mDevice = device;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mutes on every resume, so playback always comes back muted with the closed-volume icon.
        closeVolume();
        loadData();
        // Paired with the unregister in onPause, so screenshot broadcasts are handled only while
        // the fragment is resumed.
        registerSnapShotReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends talk and recording before the fragment leaves the screen. Each one stops only if
        // active and its hook succeeds, and stopping a recording also shows its thumbnail.
        stopTalk();
        stopRecord();
        unregisterSnapShotReceiver();
    }

    @Override
    public void onSuccess(DeviceResult data) {
        //getVideoOrientation回调
        if (GetOrientaionResult.class == data.getClass()) {
            Orientation orientation = ((GetOrientaionResult) data).getOrientation();
            Logger.e("调接口get视频方向成功：" + orientation);
            mOrientation = orientation;
        }else if (SetVideoQualityResult.class == data.getClass()) {
            Logger.e("调接口set视频质量成功:" + tempVideoQuality);
            mVideoQuality = tempVideoQuality;
        }else if (SetOrientationResult.class == data.getClass()) {
            Logger.e("调接口set视频方向成功:" + tempOrientation);
            mOrientation = tempOrientation;
        }
    }

    @Override
    public void onFailure(DeviceResult data, int error_id) {
        //getVideoOrientation回调
        if (GetOrientaionResult.class == data.getClass()) {
            Logger.e("调接口get视频方向失败:" + mOrientation);
        }else if (SetVideoQualityResult.class == data.getClass()) {
            Logger.e("调接口set视频质量失败:" + mVideoQuality);
        }else if (SetOrientationResult.class == data.getClass()) {
            Logger.e("调接口set视频方向失败:" + mOrientation);
        }
    }


    /**
     * 设置覆盖在视频上的view的显示状态
     *
     * @param show
     */
    public final void setCoverViewsVisible(boolean show, ScreenType screenType) {
        if (show) {
            if (screenType == ScreenType.ONE) {
                mLlSilenceChannelSetting.setVisibility(View.VISIBLE);
                mLlShotTalkRecord.setVisibility(View.VISIBLE);

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mDevice.getDeviceType() != DeviceType.IPC
                            && mDevice.getDeviceType() != DeviceType.DOOR_BELL) {
                        mIvChannel.setVisibility(View.VISIBLE);
                    } else {
                        mIvChannel.setVisibility(View.GONE);
                    }
                } else {
                    mIvChannel.setVisibility(View.VISIBLE);
                }
                mIvSilent.setVisibility(View.VISIBLE);
                mIvSetting.setVisibility(View.VISIBLE);

                mDevAliasTv.setVisibility(View.VISIBLE);
            } else {
                mLlShotTalkRecord.setVisibility(View.GONE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mDevice.getDeviceType() == DeviceType.IPC
                            || mDevice.getDeviceType() == DeviceType.DOOR_BELL
                            || mDevice.getDeviceType() == DeviceType.DVR_IRREGULAR
                            || mDevice.getDeviceType() == DeviceType.NVR_IRREGULAR) {
                        mLlSilenceChannelSetting.setVisibility(View.GONE);
                        mIvChannel.setVisibility(View.GONE);
                    } else {
                        mLlSilenceChannelSetting.setVisibility(View.VISIBLE);
                        mIvChannel.setVisibility(View.VISIBLE);
                    }
                    mIvSilent.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the setting icon's space in the layout, so
                    // the remaining icons do not shift.
                    mIvSetting.setVisibility(View.INVISIBLE);
                } else {
                    if (mDevice.getDeviceType() == DeviceType.DVR_IRREGULAR
                            || mDevice.getDeviceType() == DeviceType.NVR_IRREGULAR) {
                        mIvChannel.setVisibility(View.GONE);
                    } else {
                        mIvChannel.setVisibility(View.VISIBLE);
                    }
                    mLlSilenceChannelSetting.setVisibility(View.VISIBLE);
                    mIvSilent.setVisibility(View.GONE);
                    mIvSetting.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mLlShotTalkRecord.setVisibility(View.GONE);
            mLlSilenceChannelSetting.setVisibility(View.GONE);
        }
        // Title views are recomputed on every call, and the visibility flag is stored only after
        // all views are set.
        changeDevInfoTitleVisibility();
        mCoverViewsVisible = show;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mIvShot.getId()) { // 截图
            snapShot();
            // Remembered so a later tap on the thumbnail opens the snapshot gallery instead of the
            // recording.
            mCurrentThumbType = MediaFragment.MediaType.MEDIA_TYPE_PIC;
            mHasClickScrennShotBtn = true;
        } else if (v.getId() == mIvTalk.getId()) { // 对讲
            processTalk();

        } else if (v.getId() == mIvRecord.getId()) { // 录制
            processRecord();
            // Set whether this click starts or stops a recording, so the thumbnail tap afterwards
            // opens the recorded video.
            mCurrentThumbType = MediaFragment.MediaType.MEDIA_TYPE_VEDIO;
        } else if (v.getId() == mIvSilent.getId()) { // 静音
            processSilent();

        } else if (v.getId() == mIvChannel.getId()) { // 通道
            processChannel();

        } else if (v.getId() == mIvSetting.getId()) { // 设置

            // The same button opens the quality popup in landscape and the subclass's device
            // settings in portrait.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏

                gotoVideoQualitySetting();
            } else {// 竖屏
                gotoDeviceSetting();
            }

        } else if (v.getId() == mIvDisplaySnapThumb.getId()) {
            gotoLocalMediaScan(mCurrentThumbType);

        } else if (v.getId() == mLandFourOrFullChangeBtn.getId()) {
            switchScreenType();

        } else if (v.getId() == mBackBtn.getId()) {
            onClickBackBtn();
        }
    }

    /**
     * 设备截图
     */
    public void snapShot() {
        // Only plays the flash here. The saved file's path arrives later through SnapShotReceiver.
        snapShotAnim();
        //这里不保存图片，保存之后的文件路径通过广播传过来
    }

    /**
     * 截图时的动画效果
     */
    public final void snapShotAnim() {
        // Both alphas run in one set: the fade-in covers 0–200 ms, and the fade-out starts at 100
        // ms and ends at 300 ms, when the mask returns to GONE.
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation showScreen = new AlphaAnimation(0f, 0.8f);
        showScreen.setDuration(200);
        showScreen.setFillAfter(true);
        showScreen.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mViewShotMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        AlphaAnimation hideScreen = new AlphaAnimation(0.8f, 0f);
        hideScreen.setDuration(200);
        hideScreen.setFillAfter(true);
        hideScreen.setStartOffset(100);
        hideScreen.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mViewShotMask.setVisibility(View.GONE);
            }
        });
        animationSet.addAnimation(showScreen);
        animationSet.addAnimation(hideScreen);
        mViewShotMask.startAnimation(animationSet);
    }

    /**
     * Non-null only between register and unregister, so the null checks make repeated calls
     * harmless.
     */
    private SnapShotReceiver mSnapShotReceiver;

    private void registerSnapShotReceiver() {
        if (mSnapShotReceiver == null) {
            mSnapShotReceiver = new SnapShotReceiver();
            // Only broadcasts sent with exactly this action string reach the receiver.
            IntentFilter intentFilter = new IntentFilter("Action_Screent_Shot");
            // Registered on the host activity, which is attached during onResume.
            getActivity().registerReceiver(mSnapShotReceiver, intentFilter);
        }
    }

    private void unregisterSnapShotReceiver() {
        if (mSnapShotReceiver != null) {
            getActivity().unregisterReceiver(mSnapShotReceiver);
            mSnapShotReceiver = null;
        }
    }

    /**
     * 发送广播，让设备列表刷新发生变化的设备项
     */
    private void notifyDeviceListRefreshThumb() {
        // The frame a player saved of the device becomes its picture first.
        new PreObtainDeviceThumbTask(GlobalPrefs.getPreferences(VelravikApplication.mContext).getCurrentAccName(),
                getDevice().getDeviceId(), false).run();
        // The thumb task's run() is called directly, so it finishes before this broadcast goes
        // out. Receivers find the changed device through the "device_id" extra.
        Intent intent = new Intent("com.velravik.video.ACTION_UPDATE_DEVICE_THUMB");
        intent.putExtra("device_id", getDevice().getDeviceId());
        getActivity().sendBroadcast(intent);
    }

    /**
     * 显示截图的缩略图
     *
     * @param captureFilePath
     */
    public void displaySnapThumb(String captureFilePath, MediaFragment.MediaType type) {
        // Decodes a downsampled bitmap for a requested 200×100 size. A video capture also shows
        // the recording badge over the image.
        if (MediaFragment.MediaType.MEDIA_TYPE_PIC == type) {
            //保存成功，将缩略图显示在左下角
            mIvDisplaySnapThumb.setVisibility(View.VISIBLE);
            mIvDisplaySnapThumb.setImageBitmap(DecodeBitmapUtils.decodeSampledBitmapFromFile(captureFilePath, 200, 100));
        } else if (MediaFragment.MediaType.MEDIA_TYPE_VEDIO == type) {
            //保存成功，将缩略图显示在左下角
            mIvDisplaySnapThumb.setVisibility(View.VISIBLE);
            //显示录像图标
            mIvVideoSnapThumb.setVisibility(View.VISIBLE);
            mIvDisplaySnapThumb.setImageBitmap(DecodeBitmapUtils.decodeSampledBitmapFromFile(captureFilePath, 200, 100));
        }
        // Each call queues the hide 5 seconds later in place of an earlier one. This happens even
        // when the type matches neither branch and nothing new was shown.
        mHandler.removeMessages(WHAT_HIDE_IMAGE_THUMB);
        // Example: a recording stops at t and a shot lands at t+3 s; the first hide is removed and
        // the thumbnail hides at t+8 s.
        mHandler.sendEmptyMessageDelayed(WHAT_HIDE_IMAGE_THUMB, 5 * 1000);
    }

    /**
     * 隐藏截图的缩略图
     */
    private void hideDisplaySnapThumb() {
        // Hides the badge together with the thumbnail, so a later picture thumbnail does not carry
        // it.
        mIvDisplaySnapThumb.setVisibility(View.GONE);
        mIvVideoSnapThumb.setVisibility(View.GONE);
    }

    /**
     * 更新录制时间
     *
     * @param second
     */
    private void updateRecordTimer(int second) {
        // The leading space separates the time from whatever precedes the text view in the layout.
        mTvTime.setText(" " + FormatTimeUtils.formatTimerTime(second));
    }

    /**
     * 处理对讲事件
     */
    private void processTalk() {
        if (mIsTalking) {
            stopTalk();
        } else {
            startTalk();
        }
    }

    /**
     * 开始对讲，startTalkHook执行成功后mIsTalking值为true
     */
    public void startTalk() {
        // The flag and blue icon change only when startTalkHook returns true. After a failure the
        // button stays gray and the next tap tries to start again.
        if (!mIsTalking) {
            if (startTalkHook()) {
                mIvTalk.setImageResource(R.drawable.pad_talk_blue);
                mIsTalking = true;
            }
        }
    }

    /**
     * 结束对讲
     */
    public void stopTalk() {
        if (mIsTalking) {
            // If stopTalkHook returns false, the fragment still counts as talking, and the next
            // tap or onPause tries to stop again.
            if (stopTalkHook()) {
                mIvTalk.setImageResource(R.drawable.pad_talk_gray);
                mIsTalking = false;
            }
        }
    }

    /**
     * 真正的开始对讲在该方法里面执行
     *
     * @return true表示成功执行对讲，false表示执行对讲失败
     */
    protected abstract boolean startTalkHook();

    /**
     * 真正的结束对讲在该方法里面执行
     *
     * @return true表示成功结束对讲
     */
    protected abstract boolean stopTalkHook();

    /* ---------------------------------------------------------------------------------------- */

    /**
     * 处理录像事件
     */
    private void processRecord() {
        if (mIsRecording) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    /**
     * 开始录制，startRecordHook执行成功后mIsRecording值为true
     */
    public void startRecord() {
        if (!mIsRecording) {
            // The timer starts only after the hook succeeds, so a failed start leaves no timer
            // running.
            if (startRecordHook()) {
                startRecordTimer();
                mIvRecord.setImageResource(R.drawable.pad_record_blue);
                mTvTime.setVisibility(View.VISIBLE);
                mIsRecording = true;
            }
        }
    }

    /**
     * 结束录制
     */
    public void stopRecord() {
        if (mIsRecording) {
            if (stopRecordHook()) {
                // The timer is cancelled before the thumbnail is shown from
                // mVideoRecordCaptureFilePath, which must hold the capture path by the time
                // stopRecordHook returns true.
                stopRecordTimer();
                mIvRecord.setImageResource(R.drawable.pad_record_gray);
                mTvTime.setVisibility(View.GONE);

                displaySnapThumb(mVideoRecordCaptureFilePath, MediaFragment.MediaType.MEDIA_TYPE_VEDIO);

                mIsRecording = false;
            }
        }
    }


    /**
     * 真正的开始录制在该方法里面执行
     *
     * @return true表示成功执行录制，false表示执行录制失败
     */
    protected abstract boolean startRecordHook();

    /**
     * 真正的结束录制在该方法里面执行
     *
     * @return true表示成功结束录制
     */
    protected abstract boolean stopRecordHook();

    /**
     * Read by gotoLocalMediaScan, which opens the video player only when this is non-empty.
     */
    protected String mVideoRecordFilePath; // 录制文件的完整路径,包含文件名

    /**
     * Passed to displaySnapThumb when a recording stops successfully.
     */
    protected String mVideoRecordCaptureFilePath; // 录制结束后显示的缩略图路径


    /**
     * 录制计时器
     */
    private Timer mRecordTimer;

    /**
     * Ticks on a Timer thread with no initial delay and a 1000 ms period. The first tick sends 1
     * at once, then 2, 3… each second. The counter lives in the task, so each new recording counts
     * from 1, and the null check stops a second timer from starting.
     */
    public final void startRecordTimer() {
        if (mRecordTimer == null) {
            mRecordTimer = new Timer();
            mRecordTimer.schedule(new TimerTask() {
                private int seconds = 0;

                @Override
                public void run() {
                    seconds++;

                    android.os.Message message = android.os.Message.obtain();
                    message.what = WHAT_START_RECORD_TIMER;
                    message.arg1 = seconds;
                    // Views may only change on the handler's thread, so each tick is handed to
                    // mHandler instead of touching mTvTime.
                    mHandler.sendMessage(message);
                }
            }, 0, 1000);
        }
    }

    /**
     * 停止录制计时
     */
    public final void stopRecordTimer() {
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            // Nulling the reference lets the next startRecordTimer create a fresh Timer; a
            // cancelled Timer cannot be scheduled again.
            mRecordTimer = null;
        }
    }

    /* ---------------------------------------------------------------------------------------- */

    /**
     * 处理静音事件
     */
    private void processSilent() {
        // Toggles on the flag: muted opens the volume, otherwise it closes.
        if (mIsSilent) {
            openVolume();
        } else {
            closeVolume();
        }
    }

    /**
     * 打开音量
     */
    public void openVolume() {
        // Here this changes only the icon and the flag; these methods are public and not final, so
        // subclasses can override them.
        if (mIsSilent) {
            mIvSilent.setImageResource(R.drawable.pad_volume_open);
            mIsSilent = false;
        }
    }

    /**
     * 关闭音量
     */
    public void closeVolume() {
        if (!mIsSilent) {
            mIvSilent.setImageResource(R.drawable.pad_volume_close);
            mIsSilent = true;
        }
    }

    /* ---------------------------------------------------------------------------------------- */

    /**
     * 处理通道事件
     */
    protected abstract void processChannel();

    /**
     * 跳转到设置页面
     */
    protected abstract void gotoDeviceSetting();

    /**
     * 显示分辨率设置弹窗口 mIvSetting
     */
    private void gotoVideoQualitySetting() {
        // The popup is built once with the application context and reused. Each listener stores
        // the choice as the temp value before calling the subclass setter, so onSuccess can commit
        // it when the device confirms.
        if (mVideoQualityPopupWindow == null) {
            mVideoQualityPopupWindow = new VideoQualityPopupWindow(VelravikApplication.mContext);
            mVideoQualityPopupWindow.setOnVideoQualityChangeListener(new VideoQualityPopupWindow.OnVideoQualityChangeListener() {
                @Override
                public void onVideoQualityChanged(int quality) {
                    tempVideoQuality = quality;
                    setVideoQuality(quality);
                }
            });

            mVideoQualityPopupWindow.setOnVideoOrientationChangeListener(new VideoQualityPopupWindow.OnVideoOrientationChangeListener() {
                @Override
                public void onVideoOrientationChanged(Orientation orientation) {
                    tempOrientation = orientation;
                    setVideoOrientation(orientation);
                }
            });
        }
        mVideoQualityPopupWindow.showAtLocation(mRootView, Gravity.RIGHT, 0, 0);
        // Refreshed after each show with the committed values, not the pending temp ones.
        mVideoQualityPopupWindow.setData(mVideoQuality, mOrientation);
    }

    public void hideVideoQualityPopupWindow() {
        if (mVideoQualityPopupWindow != null) {
            mVideoQualityPopupWindow.dismiss();
        }
    }

    protected abstract void setVideoOrientation(Orientation orientation);

    /**
     * 切换屏幕
     */
    public abstract void switchScreenType();

    protected abstract void setVideoQuality(int quality);

    protected abstract void loadData();

    protected abstract void prepareData();

    /**
     * 结束视频流的拉取
     */
    public abstract void stopVideoPlay(boolean unbind);

    /**
     * 改变视频源
     */
    public abstract void changeSource(Device device);

    /**
     * 获取当前正播放的设备
     *
     * @return
     */
    public abstract Device getDevice();

    /**
     * 打开缩略图对应的本地文件
     *
     * @param thumbType
     */
    private void gotoLocalMediaScan(MediaFragment.MediaType thumbType) {
        // The picture branch scans the current account's snapshot folder and flattens every group
        // into "dir/name" paths. It opens the viewer on the first item of the first group, so the
        // scan must return at least one group with at least one item. The video branch opens the
        // last recording in portrait and does nothing when no path is stored.
        if (thumbType == MediaFragment.MediaType.MEDIA_TYPE_PIC) {
            MediaScanIfr mediaScanIfr = new VelravikMediaScan();
            Map<MediaFragment.MediaType, String> map = new HashMap<MediaFragment.MediaType, String>();
            String floderPath = FileUtils.getSnapshotDir(GlobalPrefs.getPreferences(VelravikApplication.mContext).getCurrentAccName()).getAbsolutePath();
            map.put(MediaFragment.MediaType.MEDIA_TYPE_PIC, floderPath);
            mediaScanIfr.setFloderPath(map);

            mediaScanIfr.setMediaType(MediaFragment.MediaType.MEDIA_TYPE_PIC);
            mediaScanIfr.scan(getActivity());

            List<String> medias = new ArrayList<String>(); // 所有图片的路径
            List<List<MediaObj>> mediaObjs = mediaScanIfr.getMedias();
            MediaObj selectObj = mediaObjs.get(0).get(0);

            for (List<MediaObj> list : mediaObjs) {
                for (MediaObj obj : list) {
                    medias.add(obj.fileDir + "/" + obj.fileName);
                }
            }

            PicDetailActivity.startActivity(getActivity(), selectObj, medias, Session.getSession().getCountry());
        } else if (thumbType == MediaFragment.MediaType.MEDIA_TYPE_VEDIO) {
            if (!TextUtils.isEmpty(mVideoRecordFilePath)) {
                FileRecordVideoActivity.startActivity(getActivity(), mVideoRecordFilePath, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        if (activity instanceof OnDeviceScreenTypeChangeListener) {
            mOnDeviceScreenTypeChangeListener = (OnDeviceScreenTypeChangeListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        if (activity instanceof OnScreenBitSelectedListener) {
            mOnScreenBitSelectedListener = (OnScreenBitSelectedListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnScreenBitSelectedListener");
        }
        if (activity instanceof OnConnStateChangeListener) {
            mOnConnStateChangeListener = (OnConnStateChangeListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnConnStateChangeListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Called with false on every stop; the subclass decides what that argument changes.
        stopVideoPlay(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener references so the fragment holds no detached activity.
        mOnDeviceScreenTypeChangeListener = null;
        mOnScreenBitSelectedListener = null;
        mOnConnStateChangeListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only when the host handles configuration changes itself; the views are then
        // adjusted in place rather than rebuilt.
        changeScreenOrientation();
    }

    /**
     * 当屏幕方向发生变化时，相应的调整view
     */
    protected void changeScreenOrientation() {
        // Landscape shows the three-dot settings icon and the split switch with an icon for the
        // current type. Portrait restores the gear icon, closes any quality popup and hides the
        // switch.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            mIvSetting.setImageResource(R.drawable.pad_3_dot_white);
            changeLandFourOrFullBtnState(mScreenType);
            mLandFourOrFullChangeBtn.setVisibility(View.VISIBLE);
        } else {// 竖屏
            mIvSetting.setImageResource(R.drawable.pad_setting);
            hideVideoQualityPopupWindow();
            mLandFourOrFullChangeBtn.setVisibility(View.GONE);
        }
        changeDevInfoTitleVisibility();
    }


    @Override
    public void onDestroy() {
        Logger.t("Silent").e("BasePlayFragment$onDestroy()");
        super.onDestroy();
        hasCreated = false;
        // Clearing the flag means the next closeVolume call sets the closed icon again instead of
        // skipping it.
        mIsSilent = false;
    }

    @Override
    public boolean handleOnBackPressed() {
        // In landscape the back press is consumed by asking the host to return to portrait, which
        // requires the host to be FourSplitVideoActivity1. In portrait it returns false so the
        // caller handles back normally.
        boolean ret = false;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            ((FourSplitVideoActivity1) getActivity()).switchScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ret = true;
        }
        return ret;
    }

    /**
     * 设置横屏时全屏/四分屏切换按钮的图标
     *
     * @param screenType
     */
    protected void changeLandFourOrFullBtnState(ScreenType screenType) {
        // ONE shows the full-screen icon; any other type shows the four-split icon.
        if (screenType == ScreenType.ONE) {
            mLandFourOrFullChangeBtn.setImageResource(R.drawable.ic_land_full);
        } else {
            mLandFourOrFullChangeBtn.setImageResource(R.drawable.ic_land_four);
        }
    }

    /**
     * 点击左上角返回键，非竖屏时按返回键处理
     */
    private void onClickBackBtn() {
        int orientation = getResources().getConfiguration().orientation;
        // The back button is hidden in portrait by changeDevInfoTitleVisibility, so only landscape
        // taps reach the back handling.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            handleOnBackPressed();
        }
    }

    /**
     * 设置左上角标题返回键和左上角设备名显示与否
     */
    protected void changeDevInfoTitleVisibility() {
        // Portrait hides the alias, back button and live indicator. Landscape shows the back
        // button and live indicator, and shows the alias only for ONE, refreshing its text.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDevAliasTv.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mLivingIcon.setVisibility(View.GONE);
        } else {
            if (mScreenType == ScreenType.ONE) {
                mDevAliasTv.setVisibility(View.VISIBLE);
                mBackBtn.setVisibility(View.VISIBLE);
                mLivingIcon.setVisibility(View.VISIBLE);
                updateDevAlias();
            } else {
                mDevAliasTv.setVisibility(View.GONE);
                mBackBtn.setVisibility(View.VISIBLE);
                mLivingIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateDevAlias() {
        String alias = mDevice.getAlias();
        // Falls back to the device id when the alias is null or empty.
        alias = TextUtils.isEmpty(alias) ? mDevice.getDeviceId() : alias;
        mDevAliasTv.setText(alias);
    }

    protected void setIsPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    protected boolean isPlaying() {
        return mIsPlaying;
    }

    /* ---------------------------------------------------------------------------------------- */

    /**
     * 通知Activity 全屏或者4分屏发生了变化
     */
    protected OnDeviceScreenTypeChangeListener mOnDeviceScreenTypeChangeListener;

    /**
     * Lets the host react when the view changes between full and split, given the device list, the
     * starting device and the new type.
     */
    public interface OnDeviceScreenTypeChangeListener {

        void onDeviceScreenTypeChange(List<Device> devices, Device initialDevice, ScreenType type);

    }

    /**
     * 用于通知Activity，用户选择了码流
     */
    protected OnScreenBitSelectedListener mOnScreenBitSelectedListener;

    /**
     * Lets the host learn which stream bit the user picked for a device.
     */
    public interface OnScreenBitSelectedListener {

        /**
         * 用户选择了码流
         *
         * @param device
         */
        void onScreenBitSelected(Device device, ScreenBit screenBit);
    }

    /**************************************************************************************************************/
    /**
     * ## 音视频连接状态变化事件
     */
    protected OnConnStateChangeListener mOnConnStateChangeListener;

    /**
     * Reports a device's connection state for a given stream bit to the host.
     */
    public interface OnConnStateChangeListener {
        void onConnStateChange(Device device, ConnState connState, ScreenBit screenBit);
    }

    /**************************************************************************************************************/

    class SnapShotReceiver extends BroadcastReceiver {
        /**
         * Instances are created and registered only by registerSnapShotReceiver.
         */
        public SnapShotReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The file path is read from the "Extra_File_Path" extra. A thumbnail appears only for
            // a shot taken from this fragment, but the device-list refresh below runs on every
            // broadcast.
            if (mHasClickScrennShotBtn) {
                String videoCaptureFilePath = intent.getStringExtra("Extra_File_Path");
                displaySnapThumb(videoCaptureFilePath, MediaFragment.MediaType.MEDIA_TYPE_PIC);
                mHasClickScrennShotBtn = false;//恢复
            }

            notifyDeviceListRefreshThumb();

        }
    }

}
