/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.entity.TimeInfo: a device's clock, in seconds. */
package com.velravik.video.sdk.device.entity;

import java.util.TimeZone;

public class TimeInfo {

    private long nowTime;
    private String timeZone;
    private String ntpServer1;
    private String ntpServer2;

    public TimeInfo(long nowTime, String timeZone, String ntpServer1, String ntpServer2) {
        this.nowTime = nowTime;
        this.timeZone = timeZone;
        this.ntpServer1 = ntpServer1;
        this.ntpServer2 = ntpServer2;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(timeZone);
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getNtpServer1() {
        return ntpServer1;
    }

    public String getNtpServer2() {
        return ntpServer2;
    }
}
