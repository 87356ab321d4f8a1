package com.dc.bm6_ancel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.ble.BleService;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.GuestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.core.BleScanner;
import app.core.LocationHelper;
import app.core.AmapLocationManager;
import app.database.DatabaseManager;
import app.network.ApiService;
import app.network.RetrofitProvider;
import app.trip.BatteryRepository;
import ble.ota.BleManager;
import stubs.StandIns;

/**
 * Robolectric makes a new MyApp for each test, but static state lives on in the JVM: this rule puts
 * the app's singletons (the shared AMap locator among them), its preferences cache, the event bus,
 * FileProvider's roots (each test has its own files folder), the GPS track and the AMap position
 * back to a fresh install, before and after each test, and lets ButterKnife take clicks again. After
 * a test it also stops the BleServices the test ran (startBleService) and switches the battery
 * monitors off.
 * Its static helpers are the steps the tests share.
 */
public class FreshApp extends ExternalResource {
    /** What startBleService ran; never destroyed (BleService.onDestroy ends the process). */
    static final List<BleService> services = new ArrayList<>();

    @Override
    protected void before() {
        reset();
    }

    @Override
    protected void after() {
        // their scan cycles would reach the next test's devices
        for (BleService service : services) {
            service.stopScan();
        }
        services.clear();
        StandIns.stopDevices();
        reset();
    }

    static void reset() {
        LocationHelper.stopLocationUpdates();
        AMapLocationClient.clearLastKnownLocation();
        DatabaseManager.getInstance().database = null;
        DatabaseManager.getInstance().openCounter.set(0);
        AccountManager.instance = null;
        BleManager.instance = null;
        BleScanner.instance = null;
        AmapLocationManager.instance = null;
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field prefs = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
            prefs.setAccessible(true);
            ((Map<?, ?>) prefs.get(null)).clear();
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // a test that ends right after a click leaves ButterKnife's debounce shut for the next
            Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** MyApp without its start-up work, for tests that open only what they need. */
    public static class BareApp extends MyApp {
        @Override
        public void onCreate() {
            instance = this;
        }
    }

    /** The app's database, opened afresh (with utilcodex, which the stores use). */
    public static void openDatabase() {
        Utils.init(RuntimeEnvironment.getApplication());
        DatabaseManager.getInstance().database = null;
        DatabaseManager.getInstance().openCounter.set(0);
        DatabaseManager.getInstance().open(RuntimeEnvironment.getApplication());
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper on by the time given. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor("it", done);
    }

    /**
     * Runs the main looper on until done holds; fails after a minute. The looper's clock keeps pace
     * with the real one, on which the devices, the web replies and the Rx timers come: run ahead,
     * the app's own delays (a scan's end, a time-out) would pass before the work they wait for.
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long start = System.currentTimeMillis();
        long clock = SystemClock.uptimeMillis();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() - start > 60_000) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idle(Math.max(0, clock + System.currentTimeMillis() - start - SystemClock.uptimeMillis()));
        }
    }

    /** Lets the time given pass, the main looper running on with it. */
    public static void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /**
     * A click, then what is due on the main looper (ButterKnife takes the next click once it has
     * run); the toasts before it are forgotten.
     */
    public static void click(View view) {
        ShadowToast.reset();
        view.performClick();
        idle();
    }

    /** The text of the latest toast (utilcodex's ToastUtils shows it in a view of its own). */
    public static String toast() {
        idle(100);
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null
                : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The first view of the class (and text, when given) under root. */
    public static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A list's row; a list no window lays out (a popup's) is laid out first. */
    public static View row(RecyclerView list, int position) {
        idle();
        if (list.getWidth() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 720, list.getMeasuredHeight());
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen the app asked to start last, checked to be of the class given. */
    public static Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** That screen, started as the system starts it. */
    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Runs the BleService the app asked to start as the system runs it, until the test ends. */
    public static BleService startBleService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BleService.class.getName(), intent.getComponent().getClassName());
        BleService service = Robolectric.buildService(BleService.class, intent).create().startCommand(0, 1).get();
        services.add(service);
        return service;
    }

    /**
     * The app started from its launcher with the batteries given stored (seq 1, 2, ...; named Van,
     * Boat), a monitor on the first (on the new or the old firmware-update protocol), which the
     * BleService connects.
     */
    public static ActivityController<MainActivity> startWithBatteries(boolean newProtocol, String mac, String... others)
            throws InterruptedException {
        StandIns.start(RuntimeEnvironment.getApplication(), mac);
        StandIns.devices.get(0).newProtocol = newProtocol;
        String[] names = {"Van", "Boat"};
        for (int i = 0; i <= others.length; i++) {
            BatteryInfo battery = new BatteryInfo(i == 0 ? mac : others[i - 1]);
            battery.setSeq(i + 1);
            battery.setDeviceName(names[i]);
            BatteryRepository.getInstance().save(battery);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        startBleService();
        waitFor(() -> BleManager.getInstance().getConnectedCount() == 1);
        return main;
    }

    /** The login dialog's guest sign-in, through the privacy sheet. */
    public static void signInAsGuest(MainActivity main) throws InterruptedException {
        main.loginDialog.findViewById(R.id.login_in).performClick();
        main.privacyDialog.findViewById(R.id.check_box).performClick();
        main.privacyDialog.findViewById(R.id.account_login).performClick();
        waitFor(() -> AccountManager.getInstance().getUserInfo() != null);
        idle(500);
    }

    /** The web-service stand-in, as the app calls it. */
    public static ApiService api() {
        return RetrofitProvider.getMainRetrofit().create(ApiService.class);
    }

    /** A new guest signed in with the web-service stand-in, as the sign-in job leaves one. */
    public static ApiService signedInGuest() {
        ApiService api = api();
        AccountManager.getInstance().saveUserInfo(api.loginGuest(new BaseBody(new GuestBody(UUID.randomUUID().toString(), null)))
                .blockingFirst().getData());
        return api;
    }

    /** The app's events from now on, as they are posted. */
    public static List<MsgEvent<?>> recordEvents() {
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        return recorder.events;
    }

    public static class Recorder {
        final List<MsgEvent<?>> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onMsgEvent(MsgEvent<?> event) {
            events.add(event);
        }
    }
}
