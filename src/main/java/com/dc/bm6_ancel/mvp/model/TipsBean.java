package com.dc.bm6_ancel.mvp.model;

/**
 * One page of the Bluetooth help: the id of its image.
 */
public class TipsBean {
    private int id;

    public TipsBean(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
