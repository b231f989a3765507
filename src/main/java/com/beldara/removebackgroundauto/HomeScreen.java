/*
 * Home screen that sends the user to each feature: erasing a photo's background, pasting onto a
 * background, collage, nature frames and saved creations. Button handlers start other activities,
 * some through startActivityForResult. onActivityResult then turns a gallery pick (request 123)
 * into an EraseActivity launch and a background pick (request 200) into a PasteActivity launch.
 * onCreate stores the display size in static fields, initialises the ad helper and fills the
 * bottom layout with native promotion entries. The back key shows an exit ad while one can be
 * shown instead of closing.
 */
package com.beldara.removebackgroundauto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.obviro.adclient.AdHelper;
import com.obviro.adclient.NativeAds;
import com.beldara.removebackgroundauto.collage.StickerActivityFreeCollage;
import com.beldara.removebackgroundauto.customgallery.GalleryActivity;
import com.beldara.removebackgroundauto.naturebackgrounds.FramesActivity;
import com.beldara.removebackgroundauto.paths.StoragePaths;
import com.beldara.removebackgroundauto.tabswipenew.MainActivityTab;

import java.io.File;

public class HomeScreen extends Activity {


    /**
     * Written in onCreate from the default display and package-visible and static, so they stay 0
     * until a HomeScreen has been created.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;
    /**
     * Handed to NativeAds.loadAds together with appIcons from onCreate; the four arrays line up by
     * index and each holds 11 entries.
     */
    private static String[] appTitles = new String[]{"Air Lock", "Flash On Call", "Photo Keyboard", "HD Camera", "Cream Cam", "Make Me Old", "Blur Photo", "PIP Camera", "Animal Face", "Split Camera", "Door Locker"};
    private static String[] appSubtitles = new String[]{"Air Lock", "Test Internet", "Photo Keyboard", "HD Camera", "Mirror Photo", "Make Me Old", "", "", "", "", ""};
    private static String[] appPackages = new String[]{"com.phonelocker.screenlock.aitlockscreen", "speedtest.speedwifitest.internetspeedcheck", "com.keyboardtheme.myphotokeyboard", "professionellcamera.camera.hd.filter.cameraeffect", "com.mirroreffectsonphoto.mirrorphotoeffects", "com.oldface.makeyoulookolder", "", "", "", "", ""};

    /**
     * Background path from the last successful request-200 result, passed on to PasteActivity as
     * both imgpath and url.
     */
    private String selectedPath;

    /**
     * Opens the eraser in create mode for the picked file, with EXTRA_FROM_MAIN_SCREEN set to mark
     * the launch as coming from this screen.
     */
    private void openEraseActivity(final String path) {
        Log.v("KM", "imagePath :" + path);
        Intent intent = new Intent(HomeScreen.this, EraseActivity.class);
        intent.putExtra("imgpath", path);
        intent.putExtra("mode", "create");
        intent.putExtra("EXTRA_FROM_MAIN_SCREEN", true);
        startActivity(intent);
    }

    /**
     * The request code given here is what onActivityResult switches on, so the eraser flow is
     * reached only with 123.
     */
    public void startGalleryForResult(int requestCodeValue) {
        Intent intent = new Intent(HomeScreen.this, GalleryActivity.class);
        startActivityForResult(intent, requestCodeValue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 123 comes from onErasePhotoBackgroun; a cancelled pick or missing Intent does
        // nothing, while a missing path is still forwarded as null.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            if (data != null) {
                String imagePath = data.getStringExtra("path");
                openEraseActivity(imagePath);
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    selectedPath = data.getStringExtra("path");
                    String licence = data.getStringExtra("licence") != null ? data.getStringExtra("licence") : null;
                    Intent intent = new Intent(HomeScreen.this, PasteActivity.class);
                    intent.putExtra("imgpath", selectedPath);
                    intent.putExtra("url", selectedPath);
                    intent.putExtra("licence", licence);
                    startActivity(intent);
                } else {
                    // A successful result that carries no Intent sets this activity's own result
                    // to cancelled instead of opening anything.
                    setResult(RESULT_CANCELED);
                }
            }
        }




    }

    /**
     * Back is taken by the exit ad while canShowAds is true; the activity only closes once it
     * reports false.
     */
    @Override
    public void onBackPressed() {
        if (AdHelper.canShowAds(getApplication())) { // show the exit ad when one is ready
            AdHelper.showAds(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the collage editor with iscollage true, iscut false and an empty source url.
     */
    public void onClickCreateCollage(View view) {
        Intent intent = new Intent();
        intent.setClass(this, StickerActivityFreeCollage.class);
        intent.putExtra("url", "");
        intent.putExtra("iscut", false);
        intent.putExtra("iscollage", true);
        startActivity(intent);
    }

    /**
     * Picks the entry screen by whether the erase output folder from StoragePaths exists: the
     * saved-edits gallery if so, otherwise Start.
     */
    public void onClickEdit(View view) {

        String imageFileFolder = StoragePaths.eraseDir;

        File eraseDirectory = new File(imageFileFolder);

        if (eraseDirectory.exists()) {
            startActivity(new Intent(HomeScreen.this, EditGalleryActivity.class));
        } else {
            startActivity(new Intent(HomeScreen.this, Start.class));
        }
    }

    public void onClickNatureBackgrounds(View view) {
        startActivity(new Intent(HomeScreen.this, FramesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        // Initialised here, before the native ads below are loaded and before onBackPressed can
        // query the helper.
        AdHelper.initialize(getApplication());
        Display display = getWindowManager().getDefaultDisplay();
        // Pixel size of the default display, kept in the static fields.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adViewBottom);
        Integer[] appIcons = new Integer[]{R.drawable.broken, R.drawable.faceswap, R.drawable.snapit, R.drawable.cutpaste, R.drawable.makeup, R.drawable.quotes, R.drawable.waterfalls, R.drawable.mixer, R.drawable.gridbuilder, R.drawable.multiphoto, R.drawable.ghostcamera};
        // Arguments are forwarded as they stand; the title, subtitle, package and icon arrays
        // correspond entry by entry.
        NativeAds.loadAds(getApplication(), adLayout, 6, appTitles, appSubtitles, appPackages, appIcons);
    }

    /**
     * Request 123 makes onActivityResult hand the chosen image to the eraser.
     */
    public void onErasePhotoBackgroun(View view) {
        startGalleryForResult(123);
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    public void onHelp(View view) {
        Intent moreApps = new Intent(Intent.ACTION_VIEW, Uri.parse("http://moreapps.example"));
        startActivity(moreApps);

    }

    public void onPastePhoto(View view) {


        Intent intent = new Intent(HomeScreen.this, MainActivityTab.class);

        // Request 200 makes onActivityResult forward the chosen background and its licence to
        // PasteActivity.
        startActivityForResult(intent, 200);
    }

    /**
     * Tries three screens in turn: the paste gallery when the final-image folder exists, else
     * Start2 when erase output exists, else Start. The final-image folder is the same one
     * PasteActivity saves into.
     */
    public void onViewCreations(View view) {
        File pasteDirectory = new File(Environment.getExternalStorageDirectory()
                + "/AutoBackgroundErase/AutoBackground_finalimage"
        );
        Log.v("KM", "exist :" + pasteDirectory.exists());
        if (pasteDirectory.exists()) {
            startActivity(new Intent(HomeScreen.this, PasteGallery.class));
        } else {
            String imageFileFolder = StoragePaths.eraseDir;

            File eraseDirectory = new File(imageFileFolder);
            if (eraseDirectory.exists()) {
                startActivity(new Intent(HomeScreen.this, Start2.class));

            } else {
                startActivity(new Intent(HomeScreen.this, Start.class));
            }
        }
    }


}
