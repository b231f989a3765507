package com.beldara.removebackgroundauto;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import com.beldara.removebackgroundauto.naturebackgrounds.FrameSelectionScreen;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.FlickrActivity;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.SearchCategories;
import com.beldara.removebackgroundauto.naturebackgrounds.model.FrameParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NatureDebugTest {
    @Test
    public void dbg() throws Exception {
        FlickrActivity flickr = Robolectric.buildActivity(FlickrActivity.class).setup().get();
        EditText e = flickr.findViewById(R.id.txtViewSearch);
        System.out.println("WIN " + flickr.getWindow().getClass() + " wf=" + flickr.getWindow().getCurrentFocus() + " decor=" + flickr.getWindow().peekDecorView() + " same=" + (flickr.getWindow().peekDecorView()==flickr.getWindow().getDecorView()));
        System.out.println("FOCUS " + flickr.getCurrentFocus() + " " + e.isFocused() + " " + e.isInTouchMode()+ " " + flickr.getWindow().getDecorView().findFocus() + " hasWF " + flickr.hasWindowFocus());
        SearchCategories.cachedItems = FrameParser.parseFrames("{\"frames\":[{\"base_width\":1},{\"base_width\":2}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameSelectionScreen.class);
        intent.putStringArrayListExtra("filePathList", new ArrayList<>(Arrays.asList("/x/c.png", "/x/B.png")));
        FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int st) { System.out.println("STATE " + st); }
            public void onPageScrolled(int p, float o, int px) { System.out.println("SCROLLED " + p + " " + o); }
            public void onPageSelected(int p) { System.out.println("SELECTED " + p); }
        });
        System.out.println("PAGER w=" + pager.getWidth() + " children=" + pager.getChildCount() + " cur=" + pager.getCurrentItem());
        pager.setCurrentItem(1);
        System.out.println("after set cur=" + pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after idle cur=" + pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("after idleFor cur=" + pager.getCurrentItem() + " scrollX=" + pager.getScrollX());
    }
}
