package com.sybenix.video.device.engine;

/** A screen that puts another device or channel into one of its video screens. */
public interface IChangeSource {

    /** Puts the device or channel at the position into the given screen (a ScreenBit or a screen number). */
    void changeSource(Object screen, int position);
}
