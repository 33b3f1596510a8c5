package com.example.dxmarketaide.custom;

/**
 * EventBus message between screens: dataA names the event (e.g. "添加任务", "收藏成功"), dataB carries
 * its value.
 */
public class AnyEventType {
    private String dataA;
    private String dataB;

    public AnyEventType(String dataA, String dataB) {
        this.dataA = dataA;
        this.dataB = dataB;
    }

    public String getDataA() {
        return dataA;
    }

    public String getDataB() {
        return dataB;
    }
}
