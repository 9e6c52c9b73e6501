/*
 * Plays one device's cloud-stored recording. It is either a file-storage record found from a play
 * time, or a stream-storage record described by a push message, and the intent extras choose
 * which. For file storage, a device-server request leads to a play-info request tagged
 * CHECK_START_TIME, then a second one tagged FIRST_PLAY at the record's exact start; onSuccess
 * then fills the time labels and starts playback on a background task. Seek-bar drags stop
 * playback and send a SEEK request that restarts it. mStateVideo and mStateAudio are shared by the
 * main thread, background tasks and timers, and UI changes from other threads go through mHandler
 * messages. A Timer advances mCurTime every second, and the portrait layout adds local MP4
 * recording and snapshots.
 */
package com.sybenix.video.message.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.localfile.utils.DateUtil;
import com.velravik.video.comm.entity.PushMsg;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.cloud.storage.VelravikCloud;
import com.velravik.video.sdk.cloud.storage.constant.CloudRecordStorageType;
import com.velravik.video.sdk.cloud.storage.entity.CloudRecordPlayInfo;
import com.velravik.video.sdk.cloud.storage.result.GetCloudRecordPlayInfoResult;
import com.velravik.video.sdk.cloudplayer.CloudRecordPlayback;
import com.velravik.video.sdk.cloudplayer.listener.OnCloudRecordPlaybackStateListener;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.player.VelravikPlayer;
import com.velravik.video.view.opengl.VelravikGlSurfaceView;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.VelravikRecordFileUtil;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.VolumeControl;
import com.sybenix.video.widget.JumpingBeans;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own result handler for the cloud play-info requests, as the player's state listener,
 * and as the seek-bar and click listener. The two DeviceResultHandler callbacks at the end are
 * left empty.
 */
public class WarningVideoActivity2 extends BaseToolbarActivity implements VelravikPlayer.OnPlayerStateChangeListener, PlatformResultHandler,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, DeviceResultHandler {
    /**
     * Created in initData and stopped, paused or resumed alongside mPlayer, which it feeds with
     * record data.
     */
    private CloudRecordPlayback mCloudPlay;

    private String deviceId;
    private Connection mConnection;
    private SurfaceView mSurfaceView;
    private VelravikGlSurfaceView mGlSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private VelravikPlayer mPlayer;

    /**
     * Values for mStateVideo and mStateAudio. Video moves from IDLE to STARTING, then to SHOW once
     * the player reports a frame, and between SHOW and PAUSED on the center button. Audio uses
     * STARTED while the track is playing.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTING = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_SHOW = 3;
    public static final int STATE_STOPING = 4;
    public static final int STATE_PAUSED = 5;

    /**
     * Message codes for mHandler, so that background tasks and timer threads can change views on
     * the main thread.
     */
    public static final int HANDLER_SHOW_PROGRESS_CONNECTING = 1;
    public static final int HANDLER_SHOW_PROGRESS_LOADING = 2;
    public static final int HANDLER_SHOW_PROGRESS_CLOSEING = 3;
    public static final int HANDLER_HIDE_PROGRESS = 4;
    public static final int HANDLER_RECORD_PAUSED = 5;
    public static final int HANDLER_RECORD_REPLAY = 6;

    /**
     * Request ids passed to the cloud calls and read back with result.getRequestId() to tell the
     * play-info steps apart. MSG_SET_TEXT below shares the value 9 with the SEEK id, but handler
     * codes and request ids travel through separate channels.
     */
    private static final int REQUEST_ID_GET_DEVICE_SERVICES = 7;
    private static final int REQUEST_ID_CLOUD_RECORD_PLAY_INFO_CHECK_START_TIME = 8;
    private static final int REQUEST_ID_CLOUD_RECORD_PLAY_INFO_SEEK = 9;
    private static final int REQUEST_ID_CLOUD_RECORD_PLAY_INFO_FIRST_PLAY = 10;

    /**
     * For this code, arg1 carries the value, arg2 says how to show it, and obj is the target
     * TextView.
     */
    private static final int MSG_SET_TEXT = 9;

    /**
     * Read and written from the main thread, AsyncTask threads and the clock Timer.
     * startPlayRecord waits on mStateVideo until it is STATE_IDLE.
     */
    private int mStateVideo;
    private int mStateAudio;
    /**
     * An 8000 Hz mono 16-bit PCM stream track, created in initData and released in onDestroy.
     */
    private AudioTrack mAudioTrack;

    /**
     * Intent extra keys read by initData and reused by the scale button. The orientation key is
     * written inline as "SCREEN_ORIENTATION".
     */
    private static final String EXTRA_DEVICE_ID = "device_id";
    private static final String EXTRA_PLAY_TIME = "play_time";
    private static final String EXTRA_PUSH_MSG = "push_msg";
    private static final String EXTAR_CLOUD_STORAGE_TYPE = "cloud_storage_type";

    private ProgressBar mProgress;
    private TextView mProgressInfoTv;
    private RelativeLayout mProgressRl;
    private ImageView mCenterControlBtn;

    private TextView mEndTimeTv;
    private TextView mCurTimeTv;
    private RelativeLayout mTopControlLayout;
    private ImageView mBackBtn;

    /**
     * mTimer drives the playback clock and seek bar, while mRecordTimer counts seconds of local
     * recording. Each is nulled after cancel so that a new one can be created.
     */
    private Timer mTimer;
    private Timer mRecordTimer;
    private SeekBar mPlayTimeSeekbar;
    private TextView mDateTv;

    /**
     * Playback position and record end, both in epoch milliseconds. mCurTime is -1 when the
     * play-time extra is missing, and mEndTime stays 0 until a FIRST_PLAY result sets it.
     */
    private long mCurTime;
    private long mEndTime;
    /**
     * Storage type from the intent; it defaults to file storage when the extra is absent.
     */
    private int mCloudType;
    private PushMsg mMsg;
    /**
     * Set only by a FIRST_PLAY result; it is the record whose start and time length map seek-bar
     * percent to time.
     */
    private CloudRecordPlayInfo mCloudPlayInfo;

    private LinearLayout mRecordTimeLayout;
    private TextView mRecordTimeTv;

    private Device mDevice;
    private TimerTask mTask;

    /**
     * Static, so the value outlives one instance, but onCreate overwrites it from the intent
     * before initViews reads it.
     */
    private static int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;



    /**
     * playTime is an epoch millisecond value near the wanted record. initData ends the screen if
     * it arrives as -1.
     */
    public static void startActivityForFileStorage(Context fromContext, String devId, long playTime, int screenOrientation) {
        Intent intent = new Intent(fromContext, WarningVideoActivity2.class);
        intent.putExtra(EXTRA_DEVICE_ID, devId);
        intent.putExtra(EXTRA_PLAY_TIME, playTime);
        intent.putExtra(EXTAR_CLOUD_STORAGE_TYPE, CloudRecordStorageType.FILE_STORAGE.getType());
        intent.putExtra("SCREEN_ORIENTATION", screenOrientation);
        fromContext.startActivity(intent);
    }

    /**
     * The push message is stored as a Serializable extra and read back with getSerializableExtra
     * in initData and on the scale button.
     */
    public static void startActivityForStreamStorage(Context fromContext, String devId, PushMsg pushMsg, int screenOrientation) {
        Intent intent = new Intent(fromContext, WarningVideoActivity2.class);
        intent.putExtra(EXTRA_DEVICE_ID, devId);
        intent.putExtra(EXTRA_PUSH_MSG, pushMsg);
        intent.putExtra(EXTAR_CLOUD_STORAGE_TYPE, CloudRecordStorageType.STREAM_STORAGE.getType());
        intent.putExtra("SCREEN_ORIENTATION", screenOrientation);
        fromContext.startActivity(intent);
    }

    /**
     * Left empty; the portrait branch of initViews sets the toolbar title instead.
     */
    @Override
    public void setHeaderView() {

    }

    /**
     * resumeData must run before initViews because the toolbar title uses mDevice. The orientation
     * must be read before initViews because it picks the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumeData();
        mScreenOrientation = getIntent().getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        initData();
    }

    /**
     * mDevice is null when the id is unknown to the application. initData then finishes the screen
     * before anything dereferences it.
     */
    private void resumeData() {
        deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        mDevice = VelravikApplication.getDevice(deviceId);
    }

    /**
     * Restarts the audio track that onStop stopped, and passes 50 to VolumeControl. onPause passes
     * 0 to VolumeControl.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAudioTrack != null) {
            mAudioTrack.play();
        }
        VolumeControl.setVolume(this, 50);
    }

    @Override
    protected void onPause() {
        VolumeControl.setVolume(this, 0);
        super.onPause();
    }

    /**
     * Stops audio output while the screen is hidden; onResume calls play() again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Nulled so later audio callbacks and onResume skip the released track. The clock's
        // once-a-second messages end with the screen.
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * Portrait and landscape use different layouts. Only portrait sets up the toolbar, the clock,
     * the record button and the scale button. Both layouts must contain the ids looked up after
     * the branch.
     */
    private void initViews() {
        if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_vertical_waring_video);
            // The history button is hidden on this screen, and the scale button opens a landscape
            // copy of it through onClick.
            findViewById(R.id.history_iv).setVisibility(View.GONE);
            findViewById(R.id.scale).setOnClickListener(this);
            setupToolbar(mDevice == null || TextUtils.isEmpty(mDevice.getAlias()) ? deviceId : mDevice.getAlias());
            setTime();
            setVerticalLayout();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_waring_video);
        }
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mGlSurfaceView = (VelravikGlSurfaceView) findViewById(R.id.player_gl_surface);
        mProgressRl = (RelativeLayout) findViewById(R.id.progress_layout);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mProgressInfoTv = (TextView) findViewById(R.id.progress_info);
        mCenterControlBtn = (ImageView) findViewById(R.id.center_control_btn);
        mTopControlLayout = (RelativeLayout) findViewById(R.id.top_control_layout);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mPlayTimeSeekbar = (SeekBar) findViewById(R.id.play_time_seek_bar);
        mEndTimeTv = (TextView) findViewById(R.id.end_time_tv);
        mCurTimeTv = (TextView) findViewById(R.id.cur_time_tv);
        mDateTv = (TextView) findViewById(R.id.date_tv);

        // Both surfaces stay awake, since the player draws to one or the other.
        mSurfaceView.setKeepScreenOn(true);
        mGlSurfaceView.setKeepScreenOn(true);

        mPlayTimeSeekbar.setOnSeekBarChangeListener(this);

        mBackBtn.setOnClickListener(this);
        mCenterControlBtn.setOnClickListener(this);
        findViewById(R.id.camera).setOnClickListener(this);
    }

    /**
     * The voice button is made invisible rather than gone, so it still takes its space. The video
     * button toggles local recording, which needs the record-time views found by initRecordTimer.
     */
    private void setVerticalLayout() {
        findViewById(R.id.voice).setVisibility(View.INVISIBLE);
        findViewById(R.id.video).setVisibility(View.VISIBLE);
        findViewById(R.id.video).setOnClickListener(this);
        initRecordTimer();
    }

    private void setTime() {
        ImageView tagVideo = (ImageView) findViewById(R.id.tag_video);
        TextView gmtDate = (TextView) findViewById(R.id.gmt_date);
        TextView date = (TextView) findViewById(R.id.date);
        // Shows the current clock while mCurTime is still unset (0 or -1). The first call happens
        // before initData, so it always shows the current clock.
        gmtDate.setText("GMT  " + ((mCurTime != -1
                && mCurTime != 0
                ?
                DateUtil.getDateTime(mCurTime, "yyyy-MM-dd  HH:mm:ss")
                : DateUtil.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd  HH:mm:ss"))));
        // The week date always comes from the device clock, unlike the GMT line above it.
        date.setText(DateUtil.getWeekDate(this, System.currentTimeMillis()));
        tagVideo.setImageResource(R.drawable.tag_vcr);
        // Each call queues the next one, so the single call from initViews keeps the clock ticking
        // once a second.
        mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
    }

    /**
     * Its value, 8, is distinct from the handler codes 1 to 6 and 9 that mHandler also handles.
     */
    private final int UPDATE_TIME = 8;
    /**
     * A Handler built without a Looper binds to the thread that creates it. The activity is
     * constructed on the main thread, so every case below touches views on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 开始连接
                case HANDLER_SHOW_PROGRESS_CONNECTING:
                    // The seek bar is disabled while connecting, so no seek can start before
                    // mCloudPlayInfo exists; HIDE_PROGRESS enables it again.
                    mPlayTimeSeekbar.setEnabled(false);
                    mProgressRl.setVisibility(View.VISIBLE);
                    mProgress.setIndeterminate(true);
                    mProgressInfoTv.setText(R.string.live_video_connect);
                    // Appends jumping dots to the label while the spinner is shown.
                    JumpingBeans.with(mProgressInfoTv)
                            .appendJumpingDots()
                            .build();
                    break;
                case HANDLER_SHOW_PROGRESS_LOADING:
                    mPlayTimeSeekbar.setEnabled(false);
                    mProgressRl.setVisibility(View.VISIBLE);
                    mProgress.setIndeterminate(true);
                    mProgressInfoTv.setText(R.string.live_video_loading);
                    JumpingBeans.with(mProgressInfoTv)
                            .appendJumpingDots()
                            .build();
                    break;

                // Unlike the two cases above, closing leaves the seek bar enabled or disabled as
                // it already was.
                case HANDLER_SHOW_PROGRESS_CLOSEING:
                    mProgressRl.setVisibility(View.VISIBLE);
                    mProgress.setIndeterminate(true);
                    mProgressInfoTv.setText(R.string.live_video_close);
                    JumpingBeans.with(mProgressInfoTv)
                            .appendJumpingDots()
                            .build();
                    break;
                case HANDLER_HIDE_PROGRESS:
                    mPlayTimeSeekbar.setEnabled(true);
                    mProgressRl.setVisibility(View.GONE);
                    break;
                case HANDLER_RECORD_PAUSED:
                    mCenterControlBtn.setVisibility(View.VISIBLE);
                    break;
                case HANDLER_RECORD_REPLAY:
                    mCenterControlBtn.setVisibility(View.GONE);
                    break;
                case UPDATE_TIME:
                    setTime();
                    break;
                case MSG_SET_TEXT:
                    // For TYPE_TIMER, arg1 is elapsed recording seconds and is formatted for
                    // display. Otherwise arg1 is used as a string resource id.
                    if (msg.arg2 == TYPE_TIMER) {
                        ((TextView) msg.obj).setText(DeviceService.getDeviceService(WarningVideoActivity2.this).formatTimerTime(msg
                                .arg1));
                    } else {
                        ((TextView) msg.obj).setText(msg.arg1);
                        JumpingBeans.with(((TextView) msg.obj))
                                .appendJumpingDots()
                                .build();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * mPlayer is bound to both surfaces and reports state changes to this activity. The
     * file-storage flow needs it and mCloudPlay to exist before any result callback arrives.
     */
    private void initData() {
        mStateVideo = STATE_IDLE;
        mStateAudio = STATE_IDLE;
        mSurfaceHolder = mSurfaceView.getHolder();
        mGlSurfaceView.init();
        mPlayer = new VelravikPlayer(this, mSurfaceView, mGlSurfaceView);
        mPlayer.setOnPlayerStateChangeListener(this);
        mPlayer.limitSpeed(true);
        // The track is created before the device check below, so even when the screen finishes at
        // once, onDestroy still has a track to release.
        int buffSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                buffSize, AudioTrack.MODE_STREAM);
        // The return keeps the code below from calling mDevice when it is null.
        if (mDevice == null) {
            finish();
            return;
        } else {
            mConnection = mDevice.getConnection();
        }

        // Anything other than the file-storage value is handled as stream storage in the else
        // branch.
        mCloudType = getIntent().getIntExtra(EXTAR_CLOUD_STORAGE_TYPE, CloudRecordStorageType.FILE_STORAGE.getType());
        mCloudPlay = new CloudRecordPlayback();
        if (mCloudType == CloudRecordStorageType.FILE_STORAGE.getType()) {
            // -1 marks a missing play time. In that case the screen finishes without sending any
            // request.
            mCurTime = getIntent().getLongExtra(EXTRA_PLAY_TIME, -1);
            if (mCurTime != -1) {
                requestDeviceServers(mCurTime);
            } else {
                finish();
            }
        } else {
            // Stream storage needs no lookup, so the controls are shown and playback starts here
            // on the main thread. mStateVideo was just set to STATE_IDLE, so the wait loop in
            // startPlayRecord exits at once.
            mTopControlLayout.setVisibility(View.VISIBLE);
            mMsg = (PushMsg) getIntent().getSerializableExtra(EXTRA_PUSH_MSG);
            startPlayRecord(mMsg);
        }
    }

    /**
     * The result is not inspected: success and both failure kinds all go on to the
     * CHECK_START_TIME play-info request with the same time.
     */
    private void requestDeviceServers(final long playTime) {
        mHandler.obtainMessage(HANDLER_SHOW_PROGRESS_CONNECTING).sendToTarget();
        VelravikCloud.getVelravikCloud().getDeviceServers(REQUEST_ID_GET_DEVICE_SERVICES, Arrays.asList(mDevice.getDeviceId()),
                new PlatformResultHandler() {

                    @Override
                    public void onSuccess(PlatformResult result) {
                        requestCloudRecordPlayInfo(REQUEST_ID_CLOUD_RECORD_PLAY_INFO_CHECK_START_TIME, playTime);
                    }

                    @Override
                    public void onOtherFailure(PlatformResult result, HttpException ex) {
                        requestCloudRecordPlayInfo(REQUEST_ID_CLOUD_RECORD_PLAY_INFO_CHECK_START_TIME, playTime);
                    }

                    @Override
                    public void onCommandExecFailure(PlatformResult result, int errorCode) {
                        requestCloudRecordPlayInfo(REQUEST_ID_CLOUD_RECORD_PLAY_INFO_CHECK_START_TIME, playTime);
                    }
                });
    }

    /**
     * The third argument is 1 for IPC devices and 0 otherwise. Results come back to this
     * activity's onSuccess, onCommandExecFailure or onOtherFailure, tagged with requestId.
     */
    private void requestCloudRecordPlayInfo(int requestId, long playTime) {
        VelravikCloud.getVelravikCloud().getCloudRecordPlayInfo(requestId, mDevice.getDeviceId(),
                mDevice.getDeviceType() == DeviceType.IPC ? 1 : 0, playTime, this);
    }

    /**
     * The message depends on the age of playTime, with a limit of 30 * 60 * 1000 = 1800000 ms. A
     * time 40 minutes old shows warning_record_no_record, and one 10 minutes old shows
     * warning_record_no_find. The dialog cannot be cancelled, and OK finishes the screen.
     */
    private void showAlertDialog(long playTime) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(android.R.string.dialog_alert_title);
        if (System.currentTimeMillis() - playTime > 30 * 60 * 1000) {
            dialog.setMessage(R.string.warning_record_no_record);
        } else {
            dialog.setMessage(R.string.warning_record_no_find);
        }
        dialog.setCancelable(false);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.create().show();
    }

    /**
     * Polls every 300 ms until mStateVideo is STATE_IDLE, so a seek restart waits for the stop
     * running on another task. It is called from background tasks in onSuccess.
     */
    private synchronized void startPlayRecord(CloudRecordPlayInfo playInfo) {
        while (mStateVideo != STATE_IDLE) {
            SystemClock.sleep(300);
        }

        mStateVideo = STATE_STARTING;
        // The audio track is only started when it is not already STATE_STARTED, so a seek restart
        // leaves a playing track alone.
        if (mStateAudio != STATE_STARTED) {
            mStateAudio = STATE_STARTING;
            if (mAudioTrack != null) {
                mAudioTrack.play();
            }
            mStateAudio = STATE_STARTED;
        }

        mPlayer.preStart(true, DeviceType.IPC);
        ReceiveCallback audioCallback = new ReceiveCallback();
        // Both callbacks are empty. Playback failures are handled through the error listener set
        // below.
        OnCloudRecordPlaybackStateListener playbackEndListener = new OnCloudRecordPlaybackStateListener() {
            @Override
            public void onPlaybackEnd() {

            }

            @Override
            public void onPlaybackError() {

            }
        };
        boolean state = mCloudPlay.playVideoRawByCloudRecordPlayInfo(CloudRecordStorageType.FILE_STORAGE, playInfo, mPlayer,
                audioCallback, playbackEndListener);
        // A failed start resets both states to IDLE so the next startPlayRecord does not wait. It
        // also stops the clock and removes the spinner.
        if (!state) {
            mPlayer.stop(true);
            mStateVideo = STATE_IDLE;
            mStateAudio = STATE_IDLE;
            stopTimer();
            mHandler.obtainMessage(HANDLER_HIDE_PROGRESS).sendToTarget();
        } else {
            // A later playback error performs the same stop and reset as a failed start.
            mCloudPlay.setOnErrorListener(new CloudRecordPlayback.PlaybackErrorListener() {
                @Override
                public void onPlaybackError(CloudRecordPlayback playback) {
                    mPlayer.stop(true);
                    mStateVideo = STATE_IDLE;
                    mStateAudio = STATE_IDLE;
                    stopTimer();
                    mHandler.obtainMessage(HANDLER_HIDE_PROGRESS).sendToTarget();
                }
            });
            // The loading spinner stays until onVideoPlaying or onVideoTimout sends HIDE_PROGRESS.
            mHandler.obtainMessage(HANDLER_SHOW_PROGRESS_LOADING).sendToTarget();
        }
    }

    /**
     * Same steps as the file-storage overload, but the record is described by the push message and
     * played as STREAM_STORAGE.
     */
    private synchronized void startPlayRecord(PushMsg msg) {
        while (mStateVideo != STATE_IDLE) {
            SystemClock.sleep(300);
        }

        mStateVideo = STATE_STARTING;
        if (mStateAudio != STATE_STARTED) {
            mStateAudio = STATE_STARTING;
            if (mAudioTrack != null) {
                mAudioTrack.play();
            }
            mStateAudio = STATE_STARTED;
        }

        mPlayer.preStart(true, DeviceType.IPC);
        ReceiveCallback audioCallback = new ReceiveCallback();
        OnCloudRecordPlaybackStateListener playbackEndListener = new OnCloudRecordPlaybackStateListener() {
            @Override
            public void onPlaybackEnd() {

            }

            @Override
            public void onPlaybackError() {

            }
        };
        boolean state = mCloudPlay.playVideoRawByPushMsg(CloudRecordStorageType.STREAM_STORAGE, msg, mPlayer, audioCallback,
                playbackEndListener);
        if (!state) {
            mPlayer.stop(true);
            mStateVideo = STATE_IDLE;
            mStateAudio = STATE_IDLE;
            stopTimer();
            mHandler.obtainMessage(HANDLER_HIDE_PROGRESS).sendToTarget();
        } else {
            mCloudPlay.setOnErrorListener(new CloudRecordPlayback.PlaybackErrorListener() {
                @Override
                public void onPlaybackError(CloudRecordPlayback playback) {
                    mPlayer.stop(true);
                    mStateVideo = STATE_IDLE;
                    mStateAudio = STATE_IDLE;
                    stopTimer();
                    mHandler.obtainMessage(HANDLER_HIDE_PROGRESS).sendToTarget();
                }
            });

            mHandler.obtainMessage(HANDLER_SHOW_PROGRESS_LOADING).sendToTarget();
        }
    }

    /**
     * A call while idle returns at once, so the several callers here can each try to stop. Audio
     * is stopped first, then the clock, the player and the cloud playback.
     */
    private synchronized void stopPlayRecord() {
        if (mStateVideo == STATE_IDLE || mStateVideo == STATE_STOPING) {
            return;
        }
        if (mStateAudio == STATE_STARTED) {
            mStateAudio = STATE_STOPING;
            if (mAudioTrack != null) {
                mAudioTrack.stop();
            }
            mStateAudio = STATE_IDLE;
        }
        mHandler.obtainMessage(HANDLER_SHOW_PROGRESS_CLOSEING).sendToTarget();
        stopTimer();
        mPlayer.stop(true);
        // The error listener is cleared before stopping, so an error report caused by this stop
        // does not run the reset listener again.
        mCloudPlay.setOnErrorListener(null);
        mCloudPlay.stop();
        // Returning to IDLE lets a startPlayRecord that is waiting on another thread go ahead.
        // drawBlack clears the last frame from the surface.
        mStateVideo = STATE_IDLE;
        mStateAudio = STATE_IDLE;
        mPlayer.drawBlack();
        mHandler.obtainMessage(HANDLER_HIDE_PROGRESS).sendToTarget();
    }

    /**
     * Runs on a background task. STATE_PAUSED makes the next center-button click call
     * rePlayRecord, and the button is shown through the handler.
     */
    private synchronized void pausePlayRecord() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                stopTimer();
                mPlayer.pause();
                mCloudPlay.pause();
                mStateVideo = STATE_PAUSED;
                mHandler.obtainMessage(HANDLER_RECORD_PAUSED).sendToTarget();
                return null;
            }
        }.execute();
    }

    /**
     * stopTimer nulled mTimer on pause, so startTimer creates a new Timer here. STATE_SHOW lets
     * the center button and capture work again.
     */
    private synchronized void rePlayRecord() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                startTimer();
                mPlayer.resume();
                mCloudPlay.resume();
                mStateVideo = STATE_SHOW;
                mHandler.obtainMessage(HANDLER_RECORD_REPLAY).sendToTarget();
                return null;
            }
        }.execute();
    }

    @Override
    public void onVideoSizeChange(int channel, int videoWidth, int videoHeight) {
    }

    /**
     * The first frame marks playback as running. Only from here do the clock run and pause and
     * capture become possible.
     */
    @Override
    public void onVideoPlaying(int channel) {
        mPlayTimeSeekbar.setEnabled(true);
        mHandler.obtainMessage(HANDLER_HIDE_PROGRESS).sendToTarget();
        startTimer();
        mStateVideo = STATE_SHOW;
    }

    /**
     * The stop runs on a background task because stopPlayRecord is synchronized and may have to
     * wait for a startPlayRecord call.
     */
    @Override
    public void onVideoTimout() {
        mPlayTimeSeekbar.setEnabled(true);
        mHandler.obtainMessage(HANDLER_HIDE_PROGRESS).sendToTarget();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                stopPlayRecord();
                return null;
            }
        }.execute();
    }

    /**
     * Receives decoded audio from the cloud playback and writes it as PCM. Data is dropped unless
     * audio is STARTED and the track is initialized.
     */
    private class ReceiveCallback implements Connection.LiveAudioReceiver {

        @Override
        public void onReceiveAudio(byte[] audioData) {
            if (mAudioTrack != null && audioData != null) {
                if (mStateAudio == STATE_STARTED && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    mAudioTrack.write(audioData, 0, audioData.length);
                }
            }
        }
    }

    /**
     * Fires both for drags and for the clock Timer's setProgress calls. A drag maps percent to
     * time, for example start 1000000, length 600000 and progress 25 give 1000000 + 150000 =
     * 1150000. It updates the label and stops playback, and the new start is requested in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mCloudType == CloudRecordStorageType.FILE_STORAGE.getType()) {
            mCurTime = mCloudPlayInfo.getStartTime() + (long) (mCloudPlayInfo.getTimeLen() * ((float) progress / 100));
            if (mCurTime > mEndTime) {
                mCurTime = mEndTime;
            }
            mCurTimeTv.setText(getTime(mCurTime));
            if (mStateVideo == STATE_IDLE || mStateVideo == STATE_STOPING) {
                return;
            }
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    stopPlayRecord();
                    return null;
                }
            }.execute();
        }

        // Any progress change while paused resumes playback directly, without going through
        // rePlayRecord, so the clock is not restarted here.
        if (mStateVideo == STATE_PAUSED) {
            mPlayer.resume();
            mCloudPlay.resume();
            mStateVideo = STATE_SHOW;
            mHandler.obtainMessage(HANDLER_RECORD_REPLAY).sendToTarget();
        }

        // The clock clamps mCurTime to mEndTime, so at the end progress reaches (timeLen * 100) /
        // timeLen = 100 and playback is stopped.
        if (progress == 100) {
            if (mStateVideo == STATE_IDLE || mStateVideo == STATE_STOPING) {

            } else {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        stopPlayRecord();
                        return null;
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Recomputes the drag target the same way and asks for play info at that time with the SEEK
     * id. At 100 no request is sent, because onProgressChanged already treated that as the end.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (mCloudType == CloudRecordStorageType.FILE_STORAGE.getType()) {
            mCurTime = mCloudPlayInfo.getStartTime() + (long) (mCloudPlayInfo.getTimeLen() * ((float) progress / 100));
            if (progress != 100) {
                requestCloudRecordPlayInfo(REQUEST_ID_CLOUD_RECORD_PLAY_INFO_SEEK, mCurTime);
            }
        }
    }

    /**
     * A new formatter per call, using the default locale and time zone.
     */
    private String getDate(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(new Date(time));
    }

    private String getTime(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        return sf.format(new Date(time));
    }

    /**
     * Runs on the Timer's own thread. It adds 1000 ms to mCurTime each tick instead of reading the
     * player position, and clamps the value to mEndTime once a record has set it. Progress is
     * computed as (mCurTime - start) * 100 / timeLen, for example 150000 * 100 / 600000 = 25. The
     * text is posted to the UI thread. The null check keeps it to a single timer.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            // 每秒更新一次
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mCurTime += 1000;
                    if (mEndTime != 0 && mCurTime > mEndTime) {
                        mCurTime = mEndTime;
                    }
                    if (mCloudPlayInfo != null) {
                        mPlayTimeSeekbar.setProgress((int) ((float) (mCurTime - mCloudPlayInfo.getStartTime()) * 100 / mCloudPlayInfo.getTimeLen()));
                    }
                    mCurTimeTv.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurTimeTv.setText(getTime(mCurTime));
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is nulled and startTimer
     * builds a fresh one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Toggled by startRecordVideo and stopRecordVideo. TYPE_TIMER marks MSG_SET_TEXT messages
     * whose arg1 is a seconds count.
     */
    private boolean isRecording = false;
    private final int TYPE_TIMER = 7;

    /**
     * The MP4 path is built from the current account and the device id. A thumbnail is taken
     * first, then the empty file is created and the player records into it. An IOException is only
     * printed, and recording still starts.
     */
    private void startRecordVideo() {
        if (!isRecording) {
            isRecording = true;
            String recordFilePath = VelravikRecordFileUtil.getRecordFilePath(GlobalPrefs.getPreferences(this).getCurrentAccName(),
                    deviceId, 1, ".mp4");
            String recordFileThumbPath = VelravikRecordFileUtil.getRecordFileThumbPath(GlobalPrefs.getPreferences(this)
                    .getCurrentAccName(), recordFilePath, ".mp4");
            startRecordTimer();
            mPlayer.screenShot(recordFileThumbPath, false, false);
            try {
                new File(recordFilePath).createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPlayer.startRecord(recordFilePath);
        }
    }

    /**
     * The layout's visibility acts as the guard against a second timer. The counter starts at 0
     * and the first tick comes after 1000 ms, so the label shows 1 second, then 2, and so on. Text
     * is set through the handler because ticks run on the Timer thread.
     */
    private void startRecordTimer() {
        if (mRecordTimeLayout.getVisibility() != View.VISIBLE) {
            mRecordTimeLayout.setVisibility(View.VISIBLE);

            mRecordTimer = new Timer();
            mTask = new TimerTask() {
                protected int recordTime = 0;

                @Override
                public void run() {
                    recordTime++;
                    mHandler.obtainMessage(MSG_SET_TEXT, recordTime, TYPE_TIMER, mRecordTimeTv).sendToTarget();
                }
            };
            mRecordTimer.schedule(mTask, 1000, 1000);
        }
    }

    /**
     * Acts only when isRecording is false, which is why stopRecordVideo clears the flag before
     * calling it. It hides the layout and resets the label to the formatted value for 0.
     */
    private void stopRecordTimer() {
        if (!isRecording) {
            mRecordTimeLayout.setVisibility(View.INVISIBLE);
            String recordTime = DeviceService.getDeviceService(this).formatTimerTime(0);
            mRecordTimeTv.setText(recordTime);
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
     * Called only from the portrait setup, so in landscape these fields stay null. There
     * stopRecordVideo, called from onBackPressed, returns early because isRecording is never set.
     */
    private void initRecordTimer() {
        mRecordTimeLayout = (LinearLayout) findViewById(R.id.record_time_layout);
        mRecordTimeTv = (TextView) findViewById(R.id.record_time_tv);
        mRecordTimeLayout.setVisibility(View.INVISIBLE);
    }

    private void stopRecordVideo() {
        if (isRecording) {
            isRecording = false;
            ToastUtil.showToast(R.string.save_record);
            stopRecordTimer();
            mPlayer.stopRecord();
        }
    }

    /**
     * The center button toggles between pause and resume based on mStateVideo, and has no effect
     * while the video is starting or idle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center_control_btn:
                if (mStateVideo == STATE_SHOW) {
                    pausePlayRecord();
                } else if (mStateVideo == STATE_PAUSED) {
                    rePlayRecord();
                }
                break;
            case R.id.btn_record_control:
                if (mStateVideo == STATE_SHOW) {
                    pausePlayRecord();
                } else if (mStateVideo == STATE_PAUSED) {
                    rePlayRecord();
                }
                break;
            case R.id.back_btn:
                onClickBack();
                break;
            case R.id.camera:
                onClickCapture();
                break;
            case R.id.video:
                if (isRecording) {
                    stopRecordVideo();
                } else {
                    startRecordVideo();
                }
                break;
            // Opens a landscape instance of this screen with the same device and source. This
            // instance keeps running underneath it.
            case R.id.scale:
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                // The play-time extra tells which launcher opened this screen, so the same storage
                // type is reused.
                if (getIntent().getLongExtra(EXTRA_PLAY_TIME, -1) != -1) {
                    startActivityForFileStorage(this, deviceId, getIntent().getLongExtra(EXTRA_PLAY_TIME, -1), mScreenOrientation);
                } else {
                    startActivityForStreamStorage(this, deviceId, (PushMsg) getIntent().getSerializableExtra(EXTRA_PUSH_MSG),
                            mScreenOrientation);
                }
                break;
            default:
                break;
        }
    }

    private void onClickBack() {
        onBackPressed();
    }

    /**
     * super finishes the screen first. Recording is saved on the main thread, and playback is
     * stopped on a new thread because stopPlayRecord is synchronized and may wait.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopRecordVideo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopPlayRecord();
            }
        }).start();
    }

    /**
     * Works only while video is shown. The name is alias, a two-digit channel and a timestamp, for
     * example channel 3 at 14:05:09 gives "_ch03_" followed by the date and "_140509.png". The
     * success toast is shown right after the call, without checking its result.
     */
    private void onClickCapture() {
        if (mStateVideo == STATE_SHOW) {
            File file = FileUtils.getSnapshotDir(GlobalPrefs.getPreferences(VelravikApplication.mContext).getCurrentAccName());
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String devName = mDevice.getAlias();
            String channel = String.format("ch%1$02d", mDevice.getChannelNum());
            String time = format.format(new Date());
            String fileName = devName + "_" + channel + "_" + time + ".png";// 保存截图
            String path = file.getAbsolutePath() + File.separatorChar + fileName;
            mPlayer.screenShot(path, false, false);
            ToastUtil.showToast(R.string.live_video_capture_success);
        }
    }

    /**
     * A failed SEEK only shows a toast and keeps the screen. A failed CHECK_START_TIME or
     * FIRST_PLAY shows the dialog that ends it, using mCurTime as the requested time or the record
     * start.
     */
    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
        PlatformCmd cmd = result.getRequestCommand();
        int reqId = result.getRequestId();
        switch (cmd) {
            case getCloudRecordPlayInfo:
                if (reqId == REQUEST_ID_CLOUD_RECORD_PLAY_INFO_SEEK) {
                    ToastUtil.showToast(R.string.live_video_connect_cannot_receive_video);
                } else {
                    showAlertDialog(mCurTime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles transport failures the same way as onCommandExecFailure.
     */
    @Override
    public void onOtherFailure(PlatformResult result, HttpException ex) {

        PlatformCmd cmd = result.getRequestCommand();
        int reqId = result.getRequestId();
        switch (cmd) {
            case getCloudRecordPlayInfo:
                if (reqId == REQUEST_ID_CLOUD_RECORD_PLAY_INFO_SEEK) {
                    ToastUtil.showToast(R.string.live_video_connect_cannot_receive_video);
                } else {
                    showAlertDialog(mCurTime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drives the file-storage chain. CHECK_START_TIME replaces the requested time with the first
     * record's start and asks again at that exact time with FIRST_PLAY. FIRST_PLAY stores the
     * record and its end, for example start 10:00:00 plus a length of 600000 ms gives 10:10:00,
     * and starts playback. SEEK starts the returned record.
     */
    @Override
    public void onSuccess(PlatformResult result) {
        PlatformCmd cmd = result.getRequestCommand();

        int reqId = result.getRequestId();

        switch (cmd) {
            case getCloudRecordPlayInfo:
                // The cast relies on the result of this command being a
                // GetCloudRecordPlayInfoResult.
                final List<CloudRecordPlayInfo> list = ((GetCloudRecordPlayInfoResult) result).getCloudRecordPlayInfoList();
                if (list.size() > 0) {
                    if (reqId == REQUEST_ID_CLOUD_RECORD_PLAY_INFO_CHECK_START_TIME) {
                        mCurTime = list.get(0).getStartTime();
                        requestCloudRecordPlayInfo(REQUEST_ID_CLOUD_RECORD_PLAY_INFO_FIRST_PLAY, mCurTime);
                    } else if (reqId == REQUEST_ID_CLOUD_RECORD_PLAY_INFO_FIRST_PLAY) {
                        mTopControlLayout.setVisibility(View.VISIBLE);
                        mCloudPlayInfo = list.get(0);
                        mEndTime = mCloudPlayInfo.getStartTime() + mCloudPlayInfo.getTimeLen();
                        mEndTimeTv.setText(getTime(mEndTime));
                        mDateTv.setText(getDate(mCloudPlayInfo.getStartTime()));
                        mCurTime = list.get(0).getStartTime();
                        mCurTimeTv.setText(getTime(list.get(0).getStartTime()));
                        // Playback starts on a background task because startPlayRecord may poll
                        // for IDLE.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                startPlayRecord(list.get(0));
                                return null;
                            }
                        }.execute();
                    } else if (reqId == REQUEST_ID_CLOUD_RECORD_PLAY_INFO_SEEK) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                startPlayRecord(list.get(0));
                                return null;
                            }
                        }.execute();
                    }
                } else {
                    // An empty list leaves the screen open with a toast, for every request id.
                    ToastUtil.showToast(R.string.live_video_connect_cannot_receive_video);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Device result callbacks are implemented but left empty.
     */
    @Override
    public void onSuccess(DeviceResult result) {

    }

    @Override
    public void onFailure(DeviceResult result, int errorCode) {

    }
}
