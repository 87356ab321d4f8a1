package com.dc.bm6_ancel;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Map;

import account.AccountManager;
import app.core.BleScanner;
import app.database.DatabaseManager;
import ble.ota.BleManager;
import stubs.StandIns;

/**
 * Robolectric makes a new MyApp for each test, but static state lives on in the JVM: this rule puts
 * the app's singletons, its preferences cache, the event bus and FileProvider's roots (each test
 * has its own files folder) back to a fresh install, before
 * and after each test, lets ButterKnife take clicks again, and switches the battery monitors off.
 */
public class FreshApp extends ExternalResource {

    @Override
    protected void before() {
        reset();
    }

    @Override
    protected void after() {
        StandIns.stopDevices();
        reset();
    }

    static void reset() {
        DatabaseManager.getInstance().database = null;
        DatabaseManager.getInstance().openCounter.set(0);
        AccountManager.instance = null;
        BleManager.instance = null;
        BleScanner.instance = null;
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
}
