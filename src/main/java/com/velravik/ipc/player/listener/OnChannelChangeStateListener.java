package com.velravik.ipc.player.listener;

import com.velravik.ipc.player.constant.ChannelChangeState;

/**
 * Told where a change of the channels a DVR or NVR streams is.
 */
public interface OnChannelChangeStateListener {

    void onChanged(String deviceId, int[] channels, ChannelChangeState channelChangeState);
}
