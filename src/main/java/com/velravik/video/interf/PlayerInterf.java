/*
 * Drives one device connection through connecting, video, sound and talk, keeping each state in a
 * field and reporting each change to that state's listener. setSource picks the device and its
 * connection, and prepare connects; startVideo, startAudio and startTalk do nothing until the
 * connection state is CONN_SUCCESS. Each device request answers later through a
 * DeviceResultHandler. Connect, video and talk answers capture mGeneration before the call and are
 * dropped if release has raised it since; video answers also need the state they were sent from,
 * and sound answers need the same AudioTrack still held. initSurfaceView must run before
 * initVelravikPlayer, since the SDK player is built on the GL view as it stands then.
 */
package com.velravik.video.interf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velravik.ipc.player.constant.AudioState;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.TalkState;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.listener.OnAudioStateChangedListener;
import com.velravik.ipc.player.listener.OnConnStateChangedListener;
import com.velravik.ipc.player.listener.OnPlayerHelperHandler;
import com.velravik.ipc.player.listener.OnPlayerViewChangeListener;
import com.velravik.ipc.player.listener.OnTalkbackStateChangedListener;
import com.velravik.ipc.player.listener.OnVideoStateChangedListener;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.constant.PTZ;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.player.VelravikPlayer;
import com.velravik.video.view.opengl.VelravikGlSurfaceView;

import java.io.File;

/**
 * A player of a device's live video. It connects to the device (setSource, prepare), streams a
 * channel, or the picture the device makes of several, onto its GL view (start), plays the sound
 * (8 kHz mono PCM) unless silent, talks, records and takes snapshots. Each state goes to its
 * listeners on the main looper; the first frame goes to the view listener as onVideoPlaying.
 */
public class PlayerInterf extends RelativeLayout implements VelravikPlayer.OnPlayerStateChangeListener,
        Connection.LiveAudioReceiver {

    /** For answers that need nothing done. */
    protected static final DeviceResultHandler NONE = new DeviceResultHandler() {
        @Override
        public void onSuccess(DeviceResult result) {
        }

        @Override
        public void onFailure(DeviceResult result, int errorCode) {
        }
    };

    /**
     * Replaced by each initSurfaceView; the SDK player draws on the one it was built with.
     */
    public VelravikGlSurfaceView mGlSurfView;
    protected VelravikPlayer mPlayer;
    protected Device mDevice;
    /**
     * Taken from the device only when setSource gets a different device; the same device keeps the
     * connection it had.
     */
    protected Connection mConnection;
    /** The channels streamed: one, or those of the device's picture (0 an empty cell). */
    protected int[] mChannels = {1};
    /**
     * Null before the first prepare and after each release, so prepare always connects afresh
     * then.
     */
    protected ConnState mConnState;
    protected VideoState mVideoState = VideoState.IDLE;
    /** Grows with each new source and release; an answer to an older one is dropped. */
    protected int mGeneration;

    /**
     * Set to RUNNING only by a successful startAudio answer; onReceiveAudio plays nothing in any
     * other state.
     */
    private AudioState mAudioState = AudioState.IDLE;
    private TalkState mTalkState = TalkState.IDLE;
    /**
     * Non-null from startAudio until closeAudio; it also marks which startAudio an answer belongs
     * to.
     */
    private AudioTrack mAudioTrack;
    /**
     * Channel of the last startAudio, which stopAudio() names to the device.
     */
    private int mAudioChannel;
    /**
     * Channel of the last startTalk, which stopTalk() names to the device.
     */
    private int mTalkChannel;
    /**
     * False at first, so startAudio does nothing until setAudioEnable(true).
     */
    private boolean mAudioEnable;
    private boolean mSilence;

    private OnConnStateChangedListener mConnStateListener;
    private OnVideoStateChangedListener mVideoStateListener;
    private OnAudioStateChangedListener mAudioStateListener;
    private OnTalkbackStateChangedListener mTalkStateListener;
    private OnPlayerViewChangeListener mViewListener;
    /**
     * Supplies the video quality for startVideo; without it 50 is asked for.
     */
    private OnPlayerHelperHandler mHelper;

    public PlayerInterf(Context context) {
        super(context);
    }

    public PlayerInterf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnConnStateChangedListener(OnConnStateChangedListener listener) {
        mConnStateListener = listener;
    }

    public void setOnVideoStateChangedListener(OnVideoStateChangedListener listener) {
        mVideoStateListener = listener;
    }

    public void setOnAudioStateChangedListener(OnAudioStateChangedListener listener) {
        mAudioStateListener = listener;
    }

    public void setOnTalkbackStateChangedListener(OnTalkbackStateChangedListener listener) {
        mTalkStateListener = listener;
    }

    public void setOnPlayerViewChangeListener(OnPlayerViewChangeListener listener) {
        mViewListener = listener;
    }

    public void setOnPlayerHelperHandler(OnPlayerHelperHandler helper) {
        mHelper = helper;
    }

    /** A new GL view to show the frames on, in place of the one before. */
    public void initSurfaceView() {
        // Takes the old view out, so the layout holds only one GL view.
        if (mGlSurfView != null) {
            removeView(mGlSurfView);
        }
        mGlSurfView = new VelravikGlSurfaceView(getContext());
        // Index 0 places the view beneath the layout's other children, which draw over the video.
        addView(mGlSurfView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGlSurfView.init();
    }

    /** A new SDK player on the GL view, in place of the one before. */
    public void initVelravikPlayer() {
        // The old player is stopped before a new one takes its place.
        if (mPlayer != null) {
            mPlayer.stop(true);
        }
        // Built on mGlSurfView as it is now, so call initSurfaceView first.
        mPlayer = new VelravikPlayer(getContext(), null, mGlSurfView);
        // Registers this class so onVideoPlaying, onVideoSizeChange, onVideoTimout and
        // onReceiveAudio arrive here from the player.
        mPlayer.setOnPlayerStateChangeListener(this);
        mPlayer.setAudioDataCallback(this);
    }

    public ConnState getConnState() {
        return mConnState;
    }

    /**
     * START_FAIL, STOP_FAIL, STOPING and IDLE are not active, so startVideo may be called again
     * after a failure or a stop.
     */
    private boolean videoActive() {
        return mVideoState == VideoState.CONN_ING || mVideoState == VideoState.RUNNING
                || mVideoState == VideoState.PLAYING;
    }

    /**
     * Takes the device to play. False when it is the device played and it is connecting or its
     * video runs already, so there is nothing to prepare. Another device ends what played before.
     */
    public boolean setSource(Device device) {
        // Devices match by ID through TextUtils.equals, so a new Device object with the same ID
        // counts as the same device; device itself must not be null.
        boolean same = mDevice != null && TextUtils.equals(mDevice.getDeviceId(), device.getDeviceId());
        if (same && (mConnState == ConnState.CONN_PRE || mConnState == ConnState.CONN_ING || videoActive())) {
            return false;
        }
        // Only a change of device ends the old stream and takes a new connection; the same device
        // in an idle or failed state keeps its connection and state, so a CONN_SUCCESS still
        // standing lets prepare skip reconnecting.
        if (!same) {
            release(false);
            mConnection = device.getConnection();
        }
        mDevice = device;
        return true;
    }

    /** Connects to the device; once it is connected, only says so. */
    public void prepare() {
        // Already connected: the listener hears CONN_SUCCESS again and no new connect is sent.
        if (mConnState == ConnState.CONN_SUCCESS) {
            connState(ConnState.CONN_SUCCESS);
            return;
        }
        // Captured so that an answer arriving after release or a device change, both of which
        // raise mGeneration, is dropped.
        final int generation = mGeneration;
        // Both states are reported in order before the request goes out; setSource refuses the
        // same device while either holds.
        connState(ConnState.CONN_PRE);
        connState(ConnState.CONN_ING);
        mConnection.connect(0, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                if (generation == mGeneration) {
                    connState(ConnState.CONN_SUCCESS);
                }
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                if (generation == mGeneration) {
                    // After a failure the state is neither CONN_SUCCESS nor connecting, so prepare
                    // sends a new connect and setSource accepts the same device again.
                    connState(ConnState.CONN_FIAL);
                }
            }
        });
    }

    private void connState(ConnState state) {
        mConnState = state;
        if (mConnStateListener != null) {
            mConnStateListener.connect(mDevice, state);
        }
    }

    /**
     * Protected so subclasses report through the same field and listener.
     */
    protected void videoState(VideoState state) {
        mVideoState = state;
        if (mVideoStateListener != null) {
            mVideoStateListener.onChanged(mDevice, state);
        }
    }

    /** The video, and the sound where it is enabled. */
    public void start() {
        // Each call checks the connection itself; sound only starts once setAudioEnable(true) has
        // been called.
        startVideo();
        startAudio();
    }

    public void stop() {
        // Sound is stopped before video, the reverse of start.
        stopAudio();
        stopVideo();
    }

    public void startVideo() {
        // A second call while the video is connecting, running or playing does nothing.
        if (mConnState != ConnState.CONN_SUCCESS || videoActive()) {
            return;
        }
        videoState(VideoState.CONN_ING);
        mPlayer.preStart(true, mDevice.getDeviceType());
        final int generation = mGeneration;
        // The whole channel array is requested at once with request id 0; the SDK player receives
        // the stream.
        mConnection.startVideo(0, mChannels, mHelper == null ? 50 : mHelper.getVideoQuality(), mPlayer,
                new DeviceResultHandler() {
                    @Override
                    public void onSuccess(DeviceResult result) {
                        // Applied only while still CONN_ING: if stopVideo moved the state to
                        // STOPING, or a first frame already made it PLAYING, the answer changes
                        // nothing.
                        if (generation == mGeneration && mVideoState == VideoState.CONN_ING) {
                            videoState(VideoState.RUNNING);
                        }
                    }

                    @Override
                    public void onFailure(DeviceResult result, int errorCode) {
                        if (generation == mGeneration && mVideoState == VideoState.CONN_ING) {
                            // The player is stopped and START_FAIL reported; as that state is not
                            // active, startVideo can try again.
                            mPlayer.stop(false);
                            videoState(VideoState.START_FAIL);
                        }
                    }
                });
    }

    public void stopVideo() {
        // Stopping only applies to connecting, running or playing video; other states return at
        // once.
        if (!videoActive()) {
            return;
        }
        // STOPING is set first, so a start answer arriving later finds no CONN_ING and is dropped,
        // and the player stops drawing before the device answers.
        videoState(VideoState.STOPING);
        mPlayer.stop(false);
        final int generation = mGeneration;
        mConnection.stopVideo(0, mPlayer, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                // Only a stop still pending in the same generation becomes IDLE, or STOP_FAIL on
                // failure.
                if (generation == mGeneration && mVideoState == VideoState.STOPING) {
                    videoState(VideoState.IDLE);
                }
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                if (generation == mGeneration && mVideoState == VideoState.STOPING) {
                    videoState(VideoState.STOP_FAIL);
                }
            }
        });
    }

    /** The first channel streamed, where sound and talk go by default. */
    private int firstChannel() {
        // Returns the first positive channel, skipping empty cells: {0, 3, 5} gives 3, and an
        // array of only zeros gives 1.
        for (int channel : mChannels) {
            if (channel > 0) {
                return channel;
            }
        }
        return 1;
    }

    /** Without it no sound plays; taking it away ends the sound. */
    public void setAudioEnable(boolean enable) {
        mAudioEnable = enable;
        // Disabling also ends sound already playing; enabling starts nothing by itself.
        if (!enable) {
            stopAudio();
        }
    }

    public void startAudio() {
        startAudio(firstChannel());
    }

    public void startAudio(int channel) {
        // Needs sound enabled, a connection and no track already held; a second call is ignored
        // while a track exists, even for another channel.
        if (!mAudioEnable || mConnState != ConnState.CONN_SUCCESS || mAudioTrack != null) {
            return;
        }
        mAudioChannel = channel;
        // 8000 Hz mono 16-bit PCM, with a 16000-byte buffer: 16000 bytes / 2 bytes per sample =
        // 8000 samples, one second of sound.
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 16000, AudioTrack.MODE_STREAM);
        track.play();
        // The track is held before the request so its identity can be checked in the answer;
        // nothing is written to it until the state is RUNNING.
        mAudioTrack = track;
        mConnection.startAudio(0, channel, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                // Counts only if this track is still the one held; a stopAudio or newer startAudio
                // in between makes the answer stale.
                if (track == mAudioTrack) {
                    audioState(AudioState.RUNNING);
                }
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                if (track == mAudioTrack) {
                    // Failure frees the track; the state was never RUNNING, so the listener is not
                    // told.
                    closeAudio();
                }
            }
        });
    }

    public void stopAudio() {
        // Uses the channel of the last startAudio rather than the first channel.
        stopAudio(mAudioChannel);
    }

    public void stopAudio(int channel) {
        // Only a held track means sound was started; it is closed locally first, then the device
        // is told, and its answer ignored.
        if (mAudioTrack != null) {
            closeAudio();
            mConnection.stopAudio(0, channel, NONE);
        }
    }

    private void closeAudio() {
        // Requires a held track; both callers check that before calling.
        mAudioTrack.release();
        mAudioTrack = null;
        // IDLE is reported only when the state actually changes.
        if (mAudioState != AudioState.IDLE) {
            audioState(AudioState.IDLE);
        }
    }

    private void audioState(AudioState state) {
        mAudioState = state;
        if (mAudioStateListener != null) {
            mAudioStateListener.onChanged(mDevice, state);
        }
    }

    /** The sound of the stream, from the SDK player. */
    @Override
    public void onReceiveAudio(byte[] audioData) {
        // Data is dropped while the sound is not RUNNING or is silenced; a RUNNING state always
        // comes with a held track.
        if (mAudioState == AudioState.RUNNING && !mSilence) {
            mAudioTrack.write(audioData, 0, audioData.length);
        }
    }

    /** Silent, the sound still comes but is not played. */
    public boolean setSilence(boolean silence) {
        // Always succeeds; the sound request to the device is left running.
        mSilence = silence;
        return true;
    }

    public void startTalk() {
        startTalk(firstChannel());
    }

    public void startTalk(int channel) {
        // Needs a connection; a call while talk is RUNNING is ignored.
        if (mConnState != ConnState.CONN_SUCCESS || mTalkState == TalkState.RUNNING) {
            return;
        }
        mTalkChannel = channel;
        final int generation = mGeneration;
        mConnection.startTalk(0, channel, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                // Becomes RUNNING only if no release has come between; a failure leaves the state
                // IDLE and tells no listener.
                if (generation == mGeneration) {
                    talkState(TalkState.RUNNING);
                }
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
            }
        });
    }

    public void stopTalk() {
        stopTalk(mTalkChannel);
    }

    public void stopTalk(int channel) {
        // Only running talk is stopped; IDLE is reported before the device is asked, and its
        // answer ignored.
        if (mTalkState == TalkState.RUNNING) {
            talkState(TalkState.IDLE);
            mConnection.stopTalk(0, channel, NONE);
        }
    }

    private void talkState(TalkState state) {
        mTalkState = state;
        if (mTalkStateListener != null) {
            mTalkStateListener.onChanged(mDevice, state);
        }
    }

    /** Records the frames shown to the file; false while no video plays. */
    public boolean startRecord(String path) {
        // Recording needs a first frame shown, which is what PLAYING means.
        if (mVideoState != VideoState.PLAYING) {
            return false;
        }
        mPlayer.startRecord(path);
        // The answer is whether a regular file exists at the path once startRecord returns.
        return new File(path).isFile();
    }

    public void stopRecord() {
        mPlayer.stopRecord();
    }

    /** Saves the frame shown and says so by the SDK's broadcast. */
    public void snapShot(boolean videoThumb, String path) {
        mPlayer.screenShot(path, videoThumb, true);
    }

    public void snapShotWithoutBroadcast(boolean videoThumb, String path) {
        mPlayer.screenShot(path, videoThumb, false);
    }

    public boolean setOrientation(int requestId, Orientation orientation, DeviceResultHandler handler) {
        // False only when no source was ever set; otherwise the request goes to the first channel,
        // true is returned at once and the device's answer goes to the handler.
        if (mConnection == null) {
            return false;
        }
        mConnection.setOrientation(requestId, firstChannel(), orientation, handler);
        return true;
    }

    public boolean setVedioQuality(int requestId, int quality, DeviceResultHandler handler) {
        if (mConnection == null) {
            return false;
        }
        mConnection.setVideoQuality(requestId, firstChannel(), quality, handler);
        return true;
    }

    public void setDevicePtz(PTZ ptz, DeviceResultHandler handler) {
        setDevicePtz(ptz, firstChannel(), handler);
    }

    public void setDevicePtz(PTZ ptz, int channel, DeviceResultHandler handler) {
        // Uses the connection unchecked, so a source must have been set; request id 0.
        mConnection.setPTZ(0, channel, ptz, handler);
    }

    /** Ends the talk, sound, recording, video and connection; clear also blacks the view. */
    public void release(boolean clear) {
        // With no connection nothing was started; when there is one, mPlayer must exist too, since
        // it is used directly.
        if (mConnection != null) {
            // Order: talk, sound, recording, the player, then the device stream, which is only
            // asked to stop when the video was active.
            stopTalk();
            stopAudio();
            mPlayer.stopRecord();
            mPlayer.stop(clear);
            if (videoActive()) {
                mConnection.stopVideo(0, mPlayer, NONE);
            }
        }
        // Only a clearing release blacks the view, and only if a player exists.
        if (clear && mPlayer != null) {
            mPlayer.drawBlack();
        }
        // Raising the generation drops every connect, video and talk answer still in flight; the
        // video state is reset without notifying its listener.
        mGeneration++;
        mVideoState = VideoState.IDLE;
        mConnState = null;
    }

    @Override
    public void onVideoSizeChange(int channel, int videoWidth, int videoHeight) {
        if (mViewListener != null) {
            mViewListener.onVideoSizeChange(channel, videoWidth, videoHeight);
        }
    }

    @Override
    public void onVideoPlaying(int channel) {
        // A first frame counts only while connecting or running; frames after a stop, a failure or
        // a release are ignored.
        if (mVideoState != VideoState.RUNNING && mVideoState != VideoState.CONN_ING) {
            return;
        }
        // Set directly, so only the view listener hears of PLAYING, with the device ID and
        // channel; the video state listener does not.
        mVideoState = VideoState.PLAYING;
        if (mViewListener != null) {
            mViewListener.onVideoPlaying(mDevice.getDeviceId(), channel);
        }
    }

    @Override
    public void onVideoTimout() {
        if (mViewListener != null) {
            mViewListener.onVideoTimout();
        }
    }
}
