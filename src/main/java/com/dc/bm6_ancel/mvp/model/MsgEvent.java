package com.dc.bm6_ancel.mvp.model;

/**
 * Event posted on the EventBus: a code from Events, the device it concerns and its payload.
 */
public class MsgEvent<T> {
    public String mac;
    public int type;
    public T data;

    public MsgEvent(int type) {
        this.type = type;
    }

    public MsgEvent(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public MsgEvent(String mac, int type, T data) {
        this.mac = mac;
        this.type = type;
        this.data = data;
    }
}
