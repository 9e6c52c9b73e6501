/*
 * Stand-in for the maker's SDK type com.velravik.video.sdk.platform.entity.RomCheckInfo: a device's
 * firmware and the newest one, with where to download it.
 */
package com.velravik.video.sdk.platform.entity;

public class RomCheckInfo {

    private final String deviceId;
    private String currentRomVersion;
    private final String newestRomVersion;
    private boolean hasUpdate;
    private final String romUrl;

    public RomCheckInfo(String deviceId, String currentRomVersion, String newestRomVersion, boolean hasUpdate,
                        String romUrl) {
        this.deviceId = deviceId;
        this.currentRomVersion = currentRomVersion;
        this.newestRomVersion = newestRomVersion;
        this.hasUpdate = hasUpdate;
        this.romUrl = romUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCurrentRomVersion() {
        return currentRomVersion;
    }

    public void setCurrentRomVersion(String currentRomVersion) {
        this.currentRomVersion = currentRomVersion;
    }

    public String getNewestRomVersion() {
        return newestRomVersion;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getRomUrl() {
        return romUrl;
    }
}
