package com.velravik.ipc.player.constant;

/**
 * Whether a player's picture is zoomed.
 */
public enum ZoomState {
    NONE, ZOOM
}
