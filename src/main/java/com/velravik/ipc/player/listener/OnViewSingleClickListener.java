package com.velravik.ipc.player.listener;

/**
 * Told of a single tap on the one window shown.
 */
public interface OnViewSingleClickListener {

    void onViewSingleClick();
}
