/*
 * Stores one voltage sample as an index, a voltage and a time; it is Serializable so samples can
 * be passed along with other objects.
 */
package com.dc.bm6_ancel.mvp.model;

import java.io.Serializable;

/**
 * 电压测试点
 */
public class VoltPoint implements Serializable {
  private int index;
  private float voltage;
  private long time;

  public VoltPoint() {
  }

  /**
   * The constructor stores the three values as given, without checks; the no-argument constructor
   * leaves them at 0.
   */
  public VoltPoint(int index, float voltage, long time) {
    this.index = index;
    this.voltage = voltage;
    this.time = time;
  }

  public int getIndex() {
    return index;
  }

  public long getTime() {
    return time;
  }

  public float getVoltage() {
    return voltage;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setVoltage(float voltage) {
    this.voltage = voltage;
  }
}
