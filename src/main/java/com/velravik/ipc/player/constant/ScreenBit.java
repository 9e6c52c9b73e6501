package com.velravik.ipc.player.constant;

/**
 * One of the four player windows.
 */
public enum ScreenBit {
    FIRST, SECOND, THIRD, FOURTH
}
