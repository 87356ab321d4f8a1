/*
 * Stand-in for BannerViewPager 3.x (com.zhpan.bannerview.BannerViewPager), which is not served here
 * (JitPack only). It is built on ViewPager2: the pages come from a BaseBannerAdapter, and while the
 * given lifecycle is resumed and the banner is not touched, it turns to the next page every 3 s,
 * going back to the first after the last.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends RelativeLayout {
    private static final int INTERVAL = 3000;

    private final ViewPager2 mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter<T> mBannerPagerAdapter;
    private boolean isLooping = false;
    private boolean isResumed = true;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            int size = mBannerPagerAdapter == null ? 0 : mBannerPagerAdapter.getListSize();
            if (size > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                mViewPager.setCurrentItem(next % size, next < size);
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The loop runs while the lifecycle is resumed and stops for good when it is destroyed.
     */
    public BannerViewPager<T> setLifecycleRegistry(@NonNull Lifecycle lifecycle) {
        isResumed = lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                isResumed = true;
                startLoop();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                isResumed = false;
                stopLoop();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                isResumed = false;
                stopLoop();
            }
        });
        return this;
    }

    public BannerViewPager<T> setAdapter(@NonNull BaseBannerAdapter<T> adapter) {
        this.mBannerPagerAdapter = adapter;
        return this;
    }

    /**
     * Space in px between neighbouring pages.
     */
    public BannerViewPager<T> setPageMargin(int pageMargin) {
        mViewPager.setPageTransformer(new MarginPageTransformer(pageMargin));
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(@NonNull ViewPager2.OnPageChangeCallback onPageChangeCallback) {
        mViewPager.registerOnPageChangeCallback(onPageChangeCallback);
        return this;
    }

    /**
     * Shows the pages of the given data, from the first, with the adapter set before.
     */
    public void create(List<T> data) {
        if (mBannerPagerAdapter == null) {
            throw new NullPointerException("You must set adapter for BannerViewPager");
        }
        mBannerPagerAdapter.setData(data);
        mViewPager.setAdapter(mBannerPagerAdapter);
        mViewPager.setCurrentItem(0, false);
        startLoop();
    }

    private void startLoop() {
        if (!isLooping && isResumed && mBannerPagerAdapter != null && mBannerPagerAdapter.getListSize() > 1) {
            isLooping = true;
            mHandler.postDelayed(mLoopRunnable, INTERVAL);
        }
    }

    private void stopLoop() {
        if (isLooping) {
            isLooping = false;
            mHandler.removeCallbacks(mLoopRunnable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopLoop();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startLoop();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
