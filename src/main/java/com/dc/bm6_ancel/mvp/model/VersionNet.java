/*
 * Holds the firmware type, firmware version and serial number as strings. getFirmwareVersionFloat
 * turns the version string into a number for comparison.
 */
package com.dc.bm6_ancel.mvp.model;

import android.text.TextUtils;

public class VersionNet {
  //系列产品型号
  private String firmwareType;
  //系列产品固件版本
  private String firmwareVersion;
  //查询的设备序列号
  private String serialNo;

  public String getFirmwareType() {
    return firmwareType;
  }

  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  /**
   * A null or empty version gives 0. Otherwise the text is parsed directly, e.g. "1.25" gives
   * 1.25f, and text that is not a number throws NumberFormatException.
   */
  public float getFirmwareVersionFloat() {
    if(TextUtils.isEmpty(firmwareVersion)) return 0;
    return Float.parseFloat(firmwareVersion);
  }

  public String getSerialNo() {
    return serialNo;
  }

  public void setFirmwareType(String firmwareType) {
    this.firmwareType = firmwareType;
  }

  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public void setSerialNo(String serialNo) {
    this.serialNo = serialNo;
  }
}
