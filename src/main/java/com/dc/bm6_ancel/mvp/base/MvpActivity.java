package com.dc.bm6_ancel.mvp.base;

import base.BasePresenter;
import base.RequestCallback;

/**
 * A screen with a presenter: the presenter is created before init runs and released with the
 * screen.
 */
public abstract class MvpActivity<P extends BasePresenter> extends BaseActivity implements RequestCallback {
    public P presenter;

    public abstract P createPresenter();

    @Override
    public void initView() {
        presenter = createPresenter();
        super.initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
