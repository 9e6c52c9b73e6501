package com.velravik.ipc.player.constant;

/**
 * Where a player's connection to its device is: about to connect, connecting, connected, failed,
 * or broken.
 */
public enum ConnState {
    CONN_PRE, CONN_ING, CONN_SUCCESS, CONN_FIAL, ERROR
}
