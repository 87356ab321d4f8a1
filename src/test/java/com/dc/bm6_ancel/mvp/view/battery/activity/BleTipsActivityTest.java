/*
 * Reaches BleTipsActivity the way a user would: the GPS provider is turned off, and
 * AddNoActivity's scan is left to find nothing. The test then checks the tips banner paging
 * through parallel title and text arrays, and the location row, whose button leads through a
 * dialog to the system location settings and which hides after a type-25 event once GPS is on.
 * Last come the links to the web help page and to feedback.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.view.setting.activity.FeedBackActivity;
import com.dc.bm6_ancel.mvp.view.web.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class BleTipsActivityTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * J21, Bluetooth help, reached as the add screen offers it when a scan finds no monitor, with
     * location off: the help pages, the location-off row, the web help page and feedback.
     */
    @Test
    public void helpsWithBluetooth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the help screen shows its location row, which the test checks further
        // down.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AddNoActivity addNo = Robolectric.buildActivity(AddNoActivity.class).setup().get();
        // Idling past the six-second scan lets the empty-result view with its i_get_it button
        // appear.
        idle(7000); // the scan runs 6 s
        click(addNo.tipsEmptyView.findViewById(R.id.i_get_it));
        BleTipsActivity tips = open(BleTipsActivity.class);

        // Titles and texts are parallel arrays: page n of the banner shows titles[n] and texts[n].
        String[] titles = app.getResources().getStringArray(R.array.ble_tips_titles);
        String[] texts = app.getResources().getStringArray(R.array.ble_tips_texts);
        assertEquals(titles[0], tips.tips_title.getText().toString());
        // After three seconds the banner has moved from page 0 to page 1, and the title and text
        // follow.
        idle(3000); // the banner turns a page
        assertEquals(titles[1], tips.tips_title.getText().toString());
        assertEquals(texts[1], tips.tips_text.getText().toString());
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so holder 1 is the
        // second page's ImageView.
        RecyclerView pages = (RecyclerView) ((ViewGroup) tips.viewPager.getChildAt(0)).getChildAt(0);
        ImageView page = (ImageView) pages.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(R.mipmap.ble_tips_2, shadowOf(page.getDrawable()).getCreatedFromResId());

        assertEquals(View.VISIBLE, tips.locationLl.getVisibility());
        click(tips.findViewById(R.id.location_open));
        click(tips.tipsDialog.findViewById(R.id.confirm_ok));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The row is rechecked when an event of type 25 arrives. The assertion right after the
        // post shows it is handled before post returns, and with GPS now on the row is hidden.
        EventBus.getDefault().post(new MsgEvent<>(25));
        assertEquals(View.GONE, tips.locationLl.getVisibility());

        click(tips.findViewById(R.id.more_help));
        Intent web = started(WebActivity.class);
        // Only the path of the url is checked, so the host can differ between builds.
        assertTrue(web.getStringExtra("url").endsWith("/help/bluetooth.html"));
        click(tips.findViewById(R.id.feedback));
        started(FeedBackActivity.class);
    }
}
