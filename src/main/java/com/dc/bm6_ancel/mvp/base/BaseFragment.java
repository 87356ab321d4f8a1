package com.dc.bm6_ancel.mvp.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every page: inflates getContentLayoutId, binds its views and runs initView and initData
 * in onViewCreated. The views stay bound until onDestroy, so a page can still use them at the end
 * of its onDestroyView.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The host activity.
     */
    public Context context;
    public Unbinder unbinder;

    public BaseFragment() {
    }

    public abstract int getContentLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        // A page whose view is built again drops the old view's bindings first.
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    public void initView() {
    }

    public void initData() {
    }

    /**
     * Start of a request that shows loading: the host screen's loading dialog opens.
     */
    public void onRequestStart() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).onRequestStart();
        }
    }

    /**
     * End of a request: the host screen's loading dialog closes.
     */
    public void hideDialog() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dismissLoadingDialog();
        }
    }

    public void onRequestFinished() {
        hideDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
