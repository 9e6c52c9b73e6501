package com.velravik.ipc.player.constant;

/**
 * Where a change of the channels a DVR or NVR streams is.
 */
public enum ChannelChangeState {
    CHANGING, SUCCESS, FAIL
}
