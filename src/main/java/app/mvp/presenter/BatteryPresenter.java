/*
 * Loads, binds and removes battery devices through the backend and signs users in as guests or
 * with a third-party account. Each public method builds a request from ApiService with a BaseBody
 * payload and passes it to the inherited request helper with an HttpCallback tied to the view.
 * Results go back to the view, and device lists are also mirrored into BatteryRepository and
 * BleManager. Removing a device also posts a BATTERY_DELETE event and clears that device's rows
 * from several local stores on a pool thread.
 */
package app.mvp.presenter;

import app.trip.BatteryRepository;
import app.trip.ChargeRecordStore;
import app.trip.CrankRecordStore;
import app.trip.DayStatusStore;
import store.VersionStore;
import app.trip.HistoryRecordStore;
import app.trip.HistoryRepository;
import app.trip.RealTimeRecordStore;
import app.trip.TripDao;

import android.text.TextUtils;

import base.BasePresenter;

import base.HttpCallback;

import account.AccountManager;

import app.core.BatteryUtils;
import app.core.ThreadPoolHelper;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.UserInfo;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.GuestBody;
import com.dc.bm6_ancel.mvp.model.body.MacBody;
import com.dc.bm6_ancel.mvp.model.body.ThirdLoginBody;
import com.umeng.message.PushAgent;

import contract.BatteryView;

import org.greenrobot.eventbus.EventBus;

import app.network.ApiService;
import app.network.RetrofitProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ble.ota.BleManager;

public class BatteryPresenter extends BasePresenter<BatteryView> {

    public BatteryPresenter(BatteryView view) {
        super(view);
    }

    /**
     * Refreshes the device list from the server and falls back to BatteryRepository's cached list
     * when the server refuses or the call fails, so the view gets a list in every path that sends
     * a request.
     */
    public void syncBatteryInfo() {
        // With no saved token no request is made and the view is not called at all.
        if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
            return;
        }
        HttpCallback callback = new HttpCallback(view) {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    List<BatteryInfo> infos = (List<BatteryInfo>) response.getData();
                    if (infos != null) {
                        // Each downloaded entry gets a sync timestamp of 0 before it is stored, so
                        // every battery starts with the same value after a full refresh.
                        if (infos.size() > 0) {
                            for (BatteryInfo info : infos) {
                                info.setSyncTimestamp(0L);
                            }
                        }
                    }
                    // Clearing before inserting makes the server list replace the local rows
                    // instead of merging with them, so devices missing from the response also
                    // disappear locally.
                    BatteryRepository.getInstance().clear();
                    BatteryRepository.getInstance().insertAll(infos);
                    BleManager.getInstance().setBatteryList(infos);
                    BatteryPresenter.this.view.onBatteriesLoaded(infos);
                } else {
                    // A non-success response is handled like an offline case: the cached rows feed
                    // both BleManager and the view.
                    List<BatteryInfo> cacheInfos = BatteryRepository.getInstance().getBatteryList();
                    BleManager.getInstance().setBatteryList(cacheInfos);
                    BatteryPresenter.this.view.onBatteriesLoaded(cacheInfos);
                }
            }

            @Override
            public void onError(Throwable t) {
                // The base handling runs first; the cache read then happens off the main thread
                // because it goes through the repository.
                super.onError(t);
                // Fall back to the locally stored batteries
                Observable<List<BatteryInfo>> cached = Observable.create(new ObservableOnSubscribe<List<BatteryInfo>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<BatteryInfo>> emitter) throws Exception {
                        List<BatteryInfo> cacheInfos = BatteryRepository.getInstance().getBatteryList();
                        BleManager.getInstance().setBatteryList(cacheInfos);
                        emitter.onNext(cacheInfos);
                    }
                });
                // The repository read runs on the io scheduler and the result is delivered on the
                // main thread; the disposable is kept in the presenter's disposables so it can be
                // released with them.
                BatteryPresenter.this.disposables.add(cached.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<List<BatteryInfo>>() {
                    @Override
                    public void accept(List<BatteryInfo> batteryInfos) throws Exception {
                        showList(batteryInfos);
                    }
                }));
            }

            private void showList(List<BatteryInfo> batteryInfos) {
                BatteryPresenter.this.view.onBatteriesLoaded(batteryInfos);
            }
        };
        request(RetrofitProvider.getMainRetrofit().create(ApiService.class).listDevices(new BaseBody()), callback);
    }

    /**
     * Asks the server to check a device address and reports the outcome with the same BatteryInfo
     * the caller passed in, so the view knows which device it concerns.
     */
    public void bindDeviceMac(String mac, BatteryInfo info) {
        // Colons are stripped before sending, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; the
        // response is held back 1500 ms before reaching the callback.
        request(RetrofitProvider.getMainRetrofit().create(ApiService.class).checkDevice(new BaseBody(new MacBody(mac.replaceAll(":", ""))))
                        .delay(1500, TimeUnit.MILLISECONDS),
                new HttpCallback(view) {
                    @Override
                    public void onResponse(HttpResponse response) {
                        BatteryPresenter.this.view.onBindResult(response.isSuccess(), info);
                    }
                });
    }

    public void loginAsGuest() {
        // The stored "app_unique" value (empty when never saved) and the push registration id
        // identify this install to the guest login.
        String unique = SPUtils.getInstance().getString("app_unique", "");
        String deviceId = PushAgent.getInstance(MyApp.getInstance()).getRegistrationId();
        request(RetrofitProvider.getMainRetrofit().create(ApiService.class).loginGuest(new BaseBody(new GuestBody(unique, deviceId))),
                new HttpCallback(view) {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response.isSuccess()) {
                            UserInfo info = (UserInfo) response.getData();
                            // User info is saved only on success; the view hears the result either
                            // way.
                            AccountManager.getInstance().saveUserInfo(info);
                        }
                        BatteryPresenter.this.view.onLoginResult(response.isSuccess());
                    }
                });
    }

    /**
     * Takes one or more addresses joined by commas and, once the server confirms, removes them
     * locally in two stages: battery rows at once, then every per-device store on a pool thread.
     */
    public void removeDevices(String macs) {

        request(RetrofitProvider.getMainRetrofit().create(ApiService.class).removeDevice(new BaseBody(new MacBody(macs))),
                new HttpCallback(view) {
                    @Override
                    public void onResponse(HttpResponse response) {
                        boolean success = response.isSuccess();

                        if (success) {
                            // Empty pieces are skipped, e.g. "AA:BB,,CC:DD" splits into "AA:BB",
                            // "" and "CC:DD", and only the first and last are deleted; each
                            // address is formatted by BatteryUtils first.
                            String[] macArr = macs.split(",");
                            for (String address : macArr) {
                                if (!TextUtils.isEmpty(address)) {
                                    BatteryRepository.getInstance().deleteByMac(BatteryUtils.formatMacAddress(address));

                                }
                            }
                            // The event carries the original comma-joined string, not the
                            // formatted addresses.
                            EventBus.getDefault().post(new MsgEvent<>(Events.BATTERY_DELETE, macs));
                        }

                        BatteryPresenter.this.view.onLoginResult(success);

                        if (success) {
                            // The slower cleanup of all stores runs after the view has been told,
                            // so the result is not held up by it.
                            ThreadPoolHelper.getInstance().execute(() -> {
                                deleteRecords(macs);
                            });
                        }
                    }

                    // Removes every stored record of the listed devices
                    public static void deleteRecords(String macs) {
                        // Uses the same split and empty-piece rule as the caller; each address is
                        // formatted again for each store, and BatteryRepository is cleared a
                        // second time here.
                        String[] macArr = macs.split(",");
                        for (String address : macArr) {
                            if (!TextUtils.isEmpty(address)) {

                                BatteryRepository.getInstance().deleteByMac(BatteryUtils.formatMacAddress(address));

                                ChargeRecordStore.getInstance().deleteByMac(BatteryUtils.formatMacAddress(address));

                                CrankRecordStore.getInstance().deleteByMac(BatteryUtils.formatMacAddress(address));

                                HistoryRepository.getInstance().deleteByMac(BatteryUtils.formatMacAddress(address));

                                HistoryRecordStore.getInstance().deleteByMac(BatteryUtils.formatMacAddress(address));

                                RealTimeRecordStore.getInstance().deleteByMac(BatteryUtils.formatMacAddress(address));

                                TripDao.getInstance().deleteByMac(BatteryUtils.formatMacAddress(address));

                                VersionStore.getInstance().deleteByMac(BatteryUtils.formatMacAddress(address));

                                DayStatusStore.getInstance().deleteByMac(BatteryUtils.formatMacAddress(address));
                            }
                        }
                    }
                }
        );
    }

    /**
     * Same flow as the guest login: the provider credentials and the push registration id are
     * sent, user info is saved only on success, and the view gets the result in both cases.
     */
    public void loginWithThirdParty(String openid, String token, String type, String tokenSecret, String name) {
        String regId = PushAgent.getInstance(MyApp.getInstance()).getRegistrationId();
        request(RetrofitProvider.getMainRetrofit().create(ApiService.class).signInThird(new BaseBody(new ThirdLoginBody(openid, token, type, tokenSecret, name, regId))),
                new HttpCallback(view) {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response.isSuccess()) {
                            UserInfo info = (UserInfo) response.getData();
                            AccountManager.getInstance().saveUserInfo(info);
                        }
                        BatteryPresenter.this.view.onLoginResult(response.isSuccess());
                    }
                });
    }
}
