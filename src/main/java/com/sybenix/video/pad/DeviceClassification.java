package com.sybenix.video.pad;

/**
 * initData only accepts IPC and NORMAL_DVR_NVR; IRREGULAR_DVR_NVR makes it throw.
 */
public enum DeviceClassification
{
	//ipc设备
	IPC,

	//dvr+nvr设备
	NORMAL_DVR_NVR,

	//非正常的dvr+nvr设备
	IRREGULAR_DVR_NVR
}
