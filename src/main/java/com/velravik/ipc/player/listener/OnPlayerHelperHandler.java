package com.velravik.ipc.player.listener;

/**
 * Asked by a player how to stream.
 */
public interface OnPlayerHelperHandler {

    /** 1 to 100. */
    int getVideoQuality();
}
