package com.dc.bm6_ancel.mvp.base;

import base.BasePresenter;
import base.RequestCallback;

/**
 * A page with a presenter: the presenter is created before initData runs and released with the
 * page.
 */
public abstract class MvpFragment<P extends BasePresenter> extends BaseFragment implements RequestCallback {
    public P presenter;

    public abstract P createPresenter();

    @Override
    public void initView() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        super.initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
