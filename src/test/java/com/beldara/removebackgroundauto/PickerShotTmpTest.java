package com.beldara.removebackgroundauto;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.beldara.removebackgroundauto.tabswipenew.MainActivityTab;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class PickerShotTmpTest {
    static void idle(long ms) throws Exception { long end = System.currentTimeMillis() + ms; while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20);} }
    static void shot(Activity a, String name) throws Exception {
        View w = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/scratch/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void shots() throws Exception {
        stubserver.StubServer.start();
        MainActivityTab p = Robolectric.buildActivity(MainActivityTab.class).setup().get();
        idle(500); shot(p, "tab_gallery");
        p.findViewById(R.id.webSearchTab).performClick();
        ((EditText) p.findViewById(R.id.txtViewSearch)).setText("forest");
        p.findViewById(R.id.btnSearch).performClick();
        idle(3000); shot(p, "tab_search");
        p.findViewById(R.id.topBackgroundTab).performClick();
        idle(3000); shot(p, "tab_bg");
    }
}
