/*
 * Shows one DVR or NVR through a single MulDanaDvrNvrPlayer laid under four DNScreenInfo window
 * overlays, each holding a channel number or none. setSource assigns the channels, and
 * switchSrceen sets the layout and either connects or, when connected, asks the device for the
 * channels shown. The rest runs through the player's callbacks: connect on CONN_SUCCESS sends the
 * channels, onChanged with SUCCESS starts stream 0, and video and timeout events reach every
 * overlay and the outer listener. setSource must run before switchSrceen, which reads the device.
 */
package com.velravik.ipc.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velravik.ipc.player.constant.ChannelChangeState;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.ctrl.listener.OnConnStateChangedInCtrlListener;
import com.velravik.ipc.player.ctrl.listener.OnVideoStateChangedInCtrlListener;
import com.velravik.ipc.player.domain.DNScreenInfo;
import com.velravik.ipc.player.listener.OnChannelChangeStateListener;
import com.velravik.ipc.player.listener.OnConnStateChangedListener;
import com.velravik.ipc.player.listener.OnPlayerHelperHandler;
import com.velravik.ipc.player.listener.OnPlayerViewChangeListener;
import com.velravik.ipc.player.listener.OnScreenSelectedListener;
import com.velravik.ipc.player.listener.OnVideoStateChangedListener;
import com.velravik.ipc.player.view.ControlView;
import com.velravik.video.player.R;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * The player of a DVR's or NVR's channels, in one window or four, a channel in each. The device
 * puts the channels of the windows shown into one picture, which one player shows under the four
 * windows' state overlays (DNScreenInfo). A double tap switches between one window and four.
 */
public class VideoPlayerDvrNvrControlView extends ControlView implements OnConnStateChangedListener,
        OnVideoStateChangedListener, OnChannelChangeStateListener, OnPlayerViewChangeListener,
        OnPlayerHelperHandler, OnScreenSelectedListener, View.OnClickListener {

    /**
     * One player serves all four windows, so snapshot, record and talk act on its whole picture
     * whatever window is named.
     */
    private final MulDanaDvrNvrPlayer mPlayer;
    private final DNScreenInfo[] mScreenInfos = new DNScreenInfo[4];
    private Device mDevice;
    /**
     * False until setSource sees a device of more than one channel.
     */
    private boolean mSupportSwitchScreen;
    private OnScreenSelectedListener mScreenSelectedListener;
    private OnConnStateChangedInCtrlListener mConnStateListener;
    private OnVideoStateChangedInCtrlListener mVideoStateListener;

    public VideoPlayerDvrNvrControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayer = new MulDanaDvrNvrPlayer(context);
        // Added before the windows, so the windows' overlays are drawn over the video.
        addView(mPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlayer.initSurfaceView();
        mPlayer.initVelravikPlayer();
        mPlayer.setOnConnStateChangedListener(this);
        mPlayer.setOnVideoStateChangedListener(this);
        mPlayer.setOnChannelChangeStateListener(this);
        mPlayer.setOnPlayerViewChangeListener(this);
        // These registrations make the player's callbacks, from connect to getVideoQuality, land
        // in the overrides below.
        mPlayer.setOnPlayerHelperHandler(this);
        addScreens(R.layout.velravik_video_play_dvr_nvr_item_screen);
        for (int i = 0; i < mScreenInfos.length; i++) {
            DNScreenInfo info = new DNScreenInfo();
            info.setParentRl(mScreens[i]);
            info.setScreenBit(ScreenBit.getType(i));
            info.setOnScreenSelectedListener(this);
            info.setOnRetryClickListenr(this);
            // Each window starts with no channel, so it counts as 0 (empty) until setSource.
            info.setChannel(null);
            mScreenInfos[i] = info;
        }
    }

    public void setOnScreenSelectedListener(OnScreenSelectedListener listener) {
        mScreenSelectedListener = listener;
    }

    public void setOnConnStateChangedListener(OnConnStateChangedInCtrlListener listener) {
        mConnStateListener = listener;
    }

    public void setOnVideoStateChangedListener(OnVideoStateChangedInCtrlListener listener) {
        mVideoStateListener = listener;
    }

    /**
     * The device to play. Its first four channels take the four windows; a device of one channel
     * has only the first window and does not switch to four.
     */
    public void setSource(Device device) {
        mDevice = device;
        mSupportSwitchScreen = device.getChannelNum() > 1;
        for (int i = 0; i < mScreenInfos.length; i++) {
            // Example: 3 channels give windows 0 to 2 channels 1, 2 and 3 and window 3 none; 1
            // channel gives only window 0; 16 give 1 to 4. Channels count from 1, since 0 stands
            // for an empty window in changeChannels.
            boolean used = i < device.getChannelNum() && (mSupportSwitchScreen || i == 0);
            mScreenInfos[i].setSupportSwitchScreen(mSupportSwitchScreen);
            mScreenInfos[i].setChannel(used ? Integer.valueOf(i + 1) : null);
            // setSource does not connect; the next switchSrceen does.
            mScreenInfos[i].setOnlineType(device.getOnlineType());
        }
    }

    public boolean isSupportSwitchScreen() {
        return mSupportSwitchScreen;
    }

    public ScreenType getScreenType() {
        return mScreenType;
    }

    public ScreenBit getSelectedScreenBit() {
        return mSelectedScreenBit;
    }

    public DNScreenInfo getScreenInfo(ScreenBit screenBit) {
        return mScreenInfos[screenBit.ordinal()];
    }

    /** Shows one window or four, the one selected, and asks the device for their channels. */
    public void switchSrceen(ScreenType screenType, ScreenBit screenBit) {
        mScreenType = screenType;
        mSelectedScreenBit = screenBit;
        for (DNScreenInfo info : mScreenInfos) {
            info.setScreenType(screenType);
        }
        showSelected();
        requestLayout();
        // An offline device gets only the new layout, with no connection or channel request.
        if (!OnlineType.OFFLINE.equals(mDevice.getOnlineType())) {
            // Sound is on only in the one-window layout.
            mPlayer.setAudioEnable(screenType == ScreenType.ONE);
            if (mPlayer.getConnState() == ConnState.CONN_SUCCESS) {
                // Already connected, the channels go out now; otherwise the player connects and
                // connect() sends them on CONN_SUCCESS. prepare runs only when the player accepts
                // the device.
                changeChannels();
            } else if (mPlayer.setSource(mDevice)) {
                mPlayer.prepare();
            }
        }
        if (mScreenSelectedListener != null) {
            mScreenSelectedListener.onScreenTypeChanged(screenType, screenBit);
        }
    }

    private int channel(ScreenBit screenBit) {
        Integer channel = mScreenInfos[screenBit.ordinal()].getChannel();
        return channel == null ? 0 : channel;
    }

    /** The channels of the windows shown; 0 for an empty one. */
    private void changeChannels() {
        if (mScreenType == ScreenType.ONE) {
            // In ONE only the selected window's channel goes out, e.g. [2].
            mPlayer.setChananels(new int[]{channel(mSelectedScreenBit)});
        } else {
            int[] channels = new int[mScreenInfos.length];
            for (int i = 0; i < channels.length; i++) {
                // Four entries in window order, e.g. windows holding 1, 2, 3 and none send [1, 2,
                // 3, 0].
                channels[i] = channel(ScreenBit.getType(i));
            }
            // The player stops the video playing and, if not connected, connects instead of
            // sending them.
            mPlayer.setChananels(channels);
        }
    }

    /** Puts the channel into the window and asks the device for it. */
    public void changeChannelToScreenBit(int channel, ScreenBit screenBit) {
        mScreenInfos[screenBit.ordinal()].setChannel(channel);
        // The whole set is sent again, so in ONE a change to a hidden window sends only the
        // selected window's channel.
        changeChannels();
    }

    public void snapShot(ScreenBit screenBit, String path, boolean videoThumb) {
        // screenBit is not used; the player snaps the one picture it shows.
        mPlayer.snapShot(videoThumb, path);
    }

    public void snapShotWithoutBroadcast(ScreenBit screenBit, String path, boolean videoThumb) {
        mPlayer.snapShotWithoutBroadcast(videoThumb, path);
    }

    /** False for an empty window. */
    public boolean startTalkback(ScreenBit screenBit) {
        if (channel(screenBit) == 0) {
            return false;
        }
        // The window's channel picks the one to talk to, e.g. a window holding channel 2 talks on
        // channel 2.
        mPlayer.startTalk(channel(screenBit));
        return true;
    }

    public boolean stopTalkback(ScreenBit screenBit) {
        // Any talk stops, whatever window is named, and the result is always true.
        mPlayer.stopTalk();
        return true;
    }

    public boolean startRecord(ScreenBit screenBit, String path) {
        return mPlayer.startRecord(path);
    }

    public boolean stopRecord(ScreenBit screenBit) {
        mPlayer.stopRecord();
        return true;
    }

    /** The sound of the selected window, which only one window plays. */
    public void setAllSilence(boolean silence) {
        if (silence) {
            mPlayer.stopAudio();
        } else {
            // Sound follows the selected window's channel, 0 if that window is empty.
            mPlayer.startAudio(channel(mSelectedScreenBit));
        }
    }

    public void release(boolean clear) {
        mPlayer.release(clear);
    }

    @Override
    public void connect(Device device, ConnState connState) {
        for (DNScreenInfo info : mScreenInfos) {
            // Every overlay shows the same connection state, since all share the one connection.
            info.onConnState(connState);
        }
        if (connState == ConnState.CONN_SUCCESS) {
            // This is where the channels are first sent after switchSrceen had to connect.
            changeChannels();
        }
        if (mConnStateListener != null) {
            // The listener gets the selected window's bit, as there is no connection per window.
            mConnStateListener.connect(device, connState, mSelectedScreenBit);
        }
    }

    @Override
    public void onChanged(String deviceId, int[] channels, ChannelChangeState channelChangeState) {
        for (DNScreenInfo info : mScreenInfos) {
            // CHANGING and FAIL only update the overlays; SUCCESS also starts stream 0, the
            // device's picture of the channels just set.
            info.onChannelState(channelChangeState);
        }
        if (channelChangeState == ChannelChangeState.SUCCESS) {
            mPlayer.start(new int[]{0});
        }
    }

    @Override
    public void onChanged(Device device, VideoState videoState) {
        for (DNScreenInfo info : mScreenInfos) {
            info.onVideoState(videoState);
        }
        notifyVideoState(videoState);
    }

    private void notifyVideoState(VideoState videoState) {
        if (mVideoStateListener != null) {
            mVideoStateListener.onChanged(mDevice, videoState, mSelectedScreenBit);
        }
    }

    @Override
    public void onVideoTimout() {
        for (DNScreenInfo info : mScreenInfos) {
            info.onTimeOut();
        }
        notifyVideoState(VideoState.START_FAIL);
    }

    @Override
    public void onVideoSizeChange(int channel, int videoWidth, int videoHeight) {
    }

    @Override
    public void onVideoPlaying(String deviceId, int channel) {
        for (DNScreenInfo info : mScreenInfos) {
            info.onVideoPlaying(channel);
        }
        notifyVideoState(VideoState.PLAYING);
    }

    /** 50 for one window, 20 for four. */
    @Override
    public int getVideoQuality() {
        // Read on each call, so it follows the layout of the last switchSrceen.
        return mScreenType == ScreenType.ONE ? 50 : 20;
    }

    /** A tap on a window selects it. */
    @Override
    public void onScreenSelected(Device device, ScreenBit screenBit) {
        mSelectedScreenBit = screenBit;
        showSelected();
        if (mScreenSelectedListener != null) {
            // Reports this view's device rather than the one passed in, since every window shows
            // the same device.
            mScreenSelectedListener.onScreenSelected(mDevice, screenBit);
        }
    }

    /** A double tap on a window. */
    @Override
    public void onScreenTypeChanged(ScreenType screenType, ScreenBit screenBit) {
        switchSrceen(screenType, screenBit);
    }

    /** Retry: connects again, or asks again for the channels. */
    @Override
    public void onClick(View v) {
        // Running switchSrceen again with the current layout connects when not connected and
        // resends the channels when connected; an offline device gets only the layout.
        switchSrceen(mScreenType, mSelectedScreenBit);
    }
}
