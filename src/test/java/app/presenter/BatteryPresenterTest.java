package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import account.AccountManager;
import app.database.DatabaseManager;
import app.trip.BatteryRepository;

import com.blankj.utilcode.util.Utils;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.VersionNet;

import contract.AddBatteryView;
import contract.BatteryView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.web.WebServiceStub;

/**
 * The presenters talk to the web-service stand-in through Retrofit: a guest signs in, adds a
 * battery, and the home screen's list then brings it back from the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BatteryPresenterTest.TestApp.class)
public class BatteryPresenterTest {

    /** MyApp without its start-up work. */
    public static class TestApp extends MyApp {
        @Override
        public void onCreate() {
            instance = this;
        }
    }

    Boolean saved;
    List<BatteryInfo> loaded;

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        DatabaseManager.getInstance().database = null;
        DatabaseManager.getInstance().openCounter.set(0);
        DatabaseManager.getInstance().open(RuntimeEnvironment.getApplication());
        WebServiceStub.start();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer from the service", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void addedBatteryIsListed() throws Exception {
        BatteryView home = new BatteryView() {
            @Override
            public void onBatteriesLoaded(List<BatteryInfo> infos) {
                loaded = infos;
            }

            @Override
            public void onBindResult(boolean isBind, BatteryInfo info) {
            }

            @Override
            public void onLoginResult(boolean isLogin) {
            }
        };
        AddBatteryView add = new AddBatteryView() {
            @Override
            public void onSaveResult(boolean success) {
                saved = success;
            }

            @Override
            public void onVersionInfo(VersionNet response) {
            }
        };
        app.mvp.presenter.BatteryPresenter homePresenter = new app.mvp.presenter.BatteryPresenter(home);
        AccountManager.getInstance().saveUserInfo(null);
        homePresenter.loginAsGuest();
        await(() -> !AccountManager.getInstance().getToken().isEmpty());

        new BatteryPresenter(add).addBattery("A4:C1:38:0B:2F:10", "Car", 1, 0, 0, "[]", "8.5", "1.6", "1.7", "B", "0");
        await(() -> saved != null);
        assertTrue(saved);

        homePresenter.syncBatteryInfo();
        await(() -> loaded != null);
        assertEquals(1, loaded.size());
        BatteryInfo info = loaded.get(0);
        assertEquals("A4:C1:38:0B:2F:10", info.getMac());
        assertEquals("Car", info.getNickName());
        assertEquals(8.5f, info.getAvgFuel(), 0);
        assertEquals("1.7", info.getFirmwareVersion());
        assertEquals("Car", BatteryRepository.getInstance().getDeviceName("A4:C1:38:0B:2F:10"));
    }
}
