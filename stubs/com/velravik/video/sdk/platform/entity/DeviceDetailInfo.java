/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.entity.DeviceDetailInfo. */
package com.velravik.video.sdk.platform.entity;

public class DeviceDetailInfo {

    private final String alias;
    private final String ownerAccount;

    public DeviceDetailInfo(String alias, String ownerAccount) {
        this.alias = alias;
        this.ownerAccount = ownerAccount;
    }

    public String getAlias() {
        return alias;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }
}
