/*
 * Stand-in for the maker's SDK type com.velravik.video.sdk.device.entity.RecordPlan: when a channel
 * records. planNo 0 is a plan the device does not hold yet; it numbers it when the plan is set.
 */
package com.velravik.video.sdk.device.entity;

import com.velravik.video.sdk.device.constant.RecordPlanState;

import java.io.Serializable;

public class RecordPlan implements Serializable {

    private int planNo;
    private String startTime;
    private String endTime;
    private boolean[] week;
    private RecordPlanState status;

    public int getPlanNo() {
        return planNo;
    }

    public void setPlanNo(int planNo) {
        this.planNo = planNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean[] getWeek() {
        return week;
    }

    public void setWeek(boolean[] week) {
        this.week = week;
    }

    public RecordPlanState getStatus() {
        return status;
    }

    public void setStatus(RecordPlanState status) {
        this.status = status;
    }
}
