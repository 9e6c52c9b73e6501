package com.velravik.ipc.player.listener;

import android.view.View;

/**
 * Told of a single tap and of a double tap on a view.
 */
public interface OnDoubleClickListener {

    void OnSingleClick(View view);

    void OnDoubleClick(View view);
}
