/*
 * Part of the stand-in world: the billing server of cloud storage, which knows the service paid
 * for each device. Cloud storage is bought and nothing can be bought here, so it answers unpaid
 * for every device; only a test puts another answer in its place (sBilling, in this package).
 */
package com.velravik.video.sdk.cloud.storage;

import com.velravik.video.sdk.cloud.storage.entity.CloudInfo;

public class Billing {

    static Billing sBilling = new Billing();

    /** The service paid for the device, or null when none was. */
    public static CloudInfo serviceOf(String deviceId) {
        return sBilling.paidService(deviceId);
    }

    protected CloudInfo paidService(String deviceId) {
        return null;
    }
}
