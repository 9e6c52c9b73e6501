package com.sybenix.video.device.entities;

import com.velravik.video.sdk.device.constant.Orientation;

/**
 * The video settings chosen on the quality screen: how the camera turns its picture, and its
 * quality, 1 to 100. Posted through EventBus to the screen that plays the camera.
 */
public class OrientationControl {

    private final Orientation orientation;
    private final int videoQuality;

    public OrientationControl(Orientation orientation, int videoQuality) {
        this.orientation = orientation;
        this.videoQuality = videoQuality;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public int getVideoQuality() {
        return videoQuality;
    }
}
