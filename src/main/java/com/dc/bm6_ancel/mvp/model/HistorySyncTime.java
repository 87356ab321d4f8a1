/*
 * Pairs a device mac with the timestamp of its last history sync, as plain public fields.
 */
package com.dc.bm6_ancel.mvp.model;

public class HistorySyncTime {
	public String mac;
	public long syncTimestamp;
}
