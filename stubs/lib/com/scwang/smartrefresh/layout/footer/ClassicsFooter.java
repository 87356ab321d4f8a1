/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.footer.ClassicsFooter): the
 * classic footer, a line of text that follows the load-more state (1.x not served; see
 * SmartRefreshLayout). The library's texts are not available here, so they are plain English.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

/**
 * Only the title text is shown, whereas the library's classic footer also shows an arrow and a
 * spinning progress image beside it.
 */
public class ClassicsFooter extends InternalClassics<ClassicsFooter> implements RefreshFooter {
    private boolean mNoMoreData = false;

    public ClassicsFooter(Context context) {
        super(context);
        mTitleText.setText("Pull up to load more");
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (mNoMoreData) {
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
                mTitleText.setText("Pull up to load more");
                break;
            case ReleaseToLoad:
                mTitleText.setText("Release to load more");
                break;
            case Loading:
                mTitleText.setText("Loading...");
                break;
            case LoadFinish:
                mTitleText.setText("Load completed");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData;
            mTitleText.setText(noMoreData ? "No more data" : "Pull up to load more");
        }
        return true;
    }
}
