package com.example.dxmarketaide.bean;

/**
 * Answer whose data is plain text, e.g. the id echoed by /task/uploadCallLog.
 */
public class AgentRuleBean extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
