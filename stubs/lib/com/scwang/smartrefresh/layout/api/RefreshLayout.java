/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout), the
 * layout type handed to the refresh listeners. 1.x is not served and the served 2.1.0 AARs are
 * built on the old support library (android.support.v4), which is not on the class path, so the
 * 1.x API is written in plain Android code (see SmartRefreshLayout).
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
