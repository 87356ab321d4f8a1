/*
 * Sets up the app in onCreate in a fixed order: first the static instance, utilities, folder
 * paths, logging, crash capture and a one-time install id, then background cleanup, the RxJava
 * error handler, the app initializer and the activity counter. Analytics and push are only
 * pre-initialised until a stored preference flag is true, and initUmeng then does the full setup.
 * Other classes read the folder paths and the instance through static fields, which stay null
 * until onCreate assigns them. The activity counter drives both isBackground and the start and
 * stop of the beacon scan.
 */
package com.dc.bm6_ancel.app;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import picture.PictureEngineImpl;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.dc.bm6_ancel.R;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;

import app.config.AppInitializer;

import app.core.BatteryUtils;
import app.core.BleScanner;
import app.core.AppLogger;
import app.core.ThreadPoolHelper;

/**
 * Application entry point. It sets up logging, crash and file folders, analytics and push, and
 * runs the background beacon scan (which wakes IBeaconReceiver) while no activity is visible.
 */
public class MyApp extends Application implements IApp {
    /**
     * Folder paths under the internal files dir. All four stay null if that dir is missing, and
     * crash capture is then skipped.
     */
    public static String crashDir = null;
    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    public static MyApp instance = null;
    public static String logDir = null;
    public static String downloadDir = null;
    public static String imageDir = null;
    /**
     * Number of activities started and not yet stopped, changed only by lifecycleCallbacks. It is
     * zero at launch, so isBackground is true before the first activity starts.
     */
    public int activityCount = 0;

    static {
        // Runs once at class load, before onCreate.
        ToastUtils.getDefaultMaker().setBgResource(R.drawable.shape_toast_layout_bg).setTextColor(Color.WHITE).setGravity(Gravity.CENTER, 0, 0);
        // Default creators for all SmartRefreshLayout instances, each building a classic header or
        // footer in the shared text colour.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, refreshLayout) -> createRefreshHeader(context, refreshLayout));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, refreshLayout) -> createRefreshFooter(context, refreshLayout));
    }

    // Counts started activities to tell when the app moves between foreground and background
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Stop the background scan only on the step from 0 to 1, so switching between
            // activities does not touch it.
            MyApp.this.activityCount++;
            if (MyApp.this.activityCount == 1) {
                BleScanner.getInstance().stopIBeaconScan();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MyApp.this.activityCount--;
            // Start the background scan only when the last started activity stops.
            if (MyApp.this.activityCount == 0) {
                BleScanner.getInstance().startIBeaconScan();
            }
        }
    };

    public static MyApp getInstance() {
        return instance;
    }

    public static RefreshHeader createRefreshHeader(Context context, RefreshLayout refreshLayout) {
        return new ClassicsHeader(context).setPrimaryColorId(R.color.text_color_6f);
    }

    public static RefreshFooter createRefreshFooter(Context context, RefreshLayout refreshLayout) {
        return new ClassicsFooter(context).setPrimaryColorId(R.color.text_color_6f);
    }

    /**
     * Installed as RxJava's global error handler. It logs instead of rethrowing, so errors RxJava
     * cannot deliver do not reach the thread's uncaught exception handler.
     */
    public static void onRxJavaError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        AppLogger.logInfo("MyApplication setRxJavaErrorHandler " + throwable.getMessage());
    }

    /**
     * Incoming push messages become big-text notifications with the app icons. Custom click
     * actions show their payload in a long toast, and the other click actions keep the SDK's
     * default behaviour. Registration only logs the device token or the error.
     */
    public final void initPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                Bitmap largeIcon = BitmapFactory.decodeResource(MyApp.this.getResources(), R.mipmap.ic_app_logo);
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                bigTextStyle.setBigContentTitle(uMessage.title);
                bigTextStyle.bigText(uMessage.text);
                Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.mipmap.ic_notification).setLargeIcon(largeIcon).setTicker(uMessage.ticker).setContentText(uMessage.text).setShowWhen(true).setContentTitle(uMessage.title).setStyle(bigTextStyle).setAutoCancel(true);
                // Notifications need a channel from API 26 on. Creating one again with the same id
                // does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(AppUtils.getAppPackageName() + ".push", "Push_Message", NotificationManager.IMPORTANCE_HIGH);
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
                    builder.setChannelId(AppUtils.getAppPackageName() + ".push");
                }
                return builder.build();
            }
        });
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                Toast.makeText(context, uMessage.custom, Toast.LENGTH_LONG).show();
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                super.openUrl(context, uMessage);
            }
        });
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                AppLogger.logInfo("DeviceToken:" + deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                AppLogger.logInfo("PushAgent错误代码:s---" + errorCode + "--s1---" + errorMessage);
            }
        });
        // onAppStart is called only after the handlers and registration are set.
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Called only when the first_tip_privacy preference is true. Until then only preInit has run.
     */
    public final void initUmeng() {
        UMConfigure.init(getApplicationContext(), 1, "YOUR_UMENG_PUSH_SECRET");
        // SDK crash catching is on only in release builds, so debug builds keep the default crash
        // behaviour.
        MobclickAgent.setCatchUncaughtExceptions(!AppUtils.isAppDebug());
        initPush();
        // Creates the share API object and registers the app id with it.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    /**
     * True whenever no activity is started, including before the first one.
     */
    public boolean isBackground() {
        return this.activityCount == 0;
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // Returns a new engine on each call.
        return new PictureEngineImpl();
    }

    public final void setupRxJavaErrorHandler() {
        // onRxJavaError declares Exception, which the handler's functional interface allows.
        RxJavaPlugins.setErrorHandler(throwable -> onRxJavaError(throwable));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so code run during initialisation can reach getInstance.
        instance = this;
        PictureAppMaster.getInstance().setApp(this);
        // Utils.init comes before the LogUtils, SPUtils and other utility calls below, which rely
        // on the context it stores.
        Utils.init(this);
        File filesDir = getFilesDir();
        // Paths are built only when the files dir exists. Otherwise the fields stay null, and the
        // log config below gets a null dir.
        if (filesDir != null && filesDir.exists()) {
            logDir = filesDir.getPath() + "/Log";
            crashDir = filesDir.getPath() + "/Crash";
            imageDir = filesDir.getPath() + "/Image";
            downloadDir = filesDir.getPath() + "/DownLoad";
        }
        // Logs are written to file and kept three days, with the app tag as the file prefix.
        // Console output is on only in debug builds.
        LogUtils.getConfig().setLogHeadSwitch(false).setBorderSwitch(false).setDir(logDir).setSaveDays(3).setLogSwitch(true).setLog2FileSwitch(true).setFilePrefix(BatteryUtils.getAppTag()).setConsoleSwitch(AppUtils.isAppDebug()).setGlobalTag("BM6_ANCEL");
        if (crashDir != null) {
            CrashUtils.init(crashDir);
        }
        // One-time id: the current time in milliseconds, an underscore and a random fraction in
        // [0, 1). It is written only if none is stored, so it persists across restarts.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("app_unique", ""))) {
            SPUtils.getInstance().put("app_unique", System.currentTimeMillis() + "_" + Math.random());
        }
        // Cleanup runs on the thread pool so file I/O stays off the main thread. Any exception is
        // only printed.
        ThreadPoolHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Clear the external folders and drop log files older than three days
                try {
                    FileUtils.delete(MyApp.this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
                    FileUtils.delete(MyApp.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    FileUtils.delete(MyApp.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
                    // 259200000 ms is 3 × 24 × 3600 × 1000, so log files last modified more than
                    // three days ago are deleted. This matches setSaveDays(3) above.
                    long oldestKept = System.currentTimeMillis() - 259200000;
                    File[] listFiles = new File(MyApp.logDir).listFiles();
                    // An empty or unreadable log folder ends the task. The external folders have
                    // already been deleted by then.
                    if (listFiles == null || listFiles.length <= 0) {
                        return;
                    }
                    for (File file : listFiles) {
                        if (file.lastModified() < oldestKept) {
                            FileUtils.delete(file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        setupRxJavaErrorHandler();
        AppInitializer.getInstance().init(this);
        // From here on, activity starts and stops change activityCount and toggle the beacon scan.
        registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        // preInit always runs, with the channel from AnalyticsConfig. The full init waits for the
        // flag checked next.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", AnalyticsConfig.getChannel(this));
        if (SPUtils.getInstance().getBoolean("first_tip_privacy")) {
            initUmeng();
        }
        // BatteryUtils.init runs last, after all other setup.
        BatteryUtils.init();
    }
}
