/* Stand-in for the maker's SDK type com.velravik.video.sdk.platform.constant.PlatformCmd: the platform calls. */
package com.velravik.video.sdk.platform.constant;

public enum PlatformCmd {
    login, getDeviceList, getDeviceDetailInfo, setDeviceAlias, checkDeviceRomVersion, getDeviceAddState,
    getDeviceOtherInfo, getSystemMsgList,
    getUserInfo,
    getVerificationCode,
    checkVerificationCode,
    setPassword,
    modifyPassword,
    modifyUserAlias,
    getCountryCodes,
    getAppManualUrl,
    getUserInfos,
    addDevice,
    shareDevice,
    deleteDeviceShare,
    getDeviceShareList,
    logout,
    getAlarmMsgList,
    setPushMsgRead,
    getDeviceServers,
    getCloudRecordPlayInfo,
    getClientVersionInfo,
    getCloudRecordList,
    getOrderUrl
}
