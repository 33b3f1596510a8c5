/*
 * Holds the pool import answer as a list of phone and name pairs in data. An empty list and a
 * missing one differ: an empty list set by the parser stays empty, while data that nothing sets
 * stays null.
 */
package com.example.dxmarketaide.bean;

import java.util.List;

/**
 * Answer of /task/seaImport: the numbers taken out of the pool, [{phone, name}].
 */
public class TaskSeaImportBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Both fields are text, so a phone keeps any leading zero or plus sign.
     */
    public static class DataBean {
        private String phone;
        private String name;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
