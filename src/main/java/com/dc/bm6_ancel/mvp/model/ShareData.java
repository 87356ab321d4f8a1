/*
 * Bundles four record lists into one object: charging (ChargeBean), cranking (CrankVoltBean),
 * history (HistoryBeanNet) and trip (TravelBean). Setters replace a whole list, and getters return
 * the stored reference, which is null if it was never set.
 */
package com.dc.bm6_ancel.mvp.model;

import java.util.List;

public class ShareData {
	private List<ChargeBean> charging;
	private List<CrankVoltBean> cranking;
	private List<HistoryBeanNet> history;
	private List<TravelBean> trip;

	public List<ChargeBean> getCharging() {
		return charging;
	}

	public List<CrankVoltBean> getCranking() {
		return cranking;
	}

	public List<HistoryBeanNet> getHistory() {
		return history;
	}

	public List<TravelBean> getTrip() {
		return trip;
	}

	public void setCharging(List<ChargeBean> charging) {
		this.charging = charging;
	}

	public void setCranking(List<CrankVoltBean> cranking) {
		this.cranking = cranking;
	}

	public void setHistory(List<HistoryBeanNet> history) {
		this.history = history;
	}

	public void setTrip(List<TravelBean> trip) {
		this.trip = trip;
	}
}
