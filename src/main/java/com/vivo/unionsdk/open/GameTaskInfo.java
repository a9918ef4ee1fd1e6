/*
 * Mutable description of one game task. The id, type and status are fixed at construction, while
 * progress, parts, remaining time, reminder times and extra parameters are set afterwards through
 * setters. The object stores whatever values it is given; the constructor's javadoc names type "3"
 * as the one that needs remindTimes.
 */
package com.vivo.unionsdk.open;

import java.util.Map;

public class GameTaskInfo {

    private final String id;
    private final String type;
    private final String status;
    private int progress;
    /**
     * Stored as given; how it relates to totalPart is up to the caller.
     */
    private int currentPart;
    private int totalPart;
    private long leftTime;
    /**
     * Kept by reference: getRemindTimes returns the same array that was passed in, so later
     * changes made by the caller show up here.
     */
    private long[] remindTimes;
    /**
     * Null until setExtraParams is called; like remindTimes, the map is kept and returned by
     * reference.
     */
    private Map<String, String> extraParams;

    /**
     * @param type   "3" 为离线提醒任务, 需要 remindTimes
     * @param status "start", "end" 或 "fail"
     */
    public GameTaskInfo(String id, String type, String status) {
        this.id = id;
        this.type = type;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public int getTotalPart() {
        return totalPart;
    }

    public void setTotalPart(int totalPart) {
        this.totalPart = totalPart;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public long[] getRemindTimes() {
        return remindTimes;
    }

    public void setRemindTimes(long[] remindTimes) {
        this.remindTimes = remindTimes;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}
