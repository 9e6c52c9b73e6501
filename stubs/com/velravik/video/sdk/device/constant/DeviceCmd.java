/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.constant.DeviceCmd: the device commands. */
package com.velravik.video.sdk.device.constant;

public enum DeviceCmd {
    reboot, formatSdcard, factoryReset, getDeviceDetail,
    getTimeInfo, setTimeInfo, getWifiInfo, getWifiList, setWifiInfo,
    getAlarmInfo, setAlarmInfo, getRecordPlan, setRecordPlan, getPowerFrequency, setPowerFrequency, updateRom,
    connect,
    getRecordList,
    recordPlayByVideoRaw,
    recordStop,
    recordAction,
    getIrregularLayoutInfo,
    getOrientation,
    setOrientation,
    setVideoQuality,
    setChannels,
    startVideo,
    stopVideo,
    startAudio,
    stopAudio,
    startTalk,
    stopTalk,
    setPTZ
}
