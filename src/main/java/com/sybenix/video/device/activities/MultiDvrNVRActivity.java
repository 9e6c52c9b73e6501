/*
 * Shows live video from a multi-channel recording device, either as a grid of screens or as one
 * full screen, through a player control view inflated from a stub. onCreate reads the device id
 * from the intent and builds the portrait and landscape controls. It then asks the device for a
 * layout matrix and hands it to the control view, and registers with EventBus for orientation and
 * quality events. The flag isFull and the channel maps mChannels, selectedChannels and
 * mChannelsSelected are shared by the portrait pager adapter and the landscape list adapter to
 * mark which channels are in use. A main-looper Handler carries record timer ticks, screenshot
 * thumbnails and the clock refresh from other threads and delays to the UI, and
 * onConfigurationChanged swaps between the portrait and landscape view groups.
 */
package com.sybenix.video.device.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.cloud.utils.StringUtils;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.DensityConverter;
import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.ipc.player.MulVideoPlayerDvrNvrControlView;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.ctrl.listener.OnVideoStateChangedInCtrlListener;
import com.velravik.ipc.player.listener.OnDNScreenSelectedListener;
import com.velravik.localfile.PicDetailActivity;
import com.velravik.localfile.domain.MediaObj;
import com.velravik.localfile.fragment.MediaFragment;
import com.velravik.localfile.fragment.MediaFragment.MediaType;
import com.velravik.localfile.scan.VelravikMediaScan;
import com.velravik.localfile.scan.MediaScanIfr;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.localfile.ui.TitleBar.OnTitleViewClickListener;
import com.velravik.localfile.ui.TitleBar.TitleBarView;
import com.velravik.localfile.utils.DateUtil;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.entity.IrregularLayoutInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetIrregularLayoutInfoResult;
import com.velravik.video.sdk.device.result.GetOrientaionResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.utils.DanaLog;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.activities.FileRecordVideoActivity;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.engine.IChangeSource;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.OrientationControl;
import com.sybenix.video.message.activities.AlarmMessageActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.share.activities.ShareActivity;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.VelravikRecordFileUtil;
import com.sybenix.video.util.DeviceInfo;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.view.VelravikDialog;
import com.sybenix.video.widget.ChannelTextView;
import com.sybenix.video.widget.InterListView;
import com.sybenix.video.widget.JumpingBeans;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 多屏播放界面
 *
 */
public class MultiDvrNVRActivity extends Activity implements View.OnClickListener,
        DeviceResultHandler, IChangeSource {
    protected static final String TAG = "MultiDvrNVRActivity";

    /**
     * Message codes for the main-looper handler; they share the `what` space with UPDATE_TIME (8),
     * so all values must stay distinct.
     */
    public static final int MSG_SHOW_TOAST = 0;
    public static final int MSG_SET_VISIBILITY = 1;
    public static final int MSG_SET_TEXT = 2;
    public static final int STOP_RECORD_TIMER = 6;
    public static final int START_RECORD_TIMER = 7;
    protected static final int SHOW_SCREEN_SHOT = 10;
    protected static final int CONCEAL_SCREEN_SHOT = 11;

    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTING = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_SHOW = 3;
    public static final int STATE_STOPING = 4;

    private Device mDevice;
    private String mDeviceId;

    private TitleBar mTitleBar;
    private ImageButton mLandscapeBackBtn;
    private View mLandscapeTitlebar;
    private TextView mLandscapeTitleName;
    private ImageButton mLandscapeShareBtn;
    private ImageView mScale;
    private ImageButton mLandscapeSettingBtn;

    private ImageButton mLandscapeMenuBtn;
    private View mLandscapeTab;
    private View mDisableLandscapeTab;
    private ImageButton mLandscapeSdBtn;
    private ImageButton mLandscapeSwitcher;
    private View mLandscapeRecordTime;
    private ImageView mIvMessage;

    private ImageView mHistoryPortrait;
    private View mLandscapeHistory;
    /**
     * True while the landscape bars are hidden; hideOrShowCmdBar flips it on each screen tap, and
     * the portrait branch of setOrientationLayout resets it to false.
     */
    private boolean hideCmdBar = false;

    private static final long VIBRATE_DURATION = 200;

    private View mDisablePortraitTab;
    private TextView mGmtDate;
    private TextView mDate;
    private View mTagBar;
    private View mTopBlank;
    private View mButtomBlank;
    private ViewPager mChannelPager;
    private ChannelAdapter mChannelAdapter;
    private RelativeLayout mButtomController;
    private View mScreenShotFL;
    private ImageView mScreenShotIv;
    private View mScreenShotMask;
    private ImageView mSilenceIv;
    private ImageView mSilenceLandscapeIv;
    private ImageView mMediaSwitcher;
    private TextView mRecordTimeTv;
    private TextView mLandscapeRecordTimeTv;
    private LinearLayout mRecordTimeLayout;
    private LinearLayout mLandscapeRecordTimeLayout;
    private InterListView mListView;
    private VideoMenuAdapter mMenuAdapter;
    private View mLandscapeNavLayout;
    private View mScreenVideoV;

    private MulVideoPlayerDvrNvrControlView mControlView;

    /**
     * Last orientation reported by or sent to the device; it is passed to the quality settings
     * screen and reset to UPRIGHT whenever a channel is switched.
     */
    private Orientation mScreenOrientation;
    /**
     * Floating 70dp item from createTouchView that sits above the content; it is handed to both
     * channel adapters and hidden again whenever the pager scrolls.
     */
    private View mSelectedView;
    /**
     * Kind of the last thumbnail shown in the preview corner; it decides whether tapping the
     * preview opens the picture viewer or the recorded video.
     */
    private MediaType mCurrenThumbnailType;
    private Timer mRecordTimer;

    private VelravikDialog shareDialog;

    /**
     * Posts the delayed return to sensor orientation after a forced portrait or landscape request.
     */
    private Handler mResetOrientationHandler = new Handler();
    /**
     * Latest orientation/quality event; onSuccess reads it when the device confirms a
     * setOrientation or setVideoQuality call.
     */
    private OrientationControl orientationControl;
    private int[] screenPixels;

    /**
     * Stays false through the first onResume, so only later resumes re-run switchSrceen after
     * onStop released the player; the settings button clears it again.
     */
    boolean needResume = false;
    /**
     * Number of CONCEAL_SCREEN_SHOT messages still pending; the preview hides only when the last
     * one arrives. Example: shots at 0 s and 2 s raise it to 2, the message at 5 s drops it to 1
     * and the preview stays, the one at 7 s drops it to 0 and hides it.
     */
    private int screenShotCount;
    /**
     * True when the control view shows a single screen (ScreenType.ONE); it picks the switcher
     * icon and gates the record, talk and capture buttons.
     */
    private boolean isFull;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private boolean isOpenMenu = false;
    /**
     * Index 0 is the multi-screen icon and index 1 the full-screen icon, chosen by
     * updateScreenType from isFull.
     */
    private final int[] mMediaTypeRes = new int[]{R.drawable.ic_screen_four,
            R.drawable.ic_screen_full};

    private final int[] mLandscapeMediaTypeRes = new int[]{R.drawable.ic_land_four,
            R.drawable.ic_land_full};
    private boolean isTalking = false;
    private boolean isRecording = false;
    /**
     * Path of the current or last recording; the preview tap plays it when the last thumbnail was
     * a video.
     */
    private String mRecordFilePath;
    private String mRecordFileThumbPath;
    /**
     * Handler codes local to this class; TYPE_TIMER travels in arg2 of MSG_SET_TEXT, not in
     * `what`.
     */
    private final int UPDATE_TIME = 8;
    private final int TYPE_TIMER = 9;
    /**
     * Quality value sent to the settings screen; it changes only when the device confirms
     * setVideoQuality.
     */
    private int mVideoQuality = 45;
    /**
     * Acts only in landscape. Full and shown reveals the menu, settings, tab and silence controls;
     * grid and shown keeps just the share button; anything else hides them all. The share button
     * still depends on ownership through showLandscapeShareBtn.
     */
    private void showActionView(boolean isFull, boolean show) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isFull && show) {
                mLandscapeMenuBtn.setVisibility(View.VISIBLE);
                showLandscapeShareBtn(View.VISIBLE);

                mLandscapeSettingBtn.setVisibility(View.VISIBLE);
                mLandscapeTab.setVisibility(View.VISIBLE);
                mSilenceLandscapeIv.setVisibility(View.VISIBLE);
            } else if (!isFull && show) {
                mLandscapeMenuBtn.setVisibility(View.GONE);
                showLandscapeShareBtn(View.VISIBLE);

                mLandscapeSettingBtn.setVisibility(View.GONE);
                mLandscapeTab.setVisibility(View.GONE);
                mSilenceLandscapeIv.setVisibility(View.GONE);
            } else {
                mLandscapeMenuBtn.setVisibility(View.GONE);
                showLandscapeShareBtn(View.GONE);

                mLandscapeSettingBtn.setVisibility(View.GONE);
                mLandscapeTab.setVisibility(View.GONE);
                mSilenceLandscapeIv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Devices not owned by the current account never show the landscape share button, whatever
     * visibility is asked for.
     */
    private void showLandscapeShareBtn(int show) {
        if (mDevice.isMyDevice()) {
            mLandscapeShareBtn.setVisibility(show);
        } else {
            mLandscapeShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: resumeData sets mDevice before initTitleBar and setClickListener read it, and
     * initView and initRecordTimer find the views that setupChannels and setOrientationLayout use.
     * setupChannels builds both adapters before setMultData's callback calls updateScreenType on
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VelravikApplication.mContext.setActiveContext(MultiDvrNVRActivity.class.getName(), this);
        resumeData();
        setContentView(R.layout.activity_dvr_nvr);
        initView();
        initTitleBar();
        initRecordTimer();
        setTime();
        setupChannels();
        setMultData();
        setClickListener();
        setOnVideoStateChangedListener();
        setOrientationLayout();
        // Registration delivers OrientationControl events to onEventMainThread; onDestroy removes
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The clock that setTime keeps posting stops with the screen.
        handler.removeMessages(UPDATE_TIME);
        super.onDestroy();
    }

    /**
     * createTouchView runs first because both adapters receive mSelectedView, and resumeChannels
     * fills mChannels before the adapters count pages and items. The pager ends hidden until a
     * single screen is chosen.
     */
    private void setupChannels() {
        createTouchView();
        resumeChannels();
        setPotrailChannel();
        hidePotrailChannel();
        setLandscapeChannel();
        initSelectedChannels();
        setChannalViewPagerVisible(false);
    }

    @Override
    protected void onResume() {
        // On later resumes the previous screen type and selected screen are restored, defaulting
        // to MULTI when the control view has none yet; on the first resume setMultData's callback
        // does the switch instead.
        if (needResume) {
            if (mControlView.isSupportSwitchScreen())
                mControlView.switchSrceen(
                        mControlView.getScreenType() == null ? ScreenType.MULTI : mControlView
                                .getScreenType(), mControlView.getSelectedScreenNo());
        }
        needResume = true;
        setShareView();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mControlView != null) {
            // Releases playback with false whenever the screen is no longer visible; onResume
            // switches the screen again.
            mControlView.release(false);
        }
    }

    private void initView() {
        // The player view lives in a ViewStub and exists only after inflate, so every other view
        // lookup that touches mControlView must come after this.
        mControlView = (MulVideoPlayerDvrNvrControlView) ((ViewStub) findViewById(R.id.mult_screen_stub))
                .inflate();
        screenPixels = DeviceInfo.getDeviceMetrics(this);
        mControlView
                .setVisibility(View.VISIBLE);

        mLandscapeTitleName = (TextView) findViewById(R.id.btn_live_video_name);
        mLandscapeBackBtn = (ImageButton) findViewById(R.id.btn_live_video_back);
        mLandscapeTitlebar = findViewById(R.id.landscape_titlebar);
        mLandscapeRecordTime = findViewById(R.id.landscape_record_time_layout);
        mLandscapeShareBtn = (ImageButton) findViewById(R.id.btn_live_video_share);
        mLandscapeSettingBtn = (ImageButton) findViewById(R.id.btn_live_video_setting);
        mLandscapeTab = findViewById(R.id.landscape_tab);
        mDisableLandscapeTab = findViewById(R.id.disable_landscape_tab);
        mLandscapeNavLayout = findViewById(R.id.nav);
        mLandscapeMenuBtn = (ImageButton) findViewById(R.id.btn_live_video_menu);
        mIvMessage = (ImageView) findViewById(R.id.message_iv);
        mDisableLandscapeTab.setVisibility(View.GONE);

        mHistoryPortrait = (ImageView) findViewById(R.id.history_iv);
        mLandscapeHistory = findViewById(R.id.landscape_history);
        mDisablePortraitTab = findViewById(R.id.tabs_disable);
        mDisablePortraitTab.setVisibility(View.GONE);

        mScreenShotFL = findViewById(R.id.screen_fl);
        mScreenShotFL.setVisibility(View.GONE);
        mScreenVideoV = findViewById(R.id.screen_video_iv);
        mScreenShotIv = (ImageView) findViewById(R.id.screen_shot_iv);
        mScreenShotMask = findViewById(R.id.screen_shot_mask);
        mSilenceIv = (ImageView) findViewById(R.id.silence_iv);
        mSilenceLandscapeIv = (ImageView) findViewById(R.id.silence_landscape_iv);
        mLandscapeSdBtn = (ImageButton) findViewById(R.id.btn_sd_record);

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mGmtDate = (TextView) findViewById(R.id.gmt_date);
        mDate = (TextView) findViewById(R.id.date);
        mTagBar = findViewById(R.id.tag_bar);
        mTopBlank = findViewById(R.id.top_blank);
        mButtomBlank = findViewById(R.id.buttom_blank);
        mButtomController = (RelativeLayout) findViewById(R.id.buttom_controller);
        mScale = (ImageView) findViewById(R.id.scale);
        mMediaSwitcher = (ImageView) findViewById(R.id.media_type);
        mLandscapeSwitcher = (ImageButton) findViewById(R.id.btn_switcher);
        mMediaSwitcher.setVisibility(View.VISIBLE);
        // Starts on the multi-screen icons to match the MULTI switch done after the layout
        // arrives.
        mMediaSwitcher.setImageResource(mMediaTypeRes[0]);
        mLandscapeSwitcher.setImageResource(mLandscapeMediaTypeRes[0]);

        mListView = (InterListView) findViewById(R.id.video_list);
        mListView.getFooterView().setVisibility(View.GONE);
    }

    private void setClickListener() {
        mScale.setOnClickListener(this);
        mLandscapeBackBtn.setOnClickListener(this);
        mMediaSwitcher.setOnClickListener(this);
        mLandscapeSwitcher.setOnClickListener(this);
        mLandscapeSettingBtn.setOnClickListener(this);
        mLandscapeMenuBtn.setOnClickListener(this);
        mScreenShotFL.setOnClickListener(this);
        mHistoryPortrait.setOnClickListener(this);
        mSilenceIv.setOnClickListener(this);
        mSilenceLandscapeIv.setOnClickListener(this);
        // Registered here so screen type changes and screen taps reach this activity from the
        // start.
        setScreenSelectedListener();

        // 屏蔽分享好友
        if (mDevice.isMyDevice()) {
            // For owned devices the history icon is marked selected, which onClickHistory checks,
            // and the message and share buttons get click handling; others keep the history icon
            // unselected, so tapping it does nothing.
            mHistoryPortrait.setOnClickListener(this);
            mHistoryPortrait.setSelected(true);
            mIvMessage.setOnClickListener(this);
            mIvMessage.setSelected(true);
            mLandscapeShareBtn.setOnClickListener(this);
        } else {
            mHistoryPortrait.setSelected(false);
        }

    }

    private void setScreenSelectedListener() {
        mControlView.setOnScreenSelectedListener(new OnDNScreenSelectedListener() {

            @Override
            public void onScreenTypeChanged(ScreenType screenType, int selectedScreenNo) {
                // Any type other than ONE counts as grid mode, and the controls, icons and
                // portrait channel pager follow that choice.
                isFull = screenType == ScreenType.ONE;
                updateScreenType();
                showActionView(isFull, true);
                setChannalViewPagerVisible(isFull);
            }

            @Override
            public void onScreenSelected(ScreenType screenType, int selectedScreenNo) {
                if (isOpenMenu) {
                    // The assignment flips isOpenMenu to false inline and passes false, so a tap
                    // on any screen closes an open landscape menu.
                    switchLandscapMenuByAnimation(isOpenMenu = !isOpenMenu);
                }
                // In landscape each screen tap also toggles the command bars.
                if (MultiDvrNVRActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hideOrShowCmdBar();
                }
            }
        });

    }

    private void setOnVideoStateChangedListener() {
        mControlView.setOnVideoStateChangedListener(new OnVideoStateChangedInCtrlListener() {

            @Override
            public void onChanged(com.velravik.video.sdk.platform.entity.Device account, VideoState videoState, ScreenBit screen) {
                checkBtnEnable(videoState);
                // When a channel starts playing, a frame of the selected screen is saved to the
                // cover path for this account and device.
                if (videoState == VideoState.PLAYING) {
                    String currentAccName = GlobalPrefs.getPreferences(VelravikApplication.mContext)
                            .getCurrentAccName();
                    String filePathAndName = FileUtils.getDeviceThumbNewSaveAbsolutePath(
                            currentAccName, account.getDeviceId());// 设备封面图的保存路径
                    DanaLog.d("VelravikPlayer", "VideoState.PLAYING");
                    captureWithoutBroadcasr(filePathAndName, true);
                }
            }

        });
    }

    /**
     * Snapshots the selected screen through the no-broadcast call; capture() instead uses snapShot
     * and registers ScreenShotReceiver.
     */
    private void captureWithoutBroadcasr(String savePath, boolean videoThumb) {
        mControlView.snapShotWithoutBroadcast(mControlView.getSelectedScreenNo(), savePath,
                videoThumb);
    }


    private void initTitleBar() {
        // Devices not owned by this account lose the second right icon, which opens the share
        // dialog.
        mTitleBar.setTitleBarMode(0);
        if (!mDevice.isMyDevice()) {
            mTitleBar.getSecondRightImageView().setVisibility(View.INVISIBLE);
        }
        // Right icon opens device details, left icon closes the screen, and the second right icon
        // opens the share dialog.
        mTitleBar.setOnTitleViewClickListener(new OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBarView btnId) {
                if (btnId == TitleBarView.RIGHT_IMAGE_VIEW) {
                    if (mDevice != null) {
                        Intent intent = new Intent();
                        intent.putExtra("deviceId", mDevice.getDeviceId());
                        ActivityUtil.startActivityByIntent(MultiDvrNVRActivity.this,
                                DeviceDetailActivity.class, intent);

                    }
                } else if (btnId == TitleBarView.LEFT_IMAGE_VIEW) {
                    finish();
                } else if (btnId == TitleBarView.RIGHT_SECOND_IMAGE_VIEW) {
                    if (mDevice != null) {
                        dialogShare(mDevice.getDeviceId());
                    }
                }
            }
        });
        updateTitle(VelravikApplication.getDevice(mDeviceId).getAlias());
    }

    /**
     * Item ids for the share dialog; DIALOG_SHARE_OK also arrives as a view id in onClick, so it
     * must not match any layout id handled there.
     */
    private static final int DIALOG_SHARE_EDITTEXT = 297;
    private static final int DIALOG_SHARE_OK = 304;

    protected void dialogShare(String deviceId) {
        shareDialog = new VelravikDialog.Builder(this).title(getString(R.string.share_friend))
                .addEditText(DIALOG_SHARE_EDITTEXT)
                .addItem(getString(R.string.ok), DIALOG_SHARE_OK, this).build();
        ((EditText) shareDialog.getItem(DIALOG_SHARE_EDITTEXT)).setHint(R.string.input_id);
        shareDialog.show();
        // Holds the current orientation while the dialog is up; the dismiss listener hands
        // rotation back to the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        shareDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });

    }

    /**
     * Keeps the portrait title bar and the landscape title text in step.
     */
    public void updateTitle(String title) {
        mTitleBar.setTitle(title);
        mLandscapeTitleName.setText(title);
    }

    /**
     * Refreshes the date labels and schedules itself again through UPDATE_TIME one second later,
     * so the clock ticks until onDestroy clears the queue.
     */
    private void setTime() {
        mGmtDate.setText("GMT  " + DateUtil.getDateTime(System.currentTimeMillis(),
                "yyyy-MM-dd  HH:mm:ss"));
        mDate.setText(DateUtil.getWeekDate(this, System.currentTimeMillis()));
        handler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setOrientationLayout();
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Landscape goes full screen with only the landscape controls, and portrait restores the title
     * bar and bottom controller. Both paths then resync the checkboxes, button enablement, share
     * view and action buttons with the current state.
     */
    private void setOrientationLayout() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setPortraitLayout(View.GONE);
            setLandscapeLayout(View.VISIBLE);
            changeScreenShotIv(true);
        } else {
            hideCmdBar = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setPortraitLayout(View.VISIBLE);
            setLandscapeLayout(View.GONE);
            changeScreenShotIv(false);
        }
        syncControllerState(getResources().getConfiguration().orientation);
        checkBtnEnable(mControlView.getVideoState(mControlView.getSelectedScreenNo()));
        setShareView();
        showActionView(isFull, true);
    }

    /**
     * Moves the preview thumbnail: portrait pins it bottom-right with 20dp margins, landscape
     * top-right with 80dp margins. addRule with 0 removes the opposite rule, so the two never
     * conflict.
     */
    private void changeScreenShotIv(boolean landscape) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScreenShotFL
                .getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (!landscape) {

            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            lp.topMargin = -1;
            lp.bottomMargin = DensityConverter.dp2px(this, 20.0f);
            lp.rightMargin = DensityConverter.dp2px(this, 20.0f);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            lp.bottomMargin = -1;
            lp.topMargin = DensityConverter.dp2px(this, 80.0f);
            lp.rightMargin = DensityConverter.dp2px(this, 80.0f);
        }
        mScreenShotFL.setLayoutParams(lp);
    }

    /**
     * Reads hideCmdBar before flipping it: true shows the landscape bars and re-enables the
     * buttons, false makes the bars invisible. The preview thumbnail is hidden either way.
     */
    private void hideOrShowCmdBar() {
        if (hideCmdBar) {
            setLandscapeLayout(View.VISIBLE);
            setPortraitLayout(View.GONE);
            mScreenShotFL.setVisibility(View.INVISIBLE);

            setBtnEnable(this);
        } else {
            setLandscapeLayout(View.INVISIBLE);
            setPortraitLayout(View.GONE);
            mScreenShotFL.setVisibility(View.INVISIBLE);

        }
        // Passing the pre-flip flag means action buttons appear exactly when the bars are being
        // shown.
        showActionView(isFull, hideCmdBar);

        hideCmdBar = !hideCmdBar;

    }

    /**
     * Reads the orientation from the current configuration, then mirrors isRecording and isTalking
     * onto the checkboxes so they survive a layout swap.
     */
    private void syncControllerState(int orientation) {
        boolean isPortrail;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrail = true;
        } else {
            isPortrail = false;
        }
        if (isRecording) {
            ((CheckBox) findViewById(R.id.record)).setChecked(true);
            // While recording, the running timer moves to the layout of the current orientation.
            mLandscapeRecordTimeLayout.setVisibility(isPortrail ? View.GONE : View.VISIBLE);
            mRecordTimeLayout.setVisibility(isPortrail ? View.VISIBLE : View.GONE);
        } else {
            ((CheckBox) findViewById(R.id.record)).setChecked(false);
            mLandscapeRecordTimeLayout.setVisibility(View.GONE);
            mRecordTimeLayout.setVisibility(View.GONE);
        }
        if (isTalking) {
            ((CheckBox) findViewById(R.id.talk)).setChecked(true);
        } else {
            ((CheckBox) findViewById(R.id.talk)).setChecked(false);
        }

    }

    /**
     * The history, SD, record time and nav views are always hidden, and isOpenMenu is reset, so
     * the menu is closed after each layout change.
     */
    private void setLandscapeLayout(int visibility) {
        setLandscapeControllerVisibility(visibility);
        mLandscapeTitlebar.setVisibility(visibility);
        mLandscapeTab.setVisibility(visibility);
        mLandscapeSwitcher.setVisibility(visibility);
        mSilenceLandscapeIv.setVisibility(visibility);

        mLandscapeHistory.setVisibility(View.GONE);
        mLandscapeSdBtn.setVisibility(View.GONE);
        mLandscapeRecordTime.setVisibility(View.GONE);
        mLandscapeNavLayout.setVisibility(View.GONE);
        isOpenMenu = false;
    }

    /**
     * Requests the device's layout matrix and, on success, gives it to the control view, switches
     * to the grid with screen 1 selected, and mutes every screen. Muting matches the unselected
     * silence icon. On failure only the error code is logged and the view stays empty.
     */
    public void setMultData() {
        mDevice.getConnection().getIrregularLayoutInfo(10, 0, new DeviceResultHandler() {

            @Override
            public void onSuccess(DeviceResult deviceResult) {
                GetIrregularLayoutInfoResult res = (GetIrregularLayoutInfoResult) deviceResult;
                IrregularLayoutInfo irregularLayoutInfo = res.getIrregularLayoutInfo();
                irregularLayoutInfo.getColumnNum();
                int[][] layoutInfo = irregularLayoutInfo.getIrregularLayoutInfo();

                mControlView.setSource(mDevice, layoutInfo);
                mControlView.switchSrceen(ScreenType.MULTI, 1);
                mControlView.setAllSilence(true);
                // The grid was just shown, so isFull is cleared before updateScreenType redraws
                // the icons and channel marks.
                isFull = false;
                updateScreenType();

            }

            @Override
            public void onFailure(DeviceResult deviceResult, int errorCode) {
                LogUtil.e(errorCode + "");
            }
        });
    }

    /**
     * The device comes from the application's registry by the id in the launching intent; most
     * later code dereferences mDevice without checks.
     */
    private void resumeData() {
        mDeviceId = getIntent().getStringExtra("deviceId");
        mDevice = VelravikApplication.getDevice(mDeviceId);

    }

    /**
     * A null listener removes click handling from all six record, talk and capture buttons in both
     * orientations. A real listener also hides the disabled overlay of the current orientation.
     */
    public void setBtnEnable(OnClickListener listener) {
        findViewById(R.id.camera).setOnClickListener(listener);
        findViewById(R.id.capture).setOnClickListener(listener);
        findViewById(R.id.voice).setOnClickListener(listener);
        findViewById(R.id.talk).setOnClickListener(listener);
        findViewById(R.id.video).setOnClickListener(listener);
        findViewById(R.id.record).setOnClickListener(listener);
        if (listener == null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            } else if (isOpenMenu) {
            } else {

            }

        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mDisablePortraitTab.setVisibility(View.GONE);
            } else {
                mDisableLandscapeTab.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Buttons work only while the selected screen is playing or running and a single screen is
     * shown. Example: a four-screen grid that is playing still gets null.
     */
    private void checkBtnEnable(VideoState videoState) {
        if (videoState == VideoState.PLAYING || videoState == VideoState.RUNNING) {
            if (isFull) {
                setBtnEnable(this);
            } else {
                setBtnEnable(null);
            }
        } else {
            setBtnEnable(null);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.silence_landscape_iv:
            case R.id.silence_iv:
                onControlSilence();
                break;
            case R.id.screen_fl:
                onShowScreenShot();
                break;
            case R.id.btn_live_video_back:
                requestPortrail();
                break;
            case R.id.btn_live_video_setting:
                landcapeSetting();
                // Cleared so that returning from the settings screen does not trigger the screen
                // switch in onResume.
                needResume = false;
                break;

            case R.id.camera:
            case R.id.capture:
                capture();
                break;

            case R.id.video:
            case R.id.record:
                switchRecord(v);
                break;

            case R.id.history_iv:
                onClickHistory(v);
                break;

            // 打开分享界面
            case R.id.btn_live_video_share:
                Intent intent = new Intent();
                if (mDevice != null) {
                    intent.putExtra("deviceId", mDevice.getDeviceId());
                    ActivityUtil.start(this, ShareActivity.class, intent);
                }
                break;

            case R.id.btn_live_video_menu:
                isOpenMenu = !isOpenMenu;
                switchLandscapMenuByAnimation(isOpenMenu);
                break;

            case R.id.talk:
            case R.id.voice:
                switchTalk(v);
                break;
            case R.id.media_type:
            case R.id.btn_switcher:
				// isFull is flipped first because switchScreen and updateScreenType both read the
				// new value.
				isFull=!isFull;
                switchScreen();
                updateScreenType();
                showActionView(isFull, true);
                break;
			case R.id.message_iv:
                if (mDevice != null && mDevice.isMyDevice()) {
                    Intent messageIntent = new Intent();
                    String deviceId = mDevice.getDeviceId();
                    messageIntent.putExtra("deviceId", deviceId);
                    ActivityUtil.startActivityByIntent(MultiDvrNVRActivity.this, AlarmMessageActivity.class, messageIntent);
                }
                break;

            case R.id.scale:
                requestLandscape();
                break;
            // Raised by the OK item of the share dialog, which reports its item id as the view id.
            case DIALOG_SHARE_OK:
                portrailShare();
                break;
            default:
                break;
        }
    }

    /**
     * For a picture thumbnail, scans this account's snapshot folder, collects full paths of all
     * found files and opens the viewer on the first entry. For a video thumbnail, plays the last
     * recording. Both stop playback without stopping the multi-screen setup.
     */
    private void onShowScreenShot() {
        if (mCurrenThumbnailType == MediaType.MEDIA_TYPE_PIC) {

            MediaScanIfr mediaScanIfr = new VelravikMediaScan();
            Map<MediaType, String> floderPath = new HashMap<MediaFragment.MediaType, String>();
            floderPath.put(MediaType.MEDIA_TYPE_PIC, FileUtils.getSnapshotDir(
                    GlobalPrefs.getPreferences(this).getCurrentAccName()).getAbsolutePath());
            mediaScanIfr.setFloderPath(floderPath);
            mediaScanIfr.setMediaType(MediaType.MEDIA_TYPE_PIC);
            mediaScanIfr.scan(this);

            List<String> mediaObjs = new ArrayList<String>();
            List<List<MediaObj>> medias = mediaScanIfr.getMedias();
            // medias.get(0).get(0) needs the scan to return at least one group holding at least
            // one file.
            List<MediaObj> media = medias.get(0);
            MediaObj selectObj = media.get(0);
            for (List<MediaObj> objs : medias) {
                for (MediaObj obj : objs) {
                    mediaObjs.add(obj.fileDir + "/" + obj.fileName);
                }
            }

            PicDetailActivity.startActivity(this, selectObj, mediaObjs, Session.getSession()
                    .getCountry());

            stopMediaPlay(false);
        } else {
            if (!TextUtils.isEmpty(mRecordFilePath)) {
                FileRecordVideoActivity.startActivity(this, mRecordFilePath, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                stopMediaPlay(false);
            }
        }

    }

    /**
     * Passes the flag through to release; true is used only when leaving for the history screen.
     */
    public void stopMediaPlay(boolean stopMulScreen) {
        mControlView.release(stopMulScreen);
    }

    /**
     * A display rotation of 270 opens the settings screen in reverse landscape, and any other
     * rotation in landscape, so the settings screen keeps the way the device is held.
     */
    private void landcapeSetting() {
        Intent intent = new Intent();
        intent.putExtra("videoQuality", mVideoQuality);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (rotation == Surface.ROTATION_270) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        intent.putExtra("currentScreenOrientation", mScreenOrientation);
        intent.putExtra("SCREEN_ORIENTATION", screenOrientation);
        ActivityUtil.startFadeByIntent(this, VideoQualityActivity.class, intent);
    }

    private void onControlSilence() {
        // The icons are enabled only in single-screen mode (see setShareView). Selected means
        // sound on, so selecting calls setAllSilence(false).
        if (mSilenceIv.isEnabled())
            if (mSilenceIv.isSelected()) {
                mSilenceIv.setSelected(false);
                mSilenceLandscapeIv.setSelected(false);
                mControlView.setAllSilence(true);
            } else {
                mSilenceIv.setSelected(true);
                mSilenceLandscapeIv.setSelected(true);
                mControlView.setAllSilence(false);
            }

    }


    /**
     * Checks run in order: device id present, target account not empty, target differs from the
     * signed-in account, and a session exists. Only then is the private share sent.
     */
    private void portrailShare() {
        if (TextUtils.isEmpty(mDeviceId)) {
            ToastUtil.showToast("empty device id");
        } else {
            EditText edit = ((EditText) shareDialog.getItem(DIALOG_SHARE_EDITTEXT));
            String account = edit.getText().toString();
            // 1.共享号码是否有值
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showToast(R.string.share_to_not_null);
            } else {// 判断有值后跟本帐号不能一样
                String curAcc = GlobalPrefs.getPreferences(this).getCurrentAccName();
                if (StringUtils.isEquals(account, curAcc)) {
                    ToastUtil.showToast(R.string.cant_share);
                } else if (Session.getSession() != null) {
                    Session.getSession().shareDevice(2,
                            mDeviceId,
                            ShareActionType.ADD_PRIVATE_SHARE,
                            account, new PlatformResultHandler() {

                                @Override
                                public void onOtherFailure(PlatformResult result,
                                                           HttpException exception) {
                                    // Transport failures go through the -1 path, which is not 215,
                                    // so the mapped error toast shows, followed by the generic
                                    // error toast.
                                    onCommandExecFailure(result, -1);
                                    ToastUtil.showToast(com.velravik.common.R.string.error_resp);
                                }

                                @Override
                                public void onSuccess(PlatformResult result) {
                                    ToastUtil.showToast(com.velravik.localfile.R.string.share_success);
                                    // Dismissing the dialog also runs its dismiss listener, which
                                    // returns orientation to the sensor.
                                    ServiceUtils.updateShare(MultiDvrNVRActivity.this);
                                    shareDialog.dismiss();
                                }

                                @Override
                                public void onCommandExecFailure(PlatformResult result,
                                                                 int errorCode) {
                                    // 215：设备已共享给该账号，不提示
                                    if (errorCode != 215) {
                                        ToastUtil.showToast(ErrorCode
                                                .getPlatformErrorString(errorCode));
                                    }
                                }
                            });
                }
            }
        }

    }

    /**
     * Delivered on the main thread by EventBus. The event is kept for onSuccess, quality is sent
     * only if the selected screen is playing, and orientation is always sent; both replies come
     * back to this activity's onSuccess.
     */
    public void onEventMainThread(OrientationControl orientationControl) {
        this.orientationControl = orientationControl;
        if (mDevice != null) {
            int channel = mControlView.getSelectedScreenNo();
            if (mControlView.getVideoState(channel) == VideoState.PLAYING) {
                mDevice.getConnection().setVideoQuality(1, channel,
                        orientationControl.getVideoQuality(), this);
            }
            mDevice.getConnection().setOrientation(1, channel, orientationControl.getOrientation(),
                    this);
        }
    }

    /**
     * Keeps the selected screen number, so full mode shows the screen that was selected in the
     * grid.
     */
    private void switchScreen() {
        ScreenType type=isFull?ScreenType.ONE:ScreenType.MULTI;
        mControlView.switchSrceen(type, mControlView.getSelectedScreenNo());
    }

    /**
     * Redraws the switcher icons, re-checks the buttons and refreshes channel marks. Full mode
     * marks only the selected screen number; grid mode marks every channel found in
     * selectedChannels.
     */
    private void updateScreenType() {
        int index = isFull ? 1 : 0;
        mMediaSwitcher.setImageResource(mMediaTypeRes[index]);
        mLandscapeSwitcher.setImageResource(mLandscapeMediaTypeRes[index]);
        checkBtnEnable(mControlView.getVideoState(mControlView.getSelectedScreenNo()));
        if (isFull) {
            mChannelAdapter.setFullChannel(mControlView.getSelectedScreenNo());
        } else {
            mChannelAdapter.updateChannels();
        }
        mMenuAdapter.notifyDataSetChanged();
        setShareView();

    }
    private void switchTalk(View v) {
        CheckBox voice = ((CheckBox) v);
        // The checkbox has already toggled when the click arrives, so its new state decides start
        // or stop.
        if (voice.isChecked()) {
            talkBack();
        } else {
            stopTalk();
        }
    }
    private void talkBack() {
        // The isTalking guard keeps repeated checks from starting a second talkback on the same
        // screen.
        if (!isTalking) {
            isTalking = true;
            mControlView.startTalkback(mControlView.getSelectedScreenNo());
            ToastUtil.showToast(R.string.live_video_talk_starting);
        }

    }

    private void stopTalk() {
        if (isTalking) {
            isTalking = false;
            mControlView.stopTalkback(mControlView.getSelectedScreenNo());
            ToastUtil.showToast(R.string.live_video_talk_stoping);
        }
    }
    private void switchRecord(View v) {
        CheckBox video=((CheckBox) v);
        // As with talk, the checkbox state after the click decides whether to start or stop.
        if (video.isChecked()) {
            takeRecord();
        } else {
            stopRecord();
        }
    }
    private void takeRecord() {
        // Builds the .mp4 path for this account and device and a matching thumbnail path,
        // snapshots screen 0 to that thumbnail, starts recording the selected screen, then starts
        // the on-screen timer through the handler.
        if (!isRecording) {
            isRecording = true;
            mRecordFilePath = VelravikRecordFileUtil.getRecordFilePath(
                    GlobalPrefs.getPreferences(VelravikApplication.mContext).getCurrentAccName(),
                    mDevice.getDeviceId(),
                    1, ".mp4");
            String currentAccName = GlobalPrefs.getPreferences(VelravikApplication.mContext)
                    .getCurrentAccName();
            mRecordFileThumbPath = VelravikRecordFileUtil.getRecordFileThumbPath(currentAccName,
                    mRecordFilePath, ".mp4");
            mControlView.snapShotWithoutBroadcast(0, mRecordFileThumbPath, false);
            mControlView.startRecord(mControlView.getSelectedScreenNo(), mRecordFilePath);
            handler.sendEmptyMessage(START_RECORD_TIMER);
        }
    }
    private void stopRecord() {
        if (isRecording) {
            isRecording = false;
            mControlView.stopRecord(mControlView.getSelectedScreenNo());
            // The handler shows the recording's thumbnail in the preview corner before stopping
            // the timer.
            handler.sendEmptyMessage(STOP_RECORD_TIMER);
        }
    }
    /**
     * Unchecks both record checkboxes. stopRecord does nothing when idle, but stopRecordTimer
     * always hides the timer layouts, so this can run on every pause and every channel switch.
     */
    private void stopRecordIfSwitchChannel() {
        ((CheckBox) findViewById(R.id.video)).setChecked(false);
        ((CheckBox) findViewById(R.id.record)).setChecked(false);
        stopRecord();
        stopRecordTimer();
    }

    private void capture() {
        // The receiver must be registered before the snapshot so the broadcast carrying the saved
        // path is caught; showMask plays the flash.
        registerScreenShotReceiver();
        String savePicPath =
                DeviceService.getSavedScreenShotPath(
                        FileUtils.getSnapshotDir(
                                GlobalPrefs.getPreferences(this).getCurrentAccName()), mDevice);
        mControlView.snapShot(mControlView.getSelectedScreenNo(), savePicPath, false);
        showMask(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterScreenShotReceiver();
        // Leaving the screen unregisters the receiver and ends any recording so the file and timer
        // are closed.
        stopRecordIfSwitchChannel();
    }

    private void unregisterScreenShotReceiver() {
        // Nulling the field lets registerScreenShotReceiver register again on the next capture.
        if (mScreenShotReceiver != null) {
            unregisterReceiver(mScreenShotReceiver);
            mScreenShotReceiver = null;
        }
    }

    private void registerScreenShotReceiver() {
        if (mScreenShotReceiver == null) {
            mScreenShotReceiver = new ScreenShotReceiver();
            // This action string must match the one the snapshot broadcast is sent with.
            IntentFilter filter = new IntentFilter("Action_Screent_Shot");
            registerReceiver(mScreenShotReceiver, filter);
        }
    }

    /**
     * Flash over the video: fade to 0.8 alpha, then back to 0. Normal timing is 150 ms in and 350
     * ms out starting at 150 ms, 500 ms in all; continuous mode is 100 plus 200, 300 ms.
     */
    private void showMask(boolean continuous) {
        int inDuration = 150;
        int fadeDuration = 350;
        if (continuous) {
            inDuration = 100;
            fadeDuration = 200;
        }
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation in = new AlphaAnimation(0.0f, 0.8f);
        in.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mScreenShotMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        in.setDuration(inDuration);
        in.setFillAfter(true);
        as.addAnimation(in);
        AlphaAnimation out = new AlphaAnimation(0.8f, 0.0f);
        // The offset equal to inDuration makes the fade-out start exactly when the fade-in ends.
        out.setStartOffset(inDuration);
        out.setDuration(fadeDuration);
        as.addAnimation(out);
        out.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScreenShotMask.setVisibility(View.GONE);
            }
        });
        mScreenShotMask.startAnimation(as);
    }

    /**
     * Showing the portrait group also shows its disabled overlay; setBtnEnable hides it again once
     * the buttons are usable.
     */
    public void setPortraitLayout(int visibility) {
        mTitleBar.setVisibility(visibility);
        mTagBar.setVisibility(visibility);
        mTopBlank.setVisibility(visibility);
        mButtomBlank.setVisibility(visibility);
        mButtomController.setVisibility(visibility);
        mDisablePortraitTab.setVisibility(visibility);

    }

    /**
     * Forced orientations from the back and scale buttons last 3 seconds, then the sensor takes
     * over again. Each call posts its own runnable.
     */
    private void resetOrientationSenor() {
        mResetOrientationHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000);

    }

    /**
     * Bound to the main looper so the Timer thread and the broadcast receiver can touch views by
     * posting messages here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case START_RECORD_TIMER:
                    startRecordTimer();
                    break;
                case STOP_RECORD_TIMER:
                    showThumbnail(mRecordFileThumbPath, MediaType.MEDIA_TYPE_VEDIO);
                    stopRecordTimer();
                    break;
                case MSG_SHOW_TOAST:
                    ToastUtil.showToast(msg.arg1);
                    break;
                case MSG_SET_VISIBILITY:
                    View v = (View) msg.obj;
                    v.setVisibility(msg.arg1);
                    break;
                case MSG_SET_TEXT:
                    // With TYPE_TIMER in arg2, arg1 is elapsed seconds for both timer labels;
                    // otherwise arg1 is a string resource, obj is the TextView, and animated dots
                    // are added.
                    if (msg.arg2 == TYPE_TIMER) {
                        mRecordTimeTv.setText(formatTimerTime(msg.arg1));
                        mLandscapeRecordTimeTv.setText(formatTimerTime(msg.arg1));
                    } else {
                        ((TextView) msg.obj).setText(msg.arg1);
                        JumpingBeans.with((TextView) msg.obj).appendJumpingDots().build();
                    }
                    break;

                case SHOW_SCREEN_SHOT:
                    String filePathAndName = (String) msg.obj;
                    showThumbnail(filePathAndName,MediaType.MEDIA_TYPE_PIC);

                    break;
                case CONCEAL_SCREEN_SHOT:
                    // Each thumbnail schedules one of these messages 5 seconds later, and only the
                    // last one fades out the preview over 1 second.
                    screenShotCount--;
                    if (screenShotCount == 0) {
                        Animation an = new AlphaAnimation(1.0f, 0);
                        an.setDuration(1000);
                        mScreenShotFL.setAnimation(an);
                        an.startNow();
                        mScreenShotFL.setVisibility(View.GONE);
                    }
                    break;
                case UPDATE_TIME:
                    setTime();
                    break;
            }
        }
    };
    /**
     * Decodes at one eighth of the width and height (1/64 of the pixels): a 1920x1080 frame
     * becomes 240x135. The counter and the conceal message happen even if decoding fails, so every
     * increment is matched by a decrement.
     */
    private void showThumbnail(String filePathAndName, MediaType mediaType) {
        mCurrenThumbnailType = mediaType;
        if (mCurrenThumbnailType == MediaType.MEDIA_TYPE_VEDIO) {
            mScreenVideoV.setVisibility(View.VISIBLE);
        } else {
            mScreenVideoV.setVisibility(View.GONE);
        }
        screenShotCount++;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap bm = BitmapFactory.decodeFile(filePathAndName, options);
        if (bm != null) {
            // Fades in only when the preview was hidden; a second shot just replaces the image.
            if (!mScreenShotFL.isShown()) {
                mScreenShotFL.setVisibility(View.VISIBLE);
                Animation an = new AlphaAnimation(0, 1.0f);
                an.setDuration(100);
                mScreenShotFL.setAnimation(an);
                an.startNow();
            }
            mScreenShotIv.setImageBitmap(bm);
        }
        handler.sendEmptyMessageDelayed(CONCEAL_SCREEN_SHOT, 5000);
    }
    /**
     * Both timer layouts start invisible and hold their space until a recording starts.
     */
    private void initRecordTimer() {
        mRecordTimeLayout = (LinearLayout) findViewById(R.id.record_time_layout);
        mRecordTimeTv = (TextView) findViewById(R.id.record_time_tv);
        mRecordTimeLayout.setVisibility(View.INVISIBLE);
        mLandscapeRecordTimeLayout = (LinearLayout) findViewById(R.id.landscape_record_time_layout);
        mLandscapeRecordTimeTv = (TextView) findViewById(R.id.landscape_record_time_tv);
        mLandscapeRecordTimeLayout.setVisibility(View.INVISIBLE);
    }
    private TimerTask mTask;
    /**
     * Runs only while the portrait timer layout is not visible. It resets both labels, shows the
     * layout for the current orientation and starts a timer that first fires after 1 s and then
     * every second, so the label reads 00:00:01 after the first tick.
     */
    private void startRecordTimer() {
        if (mRecordTimeLayout.getVisibility() != View.VISIBLE) {
            resetRecordTimer();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLandscapeRecordTimeLayout.setVisibility(View.VISIBLE);
            } else {
                mRecordTimeLayout.setVisibility(View.VISIBLE);
            }

            mRecordTimer = new Timer();
            mTask = new TimerTask() {

                // The count lives in the task, so each new recording starts again from zero.
                protected int recordTime = 0;

                @Override
                public void run() {
                    recordTime++;
                    // The tick runs on the Timer thread, so the label update goes through the
                    // handler.
                    handler.obtainMessage(MSG_SET_TEXT, recordTime, TYPE_TIMER, mRecordTimeTv)
                            .sendToTarget();
                }
            };
            mRecordTimer.schedule(mTask, 1000, 1000);
        }

    }

    /**
     * Hides both layouts, resets the labels, and cancels and nulls the timer and task, so it also
     * works when no timer exists.
     */
    private void stopRecordTimer() {
        mRecordTimeLayout.setVisibility(View.INVISIBLE);
        mLandscapeRecordTimeLayout.setVisibility(View.INVISIBLE);
        resetRecordTimer();
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    private void resetRecordTimer() {
        String recordTime = formatTimerTime(0);
        mRecordTimeTv.setText(recordTime);
        mLandscapeRecordTimeTv.setText(recordTime);
    }



    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits. Example: 3725
     * gives 1 h, 2 min, 5 s, shown as "01:02:05"; 360000 gives "100:00:00", as hours are not
     * capped.
     */
    public String formatTimerTime(int time) {
        int hour = time / 3600;
        int min = time % 3600 / 60;
        int sec = time % 3600 % 60;
        LogUtil.d("time", hour + ":" + min + ":" + sec);
        StringBuilder strBuilder = new StringBuilder();
        if (hour < 10) {
            strBuilder.append("0");
        }
        strBuilder.append(hour);
        strBuilder.append(":");
        if (min < 10) {
            strBuilder.append(0);
        }
        strBuilder.append(min);
        strBuilder.append(":");
        if (sec < 10) {
            strBuilder.append(0);
        }
        strBuilder.append(sec);
        return strBuilder.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In landscape, Back returns to portrait instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestPortrail();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Forces portrait, then gives rotation back to the sensor after 3 seconds.
     */
    private void requestPortrail() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resetOrientationSenor();
    }

    private void requestLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        resetOrientationSenor();
    }

    @Override
    public void onFailure(DeviceResult result, int errorCode) {

    }

    /**
     * getOrientation replies carry the value; set replies take it from the stored event, which
     * holds the value that was requested.
     */
    @Override
    public void onSuccess(DeviceResult deviceResult) {
        if (deviceResult.getRequestCommand() == DeviceCmd.getOrientation) {
            mScreenOrientation = ((GetOrientaionResult) deviceResult).getOrientation();
        } else if (deviceResult.getRequestCommand() == DeviceCmd.setOrientation) {
            mScreenOrientation = orientationControl.getOrientation();
        } else if (deviceResult.getRequestCommand() == DeviceCmd.setVideoQuality) {
            mVideoQuality = orientationControl.getVideoQuality();
        }
    }

    /**
     * Set only while a capture is pending, between registerScreenShotReceiver and
     * unregisterScreenShotReceiver.
     */
    ScreenShotReceiver mScreenShotReceiver;
    /**
     * Channel numbers from 1. mChannelsSelected is keyed by position in this list, and
     * selectedChannels maps screen index to channel number.
     */
    List<Integer> mChannels = new ArrayList<Integer>();
    SparseArray<Boolean> mChannelsSelected = new SparseArray<Boolean>();

    /**
     * Takes the saved file path from "Extra_File_Path" and posts it to the handler, which shows it
     * as a picture thumbnail.
     */
    class ScreenShotReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String filePathAndName = intent.getStringExtra("Extra_File_Path");
            Log.d("ScreenShot", "receive broadcasr filePathAndName =" + filePathAndName);
            Message msg = new Message();
            msg.what = SHOW_SCREEN_SHOT;
            msg.obj = filePathAndName;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    private SparseIntArray selectedChannels = new SparseIntArray();

    /**
     * Marks the channels already on screen in the pager and redraws the landscape list.
     */
    private void initSelectedChannels() {
        mChannelAdapter.updateChannels();
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * With more than one channel and screen switching, every channel is listed and marked in use.
     * Example for 8 channels: mChannels is 1..8, and selectedChannels maps 0→1 through 7→8.
     * Otherwise only channel 1 is listed and both maps stay empty.
     */
    private void resumeChannels() {
        if (1 != mDevice.getChannelNum()&&mControlView.isSupportSwitchScreen()) {
            for (int count = 1; count < mDevice.getChannelNum() + 1; count++) {
                mChannels.add(Integer.valueOf(count));
                selectedChannels.put(count - 1, count);
                mChannelsSelected.put(count - 1, true);
            }
        } else {
            mChannels.add(1);
        }
    }

    /**
     * 竖版频道
     */
    private void setPotrailChannel() {
        mChannelPager = ((ViewPager) findViewById(R.id.channel_pager));
        // Any page scroll hides the floating drag view.
        mChannelPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                mSelectedView.setVisibility(View.GONE);
                LogUtil.e(TAG, "onPageScrolled");
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mChannelAdapter = new ChannelAdapter();
        mChannelPager.setAdapter(mChannelAdapter);

    }
    private void hidePotrailChannel() {
        if (mChannelPager != null) {
            mChannelPager.setVisibility(View.INVISIBLE);
        }
    }
    private void showPotrailChannel() {
        if (mChannelPager != null) {
            mChannelPager.setVisibility(View.VISIBLE);
        }
    }

    public void setData() {
        setLandscapeChannel();
    }

    /**
     * GONE rather than INVISIBLE, so the pager takes no space in grid mode.
     */
    private void setChannalViewPagerVisible(boolean isVisible) {
        if (mChannelPager != null) {
            mChannelPager.setVisibility(isVisible?View.VISIBLE:View.GONE);
        }
    }
    /**
     * 横版频道
     */
    private void setLandscapeChannel() {
        // The landscape list gets the channel list, the shared drag view and the screen size to
        // position drags.
        mMenuAdapter = new VideoMenuAdapter();
        mListView.setAdapter(mMenuAdapter);
        mListView.bindData(MultiDvrNVRActivity.this, mChannels, mSelectedView, null, screenPixels);

    }

    /** 添加可拖动频道 */
    private void createTouchView() {
        // A 70dp channel item inside a full-screen FrameLayout laid over the activity content, so
        // it can be drawn anywhere; it stays hidden until used.
        mSelectedView = View.inflate(this, R.layout.channel_item, null);
        mSelectedView.setLayoutParams(new LinearLayout.LayoutParams(DensityConverter.dp2px(this, 70),
                DensityConverter.dp2px(this, 70)));
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(mSelectedView);
        this.addContentView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSelectedView.setVisibility(View.GONE);

    }

    @Override
    public void changeSource(Object selectScreenNo, int newChannel) {
        mScreenOrientation = Orientation.UPRIGHT;
        mControlView.changeChannelToScreenBit(newChannel, (Integer) selectScreenNo);
        notifyChannelChanged(newChannel);
        setShareView();
    }

    /**
     * Rebuilds the in-use map, redraws the list, and marks the pager by mode: only the new channel
     * in single-screen mode, all in-use channels otherwise.
     */
    private void notifyChannelChanged(int newChannel) {
        updateSelectedChanlels();
        mMenuAdapter.notifyDataSetChanged();
        if (mControlView.getScreenType() == ScreenType.ONE) {
            mChannelAdapter.setFullChannel(newChannel);
        } else {
            mChannelAdapter.updateChannels();
        }
    }

    /**
     * With screen switching every channel is mapped as in use, index i to channel i+1; otherwise
     * slot 0 holds the selected screen number.
     */
    private void updateSelectedChanlels() {
        if (mControlView.isSupportSwitchScreen()) {
            for (int index = 0; index < mDevice.getChannelNum(); index++) {
                selectedChannels.put(index, index + 1);
            }
        } else {
            selectedChannels.put(0, mControlView.getSelectedScreenNo());
        }
    }
    /** 横版菜单动画 */
    private void switchLandscapMenuByAnimation(boolean enable) {
        // Opening slides the nav list in and hides the landscape controls and both tab bars;
        // closing slides it out and shows the controls and tab again.
        if (enable) {
            Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
            mLandscapeNavLayout.startAnimation(inAnim);
            mLandscapeNavLayout.setVisibility(View.VISIBLE);
            setLandscapeControllerVisibility(View.GONE);
            mLandscapeTab.setVisibility(View.GONE);
            mDisableLandscapeTab.setVisibility(View.GONE);
        } else {
            Animation outAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            mLandscapeNavLayout.startAnimation(outAnim);
            mLandscapeNavLayout.setVisibility(View.GONE);
            setLandscapeControllerVisibility(View.VISIBLE);

            mLandscapeTab.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Share follows the given visibility only for owned devices; the other three controls always
     * follow it.
     */
    private void setLandscapeControllerVisibility(int visibility) {
        mLandscapeMenuBtn.setVisibility(visibility);
        if (mDevice.isMyDevice()) {
            mLandscapeShareBtn.setVisibility(visibility);
        } else {
            mLandscapeShareBtn.setVisibility(View.GONE);
        }
        mLandscapeSettingBtn.setVisibility(visibility);
        mSilenceLandscapeIv.setVisibility(visibility);

    }

    private void setShareView() {

        // The history button is always hidden. Devices shared with this account hide share;
        // otherwise, in landscape single-screen mode, share is shown and the SD button hidden. The
        // silence icons are enabled only in single-screen mode.
        findViewById(R.id.btn_live_video_history).setVisibility(View.GONE);
        if (mDevice != null && mDevice.getGetType() == GetType.SHARE_WITH_ME) {
            findViewById(R.id.btn_live_video_share).setVisibility(View.GONE);
        } else if (mDevice != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && mControlView.getScreenType() == ScreenType.ONE) {
            findViewById(R.id.btn_sd_record).setVisibility(View.GONE);
            findViewById(R.id.btn_live_video_share).setVisibility(View.VISIBLE);
        }
        if (mControlView.getScreenType() == ScreenType.ONE) {
            mSilenceIv.setEnabled(true);
            mSilenceLandscapeIv.setEnabled(true);
        } else {
            mSilenceIv.setEnabled(false);
            mSilenceLandscapeIv.setEnabled(false);
        }
    }

    public void onClickHistory(View view) {
        // Acts only when the icon is selected, which setClickListener does for owned devices, and
        // stops multi-screen playback before the history screen opens.
        if (view.isSelected() && mDevice != null && mControlView != null) {
            ScreenType screenType = mControlView.getScreenType();
            // 多屏时默认打开第一路
            int channel = screenType != ScreenType.FOUR && screenType != ScreenType.MULTI
                    ? mControlView.getSelectedScreenNo() : 1;
            NewSDAndCloudVideoActivity.startActivity(this, mDeviceId, channel, mDevice.getDeviceType(), 0L, 11,
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            stopMediaPlay(true);
        }
    }

    /**
     * One 70dp item per device channel, labelled 1 to N, built fresh on each call. In
     * single-screen mode the selected screen number is highlighted; in grid mode every channel in
     * selectedChannels is. Tapping a free channel switches the source and stops any recording,
     * tapping a used one shows a toast, and a long press on a free one starts a drag.
     */
    class VideoMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDevice.getChannelNum();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(MultiDvrNVRActivity.this, R.layout.channel_item, null);
            ChannelTextView view = (ChannelTextView) convertView.findViewById(R.id.channel_view);
            convertView.setLayoutParams(new AbsListView.LayoutParams(DensityConverter.dp2px(MultiDvrNVRActivity.this
                    .getApplicationContext(), 70), DensityConverter.dp2px(MultiDvrNVRActivity.this
                    .getApplicationContext(), 70)));
            view.setText("" + (position + 1));
            if (mControlView.getScreenType() == ScreenType.ONE) {
                if (mControlView.getSelectedScreenNo() == position + 1) {
                    view.setBackgroundResource(R.drawable.channel_selected);
                } else {
                    view.setBackgroundResource(R.drawable.channel_normal);
                }
                view.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (mControlView.getSelectedScreenNo() == position + 1) {
                            ToastUtil.showToast(R.string.channel_in_used);
                        } else {
                            mListView.setDrag(true);
                        }
                        return true;
                    }
                });
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mControlView.getSelectedScreenNo() == position + 1) {
                            ToastUtil.showToast(R.string.channel_in_used);
                        } else {
                            changeSource(mControlView.getSelectedScreenNo(), mChannels.get(position));
                            stopRecordIfSwitchChannel();
                        }

                    }
                });
            } else {
                if (-1 != selectedChannels.indexOfValue(position + 1)) {
                    view.setBackgroundResource(R.drawable.channel_selected);
                } else {
                    view.setBackgroundResource(R.drawable.channel_normal);
                }
                view.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (-1 != selectedChannels.indexOfValue(position + 1)) {
                            ToastUtil.showToast(R.string.channel_in_used);
                        } else {
                            mListView.setDrag(true);
                        }
                        return true;
                    }
                });
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (-1 != selectedChannels.indexOfValue(position + 1)) {
                            ToastUtil.showToast(R.string.channel_in_used);
                        } else {
                            changeSource(mControlView.getSelectedScreenNo(), mChannels.get(position));
                            stopRecordIfSwitchChannel();
                        }

                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Pages of five channel slots for the portrait pager. Page count rounds up: 8 channels give 2
     * pages, 10 give 2, 0 give 0.
     */
    class ChannelAdapter extends PagerAdapter {
        private final int pageSize = 5;
        protected SparseArray<View> mViews = new SparseArray<View>();

        @Override
        public int getCount() {
            return mChannels.size() % pageSize == 0 ? mChannels.size() / pageSize : mChannels
                    .size() / pageSize + 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            View view = getItemView(arg1);
            arg0.addView(view);
            return view;
        }

        private View getItemView(int position) {
            // Page views are cached by position, so setChannelState can restyle a page before or
            // after the pager shows it.
            View view = mViews.size() == 0 ? null : mViews.get(position);
            if (view == null) {
                view = newView(position);
                mViews.put(position, view);
            }
            return view;
        }

        public View newView(int position) {
            View view = View.inflate(MultiDvrNVRActivity.this, R.layout.channel_page, null);
            ChannelTextView[] channelBox = findchannels(view);
            initChannels(position, channelBox);
            return view;
        }

        /**
         * Clears every mark, then marks only the given channel.
         */
        public void setFullChannel(int channelNO) {
            for (int i = 0; i < mChannels.size(); i++) {
                setChannelState(false, mChannels.get(i));
            }
            setChannelState(true, channelNO);
        }

        /**
         * Only adds marks; channels no longer in use keep their previous state.
         */
        public void updateChannels() {
            for (int channel : mChannels) {
                LogUtil.d("HEHE", "channel=" + channel + ",value="
                        + selectedChannels.indexOfValue(channel));
                if (-1 != selectedChannels.indexOfValue(channel)) {
                    setChannelState(true, channel);
                }
            }
        }

        private void initChannels(int position, ChannelTextView[] channelBox) {
            for (int i = 0; i < pageSize; i++) {
                // Fills slots while channels remain and makes the rest invisible. Example: 8
                // channels, page 1: slots 0–2 get channels 6, 7, 8; for slot 3, 8-5-3-1 = -1, so
                // slots 3 and 4 are hidden.
                if (mChannels.size() - position * pageSize - i - 1 >= 0) {
                    channelBox[i].setText(String.valueOf(mChannels.get(position * pageSize + i)));

                    channelBox[i].setTag(R.id.tag_second, mChannels.get(position * pageSize + i));
                    channelBox[i].setSelectedView(mSelectedView);
                    channelBox[i].setChannels(mChannels);
                    channelBox[i].setOnClickListener(getOnChannelClickListener(channelBox[i],
                            position * pageSize + i));
                    channelBox[i].setDrag(false);
                    channelBox[i].setOnLongClickListener(getOnChannelLongClick(channelBox[i],
                            position * pageSize + i));
                } else {
                    channelBox[i].setVisibility(View.INVISIBLE);
                }
            }
        }

        private OnLongClickListener getOnChannelLongClick(final ChannelTextView channelTextView,
                                                          final int index) {
            return new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Long press only reports a used channel; it never starts a drag here.
                    if (mChannelsSelected.get(index)) {
                        ToastUtil.showToast(R.string.channel_in_used);
                    }
                    return true;
                }
            };
        }

        private OnClickListener getOnChannelClickListener(final ChannelTextView channelTextView,
                                                          final int index) {
            return new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Free channels switch the selected screen to the channel stored in the slot
                    // tag, then stop any recording.
                    if (mChannelsSelected.get(index)) {
                        ToastUtil.showToast(R.string.channel_in_used);
                    } else {
                        int newChannel = (Integer) channelTextView.getTag(R.id.tag_second);
                        changeSource(mControlView.getSelectedScreenNo(), newChannel);
                        stopRecordIfSwitchChannel();
                    }

                }
            };
        }

        /**
         * Returns the five slot views of a page, in the order that pageSize indexing expects.
         */
        public ChannelTextView[] findchannels(View view) {
            ChannelTextView[] textViews = new ChannelTextView[] { (ChannelTextView) view.findViewById(R.id.location1),
                    (ChannelTextView) view.findViewById(R.id.location2), (ChannelTextView) view.findViewById(R.id.location3),
                    (ChannelTextView) view.findViewById(R.id.location4), (ChannelTextView) view.findViewById(R.id.location5) };
            return textViews;
        }

        /**
         * Finds the channel's position, page and slot. Example: channel 7 in 1..8 is position 6,
         * page 1, slot 1. The page view may be created here ahead of the pager and then cached.
         */
        public void setChannelState(boolean selected, int channel) {
            mChannelsSelected.put(mChannels.indexOf(channel), selected);
            int vertical = Math.abs(mChannels.indexOf(channel)) / pageSize;
            int horizontal = mChannels.indexOf(channel) % pageSize;
            View v = getItemView(vertical);
            TextView[] textView = findchannels(v);
            if (selected) {
                textView[horizontal].setBackgroundResource(R.drawable.channel_selected);
            } else {
                textView[horizontal].setBackgroundResource(R.drawable.channel_normal);
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from the container but keeps it cached, so its selection styling
            // remains when it returns.
            container.removeView(mViews.get(position));
        }
    }

}
