/*
 * Each request is subscribed on the io scheduler and observed on the main thread, and its
 * subscription is kept in disposables so that onDestroy can dispose of every one still running.
 * request is an untyped entry that forwards to addDisposable.
 */
package base;

import com.dc.bm6_ancel.mvp.model.HttpResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter of one screen. Requests run on io and report on the main thread; onDestroy cancels
 * the ones still running.
 */
public class BasePresenter<V extends RequestCallback> {
    public V view;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter(V view) {
        this.view = view;
    }

    public <T> void addDisposable(Observable<HttpResponse<T>> observable, HttpCallback<T> callback) {
        // subscribeWith returns the callback itself, which is a Disposable, so it can be added to
        // the composite.
        disposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(callback));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void request(Observable observable, HttpCallback callback) {
        addDisposable(observable, callback);
    }

    public void onDestroy() {
        // clear disposes everything but leaves the composite usable, so a later addDisposable
        // still subscribes.
        disposables.clear();
    }
}
