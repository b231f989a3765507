/*
 * Robolectric tests for the photo picker activity, the gallery controller that builds the same
 * grid inside any layout, and the rounded image view. Photos are placed in the public Pictures and
 * DCIM/Camera folders with chosen modification times through HomeFlowsTest.png. The grid's adapter
 * contents are checked, and items are tapped to check the returned path or listener call.
 */
package com.beldara.removebackgroundauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.beldara.removebackgroundauto.customgallery.GalleryActivity;
import com.beldara.removebackgroundauto.customgallery.GalleryController;
import com.beldara.removebackgroundauto.customgallery.GalleryListener;
import com.beldara.removebackgroundauto.customgallery.RoundedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The photo picker, the gallery tab's controller and the rounded image view. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickerTest {

    @Test
    public void pickerListsStoragePhotosNewestFirstAndReturnsTheTappedPath() throws Exception {
        // HomeFlowsTest.png writes PNG data whatever the name, so the picker's filtering below
        // must depend on the file name and folder, not the content.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File old = HomeFlowsTest.png(new File(pictures, "old.png"), 1000L);
        File shot = HomeFlowsTest.png(new File(camera, "shot.jpg"), 3000L);
        // This file and the one in .thumbnails are the newest at 9000 yet are left out. A count of
        // 2 shows that a non-image name and a dot-folder are both skipped.
        HomeFlowsTest.png(new File(pictures, "readme.txt"), 9000L);
        HomeFlowsTest.png(new File(pictures, ".thumbnails/hidden.png"), 9000L);

        Activity picker = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gridPhotos);
        assertEquals(2, grid.getAdapter().getCount());
        // shot.jpg is dated 3000 and old.png 1000, so newest-first puts shot at position 0.
        assertEquals(shot.getAbsolutePath(), grid.getAdapter().getItem(0));

        HomeFlowsTest.tapItem(grid, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(old.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
        // The picker returns the path in the "path" extra and closes itself.
        assertEquals(true, picker.isFinishing());
    }

    @Test
    public void pickerBackReturnsNothingAndEmptyStorageSaysSo() {
        Activity picker = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // This test writes no photos, and the empty-state text must then be visible.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.textNoPhotos).getVisibility());
        picker.onBackPressed();
        // Going back sets RESULT_CANCELED with no data, which the home screen treats as "open
        // nothing".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void controllerWorksFromABaseContext() throws Exception {
        File photo = HomeFlowsTest.png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.png"), 1000L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A base context rather than the activity is passed, so the controller must work without
        // an Activity context.
        LinearLayout layout = new LinearLayout(host.getBaseContext());
        host.setContentView(layout);
        final String[] picked = new String[1];
        new GalleryController(host.getBaseContext(), layout, new GalleryListener() {
            @Override
            public void onGallerySelected(String path) {
                picked[0] = path;
            }
        });
        GridView grid = layout.findViewById(R.id.gridPhotos);
        // The one photo written is at position 0, and tapping it must reach the listener.
        HomeFlowsTest.tapItem(grid, 0);
        assertEquals(photo.getAbsolutePath(), picked[0]);
    }

    @Test
    public void roundedImageViewClearsTheCorners() {
        RoundedImageView view = new RoundedImageView(RuntimeEnvironment.getApplication());
        // FIT_XY stretches the red drawable over all 40x40 pixels, so any transparent pixel comes
        // from the rounding.
        view.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
        // Pixels one in from opposite corners are cleared. (20, 1) on the top edge stays red, so
        // only the corners are cut.
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
        assertEquals(0, Color.alpha(bitmap.getPixel(38, 38)));
        assertEquals(Color.RED, bitmap.getPixel(20, 1));
    }
}
