package com.velravik.ipc.player;

import android.content.Context;
import android.util.AttributeSet;

import com.velravik.ipc.player.constant.ChannelChangeState;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.listener.OnChannelChangeStateListener;
import com.velravik.video.interf.MulPlayerInterf;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;

import java.io.File;

/**
 * Plays the picture a DVR or NVR makes of several of its channels. Setting the channels ends the
 * video shown and asks the device for the new picture; its listener hears CHANGING, then SUCCESS
 * or FAIL, and starts the video again.
 */
public class MulDanaDvrNvrPlayer extends MulPlayerInterf {

    private OnChannelChangeStateListener mChannelListener;
    /** Grows with each change of the channels; an answer to an older one is dropped. */
    private int mChannelRequest;

    public MulDanaDvrNvrPlayer(Context context) {
        super(context);
    }

    public MulDanaDvrNvrPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChannelChangeStateListener(OnChannelChangeStateListener listener) {
        mChannelListener = listener;
    }

    /** The channels of a layout, its cells row by row (0 an empty one). */
    public void setChannels(int[][] layout) {
        int count = 0;
        for (int[] row : layout) {
            count += row.length;
        }
        int[] cells = new int[count];
        int cell = 0;
        for (int[] row : layout) {
            for (int channel : row) {
                cells[cell++] = channel;
            }
        }
        changeChannels(cells);
    }

    /** The channels to stream; none given keeps those streamed. */
    public void setChananels(int[] channels) {
        changeChannels(channels == null ? mChannels : channels);
    }

    /** Not connected yet, it connects first; the channels are set once it is. */
    private void changeChannels(final int[] channels) {
        if (mConnState != ConnState.CONN_SUCCESS) {
            if (mConnState != ConnState.CONN_PRE && mConnState != ConnState.CONN_ING && mConnection != null) {
                prepare();
            }
            return;
        }
        if (mVideoState != VideoState.IDLE) {
            mPlayer.stop(false);
            mConnection.stopVideo(0, mPlayer, NONE);
            mVideoState = VideoState.IDLE;
        }
        final int request = ++mChannelRequest;
        final int generation = mGeneration;
        channelState(channels, ChannelChangeState.CHANGING);
        mConnection.setChannels(0, channels, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                if (request == mChannelRequest && generation == mGeneration) {
                    mChannels = channels;
                    channelState(channels, ChannelChangeState.SUCCESS);
                }
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                if (request == mChannelRequest && generation == mGeneration) {
                    channelState(channels, ChannelChangeState.FAIL);
                }
            }
        });
    }

    private void channelState(int[] channels, ChannelChangeState state) {
        if (mChannelListener != null) {
            mChannelListener.onChanged(mDevice.getDeviceId(), channels, state);
        }
    }

    /**
     * Starts the video of the channels set; the streams named are the device's, stream 0 its
     * picture of them.
     */
    public void start(int[] streams) {
        startVideo();
    }

    /** A snapshot of the picture; false when none was saved, as while no video plays unless forced. */
    public boolean screenSnapShot(String path, ScreenType screenType, boolean broadcast, boolean simpleChannel,
                                  boolean force) {
        if (!force && mVideoState != VideoState.PLAYING) {
            return false;
        }
        mPlayer.screenShot(path, simpleChannel, broadcast);
        return new File(path).isFile();
    }
}
