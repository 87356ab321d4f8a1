package com.dc.bm6_ancel;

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
 * the app's singletons, its preferences cache and the event bus back to a fresh install, before
 * and after each test, and switches the battery monitors off.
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
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
