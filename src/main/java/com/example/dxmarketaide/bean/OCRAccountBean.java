package com.example.dxmarketaide.bean;

/**
 * Answer of /task/OCRAccount: the app code that authorises the OCR request.
 */
public class OCRAccountBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String appCode;

        public String getAppCode() {
            return appCode;
        }

        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }
    }
}
