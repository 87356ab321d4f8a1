package com.dc.bm6_ancel.mvp.main.activity;

import static com.dc.bm6_ancel.FreshApp.api;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.row;
import static com.dc.bm6_ancel.FreshApp.signInAsGuest;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.started;
import static com.dc.bm6_ancel.FreshApp.toast;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.body.AddBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.view.battery.activity.AddBatteryActivity;
import com.dc.bm6_ancel.mvp.view.battery.frag.SuperBatteryFragment;
import com.dc.bm6_ancel.mvp.view.seek.frag.SuperSeekFragment;
import com.dc.bm6_ancel.mvp.view.setting.activity.AboutActivity;
import com.dc.bm6_ancel.mvp.view.setting.fragment.SettingFragment;
import com.dc.bm6_ancel.mvp.view.trip.frag.TripFragment;
import com.dc.bm6_ancel.wxapi.WXEntryActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import account.AccountManager;
import app.network.ApiService;
import app.trip.BatteryRepository;
import ble.ota.BleManager;
import dialog.ConfirmDialog;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;

/**
 * J1-J3 from the launcher: the home screen, signing in and out, and the battery drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These MACs differ from BleServiceTest's; the colon-less forms passed to AddBody below must
     * match them.
     */
    static final String VAN = "A4:C1:38:0B:2F:21";
    static final String BOAT = "A4:C1:38:5E:90:07";

    @Rule
    public FreshApp fresh = new FreshApp();

    /** J1: the launcher opens the home screen; logged out, the login dialog leads to the privacy sheet. */
    @Test
    public void homeScreenWhileLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the launcher intent proves that MainActivity is the entry declared in the
        // manifest, and the activity is then built from that same intent.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher.setClassName(app, found.get(0).activityInfo.name)).setup().get();
        idle(500);

        // Parallel arrays: index i gives the tab title, the pager position and the fragment class
        // expected there.
        String[] titles = {"Battery", "Find car", "Trips", "Settings"};
        Class<?>[] pages = {SuperBatteryFragment.class, SuperSeekFragment.class, TripFragment.class, SettingFragment.class};
        assertEquals(4, main.tabLayout.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) main.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.name)).getText().toString());
            main.tabLayout.getTabAt(i).select();
            // Lets the tab selection reach viewPager2 before its position is read.
            idle(100);
            assertEquals(i, main.viewPager2.getCurrentItem());
            assertTrue(pages[i].isInstance(main.fragments.get(i)));
        }

        assertEquals(View.VISIBLE, main.unLoginRl.getVisibility());
        assertTrue(main.loginDialog.isShowing());
        // Login opens the privacy sheet on top, and the login dialog stays open beneath it.
        main.loginDialog.findViewById(R.id.login_in).performClick();
        assertTrue(main.privacyDialog.isShowing());
        assertTrue(main.loginDialog.isShowing());
    }

    /** J2: guest sign-in from the privacy sheet, then sign-out on the About screen. */
    @Test
    public void signInAndOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        // Push registration is empty before sign-in and set after it.
        assertEquals("", PushAgent.getInstance(app).getRegistrationId());
        signInAsGuest(main);

        assertFalse(main.loginDialog.isShowing());
        assertEquals(View.GONE, main.unLoginRl.getVisibility());
        // The guest path records the accepted agreement.
        assertTrue(SPUtils.getInstance().getBoolean("first_tip_privacy"));
        assertFalse(PushAgent.getInstance(app).getRegistrationId().isEmpty());
        SettingFragment settings = (SettingFragment) main.fragments.get(3);
        TripFragment trip = (TripFragment) main.fragments.get(2);
        assertEquals("Guest", settings.name.getText().toString());
        assertEquals(View.GONE, trip.unLoginLl.getVisibility());

        // Sign-out goes through the About screen and the latest dialog, the confirmation.
        settings.getView().findViewById(R.id.about).performClick();
        AboutActivity about = open(AboutActivity.class);
        about.findViewById(R.id.exit_account).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        idle(200);
        // Signing out clears both the in-memory account and the stored copy, closes About and
        // brings back every logged-out view.
        assertNull(AccountManager.getInstance().getUserInfo());
        assertEquals("", SPUtils.getInstance().getString("user_info"));
        assertTrue(about.isFinishing());
        assertTrue(main.loginDialog.isShowing());
        assertEquals(View.VISIBLE, main.unLoginRl.getVisibility());
        assertEquals(View.VISIBLE, settings.unLoginLl.getVisibility());
        assertEquals(View.VISIBLE, trip.unLoginLl.getVisibility());
    }

    /**
     * J3: two batteries on the server fill the drawer; choose one (the link follows it, also to a
     * monitor switched on only after the choice), open its editor, delete the other.
     */
    @Test
    public void batteryDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the van advertises at first; the boat's monitor is started later, after it has been
        // chosen.
        StandIns.start(app, VAN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        signInAsGuest(main);
        ApiService api = api();
        api.addDevice(new BaseBody(new AddBody("A4C1380B2F21", "Van", 0, 0, 0, "", "8", "1.5", "1.7", "1", "1"))).blockingFirst();
        api.addDevice(new BaseBody(new AddBody("A4C1385E9007", "Boat", 0, 0, 0, "", "6", "1.5", "1.7", "1", "0"))).blockingFirst();

        main.openDrawer();
        // Pulls the two batteries from the service into the drawer.
        main.onRefresh(main.refresh);
        waitFor(() -> main.batteryAdapter.getData().size() == 2);
        // The van already holds BleManager's slot before the service runs; starting BleService
        // then connects it.
        assertTrue(BleManager.getInstance().isInSlot(VAN));
        startBleService();
        waitFor(() -> BleManager.getInstance().isConnected(VAN));

        // Choose the boat: the server, the local store and BleManager all take it as the one shown.
        row(main.recycler, 1).findViewById(R.id.battery_item).performClick();
        // Choosing sets seq 1 on the chosen battery and 0 on the other.
        waitFor(() -> BatteryRepository.getInstance().query(BOAT).getSeq() == 1);
        assertEquals(0, BatteryRepository.getInstance().query(VAN).getSeq());
        // Started only now, so the link has to follow the choice even to a monitor that appears
        // after it.
        StandIns.devices.add(new BatteryMonitorStub(BOAT).start());
        waitFor("the link to follow the choice", () -> BleManager.getInstance().isConnected(BOAT));
        assertFalse(BleManager.getInstance().isConnected(VAN));
        assertTrue(BleManager.getInstance().isInSlot(BOAT));
        assertFalse(BleManager.getInstance().isInSlot(VAN));
        // The service keeps the same seq values.
        for (BatteryInfo info : api.listDevices(new BaseBody()).blockingFirst().getData()) {
            assertEquals(info.getMac().equals(BOAT) ? 1 : 0, info.getSeq());
        }
        // A fresh pull from the service leaves the choice in place.
        main.onRefresh(main.refresh);
        idle(1000);
        assertEquals(1, BatteryRepository.getInstance().query(BOAT).getSeq());

        // Edit: the type chip opens the editor for a type change, the edit mark plainly.
        row(main.recycler, 0).findViewById(R.id.bt_click).performClick();
        Intent edit = started(AddBatteryActivity.class);
        assertEquals(VAN, ((BatteryInfo) edit.getSerializableExtra("info")).getMac());
        assertTrue(edit.getBooleanExtra("change_type", false));
        row(main.recycler, 0).findViewById(R.id.edit).performClick();
        assertFalse(shadowOf(app).getNextStartedActivity().hasExtra("change_type"));

        // Delete the van: edit mode, check it, confirm.
        main.openDrawer();
        main.delete.performClick();
        row(main.recycler, 0).findViewById(R.id.battery_item).performClick();
        main.add.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // After deletion one battery remains in the drawer, the repository, BleManager and on the
        // service, and edit mode is off.
        waitFor(() -> main.batteryAdapter.getData().size() == 1);
        assertFalse(main.isEditMode());
        assertEquals(BOAT, BatteryRepository.getInstance().getBatteryList().get(0).getMac());
        assertEquals(1, BleManager.getInstance().batteries.size());
        assertEquals(1, api.listDevices(new BaseBody()).blockingFirst().getData().size());
    }

    /** The sign-in rules: the agreement comes first; Google and WeChat answers, refused and given. */
    @Test
    public void signInChoices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        main.showPrivacyDialog();
        // Without the agreement ticked, the click only shows a toast: the sheet stays open and
        // nothing is stored.
        main.privacyDialog.findViewById(R.id.google_login).performClick();
        assertEquals(main.getString(R.string.string00000354), toast());
        assertTrue(main.privacyDialog.isShowing());
        assertFalse(SPUtils.getInstance().getBoolean("first_tip_privacy"));

        agreeAndClick(main, R.id.google_login);
        // A cancelled Google result gives the error toast with 12501 appended.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.string00000103) + ":12501", toast());
        // Set before the click so the next result yields this account.
        GoogleSignIn.setSignInAnswer(new GoogleSignInAccount("g-4711", "g-token", "Ada Lovelace"), 0);
        agreeAndClick(main, R.id.google_login);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        waitFor(() -> AccountManager.getInstance().getUserInfo() != null);
        assertEquals("google", AccountManager.getInstance().getUserInfo().getGrants().get(0).getGrantType());
        assertEquals("Ada Lovelace", ((SettingFragment) main.fragments.get(3)).name.getText().toString());
        // Clears the account so that the wait for the WeChat sign-in starts from signed out.
        AccountManager.getInstance().saveUserInfo(null);

        agreeAndClick(main, R.id.third_party_login);
        // Without the WeChat package installed, only a toast appears.
        assertEquals(main.getString(R.string.bm_not_installed_wechat), toast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        agreeAndClick(main, R.id.third_party_login);
        // An answer other than ERR_OK, delivered when WXEntryActivity opens, gives the error toast
        // and leaves no account.
        assertTrue(WXAPIFactory.answerSignIn(-2, null));
        open(WXEntryActivity.class);
        idle(100);
        assertEquals(main.getString(R.string.string00000103), toast());
        assertNull(AccountManager.getInstance().getUserInfo());
        agreeAndClick(main, R.id.third_party_login);
        // With ERR_OK and a code, the entry activity finishes itself, a weixin account is saved
        // and the login dialog closes.
        assertTrue(WXAPIFactory.answerSignIn(BaseResp.ErrCode.ERR_OK, "wx-code-1"));
        WXEntryActivity entry = open(WXEntryActivity.class);
        assertTrue(entry.isFinishing());
        waitFor(() -> AccountManager.getInstance().getUserInfo() != null);
        assertEquals("weixin", AccountManager.getInstance().getUserInfo().getGrants().get(0).getGrantType());
        assertFalse(main.loginDialog.isShowing());
    }

    /** J1's gates: the location dialog comes before the login dialog; Bluetooth off shows its hint until event 14. */
    @Test
    public void permissionAndBluetoothGates() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        // With location denied and Bluetooth off, the location dialog shows and the login dialog
        // is not even created.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(main.locationDialog.isShowing());
        assertNull(main.loginDialog);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is checked again on resume, so granting it and resuming closes the
        // location dialog and opens the login dialog and the Bluetooth hint.
        controller.pause().resume();
        assertFalse(main.locationDialog.isShowing());
        assertTrue(main.loginDialog.isShowing());
        assertTrue(main.bleHintDialog.isShowing());
        // Posting event type 14 closes the hint.
        EventBus.getDefault().post(new MsgEvent<>(14));
        assertFalse(main.bleHintDialog.isShowing());
    }

    /**
     * Shows the privacy sheet again, ticks the agreement and presses the given button; each
     * sign-in attempt in signInChoices goes through here.
     */
    static void agreeAndClick(MainActivity main, int button) {
        main.showPrivacyDialog();
        main.privacyDialog.findViewById(R.id.check_box).performClick();
        main.privacyDialog.findViewById(button).performClick();
        idle(100);
    }
}
