/*
 * Holds one page of trips together with a total fee, a total mileage and counts for types 0, 1 and
 * 2. All members are plain getters and setters, so nothing here keeps the totals or counts in step
 * with list; whoever fills the object must set them consistently.
 */
package com.dc.bm6_ancel.mvp.model;

import java.util.List;

public class TripPageBean {
  private List<TravelBean> list;
  private float totalFee;
  private float totalMileage;
  /**
   * Each count is read and written on its own; nothing here computes them from list.
   */
  private int type0Num;
  private int type1Num;
  private int type2Num;

  public List<TravelBean> getList() {
    return list;
  }

  public float getTotalFee() {
    return totalFee;
  }

  public float getTotalMileage() {
    return totalMileage;
  }

  public int getType0Num() {
    return type0Num;
  }

  public int getType1Num() {
    return type1Num;
  }

  public int getType2Num() {
    return type2Num;
  }

  public void setList(List<TravelBean> list) {
    this.list = list;
  }

  public void setTotalFee(float totalFee) {
    this.totalFee = totalFee;
  }

  public void setTotalMileage(float totalMileage) {
    this.totalMileage = totalMileage;
  }

  public void setType0Num(int type0Num) {
    this.type0Num = type0Num;
  }

  public void setType1Num(int type1Num) {
    this.type1Num = type1Num;
  }

  public void setType2Num(int type2Num) {
    this.type2Num = type2Num;
  }
}
