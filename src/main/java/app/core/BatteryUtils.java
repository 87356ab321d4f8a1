/*
 * Static helpers shared across the app for unit formatting, Bluetooth and location checks,
 * background service and notification handling, reverse geocoding, map navigation, file sharing
 * and download, and image picking, preview, compression and upload parts. Several methods read the
 * shared "unit" and "money" preference keys, so one stored setting changes the output of every
 * formatter together. isFastClick keeps process-wide state in lastClickTime. Geocoding is chosen
 * by locale: the AMap search for Chinese-language locales, the platform Geocoder on an IO thread
 * otherwise, both ending in an AddressCallback. On Android 8 and later, init must have created the
 * ".Service.Min" and ".Service.High" channels before either notification builder posts on them.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.ble.BleService;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.GPSBean;
import com.dc.bm6_ancel.mvp.model.TagBean;
import com.luck.picture.lib.animators.AnimationType;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.language.LanguageConfig;
import com.luck.picture.lib.utils.DateUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.trip.BatteryRepository;
import ble.ota.BleManager;
import app.config.AppInitializer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cc.shinichi.library.ImagePreview;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class BatteryUtils {

    /**
     * 应用标签
     */
    public static String getAppTag() {
        return "BM6_ANCEL";
    }

    /**
     * Shared by every caller of isFastClick, so a tap on one view counts against the next tap on
     * any other view; starting at 0 makes the first call return false.
     */
    public static long lastClickTime = 0;

    /**
     * Receives null when the reverse lookup throws, so implementations must handle a missing
     * address.
     */
    public interface RegeocodeCallback {
        void onRegeocode(RegeocodeAddress address);
    }

    /**
     * On failure the geocoding paths call this with an empty string and false; cn is true only
     * when the country code equals "cn", ignoring case.
     */
    public interface AddressCallback {
        void onAddress(String address, boolean cn);
    }

    /**
     * 是否快速连续点击（200 毫秒内）。
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // The gap is inclusive: last 1000 ms and now 1200 ms gives 200, which counts as fast. The
        // timestamp is updated even for fast clicks, so taps every 150 ms keep returning true.
        boolean isFast = currentTime - lastClickTime <= 200;
        lastClickTime = currentTime;
        return isFast;
    }

    /**
     * Inserts a colon after every second character unless it is the last: "AABBCCDDEEFF" becomes
     * "AA:BB:CC:DD:EE:FF", and an odd length "ABC" becomes "AB:C". Null, empty and already
     * colon-separated input is returned unchanged.
     */
    public static String formatMacAddress(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return mac;
        }
        if (mac.contains(":")) {
            return mac;
        }
        char[] c = mac.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c.length; i++) {
            sb.append(c[i]);
            if (i % 2 == 1) {
                // Stops a trailing colon after the final pair, so an even-length input never ends
                // with ":".
                if (i < c.length - 1) {
                    sb.append(":");
                }
            }
        }
        String res = sb.toString();
        return res;
    }

    /**
     * Builds the tap action that reopens MainActivity from the app context; request code 0 means
     * every caller gets the same PendingIntent identity.
     */
    public static PendingIntent createMainPendingIntent() {
        Context context = MyApp.getInstance();

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; older versions use FLAG_UPDATE_CURRENT, which replaces the extras of an existing
        // matching PendingIntent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Splits an int into four big-endian bytes: 0x01020304 gives {1, 2, 3, 4}. The unsigned shift
     * and byte cast keep only the low 8 bits of each step, so -1 gives four 0xFF bytes.
     */
    public static byte[] intToBytes(int i) {
        byte[] result = new byte[4];
        for (int j = 0; j < 4; j++) {
            result[j] = (byte) (i >>> 8 * (3 - j));
        }

        return result;
    }


    // 通用方法，用于检查指定包名的app是否安装
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // 获取PackageManager实例
            PackageManager packageManager = context.getPackageManager();
            // 尝试获取指定包名的应用信息
            packageManager.getApplicationInfo(packageName, 0);
            // 如果没有抛出异常，说明包已安装
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // 如果抛出NameNotFoundException，说明包未安装
            return false;
        }
    }

    /**
     * 判断 URI 字符串是否为 content:// 格式
     *
     * @param uriString 需要检查的 URI 字符串
     * @return 如果 URI 是 content:// 格式，返回 true；否则返回 false
     */
    public static boolean isContentUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        // 定义 content:// 的标准前缀
        String contentPrefix = "content://";
        // 检查 URI 是否以该前缀开头
        return uriString.startsWith(contentPrefix);
    }

    public static float celsiusToFahrenheit(int celsius) {
        // The 9.0f makes the arithmetic floating point, so 25 becomes 25 * 9 / 5 + 32 = 77.0
        // instead of losing the fraction in integer division.
        return celsius * 9.0f / 5.0f + 32.0f;
    }

    /**
     * 警告阈值
     */
    public static boolean isWithinLimit(int warnValue) {
        //        判断不超过60
        return warnValue <= 60;
    }

    public static boolean isAboveThreshold(float value, boolean isMetric) {
        // Inclusive comparison; the flag only picks which of the two fixed thresholds applies.
        float threshold = isMetric ? 12.3f : 13.13f;
        return value >= threshold;
    }

    /**
     * 温度格式转换.
     */
    public static String formatTemperature(int celsius) {
        // A stored "unit" of 0 means Fahrenheit; any other value, including the default 1, keeps
        // Celsius. 25 gives "77.0℉" because the float always prints a decimal, while Celsius
        // prints as an integer, e.g. "25℃".
        int temperatureUnit = SPUtils.getInstance().getInt("unit", 1);
        if (temperatureUnit == 0) {
            float fahrenheit = celsiusToFahrenheit(celsius);
            return fahrenheit + "℉";
        } else {
            return celsius + "℃";
        }
    }

    /**
     * 温度格式转换.
     */
    public static int convertTemperature(int celsius) {
        int temperatureUnit = SPUtils.getInstance().getInt("unit", 1);
        if (temperatureUnit == 0) {
            float fahrenheit = celsiusToFahrenheit(celsius);
            // The cast truncates toward zero: 37 °C gives 98.6 and becomes 98, and -1 °C gives
            // 30.2 and becomes 30.
            return (int) fahrenheit;
        } else {
            return celsius;
        }
    }


    /**
     * 温度格式转换.
     */

    public static String formatTemperatureValue(int celsius) {
        // Same unit choice as formatTemperature but without the symbol, so 25 gives "77.0" or "25"
        // for pairing with getTemperatureUnit.
        int temperatureUnit = SPUtils.getInstance().getInt("unit", 1);
        if (temperatureUnit == 0) {
            float fahrenheit = celsiusToFahrenheit(celsius);
            return String.valueOf(fahrenheit);
        } else {
            return String.valueOf(celsius);
        }
    }

    /**
     * 温度单位
     */
    public static String getTemperatureUnit() {
        int temperatureUnit = SPUtils.getInstance().getInt("unit", 1);
        if (temperatureUnit == 0) {
            return "℉";
        } else {
            return "℃";
        }
    }

    /**
     * 距离单位
     */
    public static String getDistanceUnit() {
        // Reads the same "unit" key as the temperature methods, but only the value 1 gives
        // kilometres. A stored 2 therefore gives Celsius together with Miles.
        int distanceUnit = SPUtils.getInstance().getInt("unit", 1);
        if (distanceUnit == 1) {
            return "Km";
        } else {
            return "Miles";
        }
    }

    /**
     * 距离单位转换
     */
    public static String formatDistance(float km) {
        if (km < 0) {
            // Negative input is clamped, so the result is never below "0.0".
            km = 0;
        }
        int distanceUnit = SPUtils.getInstance().getInt("unit", 1);
        if (distanceUnit != 1) {
            // 10 km divided by 1.609344 is about 6.2137, formatted as "6.2". Locale.ENGLISH keeps
            // '.' as the decimal separator in every device locale.
            km = km / 1.609344f;
            return String.format(Locale.ENGLISH, "%.1f", km);
        } else {
            return String.format(Locale.ENGLISH, "%.1f", km);
        }
    }

    /**
     * 启动蓝牙服务。
     */
    public static void startBleService(Context context) {
        //未启动过服务则启动前台服务
        if (!BatteryUtils.isServiceRunning(BleService.class.getName())) {
            // Only starts the service when isServiceRunning does not find it, so repeated calls do
            // not send more start commands to a running service.
            Intent serviceIntent = new Intent(context, BleService.class);
            // From Android 8 a background-started service has to go through
            // startForegroundService, and the platform then expects the service to call
            // startForeground within its time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(serviceIntent);
            else context.startService(serviceIntent);
        }
    }

    /**
     * 关闭蓝牙
     */
    public static boolean disableBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12, touching the adapter needs BLUETOOTH_CONNECT; without it the method
            // returns false before calling the adapter.
            if (ContextCompat.checkSelfPermission(MyApp.getInstance(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // Returns whatever the adapter reports for the disable request; a device with no
            // Bluetooth adapter gives false.
            return bluetoothAdapter.disable();
        } else {
            return false;
        }
    }

    /**
     * 安全地启动 BleService
     */
    public static void startBleServiceSafely(Context context) {
        try {
            // Same as startBleService, but any exception, such as the platform refusing a
            // foreground start while the app is in the background, is logged and swallowed instead
            // of crashing the caller.
            if (!BatteryUtils.isServiceRunning(BleService.class.getName())) {
                Intent serviceIntent = new Intent(context, BleService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 尝试启动前台服务
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("org.altbeacon.beacon.Region startBleService Exception:" + e.getMessage());
        }
    }

    /**
     * 检查服务是否正在运行。
     *
     * @param serviceName 服务类名
     */
    public static boolean isServiceRunning(String serviceName) {
        ActivityManager activityManager = (ActivityManager) MyApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // From Android 8 this call lists only the calling app's own services, which is enough for
        // checking this app's service class names.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager.getRunningServices(Integer.MAX_VALUE);
        // A null or empty list means the service is not running.
        if (runningServiceInfoList == null || runningServiceInfoList.size() == 0) return false;
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo servicesInfo : runningServiceInfoList) {
            // The loop does not break, but any matching class name makes the result true;
            // serviceName must not be null, since equals is called on it.
            if (serviceName.equals(servicesInfo.service.getClassName())) isRunning = true;
        }
        return isRunning;
    }

    /**
     * 请求开启蓝牙。
     */
    public static void requestEnableBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int permissionCheck = ContextCompat.checkSelfPermission(MyApp.getInstance(),
                    Manifest.permission.BLUETOOTH_CONNECT);
            // From Android 12 the method silently does nothing without BLUETOOTH_CONNECT, so
            // callers should request that permission first.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the system enable dialog is shown; the method returns at once and
            // does not wait for the user's choice.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ActivityUtils.startActivity(enableBtIntent);
        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                ToastUtils.showShort(R.string.app_bm_open_bluetooth_tip);
                // Before Android 13 the adapter is switched on directly after showing a toast; the
                // result of enable is not checked.
                bluetoothAdapter.enable();
            }
        }
    }

    /**
     * 蓝牙和定位是否都已开启
     */
    public static boolean isBluetoothAndLocationEnabled() {
        // Short-circuits: location is checked only when Bluetooth is on.
        return isBluetoothEnabled() && isLocationEnabled(MyApp.getInstance());
    }

    /**
     * 蓝牙是否开启
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, which counts as disabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Whether the app holds its Bluetooth permissions: BLUETOOTH_SCAN and BLUETOOTH_CONNECT from
     * Android 12, BLUETOOTH before.
     */
    public static boolean hasBluetoothPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 定位是否开启。
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough: GPS off with network location on still gives true.
        return gpsProvider || networkProvider;
    }

    public static boolean isWechatInstalled(Context context) {
        // Asks the SDK first and, if it reports no installation, scans the full installed package
        // list for the fixed package name, returning true on the first match.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        //判断是否安装微信
        if (!api.isWXAppInstalled()) {
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    public static void loginWechat(Activity activity) {
        boolean install = isWechatInstalled(activity);
        // Stops with a toast before any SDK request when the check finds no installation.
        if (!install) {
            ToastUtils.showShort(R.string.bm_not_installed_wechat);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        // send oauth request
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_auth_bm6";
        // Sends the authorization request and returns at once; the login result arrives later
        // through the SDK's response path, not through this method.
        api.sendReq(req);
    }

    public static void emitAmapAddress(ObservableEmitter<RegeocodeAddress> emitter, RegeocodeAddress address) {
        // A null address becomes an error with a bare Throwable, which geocodeAddress routes to
        // notifyAmapError and thus to ("", false). onComplete is never called on either path.
        if (address != null) {
            emitter.onNext(address);
        } else {
            emitter.onError(new Throwable());
        }
    }

    public static void geocodeAmapAsync(Context context, double latitude, double longitude, ObservableEmitter<RegeocodeAddress> emitter) throws Exception {
        // Bridges the AMap callback style into the RxJava emitter used by geocodeAddress.
        regeocodeAmap(context, latitude, longitude, address -> emitAmapAddress(emitter, address));
    }

    public static void notifyAmapAddress(AddressCallback callback, RegeocodeAddress address) throws Exception {
        if (callback != null) {
            // The address is non-null here, since emitAmapAddress turns null into an error instead
            // of onNext.
            boolean isChina = "cn".equalsIgnoreCase(address.getCountryCode());
            callback.onAddress(address.getFormatAddress(), isChina);
        }

    }

    public static void notifyAmapError(AddressCallback callback, Throwable throwable) throws Exception {
        if (callback != null) {
            // The throwable is not inspected; every failure reaches the callback as an empty
            // address and false.
            callback.onAddress("", false);
        }
    }

    public static void geocodeGoogle(Context context, double latitude, double longitude, ObservableEmitter<Address> emitter) throws Exception {
        // Uses the platform Geocoder with the device's default locale, so returned names follow
        // the device language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Blocking network lookup for at most one result, which is why geocodeAddress
            // subscribes on the IO scheduler. An empty list makes get(0) throw, and the catch
            // turns that into onError.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            StringBuilder address = new StringBuilder("得到位置当前");
            address.append(addresses)
                    .append("\'\n经度：")
                    .append(addresses.get(0).getLongitude())
                    .append("\n纬度：")
                    .append(addresses.get(0).getLatitude())
                    .append("\n国家：")
                    .append(addresses.get(0).getCountryName())
                    .append("\n国家代码：")
                    .append(addresses.get(0).getCountryCode())
                    .append("\n城市：")
                    .append(addresses.get(0).getLocality())
                    .append("\n名称：")
                    .append(addresses.get(0).getAddressLine(1))
                    .append("\n街道：")
                    .append(addresses.get(0).getAddressLine(0));
            emitter.onNext(addresses.get(0));
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    public static void notifyGoogleAddress(AddressCallback callback, Address address) throws Exception {
        if (callback != null) {
            boolean isChina = "cn".equalsIgnoreCase(address.getCountryCode());
            // Uses the first address line as the display text, with the same "cn" country test as
            // the AMap path.
            callback.onAddress(address.getAddressLine(0), isChina);
        }
    }

    public static void notifyGoogleError(AddressCallback callback, Throwable throwable) throws Exception {
        if (callback != null) {
            callback.onAddress("", false);
        }
    }

    public static Disposable geocodeAddress(Context context, double latitude, double longitude, AddressCallback callback) {
        // Any locale whose language is Chinese takes the AMap branch, others use the platform
        // Geocoder. The returned Disposable should be disposed when the caller goes away so the
        // callback does not run afterwards.
        if (!isNonChineseLocale()) {
            // No schedulers are set here: the subscription runs on the calling thread, and the
            // callback runs wherever the AMap listener delivers its result.
            return Observable.create((ObservableOnSubscribe<RegeocodeAddress>) emitter ->
                            geocodeAmapAsync(context, latitude, longitude, emitter))
                    .subscribe(
                            address -> notifyAmapAddress(callback, address),
                            throwable -> notifyAmapError(callback, throwable)
                    );
        } else {
            // subscribeOn moves the blocking Geocoder call to an IO thread and observeOn delivers
            // the callback on the main thread; the order of these two operators does not change
            // that.
            return Observable.create((ObservableOnSubscribe<Address>) emitter ->
                            geocodeGoogle(context, latitude, longitude, emitter))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            address -> notifyGoogleAddress(callback, address),
                            throwable -> notifyGoogleError(callback, throwable)
                    );
        }
    }

    /**
     * Starts an asynchronous reverse lookup; the input coordinates are taken in the AMap
     * coordinate system because of GeocodeSearch.AMAP, with 500 as the search radius.
     */
    public static void regeocodeAmap(Context context, double latitude, double longitude, RegeocodeCallback callback) {
        // 1. 初始化 GeocodeSearch 对象
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);

        // 2. 使用 LatLonPoint 来代表要进行逆地址编码的位置
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);

        // 3. 创建 RegeocodeQuery 对象
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);

        // 4. 发起逆地址编码请求
        geocoderSearch.getFromLocationAsyn(query);

        // 5. 设置监听器来处理返回结果
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                // 这里不进行逆地址编码操作
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // rCode is not consulted. A null result makes getRegeocodeAddress throw, and the
                // catch reports null to the callback instead.
                try {
                    // 从结果中获取地址信息
                    RegeocodeAddress address = result.getRegeocodeAddress();
                    // 调用回调，将地址信息传递出去
                    if (callback != null) {
                        callback.onRegeocode(address);
                    }
                } catch (Exception e) {

                    if (callback != null) {
                        callback.onRegeocode(null);
                    }
                }
            }
        });
    }

    /**
     *
     * 跳转到应用的系统设置界面
     *
     */
    public static void openAppSettings() {
        // NEW_TASK lets this start from a non-activity context; the package: URI opens the details
        // page for this app's own package.
        Intent intent = new Intent();
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", AppUtils.getAppPackageName(), null));
        ActivityUtils.startActivity(intent);

    }

    /**
     * Checks the fixed package name first and shows a toast when it is missing. Otherwise it opens
     * a navi deep link carrying this app's package as the source plus the destination latitude and
     * longitude.
     */
    public static void navigateAmap(Context context, LatLng destLatLng) {
        // 检查高德地图是否安装
        if (BatteryUtils.isPackageInstalled(context, "com.autonavi.minimap")) {
            // 创建意图
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.autonavi.minimap"); // 确保意图指向高德地图
            intent.setData(Uri.parse("androidamap://navi?sourceApplication=" + AppUtils.getAppPackageName() + "&lat=" + destLatLng.latitude + "&lon=" + destLatLng.longitude + "&dev=" + 0));

            // 启动意图
            ActivityUtils.startActivity(intent);
        } else {
            // 显示安装高德地图的提示信息
            ToastUtils.showShort(R.string.app_bm_not_installed_amap);
        }

    }

    /**
     * 导航
     *
     * @param destLatLng 目的地坐标
     */
    public static void navigateGoogleMaps(Context context, com.google.android.gms.maps.model.LatLng destLatLng) {
// 检查Google Maps是否安装
        if (BatteryUtils.isPackageInstalled(context, "com.google.android.apps.maps")) {
            // 创建意图
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + destLatLng.latitude + "," + destLatLng.longitude);
            // The navigation URI gives the destination as "lat,lng"; setPackage makes only that
            // app handle the intent rather than offering a chooser.
            Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            intent.setPackage("com.google.android.apps.maps");

            // 启动意图
            ActivityUtils.startActivity(intent);
        } else {
            // 显示安装Google Maps的提示信息
            ToastUtils.showShort(R.string.app_bm_not_installed_google);
        }
    }

    /**
     * Builds a fixed low-priority "running in background" notification without posting it. From
     * Android 8 it uses the ".Service.Min" channel, which init must already have created or the
     * notification will not appear.
     */
    public static Notification buildServiceNotification() {
        Context context = MyApp.getInstance();
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(createMainPendingIntent())
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.bm_running_background)))
                .setSmallIcon(R.mipmap.icon_app)
                .setColor(context.getResources().getColor(R.color.notification_background));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId(context.getPackageName() + ".Service.Min");
        }
        return builder.build();
    }

    /**
     * 显示服务通知。
     */
    public static void showServiceNotification() {
        // The non-alerting variant: minimum priority and the Min channel.
        postServiceNotification(false);
    }

    /**
     * Rebuilds and reposts the status notification from current state. Bluetooth off is checked
     * first, then zero connected devices, then a list of names; the last else runs only if the
     * connected count is negative.
     */
    public static void postServiceNotification(boolean notification) {
        Context context = MyApp.getInstance();
        final Notification.Builder builder = new Notification.Builder(context);

        String bigContentTitle = null;
        String content = null;

        builder.setContentIntent(createMainPendingIntent())
                .setSmallIcon(R.mipmap.icon_app)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setColor(context.getResources().getColor(R.color.notification_background));
        if (!isBluetoothEnabled()) {
            content = context.getString(R.string.app_bm_bluetooth_turn_off);
        } else if (BleManager.getInstance().getConnectedCount() == 0) {
            content = context.getString(R.string.app_bm_not_exist_login_device);
        } else if (BleManager.getInstance().getConnectedCount() > 0) {
            // The list is built from connected MACs looked up as device names, e.g. two devices
            // named X and Y give the device prefix followed by "X,Y".
            StringBuilder sb = new StringBuilder();
            bigContentTitle = context.getString(R.string.app_bm_connected_devices);
            sb.append(context.getString(R.string.bm_devices));
            for (String mac : BleManager.getInstance().getConnectedMacs()) {
                sb.append(BatteryRepository.getInstance().getDeviceName(mac));
                sb.append(",");
            }
            // Drops the trailing comma added after the last name.
            content = sb.substring(0, sb.length() - 1);
            builder.setShowWhen(true);
        } else {
            content = context.getString(R.string.bm_running_background);
        }
        builder.setStyle(new Notification.BigTextStyle().bigText(content).setBigContentTitle(bigContentTitle));
        // Before Android 8 the priority decides how intrusive the notification is; from Android 8
        // the chosen channel's importance decides it instead.
        builder.setPriority(notification ? Notification.PRIORITY_HIGH : Notification.PRIORITY_MIN);
        // Alerting posts add default sound, vibration and lights, public lock-screen visibility
        // and a large icon.
        if (notification) {
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_launcher_round));
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notification) {
                builder.setChannelId(context.getPackageName() + ".Service.High");
            } else {
                builder.setChannelId(context.getPackageName() + ".Service.Min");
            }
        }
        // The fixed id 601 means each call replaces the previous posting instead of stacking a new
        // notification.
        NotificationHelper.create().getNotificationManager().notify(601, builder.build());
    }

    /**
     * 应用启动时调用：创建通知频道。
     */
    public static void init() {
        // Must run before any notification is posted on Android 8 and later, because the builders
        // refer to these channel ids.
        createNotificationChannels();
    }

    /**
     * 主页面启动时调用：启动蓝牙服务。
     */
    public static void setupActivity(Activity activity) {
        startBleServiceSafely(activity);
    }

    /**
     * 创建通知频道。
     */
    public static void createNotificationChannels() {
        // Does nothing below Android 8, where channels do not exist. Creating a channel that
        // already exists only updates its name and description, so importance or sound changes
        // here do not reach installs where the channel was created earlier.
        Context context = MyApp.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Removes any channel with the bare ".Service" id, which in this method is used only
            // as a group id; channel and group ids are separate namespaces.
            manager.deleteNotificationChannel(context.getPackageName() + ".Service");

            //create group
            NotificationChannelGroup groupService = new NotificationChannelGroup(context.getPackageName() + ".Service", context.getString(R.string.app_bm_service));
            manager.createNotificationChannelGroup(groupService);

            //create min channel
            NotificationChannel channelMin = new NotificationChannel(context.getPackageName() + ".Service.Min", "Min", NotificationManager.IMPORTANCE_MIN);
            channelMin.setShowBadge(false);
            channelMin.setBypassDnd(true);
            channelMin.setGroup(context.getPackageName() + ".Service");
            manager.createNotificationChannel(channelMin);

            //create high channel
            NotificationChannel channelHigh = new NotificationChannel(context.getPackageName() + ".Service.High", "High", NotificationManager.IMPORTANCE_HIGH);
            channelHigh.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channelHigh.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channelHigh.setShowBadge(false);
            channelHigh.setBypassDnd(true);
            channelHigh.setGroup(context.getPackageName() + ".Service");
            manager.createNotificationChannel(channelHigh);

            // A general high-importance channel whose id is the bare package name, with badge,
            // vibration and the default sound, and outside the service group.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), "Notifications",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setBypassDnd(true);
            channel.enableVibration(true);
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 设置窗口透明度
     *
     * @param activity 目标页面
     * @param bgAlpha  透明度
     */
    public static void setWindowAlpha(Activity activity, float bgAlpha) {
        // A null activity is ignored; the window alpha runs from 0 for fully transparent to 1 for
        // opaque.
        if (activity == null) return;
        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        attr.alpha = bgAlpha;
        activity.getWindow().setAttributes(attr);
    }


    public static String getCurrencySymbol() {
        // The default 0 and any value outside 0 to 13 give "$".
        int moneyVariable = SPUtils.getInstance().getInt("money", 0);
        switch (moneyVariable) {
            case 0:
                return "$";  // 美元
            case 1:
                return "￥"; // 人民币
            case 2:
                return "$";  // 相同于美元的变量
            case 3:
                return "$";  // 相同于美元的变量
            case 4:
                return "£";  // 英镑
            case 5:
                return "€";  // 欧元
            case 6:
                return "￥"; // 人民币
            case 7:
                return "₫";  // 越南盾
            case 8:
                return "₽";  // 俄罗斯卢布
            case 9:
                return "HK$";// 港元
            case 10:
                return "zł"; // 波兰兹罗提
            case 11:
                return "₩";  // 韩元
            case 12:
                return "RM"; // 马来西亚林吉特
            case 13:
                return "NZ$";// 新西兰元
            default:
                return "$";  // 默认返回美元符号
        }
    }

    public static boolean isNonChineseLocale() {
        Locale currentLocale = Locale.getDefault();
        // Compares the language only, so every Chinese locale, including regional variants, counts
        // as Chinese and takes the Chinese branch in geocodeAddress and selectPictures.
        return !currentLocale.getLanguage().equals(Locale.CHINA.getLanguage());
    }

    /**
     * 读取标签列表。
     */
    public static List<TagBean> getTagList(Context context) {
        String[] tags = context.getResources().getStringArray(2130903048);
        List<TagBean> list = new ArrayList<>();
        for (int i = 0; i < tags.length; i++) {
            // Each resource string becomes a TagBean whose boolean starts as false, in resource
            // order.
            list.add(new TagBean(tags[i], false));
        }
        return list;
    }

    /**
     * 计算两点间的距离（公里）。
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Multiplying by 0.017453292519943295 turns degrees into radians for the spherical law of
        // cosines, scaled by 6371 to kilometres.
        double radLat1 = lat1 * 0.017453292519943295;
        double radLat2 = lat2 * 0.017453292519943295;
        // Example: (0, 0) to (0, 1) gives acos(cos 1°), about 0.01745 rad, times 6371, about
        // 111.19 km.
        double distance = Math.acos(Math.sin(radLat1) * Math.sin(radLat2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(lng2 * 0.017453292519943295 - lng1 * 0.017453292519943295))
                * 6371.0;
        // For identical points rounding can push the acos argument just above 1, giving NaN, which
        // is reported as 0.
        return Double.isNaN(distance) ? 0.0 : Math.abs(distance);
    }

    /**
     * 计算轨迹总距离（公里，保留两位小数）。
     */
    public static float getTotalDistance(List<GPSBean> list) {
        // Sums the distances between consecutive points in list order; a null list, an empty list
        // or a single point all give 0.
        float total = 0;
        if (list != null) {
            LatLng last = null;
            for (int i = 0; i < list.size(); i++) {
                LatLng current = new LatLng(list.get(i).getLatitude(), list.get(i).getLongitude());
                if (i != 0) {
                    // last is set at the end of each pass, so it is non-null from index 1 onward.
                    total += (float) getDistance(last.latitude, last.longitude, current.latitude, current.longitude);
                }
                last = current;
            }
            // Rounds to two decimals by formatting and parsing back; Locale.ENGLISH keeps '.' so
            // parseFloat accepts the text. Three points 1° apart on the equator give about 222.39.
            return Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", total));
        }
        return 0;
    }

    /**
     * 分享多个文件。
     *
     * @param context  上下文
     * @param fileList 文件列表
     */
    public static void shareFiles(Context context, List<File> fileList) {
        if (fileList == null || fileList.size() == 0) {
            ToastUtils.showShort("fileList == null || fileList.size() == 0");
            return;
        }
        ArrayList<Uri> list = new ArrayList<>();
        for (File file : fileList) {
            // Missing files are skipped silently; the toast appears only when none of the files
            // exist.
            if (file.exists()) {
                Uri imageUri = UriUtils.file2Uri(file);
                list.add(imageUri);
            }
        }

        if (list.size() == 0) {
            ToastUtils.showShort("分享文件不存在");
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, list);
        // Every file is sent as text/plain whatever its real type; the read-grant flag lets the
        // receiving app open the URIs.
        sendIntent.setType("text/plain");// 纯文件
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
    }

    public static void shareParkUrl(Context context, String parkId) {
        // parkId is appended as it is, without URL encoding.
        String url = AppInitializer.getInstance().getBaseUrl() + "webInterface/parkShare?parkId=" + parkId;

        Intent shareIntent = new    Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        ActivityUtils.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
    }

    public static void shareFile(Context context, File file) {
        // Null or missing files stop with a toast before any intent is built.
        if (file == null || !file.exists()) {
            ToastUtils.showShort("分享文件不存在");
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        Uri imageUri = UriUtils.file2Uri(file);
        sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
        sendIntent.setType(getMimeType(file.getAbsolutePath()));
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.app_bm_share_text)));
    }

    /**
     * 获取文件的MIME。
     *
     * @param filePath 文件的路径
     * @return MIME 类型
     */
    public static String getMimeType(String filePath) {
        String mType = "*/*";//获取失败的情况下，用任意值
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        if (filePath != null) {
            try {
                retr.setDataSource(filePath);
                mType = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (Exception e) {

            }
        }
        try {
            // Release is attempted even when setDataSource failed, so the retriever's native
            // resources are freed; its exceptions are swallowed.
            retr.release();
        } catch (Exception e) {

        }
        return mType;
    }

    public static int getShareIconId(String type) {
        int shareIconId = 0;
        // type must not be null, since a switch on a null String throws; any unknown type falls
        // back to the generic icon.
        switch (type) {
            case "weixin":
                shareIconId = R.mipmap.icon_share_wechat;
                break;
            case "facebook":
                shareIconId = R.mipmap.ic_share_facebook;
                break;
            case "twitter":
                shareIconId = R.mipmap.ic_share_twitter;
                break;
            case "google":
                shareIconId = R.mipmap.ic_share_google;
                break;
            case "email":
                shareIconId = R.mipmap.ic_share_email;
                break;
            default:
                shareIconId = R.mipmap.ic_share_more;
        }
        return shareIconId;
    }

    public static AMapLocation convertGpsToAmap(double lat, double lng) {
        // Converts a raw GPS fix into the AMap coordinate system; if the conversion throws, the
        // location keeps its zero coordinates.
        AMapLocation location = new AMapLocation("gps");
        CoordinateConverter converter = new CoordinateConverter(MyApp.getInstance());
        converter.from(CoordinateConverter.CoordType.GPS);
        // 执行转换操作
        try {
            converter.coord(new DPoint(lat, lng));
            DPoint dPoint = converter.convert();
            location.setLatitude(dPoint.getLatitude());
            location.setLongitude(dPoint.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any result with a zero latitude or longitude is treated as failure and yields null,
        // including a point exactly on the equator or prime meridian.
        if (location.getLatitude() == 0 || location.getLongitude() == 0) {
            return null;
        } else {
            return location;
        }
    }

    /**
     * 创建图片
     *
     * @param path 图片路径或 content:// URI
     */
    public static MultipartBody.Part createImagePart(String path) {
        if (TextUtils.isEmpty(path)) return null;
        File file = null;
        if (isContentUri(path)) {
            file = UriUtils.uri2File(Uri.parse(path));
        } else {
            file = new File(path);
        }
        RequestBody part = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part is sent under the form field "photo" with the file's own name as the upload
        // filename.
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("photo", file.getName(), part);
        return fileBody;
    }

    public static RequestBody createTextPart(String text) {
        // Null becomes an empty text/plain body, so callers always get a part.
        if (text == null) text = "";
        RequestBody part = RequestBody.create(MediaType.parse("text/plain"), text);
        return part;
    }

    /**
     * 下载文件。
     *
     * @param surl     网址。
     * @param fileName 文件名
     */
    public static File downloadFile(String surl, File fileName) {
        // The target is deleted and recreated before the request, so it is left empty or partly
        // written if the download fails. This blocks on the network and must not run on the main
        // thread.
        FileUtils.createFileByDeleteOldFile(fileName);
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            URL url = new URL(surl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Allows up to 10 s to connect and 5 s between reads.
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(10000);
            connection.connect();
            // Only HTTP 200 is written to disk; any other status falls through to the failure log
            // and null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //获取文件总长度
                long contentLength = connection.getContentLength();
                Log.e("tag", "target.length=" + fileName.length());
                Log.e("tag", "contentLength=" + contentLength);
                byte[] buff = new byte[1024 * 8];
                is = connection.getInputStream();
                os = new FileOutputStream(fileName);
                int hasRead;
                while ((hasRead = is.read(buff)) != -1) {
                    // 写入文件到本地
                    os.write(buff, 0, hasRead);
                    // Flushes after every 8 KiB chunk, so bytes already read reach the file even
                    // if a later read fails.
                    os.flush();
                }
                Log.e("tag", "文件下载成功！");
                return fileName;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("tag", "downloadFile: " + e.getMessage());
        } finally {
            // Streams are closed and the connection dropped on every path, including the early
            // return after a successful download.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        Log.e("TAG", "文件下载失败！");
        return null;
    }

    /**
     * 预览图片。
     *
     * @param activity 上下文
     * @param position 从第几张图片开始
     * @param images   图片列表
     */
    public static void previewImages(Context activity, int position, List<String> images) {
        // List.remove(Object) removes only the first null, and it changes the caller's list in
        // place.
        if (images != null && images.size() > 0) images.remove(null);
        // A null or emptied list opens no preview.
        if (images == null || images.size() == 0) return;
        ImagePreview.getInstance()
                .setContext(activity)
                .setIndex(position)
                .setImageList(images)
                .setEnableClickClose(true)
                .setEnableDragClose(true)
                .setEnableUpDragClose(true)
                .start();
    }

    public static void previewImage(Context context, String image) {
        if (TextUtils.isEmpty(image)) return;
        ImagePreview.getInstance()
                .setContext(context)
                .setImage(image)
                .setEnableClickClose(true)
                .setEnableDragClose(true)
                .setEnableUpDragClose(true)
                .start();
    }

    /**
     * 图片选择。
     *
     * @param activity  上下文
     * @param maxNumber 最大数量。
     * @param medias    已选择的资源。{@link LocalMedia}
     * @param listener  回调监听。{@link OnResultCallbackListener}<{@link LocalMedia}>
     */
    public static void selectPictures(Activity activity, int maxNumber, List<LocalMedia> medias, OnResultCallbackListener<LocalMedia> listener) {
        // A maxNumber of 1 switches to single mode, and isDirectReturnSingle returns on the first
        // tap; GIFs are hidden, the picker language follows isNonChineseLocale, and medias is
        // shown as already selected.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(picture.GlideEngine.createGlideEngine())
                .setCompressEngine(new ImageCompressEngine())
                .setLanguage(isNonChineseLocale() ? LanguageConfig.ENGLISH : LanguageConfig.CHINESE)
                .isPageStrategy(false)
                .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION)
                .isMaxSelectEnabledMask(true)
                .setMaxSelectNum(maxNumber)
                .setMinSelectNum(1)// 图片或视频最小选择数量，int
                .setImageSpanCount(4)
                .isEmptyResultReturn(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .setSelectionMode(maxNumber == 1 ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE)
                .isDirectReturnSingle(true)
                .isPreviewImage(true)// 是否可以预览图片
                .isPreviewVideo(true)// 是否可以预览视频
                .isDisplayCamera(true)
                .isPreviewZoomEffect(true)
                .isCameraRotateImage(true)
                .isGif(false)
                .isOpenClickSound(false)// 是否开启点击声音
                .setSelectedData(medias)// 是否传入已选图片
                .forResult(listener);
    }


    /**
     * Compresses the picked images with Luban before the selector returns them, reporting each
     * source with its compressed path, or null on failure, through the selector's callback.
     */
    public static class ImageCompressEngine implements CompressFileEngine {

        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            // ignoreBy(100) leaves files under Luban's 100 size threshold uncompressed.
            Luban.with(context).load(source).ignoreBy(100).setRenameListener(new OnRenameListener() {
                @Override
                public String rename(String filePath) {
                    String suffix;
                    //原文件
                    int indexOf = filePath.lastIndexOf(".");
                    // The suffix is taken from the last dot in the path: "a/photo.png" gives
                    // "CMP_" plus a timestamp plus ".png", and a path with no dot gets ".jpg".
                    if (indexOf != -1) suffix = filePath.substring(indexOf);
                    else suffix = ".jpg";
                    //压缩文件
                    return DateUtils.getCreateFileName("CMP_") + suffix;
                }
            }).filter(new CompressionPredicate() {
                @Override
                public boolean apply(String path) {
                    // && binds tighter than ||, so any non-GIF path passes, and a GIF passes only
                    // when it is an image URL that is not http. A local ".jpg" is compressed; a
                    // remote ".gif" is not.
                    return PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path) || !PictureMimeType.isUrlHasGif(path);
                }
            }).setCompressListener(new OnNewCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(String source, Throwable e) {
                    // Reports the source with a null path, so the selector gets no compressed file
                    // for that source.
                    if (call != null) call.onCallback(source, null);
                }

                @Override
                public void onSuccess(String source, File file) {
                    // Hands back the compressed file's absolute path keyed by its original source.
                    if (call != null) call.onCallback(source, file.getAbsolutePath());
                }
            }).launch();
        }
    }
}
