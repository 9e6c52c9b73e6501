/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.PlatformCmd: the platform calls. */
package com.velravik.video.sdk.platform.constant;

public enum PlatformCmd {
    login, getDeviceList, getDeviceDetailInfo, setDeviceAlias, checkDeviceRomVersion, getDeviceAddState,
    getDeviceOtherInfo, getSystemMsgList,
    getUserInfo,
    getUserInfos,
    getAlarmMsgList,
    setPushMsgRead,
    getDeviceServers,
    getCloudRecordPlayInfo,
    getCloudRecordList,
    getOrderUrl
}
