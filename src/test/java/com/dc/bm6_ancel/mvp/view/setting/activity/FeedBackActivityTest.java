/*
 * Drives the feedback screen under Robolectric, opened through settings and about with BleService
 * running, against the web service and its FTP receiver. attach feeds photos through
 * PictureSelector's result listener and photo writes small solid-colour PNGs, so the image strip
 * and the stored report can be compared. One test covers an offline failure, an address check, a
 * sent report with photos, and the log upload named after the report. The other covers empty
 * fields, the eight-photo limit and the type-2 diagnosis report. openFeedback must run first,
 * since it sets web.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.recordEvents;
import static com.dc.bm6_ancel.FreshApp.startBleService;
import static com.dc.bm6_ancel.FreshApp.toast;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandIns;
import stubs.web.WebServiceStub;

/**
 * J18: feedback with photos from the about screen; the report's log goes up over FTP.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Replaced when the service is started again after the offline step, so reads of it must come
     * after that point.
     */
    WebServiceStub web;

    /** Settings tab, about, feedback; BleService runs as the launcher starts it. */
    FeedBackActivity openFeedback() {
        web = StandIns.start(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        // Starts the service that the launcher would start; the log upload checked later is
        // expected to come from it.
        startBleService();
        main.tabLayout.getTabAt(3).select();
        idle(100);
        click(main.fragments.get(3).getView().findViewById(R.id.about));
        click(open(AboutActivity.class).findViewById(R.id.feedback));
        return open(FeedBackActivity.class);
    }

    static void submit(FeedBackActivity feedback, String content, String email) {
        feedback.et_feedback_content.setText(content);
        feedback.et_email.setText(email);
        click(feedback.findViewById(R.id.btn_submit));
    }

    /** Taps the add tile and hands PictureSelector's result back, as the picker does. */
    static void attach(FeedBackActivity feedback, File... photos) throws Exception {
        // PictureSelector ignores an open within 600 ms of the last on the realtime clock, which
        // Robolectric starts afresh for each test.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // With lastClickTime set 600 ms back, the tap below passes the check even when attach runs
        // twice in a row.
        last.setLong(null, SystemClock.elapsedRealtime() - 600);
        // The add tile is the last entry of the adapter data, an empty string placed after the
        // photos.
        int add = feedback.imageAdapter.getData().size() - 1;
        feedback.recycler.findViewHolderForAdapterPosition(add).itemView.findViewById(R.id.image).performClick();
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (File photo : photos) {
            LocalMedia media = new LocalMedia();
            media.setPath(photo.getAbsolutePath());
            result.add(media);
        }
        // The list handed back holds one LocalMedia per file, each with its absolute path.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        idle(10);
    }

    /**
     * Writes an 8x8 PNG of one colour into the cache; different colours give different file bytes,
     * so a photo can be matched after upload.
     */
    static File photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void feedbackWithPhotosIsSentAndItsLogUploaded() throws Exception {
        FeedBackActivity feedback = openFeedback();
        List<MsgEvent<?>> events = recordEvents();
        // rb_1 selects report type 1, which the stored report is checked for below.
        click(feedback.findViewById(R.id.rb_1));
        File red = photo("red.png", 0xffff0000), blue = photo("blue.png", 0xff0000ff);
        attach(feedback, red, blue);
        // The two photos in pick order, then the empty add tile.
        assertEquals(Arrays.asList(red.getPath(), blue.getPath(), ""), feedback.imageAdapter.getData());

        // Offline, the submit fails; the screen stays with its photos and the add tile.
        WebServiceStub.stop();
        submit(feedback, "The voltage reads 0.2 V low.", "driver@example.com");
        waitFor(() -> feedback.getString(R.string.core_network_error).equals(toast()));
        assertEquals(Arrays.asList(red.getPath(), blue.getPath(), ""), feedback.imageAdapter.getData());
        web = StandIns.start(RuntimeEnvironment.getApplication());

        // A mistyped address is caught before anything is sent.
        int before = web.reportsReceived().size();
        submit(feedback, "The voltage reads 0.2 V low.", "driver@example");
        assertEquals(feedback.getString(R.string.email_format_error), toast());
        assertEquals(before, web.reportsReceived().size());

        submit(feedback, "The voltage reads 0.2 V low.", "driver@example.com");
        // The screen finishing is the sign that the submit succeeded.
        waitFor(feedback::isFinishing);
        JsonObject report = web.reportsReceived().get(before);
        assertEquals("1", report.get("reportType").getAsString());
        assertEquals("The voltage reads 0.2 V low.", report.get("content").getAsString());
        assertEquals("driver@example.com", report.get("email").getAsString());
        // Both photos are stored in order; the second URL must serve the blue file's exact bytes.
        assertEquals(2, report.getAsJsonArray("photos").size());
        try (InputStream in = new URL(report.getAsJsonArray("photos").get(1).getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(blue.toPath()), in.readAllBytes());
        }
        assertEquals(feedback.getString(R.string.submit_success), toast());

        // Event 29 names the report; the service uploads today's log under that name.
        String id = report.get("id").getAsString();
        // The type-29 event must carry the report id as its data.
        assertTrue(events.stream().anyMatch(e -> e.type == 29 && id.equals(e.data)));
        // The FTP file name joins the app tag, the report id and today's date as AppLogger formats
        // it with underscores, ending in _Android.txt.
        File sent = web.ftp.received(app.core.BatteryUtils.getAppTag() + "_" + id + "_"
                + app.core.AppLogger.formatDate(System.currentTimeMillis()) + "_Android.txt");
        // The upload runs in the background, so the test waits for the file to arrive.
        waitFor(sent::exists);
    }

    @Test
    public void checksPhotosAndDiagnosis() throws Exception {
        FeedBackActivity feedback = openFeedback();
        // A content of one space is refused as empty, and an empty address is refused as missing.
        submit(feedback, " ", "driver@example.com");
        assertEquals(feedback.getString(R.string.pls_input_content), toast());
        submit(feedback, "No reading", "");
        assertEquals(feedback.getString(R.string.pls_input_email), toast());

        // Eight photos fill the strip (no add tile); removing one brings the tile back.
        File[] eight = new File[8];
        for (int i = 0; i < 8; i++) {
            // The colour values differ by one, so each PNG's bytes differ.
            eight[i] = photo("p" + i + ".png", 0xff000000 + i);
        }
        // Picks of three and then five photos reach the limit of eight, at which point the add
        // tile is dropped.
        attach(feedback, Arrays.copyOf(eight, 3));
        attach(feedback, Arrays.copyOfRange(eight, 3, 8));
        assertEquals(8, feedback.imageAdapter.getData().size());
        assertTrue(!feedback.imageAdapter.getData().contains(""));
        // Removes position 2, the third photo; the rest close up and the add tile comes back at
        // the end.
        click(feedback.recycler.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_feedback_remove));
        assertEquals(Arrays.asList(eight[0].getPath(), eight[1].getPath(), eight[3].getPath(), eight[4].getPath(),
                eight[5].getPath(), eight[6].getPath(), eight[7].getPath(), ""), feedback.imageAdapter.getData());

        // Type 2 runs the diagnosis; its report can be copied, or sent with the address typed in.
        // With location off, the Bluetooth permission line follows the permissions alone.
        LocationManager location = (LocationManager) feedback.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // rb_2 asks in a dialog whether to run the diagnosis, and the dialog is accepted with its
        // positive button.
        click(feedback.findViewById(R.id.rb_2));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Twelve seconds of idle cover the diagnosis before its result dialog is read.
        idle(12_000);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        // reportBuilder holds the report text, and the dialog's message must show exactly that
        // text.
        String text = feedback.reportBuilder.toString();
        assertEquals(text, ((TextView) result.findViewById(R.id.message)).getText().toString());
        // With both providers off, the report must hold the fe_withoutrange line and the fe_blp
        // line followed by fe_on.
        assertTrue(text, text.contains(feedback.getString(R.string.fe_withoutrange)));
        assertTrue(text, text.contains(feedback.getString(R.string.fe_blp) + feedback.getString(R.string.fe_on)));
        // The neutral button copies the text to the clipboard; the dialog is shown again so that
        // the address can be typed in.
        click(result.getButton(DialogInterface.BUTTON_NEUTRAL));
        ClipboardManager clipboard = (ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        int before = web.reportsReceived().size();
        result.show();
        ((EditText) result.findViewById(R.id.edit_content)).setText("driver@example.com");
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> web.reportsReceived().size() == before + 1);
        JsonObject report = web.reportsReceived().get(before);
        // A diagnosis report is type 2, carries the report text as its content and has no photos.
        assertEquals("2", report.get("reportType").getAsString());
        assertEquals(text, report.get("content").getAsString());
        assertEquals(0, report.getAsJsonArray("photos").size());
    }
}
