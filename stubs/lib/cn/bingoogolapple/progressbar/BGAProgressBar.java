/*
 * Stand-in for BGAProgressBar (cn.bingoogolapple.progressbar.BGAProgressBar), which is not served
 * here. The library's bar is a ProgressBar that draws its own styles; this one is the platform's
 * horizontal determinate bar.
 */
package cn.bingoogolapple.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BGAProgressBar extends ProgressBar {

    public BGAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
