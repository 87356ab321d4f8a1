/*
 * Exercises the find-car screen under Robolectric in a Chinese locale. The set-up signs in a
 * guest, registers two batteries with CAR marked as the car, uploads a park place an hour old for
 * each, and puts the user's last known location between them. findMyCar walks the whole screen
 * from the main screen's find-car tab: switching battery, the share link, navigation, a photo and
 * the parking clock. The other tests cover parking on engine stop, the clock's timing rules,
 * re-creation, and the Google map in the user's units. park, openSeek, seekFragment and
 * openClockDialog read the service's state or open the screen as the tab does, so the asserts
 * compare the screen with what the service stored.
 */
package com.dc.bm6_ancel.mvp.view.seek.frag;

import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.recordEvents;
import static com.dc.bm6_ancel.FreshApp.row;
import static com.dc.bm6_ancel.FreshApp.signedInGuest;
import static com.dc.bm6_ancel.FreshApp.startWithBatteries;
import static com.dc.bm6_ancel.FreshApp.toast;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.ParkBean;
import com.dc.bm6_ancel.mvp.model.RealTimeBean;
import com.dc.bm6_ancel.mvp.model.body.AddBody;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.MacBody;
import com.dc.bm6_ancel.mvp.model.body.ParkBody;
import com.dc.bm6_ancel.mvp.model.body.ParkClockBody;
import com.dc.bm6_ancel.mvp.view.seek.activity.SeekDetailActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.network.ApiService;
import app.trip.BatteryRepository;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.StandIns;
import stubs.device.BatteryMonitorStub;

/**
 * J13, find my car: a signed-in user with two batteries (the car chosen) whose park places the
 * devices uploaded, 1.1 km north and south of the user. In a Chinese locale the maps are AMap's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SeekFragmentTest {
    /**
     * Device addresses without colons, as the service stores them; openSeek strips colons from the
     * listed macs to match these.
     */
    static final String CAR = "A4C1380B2F21";
    static final String VAN = "A4C1385E9007";

    @Rule
    public FreshApp fresh = new FreshApp();

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in userWithParkedBatteries and used by every test and helper to read back parks and
     * clocks.
     */
    ApiService api;
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void userWithParkedBatteries() {
        StandIns.start(app);
        // signedInGuest returns the API client that the helpers below reuse.
        api = signedInGuest();
        // The last AddBody argument is "1" here and "0" for VAN, the only difference between the
        // two registrations; the tests treat CAR as the chosen car.
        api.addDevice(new BaseBody(new AddBody(CAR, "Car", 1, 0, 0, "[]", "8", "1.6", "", "", "1"))).blockingFirst();
        api.addDevice(new BaseBody(new AddBody(VAN, "Van", 1, 0, 0, "[]", "8", "1.6", "", "", "0"))).blockingFirst();
        // Both parks are an hour old and share longitude 116.40; CAR sits at latitude 39.90 and
        // VAN at 39.92.
        api.uploadPark(new BaseBody(new ParkBody(CAR, 116.40, 39.90, System.currentTimeMillis() - 3600_000))).blockingFirst();
        api.uploadPark(new BaseBody(new ParkBody(VAN, 116.40, 39.92, System.currentTimeMillis() - 3600_000))).blockingFirst();
        // The user stands at 39.91, halfway between them: 0.01 degree of latitude is about 1.11
        // km, the distance findMyCar expects.
        AMapLocationClient.setLastKnownLocation(39.91, 116.40);
    }

    @After
    public void resetRx() {
        // clockRules replaces the computation scheduler; resetting after each test keeps that
        // replacement out of the next test.
        RxJavaPlugins.reset();
    }

    @Test
    public void findMyCar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getTabAt(1).select();
        // A long idle lets the tab load its batteries and parks before the locate button is used.
        idle(3000);
        click(main.findViewById(R.id.location_imb));
        SeekDetailActivity seek = open(SeekDetailActivity.class);
        SeekFragment f = (SeekFragment) seek.getSupportFragmentManager().findFragmentById(R.id.content);
        // The park alone is not enough to go on: the distance text is filled separately, and it
        // ends in Km only once it has been computed.
        waitFor(() -> f.parkBean != null && f.mile.getText().toString().endsWith("Km"));
        assertEquals("Car", f.deviceName.getText().toString());
        assertEquals(park(CAR).getParkId(), f.parkBean.getParkId());
        // CAR at 39.90 and the user at 39.91 differ by 0.01 degree of latitude, shown as 1.11 Km.
        assertEquals("Distance 1.11 Km", f.mile.getText().toString());

        // The other battery, from the list under the battery row.
        click(seek.findViewById(R.id.deviceLl));
        // The battery list is shown in a popup window, so it is found through the app's latest
        // popup rather than through the activity.
        RecyclerView batteries = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
        // Row 1 is the second battery; the wait below confirms that it is VAN.
        click(row(batteries, 1));
        waitFor(() -> f.parkBean.getParkId().equals(park(VAN).getParkId()));
        assertEquals("Van", f.deviceName.getText().toString());

        // Its link, whose page shows the place; navigation in the AMap app.
        click(seek.findViewById(R.id.subscribeTv));
        // The share tap starts a chooser, so the link is the text inside the chooser's wrapped
        // intent.
        String link = shadowOf(seek).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Fetching the link must give a page naming VAN's place; the longitude 116.40 appears
        // printed as 116.4.
        assertTrue(new String(new URL(link).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("39.92, 116.4"));
        // Registers an activity that accepts ACTION_VIEW on the androidamap scheme, so the
        // navigation tap resolves to an app instead of finding none.
        ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.minimap.Navi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(amap);
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("androidamap");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(amap, navigation);
        click(seek.findViewById(R.id.naviTv));
        // The navigation URI carries VAN's coordinates as the lat and lon query parameters.
        assertTrue(shadowOf(seek).getNextStartedActivity().getDataString().contains("&lat=39.92&lon=116.4&"));

        // A photo picked from the gallery goes up and is shown; tapping it opens the preview.
        File photo = new File(app.getCacheDir(), "park.jpg");
        // The file's content is not examined; the test checks only that the photo is uploaded and
        // shown.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        click(seek.findViewById(R.id.img_add));
        LocalMedia picked = new LocalMedia();
        picked.setPath(photo.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(picked);
        // The picker is not driven; its result listener is called directly with the one file, as
        // the picker calls it on a selection.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        waitFor(() -> f.imgCard.getVisibility() == View.VISIBLE);
        // The fragment's image must equal the one the service stored for VAN, which shows that the
        // upload reached the service.
        assertEquals(park(VAN).getParkImg(), f.parkBean.getParkImg());
        click(seek.findViewById(R.id.img));
        assertTrue(shadowOf(seek).getNextStartedActivity().getComponent().getClassName().endsWith("ImagePreviewActivity"));

        // The parking clock: 5 minutes is refused, 45 minutes is set, rings, and is cancelled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        View picker = openClockDialog(f);
        click(picker.findViewById(R.id.timer));
        NumberPicker minutes = picker.findViewById(R.id.wheel_min);
        // Simulates turning the minute wheel to 5; the OK tap must then refuse it with the
        // minimum-time tip and leave the switch at "0".
        shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, 0, 5);
        click(picker.findViewById(R.id.ok));
        assertEquals(app.getString(R.string.tracker_min_time_tip), toast());
        assertEquals("0", park(VAN).getClockSwitch());

        picker = openClockDialog(f);
        // Row 1 of the preset list is the 45-minute choice, 2,700,000 ms, as the timestamp check
        // below shows.
        click(row(picker.findViewById(R.id.recycler), 1));
        // Taken just before confirming; the stored clock must fall within one second of this
        // moment plus 45 minutes.
        long now = System.currentTimeMillis();
        click(picker.findViewById(R.id.ok));
        waitFor(() -> f.timeRemain.getVisibility() == View.VISIBLE);
        ParkBean clock = park(VAN);
        assertEquals("1", clock.getClockSwitch());
        assertEquals(now + 2700_000, clock.getClockTimestamp(), 1000);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm manager must hold the same trigger time that the service stored.
        assertEquals(clock.getClockTimestamp(), alarm.getTriggerAtMs());
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        // The fired alarm posts notification id 4, carrying the alarm tip as its text.
        Notification rung = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
        assertEquals(app.getString(R.string.notification_alarm_tip), rung.extras.getString(Notification.EXTRA_TEXT));

        click(f.timeRemain);
        AlarmTimeLoadingDialogFragment countdown = (AlarmTimeLoadingDialogFragment) f.getChildFragmentManager().findFragmentByTag("lookup_time");
        // The countdown digits read HHMM: a moment after setting 45 minutes, 44 whole minutes
        // remain, so they read 0044.
        assertEquals("0044", "" + countdown.hour1.getText() + countdown.hour2.getText() + countdown.min1.getText() + countdown.min2.getText());
        click(countdown.getView().findViewById(R.id.confirm));
        // Confirming in the countdown dialog cancels the clock: the row hides, the service switch
        // goes back to "0" and no alarm is left.
        waitFor(() -> f.timeRemain.getVisibility() == View.GONE);
        assertEquals("0", park(VAN).getClockSwitch());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    /** An engine stop on the linked monitor parks the car where the phone is; the find-car tab shows it. */
    @Test
    public void engineStopParksTheCar() throws Exception {
        // Recording starts before the app is built, so the real-time and park events cannot be
        // missed.
        List<MsgEvent<?>> events = recordEvents();
        // One linked monitor whose colon form is CAR; the device stub is then driven through its
        // status field.
        MainActivity main = startWithBatteries(true, "A4:C1:38:0B:2F:21").get();
        BatteryMonitorStub car = StandIns.devices.get(0);
        car.status = 2;
        // Status 2 in a type-10 real-time event is the running engine; waiting for it makes sure
        // the app has seen the start before the stop.
        waitFor("the engine running", () -> events.stream().anyMatch(e -> e.type == 10 && ((RealTimeBean) e.data).status == 2));
        // The phone moves before the stop, so the new park must take these coordinates and not the
        // set-up's 39.91.
        AMapLocationClient.setLastKnownLocation(39.95123, 116.43456);
        // Dropping the status to 0 is the engine stop; the type-17 event is the one awaited as the
        // park going up.
        car.status = 0;
        waitFor("the park place to go up", () -> events.stream().anyMatch(e -> e.type == 17));
        assertEquals(39.95123, park(CAR).getLatitude(), 1e-6);
        // The new latitude must also reach the local battery record, within 1e-6.
        assertEquals(39.95123, BatteryRepository.getInstance().query(car.mac).getLatitude(), 1e-6);

        main.tabLayout.getTabAt(1).select();
        idle(1000);
        click(main.findViewById(R.id.location_imb));
        SeekDetailActivity seek = open(SeekDetailActivity.class);
        SeekFragment f = (SeekFragment) seek.getSupportFragmentManager().findFragmentById(R.id.content);
        waitFor(() -> f.parkBean != null);
        // The shown park takes the engine-stop longitude, not the 116.40 uploaded in set-up.
        assertEquals(116.43456, f.parkBean.getLongitude(), 1e-6);
    }

    /**
     * A clock past its time shows no countdown; without the exact-alarm right the clock opens that
     * setting instead of an alarm; the countdown's end, in the background, closes the countdown
     * dialog and shows "time is up" when the screen is back.
     */
    @Test
    public void clockRules() throws Exception {
        // Rx computation work runs on this scheduler, so countdown time moves only when the test
        // advances it; resetRx undoes the handler afterwards.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Switches on a clock for VAN whose time passed one second ago.
        api.uploadParkClock(new BaseBody(new ParkClockBody(park(VAN).getParkId(), 1, System.currentTimeMillis() - 1000, ""))).blockingFirst();
        // A clock already past its time gives no countdown row.
        assertEquals(View.GONE, seekFragment(openSeek(VAN)).timeRemain.getVisibility());

        ActivityController<SeekDetailActivity> car = openSeek(CAR);
        SeekFragment f = seekFragment(car);
        // OK with the dialog's default choice; the screen must open the exact-alarm setting
        // instead of scheduling, as the asserts below check.
        click(openClockDialog(f).findViewById(R.id.ok));
        waitFor(() -> f.timeRemain.getVisibility() == View.VISIBLE);
        assertEquals("1", park(CAR).getClockSwitch());
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(car.get()).getNextStartedActivity().getAction());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Runs only the actions already due, without moving the scheduler's time, until the
        // countdown text has been written.
        waitFor(() -> {
            clock.triggerActions();
            return f.timeRemain.getText().length() > 0;
        });
        click(f.timeRemain);
        // Sends the screen to the background, saving its state as the system would, before any
        // time passes.
        car.pause().saveInstanceState(new Bundle()).stop();
        // Sixty-one steps of 30 seconds, 1830 seconds of scheduler time in all, carry the clock to
        // its end while the screen is stopped; the idle and short sleep let the looper and other
        // threads handle each step.
        for (int seconds = 0; seconds <= 1800; seconds += 30) {
            clock.advanceTimeBy(30, TimeUnit.SECONDS);
            idle();
            Thread.sleep(20);
        }
        // Back in the foreground, the countdown dialog (lookup_time) is gone, the Time_Up dialog
        // is there and the row is hidden.
        car.start().resume();
        idle();
        assertNull(f.getChildFragmentManager().findFragmentByTag("lookup_time"));
        assertNotNull(f.getChildFragmentManager().findFragmentByTag("Time_Up"));
        assertEquals(View.GONE, f.timeRemain.getVisibility());
    }

    /** The screen is re-created (turned, or restored) while the countdown dialog shows. */
    @Test
    public void countdownDialogSurvivesRecreate() throws Exception {
        // A clock one hour ahead, so the countdown row shows as soon as the screen opens.
        api.uploadParkClock(new BaseBody(new ParkClockBody(park(CAR).getParkId(), 1, System.currentTimeMillis() + 3600_000, ""))).blockingFirst();
        ActivityController<SeekDetailActivity> seek = openSeek(CAR);
        click(seekFragment(seek).timeRemain);
        // Re-creates the screen while the countdown dialog is up; the new fragment must still load
        // its park and show the countdown row.
        seek.recreate();
        SeekFragment again = seekFragment(seek);
        waitFor(() -> again.timeRemain.getVisibility() == View.VISIBLE);
    }

    /**
     * Outside Chinese locales the map is Google's, which needs Play services; distances follow the
     * user's units (0: imperial).
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void googleMapInUsersUnits() throws Exception {
        // Unit 0 selects imperial distances.
        SPUtils.getInstance().put("unit", 0);
        ActivityController<SeekDetailActivity> seek = openSeek(CAR);
        // Without the Play services package the screen only toasts that the service is
        // unavailable.
        assertEquals(app.getString(R.string.service_is_unavailable), toast());
        SeekFragment f = seekFragment(seek);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // Pausing and resuming after the install lets the screen try to set up the map again.
        seek.pause().resume();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Expected texts against CAR at 39.90: from 39.91, 0.01 degree or about 1112 m, shows as
        // 3648 foot; from 39.95, 0.05 degree or about 5.56 km, shows as 3.45 Miles.
        String[] distances = {"Distance 3648 foot", "Distance 3.45 Miles"};
        for (int i = 0; i < 2; i++) {
            double latitude = 39.91 + 0.04 * i;
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(latitude);
            here.setLongitude(116.40);
            here.setTime(System.currentTimeMillis());
            // Both the wall-clock time and the elapsed realtime are set, so the simulated fix
            // carries the current time.
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(here);
            // Two seconds let the map take the fix and redraw the distance text.
            idle(2000);
            assertEquals(distances[i], f.mile.getText().toString());
        }
    }

    ParkBean park(String mac) {
        // Reads the service's current park for a mac, so the asserts check what was stored and not
        // what the screen shows.
        return api.getParkByMac(new BaseBody(new MacBody(mac))).blockingFirst().getData();
    }

    /** The find-car screen of a battery, opened as the find-car tab opens it. */
    ActivityController<SeekDetailActivity> openSeek(String mac) {
        // Keeps the last listed battery whose mac, with colons removed, equals the argument; info
        // stays null if none matches. The intent then passes the user's position as 39.91, 116.40,
        // as in set-up.
        BatteryInfo info = null;
        for (BatteryInfo b : api.listDevices(new BaseBody()).blockingFirst().getData()) {
            info = b.getMac().replace(":", "").equals(mac) ? b : info;
        }
        Intent intent = new Intent(app, SeekDetailActivity.class).putExtra("info", info).putExtra("lat", 39.91).putExtra("lng", 116.40);
        return Robolectric.buildActivity(SeekDetailActivity.class, intent).setup();
    }

    static SeekFragment seekFragment(ActivityController<SeekDetailActivity> seek) throws InterruptedException {
        // Waits until the fragment has its park, since most asserts read it.
        SeekFragment f = (SeekFragment) seek.get().getSupportFragmentManager().findFragmentById(R.id.content);
        waitFor(() -> f.parkBean != null);
        return f;
    }

    static View openClockDialog(SeekFragment f) {
        // The clock dialog is a child fragment tagged Alarm; its view is returned so that its
        // wheels, list and OK button can be reached.
        click(f.getView().findViewById(R.id.setAlarmTv));
        return f.getChildFragmentManager().findFragmentByTag("Alarm").getView();
    }
}
