/*
 * Stand-in for the maker's SDK device record (com.velravik.video.sdk.platform.entity.Device): what
 * the platform server tells of one device. The stand-in world fills it from standin.json.
 */
package com.velravik.video.sdk.platform.entity;

import com.velravik.video.sdk.cloud.storage.constant.CloudRecordStorageType;
import com.velravik.video.sdk.cloud.storage.entity.CloudInfo;
import com.velravik.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.ProductType;
import com.velravik.video.sdk.platform.constant.ShareType;

import java.io.Serializable;
import java.util.List;

public class Device implements Serializable {

    public Device() {
    }

    /** A copy of the record. */
    public Device(Device other) {
        deviceId = other.deviceId;
        alias = other.alias;
        location = other.location;
        netmask = other.netmask;
        ownerAlias = other.ownerAlias;
        p2pPort = other.p2pPort;
        ip = other.ip;
        getType = other.getType;
        deviceType = other.deviceType;
        channelNum = other.channelNum;
        onlineType = other.onlineType;
        ownerAccount = other.ownerAccount;
        shareType = other.shareType;
        sn = other.sn;
        supportNetworkConfigureMethods = other.supportNetworkConfigureMethods;
        features = other.features;
        collectionType = other.collectionType;
        productType = other.productType;
        apiVersion = other.apiVersion;
        cloudInfo = other.cloudInfo;
        cloudStateInfo = other.cloudStateInfo;
    }

    /** How the cloud keeps the device's recordings: the stand-in cloud keeps them all as files. */
    public CloudRecordStorageType getStreamType() {
        return CloudRecordStorageType.FILE_STORAGE;
    }

    /** Owned by the account, whether or not it is shared with others. */
    public boolean isMyDevice() {
        return getGetType() != GetType.SHARE_WITH_ME;
    }

    /** The commands this device answers. */
    public Connection getConnection() {
        return new Connection(deviceId);
    }

    private String deviceId;
    private String alias;
    private String location;
    private String netmask;
    private String ownerAlias;
    private int p2pPort;
    private String ip;
    private GetType getType;
    private DeviceType deviceType;
    private int channelNum;
    private OnlineType onlineType;
    private String ownerAccount;
    private ShareType shareType;
    private String sn;
    private List<String> supportNetworkConfigureMethods;
    private List<String> features;
    private int collectionType;
    private ProductType productType;
    private String apiVersion;
    private CloudInfo cloudInfo;
    private CloudStateInfo cloudStateInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getOwnerAlias() {
        return ownerAlias;
    }

    public void setOwnerAlias(String ownerAlias) {
        this.ownerAlias = ownerAlias;
    }

    public int getP2pPort() {
        return p2pPort;
    }

    public void setP2pPort(int p2pPort) {
        this.p2pPort = p2pPort;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public GetType getGetType() {
        return getType;
    }

    public void setGetType(GetType getType) {
        this.getType = getType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public OnlineType getOnlineType() {
        return onlineType;
    }

    public void setOnlineType(OnlineType onlineType) {
        this.onlineType = onlineType;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public List<String> getSupportNetworkConfigureMethods() {
        return supportNetworkConfigureMethods;
    }

    public void setSupportNetworkConfigureMethods(List<String> supportNetworkConfigureMethods) {
        this.supportNetworkConfigureMethods = supportNetworkConfigureMethods;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public CloudInfo getCloudInfo() {
        return cloudInfo;
    }

    public void setCloudInfo(CloudInfo cloudInfo) {
        this.cloudInfo = cloudInfo;
    }

    public CloudStateInfo getCloudStateInfo() {
        return cloudStateInfo;
    }

    public void setCloudStateInfo(CloudStateInfo cloudStateInfo) {
        this.cloudStateInfo = cloudStateInfo;
    }
}
