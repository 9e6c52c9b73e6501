package com.velravik.ipc.player.listener;

import com.velravik.ipc.player.constant.VideoState;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Told where a player's video is.
 */
public interface OnVideoStateChangedListener {

    void onChanged(Device device, VideoState videoState);
}
