/*
 * Bundles a trip list filtered by type, one page result and the full local trip list. The values
 * are fixed at construction, and the constructor takes them in the order type list, page, local
 * list, which differs from the field order.
 */
package com.dc.bm6_ancel.mvp.model;

import java.util.List;

/**
 * 行程列表
 */
public class TripListAllBean {
  private List<TravelBean> typeBeanList;
  private List<TravelBean> allLocalList;
  private TripPageBean tripPageBean;

  public TripListAllBean(List<TravelBean> typeBeanList, TripPageBean tripPageBean, List<TravelBean> allLocalList) {
    this.typeBeanList = typeBeanList;
    this.tripPageBean = tripPageBean;
    this.allLocalList = allLocalList;
  }

  public List<TravelBean> getAllLocalList() {
    return allLocalList;
  }

  public TripPageBean getTripPageBean() {
    return tripPageBean;
  }

  public List<TravelBean> getTypeBeanList() {
    return typeBeanList;
  }
}
