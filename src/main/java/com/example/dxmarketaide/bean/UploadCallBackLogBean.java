/*
 * Two levels: the BaseBean envelope, then data with callLong and time. callLong is an int and
 * cannot hold a fraction of a second; time stays text for the caller to parse.
 */
package com.example.dxmarketaide.bean;

/**
 * Answer of /task/uploadCallBackLog: call length in whole seconds and the bind time.
 */
public class UploadCallBackLogBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Reads 0 both for a zero-length call and when the answer omits the value.
         */
        private int callLong;
        private String time;

        public int getCallLong() {
            return callLong;
        }

        public void setCallLong(int callLong) {
            this.callLong = callLong;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
