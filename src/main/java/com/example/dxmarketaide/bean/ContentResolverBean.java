package com.example.dxmarketaide.bean;

/**
 * One call-log entry: duration in seconds and date as "yyyy-MM-dd HH:mm:ss", both as text.
 */
public class ContentResolverBean {
    private String duration;
    private String date;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
