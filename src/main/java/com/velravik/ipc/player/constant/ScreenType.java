package com.velravik.ipc.player.constant;

/**
 * How many player windows show: one, or four.
 */
public enum ScreenType {
    ONE, FOUR
}
