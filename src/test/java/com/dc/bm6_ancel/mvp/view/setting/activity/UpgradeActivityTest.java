/*
 * Checks the list upgrade screen, reached from the main prompt when "is_single" is false and two
 * batteries are stored. The screen keeps one UpgradeLayout per battery, keyed by its address. The
 * first test upgrades the van's monitor to 1.8. It checks that a second start and back are refused
 * and that the image arrives intact. It also checks that the new version is stored and shown. The
 * second test holds the download on a TestScheduler and stops the van's monitor, then checks that
 * the loading dialog closes and nothing is left upgrading. The @After step withdraws the firmware
 * and resets RxJava's hooks for the next test.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.startWithBatteries;
import static com.dc.bm6_ancel.FreshApp.toast;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.util.upgrade.UpgradeLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import store.VersionStore;
import stubs.StandIns;
import stubs.web.WebServiceStub;

/**
 * J20 with several batteries shown: the prompt opens the list screen, where each stored battery
 * has its own panel and only the connected one can be upgraded.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    /**
     * The van's monitor is the running one, the first in StandIns.devices; the boat's has no
     * running monitor.
     */
    static final String VAN = "A4:C1:38:0B:2F:31";
    static final String BOAT = "A4:C1:38:5E:90:17";

    @Rule
    public FreshApp fresh = new FreshApp();

    @After
    public void withdraw() {
        WebServiceStub.start().withdrawFirmware();
        RxJavaPlugins.reset();
    }

    @Test
    public void eachBatteryHasItsPanel() throws Exception {
        // A fixed seed gives the same 5000 bytes on each run, compared byte for byte once they
        // reach the monitor.
        byte[] image = new byte[5000];
        new Random(5).nextBytes(image);
        WebServiceStub.start().publishFirmware("bm6intact", "B", "1.8", "bin", "", image);
        SPUtils.getInstance().put("is_single", false);
        MainActivity main = startWithBatteries(true, VAN, BOAT).get();

        waitFor(() -> main.upgradeDialog != null && main.upgradeDialog.isShowing());
        main.upgradeDialog.findViewById(R.id.confirm_btn).performClick();
        UpgradeActivity screen = open(UpgradeActivity.class);
        // One panel per stored battery.
        assertEquals(2, screen.layouts.size());
        UpgradeLayout van = screen.layouts.get(VAN);
        UpgradeLayout boat = screen.layouts.get(BOAT);
        assertEquals("Van", van.messageText.getText().toString());
        // The server's version shows once fetched; newVersionText holds the monitor's own 1.7.
        waitFor(() -> "V 1.8".equals(van.versionDetailText.getText().toString()));
        assertEquals("Version: 1.7", van.newVersionText.getText().toString());
        // The boat's monitor is away: no version, no upgrade.
        assertEquals("Version: - -", boat.versionText.getText().toString());
        assertFalse(boat.progressBar.isEnabled());
        assertFalse(boat.statusIcon.isSelected());

        // The progress bar doubles as the start button.
        van.progressBar.performClick();
        waitFor(() -> !screen.upgrading.isEmpty());
        // A second start while it runs is ignored, and the screen stays open.
        Object sender = van.device.otaSender;
        Thread.sleep(250);
        van.progressBar.performClick();
        assertSame(sender, van.device.otaSender);
        screen.onBackPressed();
        assertEquals("Upgrading, please wait", toast());
        assertFalse(screen.isFinishing());

        waitFor(() -> screen.upgrading.isEmpty());
        // The whole image reached the monitor stub.
        assertArrayEquals(image, StandIns.devices.get(0).firmware);
        assertEquals(1.8f, VersionStore.getInstance().getVersion(VAN).getVersion(), 0);
        assertEquals("Version: 1.8", van.versionText.getText().toString());
        assertTrue(van.statusIcon.isSelected());
    }

    /** The van's monitor goes off while its firmware is downloading: the download stops, and its loading. */
    @Test
    public void linkLostWhileDownloading() throws Exception {
        WebServiceStub.start().publishFirmware("bm6intact", "B", "1.8", "bin", "", new byte[64]);
        SPUtils.getInstance().put("is_single", false);
        MainActivity main = startWithBatteries(true, VAN, BOAT).get();
        waitFor(() -> main.upgradeDialog != null && main.upgradeDialog.isShowing());
        main.upgradeDialog.findViewById(R.id.confirm_btn).performClick();
        UpgradeActivity screen = open(UpgradeActivity.class);
        UpgradeLayout van = screen.layouts.get(VAN);
        waitFor(() -> "V 1.8".equals(van.versionDetailText.getText().toString()));

        // The download waits on a clock of the test's, so the link drops while it runs.
        TestScheduler io = new TestScheduler();
        // Only the download started by the next click runs on the test's clock; the hook is reset
        // before the clock moves.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        van.progressBar.performClick();
        assertTrue(screen.loadingDialog.isShowing());
        // The van's monitor goes off while its download is held.
        StandIns.devices.get(0).stop();
        waitFor(() -> !van.progressBar.isEnabled());
        RxJavaPlugins.reset();
        // The held download runs now, after the link has gone.
        io.triggerActions();
        idle();
        assertFalse(screen.loadingDialog.isShowing());
        assertTrue(screen.upgrading.isEmpty());
    }
}
