/*
 * Carries the binding answer; sessionId inside data is its only payload.
 */
package com.example.dxmarketaide.bean;

/**
 * Answer of /task/bindCallBack and /task/queryCallBackStatus.
 */
public class BindCallBackBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nested so that the JSON shape {data:{sessionId}} maps field for field.
     */
    public static class DataBean {
        private String sessionId;

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }
}
