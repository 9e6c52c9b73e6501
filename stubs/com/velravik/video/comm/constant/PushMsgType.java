/* Stand-in for the maker's SDK type com.velravik.video.comm.constant.PushMsgType: what a push message reports; num is its code. */
package com.velravik.video.comm.constant;

public enum PushMsgType {
    MOTION(1), SOUND(2), INFRARED(3), OTHER(4), DOOR_MAGNETIC_OPEN(12), GLASS_BROKEN(13), VISITOR(15),
    LOW_BATTERY(17), PASSWD_INCORRECT(18), SOS(19), DEV_OFFLINE(21), DEV_ONLINE(22), BATTERY_POWERED(23),
    VLOST(32), VMASK(33), DISKFULL(34), DISKERR(35), DISK_NO_FORMAT(36), SYSTEM(99);

    private final int num;

    PushMsgType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
