/*
 * Holds a device address, a flag character, a numeric version and a product type string as plain
 * properties with no logic.
 */
package com.dc.bm6_ancel.mvp.model;

/**
 * 设备信息
 */
public class VersionBean {
  private String mac;
  /**
   * A boxed Character, so getFlag returns null until a flag is set.
   */
  private Character flag;
  private float version;
  private String pType;

  public Character getFlag() {
    return flag;
  }

  public String getMac() {
    return mac;
  }

  public float getVersion() {
    return version;
  }

  public String getpType() {
    return pType;
  }

  public void setFlag(Character flag) {
    this.flag = flag;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setVersion(float version) {
    this.version = version;
  }

  public void setpType(String pType) {
    this.pType = pType;
  }
}
