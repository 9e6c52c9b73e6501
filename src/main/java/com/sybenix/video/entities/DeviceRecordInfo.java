package com.sybenix.video.entities;

/**
 * A recording on a device's storage, as the history screen lists it.
 */
public class DeviceRecordInfo {
}
