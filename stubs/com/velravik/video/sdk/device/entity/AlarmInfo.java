/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.entity.AlarmInfo: detection levels 0 (off) to 3 (high). */
package com.velravik.video.sdk.device.entity;

public class AlarmInfo {

    private int motionDetect;
    private int soundDetect;

    public int getMotionDetect() {
        return motionDetect;
    }

    public void setMotionDetect(int motionDetect) {
        this.motionDetect = motionDetect;
    }

    public int getSoundDetect() {
        return soundDetect;
    }

    public void setSoundDetect(int soundDetect) {
        this.soundDetect = soundDetect;
    }
}
