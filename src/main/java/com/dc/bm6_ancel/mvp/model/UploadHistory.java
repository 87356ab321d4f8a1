/*
 * Pairs a record date and a device address with an upload flag. getData builds JSON on demand from
 * the HistoryRepository records that match this address and date, and getRecordDateCN reformats
 * the date string through TimeFormatter.
 */
package com.dc.bm6_ancel.mvp.model;

import app.trip.HistoryRepository;

import com.google.gson.GsonBuilder;

import app.core.TimeFormatter;

/**
 * 上传历史
 */
public class UploadHistory {
  private String recordDate;
  private boolean uploadStatus;
  private String mac;

  public UploadHistory() {
  }

  public UploadHistory(String recordDate, boolean uploadStatus, String mac) {
    this.recordDate = recordDate;
    this.uploadStatus = uploadStatus;
    this.mac = mac;
  }

  /**
   * Queries the repository again on every call. The Gson instance writes only fields marked with
   * the Expose annotation, so unannotated fields of the records are left out of the JSON.
   */
  public String getData() {
    return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        .toJson(HistoryRepository.getInstance().getRecords(mac, recordDate));
  }

  public String getMac() {
    return mac;
  }

  public String getRecordDate() {
    return recordDate;
  }

  /**
   * recordDate must be set before this call, because the isEmpty check dereferences it; an empty
   * date is returned as is without parsing.
   */
  public String getRecordDateCN() {
    if (recordDate.isEmpty()) return recordDate;
    return TimeFormatter.formatDateChinese(TimeFormatter.parseDate(recordDate));
  }

  public boolean isUploadStatus() {
    return uploadStatus;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setRecordDate(String recordDate) {
    this.recordDate = recordDate;
  }

  public void setUploadStatus(boolean uploadStatus) {
    this.uploadStatus = uploadStatus;
  }
}
