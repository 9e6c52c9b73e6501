package com.velravik.ipc.player.constant;

/**
 * Where a player's video is: asked for, running (the device streams), playing (a frame shows),
 * stopping, stopped, or failed to start or stop.
 */
public enum VideoState {
    IDLE, CONN_ING, RUNNING, PLAYING, STOPING, STOP_FAIL, START_FAIL
}
