package com.velravik.cloud.constant;

/** The kind of device that the cloud module serves. */
public enum SupportType {
    IPCAM
}
