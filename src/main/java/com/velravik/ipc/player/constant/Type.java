package com.velravik.ipc.player.constant;

/**
 * The kinds of multi-channel players, each with its main channel.
 */
public enum Type {
    DVR_NVR(0), DVR1_NVR1(1), DVR2_NVR2(2), DVR_NVR_IRREGULAR(0);

    private final int value;

    Type(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
