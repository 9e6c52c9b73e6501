package com.velravik.ipc.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.Type;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.ctrl.listener.OnConnStateChangedInCtrlListener;
import com.velravik.ipc.player.ctrl.listener.OnVideoStateChangedInCtrlListener;
import com.velravik.ipc.player.domain.MulDNPlayerInfo;
import com.velravik.ipc.player.listener.OnConnStateChangedListener;
import com.velravik.ipc.player.listener.OnDNScreenSelectedListener;
import com.velravik.ipc.player.listener.OnVideoStateChangedListener;
import com.velravik.ipc.player.view.AnomalyScreenLayout;
import com.velravik.ipc.player.view.ControlView;
import com.velravik.video.player.R;
import com.velravik.video.sdk.platform.entity.Device;

import java.util.HashSet;
import java.util.Set;

/**
 * The player of a DVR's or NVR's channels in the device's own layout of many screens, numbered
 * from 1, or in one of them. The device puts the channels into one picture, shown under the
 * screens' state overlays (MulDNPlayerInfo, AnomalyScreenLayout); a double tap switches between
 * one screen and many, and a pinch zooms the one screen.
 */
public class MulVideoPlayerDvrNvrControlView extends ControlView implements OnDNScreenSelectedListener,
        OnConnStateChangedListener, OnVideoStateChangedListener {

    private final MulDanaDvrNvrPlayer mPlayer;
    private final AnomalyScreenLayout mLayout;
    private final MulDNPlayerInfo mPlayerInfo;
    private int mSelectedScreenNo = 1;
    private boolean mSupportSwitchScreen = true;
    private OnDNScreenSelectedListener mScreenSelectedListener;
    private OnConnStateChangedInCtrlListener mConnStateListener;
    private OnVideoStateChangedInCtrlListener mVideoStateListener;

    public MulVideoPlayerDvrNvrControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.velravik_video_play_mul_dvr_nvr_screen, this);
        mPlayer = (MulDanaDvrNvrPlayer) findViewById(R.id.velravik_video_play_player);
        mLayout = (AnomalyScreenLayout) findViewById(R.id.velravik_video_play_anomaly_layout);
        mPlayer.initSurfaceView();
        mPlayer.initVelravikPlayer();
        mPlayerInfo = new MulDNPlayerInfo(context);
        mPlayerInfo.setParentRl((RelativeLayout) findViewById(R.id.velravik_video_play_mul_rl));
        mPlayerInfo.setAnomalyLayout(mLayout);
        mPlayerInfo.setPlayer(mPlayer);
        mPlayerInfo.setOnScreenSelectedListener(this);
        mPlayerInfo.setOnConnStateChangedListener(this);
        mPlayerInfo.setOnVideoStateChangedListener(this);
    }

    public void setOnScreenSelectedListener(OnDNScreenSelectedListener listener) {
        mScreenSelectedListener = listener;
    }

    public void setOnConnStateChangedListener(OnConnStateChangedInCtrlListener listener) {
        mConnStateListener = listener;
    }

    public void setOnVideoStateChangedListener(OnVideoStateChangedInCtrlListener listener) {
        mVideoStateListener = listener;
    }

    /** The device and its layout; a layout of more than one channel switches to one screen and back. */
    public void setSource(Device device, int[][] layout) {
        Set<Integer> channels = new HashSet<>();
        for (int[] row : layout) {
            for (int channel : row) {
                channels.add(channel);
            }
        }
        mSupportSwitchScreen = channels.size() > 1;
        mPlayerInfo.setSupportSwitchScreen(mSupportSwitchScreen);
        mPlayerInfo.setSource(device, Type.DVR_NVR_IRREGULAR, layout);
    }

    public boolean isSupportSwitchScreen() {
        return mSupportSwitchScreen;
    }

    /** Shows the one screen or all, with the one selected, and plays what shows. */
    public void switchSrceen(ScreenType screenType, int screenNo) {
        mSelectedScreenNo = screenNo;
        mPlayerInfo.start(screenType, screenNo);
        if (mScreenSelectedListener != null) {
            mScreenSelectedListener.onScreenTypeChanged(screenType, screenNo);
        }
    }

    public ScreenType getScreenType() {
        return mLayout.getScreenType();
    }

    public int getSelectedScreenNo() {
        return mSelectedScreenNo;
    }

    /** The picture's video state, which all screens share. */
    public VideoState getVideoState(int screenNo) {
        return mPlayerInfo.getVideoState(null);
    }

    /** Puts the channel into the screen and asks the device for the new picture. */
    public void changeChannelToScreenBit(int channel, int screenNo) {
        mPlayerInfo.setChannelToScreenInfo(screenNo, channel);
        if (getScreenType() == ScreenType.ONE) {
            mPlayer.setChananels(new int[]{channel});
        } else {
            mPlayer.setChannels(mLayout.getDisplayChannels());
        }
    }

    public boolean snapShot(int screenNo, String path, boolean videoThumb) {
        return mPlayerInfo.snapShot(getScreenType(), path, screenNo, videoThumb, true);
    }

    public boolean snapShotWithoutBroadcast(int screenNo, String path, boolean videoThumb) {
        return mPlayerInfo.snapShot(getScreenType(), path, screenNo, videoThumb, false);
    }

    public boolean startTalkback(int screenNo) {
        return mPlayerInfo.startTalkback(getScreenType(), screenNo);
    }

    public boolean stopTalkback(int screenNo) {
        return mPlayerInfo.stopTalkback(getScreenType(), screenNo);
    }

    public boolean startRecord(int screenNo, String path) {
        return mPlayerInfo.startRecord(getScreenType(), path, screenNo);
    }

    public boolean stopRecord(int screenNo) {
        return mPlayerInfo.stopRecord(getScreenType(), screenNo);
    }

    /** The sound of the selected screen, which only one screen plays. */
    public void setAllSilence(boolean silence) {
        if (silence) {
            mPlayer.stopAudio();
        } else {
            mPlayerInfo.startAudio(getScreenType(), mSelectedScreenNo);
        }
    }

    public void release(boolean clear) {
        mPlayerInfo.release(clear);
    }

    @Override
    public void onScreenSelected(ScreenType screenType, int selectedScreenNo) {
        mSelectedScreenNo = selectedScreenNo;
        if (mScreenSelectedListener != null) {
            mScreenSelectedListener.onScreenSelected(screenType, selectedScreenNo);
        }
    }

    /** A double tap on a screen, which the layout has switched already. */
    @Override
    public void onScreenTypeChanged(ScreenType screenType, int selectedScreenNo) {
        mSelectedScreenNo = selectedScreenNo;
        if (mScreenSelectedListener != null) {
            mScreenSelectedListener.onScreenTypeChanged(screenType, selectedScreenNo);
        }
    }

    @Override
    public void connect(Device device, ConnState connState) {
        if (mConnStateListener != null) {
            mConnStateListener.connect(device, connState, null);
        }
    }

    @Override
    public void onChanged(Device device, VideoState videoState) {
        if (mVideoStateListener != null) {
            mVideoStateListener.onChanged(device, videoState, null);
        }
    }
}
