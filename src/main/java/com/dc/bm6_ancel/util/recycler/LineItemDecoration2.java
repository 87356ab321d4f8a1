package com.dc.bm6_ancel.util.recycler;

import android.content.Context;

/**
 * The list divider under the name the device-scan list uses.
 */
public class LineItemDecoration2 extends DeviceItemDecoration {
    public LineItemDecoration2(Context context, int orientation) {
        super(context, orientation);
    }
}
