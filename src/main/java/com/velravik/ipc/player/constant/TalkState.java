package com.velravik.ipc.player.constant;

/**
 * Whether the phone talks to the device through a player.
 */
public enum TalkState {
    IDLE, RUNNING
}
