package com.velravik.ipc.player.listener;

import com.velravik.ipc.player.constant.AudioState;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Told whether a player plays its device's sound.
 */
public interface OnAudioStateChangedListener {

    void onChanged(Device device, AudioState audioState);
}
