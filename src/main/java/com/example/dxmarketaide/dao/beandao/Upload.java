/*
 * ORMLite row holding the result of one dial until it is sent: call flags, duration, time, audio,
 * call type and way. Its key is not generated; the caller supplies it, and UploadDao's
 * createOrUpdate inserts a new row or overwrites the one already stored under that key. Because
 * the key is the TaskDetail id, each dialed number has at most one pending Upload at a time. The
 * constructor fills most columns; sessionId, endTime and blacklist are set only through their
 * setters.
 */
package com.example.dxmarketaide.dao.beandao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The outcome of one dial, kept until the server has it. Its key is the id of the TaskDetail that
 * was dialed, so a second dial of the same number replaces the row (UploadDao.insert).
 */
@DatabaseTable(tableName = "Upload")
public class Upload {
    /**
     * id = true makes this a caller-assigned primary key, so two Uploads built with the same
     * TaskDetail id name the same row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String phone;
    /**
     * Same meaning as TaskDetail.lastCallLong under a different column name, so copying between
     * the two classes must map the names by hand.
     */
    @DatabaseField
    private String calledLong;
    @DatabaseField
    private String lastCallTime;
    @DatabaseField
    private String isCalled;
    @DatabaseField
    private String isCollect;
    @DatabaseField
    private String isMsg;
    @DatabaseField
    private String isWechat;
    @DatabaseField
    private String gray;
    @DatabaseField
    private String audio;
    @DatabaseField
    private int taskId;
    @DatabaseField
    private int taskIdCompany;
    @DatabaseField
    private String type;
    @DatabaseField
    private String callWay;
    @DatabaseField
    private String isCall;
    /**
     * Not in the constructor; stays null unless set before saving.
     */
    @DatabaseField
    private String sessionId;
    /**
     * Not in the constructor; stays null unless set before saving.
     */
    @DatabaseField
    private String endTime;
    /**
     * Not in the constructor; stays null unless set before saving.
     */
    @DatabaseField
    private String blacklist;

    public Upload() {
    }

    /**
     * The key is the twelfth argument, placed between taskId and taskIdCompany; all three are
     * ints, so swapping them compiles and silently stores the row under the wrong key, e.g. new
     * Upload(..., taskId 3, detailId 17, taskIdCompany 0, ...) keys the row at 17.
     */
    public Upload(String name, String phone, String calledLong, String lastCallTime, String isCalled,
            String isCollect, String isMsg, String isWechat, String gray, String audio,
            int taskId, int id, int taskIdCompany, String type, String callWay,
            String isCall) {
        this.name = name;
        this.phone = phone;
        this.calledLong = calledLong;
        this.lastCallTime = lastCallTime;
        this.isCalled = isCalled;
        this.isCollect = isCollect;
        this.isMsg = isMsg;
        this.isWechat = isWechat;
        this.gray = gray;
        this.audio = audio;
        this.taskId = taskId;
        this.id = id;
        this.taskIdCompany = taskIdCompany;
        this.type = type;
        this.callWay = callWay;
        this.isCall = isCall;
    }

    /**
     * Returns the same value as getId, under a name that states what the key holds.
     */
    public int getTaskDetailId() {
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCalledLong() {
        return calledLong;
    }

    public void setCalledLong(String calledLong) {
        this.calledLong = calledLong;
    }

    public String getLastCallTime() {
        return lastCallTime;
    }

    public void setLastCallTime(String lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public String getIsCalled() {
        return isCalled;
    }

    public void setIsCalled(String isCalled) {
        this.isCalled = isCalled;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getIsMsg() {
        return isMsg;
    }

    public void setIsMsg(String isMsg) {
        this.isMsg = isMsg;
    }

    public String getIsWechat() {
        return isWechat;
    }

    public void setIsWechat(String isWechat) {
        this.isWechat = isWechat;
    }

    public String getGray() {
        return gray;
    }

    public void setGray(String gray) {
        this.gray = gray;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskIdCompany() {
        return taskIdCompany;
    }

    public void setTaskIdCompany(int taskIdCompany) {
        this.taskIdCompany = taskIdCompany;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCallWay() {
        return callWay;
    }

    public void setCallWay(String callWay) {
        this.callWay = callWay;
    }

    public String getIsCall() {
        return isCall;
    }

    public void setIsCall(String isCall) {
        this.isCall = isCall;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(String blacklist) {
        this.blacklist = blacklist;
    }
}
