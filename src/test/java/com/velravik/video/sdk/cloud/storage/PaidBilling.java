package com.velravik.video.sdk.cloud.storage;

import com.velravik.video.sdk.cloud.storage.constant.UseType;
import com.velravik.video.sdk.cloud.storage.entity.CloudInfo;

import java.util.HashMap;
import java.util.Map;

/** Tests only: puts a billing server in the stand-in's place on which devices have paid until a time. */
public final class PaidBilling {

    private static final Map<String, Long> sPaidUntil = new HashMap<>();

    private PaidBilling() {
    }

    /** The stand-in's own billing back: unpaid for every device. */
    public static void unpaid() {
        sPaidUntil.clear();
        Billing.sBilling = new Billing();
    }

    /** The device has paid until the time; what other devices paid stands. */
    public static void pay(String deviceId, long until) {
        sPaidUntil.put(deviceId, until);
        Billing.sBilling = new Billing() {
            @Override
            protected CloudInfo paidService(String id) {
                Long paidUntil = sPaidUntil.get(id);
                return paidUntil == null ? null : new CloudInfo(id, UseType.USED, paidUntil);
            }
        };
    }
}
