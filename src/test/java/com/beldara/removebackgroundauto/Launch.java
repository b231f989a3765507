/*
 * Starts the stub server, then resolves the package's launch intent and builds that activity
 * through its full Robolectric lifecycle. Once posted main-thread work has run, it draws the decor
 * view into an ARGB bitmap and saves it as a PNG. The server is started before the activity, so it
 * is already up while the activity is being set up.
 */
package com.beldara.removebackgroundauto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part. Launches the manifest's launcher activity under Robolectric, lets
 * the main looper run, and writes a PNG of its window to target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        stubserver.StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the resolved component; asSubclass throws ClassCastException
        // if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the window is attached
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs the work the activity posted during startup, such as image or layout callbacks, so
        // the drawn screen reflects it.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
        // side is 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run; the parent folders are
        // created before writing.
        File png = new File("target/screens/home.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }
}
