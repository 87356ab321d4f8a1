package base;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.HttpResponse;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer of one web request. Every response goes to onResponse; a response that is not a success
 * and a failed request also go to onFail, which shows the message on the view's screen.
 */
public abstract class HttpCallback<T> extends DisposableObserver<HttpResponse<T>> {

    /**
     * The screen that made the request; null for requests made by the service.
     */
    public final RequestCallback view;
    public final boolean showLoading;

    public HttpCallback(RequestCallback view) {
        this(view, true);
    }

    public HttpCallback(RequestCallback view, boolean showLoading) {
        this.view = view;
        this.showLoading = showLoading;
    }

    /**
     * Every response, successful or not; callers check isSuccess themselves.
     */
    public abstract void onResponse(HttpResponse<T> response);

    /**
     * A response that is not a success, or a request that failed.
     */
    public void onFail(int code, String msg) {
        if (view != null && !TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
    }

    @Override
    protected void onStart() {
        if (view != null && showLoading) {
            view.onRequestStart();
        }
    }

    @Override
    public void onNext(HttpResponse<T> response) {
        onResponse(response);
        if (!response.isSuccess()) {
            onFail(response.getCode(), response.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        onFail(-1, Utils.getApp().getString(R.string.core_network_error));
        if (view != null) {
            view.onRequestFinished();
        }
    }

    @Override
    public void onComplete() {
        if (view != null) {
            view.onRequestFinished();
        }
    }
}
