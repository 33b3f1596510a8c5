package com.example.dxmarketaide.dao.beandao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A call task. sign is the saved list position, calledNum/graySize the row count and the count of
 * marked rows. mission is null for a personal task; a company task has mission, taskCompanyType
 * ("否" for an evenly shared task, which takes no more numbers) and taskIdCompany (the server's task id).
 */
@DatabaseTable(tableName = "Task")
public class Task {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String taskName;
    @DatabaseField
    private String sign;
    @DatabaseField
    private String calledNum;
    @DatabaseField
    private String graySize;
    @DatabaseField
    private String mission;
    @DatabaseField
    private String taskCompanyType;
    @DatabaseField
    private String taskIdCompany;

    public Task() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCalledNum() {
        return calledNum;
    }

    public void setCalledNum(String calledNum) {
        this.calledNum = calledNum;
    }

    public String getGraySize() {
        return graySize;
    }

    public void setGraySize(String graySize) {
        this.graySize = graySize;
    }

    public String getMission() {
        return mission;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public String getTaskCompanyType() {
        return taskCompanyType;
    }

    public void setTaskCompanyType(String taskCompanyType) {
        this.taskCompanyType = taskCompanyType;
    }

    public String getTaskIdCompany() {
        return taskIdCompany;
    }

    public void setTaskIdCompany(String taskIdCompany) {
        this.taskIdCompany = taskIdCompany;
    }
}
