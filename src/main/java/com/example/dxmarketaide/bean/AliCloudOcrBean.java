/*
 * Holds the parsed OCR answer: success marks the call's outcome, and ret lists the recognised
 * lines, each reduced to its text.
 */
package com.example.dxmarketaide.bean;

import java.util.List;

/**
 * Answer of the OCR service: {"success":true,"ret":[{"word":"…"},…]}, one entry per recognised line.
 */
public class AliCloudOcrBean {
    private boolean success;
    private List<RetBean> ret;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<RetBean> getRet() {
        return ret;
    }

    public void setRet(List<RetBean> ret) {
        this.ret = ret;
    }

    /**
     * One recognised line; word is the only field kept for it.
     */
    public static class RetBean {
        private String word;

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }
    }
}
