/*
 * Copies a firmware update status (device id, state, total and received size) into an event object
 * that can be posted. toString gives a compact form with received before total, such as
 * RomUpdate{id, state, 512/2048}.
 */
package com.sybenix.video.device.entities;

import com.velravik.rom.update.domain.RomUpdateInfo;

/** EventBus event: a device's firmware update moved on. */
public class RomUpdate extends RomUpdateInfo {

    public RomUpdate(RomUpdateInfo info) {
        super(info.getDeviceId(), info.getRomUpdateState(), info.getTotalSize(), info.getReceivedSize());
    }

    @Override
    public String toString() {
        return "RomUpdate{" + getDeviceId() + ", " + getRomUpdateState() + ", " + getReceivedSize() + "/"
                + getTotalSize() + "}";
    }
}
