/*
 * ORMLite row for one phone number inside a local task, linked to its Task through taskId. Flags
 * are strings, while isDial, taskId and taskIdCompany are ints that TaskDetailDao compares
 * directly. The row id is generated on insert and later serves as the key of the matching Upload
 * row. The full constructor sets every column except id and name, which are filled in by the
 * database and by setName.
 */
package com.example.dxmarketaide.dao.beandao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One number of a task. Flags are "是"/"否"; gray "是" marks the number as done. lastCallTime "0"
 * means no call yet (the list then shows num, the server's called count). isDial is 1 once dialed.
 */
@DatabaseTable(tableName = "TaskDetail")
public class TaskDetail {
    /**
     * Set by dao.create; also used as the Upload row's id for this number.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String isCollect;
    @DatabaseField
    private String isMsg;
    @DatabaseField
    private String isWechat;
    @DatabaseField
    private String isCalled;
    @DatabaseField
    private String lastCallTime;
    @DatabaseField
    private String lastCallLong;
    @DatabaseField
    private String num;
    /**
     * TaskDetailDao filters on the exact strings "是" and "否", so any other value is counted by
     * neither query.
     */
    @DatabaseField
    private String gray;
    /**
     * Holds the local Task's generated id; TaskDetailDao selects a task's numbers by this column.
     */
    @DatabaseField
    private int taskId;
    /**
     * TaskDetailDao.queryIsDialSize compares this with the int 0, so undialed rows must keep
     * exactly 0.
     */
    @DatabaseField
    private int isDial;
    /**
     * Stored as an int here, while Task keeps the same value as a String, so callers convert
     * between them.
     */
    @DatabaseField
    private int taskIdCompany;
    @DatabaseField
    private String isCall;
    /**
     * Not part of the full constructor; rows built with it keep a null name until setName is
     * called.
     */
    @DatabaseField
    private String name;

    /**
     * ORMLite needs the no-argument constructor to build rows read from the table.
     */
    public TaskDetail() {
    }

    /**
     * The id stays 0 until TaskDetailDao.insert stores the row and ORMLite fills in the generated
     * id.
     */
    public TaskDetail(String phone, String isCollect, String isMsg, String isWechat, String isCalled,
            String lastCallTime, String lastCallLong, String num, String gray, int taskId,
            int isDial, int taskIdCompany, String isCall) {
        this.phone = phone;
        this.isCollect = isCollect;
        this.isMsg = isMsg;
        this.isWechat = isWechat;
        this.isCalled = isCalled;
        this.lastCallTime = lastCallTime;
        this.lastCallLong = lastCallLong;
        this.num = num;
        this.gray = gray;
        this.taskId = taskId;
        this.isDial = isDial;
        this.taskIdCompany = taskIdCompany;
        this.isCall = isCall;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getIsCalled() {
        return isCalled;
    }

    public void setIsCalled(String isCalled) {
        this.isCalled = isCalled;
    }

    public String getLastCallTime() {
        return lastCallTime;
    }

    public void setLastCallTime(String lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public String getLastCallLong() {
        return lastCallLong;
    }

    public void setLastCallLong(String lastCallLong) {
        this.lastCallLong = lastCallLong;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getGray() {
        return gray;
    }

    public void setGray(String gray) {
        this.gray = gray;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getIsDial() {
        return isDial;
    }

    public void setIsDial(int isDial) {
        this.isDial = isDial;
    }

    public int getTaskIdCompany() {
        return taskIdCompany;
    }

    public void setTaskIdCompany(int taskIdCompany) {
        this.taskIdCompany = taskIdCompany;
    }

    public String getIsCall() {
        return isCall;
    }

    public void setIsCall(String isCall) {
        this.isCall = isCall;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
