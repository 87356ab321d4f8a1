package com.dc.bm6_ancel;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import stubs.StandIns;

/**
 * The start: the launcher activity from the manifest with the real MyApp, against the web-service,
 * FTP and battery-monitor stand-ins, as a new user meets it; saves a screenshot of the screen.
 * Not part of the test run (its name doesn't end in Test):
 *   mvn -B test -Dtest=AppLauncher          (screenshot in target/app.png, or -Dapp.screenshot=FILE)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, "A4:C1:38:0B:2F:21", "A4:C1:38:5E:90:07");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertFalse("no LAUNCHER activity in the manifest", launchers.isEmpty());
        String name = launchers.get(0).activityInfo.name;
        main.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        File png = screenshot(activity.getWindow().getDecorView(), new File(System.getProperty("app.screenshot", "target/app.png")));
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Launched:    " + name);
        System.out.println("Screenshot:  " + png.getAbsolutePath());
        StandIns.stopDevices();
    }

    /** Draws a window's decor view into a PNG file. */
    public static File screenshot(View decor, File out) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** The same without surefire: java -cp <test class path> com.dc.bm6_ancel.AppLauncher */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
