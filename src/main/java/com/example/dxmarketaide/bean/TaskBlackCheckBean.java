package com.example.dxmarketaide.bean;

import java.util.List;

/**
 * Answer of /task/blackCheck: the numbers that are on the blacklist.
 */
public class TaskBlackCheckBean extends BaseBean {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
