/*
 * Drives the about screen under Robolectric, reached as a user reaches it through the settings tab
 * of the main screen, optionally after a guest sign-in. aboutPagesFeedbackFilesAndLogout checks
 * where each row leads, the hidden share of a crash file through the FileProvider, and logout.
 * hiddenShareRefusesWhatItCannotSend checks that hidden share's refusals and the number of taps
 * that opens it. openAbout must run first, because it starts the services and sets main and
 * settings, which the logout check reads.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.signInAsGuest;
import static com.dc.bm6_ancel.FreshApp.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.view.setting.fragment.SettingFragment;
import com.dc.bm6_ancel.mvp.view.web.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import account.AccountManager;
import base.ConnectMode;
import stubs.StandIns;

/**
 * J17: the about screen, opened from the settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public FreshApp fresh = new FreshApp();

    MainActivity main;
    SettingFragment settings;

    AboutActivity openAbout(boolean signIn) throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        if (signIn) {
            signInAsGuest(main);
        }
        // Tab 3 is settings, and fragments.get(3) is that page's fragment; its about row opens the
        // screen.
        main.tabLayout.getTabAt(3).select();
        idle(100);
        settings = (SettingFragment) main.fragments.get(3);
        click(settings.getView().findViewById(R.id.about));
        return open(AboutActivity.class);
    }

    /** What the row opens. */
    static Intent opens(AboutActivity about, int id) {
        // Because the next started activity is taken off Robolectric's queue, each call sees the
        // intent from its own click only.
        click(about.findViewById(id));
        return shadowOf(about).getNextStartedActivity();
    }

    /** Five quick taps on the icon, then the crash (0) or log (1) files. */
    static AlertDialog openFiles(AboutActivity about, int type) {
        // Five taps open a list of file types; the type is clicked by position, and the dialog
        // that it opens becomes the latest one.
        for (int i = 0; i < 5; i++) {
            click(about.findViewById(R.id.about_icon));
        }
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, type, type);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aboutPagesFeedbackFilesAndLogout() throws Exception {
        AboutActivity about = openAbout(true);
        assertEquals("V 1.0 Build(1)", about.version.getText().toString());

        Intent privacy = opens(about, R.id.privacy);
        assertEquals("https://doc.vendor.example/bm200/privacy-policy/index.html", privacy.getStringExtra("url"));
        // Builds the web screen from the same intent to check its title and that its web view
        // loaded exactly the url passed in.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        assertEquals(about.getString(R.string.privacy_policy), page.titleText.getText().toString());
        assertEquals(privacy.getStringExtra("url"), shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("https://doc.vendor.example/bm200/terms-of-service/index.html", opens(about, R.id.terms).getStringExtra("url"));
        assertEquals(ConnectMode.WEB_URL, opens(about, R.id.web).getStringExtra("url"));
        assertEquals(FeedBackActivity.class.getName(), opens(about, R.id.feedback).getComponent().getClassName());

        // The hidden crash-file share hands the chosen file out through the FileProvider.
        File crash = new File(MyApp.crashDir, "crash_2024_05_01.txt");
        // The crash directory may not exist in a fresh app, so it is created first.
        crash.getParentFile().mkdirs();
        Files.write(crash.toPath(), "java.lang.IllegalStateException".getBytes(StandardCharsets.UTF_8));
        AlertDialog files = openFiles(about, 0);
        // Ticks the first listed file; the positive button then shares what is ticked.
        files.getListView().performItemClick(null, 0, 0);
        click(files.getButton(DialogInterface.BUTTON_POSITIVE));
        // The share is wrapped in a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dc.bm6_ancel.utilcode.fileprovider", uris.get(0).getAuthority());
        // Reading back through the content URI must give the file's exact bytes.
        try (InputStream in = about.getContentResolver().openInputStream(uris.get(0))) {
            assertArrayEquals(Files.readAllBytes(crash.toPath()), in.readAllBytes());
        }

        // Logout: confirmed, it clears the account and the settings header hears it (event 12).
        assertEquals(View.VISIBLE, about.exitAccount.getVisibility());
        about.exitAccount.performClick();
        // The app's own confirm dialog must be accepted before logout happens.
        click(about.getAlertDialog().confirmButton);
        assertNull(AccountManager.getInstance().getUserInfo());
        assertTrue(about.isFinishing());
        // The settings tab shows its signed-out block once it hears of the logout.
        assertEquals(View.VISIBLE, settings.unLoginLl.getVisibility());
    }

    @Test
    public void hiddenShareRefusesWhatItCannotSend() throws Exception {
        AboutActivity about = openAbout(false);
        // Hidden when no user is signed in.
        assertEquals(View.GONE, about.exitAccount.getVisibility());

        // No log files: a warning instead of an empty list.
        new File(MyApp.logDir).mkdirs();
        for (File f : new File(MyApp.logDir).listFiles()) {
            f.delete();
        }
        openFiles(about, 1);
        assertEquals("没有任何文件!", toast());

        // Share with nothing ticked sends nothing.
        File crash = new File(MyApp.crashDir, "crash_2024_05_02.txt");
        crash.getParentFile().mkdirs();
        Files.write(crash.toPath(), new byte[]{1});
        AlertDialog files = openFiles(about, 0);
        // No file is ticked before the positive button.
        click(files.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("请先选择文件!", toast());
        assertNull(shadowOf(about).getNextStartedActivity());

        // Four taps are not enough.
        ShadowDialog.reset();
        idle(2000);
        for (int i = 0; i < 4; i++) {
            click(about.findViewById(R.id.about_icon));
        }
        // Passes when no dialog was made or when none is showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
