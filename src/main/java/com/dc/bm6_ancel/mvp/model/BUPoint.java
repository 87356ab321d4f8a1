/*
 * Serializable chart sample pairing a long timestamp t with a float value v.
 */
package com.dc.bm6_ancel.mvp.model;

import java.io.Serializable;

public class BUPoint implements Serializable {

	public long t;
	public float v;

	public BUPoint(long time, float v) {
		this.t = time;
		this.v = v;
	}
}
