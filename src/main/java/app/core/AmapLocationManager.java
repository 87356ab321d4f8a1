/*
 * Shares one AMap location client among any number of listeners. addListener starts the client
 * when the first listener joins, and removeListener stops it when the last one leaves. The client
 * reports to the single locationListener field, which hands each result to every listener through
 * dispatchLocation. Listeners get null instead of the fix when the result is missing, carries an
 * error code, or has too few decimal digits. removeAllListeners also drops the shared instance, so
 * the next getInstance call builds a fresh manager.
 */
package app.core;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dc.bm6_ancel.app.MyApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AmapLocationManager {
    public static volatile AmapLocationManager instance;
    /**
     * Null while no client runs; startClient replaces it and stopClient sets it back to null.
     */
    public AMapLocationClient locationClient = null;

    //应该是多个监听者共用一个位置信息获取
    // a listener may remove itself while a location is handed out: each loop walks a snapshot
    public final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * 监听器
     */
    public final AMapLocationListener locationListener = this::dispatchLocation;

    /**
     * 监听回调
     */
    private void dispatchLocation(AMapLocation aMapLocation) {
        // Each of the three failure branches below sends null, so listeners must treat null as no
        // fix rather than ignore the call.
        if (null != aMapLocation) {
            // 当前没有获取到信号
            if (aMapLocation.getErrorCode() != 0) {
                if (listeners.size() > 0) {
                    for (AMapLocationListener listener : listeners) {
                        listener.onLocationChanged(null);
                    }
                }
            } else {
                if (listeners.size() > 0) {
                    // From the dot on, each coordinate's text must be at least six characters,
                    // five digits after the dot. "22.5431" leaves ".5431", five characters, so
                    // every listener gets null; "22.54312" leaves six and passes.
                    String latitude = String.valueOf(aMapLocation.getLatitude());
                    String longitude = String.valueOf(aMapLocation.getLongitude());
                    //若没有经纬度小数，也相当于没有获取经纬度
                    if (latitude.substring(latitude.indexOf(".")).length() < 6 || longitude.substring(longitude.indexOf(".")).length() < 6) {
                        for (AMapLocationListener listener : listeners) {
                            listener.onLocationChanged(null);
                        }
                    } else {
                        for (AMapLocationListener listener : listeners) {
                            listener.onLocationChanged(aMapLocation);
                        }
                    }
                }
            }
        } else {
            // 定位结果为空
            if (listeners.size() > 0) {
                for (AMapLocationListener listener : listeners) {
                    listener.onLocationChanged(null);
                }
            }
        }
    }

    /**
     * 删除所有监听者
     */
    public void removeAllListeners() {
        // Does nothing when no listener is registered, so in that case the instance is kept.
        if (listeners.size() > 0) {
            listeners.clear();
            stopClient();
            // Clearing the static field makes getInstance build a new manager; a caller still
            // holding this object keeps one with no client.
            instance = null;
        }
    }

    public static AmapLocationManager getInstance() {
        if (null == instance) {
            synchronized (AmapLocationManager.class) {
                if (null == instance) {
                    instance = new AmapLocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取一个配置
     */
    public final AMapLocationClientOption createOption() {
        // Results are asked for every 3000 ms, each network request times out after 3000 ms, and
        // location caching is off.
        AMapLocationClientOption option = new AMapLocationClientOption();
        //高精度定位模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 间隔时间
        option.setInterval(3000);
        // 设置定位请求超时时间
        option.setHttpTimeOut(3000);
        // 仅获取一次定位：否
        option.setOnceLocation(false);
        //中文提供相应语言文字描述，其他语言提供英文
        option.setGeoLanguage(BatteryUtils.isNonChineseLocale() ? AMapLocationClientOption.GeoLanguage.EN : AMapLocationClientOption.GeoLanguage.ZH);
        //地址
        option.setNeedAddress(false);
        //定位缓存
        option.setLocationCacheEnable(false);
        option.setGpsFirst(true);
        return option;
    }

    /**
     * 启动高精度定位
     */
    public void addListener(AMapLocationListener listener) {
        // contains keeps a listener from being added twice. The client starts only when the list
        // goes from empty to one, so later listeners join the running client.
        if (null != listener && !listeners.contains(listener) && listeners.add(listener)) {
            if (listeners.size() == 1) {
                startClient();
            }
        }
    }

    /**
     * 停止定位
     */
    public void removeListener(AMapLocationListener listener) {
        // remove is true only if the listener was registered, so an unknown listener never stops
        // the client; the client stops when the last one leaves.
        if (null != listener && listeners.remove(listener) && listeners.size() == 0) {
            stopClient();
        }
    }

    /**
     * 启动定位
     */
    public final void startClient() {
        // A new client is built on every start, using the application context from MyApp.
        locationClient = new AMapLocationClient(MyApp.getInstance());
        AMapLocationClientOption option = createOption();
        // The same locationListener object is registered here and unregistered in stopClient,
        // which is why it is a field and not a fresh method reference.
        locationClient.setLocationOption(option);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // 开始定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public final void stopClient() {
        // The null check makes a second stop, or a stop before any start, do nothing.
        if (null != locationClient) {
            locationClient.disableBackgroundLocation(true);
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
