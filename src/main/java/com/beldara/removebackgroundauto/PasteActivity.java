/*
 * Editing screen that loads a background image into a StickerView and lets the user layer cut
 * photos, library stickers, text art and freehand drawing over it, then save the result as a PNG.
 * The background is loaded only after the StickerView has been laid out, because loading and
 * scaling need its real width and height. Stickers and text come back through onActivityResult:
 * request 1 carries sticker paths and request 2 a text-art image path. Cut photos are listed from
 * the erase folder by a background task and shown as a tappable thumbnail strip. Freehand drawing
 * uses a BrushPanel whose choices are kept in brushSettings and DrawColorPrefs, and the back key
 * closes open panels before leaving.
 */
package com.beldara.removebackgroundauto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obviro.adclient.AdHelper;
import com.beldara.drawonphotolib.BrushPanel;
import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.brushstyles.BrushStyleListener;
import com.beldara.drawonphotolib.drawing.DrawingObject;
import com.beldara.drawonphotolib.drawing.DrawingStrokeBuilder;
import com.beldara.drawonphotolib.settings.BrushSettings;
import com.beldara.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.beldara.removebackgroundauto.collage.CollageBitmapCache;
import com.beldara.removebackgroundauto.collage.CollageResources;
import com.beldara.removebackgroundauto.flicker.PhotoBitmapLoader;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.PhotoLicenseActivity;
import com.beldara.removebackgroundauto.imaging.ActivityHelper;
import com.beldara.removebackgroundauto.imaging.BitmapLoader;
import com.beldara.removebackgroundauto.imaging.BitmapScaler;
import com.beldara.removebackgroundauto.imaging.DrawColorPrefs;
import com.beldara.removebackgroundauto.imaging.FileDateComparator;
import com.beldara.removebackgroundauto.imaging.SaveImageTask;
import com.beldara.removebackgroundauto.overlay.BitmapSticker;
import com.beldara.removebackgroundauto.overlay.StickerSelection;
import com.beldara.removebackgroundauto.paths.StoragePaths;
import com.beldara.removebackgroundauto.paths.TimedLabel;
import com.beldara.removebackgroundauto.thumbs.ImageLoader;
import com.beldara.removebackgroundauto.views.StickerView;
import com.beldara.textartlib.TextArtIntentExtras;
import com.beldara.textartlib.TextArtLibActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PasteActivity extends Activity implements
        BrushStyleListener {
    /**
     * Loaded in onCreate before initViews; played when the cut-photo strip is hidden by a tap on
     * empty space or by saving.
     */
    Animation slideAnimation;
    private StickerView stickerView;
    private BitmapSticker selectedSticker;
    private ImageLoader thumbnailLoader;
    private LinearLayout cutPhotosScroll;
    /**
     * Set from the sticker picker's result just before StickerLoadTask starts, and read only by
     * that task.
     */
    private ArrayList<String> stickerPaths;
    private Point screenSize;
    private View freeHandTopBar;
    /**
     * Background shown in stickerView, scaled to fit it; recycled in onDestroy or after an
     * OutOfMemoryError while loading.
     */
    private Bitmap currentBitmap;
    /**
     * Captured in onCreate before initViews so the layout listener can read imgpath and licence
     * from it.
     */
    private Intent launchIntent;
    private BrushPanel colorPicker;
    private RelativeLayout colorLayout;
    private View colorPickerView;
    /**
     * Null until the first brush style is chosen; each new BrushPanel receives it, so the panel
     * reopens with the last colour, alpha and width.
     */
    private BrushSettings brushSettings;
    /**
     * Chosen once in initViews from CollageResources.textureIds and sent to the text-art screen as
     * its text colour.
     */
    private int textColor;
    private DrawingObject drawingObject;
    private ProgressDialog loadingDialog;
    private LinearLayout bottomBar;
    /**
     * Filled by loadCutPhotos on a background thread and null until that task has listed the
     * folder. onClick checks its length to decide whether to open the strip; directories count
     * toward that length, but only files become thumbnails.
     */
    private File[] savedFiles;
    private ImageView licenceIcon;
    /**
     * Read from the launch intent in the layout listener; when non-null, licenceIcon is shown and
     * onClickShowLicence can open the licence screen.
     */
    private String licence;

    /**
     * Returns one element chosen uniformly with a new Random on each call; an empty array throws
     * IllegalArgumentException from nextInt(0).
     */
    public static int pickRandomValue(int[] values) {
        int index = new Random().nextInt(values.length);
        return values[index];
    }

    /**
     * Uses Display.getSize, and falls back to getWidth and getHeight when that method does not
     * exist on the running platform, which shows up as NoSuchMethodError.
     */
    @SuppressLint("NewApi")
    private static Point getScreenSize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (final NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Decodes the file written by the text-art screen and adds it as a sticker; a file that fails
     * to decode is ignored. coord centres the bitmap in the view, e.g. a 1080-wide view and a
     * 400-wide bitmap give topx = 540 - 200 = 340.
     */
    private void addImageSticker(String cacheFileName) {
        Bitmap bitmap = BitmapFactory.decodeFile(cacheFileName);
        if (bitmap != null) {
            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
            stickerView.addSticker(sticker);
            int topx = stickerView.getWidth() / 2 - bitmap.getWidth() / 2;
            int topy = stickerView.getHeight() / 2 - bitmap.getHeight() / 2;
            int[] coord = {topx, topy};
            stickerView.applyColors(this, true, coord);
            stickerView.invalidate();


        }
    }

    /**
     * Builds one thumbnail row per entry, using its index as view id and its absolute path as tag;
     * the click handler reads the path back from the tag. Rows are appended to the strip's
     * container.
     */
    private void showCutPhotos(ArrayList<TimedLabel> cutPhotosList) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < cutPhotosList.size(); i++) {
            RelativeLayout itemView = (RelativeLayout) inflater.inflate(
                    R.layout.layout_paste_item, null
            );
            itemView.setId(i);
            itemView.setTag(cutPhotosList.get(i).getLabel());
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PhotoBitmapLoader bitmapLoader = new PhotoBitmapLoader(PasteActivity.this, screenSize.x, screenSize.y);
                    // The strip is hidden on every tap, even when the tag is empty or the file
                    // fails to load.
                    cutPhotosScroll.setVisibility(View.GONE);
                    String path = (String) v.getTag();
                    if (!TextUtils.isEmpty(path)) {
                        Bitmap bitmap = bitmapLoader.loadBitmap(path, true);

                        if (bitmap != null) {
                            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
                            stickerView.addSticker(sticker);
                            // This position is the horizontal centre and one third of the way down
                            // the background bitmap, e.g. a 1080x1620 background gives (540, 540).
                            int[] coord = {stickerView.getBitmap().getWidth() / 2, stickerView.getBitmap().getHeight() / 3};
                            stickerView.applyColors(PasteActivity.this, true, coord);
                            stickerView.invalidate();


                        }
                    }
                }
            });
            ImageView thumbView = (ImageView) itemView
                    .findViewById(R.id.imageViewCategoryIcon);

            // thumbnailLoader is created in initThumbnails before loadCutPhotos starts, so it
            // exists by the time this runs.
            thumbnailLoader.displayImage(cutPhotosList.get(i).getLabel(), thumbView);
            LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.linear_layout_cut_photos);
            scrollLayout.addView(itemView);
        }
    }

    private void initViews() {
        // Non-cancelable dialog that StickerLoadTask shows while picked stickers load.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.text_loading_stickers));
        loadingDialog.setCancelable(false);
        bottomBar = (LinearLayout) findViewById(R.id.layout_bottombar);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenSize = getScreenSize(display);
        freeHandTopBar = findViewById(R.id.layouttopBarFreeHand);
        stickerView = (StickerView) findViewById(R.id.stickerView);
        cutPhotosScroll = (LinearLayout) findViewById(R.id.horizontalscrollLayout);
        // Runs after the first layout pass, when stickerView has its final width and height. It
        // unregisters itself at once, so the background is set up only once.
        ViewTreeObserver vto = stickerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private String imagePath;

            @Override
            public void onGlobalLayout() {
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (launchIntent != null) {
                    // Default brush: the saved draw colour, width 15 and the alpha of Color.RED,
                    // which is fully opaque (255).
                    DrawingStrokeBuilder drawingObjectBuilder = new DrawingStrokeBuilder();
                    drawingObjectBuilder.setColor(DrawColorPrefs.getDrawColor(PasteActivity.this));
                    drawingObjectBuilder.setStrokeWidth(15.0F);
                    drawingObjectBuilder.setStyle(BrushStyleConstants.STYLE_DEFAULT);
                    drawingObjectBuilder.setAlpha(Color.alpha(Color.RED));
                    stickerView.setDrawingObject(drawingObjectBuilder);
                    stickerView.invalidate();

                    // Without an imgpath extra, imagePath stays null and is passed to BitmapLoader
                    // as null.
                    if (launchIntent != null && launchIntent.hasExtra("imgpath")) {
                        imagePath = launchIntent.getStringExtra("imgpath");
                    }
                    licence = launchIntent.getStringExtra("licence");
                    if (licence != null) {
                        // licenceIcon is looked up in onCreate after initViews; that is early
                        // enough because this listener runs only once layout happens, after
                        // onCreate has returned.
                        licenceIcon.setVisibility(View.VISIBLE);
                    } else {
                        licenceIcon.setVisibility(View.GONE);

                    }
                    try {
                        // Loaded for the view's size, then scaled with FIT so the whole image fits
                        // inside stickerView; a null result leaves the view without a background.
                        currentBitmap = BitmapLoader.loadBitmap(PasteActivity.this, stickerView.getWidth(),
                                stickerView.getHeight(), true, null, imagePath);
                        if (currentBitmap != null) {
                            currentBitmap = BitmapScaler.scaleBitmap(currentBitmap, stickerView.getWidth(),
                                    stickerView.getHeight(), BitmapScaler.ScaleMode.FIT);
                            stickerView.setBitmap(currentBitmap);
                            stickerView.invalidate();
                        }

                    } catch (OutOfMemoryError e) {
                        // On memory exhaustion any assigned bitmap is recycled and the user is
                        // told loading failed; the screen stays open without a background.
                        if (currentBitmap != null) {
                            currentBitmap.recycle();
                            currentBitmap = null;
                            System.gc();
                        }
                        Toast.makeText(PasteActivity.this,
                                getString(R.string.loading_fail_message),
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        stickerView
                .setStickerListener(new StickerView.StickerListener() {

                    @Override
                    public void onDeselect() {
                        // Deselecting hides the cut-photo strip, if it is showing, with the slide
                        // animation.
                        if (cutPhotosScroll.isShown()) {
                            cutPhotosScroll.setVisibility(View.GONE);
                            cutPhotosScroll.startAnimation(slideAnimation);
                        }
                    }

                    @Override
                    public void onItemSelected(Object sticker, StickerSelection.StickerSelectionInfo stickerSelectionInfo) {
                        // Only bitmap stickers open the delete prompt; selecting any other sticker
                        // type does nothing here.
                        if (sticker instanceof BitmapSticker) {
                            selectedSticker = (BitmapSticker) sticker;
                            confirmDeleteSticker();
                        }

                    }
                });
        textColor = pickRandomValue(CollageResources.textureIds);
    }

    /**
     * The positive button removes the remembered selectedSticker from stickerView; the negative
     * button just closes the dialog.
     */
    private void confirmDeleteSticker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_delete_image));
        builder
                .setMessage(getString(R.string.text_do_you_want_to_delete))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.text_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stickerView.removeSticker(selectedSticker);
                            }
                        })
                .setNegativeButton(getString(R.string.text_no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }

    /**
     * Hides the strip first, then has SaveImageTask write stickerView's final bitmap as a PNG into
     * the final-image folder. The folder is created when missing, and the file is named by the
     * current time in milliseconds.
     */
    private void saveCurrentImage() {
        if (cutPhotosScroll.isShown()) {
            cutPhotosScroll.setVisibility(View.GONE);
            cutPhotosScroll.startAnimation(slideAnimation);
        }
        String folderPath = Environment.getExternalStorageDirectory()
                + "/AutoBackgroundErase/AutoBackground_finalimage";

        File file = new File(folderPath);
        if (file.exists() == false) {
            file.mkdirs();
        }
        file = new File(file, System.currentTimeMillis() + ".png");
        new SaveImageTask(this, stickerView.getFinalBitmap(), file.getPath()).execute();
    }

    private void initThumbnails() {

        // Thumbnails are requested at 150 by 150; the loader must exist before loadCutPhotos hands
        // its results to showCutPhotos.
        thumbnailLoader = new ImageLoader(this, 150, 150);
        loadCutPhotos();

    }

    private void loadCutPhotos() {
        new AsyncTask<String, Void, ArrayList<TimedLabel>>() {


            @Override
            protected ArrayList<TimedLabel> doInBackground(
                    String... strings) {

                // Collects only regular files from the erase folder, each labelled with its
                // absolute path and last-modified time, then sorts them with FileDateComparator. A
                // missing or unlistable folder yields an empty list.
                ArrayList<TimedLabel> labels = new ArrayList<TimedLabel>();
                File dir = new File(StoragePaths.eraseDir);
                if (dir.exists()) {

                    savedFiles = dir.listFiles();
                    if (savedFiles != null) {
                        for (int i = 0; i < savedFiles.length; i++) {
                            if (savedFiles[i].isFile()) {
                                TimedLabel timedLabel = new TimedLabel();
                                timedLabel.setTimestamp(savedFiles[i].lastModified());
                                timedLabel.setLabel(savedFiles[i].getAbsolutePath());
                                labels.add(timedLabel);

                            }
                        }
                    }
                }
                Collections.sort(labels, new FileDateComparator());
                return labels;
            }


            @Override
            protected void onPostExecute(ArrayList<TimedLabel> labels) {

                if (labels != null) {
                    // Runs on the main thread, so the thumbnail rows are added there; an empty
                    // list adds no rows.
                    showCutPhotos(labels);
                }
                super.onPostExecute(labels);
            }

        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request 1 is the sticker picker, whose path list StickerLoadTask loads. Request 2 is
        // text art, whose result is a file path decoded by addImageSticker.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                stickerPaths = data
                        .getStringArrayListExtra("StickerpathList");

                new StickerLoadTask().execute();

            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String url = data.getStringExtra("textimgurl");
                    if (url != null) {
                        addImageSticker(url);

                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the colour panel first, then the cut-photo strip (restoring the bottom bar),
        // and only then leaves, showing an interstitial first if one is ready.
        if (colorPicker != null && colorPicker.isShowing()) {
            colorLayout.setClickable(false);
            colorLayout.removeView(colorPickerView);
            colorPicker.dismiss();
        } else if (cutPhotosScroll.isShown()) {
            cutPhotosScroll.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            if (AdHelper.isInterstitialReady(getApplication())) {
                AdHelper.showInterstitial();
            }

            super.onBackPressed();
        }
    }

    /**
     * Shared click handler for the bottom bar and the freehand toolbar. The cut-photo, text and
     * sticker tools turn freehand mode off and hide the freehand toolbar; draw, brush size, undo
     * and redo turn it on.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgView_addcutimages:
                freeHandTopBar.setVisibility(View.GONE);
                stickerView.setFreeHandDrawMode(false);
                Animation slideAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.fc_bottom_to_up_anim);
                // The strip opens only if loadCutPhotos has already listed at least one entry;
                // before that task finishes, or with an empty folder, a toast is shown instead.
                if (savedFiles != null && savedFiles.length > 0) {

                    cutPhotosScroll.setVisibility(View.VISIBLE);
                    cutPhotosScroll.startAnimation(slideAnimation);
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.no_paste_photos),
                            Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.imgView_addtext:
                freeHandTopBar.setVisibility(View.GONE);
                cutPhotosScroll.setVisibility(View.GONE);
                stickerView.setFreeHandDrawMode(false);
                // The result comes back as request 2, with the rendered text's file path under
                // textimgurl.
                Intent textArtIntent = new Intent(this,
                        TextArtLibActivity.class);
                textArtIntent.putExtra(TextArtIntentExtras.EXTRA_TRANSPARENT_BACKGROUND, false);
                textArtIntent.putExtra(TextArtIntentExtras.EXTRA_SHOW_ADS, false);
                textArtIntent.putExtra(TextArtIntentExtras.EXTRA_TRANSPARENT_BACKGROUND, true);
                textArtIntent.putExtra(TextArtIntentExtras.EXTRA_TEXT_COLOR, textColor);
                textArtIntent.putExtra(TextArtIntentExtras.EXTRA_BACK_ICON, R.drawable.selector_back_textart);
                textArtIntent.putExtra(TextArtIntentExtras.EXTRA_DONE_ICON, R.drawable.selector_done);
                textArtIntent.putExtra(TextArtIntentExtras.EXTRA_TAB_SELECTED_ICON, R.drawable.tabs_selected);
                textArtIntent.putExtra(TextArtIntentExtras.EXTRA_TAB_BACKGROUND, R.drawable.tabs_selected);
                textArtIntent.putExtra(TextArtIntentExtras.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
                textArtIntent.putExtra(TextArtIntentExtras.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
                this.startActivityForResult(textArtIntent,
                        2);
                break;
            case R.id.imgView_addsticker:
                freeHandTopBar.setVisibility(View.GONE);
                cutPhotosScroll.setVisibility(View.GONE);
                stickerView.setFreeHandDrawMode(false);
                // Icons and the top-bar colour go as resource ids for the picker to style itself;
                // the chosen paths come back as request 1 under StickerpathList.
                Intent stickerIntent = new Intent(this,
                        StickerCategoryActivity.class);
                stickerIntent.putExtra("back_button", R.drawable.ic_back);
                stickerIntent.putExtra("done_button", R.drawable.ic_done);
                stickerIntent
                        .putExtra("top_bar", R.color.bg_title_sticker_screen);
                this.startActivityForResult(stickerIntent,
                        1);

                break;
            case R.id.imgView_adddraw:
                // Enters drawing: hides the bottom bar and strip, shows the freehand toolbar with
                // a slide-up animation and opens the brush panel.
                bottomBar.setVisibility(View.GONE);
                cutPhotosScroll.setVisibility(View.GONE);
                stickerView.setFreeHandDrawMode(true);
                freeHandTopBar.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(
                        getApplicationContext(),
                        R.anim.fc_bottom_to_up_anim);
                freeHandTopBar.startAnimation(anim);
                openColorPicker();
                break;
            case R.id.imageViewBrushSize:
                stickerView.setFreeHandDrawMode(true);
                openColorPicker();
                break;
            case R.id.imageViewUndoClick:
                stickerView.setFreeHandDrawMode(true);
                stickerView.undo();
                break;
            case R.id.imageViewRedoClick:
                stickerView.setFreeHandDrawMode(true);
                stickerView.redo();
                break;
            case R.id.imageViewDoneClick:
                // Leaves drawing mode and brings back the bottom bar.
                cutPhotosScroll.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                stickerView.setFreeHandDrawMode(false);
                freeHandTopBar.setVisibility(View.GONE);
                break;
        }
    }

    public void onClickShowLicence(View view) {
        // Does nothing when the launch intent carried no licence; otherwise passes it on under the
        // key license.
        if (licence != null) {
            Intent intent = new Intent(PasteActivity.this, PhotoLicenseActivity.class);
            intent.putExtra("license", licence);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be set before initViews, whose layout listener reads it.
        launchIntent = getIntent();
        setContentView(R.layout.activity_paste);
        ActivityHelper.onCreate(this);
        slideAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fc_bottom_to_up_anim);

        initViews();

        initThumbnails();
        // Looked up after initViews but before the first layout, which is when the listener first
        // uses it.
        licenceIcon = (ImageView) findViewById(R.id.imgShowLicence);
        // An interstitial is shown on entry when ready, and onBackPressed offers one again on
        // leaving.
        if (AdHelper.isInterstitialReady(getApplication())) {
            AdHelper.showInterstitial();
        }


    }

    @Override
    protected void onDestroy() {
        // Only the background bitmap is recycled here; sticker bitmaps are left alone.
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paired with the ActivityHelper.onCreate call in onCreate.
        ActivityHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    public void onSaveClick(View view) {
        saveCurrentImage();
    }

    /**
     * A new BrushPanel is made on every call; if the previous one is still showing, its view is
     * taken out instead and no panel is shown. colorLayout is looked up only in the else branch,
     * and the listeners rely on that assignment.
     */
    public void openColorPicker() {

        // Read before colorPicker is replaced on the next line; afterwards the field refers to the
        // new panel, which has not been shown.
        boolean showing = colorPicker != null && colorPicker.isShowing();
        colorPicker = new BrushPanel(this, DrawColorPrefs.getDrawColor(this),
                true, new BrushPanel.BrushPanelListener() {

            @Override
            public void onCancel(BrushPanel panel) {
                colorLayout.setClickable(false);
            }

            @Override
            public void onColorSelected(BrushPanel panel, int color) {
                // Persisted through DrawColorPrefs, which the next openColorPicker call reads as
                // the panel's starting colour.
                DrawColorPrefs.setDrawColor(PasteActivity.this, color);
                colorLayout.setClickable(false);
            }
        }, PasteActivity.this, brushSettings);

        if (showing) {

            colorLayout.removeView(colorPickerView);
            colorPicker.dismiss();
        } else {
            colorPickerView = colorPicker.getView();
            colorLayout = ((RelativeLayout) findViewById(R.id.colorRelative));
            colorLayout.setClickable(true);
            colorLayout.addView(colorPickerView);
            colorPicker.show();

        }
    }

    /**
     * Stores the chosen brush's colour, alpha and slider value so the next openColorPicker starts
     * from them; the slider value is the stroke width.
     */
    @Override
    public void onBrushStyleSelected(Object brushStyle) {

        if (brushStyle != null) {

            // stickerView receives the style object as it is, and the same object is read as a
            // DrawingObject for its colour channels and stroke width.
            stickerView.setDrawingObject(brushStyle);
            drawingObject = (DrawingObject) brushStyle;
            int alpha = drawingObject.getAlpha();
            int red = drawingObject.getRed();
            int sliderValue = drawingObject.getStrokeWidth();
            int green = drawingObject.getGreen();
            int blue = drawingObject.getBlue();
            brushSettings = new BrushSettings();
            brushSettings.setAlpha(alpha);
            brushSettings.setRed(red);
            brushSettings.setSliderValue(sliderValue);
            brushSettings.setGreen(green);
            brushSettings.setBlue(blue);

        }

        // Releases the colour layout's click capture whether or not a style was delivered.
        colorLayout.setClickable(false);
    }

    /**
     * Loads the picked stickers in the background and centres each one on the screen size rather
     * than the view size. The bitmaps are loaded off the main thread; addSticker and applyColors
     * run on it, and the view is redrawn only in onPostExecute.
     */
    class StickerLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // With a null path list nothing is loaded, but the dialog still opens and closes.
            if (stickerPaths != null) {
                for (int i = 0; i < stickerPaths.size(); i++) {
                    Bitmap bitmap = CollageBitmapCache.getInstance()
                            .loadBitmap(
                                    stickerPaths
                                            .get(i));
                    if (bitmap != null) {
                        final BitmapSticker bitmapSticker = new BitmapSticker(
                                bitmap,
                                getResources()
                        );

                        // Centred on the screen, not the view, e.g. a 1080x1920 screen and a
                        // 300x300 sticker give (540 - 150, 960 - 150) = (390, 810).
                        int topx = screenSize.x / 2 - bitmap.getWidth() / 2;
                        int topy = screenSize.y / 2 - bitmap.getHeight() / 2;
                        final int[] coord = {topx, topy};
                        // addSticker and applyColors touch the view, so each sticker is posted to
                        // the main thread rather than added from the background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stickerView
                                        .addSticker(bitmapSticker);
                                stickerView.applyColors(PasteActivity.this,
                                        true, coord);
                            }
                        });
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Guarded so a dialog that is no longer showing is not dismissed again; invalidate
            // then redraws with the stickers added so far.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            stickerView.invalidate();
            super.onPostExecute(aVoid);
        }
    }
}
