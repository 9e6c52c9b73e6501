package com.velravik.ipc.player.constant;

/**
 * How many player windows show: one, four, or the many of a DVR's or NVR's layout.
 */
public enum ScreenType {
    ONE, FOUR, MULTI
}
