/*
 * Describes a device seen nearby by its mac and a voltage reading. equals and hashCode use only
 * mac, so a set keeps one entry per mac while vol can change. A null mac equals another null mac.
 */
package com.dc.bm6_ancel.mvp.model;

import java.util.Objects;

public class NearByDevice {
    private String mac;
    private float vol;

    public NearByDevice(String mac) {
        this.mac = mac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        NearByDevice device = (NearByDevice) o;
        return Objects.equals(mac, device.mac);
    }

    public String getMac() {
        return mac;
    }

    public float getVol() {
        return vol;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mac);
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setVol(float vol) {
        this.vol = vol;
    }
}
