package com.velravik.ipc.player.constant;

/**
 * One of the four player windows.
 */
public enum ScreenBit {
    FIRST, SECOND, THIRD, FOURTH;

    /** The window at the index, 0 to 3. */
    public static ScreenBit getType(int index) {
        return values()[index];
    }
}
