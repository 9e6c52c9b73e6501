/* Stand-in for the maker's SDK type com.velravik.video.comm.entity.AppType: which app asks. */
package com.velravik.video.comm.entity;

public enum AppType {
    ANDROID_HD
}
