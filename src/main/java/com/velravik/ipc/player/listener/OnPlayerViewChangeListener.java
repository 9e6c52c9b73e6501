package com.velravik.ipc.player.listener;

/**
 * Told what a player's picture does: no frame in time, its size, its first frame.
 */
public interface OnPlayerViewChangeListener {

    void onVideoTimout();

    void onVideoSizeChange(int channel, int videoWidth, int videoHeight);

    void onVideoPlaying(String deviceId, int channel);
}
