package com.dc.bm6_ancel.mvp.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dc.bm6_ancel.R;

import dialog.ConfirmDialog;

/**
 * Base of every screen: a title bar (back, title, right view) above the screen's own layout, view
 * binding, a loading dialog and a shared confirm dialog. onCreate sets the layout, binds the views
 * and runs initView synchronously.
 */
public abstract class BaseActivity extends AppCompatActivity {
    // Title bar views, bound by BaseActivity_ViewBinding.
    public View titleBar;
    public ImageView titleBack;
    public TextView titleText;
    public TextView rightText;

    public Unbinder unbinder;
    public Dialog loadingDialog;
    public TextView loadingText;
    public ConfirmDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        int layoutId = getContentLayoutId();
        if (layoutId != 0) {
            FrameLayout content = findViewById(R.id.base_content);
            LayoutInflater.from(this).inflate(layoutId, content, true);
        }
        unbinder = ButterKnife.bind(this);
        initView();
    }

    /**
     * Layout shown under the title bar. Screens override this or getLayoutId.
     */
    public int getContentLayoutId() {
        return getLayoutId();
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * Runs once the views are bound. Screens override this or init.
     */
    public void initView() {
        init();
    }

    public void init() {
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setToolbarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the title bar's right view with the given drawable (a selector follows its selected
     * state).
     */
    public void setRightIcon(int drawableRes) {
        rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
        rightText.setVisibility(View.VISIBLE);
    }

    public TextView getRightText() {
        return rightText;
    }

    /**
     * The title bar's back arrow.
     */
    public void onTitleBackClicked() {
        onBackPressed();
    }

    public void closeActivity() {
        finish();
    }

    /**
     * One confirm dialog per screen, reused by each call.
     */
    public ConfirmDialog getAlertDialog() {
        if (alertDialog == null) {
            alertDialog = new ConfirmDialog(this);
        }
        return alertDialog;
    }

    /**
     * Shows the loading dialog with the message (null: the default one), or only changes the message
     * while it is showing.
     */
    public void showLoading(String message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.BaseDialog);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingText = loadingDialog.findViewById(R.id.loading_text);
        }
        loadingText.setText(message != null ? message : getString(R.string.base_loading));
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * Start of a request that shows loading.
     */
    public void onRequestStart() {
        showLoading(null);
    }

    /**
     * End of a request: the loading dialog closes.
     */
    public void onRequestFinished() {
        dismissLoadingDialog();
    }

    public void hideDialog() {
        onRequestFinished();
    }

    /**
     * Closes the loading dialog and shows or hides the title bar; screens with their own top bar
     * pass false.
     */
    public void hideDialog(boolean showTitleBar) {
        dismissLoadingDialog();
        setToolbarVisible(showTitleBar);
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
