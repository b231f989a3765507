package com.beldara.removebackgroundauto;
import static org.robolectric.Shadows.shadowOf;
import android.app.*; import android.content.Intent; import android.graphics.*; import android.os.*; import android.view.*;
import android.widget.*;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.*; import org.robolectric.shadows.ShadowDialog;
import java.io.*;
@RunWith(RobolectricTestRunner.class)
public class AdShotTmpTest {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/ad4/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void t() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(home.getWindow().getDecorView(), "home");
        home.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        shot(d.getWindow().getDecorView(), "dialog");
        Intent pi = new Intent().putExtra("back_button", R.drawable.ic_back).putExtra("done_button", R.drawable.ic_done).putExtra("top_bar", R.color.bg_title_sticker_screen);
        Activity s = Robolectric.buildActivity(com.beldara.gallerywithstickerlibrary.sticker.StickerCategoryActivity.class, pi).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView g = find(s.getWindow().getDecorView());
        g.performItemClick(g.getChildAt(1), 1, 1); shadowOf(Looper.getMainLooper()).idle();
        shot(s.getWindow().getDecorView(), "stickers");
        Intent ti = new Intent().putExtra(com.beldara.textartlib.TextArtIntentExtras.EXTRA_TEXT_COLOR, com.beldara.removebackgroundauto.collage.CollageResources.textureIds[1])
            .putExtra(com.beldara.textartlib.TextArtIntentExtras.EXTRA_BACK_ICON, R.drawable.selector_back_textart).putExtra(com.beldara.textartlib.TextArtIntentExtras.EXTRA_DONE_ICON, R.drawable.selector_done);
        Activity t = Robolectric.buildActivity(com.beldara.textartlib.TextArtLibActivity.class, ti).setup().get();
        ((EditText) findE(t.getWindow().getDecorView())).setText("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        shot(t.getWindow().getDecorView(), "textart");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM); dcim.mkdirs();
        for (int i=0;i<5;i++){ Bitmap b=Bitmap.createBitmap(300,200,Bitmap.Config.ARGB_8888); b.eraseColor(Color.rgb(50*i,100,200)); try (FileOutputStream o=new FileOutputStream(new File(dcim,"p"+i+".jpg"))){b.compress(Bitmap.CompressFormat.JPEG,90,o);} }
        Activity ga = Robolectric.buildActivity(com.beldara.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity.class, new Intent().putExtra(com.beldara.gallerywithstickerlibrary.gallery.GalleryIntentExtras.EXTRA_DONE_BUTTON, R.drawable.selector_done_btn).putExtra(com.beldara.gallerywithstickerlibrary.gallery.GalleryIntentExtras.EXTRA_MAX_SELECTION, 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        g = find(ga.getWindow().getDecorView());
        g.performItemClick(g.getChildAt(2), 2, 2); shadowOf(Looper.getMainLooper()).idle();
        shot(ga.getWindow().getDecorView(), "gallery");
        Intent di = new Intent().putExtra("image", new File(dcim,"p3.jpg").getPath()).putExtra("url","market://x");
        Activity da = Robolectric.buildActivity(com.obviro.adclient.DexatiAdActivity.class, di).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(da.getWindow().getDecorView(), "adpage");
    }
    static GridView find(View v){ if (v instanceof GridView) return (GridView)v; if (v instanceof ViewGroup) for(int i=0;i<((ViewGroup)v).getChildCount();i++){GridView f=find(((ViewGroup)v).getChildAt(i)); if(f!=null)return f;} return null;}
    static View findE(View v){ if (v instanceof EditText) return v; if (v instanceof ViewGroup) for(int i=0;i<((ViewGroup)v).getChildCount();i++){View f=findE(((ViewGroup)v).getChildAt(i)); if(f!=null)return f;} return null;}
}
