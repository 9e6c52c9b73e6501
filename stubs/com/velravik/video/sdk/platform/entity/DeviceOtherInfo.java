/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.entity.DeviceOtherInfo: a device's model, maker and photo. */
package com.velravik.video.sdk.platform.entity;

public class DeviceOtherInfo {

    private final String deviceId;
    private final String productCode;
    private final String facName;
    private final String photoPath;

    public DeviceOtherInfo(String deviceId, String productCode, String facName, String photoPath) {
        this.deviceId = deviceId;
        this.productCode = productCode;
        this.facName = facName;
        this.photoPath = photoPath;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getFacName() {
        return facName;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
