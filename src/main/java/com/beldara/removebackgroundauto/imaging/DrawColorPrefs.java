package com.beldara.removebackgroundauto.imaging;

import android.content.Context;

import com.beldara.removebackgroundauto.R;

public class DrawColorPrefs {
    public static int getDrawColor(Context context) {
        // The default is opaque red; values are stored under the app name preferences file.
        return context.getSharedPreferences(context.getString(R.string.app_name), 0).getInt("draw_color", -65536);
    }

    public static void setDrawColor(Context context, int color) {
        context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putInt("draw_color", color).commit();
    }
}
