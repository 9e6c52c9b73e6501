package com.velravik.ipc.player.constant;

/**
 * Whether a player plays its device's sound.
 */
public enum AudioState {
    IDLE, RUNNING
}
