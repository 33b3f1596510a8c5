/*
 * Nests one level deeper than the other answers: data is an object whose seaList field holds the
 * pools, so reaching a pool takes getData().getSeaList(). Either getter can return null when
 * nothing sets it, so both need checking before iterating.
 */
package com.example.dxmarketaide.bean;

import java.util.List;

/**
 * Answer of /task/seaList: {seaList: [{id, name, sumNum, quota}]}.
 */
public class TaskSeaListBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Wrapper whose only field is seaList.
     */
    public static class DataBean {
        private List<SeaListBean> seaList;

        public List<SeaListBean> getSeaList() {
            return seaList;
        }

        public void setSeaList(List<SeaListBean> seaList) {
            this.seaList = seaList;
        }

        /**
         * One pool. id, sumNum and quota are ints that read 0 when missing; name is text.
         */
        public static class SeaListBean {
            private int id;
            private String name;
            private int sumNum;
            private int quota;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getSumNum() {
                return sumNum;
            }

            public void setSumNum(int sumNum) {
                this.sumNum = sumNum;
            }

            public int getQuota() {
                return quota;
            }

            public void setQuota(int quota) {
                this.quota = quota;
            }
        }
    }
}
