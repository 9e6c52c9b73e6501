package com.velravik.video.sdk.cloud.storage;

import com.velravik.video.sdk.cloud.storage.constant.UseType;
import com.velravik.video.sdk.cloud.storage.entity.CloudInfo;

/** Tests only: puts a billing server in the stand-in's place on which the device has paid until a time. */
public final class PaidBilling {

    private PaidBilling() {
    }

    /** The stand-in's own billing back: unpaid for every device. */
    public static void unpaid() {
        Billing.sBilling = new Billing();
    }

    public static void pay(final String deviceId, final long until) {
        Billing.sBilling = new Billing() {
            @Override
            protected CloudInfo paidService(String id) {
                return id.equals(deviceId) ? new CloudInfo(id, UseType.USED, until) : null;
            }
        };
    }
}
