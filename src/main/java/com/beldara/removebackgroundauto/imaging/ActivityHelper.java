package com.beldara.removebackgroundauto.imaging;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while an editing screen (erase, paste) is open, so the display does not
 * sleep during long touch work on a photo. onCreate is called after setContentView, onPause from
 * the activity's onPause.
 */
public class ActivityHelper {

    public static void onCreate(Activity activity) {
        // A window flag, so it holds only while this window is shown and needs no wake lock.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Only a finishing screen gives the flag up; a screen that is merely covered keeps it for when
     * it comes back, since onCreate does not run again then.
     */
    public static void onPause(Activity activity) {
        if (activity.isFinishing()) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
