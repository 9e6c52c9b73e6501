package com.sybenix.video.device.callback;

/**
 * What a time line asks of its player; times are milliseconds from the start of the day shown.
 */
public interface OnControllListener {

    void onPlayVideo(long startTime);

    void onStopVideo();
}
