/*
 * Persists the drawing colour as an int under "draw_color" in private shared preferences named by
 * the app_name string, returning red until one is set. setDrawColor writes synchronously through
 * commit.
 */
package com.beldara.removebackgroundauto.imaging;

import android.content.Context;
import android.graphics.Color;

import com.beldara.removebackgroundauto.R;

public class DrawColorPrefs {
    public static int getDrawColor(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("draw_color", Color.RED);
    }

    public static void setDrawColor(Context context, int color) {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putInt("draw_color", color).commit();
    }
}
