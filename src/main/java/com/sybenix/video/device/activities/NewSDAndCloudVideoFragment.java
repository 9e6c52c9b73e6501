package com.sybenix.video.device.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.cloud.activity.OrderDetailWebViewActivity;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.ipc.player.view.LoadingView;
import com.velravik.localfile.PicDetailActivity;
import com.velravik.localfile.domain.MediaObj;
import com.velravik.localfile.fragment.MediaFragment.MediaType;
import com.velravik.localfile.scan.VelravikMediaScan;
import com.velravik.localfile.scan.MediaScanIfr;
import com.velravik.localfile.utils.DateUtil;
import com.velravik.localfile.utils.DensityConverter;
import com.velravik.video.jni.CloudPlayback;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.cloud.storage.VelravikCloud;
import com.velravik.video.sdk.cloud.storage.constant.CloudRecordStorageType;
import com.velravik.video.sdk.cloud.storage.constant.CloudRecordType;
import com.velravik.video.sdk.cloud.storage.constant.CloudState;
import com.velravik.video.sdk.cloud.storage.constant.UseType;
import com.velravik.video.sdk.cloud.storage.entity.CloudRecord;
import com.velravik.video.sdk.cloud.storage.entity.CloudRecordPlayInfo;
import com.velravik.video.sdk.cloud.storage.result.GetCloudRecordListResult;
import com.velravik.video.sdk.cloud.storage.result.GetCloudRecordPlayInfoResult;
import com.velravik.video.sdk.cloudplayer.CloudRecordPlayback;
import com.velravik.video.sdk.cloudplayer.listener.OnCloudRecordPlaybackStateListener;
import com.velravik.video.sdk.device.constant.RecordAction;
import com.velravik.video.sdk.device.constant.RecordListGetType;
import com.velravik.video.sdk.device.constant.RecordType;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.DeviceDetails;
import com.velravik.video.sdk.device.entity.RecordInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetDeviceDetailsResult;
import com.velravik.video.sdk.device.result.GetRecordListResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.player.VelravikPlayer;
import com.velravik.video.view.opengl.VelravikGlSurfaceView;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.activities.FileRecordVideoActivity;
import com.sybenix.video.cloud.Cloud;
import com.sybenix.video.cloud.CloudUtils;
import com.sybenix.video.device.callback.OnControllListener;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.entities.CloudRecordInfo;
import com.sybenix.video.entities.DeviceRecordInfo;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.VelravikRecordFileUtil;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.HttpExceptionHandler;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.util.VolumeControl;
import com.sybenix.video.widget.ChannelCircleScrollView;
import com.sybenix.video.widget.ChannelTextView;
import com.sybenix.video.widget.InterListView;
import com.sybenix.video.widget.timeline.TimeLineView;
import com.squareup.timessquare.CalendarPickerView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：显示SD卡内的回放和云录像回放
 * 
 */
public class NewSDAndCloudVideoFragment extends TestFragment implements OnClickListener, GestureDetector.OnGestureListener,
		OnControllListener, DeviceResultHandler, VelravikPlayer.OnPlayerStateChangeListener, CloudPlayback.ErrorListener, PlatformResultHandler {
	private static final String TAG = NewSDAndCloudVideoActivity.class.getSimpleName();

	Activity mActivity;

	/**
	 * Message codes for mHandler, which runs on the main looper; UPDATE_TIME drives the
	 * once-per-second clock and CONCEAL_SCREEN_SHOT the fading of the thumbnail.
	 */
	private static final int MSG_SHOW_TOAST = 0;
	private static final int MSG_SET_VISIBILITY = 1;
	private static final int MSG_SET_TEXT = 2;
	private static final int MSG_STOP_RECORD = 4;
	private static final int MSG_SHOW_LOADING = 5;
	private static final int MSG_HIDE_LOADING = 6;
	private static final int TYPE_TIMER = 7;
	private static final int UPDATE_TIME = 8;

	// 0--无开始时间
	// 10--SD卡数据源
	// 11--云平台数据源
	public static final int SRC_NO_START_TIME = 0;
	/**
	 * The source is stored under the "source" argument by newInstance and read back in onCreate;
	 * SRC_NO_START_TIME (0) also marks an mStartTime for which the intent gave no time.
	 */
	public static final int SRC_FROM_SD = 10;
	public static final int SRC_FROM_PLATFORM = 11;

	public static final int SELECTED = 2;
	public static final int COMING = 1;

	/**
	 * Playback states held in mStateVideo and mStateAudio. Start methods go ahead only from
	 * STATE_IDLE, stopPlayMedia passes through STATE_STOPING back to STATE_IDLE, and STATE_SHOW is
	 * set once the player reports frames in onVideoPlaying; capture, recording and the enabled
	 * buttons depend on STATE_SHOW.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_STARTING = 1;
	public static final int STATE_STARTED = 2;
	public static final int STATE_SHOW = 3;
	public static final int STATE_STOPING = 4;
	public static final int STATE_PAUSED = 5;

	/**
	 * A code for mHandler that shows the thumbnail of a finished recording; it shares the value 11
	 * with SRC_FROM_PLATFORM, but the two are never compared with each other.
	 */
	private static final int STOP_RECORD = 11;
	/**
	 * Static, so the last value read from the SCREEN_ORIENTATION extra in resumeData is shared by
	 * every instance; it defaults to landscape.
	 */
	private static int sScreenOrientation;

	/**
	 * Written from device and player callbacks as well as the UI thread; the start, stop, pause
	 * and resume methods that change it are synchronized on the fragment.
	 */
	private int mStateVideo = STATE_IDLE;
	private int mStateAudio = STATE_IDLE;
	protected static final int SHOW_SCREEN_SHOT = 9;
	protected static final int CONCEAL_SCREEN_SHOT = 10;

	private FrameLayout mButtomBlank;
	private RelativeLayout mButtomController;
	private Device mDevice;
	private Connection mConnection;

	/**
	 * Shared with the host activity's mDetails: initDeviceSdInfo reads it from there and writes a
	 * freshly fetched copy back, so a later call can skip the detail request.
	 */
	public DeviceDetails mDetails;

	// ui
	private ImageView mSilenceIv;
	private ImageView mSilenceLandscapeIv;
	private TextView mGmtDate;
	private TextView mDateTV;
	private TextView mRecordTimeTv;
	private TextView mLandscapeRecordTimeTv; // 横屏的录制时间
	private ImageView mTagVideo;
	private ImageView mLandscapeTagView;
	private TextView mLandscapeTitle;
	private Button mBtnSeeClould;

	private View mCloudServiceNotifyLayout;
	private TextView mCloudServiceNotifyTV;

	private View mTagBar;
	private View mTopBlank;
	private View mBottomControl;
	private View mLandscapeTitleBar;
	private FrameLayout mSurfaceFrame;
	private VelravikGlSurfaceView mGlSurfaceView;
	private RelativeLayout mScreen;// 横屏页面最外层的中的RelativeLayout
	private View mTabs;
	private View disableTabs;
	private View mLandscapeTab;
	private View disableLandscapeTab;

	private FrameLayout mFlSurContainer;

	private ImageButton mMenuBtn;
	private View mNavLayout;
	private InterListView mListView;
	private ImageView mScaleIv;
	private ImageButton mDatePicker;
	private LinearLayout mRecordTimeLayout;
	private LinearLayout mLandscapeRecordTimeLayout;

	/**
	 * Set by startRecordVideo and opened by onShowScreenShot when the last thumbnail is of video
	 * type.
	 */
	String mRecordFilePath;
	/**
	 * Recomputed on each getRecordScreenShot call; the STOP_RECORD message decodes this file into
	 * the thumbnail.
	 */
	String mRecordFileThumbPath;
	private TextView mLoadingTextView;
	private LoadingView mPb;

	@SuppressWarnings("deprecation")
	private AudioTrack audioTrack;
	/**
	 * Decides how MSG_HIDE_LOADING hides the progress: when false the loading views go away at
	 * once, when true the bar runs to 100 and the animator listener in initViews hides it and
	 * resets this flag to false.
	 */
	private boolean isPlaying = false;
	private ImageView mScreenShotIv;
	private View mScreenShotMask;
	private View mScreenV;// 缩略图
	private View mScreenVideoV;// 缩略图中的video入口

	private boolean isFormInit;
	private RelativeLayout mRlSdInfo;

	View view;
	private View mTimeLineLayout;
	/**
	 * The timeline layout moves between mButtomBlank in portrait and mScreen in landscape, each
	 * time with the parameters of its new parent; both are created once in initViews at 90 dp
	 * high.
	 */
	private FrameLayout.LayoutParams mTimeLineLayoutPortailParams;// 时间轴的竖屏
																	// 宽高设置
	private RelativeLayout.LayoutParams mTimeLineLayoutLandscapeParams;// 时间轴的横屏
																		// 宽高设置

	private View mExpireView;
	private TextView mExpireTv;

	/**
	 * Midnight of the selected day from formatDate; the SD request pages move it past the end of
	 * the last record received so the next page starts there.
	 */
	private long mReqListTimeStamp;

	/**
	 * Created in isCloudAllowed whenever the device's cloud state is not NOT_SUPPERT; the cloud
	 * start, stop, pause and resume paths use it.
	 */
	private CloudRecordPlayback mCloudPlay;
	private TimeLineView mTimeLineView;

	private MediaType mCurrenThumbnailType;
	private ImageView mHistory;

	/**
	 * The selected day; mMonth is 1-based (January is 1), while Calendar months are 0-based and
	 * are shifted on each read and write.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private DeviceService mDs;
	private ArrayList<RecordInfo> mRecordInfoList;

	/**
	 * The timer and task that count recording seconds; startRecordTimer replaces both and
	 * stopRecordTimer cancels them.
	 */
	private Timer mRecordTimer;
	private TimerTask mTask;

	/**
	 * Callbacks from device, cloud and timer threads post here so that views are only touched on
	 * the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				ToastUtil.showToast(msg.arg1);
				break;

			case MSG_SET_VISIBILITY:
				View view = (View) msg.obj;
				view.setVisibility(msg.arg1);
				break;

			case MSG_SET_TEXT:
				// Only the recording timer (arg2 TYPE_TIMER) is handled; msg.arg1 is the elapsed
				// seconds, formatted by DeviceService for both the portrait and landscape
				// counters.
				switch (msg.arg2) {
				case TYPE_TIMER:
					mRecordTimeTv.setText(mDs.formatTimerTime(msg.arg1));
					mLandscapeRecordTimeTv.setText(mDs.formatTimerTime(msg.arg1));

					break;
				}
				break;
			case MSG_HIDE_LOADING:
				// When playback has begun the bar is pushed to 100 over 10 ms instead, and
				// onAnimationEnd in initViews hides it on reaching 100.
				if (!isPlaying) {
					switchLoadingLayout(View.GONE);
				} else {
					mPb.setTargetVolume(100, 10);
				}
				break;

			case MSG_STOP_RECORD:
				stopRecordVideo();
				break;

			case MSG_SHOW_LOADING:
				// The bar starts at 1 and creeps toward 95 over 5 s, so it never looks complete
				// until MSG_HIDE_LOADING pushes it to 100.
				mPb.setCurrenVolume(1);
				mPb.setTargetVolume(95, 5000);
				switchLoadingLayout(View.VISIBLE);
				break;
			case UPDATE_TIME:
				// The timeline's time text is parsed again with the pattern "yyyy-MM-dd HH:mm:ss";
				// setTime(String) posts UPDATE_TIME again, which keeps the clock loop going.
				setTime(mTimeLineView.getTime().toString());
				break;
			case SHOW_SCREEN_SHOT:
				String filePathAndName = (String) msg.obj;
				showThumbnail(filePathAndName, MediaType.MEDIA_TYPE_PIC);
				break;
			case CONCEAL_SCREEN_SHOT:
				// Each showThumbnail adds one to the count and posts one delayed conceal, so only
				// the conceal that brings the count to 0 fades the view. Example: shots at 0 s and
				// 3 s give a count of 2; the conceal at 5 s leaves 1 and the view stays, the one
				// at 8 s leaves 0 and fades it.
				screenShotCount--;
				if (screenShotCount == 0) {
					AlphaAnimation alp = new AlphaAnimation(1, 0);
					alp.setDuration(1000);
					mScreenV.setAnimation(alp);
					alp.startNow();
					mScreenV.setVisibility(View.GONE);
				}
				break;
			case STOP_RECORD:
				showThumbnail(mRecordFileThumbPath, MediaType.MEDIA_TYPE_VEDIO);
				break;

			default:
				break;
			}
		}
	};

	private boolean mIsShowContorl = false; // 手指触摸屏幕后是否显示控制栏
	private boolean mIsRecording = false;
	private boolean mIsTalking = false;
	private boolean mIsDestory = false;
	/**
	 * Set by onClickBack in portrait just before the activity finishes; the start paths check it
	 * so that no playback begins while leaving.
	 */
	private boolean mIsBack = false;

	private int mSource;
	private int mChannel;
	private DeviceType mDeviceType;
	/**
	 * The start time, in ms since the epoch, passed by the previous screen under "startTime"; 0
	 * means none was given.
	 */
	private long mStartTime; // 前一个页面回传的播放时间

	private boolean mReqListIsOver;

	private boolean mResultIsBack;

	/**
	 * Either 0.0 or 1.0, toggled by onClickSilence and applied to each new AudioTrack in
	 * initAudio.
	 */
	private float volume;

	private int screenShotCount;
	/**
	 * Despite its name, it holds the day's segments for both sources: the SD path clears it and
	 * appends page by page, while the cloud path replaces it with a new list in onSuccess.
	 */
	private ArrayList<CloudRecordInfo> mCloudRecordInfoList = new ArrayList<CloudRecordInfo>();
	private ArrayList<DeviceRecordInfo> mDeviceRecordInfoList = new ArrayList<DeviceRecordInfo>();

	/**
	 * Built with the looper of the thread that constructs the fragment; the message code is the
	 * request type, 1 for a first load or channel switch and 2 for a newly picked date.
	 */
	private Handler mInitTimeLineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 means a first load or a channel switch. If the previous screen passed a
			// start time, the position within the day is its local time of day: the time plus the
			// phone zone's offset, modulo 86 400 000 ms; in UTC, for example, 90 061 000 becomes
			// 3 661 000, which is 1 h 1 min 1 s past midnight.
			// Otherwise the timeline scrolls to 1 ms, the start of the day, and the user may
			// scroll.
			case 1:
				mTimeLineView.setRecordInfoList(mCloudRecordInfoList);
				int recordSize = mCloudRecordInfoList.size();
				if (recordSize == 0) {
					mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
					ToastUtil.showToast(R.string.sd_record_records_none, Toast.LENGTH_LONG);
				} else {
					LogUtil.e(TAG, "msg ==  " + msg.what);
					if (mStartTime != SRC_NO_START_TIME) {
						LogUtil.e(TAG, "handleMessage: mStartTime !=  SRC_NO_START_TIME");
						mTimeLineView.setCanScroll(false);
						long time = (mStartTime + TimeZone.getDefault().getOffset(mStartTime)) % 86400000L;
						mTimeLineView.setCanScroll(false);
						playBySelectTime(time);
					} else {
						LogUtil.e(TAG, "handleMessage: mStartTime ==  SRC_NO_START_TIME");
						mTimeLineView.setCanScroll(true);
						playBySelectTime(1);
					}
				}
				break;

			// A newly picked date stops the current playback, moves the timeline to that date and
			// plays from the start of the day, with scrolling locked until playback reports back.
			case 2:
				stopPlayMedia();

				mTimeLineView.setDate(mYear, mMonth, mDay);
				mTimeLineView.setRecordInfoList(mCloudRecordInfoList);
				int size = mCloudRecordInfoList.size();
				if (size == 0) {
					mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
					ToastUtil.showToast(getString(R.string.sd_record_records_none), Toast.LENGTH_LONG);
				} else {
					mTimeLineView.setCanScroll(false);
					playBySelectTime(1);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the last capture or recording as a small thumbnail that hides itself 5 s after the
	 * newest shot.
	 */
	private void showThumbnail(String filePathAndName, MediaType mediaType) {
		mCurrenThumbnailType = mediaType;
		if (this.mCurrenThumbnailType == MediaType.MEDIA_TYPE_VEDIO) {
			mScreenVideoV.setVisibility(View.VISIBLE);
		} else {
			mScreenVideoV.setVisibility(View.GONE);
		}
		screenShotCount++;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A sample size of 8 decodes one eighth of the width and height, so a 1920 x 1080 image
		// becomes 240 x 135.
		opt.inSampleSize = 8;
		Bitmap bitmap = BitmapFactory.decodeFile(filePathAndName, opt);
		if (bitmap != null) {
			// The fade-in plays only when the thumbnail is not already on screen, so quick
			// repeated shots just swap the bitmap.
			if (!mScreenV.isShown()) {
				mScreenV.setVisibility(View.VISIBLE);
				AlphaAnimation alp = new AlphaAnimation(0, 1);
				alp.setDuration(100);
				mScreenV.setAnimation(alp);
				alp.startNow();
			}

			mScreenShotIv.setImageBitmap(bitmap);
		}
		// The conceal is posted even when decoding fails, which keeps the increment above and the
		// decrement in CONCEAL_SCREEN_SHOT balanced.
		mHandler.sendEmptyMessageDelayed(CONCEAL_SCREEN_SHOT, 5 * 1000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fragment falls back to cloud playback.
		Bundle args = getArguments();
		if (args != null) {
			mSource = args.getInt("source");
		} else {
			mSource = SRC_FROM_PLATFORM;
		}

		// Cloud events reach onEventMainThread until the fragment unregisters in onDestroy.
		EventBus.getDefault().register(this);

	}

	/**
	 * Creates the fragment with its source, SRC_FROM_SD or SRC_FROM_PLATFORM, stored in the
	 * arguments so that it survives recreation.
	 */
	public static NewSDAndCloudVideoFragment newInstance(int src) {
		NewSDAndCloudVideoFragment fragment = new NewSDAndCloudVideoFragment();
		Bundle args = new Bundle();
		args.putInt("source", src);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.new_fragment_sd_and_cloud_video, null);
		// resumeData must run before initViews, because initViews reads mDevice to choose the menu
		// and the landscape title.
		resumeData();
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The vibrator gives a 40 ms buzz on each click handled by onClick.
		mVibrabtor = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// initData calls setTime, which needs mStartTime from resumeData and mTimeLineView from
		// initViews, so it waits until the view exists.
		initData();
	}

	private void initData() {
		setTime();
	}

	@SuppressWarnings("deprecation")
	private void initAudio() {
		// The track of an earlier resume is released before a new one takes its place.
		if (audioTrack != null) {
			audioTrack.release();
		}

		// 获取缓冲区最小值
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
				AudioTrack.MODE_STREAM);// MODE_STREAM：由应用程序通过write方式把数据一次一次地写到audiotrack中

		// volume starts at 0, so a new track is muted until onClickSilence sets 1.0.
		audioTrack.setStereoVolume(volume, volume);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@SuppressLint("Recycle")
	@Override
	public void onResume() {
		super.onResume();

		// Registered here and unregistered in onPause, so capture broadcasts are handled only
		// while the fragment is resumed.
		registerScreenShotReceiver();
		if (!isHidden()) {
			if (this.mSource == SRC_FROM_SD) {

				// An offline device only gets a toast; no list is requested and no audio starts.
				if (mDevice != null && mDevice.getOnlineType() == OnlineType.OFFLINE) {

					ToastUtil.showToast(R.string.sd_card_device_offline);
				} else {
					mExpireView.setVisibility(View.GONE);
					startPlayVideo();
					startAudio();
				}
			} else if (this.mSource == SRC_FROM_PLATFORM) {

				// isCloudAllowed also configures the notice layout, the controls and mCloudPlay,
				// and returns true only for an opened service whose expiry is still ahead.
				boolean flag = isCloudAllowed();

				// Remembers the last cloud check; onEventMainThread refreshes it when a Cloud
				// event arrives.
				oldCloudStateFlag = flag;
				if (flag == true) {
					startPlayVideo();
					startAudio();
				}

			}
		}

		ServiceUtils.updateCloud(getActivity());
	}

	@Override
	public void onPause() {
		// Recording ends first so that its thumbnail is taken while the player still runs;
		// stopPlayMedia also calls stopRecordVideo, which by then finds isRecording false and does
		// nothing.
		stopRecordVideo();
		super.onPause();
		unregisterScreenShotReceiver();
		stopPlayMedia();
	}

	@Override
	public void onDestroyView() {
		// The clock loop of this view stops with it; a new view starts its own.
		mHandler.removeMessages(UPDATE_TIME);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
		// The player is stopped and blanked and its surfaces are dropped, so no frames are drawn
		// into a destroyed view.
		if (this.mVelravikPlayer != null) {
			mVelravikPlayer.stop(true);
			// 释放播放器
			mVelravikPlayer.drawBlack();

			if (this.mFlSurContainer != null) {
				mFlSurContainer.removeAllViews();
			}
			this.mGlSurfaceView = null;
			this.mSurface = null;
		}
	}

	private boolean oldCloudStateFlag;

	/**
	 *
	 * @return 是否支持云服务
	 */
	public boolean isCloudAllowed() {
		// Checks the device's cloud service state, sets the notice text, the controls and timeline
		// visibility to match, and returns whether cloud playback may start.
		boolean result = true;
		DeviceType type = mDevice.getDeviceType();
		if (mDevice.getCloudStateInfo().getCloudState() == CloudState.NOT_SUPPERT) {
			isShowTimeView = false;
			this.mCloudServiceNotifyLayout.setVisibility(View.VISIBLE);
			this.mBtnSeeClould.setVisibility(View.GONE);
			this.mMenuBtn.setVisibility(View.GONE);
			this.mSilenceLandscapeIv.setVisibility(View.GONE);
			this.mCloudServiceNotifyTV.setText(getString(R.string.the_device_not_support_cloud_service));
			mExpireView.setVisibility(View.GONE);
			this.mBottomControl.setVisibility(View.INVISIBLE);

			mSilenceIv.setEnabled(false);
			result = false;
		} else {
			// The cloud singleton receives the current session before any list or play-info
			// request is made through it.
			VelravikCloud.getVelravikCloud().setSession(Session.getSession());
			mCloudPlay = new CloudRecordPlayback();

			if (mDevice.getCloudStateInfo() != null) {
				// NOT_OPEN shows the expired text when the service has been used (UseType.USED)
				// and the not-open text when cloud info is missing or in any other use state.
				if (mDevice.getCloudStateInfo().getCloudState() == CloudState.NOT_OPEN) {
					if (mDevice.getCloudInfo() == null) {
						this.mCloudServiceNotifyTV.setText(R.string.cloud_service_not_open_and_hava_a_look);
					} else if ((mDevice.getCloudInfo() != null) && (mDevice.getCloudInfo().getUseType() == UseType.USED)) {
						this.mCloudServiceNotifyTV.setText(R.string.cloud_service_expired_and_hava_a_look);
					} else {
						this.mCloudServiceNotifyTV.setText(R.string.cloud_service_not_open_and_hava_a_look);
					}
					this.mCloudServiceNotifyLayout.setVisibility(View.VISIBLE);
					this.mMenuBtn.setVisibility(View.GONE);
					this.mSilenceLandscapeIv.setVisibility(View.GONE);

					mSilenceIv.setEnabled(false);
					mBottomControl.setVisibility(View.INVISIBLE);
					isShowTimeView = false;

					return false;
				} else if (mDevice.getCloudStateInfo().getCloudState() == CloudState.NOT_SUPPERT) {
					this.mCloudServiceNotifyLayout.setVisibility(View.VISIBLE);
					this.mBtnSeeClould.setVisibility(View.GONE);
					this.mMenuBtn.setVisibility(View.GONE);
					this.mSilenceLandscapeIv.setVisibility(View.GONE);
					this.mCloudServiceNotifyTV.setText(getString(R.string.the_device_not_support_cloud_service));
					mBottomControl.setVisibility(View.INVISIBLE);
					mSilenceIv.setEnabled(false);
					isShowTimeView = false;
					return false;
				} else if (mDevice.getCloudStateInfo().getCloudState() == CloudState.OPENED) {
					// Only an OPENED state with cloud info can return true; every other path falls
					// through to the disabled state below.
					if ((mDevice.getCloudInfo() != null)) {

						long expireTime = mDevice.getCloudInfo().getExpireTime();
						if ((expireTime - System.currentTimeMillis()) <= 0) {
							this.mCloudServiceNotifyTV.setText(R.string.cloud_service_expired_and_hava_a_look);
							this.mCloudServiceNotifyLayout.setVisibility(View.VISIBLE);
							mSilenceIv.setEnabled(false);
							mBottomControl.setVisibility(View.INVISIBLE);
							isShowTimeView = false;
							return false;
						} else {
							// Whole days left, truncated: 3.5 days left gives 3, while 0.4 days
							// gives 0, shown as 1 so the notice never says zero days. With more
							// than 7 days no notice appears.
							int days = (int) ((expireTime - System.currentTimeMillis()) / 86400000L);
							if (days <= 7) {
								if (days == 0) {
									days = 1;
								}
								this.mExpireTv.setText(getString(R.string.exprie_notice, days));
								showWillExpireTimeView();
							}
							mBottomControl.setVisibility(View.VISIBLE);
							mCloudServiceNotifyLayout.setVisibility(View.GONE);
							mSilenceIv.setEnabled(true);
							isShowTimeView = true;
							return result;
						}

					}

				}
			}
			// Reached when the state info is missing, when an opened service has no cloud info, or
			// for any other state.
			mSilenceIv.setEnabled(false);
			isShowTimeView = false;
			return false;

		}
		return result;
	}

	/**
	 * Set when the expiry notice is due, so that setOrientationLayout can show it again on a
	 * return to portrait.
	 */
	boolean isWillExpire;// 是否快要到期

	private boolean isExpireShowed;

	/**
	 * Shows the expiry banner after a 500 ms delay unless the user has already tapped it or the
	 * renew link.
	 */
	private void showWillExpireTimeView() {
		// 未点击过到期提醒时，延时显示cloud到期提醒
		isWillExpire = true;
		// isExpireShowed becomes true once the banner or the renew link is tapped, so a dismissed
		// banner stays away for the life of this fragment.
		if (!isExpireShowed) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mExpireView.setVisibility(View.VISIBLE);
					mExpireView.setOnClickListener(openService(mDevice));
				}
			}, 500);
		}
	}

	/**
	 * Opens the order page for renewing the device's cloud service, using the device alias as the
	 * label, and hides the banner for good.
	 */
	private OnClickListener openService(final Device device) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				isExpireShowed = true;
				mExpireView.setVisibility(View.GONE);
				OrderDetailWebViewActivity.startActivityForUpdateService(getActivity(), mDevice.getCloudInfo(), device.getAlias());
			}
		};
	}

	private void startPlayVideo() {
		// The controls stay disabled until onVideoPlaying enables them.
		setBtnEnable(false, null, null);
		this.mCloudServiceNotifyLayout.setVisibility(View.GONE);
		this.mBtnSeeClould.setVisibility(View.GONE);
		initDeviceSdInfo();
	}

	/**
	 * 获取sd卡信息，查询录像
	 */
	private void initDeviceSdInfo() {
		isFormInit = true;
		// The host activity has to be a NewSDAndCloudVideoActivity; its cached details spare a
		// device request when present.
		mDetails = ((NewSDAndCloudVideoActivity) mActivity).mDetails;

		if (this.mSource == SRC_FROM_SD && !isHidden()) {
			switchSdView();
			mPb.setCurrenVolume(1);
			mPb.setTargetVolume(95, 8 * 1000);
			DeviceType type = mDevice.getDeviceType();
			// Single-camera types (IPC, door bell) are queried on channel 1 and any other type on
			// channel 0 for the details request.
			int channel = 0;
			if (type == DeviceType.IPC || type == DeviceType.DOOR_BELL) {
				channel = 1;
			}

			// With cached details and a card present the list is requested directly; with no card
			// the SD panel is already showing and nothing is requested.
			if (mDetails != null && mDetails.getSdcardSize() > 0) {
				if (mDetails.getSdcardSize() > 0) {
					initRecordByDateArrayList(1);
				}
			} else {

				// 获取设备信息
				mDevice.getConnection().getDeviceDetail(101, channel, new DeviceResultHandler() {
					@Override
					public void onSuccess(DeviceResult result) {

						LogUtil.i(TAG, "getDeviceDetail : onSuccess");
						// 获取返回的设备详细信息结果
						GetDeviceDetailsResult res = (GetDeviceDetailsResult) result;
						// 获取设备信息详情
						mDetails = res.getDeviceDetails();
						((NewSDAndCloudVideoActivity) mActivity).mDetails = mDetails;
						// 输出信息
						LogUtil.i(TAG, "getDeviceDetail : " + "getSdcardSize = " + mDetails.getSdcardSize() + "; getSdcardFree = " + mDetails.getSdcardFree());
						// The no-card panel and controls are set from the fetched size before the
						// list is requested, and only when a card exists.
						switchSdView();
						if (mDetails.getSdcardSize() > 0) {
							initRecordByDateArrayList(1);
						}
					}

					@Override
					public void onFailure(DeviceResult result, int arg1) {
						LogUtil.i(TAG, "getDeviceDetail : onFailure");
						// A failed detail request still lists records when earlier details are
						// cached, since those show the card was present.
						switchSdView();
						if (mDetails != null) {
							initRecordByDateArrayList(1);
						}
					}
				});
			}

		} else if (this.mSource == SRC_FROM_PLATFORM && !isHidden()) {

			// The cloud path shows loading and lists records right away; isCloudAllowed has
			// already checked the service state.
			mPb.setCurrenVolume(1);
			mPb.setTargetVolume(95, 8 * 1000);
			switchLoadingLayout(View.VISIBLE);

			initRecordByDateArrayList(1);
		}

	}

	/**
	 * 根据是否已获取sd卡信息设置Ui
	 */
	private void switchSdView() {
		// Sets the SD panel, controls, loading and timeline flag from the cached details. With a
		// card size of 0 or less the "no card" panel shows and the controls hide; without details
		// a card is assumed while the request runs.
		if (mDetails != null) {
			boolean isHasSd = true;
			if (mDetails.getSdcardSize() <= 0) {
				isHasSd = false;
			}
			// INVISIBLE rather than GONE keeps the panel's space in the layout.
			mRlSdInfo.setVisibility(isHasSd ? View.INVISIBLE : View.VISIBLE);

			mBottomControl.setVisibility(isHasSd ? View.VISIBLE : View.INVISIBLE);
			switchLoadingLayout(isHasSd ? View.VISIBLE : View.INVISIBLE);

			mSilenceIv.setEnabled(isHasSd);
			isShowTimeView = isHasSd;
			showNoExternalStorageTip(mRlSdInfo);
		} else {
			mRlSdInfo.setVisibility(View.INVISIBLE);

			mBottomControl.setVisibility(View.VISIBLE);
			switchLoadingLayout(View.VISIBLE);

			mSilenceIv.setEnabled(false);
			isShowTimeView = true;
		}
	}

	/**
	 * Picks the message for the no-storage panel by device type: IPC speaks of an SD card, any
	 * type whose enum name contains DVR or NVR speaks of a disk, and other types keep the layout's
	 * own text.
	 */
	private void showNoExternalStorageTip(View v) {
		TextView t = (TextView) v.findViewById(R.id.t_tv);
		TextView tt = (TextView) v.findViewById(R.id.t_t_tv);
		final DeviceType type = mDevice.getDeviceType();
		if (DeviceType.IPC.equals(type)) {
			t.setText(R.string.your_device_have_no_sdcard);
			tt.setText(R.string.insert_sdcard_need_restart);
			t.setTextColor(Color.LTGRAY);
			tt.setTextColor(Color.LTGRAY);
		} else if (type.name().contains("DVR") || type.name().contains("NVR")) {
			t.setText(R.string.your_device_have_no_disk);
			tt.setText(R.string.insert_disk_need_restart);
			t.setTextColor(Color.LTGRAY);
			tt.setTextColor(Color.LTGRAY);
		}
	}

	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
	private long formatDate(int year, int month, int day) {
		// Builds "yyyy-MM-dd 00:00:00" with zero-padded month and day (month 3, day 7 give
		// "-03-07-") and parses it in the phone's time zone, giving the epoch ms of local
		// midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder builder = new StringBuilder();
		builder.append(year);
		builder.append("-");
		if (month < 10) {
			builder.append(0);
		}
		builder.append(month);
		builder.append("-");
		if (day < 10) {
			builder.append(0);
		}

		builder.append(day);
		builder.append(" 00:00:00");
		// A ParseException leaves the result at 0.
		long result = 0;
		try {
			Date date = sdf.parse(builder.toString());

			result = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 获取和编辑录像信息
	 * 
	 * @param type
	 */
	private synchronized void initRecordByDateArrayList(final int type) {

		// Type 1 means a first load or channel switch and type 2 a newly picked date; it is the
		// request ID of the cloud list call and the message code sent to mInitTimeLineHandler.
		mReqListTimeStamp = formatDate(mYear, mMonth, mDay);

		// SD records are gathered by requestSdCardRecordInfo, which appends page by page, so the
		// list is cleared first.
		if (this.mSource == SRC_FROM_SD && !isHidden()) {
			mCloudRecordInfoList.clear();
			Log.i(TAG, "SRC_FROM_SD");
			requestSdCardRecordInfo(type);

		} else if (mSource == SRC_FROM_PLATFORM) {
			// The device's servers are fetched before the record list; on success the list request
			// goes out with page 1 and page size 65535, and its result comes back to this
			// fragment's onSuccess.
			VelravikCloud.getVelravikCloud().getDeviceServers(0, Arrays.asList(mDevice.getDeviceId()), new PlatformResultHandler() {
				@Override
				public void onSuccess(PlatformResult result) {
					VelravikCloud.getVelravikCloud().getCloudRecordList(type, mDevice.getDeviceId(), mChannel, mReqListTimeStamp, 1, 65535,
							NewSDAndCloudVideoFragment.this);

				}

				@Override
				public void onOtherFailure(PlatformResult result, HttpException exception) {
					isPlaying = false;
					mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
				}

				@Override
				public void onCommandExecFailure(PlatformResult result, int errorCode) {
					isPlaying = false;
					mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
				}
			});
		}

	}

	/**
	 * Decides in setOrientationLayout whether the timeline is shown; the cloud and SD checks clear
	 * it when there is nothing to play.
	 */
	boolean isShowTimeView = true;

	/**
	 * 初始化View
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		mExpireTv = (TextView) view.findViewById(R.id.tv_to_sell_service_notice);
		mExpireView = view.findViewById(R.id.view_will_expire_);
		mExpireView.setVisibility(View.GONE);
		View expireArrowView = view.findViewById(R.id.tv_to_sell_service);
		mExpireView.setVisibility(View.GONE);
		expireArrowView.setOnClickListener(this);
		if (mTimeLineLayoutLandscapeParams == null) {
			// Both orientations give the timeline the full width and 90 dp of height; the
			// parameters are built once and reused on each rotation.
			mTimeLineLayoutLandscapeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityConverter.dp2px(getActivity(), 90));
			mTimeLineLayoutLandscapeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		if (mTimeLineLayoutPortailParams == null) {
			mTimeLineLayoutPortailParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityConverter.dp2px(getActivity(), 90));
			mTimeLineLayoutPortailParams.gravity = Gravity.BOTTOM;
		}

		// The timeline layout is inflated on its own so that setOrientationLayout can move it
		// between the portrait and landscape parents.
		mTimeLineLayout = View.inflate(getActivity(), R.layout.velravik_timeline_ide, null);
		mButtomBlank = (FrameLayout) view.findViewById(R.id.buttom_blank);
		mButtomBlank.addView(mTimeLineLayout, mTimeLineLayoutPortailParams);
		mButtomController = (RelativeLayout) view.findViewById(R.id.buttom_controller);

		mRecordTimeLayout = (LinearLayout) view.findViewById(R.id.record_time_layout);
		mRecordTimeTv = (TextView) view.findViewById(R.id.record_time_tv);
		mRecordTimeLayout.setVisibility(View.INVISIBLE);

		mLandscapeRecordTimeLayout = (LinearLayout) view.findViewById(R.id.landscape_record_time_layout);
		// 横屏的录制时间tv
		mLandscapeRecordTimeTv = (TextView) view.findViewById(R.id.landscape_record_time_tv);
		mLandscapeRecordTimeLayout.setVisibility(View.INVISIBLE);

		mFlSurContainer = (FrameLayout) view.findViewById(R.id.fl_surface_view_container);

		mRlSdInfo = (RelativeLayout) view.findViewById(R.id.rl_sd_info);
		mBottomControl = view.findViewById(R.id.layout_live_video_control_bottom);
		mTabs = view.findViewById(R.id.tabs);
		disableTabs = view.findViewById(R.id.tabs_disable);
		mLandscapeTab = view.findViewById(R.id.landscape_tab);
		disableLandscapeTab = view.findViewById(R.id.disable_landscape_tab);

		mHistory = (ImageView) view.findViewById(R.id.history_iv);
		mHistory.setVisibility(View.GONE);

		View sp = view.findViewById(R.id.splite_line_3);
		sp.setVisibility(View.GONE);

		view.findViewById(R.id.message_iv).setVisibility(View.GONE);

		view.findViewById(R.id.btn_sd_record).setVisibility(View.INVISIBLE);

		mNavLayout = view.findViewById(R.id.nav);
		mNavLayout.setVisibility(View.GONE);

		// 初始化视频信息
		mListView = (InterListView) view.findViewById(R.id.video_list);
		mListView.getFooterView().setVisibility(View.GONE);
		mMenuBtn = (ImageButton) view.findViewById(R.id.btn_live_video_setting);
		mMenuBtn.setVisibility(View.GONE);
		mMenuBtn.setOnClickListener(this);

		// DVR and NVR types get a channel menu with one entry per channel; single-camera devices
		// have no menu button.
		if (mDevice.getDeviceType() == DeviceType.DVR //
				|| mDevice.getDeviceType() == DeviceType.DVR_1 //
				|| mDevice.getDeviceType() == DeviceType.DVR_2 //
				|| mDevice.getDeviceType() == DeviceType.DVR_IRREGULAR //
				|| mDevice.getDeviceType() == DeviceType.NVR //
				|| mDevice.getDeviceType() == DeviceType.NVR_1 //
				|| mDevice.getDeviceType() == DeviceType.NVR_2 //
				|| mDevice.getDeviceType() == DeviceType.NVR_IRREGULAR) {
			mMenuBtn.setVisibility(View.VISIBLE);
			mMenuBtn.setImageResource(R.drawable.landscape_menu);
			VideoMenuAdapter menuAdapter = new VideoMenuAdapter();
			mListView.setAdapter(menuAdapter);
		} else {
			mMenuBtn.setVisibility(View.GONE);
		}

		mSilenceIv = (ImageView) view.findViewById(R.id.silence_iv);
		mSilenceIv.setOnClickListener(this);
		mSilenceLandscapeIv = (ImageView) view.findViewById(R.id.silence_landscape_iv);
		mSilenceLandscapeIv.setOnClickListener(this);
		view.findViewById(R.id.btn_live_video_share).setVisibility(View.GONE);
		mTabs.findViewById(R.id.voice).setVisibility(View.INVISIBLE);
		mLandscapeTab.findViewById(R.id.talk).setVisibility(View.GONE);

		mTagVideo = (ImageView) view.findViewById(R.id.tag_video);
		mTagBar = view.findViewById(R.id.tag_bar);
		mLandscapeTagView = (ImageView) view.findViewById(R.id.tag);
		mLandscapeTitle = (TextView) view.findViewById(R.id.btn_live_video_name);
		mDatePicker = (ImageButton) view.findViewById(R.id.btn_date_pick);
		mDatePicker.setOnClickListener(this);

		mTagVideo.setImageResource(R.drawable.tag_vcr);

		mLandscapeTagView.setImageResource(R.drawable.tag_vcr);
		mTopBlank = view.findViewById(R.id.top_blank);
		mLandscapeTitleBar = view.findViewById(R.id.landscape_title_bar);
		mLoadingTextView = (TextView) view.findViewById(R.id.tv_live_video_loading);
		mPb = (LoadingView) view.findViewById(R.id.pb);
		// The loading text follows the bar's value as a percentage, except at 0, which only comes
		// from the reset after a finished load.
		mPb.setLoadingViewListener(new LoadingView.LoadingViewListener() {
			@Override
			public void onVolumeChange(int volume) {
				if (volume != 0) {
					mLoadingTextView.setText(volume + "%");
				}
			}
		});

		mPb.setAnimatorListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {}

			@Override
			public void onAnimationRepeat(Animator arg0) {}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Reaching 100 can only come from MSG_HIDE_LOADING after playback began; the views
				// hide, and the bar and isPlaying are reset so that the next load starts fresh.
				if (mPb.getCurrentVolume() == 100) {
					switchLoadingLayout(View.GONE);
					isPlaying = false;
					mPb.setCurrenVolume(0);
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {}
		});

		mCloudServiceNotifyLayout = view.findViewById(R.id.layout_cloud_service_notify);
		mCloudServiceNotifyTV = (TextView) view.findViewById(R.id.tv_cloud_service_notify);
		mBtnSeeClould = (Button) view.findViewById(R.id.btn_record_see_to_cloud);
		mGlSurfaceView = (VelravikGlSurfaceView) view.findViewById(R.id.gl_sv);

		mSurfaceFrame = (FrameLayout) view.findViewById(R.id.sv_frame);

		mTimeLineView = (TimeLineView) mTimeLineLayout.findViewById(R.id.time_line);

		mTimeLineView.setOnControllListener(this);
		mGmtDate = (TextView) view.findViewById(R.id.gmt_date);
		mDateTV = (TextView) view.findViewById(R.id.date);

		mBtnSeeClould.setOnClickListener(this);

		setBtnEnable(false, null, null);

		mScaleIv = (ImageView) view.findViewById(R.id.scale);
		mScaleIv.setOnClickListener(this);

		view.findViewById(R.id.btn_live_video_back).setOnClickListener(this);

		mScreen = (RelativeLayout) view.findViewById(com.velravik.cloud.R.id.screen);
		mScreen.setOnClickListener(onScreenClickListener);

		// preparePlayer adds its surfaces to mFlSurContainer, which must already be found above.
		preparePlayer();
		// 横竖屏截图
		mScreenV = view.findViewById(R.id.screen_fl);
		mScreenVideoV = view.findViewById(R.id.screen_video_iv);
		mScreenShotIv = (ImageView) view.findViewById(R.id.screen_shot_iv);
		mScreenShotMask = view.findViewById(R.id.screen_shot_mask);
		mScreenV.setOnClickListener(this);

		// Runs last, since it touches views found throughout this method and the timeline layout
		// added above.
		setOrientationLayout();
	}

	public void setBtnEnable(boolean enable, OnClickListener listner, OnTouchListener lst) {
		// Calls can arrive from callbacks after the fragment is detached; without a view nothing
		// is changed.
		if (isAdded() == false) {
			return;
		}
		view.findViewById(R.id.voice).setClickable(enable);
		view.findViewById(R.id.talk).setClickable(enable);
		view.findViewById(R.id.video).setClickable(enable);
		view.findViewById(R.id.record).setClickable(enable);
		view.findViewById(R.id.camera).setOnTouchListener(lst);
		view.findViewById(R.id.capture).setOnTouchListener(lst);
		view.findViewById(R.id.voice).setOnClickListener(listner);
		view.findViewById(R.id.talk).setOnClickListener(listner);
		view.findViewById(R.id.video).setOnClickListener(listner);
		view.findViewById(R.id.record).setOnClickListener(listner);
		// The live tab bar and its disabled copy take turns; the landscape bar is shown only in
		// landscape, and in portrait both landscape bars stay hidden.
		if (enable) {
			mTabs.setVisibility(View.VISIBLE);
			disableTabs.setVisibility(View.GONE);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mLandscapeTab.setVisibility(View.VISIBLE);
				disableLandscapeTab.setVisibility(View.GONE);
			} else {
				mLandscapeTab.setVisibility(View.GONE);
				disableLandscapeTab.setVisibility(View.GONE);
			}

		} else {
			mTabs.setVisibility(View.GONE);
			disableTabs.setVisibility(View.VISIBLE);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mLandscapeTab.setVisibility(View.GONE);
				disableLandscapeTab.setVisibility(View.VISIBLE);
			} else {
				mLandscapeTab.setVisibility(View.GONE);
				disableLandscapeTab.setVisibility(View.GONE);
			}
		}
		// Voice and talk have no part in playback, so they stay hidden whatever the enable state.
		mTabs.findViewById(R.id.voice).setVisibility(View.INVISIBLE);
		disableTabs.findViewById(R.id.voice).setVisibility(View.INVISIBLE);
		mLandscapeTab.findViewById(R.id.talk).setVisibility(View.GONE);
		disableLandscapeTab.findViewById(R.id.talk).setVisibility(View.GONE);
		// An open channel menu covers the landscape bars, so they stay hidden until swichMenu
		// closes it.
		if (isOpenMenu) {
			mLandscapeTab.setVisibility(View.GONE);
			disableLandscapeTab.setVisibility(View.GONE);
		}
	}

	private boolean isOpenMenu;

	@SuppressWarnings("deprecation")
	private void setTime() {
		// The selected day comes from the passed start time when there is one, otherwise from
		// today.
		if (mStartTime != SRC_NO_START_TIME) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mStartTime);
			mYear = calendar.get(Calendar.YEAR);
			// Calendar months run from 0, so January becomes 1 here, matching formatDate.
			mMonth = calendar.get(Calendar.MONTH) + 1;
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			setTime(mStartTime);

		} else {
			Calendar calendar = Calendar.getInstance();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH) + 1;
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			setTime(System.currentTimeMillis());
		}
		// The timeline must be given the day before records arrive, since offsets are measured
		// from that day's midnight.
		mTimeLineView.setDate(mYear, mMonth, mDay);
	}

	private void setTime(long time) {
		// Shows the date and time with a "GMT" prefix, and the weekday beneath it.
		String dateTime = DateUtil.getDateTime(time, "yyyy-MM-dd  HH:mm:ss");
		mGmtDate.setText("GMT  " + dateTime);
		String week = DateUtil.getWeekDate(mActivity, time);
		mDateTV.setText(week);
		// This starts a once-per-second clock loop: UPDATE_TIME calls setTime(String), which posts
		// UPDATE_TIME again. Each further call to a setTime variant starts one more loop;
		// onDestroyView ends them.
		mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
	}

	private void setTime(String time) {
		mGmtDate.setText("GMT  " + time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			// If the text does not parse, the weekday keeps its old value and the loop goes on.
			long timeStamp = formatter.parse(time).getTime();
			String week = DateUtil.getWeekDate(mActivity, timeStamp);
			mDateTV.setText(week);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);

	}

	/**
	 * 释放Surface
	 */
	private void reslasePlayer() {

		// Posts the removal to the UI thread because stopPlayMedia runs from callback and
		// background threads; a finishing activity is left alone.
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both surfaces are removed and cleared, so the next preparePlayer builds new
					// ones with a new player.
					if (mGlSurfaceView != null && mSurface != null) {
						mGlSurfaceView.setVisibility(View.GONE);
						mSurface.setVisibility(View.GONE);
						mFlSurContainer.removeAllViews();
						mGlSurfaceView = null;
						mSurface = null;
					}
				}
			});

		}

	}

	/**
	 * 初始化Surface
	 */
	private void preparePlayer() {
		LogUtil.d(TAG, "preparePlayer");
		// When either surface is missing, both are rebuilt and a new VelravikPlayer is bound to
		// them; otherwise the existing ones are just shown again.
		if (mGlSurfaceView == null || mSurface == null) {
			mGlSurfaceView = new VelravikGlSurfaceView(mActivity);
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mFlSurContainer.addView(mGlSurfaceView, params1);

			mSurface = new SurfaceView(mActivity);
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mFlSurContainer.addView(mSurface, params2);

			// 初始化SurfaceView
			mSurfaceHolder = mSurface.getHolder();
			mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
			mSurfaceHolder.addCallback(mSurfaceCallback);
			mSurface.setKeepScreenOn(true);

			mGlSurfaceView.setKeepScreenOn(true);
			mGlSurfaceView.init();
			// The player draws into both surfaces, reports state changes to this fragment
			// (onVideoPlaying) and hands decoded audio to ReceiveCallback.
			mVelravikPlayer = new VelravikPlayer(mActivity, mSurface, mGlSurfaceView);
			mVelravikPlayer.useBuffer(false);
			mVelravikPlayer.setOnPlayerStateChangeListener(this);
			mVelravikPlayer.setAudioDataCallback(new ReceiveCallback());
			mGlSurfaceView.setOnClickListener(onScreenClickListener);
		} else {
			// The player kept from the earlier build keeps drawing into the same surfaces.
			mGlSurfaceView.setVisibility(View.VISIBLE);
			mSurface.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener onScreenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on the video first closes an open channel menu.
			if (isOpenMenu) {
				isOpenMenu = !isOpenMenu;
				switchVideoMenuByAnimation(isOpenMenu);
			}
			// Only during playback in landscape does a tap toggle the landscape bars and controls;
			// touch starts true, so the first tap hides them and the next one shows them.
			if (mStateVideo == STATE_SHOW && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				if (touch) {
					mSilenceLandscapeIv.setVisibility(View.GONE);
					mLandscapeTitleBar.setVisibility(View.GONE);
					mLandscapeTab.setVisibility(View.GONE);
					mBottomControl.setVisibility(View.GONE);
				} else {
					mSilenceLandscapeIv.setVisibility(View.VISIBLE);
					mLandscapeTitleBar.setVisibility(View.VISIBLE);
					mLandscapeTab.setVisibility(View.VISIBLE);
					mBottomControl.setVisibility(View.VISIBLE);
				}
				touch = !touch;
			}

		}
	};

	/**
	 * True while the landscape bars are visible after the last tap, so the next tap hides them.
	 */
	private boolean touch = true;

	private void switchVideoMenuByAnimation(boolean b) {
		// Opening slides the channel list in and hides the menu button; closing slides it out and
		// restores the tab bar for the current playback state.
		if (b) {
			Animation anim1 = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_right);
			mNavLayout.startAnimation(anim1);
			mNavLayout.setVisibility(View.VISIBLE);
			mMenuBtn.setVisibility(View.GONE);
		} else {
			Animation anim1 = AnimationUtils.loadAnimation(mActivity, android.R.anim.slide_out_right);
			mNavLayout.startAnimation(anim1);
			mNavLayout.setVisibility(View.GONE);
			mMenuBtn.setVisibility(View.VISIBLE);
			if (mStateVideo == STATE_SHOW) {
				setBtnEnable(true, this, new CaptureListener());
			} else {
				setBtnEnable(false, null, null);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setOrientationLayout();
	}

	private void setOrientationLayout() {
		// set the screen title
		mLandscapeTitle.setText(TextUtils.isEmpty(mDevice.getAlias()) ? mDevice.getOwnerAccount() : mDevice.getAlias());

		// The timeline's scroll area is sized to the current display width, which changes with
		// rotation.
		final WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point();
		wm.getDefaultDisplay().getSize(outSize);
		mTimeLineView.getScrollView().setWidth(outSize.x);
		mTimeLineView.getScrollView().initTimeAreaView();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setpPortraitLayout(View.GONE);
			setpLandscapeLayout(View.VISIBLE);
			changeLanscapeOrientation();
			changeScreenShotIv(true);
			mExpireView.setVisibility(View.GONE);
			// The timeline moves to the landscape screen only if it is not already there, since
			// adding a view that already has a parent fails.
			if (mTimeLineLayout.getParent() != mScreen) {
				mButtomBlank.removeView(mTimeLineLayout);
				mScreen.addView(mTimeLineLayout, mTimeLineLayoutLandscapeParams);
			}

			boolean expire;
			// The service counts as expired once the expiry time has passed; cloud playback that
			// is expired or not opened also loses the menu and silence buttons in landscape.
			if (mDevice.getCloudInfo() != null && (System.currentTimeMillis() - mDevice.getCloudInfo().getExpireTime()) > 0) {
				expire = true;
			} else {
				expire = false;
			}
			boolean opened = false;
			if (mDevice.getCloudStateInfo().getCloudState() == CloudState.OPENED) {
				opened = true;
			}
			if (mSource == SRC_FROM_PLATFORM && (expire || !opened)) {
				mMenuBtn.setVisibility(View.GONE);
				mSilenceLandscapeIv.setVisibility(View.GONE);
			}

		} else {

			// In portrait the expiry banner comes back if it is due and has not been dismissed.
			if (!isExpireShowed && isWillExpire) {
				mExpireView.setVisibility(View.VISIBLE);
			}
			setpPortraitLayout(View.VISIBLE);
			setpLandscapeLayout(View.GONE);
			changePortraitorientation();

			changeScreenShotIv(false);

			if (mTimeLineLayout.getParent() != mButtomBlank) {
				mScreen.removeView(mTimeLineLayout);
				mButtomBlank.addView(mTimeLineLayout, mTimeLineLayoutPortailParams);
			}
		}
		// A device with no card or no cloud service leaves the timeline invisible while keeping
		// its space.
		mTimeLineLayout.setVisibility(isShowTimeView == true ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 设置缩略图位置。竖屏：底 30dp 右 20dp；横屏：顶 y500 右 y200
	 * 
	 * @param landscape
	 *            是否是横屏
	 */
	private void changeScreenShotIv(boolean landscape) {
		// Pins the thumbnail to the right edge; in portrait it sits 30 dp above the bottom and 20
		// dp from the right, in landscape it hangs from the top by the y500 dimension and stays
		// y200 from the right.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (landscape == false) {
			// portrait
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// A rule value of 0 clears the rule for the opposite edge, so a rotation does not
			// leave the view anchored to both edges.
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			lp.topMargin = -1;
			lp.bottomMargin = DensityConverter.dp2px(getActivity(), 30);
			lp.rightMargin = DensityConverter.dp2px(getActivity(), 20);
		} else {
			// landscape
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lp.bottomMargin = -1;
			lp.topMargin = (int) getResources().getDimension(R.dimen.y500);
			lp.rightMargin = (int) getResources().getDimension(R.dimen.y200);
		}
		mScreenV.setLayoutParams(lp);
	}

	public void setpPortraitLayout(int visibility) {
		mTagBar.setVisibility(visibility);

		mTopBlank.setVisibility(visibility);
		mButtomBlank.setVisibility(visibility);
		mButtomController.setVisibility(visibility);
	}

	public void setpLandscapeLayout(int visibility) {
		mLandscapeTab.setVisibility(visibility);
		mLandscapeTitleBar.setVisibility(visibility);
		mSilenceLandscapeIv.setVisibility(visibility);

		// Hiding the landscape layout closes the channel menu; DVR and NVR devices then run
		// swichMenu to bring the menu button and bars in line.
		if (visibility == View.GONE)
			isOpenMenu = false;
		if ((mDevice.getDeviceType() == DeviceType.DVR //
				|| mDevice.getDeviceType() == DeviceType.DVR_1 //
				|| mDevice.getDeviceType() == DeviceType.DVR_2 //
				|| mDevice.getDeviceType() == DeviceType.DVR_IRREGULAR //
				|| mDevice.getDeviceType() == DeviceType.NVR //
				|| mDevice.getDeviceType() == DeviceType.NVR_1 //
				|| mDevice.getDeviceType() == DeviceType.NVR_2 //
				|| mDevice.getDeviceType() == DeviceType.NVR_IRREGULAR))

			swichMenu();
	}

	/**
	 * Shows or hides the percentage text and the bar together.
	 */
	public void switchLoadingLayout(int visibility) {
		mLoadingTextView.setVisibility(visibility);
		mPb.setVisibility(visibility);

	}

	/**
	 * 竖屏状态
	 */
	private void changePortraitorientation() {

		// Forces portrait, then after 3 s hands the orientation back to the sensor so that tilting
		// the phone can rotate again.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}, 3000);

		if (mStateVideo == STATE_SHOW) {
			setBtnEnable(true, this, new CaptureListener());
		} else {
			setBtnEnable(false, null, null);
		}
		// A running recording keeps its counter visible in the portrait slot only.
		if (isRecording) {
			((CheckBox) view.findViewById(R.id.video)).setChecked(true);
			mRecordTimeLayout.setVisibility(View.VISIBLE);
			mLandscapeRecordTimeLayout.setVisibility(View.INVISIBLE);
		} else {
			((CheckBox) view.findViewById(R.id.video)).setChecked(false);
			mRecordTimeLayout.setVisibility(View.INVISIBLE);
			mLandscapeRecordTimeLayout.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * 横屏状态
	 */
	private void changeLanscapeOrientation() {
		// Forces sensor landscape, then after 3 s returns to the sensor, as in
		// changePortraitorientation.
		if (sScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}, 3000);

		if (mStateVideo == STATE_SHOW) {

			setBtnEnable(true, this, new CaptureListener());
		} else {
			setBtnEnable(false, null, null);
		}
		if (isRecording) {
			((CheckBox) view.findViewById(R.id.record)).setChecked(true);
			mRecordTimeLayout.setVisibility(View.INVISIBLE);
			mLandscapeRecordTimeLayout.setVisibility(View.VISIBLE);
		} else {
			((CheckBox) view.findViewById(R.id.record)).setChecked(false);
			mRecordTimeLayout.setVisibility(View.INVISIBLE);
			mLandscapeRecordTimeLayout.setVisibility(View.INVISIBLE);

		}
	}

	private boolean isRecording = false;

	/**
	 * 开始录制
	 */
	private void startRecordVideo() {
		// A second call during recording does nothing; the output path comes from
		// getRecordScreenShot, which also starts the counter and takes the thumbnail.
		if (!isRecording) {
			isRecording = true;
			mRecordFilePath = getRecordScreenShot(false);

			mVelravikPlayer.startRecord(mRecordFilePath);
		}
	}

	/**
	 * 生成录像文件路径并截取录像缩略图
	 * 
	 * @return 录像文件路径
	 */
	private String getRecordScreenShot(boolean isBroadcast) {
		// Builds the .mp4 path from the current account name and device ID, and a thumbnail path
		// derived from it, then starts the counter and takes a screenshot into the thumbnail path.
		String recordFilePath = VelravikRecordFileUtil.getRecordFilePath(GlobalPrefs.getPreferences(mActivity).getCurrentAccName(), mDevice.getDeviceId(),
				1, ".mp4");
		mRecordFileThumbPath = VelravikRecordFileUtil.getRecordFileThumbPath(GlobalPrefs.getPreferences(mActivity).getCurrentAccName(), recordFilePath,
				".mp4");
		startRecordTimer();

		// With isBroadcast true (used when recording stops) the capture ends in the
		// ScreenShotReceiver, which posts STOP_RECORD to show the thumbnail.
		mVelravikPlayer.screenShot(mRecordFileThumbPath, false, isBroadcast);

		return recordFilePath;
	}

	/**
	 * 结束录制
	 */
	private void stopRecordVideo() {
		// The flag is cleared before the counter is stopped, because stopRecordTimer acts only
		// when isRecording is false and the timer task stops counting on it.
		if (isRecording) {
			isRecording = false;
			((CheckBox) view.findViewById(R.id.record)).setChecked(false);
			((CheckBox) view.findViewById(R.id.video)).setChecked(false);
			// Marking the thumbnail as video makes ScreenShotReceiver post STOP_RECORD instead of
			// showing the picture.
			mCurrenThumbnailType = MediaType.MEDIA_TYPE_VEDIO;
			getRecordScreenShot(true);
			stopRecordTimer();
			mVelravikPlayer.stopRecord();

		}
	}

	private void startRecordTimer() {
		// Does nothing while the portrait counter is already visible; otherwise it shows the
		// counter for the current orientation and replaces the timer and task.
		if (mRecordTimeLayout.getVisibility() != View.VISIBLE) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mLandscapeRecordTimeLayout.setVisibility(View.VISIBLE);
			} else {
				mRecordTimeLayout.setVisibility(View.VISIBLE);
			}
			if (mRecordTimer != null) {
				mRecordTimer.cancel();
				mRecordTimer = null;
			}
			mRecordTimer = new Timer();
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			// The task keeps its own count, so each new task starts again from 0.
			mTask = new TimerTask() {
				protected int recordTime = 0;

				@Override
				public void run() {
					if (isRecording) {
						recordTime++;
						mHandler.obtainMessage(MSG_SET_TEXT, recordTime, TYPE_TIMER).sendToTarget();
					} else {
						recordTime = 0;
					}
				}
			};

			// First tick after 1 s, then once a second; after 65 ticks the handler shows 65
			// seconds formatted by DeviceService.
			mRecordTimer.schedule(mTask, 1000, 1000);
		}
	}

	private void stopRecordTimer() {
		// Hides both counters, resets their text to the formatting of 0 seconds and cancels the
		// timer and task.
		if (!isRecording) {
			mRecordTimeLayout.setVisibility(View.INVISIBLE);
			mLandscapeRecordTimeLayout.setVisibility(View.INVISIBLE);
			String timeString = DeviceService.getDeviceService(mActivity).formatTimerTime(0);
			mRecordTimeTv.setText(timeString);
			mLandscapeRecordTimeTv.setText(timeString);

			if (mRecordTimer != null) {
				mRecordTimer.cancel();
				mRecordTimer = null;
			}

			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
		}
	}

	/**
	 * 从前一个界面传入数据，和资源的绑定
	 */
	private void resumeData() {
		VelravikApplication.mContext.setActiveContext(NewSDAndCloudVideoActivity.class.getName(), mActivity);

		String deviceID = mActivity.getIntent().getStringExtra("deviceId");
		// The device is looked up by the intent's "deviceId" in the application; without it the
		// activity closes.
		mDevice = VelravikApplication.getDevice(deviceID);
		if (mDevice == null) {
			mActivity.finish();
			return;
		}
		// Channel 0 when the intent gives none; the channel menu and the device calls use this
		// value.
		this.mChannel = mActivity.getIntent().getIntExtra("channel", 0);
		mConnection = mDevice.getConnection();

		this.mDeviceType = (DeviceType) mActivity.getIntent().getSerializableExtra("deviceType");
		mStartTime = mActivity.getIntent().getLongExtra("startTime", SRC_NO_START_TIME);

		// 获取设备服务
		mDs = DeviceService.getDeviceService(mActivity);

		sScreenOrientation = mActivity.getIntent().getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	}

	@Deprecated
	private void initDNvrChannelView(Device device, int channel) {
		// Shows a fixed wheel of 7 channels under the timeline; a selection only shows a toast.
		int channelAmount = 7;
		ChannelCircleScrollView scrollView = new ChannelCircleScrollView(mActivity, channelAmount, channel);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityConverter.dp2px(getActivity(), 100));
		mButtomBlank.addView(scrollView, params);
		scrollView.setOnItemSelectedListener(new ChannelCircleScrollView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int channel) {
				Toast.makeText(mActivity, "channel = " + channel, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 开始播放SD卡录像
	 * 
	 * @param time
	 */
	public synchronized void startSDPlayMedia(final long time) {
		// An offline device only gets a toast.
		if (mDevice.getOnlineType() == OnlineType.OFFLINE) {
			ToastUtil.showToast(R.string.sd_offline_tips);
			return;
		}
		LogUtil.e(TAG, "startSDPlayMedia mStateVideo = " + mStateVideo + " ; 1001");
		// A start that is already under way, running or paused is ignored.
		if (isHidden() || mStateVideo == STATE_SHOW || mStateVideo == STATE_PAUSED || mStateVideo == STATE_STARTED || mStateVideo == STATE_STARTING) {
			return;
		}
		// After the check above only STATE_STOPING can remain, so this polls every 300 ms until
		// that stop finishes.
		while (mStateVideo != STATE_IDLE) {
			LogUtil.e(TAG, "startSDPlayMedia mStateVideo = " + mStateVideo + " ; 1002");
			SystemClock.sleep(300);
		}
		preparePlayer();
		LogUtil.e(TAG, "startSDPlayMedia mStateVideo = " + mStateVideo + " ; 1003");
		// STATE_STARTING blocks further starts while the connection is set up.
		mStateVideo = STATE_STARTING;
		mHandler.sendEmptyMessage(MSG_SHOW_LOADING);// 开始动画
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_VISIBILITY, View.VISIBLE, 0, mLoadingTextView));
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TEXT, R.string.live_video_connect, 0, mLoadingTextView));
		mConnection.connect(1, new DeviceResultHandler() {

			@Override
			public void onSuccess(DeviceResult result) {
				// Connected: loading text changes, audio starts, and SD playback from time (epoch
				// ms) streams video and audio into mVelravikPlayer.
				mStateVideo = STATE_STARTED;
				LogUtil.e(TAG, "startSDPlayMedia onSuccess mStateVideo = " + mStateVideo);
				if (!mIsBack && !isHidden()) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TEXT, R.string.live_video_loading, 0, mLoadingTextView));
					// The track is started only once; mStateAudio lets stopPlayMedia know whether
					// to stop it.
					if (audioTrack != null && mStateAudio != STATE_STARTED) {
						mStateAudio = STATE_STARTING;
						audioTrack.play();
						mStateAudio = STATE_STARTED;
					}

					mVelravikPlayer.preStart(true, DeviceType.IPC);
					LogUtil.e(TAG, "startSDPlayMedia recordPlayByVideoRaw START mStateVideo = " + mStateVideo);
					mConnection.recordPlayByVideoRaw(1, mChannel, time, mVelravikPlayer, mVelravikPlayer,
							new DeviceResultHandler() {
								@Override
								public void onSuccess(DeviceResult result) {
									mStateVideo = STATE_STARTED;
									isPlaying = true;
									mHandler.sendEmptyMessage(MSG_HIDE_LOADING);// 取消动画
									LogUtil.e(TAG, "startSDPlayMedia onSuccess recordPlayByVideoRaw mStateVideo = " + mStateVideo);
								}

								@Override
								public void onFailure(DeviceResult result, int arg1) {
									if (!mIsBack && !isHidden()) {
										LogUtil.e(TAG, "startSDPlayMedia onFailure recordPlayByVideoRaw mStateVideo = " + mStateVideo + ";arg1 = "
												+ arg1);
										LogUtil.e(TAG, "stopPlayMedia: startSDPlayMedia");
										stopPlayMedia();
									}

								}
							});
				}
			}

			@Override
			public void onFailure(DeviceResult result, int arg1) {
				// A failed connection resets the state, stops the timeline scrolling, hides
				// loading and closes the activity.
				mStateVideo = STATE_IDLE;
				mTimeLineView.stopScroll(103);
				isPlaying = false;
				mHandler.sendEmptyMessage(MSG_HIDE_LOADING);// 取消动画

				mActivity.finish();
			}
		});
	}

	/**
	 * 播放云平台录像方法
	 * 
	 * @param devRecordInfo
	 */
	public synchronized void startCloudPlayMedia(CloudRecordPlayInfo devRecordInfo) {

		LogUtil.e(TAG, "startPlayMedia _ 01 mStateVideo =" + mStateVideo);

		// Same guard as the SD start: starts already under way, running or paused are ignored, and
		// only a stop in progress is waited for.
		if (isHidden() || mStateVideo == STATE_SHOW || mStateVideo == STATE_PAUSED || mStateVideo == STATE_STARTED || mStateVideo == STATE_STARTING) {
			return;
		}

		while (mStateVideo != STATE_IDLE) {
			LogUtil.e(TAG, "startPlayMedia _ 02 STATE_IDLE = 0");
			SystemClock.sleep(300);
		}

		LogUtil.e(TAG, "startPlayMedia _ 02");
		mStateVideo = STATE_STARTING;

		// Once the user has left, only the state is set; nothing plays.
		if (!mIsBack) {
			mHandler.sendEmptyMessage(MSG_SHOW_LOADING);// 开始动画
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TEXT, R.string.live_video_loading, 0, mLoadingTextView));

			if (audioTrack != null && mStateAudio != STATE_STARTED) {
				mStateAudio = STATE_STARTING;
				audioTrack.play();
				mStateAudio = STATE_STARTED;
			}

			// The player is prepared with the device type read from the intent.
			mVelravikPlayer.preStart(true, mDeviceType);
			OnCloudRecordPlaybackStateListener playbackEndListener = new OnCloudRecordPlaybackStateListener() {

				@Override
				public void onPlaybackError() {

				}

				@Override
				public void onPlaybackEnd() {

				}
			};

			boolean playVideoSuccess;
			// The device's stream type decides whether the cloud record is read as a stored file
			// or as a stream.
			if (mDevice.getStreamType() == CloudRecordStorageType.FILE_STORAGE) {
				playVideoSuccess = mCloudPlay.playVideoRawByCloudRecordPlayInfo(CloudRecordStorageType.FILE_STORAGE, devRecordInfo, mVelravikPlayer, mVelravikPlayer,
						playbackEndListener);
			} else {
				playVideoSuccess = mCloudPlay.playVideoRawByCloudRecordPlayInfo(CloudRecordStorageType.STREAM_STORAGE, devRecordInfo, mVelravikPlayer, mVelravikPlayer,
						playbackEndListener);
			}
			// Scrolling stays locked until playback ends or fails.
			mTimeLineView.setCanScroll(false);
			LogUtil.e(TAG, "startCloudPlayMedia  line 778");

			// A failed start stops the player and the timeline, unlocks scrolling, returns to
			// idle, shows a toast and closes the activity.
			if (playVideoSuccess == false) {
				mVelravikPlayer.stop(true);
				mTimeLineView.stopScroll(103);
				mTimeLineView.setCanScroll(true);
				mStateVideo = STATE_IDLE;
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, R.string.main_video_device_item_start_live_video_fail, 0));

				mHandler.sendEmptyMessage(MSG_HIDE_LOADING);// 取消动画
				mActivity.finish();
			} else if (!mIsBack) {
				LogUtil.e(TAG, "startCloudPlayMedia  @@@@@@@@@@@@@@@@@@@@@@@@@@");
				// On a playback error the stop runs on a background thread while the UI thread
				// marks the state STARTED, unless that stop has already reached idle.
				mCloudPlay.setOnErrorListener(new CloudRecordPlayback.PlaybackErrorListener() {

					@Override
					public void onPlaybackError(CloudRecordPlayback arg0) {

						LogUtil.e(TAG, "onPlaybackError");
						if (!mIsBack) {
							AsyncTask.execute(new Runnable() {
								public void run() {
									mTimeLineView.stopScroll(103);
									LogUtil.e(TAG, "stopPlayMedia: onPlaybackError");
									stopPlayMedia();
								}
							});
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									// A stop that has already run leaves its idle state standing.
									synchronized (NewSDAndCloudVideoFragment.this) {
										if (mStateVideo != STATE_IDLE) {
											mStateVideo = STATE_STARTED;
										}
									}
								}
							});

						}
					}
				});
			}
		}
	}

	/**
	 * 结束播放方法
	 */
	public synchronized void stopPlayMedia() {
		LogUtil.e(TAG, "stopPlayMedia:stateVideo = " + mStateVideo + "--------718");
		// Any recording ends first so its file is closed before the player stops.
		stopRecordVideo();
		// Idle or stopping means there is nothing to stop, so a second call does nothing.
		if (mStateVideo == STATE_IDLE || mStateVideo == STATE_STOPING) {
			LogUtil.e(TAG, "stopPlayMedia:stateVideo = " + mStateVideo + "--------721");
		} else {
			mStateVideo = STATE_STOPING;
			// The track is stopped only if it was started, and mStateAudio is marked idle so the
			// next start plays it again.
			if (audioTrack != null && mStateAudio == STATE_STARTED) {
				mStateAudio = STATE_STARTING;
				audioTrack.stop();
				mStateAudio = STATE_IDLE;
			}
			LogUtil.e(TAG, "stopPlayMedia:stateVideo = " + mStateVideo + "--------746" + "  channel:" + mChannel);
			// The SD path asks the device to stop sending, blanks the player, sets idle and then
			// releases the surfaces, so a waiting start sees idle and builds new ones.
			if (this.mSource == SRC_FROM_SD) {

				LogUtil.e(TAG, "stopPlayMedia sd------------start stop");

				mVelravikPlayer.stop(true);
				mConnection.recordStop(1, mChannel, new DeviceResultHandler() {

					@Override
					public void onSuccess(DeviceResult result) {

					}

					@Override
					public void onFailure(DeviceResult result, int arg1) {

					}
				});
				mConnection.stopRecordForSDPlay();
				mTimeLineView.videoStopOk();
				mVelravikPlayer.drawBlack();
				mStateVideo = STATE_IDLE;
				LogUtil.e(TAG, "stopPlayMedia sd stopRecordForSDPlay------------state_idle");
				reslasePlayer();
			} else {
				LogUtil.e(TAG, "stopPlayMedia cloud------------start stop");
				mVelravikPlayer.stop(true);
				mCloudPlay.stop();
				mTimeLineView.videoStopOk();
				mVelravikPlayer.drawBlack();
				// The cloud path releases the surfaces before setting idle.
				reslasePlayer();
				mStateVideo = STATE_IDLE;
				LogUtil.e(TAG, "stopPlayMedia cloud------------state_idle");
			}
		}
	}

	/**
	 * 暂停方法
	 */
	public synchronized void pausePlayMedia() {
		// SD playback pauses both the player and the device; the state becomes PAUSED whichever
		// way the device answers.
		if (mSource == SRC_FROM_SD) {

			mVelravikPlayer.pause();
			mConnection.recordAction(1, mChannel, RecordAction.PAUSE, new DeviceResultHandler() {

				@Override
				public void onSuccess(DeviceResult result) {
					// Marking PAUSED makes a new start request return at once instead of
					// restarting.
					mStateVideo = STATE_PAUSED;
				}

				@Override
				public void onFailure(DeviceResult result, int arg1) {
					mStateVideo = STATE_PAUSED;
				}
			});
		} else {

			// Cloud playback pauses the player and mCloudPlay, and sets the state on the UI
			// thread.
			mVelravikPlayer.pause();
			mCloudPlay.pause();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mStateVideo = STATE_PAUSED;
				}
			});
		}
	}

	/**
	 * 开始播方法
	 */
	public synchronized void rePlayMedia() {
		// Resumes the player and the device or cloud stream; the state returns to STATE_SHOW
		// whatever the device replies.
		if (mSource == SRC_FROM_SD) {
			mVelravikPlayer.resume();
			mConnection.recordAction(1, mChannel, RecordAction.PLAY, new DeviceResultHandler() {

				@Override
				public void onSuccess(DeviceResult result) {
					mStateVideo = STATE_SHOW;
				}

				@Override
				public void onFailure(DeviceResult result, int arg1) {
					mStateVideo = STATE_SHOW;
				}
			});
		} else {
			mVelravikPlayer.resume();
			mCloudPlay.resume();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mStateVideo = STATE_SHOW;
				}
			});
		}
	}

	/**
	 * 开始播放音频
	 */
	private void startAudio() {
		// Builds a new track, then starts it only when the cloud notice is hidden, which is when
		// cloud service is usable.
		initAudio();

		if (audioTrack != null && mCloudServiceNotifyLayout.getVisibility() != View.VISIBLE) {
			VolumeControl.setVolume(mActivity, 50);
			// A track whose construction failed is not started; ReceiveCallback also checks this
			// state before writing.
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				audioTrack.play();
			}

		}
	}

	// + 播放视频
	@Override
	public void onPlayVideo(long startTime) {
		// Called through the OnControllListener set on the timeline; startTime is ms past the
		// selected day's local midnight.
		LogUtil.e(TAG, "onPlayVideo startTime = " + startTime);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TEXT, R.string.live_video_loading, 0, mLoadingTextView));
		if (mSource == SRC_FROM_SD) {
			// Absolute time = midnight + offset; an offset of 3 661 000 starts playback 1 h 1 min
			// 1 s after midnight.
			startSDPlayMedia(formatDate(mYear, mMonth, mDay) + startTime);// 单位ms
		} else {
			// Request ID 10 makes onSuccess start cloud playback with the first play info
			// returned.
			VelravikCloud.getVelravikCloud().getCloudRecordPlayInfo(10, mDevice.getDeviceId(), mChannel, formatDate(mYear, mMonth, mDay) + startTime, this);
		}
	}

	@Override
	public void onStopVideo() {
		// The timeline's time text comes back and the buttons are disabled on the UI thread before
		// playback stops.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTimeLineView.showTimeTv();
				setBtnEnable(false, NewSDAndCloudVideoFragment.this, new CaptureListener());
			}
		});

		LogUtil.e(TAG, "stopPlayMedia: onClickBack");
		stopPlayMedia();
	}

	public void playVideo() {
		// Starts the timeline moving with playback and enables the capture and record buttons.
		mTimeLineView.startScroll();
		setBtnEnable(true, NewSDAndCloudVideoFragment.this, new CaptureListener());
	}

	public void pauseVideo() {
		pausePlayMedia();
		// 102 is passed to the timeline as the pause reason, while 103 is used for stops and
		// failures elsewhere in this fragment.
		mTimeLineView.stopScroll(102);
	}

	public void rePlayVideo() {
		rePlayMedia();
		mTimeLineView.startScroll();
	}

	public void playBySelectTime(long time) {
		// Moves the timeline to time ms past midnight; 1 means the start of the day.
		mTimeLineView.scrollToTime(time);
	}

	// - 播放视频

	@Override
	public void onVideoPlaying(int playerId) {
		// First frames have arrived: controls are enabled, the cloud notice hides, the state
		// becomes STATE_SHOW and loading finishes.
		setBtnEnable(true, this, new CaptureListener());
		mCloudServiceNotifyLayout.setVisibility(View.GONE);

		mStateVideo = STATE_SHOW;
		isPlaying = true;
		mHandler.sendEmptyMessage(MSG_HIDE_LOADING);// 取消动画
		mTimeLineView.videoPlayOk();

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mTimeLineView.hideTimeTv();
			}
		});
		playVideo();
	}

	@Override
	public void onVideoSizeChange(int playerId, int width, int height) {

	}

	/**
	 * 回放失败
	 * 
	 * @param cloud
	 */
	@Override
	public void onError(CloudPlayback cloud) {
		// A cloud playback error sets the state back to idle and shows a toast.
		mStateVideo = STATE_IDLE;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, R.string.cloud_play_error, 0));
		LogUtil.e("scroll", "activity 1296");
	}

	/**
	 * Callbacks of the DeviceResultHandler this fragment implements; the device calls in this
	 * fragment pass their own handlers, so these do nothing.
	 */
	@Override
	public void onFailure(DeviceResult result, int arg1) {
	}

	@Override
	public void onSuccess(DeviceResult result) {
	}

	/**
	 * 平台数据请求失败回调
	 * 
	 * @param errorCode
	 */
	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		// 数据获取失败
		if (result.getRequestId() != 1) {
			if (2 == result.getRequestId()) {
				mInitTimeLineHandler.obtainMessage(result.getRequestId()).sendToTarget();
			} else if (result.getRequestId() == 10) {// 播放失败
				isPlaying = false;
				mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
				mTimeLineView.videoStopOk();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, R.string.cloud_play_get_error, 0));
			}
		}
		// Whatever request failed, loading is hidden and isPlaying cleared. A failed date request
		// (2) still sends message 2, which stops playback and moves the timeline; a failed
		// play-info request (10) also stops the timeline and shows a toast.
		isPlaying = false;
		mHandler.sendEmptyMessage(MSG_HIDE_LOADING);// 取消动画
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		isPlaying = false;
		mHandler.sendEmptyMessage(MSG_HIDE_LOADING);// 取消滚动条动画
		// The failure is also handled as a command failure with code -1 before the exception is
		// reported.
		onCommandExecFailure(result, -1);

		HttpExceptionHandler.handle(mActivity, exception);
	}

	@Override
	public void onSuccess(PlatformResult result) {
		// Results that arrive while the fragment is hidden are dropped.
		if (isHidden()) {
			return;
		}
		// List results (1 or 2) are clipped to the selected day. Start of day S, end S+86 400 000:
		// a record from S-600 000 lasting 1 800 000 becomes S with length 1 200 000; one from S+86
		// 000 000 lasting 1 000 000 is cut to 400 000; one spanning the whole day gets length 86
		// 400 000.
		if (result.getRequestId() == 1 || result.getRequestId() == 2) {
			mCloudRecordInfoList = new ArrayList<CloudRecordInfo>();
			List<CloudRecord> cloudRecordList = ((GetCloudRecordListResult) result).getCloudRecordList();

			long startDayTime = formatDate(mYear, mMonth, mDay);
			long endDayTime = formatDate(mYear, mMonth, mDay) + 60 * 60 * 24 * 1000;

			// Records that end before the day or start after it are skipped.
			for (CloudRecord cloudRecord : cloudRecordList) {
				CloudRecordInfo recordInfo = new CloudRecordInfo();
				if (cloudRecord.getStartTime() < startDayTime) {
					if (cloudRecord.getStartTime() + cloudRecord.getLength() < startDayTime) {
						continue;
					}
					if (cloudRecord.getStartTime() + cloudRecord.getLength() > endDayTime) {
						cloudRecord.setStartTime(startDayTime);
						cloudRecord.setLength(86400000L);
					} else {
						cloudRecord.setLength(cloudRecord.getLength() - (startDayTime - cloudRecord.getStartTime()));
						cloudRecord.setStartTime(startDayTime);
					}
				} else if (cloudRecord.getStartTime() > endDayTime) {
					continue;
				} else {
					if (cloudRecord.getStartTime() + cloudRecord.getLength() > endDayTime) {
						cloudRecord.setLength(endDayTime - cloudRecord.getStartTime());
					}
				}

				recordInfo.setStartTime(cloudRecord.getStartTime());
				recordInfo.setTimeLen(cloudRecord.getLength());
				// PLAN records stay PLAN; every other cloud record type is shown as ALARM.
				recordInfo.setRecordType(cloudRecord.getType() == CloudRecordType.PLAN ? RecordType.PLAN : RecordType.ALARM);

				mCloudRecordInfoList.add(recordInfo);

			}
			// The request ID goes on as the message code, so mInitTimeLineHandler knows whether
			// this was a first load (1) or a date change (2).
			mInitTimeLineHandler.obtainMessage(result.getRequestId()).sendToTarget();

		} else if (result.getRequestId() == 10) {
			LogUtil.e(TAG, "getCloudRecordPlayInfoList + 10");
			isPlaying = true;
			mHandler.sendEmptyMessage(MSG_HIDE_LOADING);// 取消动画
			// An empty play-info list stops the timeline and shows a toast; otherwise the first
			// entry is played on a freshly prepared player.
			if (((GetCloudRecordPlayInfoResult) result).getCloudRecordPlayInfoList().size() == 0) {
				mTimeLineView.videoStopOk();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, R.string.cloud_play_get_error, 0));
			} else {
				CloudRecordPlayInfo cloudRecordPlayInfo = ((GetCloudRecordPlayInfoResult) result).getCloudRecordPlayInfoList().get(0);
				preparePlayer();
				startCloudPlayMedia(cloudRecordPlayInfo);
			}
		}
	}

	/**
	 * Holding the capture button takes a shot right away and then one each second until the finger
	 * lifts.
	 */
	class CaptureListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event to the view, so the click listener set by
			// setBtnEnable also fires on release.
			if (v.getId() == R.id.capture || v.getId() == R.id.camera) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// stopCapture ends the repeating runnable at its next check; isTouching stops
					// it from taking another shot first.
					isTouching = false;
					stopCapture = true;
					break;
				case MotionEvent.ACTION_DOWN:
					stopCapture = false;
					isTouching = true;
					// 按住时每秒截图一次
					continueShotHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isTouching) {
								onClickCapture();
							}
							if (!stopCapture) {
								continueShotHandler.postDelayed(this, 1000);
							}
						}
					}, 0);

					break;
				}

				return false;
			}
			return false;
		}
	}

	/**
	 * Runs the repeated capture on the looper of the thread that built the fragment.
	 */
	Handler continueShotHandler = new Handler();
	int continueNum = 4;
	/**
	 * Volatile, as both flags are written by touch events and read by the runnable.
	 */
	volatile boolean stopCapture = false;

	volatile boolean isTouching = false;

	@Override
	public void onClick(View v) {
		// Each handled click gives a 40 ms vibration.
		mVibrabtor.vibrate(40);
		switch (v.getId()) {
		case R.id.silence_landscape_iv:
		case R.id.silence_iv:
			onClickSilence();
			break;
		case R.id.screen_fl:
			onShowScreenShot();
			break;
		case R.id.btn_live_video_back:
			onClickBack();
			break;
		case R.id.layout_cloud_service_notify:
			onClickCloudServiceNotify();
			break;
		case R.id.btn_record_see_to_cloud:
			onClickSeeToCloud();
			break;
		case R.id.btn_live_video_setting:
			isOpenMenu = !isOpenMenu;
			swichMenu();
			break;
		case R.id.btn_date_pick:
			// A running recording stops before the date changes, since a date change stops
			// playback.
			if (isRecording) {
				stopRecordVideo();
				isRecording = false;
			}
			showDatePickerDialog();
			break;

		case R.id.camera:
		case R.id.capture:
			onClickCapture();
			break;

		case R.id.video:
		case R.id.record:
			// The same button starts and stops recording.
			if (isRecording) {
				stopRecordVideo();
			} else {
				startRecordVideo();
			}
			break;
		// Hides the expiry banner for good and lets the host activity open the purchase screen.
		case R.id.tv_to_sell_service:
			// 去到续费界面
			isExpireShowed = true;
			mExpireView.setVisibility(View.GONE);
			((NewSDAndCloudVideoActivity) mActivity).gotobuyServiceOrSdInfo();
			break;
		// The scale button switches to landscape.
		case R.id.scale:
			changeLanscapeOrientation();
			break;
		default:
			break;
		}

	}

	/**
	 * 打开最近的截图或录像
	 */
	private void onShowScreenShot() {
		// After a picture, the snapshot folder is scanned and the viewer opens on the first
		// scanned file with every picture path; after a recording, the recorded file is played.
		if (mCurrenThumbnailType == MediaType.MEDIA_TYPE_PIC) {
			MediaScanIfr mediaScanIfr = new VelravikMediaScan();
			Map<MediaType, String> map = new HashMap<MediaType, String>();
			map.put(MediaType.MEDIA_TYPE_PIC, FileUtils.getSnapshotDir(GlobalPrefs.getPreferences(getActivity()).getCurrentAccName()).getAbsolutePath());
			mediaScanIfr.setFloderPath(map);
			mediaScanIfr.setMediaType(MediaType.MEDIA_TYPE_PIC);
			mediaScanIfr.scan(getActivity());

			List<String> fileDirs = new ArrayList<String>();
			// Relies on the scan returning at least one picture, which is true once a capture has
			// been saved.
			List<MediaObj> result = mediaScanIfr.getMedias().get(0);
			MediaObj selectObj = result.get(0);
			for (int i = 0; result != null && i < result.size(); i++) {
				MediaObj mediaObj = result.get(i);
				if (MediaType.MEDIA_TYPE_PIC.equals(mediaObj.mediaType)) {
					fileDirs.add(mediaObj.fileDir + "/" + mediaObj.fileName);
				}
			}
			PicDetailActivity.startActivity(getActivity(), selectObj, fileDirs, Session.getSession().getCountry());

		} else if (!TextUtils.isEmpty(mRecordFilePath)) {
			// The recorded file plays in portrait.
			FileRecordVideoActivity.startActivity(getActivity(), mRecordFilePath, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * 开启/关闭 声音
	 */
	private void onClickSilence() {
		// A selected icon means sound on; this toggles it and gives both icons the same volume of
		// 0.0 or 1.0.
		if (mSilenceIv.isSelected()) {
			volume = 0.0f;
			mSilenceIv.setSelected(false);
			mSilenceLandscapeIv.setSelected(false);
		} else {
			volume = 1.0f;
			mSilenceIv.setSelected(true);
			mSilenceLandscapeIv.setSelected(true);
		}
		// The volume is applied now, and initAudio applies it again to each new track.
		if (audioTrack != null) {
			audioTrack.setStereoVolume(volume, volume);
		}
	}

	/**
	 * 根据菜单状态切换通道菜单的显示
	 */
	private void swichMenu() {
		// Open: hides the menu button and landscape bars and shows the channel list; closed: the
		// reverse, with the tabs enabled only during playback.
		if (isOpenMenu) {
			mMenuBtn.setVisibility(View.GONE);
			mNavLayout.setVisibility(View.VISIBLE);
			mLandscapeTab.setVisibility(View.GONE);
			disableLandscapeTab.setVisibility(View.GONE);

		} else {
			mMenuBtn.setVisibility(View.VISIBLE);
			mNavLayout.setVisibility(View.GONE);
			if (mStateVideo == STATE_SHOW) {
				setBtnEnable(true, this, new CaptureListener());
			} else {
				setBtnEnable(false, null, null);
			}
		}
	}

	/**
	 * 点击云服务通知栏
	 */
	private void onClickCloudServiceNotify() {
		// Hides the notice, then opens the cloud service page.
		dismissCloudServiceNotify();
		onClickSeeToCloud();
	}

	/**
	 * 关闭云服务通知栏
	 */
	private void dismissCloudServiceNotify() {
		if (mCloudServiceNotifyLayout.getVisibility() == View.VISIBLE) {
			mCloudServiceNotifyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击进入云服务界面
	 */
	public void onClickSeeToCloud() {
		// CloudUtils opens the cloud service page for this device.
		CloudUtils.onClickSeeToCloud(getActivity(), mDevice);
	}

	private void onClickCapture() {
		Log.d("capture", "onClickCapture");
		// Captures need frames on screen, so outside STATE_SHOW nothing happens.
		if (mStateVideo != STATE_SHOW) {
			Log.d("capture", "mStateVideo != show");
		} else {
			File file = FileUtils.getSnapshotDir(GlobalPrefs.getPreferences(mActivity).getCurrentAccName());
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String alias = mDevice.getAlias();
			// Channel number padded to two digits: channel 4 gives "ch04".
			String str = String.format("ch%1$02d", mDevice.getChannelNum());
			String date = dateFormater.format(new Date());
			// File name is alias_chNN_yyyyMMdd_HHmmss.png, so two captures in the same second
			// share a name.
			String screenShotFileName = alias + "_" + str + "_" + date + ".png";
			String path = file.getAbsolutePath() + File.separatorChar + screenShotFileName;
			// Marking the thumbnail type as picture makes ScreenShotReceiver show the saved image.
			mCurrenThumbnailType = MediaType.MEDIA_TYPE_PIC;
			Log.d("capture", "screenShot :" + path);
			// With broadcast true the saved file comes back through ScreenShotReceiver.
			mVelravikPlayer.screenShot(path, false, true);
			Log.d("capture", "mVelravikPlayer screenShot");
			// A short white flash marks the capture.
			showMask(true);
		}
	}

	/**
	 * 处理返回操作逻辑
	 */
	public void onClickBack() {
		// In portrait, back stops playback and closes the activity; in landscape it only returns
		// to portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsBack = true;
			LogUtil.e(TAG, "stopPlayMedia: onClickBack");
			stopPlayMedia();
			mTimeLineView.stopScroll(103);
			mActivity.finish();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The landscape case only rotates the screen back.
			changePortraitorientation();
		}
	}

	private AlertDialog calendarDialog;

	private void showDatePickerDialog() {
		// The dialog is built once and reused, so its date range is fixed when it is first shown.
		if (null == calendarDialog) {
			View dayView = View.inflate(mActivity, R.layout.calendar_group, null);
			CalendarPickerView calendarView = (CalendarPickerView) dayView.findViewById(com.velravik.cloud.R.id.calendar_view);
			// Dates run from two years back to tomorrow.
			final Calendar nextYear = Calendar.getInstance();
			nextYear.add(Calendar.DAY_OF_MONTH, 1);

			final Calendar lastTwoYear = Calendar.getInstance();
			lastTwoYear.add(Calendar.YEAR, -2);

			final Calendar selectedDate = Calendar.getInstance();
			// mMonth is 1-based, Calendar is 0-based, so it is shifted down here.
			selectedDate.set(mYear, mMonth - 1, mDay);

			calendarView.init(lastTwoYear.getTime(), nextYear.getTime()).withSelectedDate(selectedDate.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE);

			calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
				@Override
				public void onDateSelected(Date date) {
					if (calendarDialog != null && calendarDialog.isShowing())
						calendarDialog.dismiss();
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// Picking the same day again does nothing.
					if (mYear != cal.get(Calendar.YEAR) || mMonth != cal.get(Calendar.MONTH) + 1 || mDay != cal.get(Calendar.DAY_OF_MONTH)) {
						mYear = cal.get(Calendar.YEAR);
						mMonth = cal.get(Calendar.MONTH) + 1;
						mDay = cal.get(Calendar.DAY_OF_MONTH);
						LogUtil.e("date", date.toLocaleString() + " :  " + date.toString() + "    --------" + mYear + "-" + mMonth + "-" + mDay);
						mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
						setBtnEnable(false, null, null);
						// Type 2 makes the result stop playback and move the timeline to the new
						// day.
						initRecordByDateArrayList(2);
					}
				}

				@Override
				public void onDateUnselected(Date date) {}
			});

			calendarDialog = new AlertDialog.Builder(mActivity).setView(dayView).setCancelable(true).create();
			calendarDialog.setCanceledOnTouchOutside(true);
		}
		if (!calendarDialog.isShowing()) {
			calendarDialog.show();
		}
		// The window size is set after show, once the window exists; the height is 340 dp.
		calendarDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, DensityConverter.dp2px(calendarDialog.getContext(), 340));
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown is required for later gesture callbacks of the same touch.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// During playback a tap hides the control bars in portrait and toggles them in landscape.
		if (mStateVideo == STATE_SHOW) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContorlVisibility(View.GONE);
			} else {
				if (mIsShowContorl == true) {
					setContorlVisibility(View.GONE);
					LogUtil.e(TAG, "Control bar: GONE");
				} else {
					setContorlVisibility(View.VISIBLE);
					LogUtil.e(TAG, "Control bar: VISIBLE");
				}
			}
		}
		return true;
	}

	public void setContorlVisibility(int visibleView) {
		// The flag follows the visibility: true only for VISIBLE.
		mIsShowContorl = !(visibleView == View.GONE || visibleView == View.INVISIBLE);
		mLandscapeTab.setVisibility(visibleView);

		mLandscapeTitleBar.setVisibility(visibleView);
	}

	/**
	 * 开始请求SD卡录像
	 */
	private void requestSdCardRecordInfo(final int type) {
		// Asks the device for up to 30 records from mReqListTimeStamp onward, clips them to the
		// day, and asks again after the last record until the day is covered.
		if (isHidden()) {
			return;
		}

		// RecordListGetType.NEXT asks for records after the timestamp.
		mConnection.getRecordList(1, mChannel, mReqListTimeStamp, RecordListGetType.NEXT, 30, new DeviceResultHandler() {

			@Override
			public void onSuccess(DeviceResult result) {
				LogUtil.e(TAG, "requestSdCardRecordInfo: onSuccess");
				mRecordInfoList = (ArrayList<RecordInfo>) ((GetRecordListResult) result).getRecordInfo();

				long startDayTime = formatDate(mYear, mMonth, mDay);
				long endDayTime = formatDate(mYear, mMonth, mDay) + 60 * 60 * 24 * 1000;
				// An empty page ends the walk with whatever has been collected.
				if (null == mRecordInfoList || mRecordInfoList.size() == 0) {
					mInitTimeLineHandler.sendEmptyMessage(type);
					return;
				}

				// 最后一条录像超出当天或本页不足30条时，不再继续分页请求
				if (mRecordInfoList.get(mRecordInfoList.size() - 1).getStartTime() >= endDayTime
						|| (mRecordInfoList.get(mRecordInfoList.size() - 1).getStartTime() + mRecordInfoList.get(mRecordInfoList.size() - 1).getLength()) > endDayTime
						|| mRecordInfoList.size() < 30) {
					// Last page: the device is done when the last record starts or ends after the
					// day, or the page holds fewer than 30. Records starting after the day or with
					// no length are skipped.
					for (int i = 0; i < mRecordInfoList.size(); i++) {
						if (mRecordInfoList.get(i).getStartTime() >= endDayTime || mRecordInfoList.get(i).getLength() <= 0) {
							continue;
						}
						RecordInfo info = mRecordInfoList.get(i);
						// Start of day S: a record from S-300 000 lasting 900 000 becomes S with
						// length 600 000; one spanning the whole day becomes 86 400 000.
						if (info.getStartTime() < startDayTime) {
							if ((info.getStartTime() + info.getLength()) < startDayTime) {
								continue;
							}
							if ((info.getStartTime() + info.getLength()) < endDayTime) {
								info.setLength(info.getLength() - (startDayTime - info.getStartTime()));
								info.setStartTime(startDayTime);
							} else {
								info.setLength(86400000L);
								info.setStartTime(startDayTime);
							}
						} else {
							if ((info.getStartTime() + info.getLength()) > endDayTime) {
								info.setLength(endDayTime - info.getStartTime());
							}
						}
						// SD entries use type 1 in the timeline list.
						mCloudRecordInfoList.add(new CloudRecordInfo(mDevice.getDeviceId(), 1, info.getStartTime(), info.getLength(), info
								.getRecordType()));

					}
					// All pages are in, so the timeline gets the list.
					mInitTimeLineHandler.sendEmptyMessage(type);
					return;
				}

				// Full page: records are stored, with those starting before the day trimmed to
				// start at midnight.
				for (RecordInfo recordInfo : mRecordInfoList) {
					if (recordInfo.getLength() <= 0) {
						continue;
					}
					if (recordInfo.getStartTime() < startDayTime) {
						recordInfo.setLength(recordInfo.getLength() - (startDayTime - recordInfo.getStartTime()));
						recordInfo.setStartTime(startDayTime);
						mCloudRecordInfoList.add(new CloudRecordInfo(mDevice.getDeviceId(), 1, recordInfo.getStartTime(), recordInfo
								.getLength(), recordInfo.getRecordType()));

						continue;
					}
					mCloudRecordInfoList.add(new CloudRecordInfo(mDevice.getDeviceId(), 1, recordInfo.getStartTime(), recordInfo.getLength(),
							recordInfo.getRecordType()));

				}
				// The next page starts 1 s after the last record ends: a record from T lasting 60
				// 000 ms gives T+61 000.
				mReqListTimeStamp = mRecordInfoList.get(mRecordInfoList.size() - 1).getStartTime() + mRecordInfoList.get(mRecordInfoList.size() - 1).getLength() + 1000;

				// Each page's callback asks for the next, so pages are fetched one after another.
				requestSdCardRecordInfo(type);

			}

			@Override
			public void onFailure(DeviceResult result, int arg1) {
				LogUtil.e(TAG, "requestSdCardRecordInfo: onFailure : arg1 = " + arg1);
				// A failed page hides loading and keeps the records collected so far off the
				// timeline.
				isPlaying = false;
				mHandler.sendEmptyMessage(MSG_HIDE_LOADING);// 取消动画
			}
		});
	}

	/**
	 * Called in Android UI's main thread
	 */
	public void onEventMainThread(Cloud event) {
		// A cloud change reloads the device and checks the service again; only the cloud source
		// cares.
		if (mSource == SRC_FROM_PLATFORM) {
			resumeData();
			// The check runs again to update the notice and controls for the new service state.
			oldCloudStateFlag = isCloudAllowed();
		}
	}

	/**
	 * Held for 40 ms click feedback.
	 */
	private Vibrator mVibrabtor;
	private BroadcastReceiver mScreenShotReceiver;

	// 播放库
	private VelravikPlayer mVelravikPlayer;
	private SurfaceView mSurface;
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Receives decoded audio from the player.
	 */
	private class ReceiveCallback implements Connection.LiveAudioReceiver {
		@Override
		public void onReceiveAudio(byte[] data) {
			// Audio is written only while the track is ready and started and the video is on
			// screen, so sound never plays ahead of the picture.
			if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED && data != null && mStateAudio == STATE_STARTED
					&& mStateVideo == STATE_SHOW) {
				audioTrack.write(data, 0, data.length);
			}
		}

	}

	/**
	 * Surfaces are released by stopPlayMedia through reslasePlayer, so these callbacks do nothing.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LogUtil.e(TAG, "surfaceDestroyed");
		}

	};

	/**
	 * Lists channels numbered from 1 for DVR and NVR devices; the current channel is highlighted.
	 */
	class VideoMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One entry per channel reported by the device.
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
		public View getView(final int position, View view, ViewGroup parent) {
			View containner = View.inflate(mActivity, R.layout.channel_item, null);
			ChannelTextView cv = (ChannelTextView) containner.findViewById(R.id.channel_view);
			containner.setLayoutParams(new AbsListView.LayoutParams(DensityConverter.dp2px(mActivity, 70), DensityConverter.dp2px(mActivity, 95)));
			// Positions start at 0 and channels at 1, so position 0 is channel 1.
			cv.setText(position + 1 + "");

			if (mChannel == position + 1) {
				cv.setBackgroundResource(R.drawable.channel_selected);
			} else {
				cv.setBackgroundResource(R.drawable.channel_normal);
			}
			cv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping another channel switches to it; tapping the current one shows a
					// toast.
					if (mChannel != position + 1) {
						mChannel = position + 1;

						// Playback stops before the new channel's records are requested.
						if (mStateVideo != STATE_IDLE && mStateVideo != STATE_STOPING) {
							LogUtil.e(TAG, "stopPlayMedia: VideoMenuAdapter");
							stopPlayMedia();
						}
						// Type 1 plays from the start of the day, or from the passed start time.
						initRecordByDateArrayList(1);// 获取录像
						notifyDataSetChanged();
					} else {
						ToastUtil.showToast(R.string.channel_in_used);
					}
				}
			});
			return containner;
		}
	}

	/**
	 * Receives "Action_Screent_Shot" broadcasts whose "Extra_File_Path" gives the saved file.
	 */
	class ScreenShotReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String filePathAndName = intent.getStringExtra("Extra_File_Path");
			Log.d("ScreenShot", "receive broadcasr filePathAndName =" + filePathAndName);
			// A picture capture shows that file; otherwise a recording has ended and its thumbnail
			// path is shown.
			if (mCurrenThumbnailType == MediaType.MEDIA_TYPE_PIC) {
				Message msg = new Message();
				msg.what = SHOW_SCREEN_SHOT;
				msg.obj = filePathAndName;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(STOP_RECORD);
			}
		}
	}

	/**
	 * Unregisters only what was registered and clears the field, so repeated pause calls are
	 * harmless.
	 */
	private void unregisterScreenShotReceiver() {
		if (mScreenShotReceiver != null && mActivity != null) {
			mActivity.unregisterReceiver(mScreenShotReceiver);
			mScreenShotReceiver = null;
		}
	}

	/**
	 * Registers only once; onPause unregisters it.
	 */
	private void registerScreenShotReceiver() {
		if (mScreenShotReceiver == null && mActivity != null) {
			mScreenShotReceiver = new ScreenShotReceiver();
			IntentFilter filter = new IntentFilter("Action_Screent_Shot");
			mActivity.registerReceiver(mScreenShotReceiver, filter);
		}
	}

	/**
	 * 显示截图闪屏
	 * 
	 * @param show
	 *            是否为连拍（动画更短）
	 */
	private void showMask(boolean show) {
		// A capture flash: show true gives 100 ms in and 200 ms out, false gives 150 ms and 350
		// ms.
		int showDuration = 150;
		int hideDuration = 350;
		if (show) {
			showDuration = 100;
			hideDuration = 200;
		}

		// The fade in goes from 0 to 0.8 alpha, then the fade out starts once it is over.
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation showAnim = new AlphaAnimation(0.0f, 0.8f);
		showAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mScreenShotMask.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		showAnim.setDuration(showDuration);
		showAnim.setFillAfter(true);
		set.addAnimation(showAnim);
		AlphaAnimation hideAnim = new AlphaAnimation(0.8f, 0.0f);
		// Starting the fade out after showDuration makes the two fades run back to back, 300 ms in
		// all when show is true.
		hideAnim.setStartOffset(showDuration);
		hideAnim.setDuration(hideDuration);
		set.addAnimation(hideAnim);

		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The mask hides when the fade out ends.
				mScreenShotMask.setVisibility(View.GONE);
			}
		});
		mScreenShotMask.startAnimation(set);
	}

}
