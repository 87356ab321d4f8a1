/*
 * A guest signs in through the home screen's presenter, and a battery is added through the add
 * screen's presenter. The list is then synced from the local web service. Presenter answers arrive
 * asynchronously, so each step uses waitFor to poll until the field the callback sets is filled.
 */
package app.presenter;

import static com.dc.bm6_ancel.FreshApp.openDatabase;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import account.AccountManager;
import app.trip.BatteryRepository;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.VersionNet;

import contract.AddBatteryView;
import contract.BatteryView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.web.WebServiceStub;

/**
 * The presenters talk to the web-service stand-in through Retrofit: a guest signs in, adds a
 * battery, and the home screen's list then brings it back from the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.BareApp.class)
public class BatteryPresenterTest {

    /**
     * Boolean rather than boolean, so null means no answer has arrived yet.
     */
    Boolean saved;
    List<BatteryInfo> loaded;

    @Before
    public void setUp() {
        // A fresh database is needed because the synced list is also checked through
        // BatteryRepository.
        openDatabase();
        WebServiceStub.start();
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
        // Two presenter classes share the name: app.mvp.presenter for the home screen, and
        // app.presenter (this package) for adding a battery.
        app.mvp.presenter.BatteryPresenter homePresenter = new app.mvp.presenter.BatteryPresenter(home);
        // Signing out first clears the token, so the wait below ends only after the guest sign-in
        // has stored a new one.
        AccountManager.getInstance().saveUserInfo(null);
        homePresenter.loginAsGuest();
        waitFor(() -> !AccountManager.getInstance().getToken().isEmpty());

        // Of these arguments, "8.5" comes back as the average fuel and "1.7" as the firmware
        // version.
        new BatteryPresenter(add).addBattery("A4:C1:38:0B:2F:10", "Car", 1, 0, 0, "[]", "8.5", "1.6", "1.7", "B", "0");
        waitFor(() -> saved != null);
        assertTrue(saved);

        homePresenter.syncBatteryInfo();
        waitFor(() -> loaded != null);
        assertEquals(1, loaded.size());
        BatteryInfo info = loaded.get(0);
        assertEquals("A4:C1:38:0B:2F:10", info.getMac());
        assertEquals("Car", info.getNickName());
        // A delta of 0 requires the parsed float to be exactly 8.5.
        assertEquals(8.5f, info.getAvgFuel(), 0);
        assertEquals("1.7", info.getFirmwareVersion());
        // The nickname can also be found in the local repository by the battery's MAC.
        assertEquals("Car", BatteryRepository.getInstance().getDeviceName("A4:C1:38:0B:2F:10"));
    }
}
