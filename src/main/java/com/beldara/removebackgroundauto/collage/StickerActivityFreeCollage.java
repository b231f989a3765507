/*
 * Hosts a free-form collage editor that layers photos, stickers, text art and freehand strokes on
 * a StickerViewFreeCollage over a tiled texture or a nature background, then flattens the result
 * to a PNG. onCreate wires the views and starts loading the background, and each toolbar button in
 * onClick either toggles a panel or launches a picker activity whose result comes back through
 * onActivityResult by request code. Picked photos and stickers are decoded in AsyncTasks and
 * handed to the view on the UI thread, while brush styles flow through BrushPanel into
 * onBrushStyleSelected. pendingObject and savePath carry a tapped photo across the round trip to
 * the effects screen, and onBackPressed closes one open panel per press before clearing caches and
 * temporary files.
 */
package com.beldara.removebackgroundauto.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.beldara.gallerywithstickerlibrary.gallery.GalleryIntentExtras;
import com.beldara.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.beldara.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.beldara.removebackgroundauto.R;
import com.beldara.removebackgroundauto.customgallery.RoundedImageView;
import com.beldara.removebackgroundauto.flicker.PhotoBitmapLoader;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.PhotoLicenseActivity;
import com.beldara.removebackgroundauto.overlay.BitmapSticker;
import com.beldara.removebackgroundauto.overlay.StickerSelection.StickerSelectionInfo;
import com.beldara.removebackgroundauto.paths.StoragePaths;
import com.beldara.removebackgroundauto.paths.TimedLabel;
import com.beldara.removebackgroundauto.thumbs.ImageLoader;
import com.beldara.removebackgroundauto.imaging.BitmapLoader;
import com.beldara.removebackgroundauto.imaging.DrawColorPrefs;
import com.beldara.removebackgroundauto.imaging.FileDateComparator;
import com.beldara.textartlib.TextArtIntentExtras;
import com.beldara.textartlib.TextArtLibActivity;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class StickerActivityFreeCollage extends Activity implements View.OnClickListener, StickerViewFreeCollage.OnTapListener, CollageSelectionListener, BrushStyleListener{

	/**
	 * Shown while ImportStickersTask decodes gallery picks; it is built in onCreate, so an import
	 * can only start after onCreate has run.
	 */
	private ProgressDialog progressDialog = null;
	private StickerViewFreeCollage stickerView;
	/**
	 * Display size in pixels from getScreenSize; random text positions, texture bitmaps, sticker
	 * centering and cut-photo decoding are all sized from it.
	 */
	private Point screenSize;
	AdView adView = null;
	private Context context;
	private LinearLayout bottomToolbar;
	private ProgressDialog savingDialog;
	private View topBarFreeHand;
	/**
	 * Paths returned by the sticker picker under "StickerpathList", read by LoadStickersTask in
	 * the background.
	 */
	private ArrayList<String> stickerPaths;
	private View textureOptions;
	private LinearLayout textureContainer;
	/**
	 * Drawable resource id of the current texture, chosen at random in loadTexture or by tapping a
	 * texture thumbnail.
	 */
	private int textureResId;
	private ProgressDialog loadingStickersDialog;
	String url=null;
	private ImageView showToolsButton;
	private RelativeLayout hintLayout;
	/**
	 * Request codes for the text art and sticker pickers; the gallery and effects screens use the
	 * literals 100 and 200 in onActivityResult.
	 */
	private final int textArtRequestCode=1100;
	private final int stickerRequestCode= 1001;
	/**
	 * Item last tapped on the canvas; the effects result (code 200) finds it again by equals to
	 * swap in the edited bitmap.
	 */
	private Object pendingObject;
	/**
	 * Target file handed to the effects screen as "savepath"; cleared once its result has been
	 * applied.
	 */
	String savePath;


	/**
	 * Position in filePathList of the nature background, or -1 when the intent carries no
	 * "frameindex".
	 */
	private int frameIndex=0;
	ArrayList<String> imagePaths;

	private RelativeLayout rootLayout;

	/**
	 * Thumbnail loader for the cut-photo strip, decoding at 150 by 150.
	 */
	private ImageLoader photoThumbnailLoader;
	private LinearLayout horizontalScrollLayout;
	/**
	 * Every entry of the cut-photo folder, directories included; the cut-photo button opens the
	 * strip only when this is non-empty.
	 */
	private File []cutPhotoFiles;
	private String licenseUrl;
	private ArrayList<String> filePathList;
	private boolean isCollage;
	Bitmap textureBitmap;
	/**
	 * Selects which stored color onCreate applies: "color_2" to the top text sticker when true,
	 * otherwise "color_1" as the draw color.
	 */
	private boolean usePreferredColor;
	boolean isLandscape,isNatureCollage;
	private DrawingObject drawingStroke;
	public BrushPanel brushPanel;
	private BrushSettings brushSettings;
	private RelativeLayout colorLayout;
	private View colorView;
	/**
	 * Last brush style values, copied from the chosen DrawingObject into brushSettings so the next
	 * BrushPanel opens with them.
	 */
	private int brushColor;
	private int brushAlpha;
	private int brushRadius;
	private int brushHardness;
	private int brushSpacing;

	/**
	 * Decodes the paths picked in the gallery (request 100) into PhotoStickers, one per path, in
	 * list order.
	 */
	class ImportStickersTask extends AsyncTask<Void, Integer, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			return importInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showImportResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		/**
		 * Result 0 comes only from an exception in the background loop; every other run, including
		 * one stopped early by a failed decode, just redraws the view.
		 */
		private void showImportResult(Integer result) {
			if(progressDialog!=null)
				progressDialog.dismiss();

			if(result==0){
				Toast.makeText(StickerActivityFreeCollage.this,getString(R.string.text_unable_to_create_collage),
						Toast.LENGTH_SHORT).show();
			}else{
				System.gc();
				// The redraw happens after the posted additions were queued, so the view is
				// repainted with the new photos.
				stickerView.invalidate();
			}
		}

		/**
		 * Each bitmap is decoded to fit the view's current width and height; with a null path list
		 * nothing is loaded and the result is still 1.
		 */
		private Integer importInBackground(Void... params) {

			if(imagePaths!=null){
				try{
					Resources res = getResources();
					Bitmap bitmap = null;
					for (int i = 0; i < imagePaths.size(); i++) {

						if(i<imagePaths.size()){
							bitmap = BitmapLoader.loadBitmap(context, stickerView.getWidth(), stickerView.getHeight(), true, null, imagePaths.get(i));
						}else{
							bitmap = null;
						}

						// A null decode ends the import at this path; the paths after it are not
						// tried, and photos already queued stay on the canvas.
						if(bitmap==null){
							int numOfImages=0;
							for (int j = 0; j < stickerView.getImages().size(); j++) {
								if(stickerView.getImages().get(j) instanceof PhotoSticker)
									numOfImages++;
							}
							int toDelete= numOfImages * 0;
							int deleted=0;
							for (int j = 0; j < stickerView.getImages().size(); j++) {
								if(stickerView.getImages().get(j) instanceof PhotoSticker && deleted < toDelete){
									stickerView.releaseItem((PhotoSticker)stickerView.getImages().get(j));
									stickerView.removeImage(stickerView.getImages().get(j));
									deleted++;
								}
							}
							System.gc();
							break;
						}

						if(bitmap != null){
							// Imported photos start without a frame and editable; the source path
							// is kept because the filter option sends it to the effects screen as
							// "inputpath".
							final PhotoSticker photo = new PhotoSticker(bitmap, res);
							photo.setSourcePath(imagePaths.get(i));
							photo.setFrameVisible(false);
							photo.setEditable(true);
							// the view's list is changed on the UI thread, where it is drawn and touched
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									stickerView.addImage(photo);
									stickerView.applyEffect(getBaseContext(),null);
								}
							});
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}
			return 1;
		}
	}

	/**
	 * Turns sticker picker paths into BitmapStickers centered on the screen, decoding each path
	 * through CollageBitmapCache; paths that decode to null are skipped.
	 */
	class LoadStickersTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return loadStickersInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showLoadResult(result);
			super.onPostExecute(result);
		}

		private void showLoadResult(Void result) {
			// The dialog is checked before dismissing, since it may already be gone when the task
			// finishes.
			if(loadingStickersDialog.isShowing())
				loadingStickersDialog.dismiss();
			stickerView.invalidate();
		}

		private Void loadStickersInBackground(Void... params) {
			if(stickerPaths!=null){
				for (int i = 0; i < stickerPaths.size(); i++) {
					Bitmap bitmap = CollageBitmapCache.getInstance().loadBitmap(stickerPaths.get(i));
					if(bitmap!=null){
						Resources res = getResources();
						final BitmapSticker sticker = new BitmapSticker(bitmap, res);
						// Top-left corner that centers the sticker on the screen rather than the
						// view: on a 1080x1920 screen a 300x200 sticker gets (390, 860).
						final int[] location = new int[]{screenSize.x/2 - bitmap.getWidth()/2 , screenSize.y/2 - bitmap.getHeight()/2};
						// the view's list is changed on the UI thread, where it is drawn and touched
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stickerView.addImage(sticker);
								stickerView.applyColors(StickerActivityFreeCollage.this, true, location);
							}
						});
					}
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			loadingStickersDialog.show();
			super.onPreExecute();
		}
	}
	/**
	 * Uses a fresh Random per call; an empty array throws, because nextInt rejects a zero bound.
	 */
	public static int pickRandomElement(int[] array) {
		return array[new Random().nextInt(array.length)];
	}
	/**
	 * Prefers Display.getSize and falls back to the older getWidth and getHeight when that method
	 * is missing at runtime, which surfaces as NoSuchMethodError.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	@Deprecated
	private static Point getScreenSize(Display display) {
		Point size = new Point();
		try {
			display.getSize(size);
		} catch (NoSuchMethodError e) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		return size;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "isLandscape" extra locks the screen to landscape, otherwise to portrait; the lock
		// is requested before the layout is set.
		isLandscape = getIntent().getBooleanExtra("isLandscape", false);
		isNatureCollage = getIntent().getBooleanExtra("isNatureCollage", false);
		if(isLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_sticker_free_collage);
		context = this;

		savingDialog = new ProgressDialog(context);
		savingDialog.setMessage(getString(R.string.text_saving_image));
		savingDialog.setCancelable(false);
		loadingStickersDialog = new ProgressDialog(this);
		loadingStickersDialog.setMessage(getString(R.string.text_loading_stickers));
		loadingStickersDialog.setCancelable(false);
		rootLayout = (RelativeLayout)findViewById(R.id.parent_drawing_screen);

		View currentFocusView = getCurrentFocus();
		if (currentFocusView != null) {

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
		}
		// Creates the thumbnail loader and finds the cut-photo strip before loadCutPhotos starts,
		// because showCutPhotos and onBackPressed read both.
		initPhotoPicker();


		Intent intent = getIntent();
		showToolsButton = (ImageView)findViewById(R.id.imageViewShowToolSDialog);
		showToolsButton.setVisibility(View.VISIBLE);

		hintLayout = (RelativeLayout)findViewById(R.id.relativeLayoutActivityStickerInfo);

		stickerView = (StickerViewFreeCollage) findViewById(R.id.sticker);
		// The stroke setup waits for the first layout pass and then unregisters itself, so it runs
		// once; the default brush is the saved draw color at width 15 and hardness 15, fully
		// opaque because Color.RED has alpha 255.
		stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				DrawingStrokeBuilder strokeBuilder = new DrawingStrokeBuilder();
				strokeBuilder.setColor(DrawColorPrefs.getDrawColor(StickerActivityFreeCollage.this));
				strokeBuilder.setStrokeWidth(15.0f);
				strokeBuilder.setHardness(15.0f);
				strokeBuilder.setStyle(BrushStyleConstants.STYLE_DEFAULT);
				strokeBuilder.setAlpha(Color.alpha(Color.RED));
				stickerView.setDrawingObject(strokeBuilder);
				stickerView.invalidate();
			}
		});
		stickerView.setOnTapListener(this);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if(usePreferredColor){
			int productColor = settings.getInt("color_2", Color.WHITE);
			replaceSelectedSticker(null, productColor);
		}else{
			int drawColor = settings.getInt("color_1", Color.WHITE);
			stickerView.setDrawColor(drawColor);
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// screenSize has to be set before loadTexture below, which sizes texture bitmaps from it.
		screenSize = getScreenSize(display);
		textureOptions = findViewById(R.id.teture_option);
		textureOptions.setVisibility(View.GONE);
		// Found before loadTexture, which fills it with texture thumbnails.
		textureContainer = (LinearLayout)findViewById(R.id.containerTextures);
		// The "license" extra decides whether the license link shows; showPhotoLicense passes the
		// same value on.
		licenseUrl = intent.getStringExtra("license");
		if(licenseUrl==null)
			findViewById(R.id.licenseView).setVisibility(View.GONE);

		bottomToolbar = (LinearLayout) findViewById(R.id.layoutBottomBar);
		topBarFreeHand = findViewById(R.id.layouttopBarFreeHand); 
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.text_please_wait));
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.btn_text_create_collage));
		loadTexture();

		// An interstitial appears on entry only when one has already loaded.
		if(AdHelper.isInterstitialReady(getApplication())){
			AdHelper.showInterstitial();
		}
	}

	/**
	 * Rebuilds the topmost item when it is a TextSticker, keeping its font, size and effect but
	 * taking the new text and color; any other top item, or an empty canvas, is left unchanged.
	 */
	private void replaceSelectedSticker(String stickerText, int color){
		Random random = new Random(); 
		int start_x = (int) (screenSize.x * 0.25);
		int start_y = (int) (screenSize.y * 0.25);
		int width = screenSize.x;
		int height = screenSize.y;
		// x lands in [start_x, width-100): on a 1080-wide screen start_x is 270 and the bound is
		// 710, so x runs from 270 to 979. The bound must stay positive, so a width or height of
		// 133 pixels or less makes nextInt throw.
		int x = start_x + random.nextInt(width-start_x-100);
		int y = start_y + random.nextInt(height-start_y-100);
		Resources res = getResources();

		if(stickerView.getImages().size()>0){
			Object image = stickerView.getImages().get(stickerView.getImages().size()-1);
			if (image  instanceof TextSticker) {
				// A color of 0 means keep the old sticker's color, so fully transparent black
				// cannot be chosen through this method.
				if(color==0)
					color = ((TextSticker)image).getColor();
				String newText = null;
				if (stickerText == null) {
					newText= ((TextSticker)image).getText();
				}else{
					newText = stickerText;
				}
				String fontName = ((TextSticker)image).getFontName();
				String colorStr = toHexColorString(color);
				int textSize = ((TextSticker)image).getSize();
				PhotoSticker.Effect effect = ((TextSticker)image).getEffect();

				// The old sticker is removed and the rebuilt one added at the top, leaving every
				// other item in its place.
				stickerView.getImages().remove(image);
				TextSticker sticker = new TextSticker(fontName,
						newText, textSize, color,
						colorStr, res, getBaseContext());
				sticker.setEditable(true);
				sticker.setFrameVisible(true);
				stickerView.addImage(sticker);
				RectF rect = new RectF(x, y-50, x+100, y);
				stickerView.applyEffect(this, rect);
				// The saved effect is set only after applyEffect has run on the new sticker.
				if(effect!=null)
					sticker.setEffect(effect);
				stickerView.invalidate();
			}
		}
	}

	/**
	 * Adds one thumbnail per cut photo to the strip; each item's id is its index and its tag is
	 * the file path, which the click handler reads back to decode the full photo at screen size
	 * and add it as a frameless PhotoSticker.
	 */
	private void showCutPhotos(ArrayList<TimedLabel> list){
		LayoutInflater layoutFactory = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < list.size(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout)layoutFactory.inflate(R.layout.layout_paste_item, null);
			relativeLayout.setId(i);
			relativeLayout.setTag(list.get(i).getLabel());
			relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhotoBitmapLoader bitmapLoader = new PhotoBitmapLoader(StickerActivityFreeCollage.this, screenSize.x, screenSize.y);
					horizontalScrollLayout.setVisibility(View.GONE);
					showToolsButton.setVisibility(View.VISIBLE);
					String path = (String) v.getTag();
					if(!TextUtils.isEmpty(path)){
						Bitmap bitmap = bitmapLoader.loadBitmap(path, true);
						Resources res = getResources();
						if(bitmap!=null){
							PhotoSticker photo = new PhotoSticker(bitmap, res);
							photo.setSourcePath(path);
							photo.setFrameVisible(false);
							stickerView.addImage(photo);
							stickerView.applyEffect(getBaseContext(),null);
							stickerView.invalidate();
						}
					}
				}
			});
			ImageView iv_photo= (ImageView)relativeLayout.findViewById(R.id.imageViewCategoryIcon);
			photoThumbnailLoader.displayImage(list.get(i).getLabel(), iv_photo);
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linear_layout_cut_photos);
			linearLayout.addView(relativeLayout);
		}
	}

	/**
	 * Masking with 0xFFFFFFFF keeps all 32 bits, alpha included: Color.RED (0xFFFF0000) becomes
	 * "#FFFF0000".
	 */
	private String toHexColorString( int color) {
		return String.format("#%08X", (0xFFFFFFFF & color));

	}

	/**
	 * A plain collage gets the thumbnail row and a random tiled texture; a nature collage hides
	 * the texture button and takes its background from the intent, trying the disk-cached copy,
	 * then the "url" extra through TextureLoadTask, then the file at frameIndex.
	 */
	private void loadTexture() {
		if(!isNatureCollage){ // in case of collage
			loadTextureCategories();
			// pickRandomElement returns an element, not a position, so textureResId holds a
			// drawable resource id. The same id is later passed to text art as
			// EXTRA_TEXT_COLOR.
			textureResId= pickRandomElement(CollageResources.textureIds);

			Bitmap bitmap = loadTextureBitmap(textureResId);
			// A null bitmap means the texture could not be allocated; the view then keeps no
			// texture.
			if(bitmap!=null){
				stickerView.setTexture(bitmap);
				stickerView.invalidate();
			}
		}else{ // in case of nature collage
			findViewById(R.id.layout_texture_btn).setVisibility(View.GONE);
			frameIndex = getIntent().getIntExtra("frameindex", -1);
			// filePathList is only read when frameIndex is not -1.
			filePathList = getIntent().getExtras().getStringArrayList("filePathList");
			isCollage = getIntent().getBooleanExtra("isCollage", false);
			url = getIntent().getStringExtra("url");
			if(textureBitmap==null){
				com.nostra13.universalimageloader.core.ImageLoader imageLoaderCache= com.nostra13.universalimageloader.core.ImageLoader.getInstance();
				if(frameIndex!=-1 && imageLoaderCache.getDiskCache().get("file://"+filePathList.get(frameIndex)).exists()){
					String bgmBmpPath= imageLoaderCache.getDiskCache().get("file://"+filePathList.get(frameIndex)).getAbsolutePath();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					textureBitmap = BitmapFactory.decodeFile(bgmBmpPath, options);
					stickerView.setTexture(textureBitmap);
					stickerView.invalidate();
				}else if(url!=null){
					// In this branch the texture is left to TextureLoadTask; nothing is set on the
					// view by this method.
					new TextureLoadTask(StickerActivityFreeCollage.this, "file://"+url, this, false).execute();
				}else if(frameIndex!=-1){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					textureBitmap = BitmapFactory.decodeFile(filePathList.get(frameIndex), options);
					stickerView.setTexture(textureBitmap);
					stickerView.invalidate();
				}
			}
		}
	}

	/**
	 * Builds one tappable thumbnail per entry of CollageResources.textureIds, each redrawing the
	 * tiled texture at screen size when tapped.
	 */
	private void loadTextureCategories() {
		LayoutInflater layoutFactory = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < CollageResources.textureIds.length; i++) {
			RelativeLayout categoryLayout = (RelativeLayout)layoutFactory.inflate(R.layout.free_collage_layout_category, null);
			// view ids are offset by 1000 to map back to the texture position
			categoryLayout.setId(i + 1000);
			categoryLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reverses the +1000 offset to get the array position. The id stored in
					// textureResId is the resource id, not the position.
					int textureId = CollageResources.textureIds[v.getId() - 1000];
					textureResId = textureId;
					Bitmap bitmap = loadTextureBitmap(textureId);
					if(bitmap!=null){
						stickerView.setTexture(bitmap);
						stickerView.invalidate();
					}
				}
			});
			((RoundedImageView)categoryLayout.findViewById(R.id.circularImageView))
					.setImageResource(CollageResources.textureIds[i]);
			textureContainer.addView(categoryLayout);
		}
	}

	/**
	 * Takes a finished background bitmap and keeps it in textureBitmap, where onDestroy recycles
	 * it; a null bitmap ends the activity instead of leaving it without a background.
	 */
	@Override
	public void onBitmapChosen(Bitmap bitmap) {
		if(bitmap!=null){
			textureBitmap= bitmap;
			stickerView.setTexture(textureBitmap);
			stickerView.invalidate();
		}else{
			finish();
		}

	}

	/**
	 * Depth-first delete: children go first because File.delete does not remove a non-empty
	 * directory; failures pass silently, as the boolean result is unused.
	 */
	void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()){
			File [] files= fileOrDirectory.listFiles();
			for(File file: files){
				deleteRecursively(file);
			}
		}
		fileOrDirectory.delete();
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {

		// A non-OK result from any request only marks this activity's own result as canceled and
		// changes nothing on the canvas.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:

				try {
					imagePaths = new ArrayList<String>();
					if (resultCode == RESULT_OK) {
						if (data != null) {
							// The gallery returns paths under "arrayImage"; a null list starts no
							// import.
							imagePaths = data.getStringArrayListExtra("arrayImage");
							if(imagePaths!=null){
								new ImportStickersTask().execute();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 200:
				try {
					boolean bitmapChanged = true;
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							bitmapChanged = extras.getBoolean("bitmapchanged");
						}
					}
					// The edited image is reloaded from savePath at the view's size and swapped
					// into the tapped PhotoSticker, found by equals against pendingObject; its
					// source path moves to the new file so a later filter starts from the edit.
					// Exceptions are caught and logged.
					int width = stickerView.getWidth();
					int height = stickerView.getHeight();
					Bitmap bitmap = BitmapLoader.loadBitmapFromPath(this, savePath, width, height);
					for (Object image : stickerView.getImages()) {
						if (image.equals(pendingObject)) {
							((PhotoSticker)image).setBitmap(bitmap);
							((PhotoSticker)image).setSourcePath(savePath);
							((PhotoSticker)image).setEditable(true);
							break;
						}
					}
					stickerView.invalidate();
					savePath = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case stickerRequestCode:
				try {
					// A null data intent throws here and is caught, so no stickers load.
					stickerPaths = data
							.getStringArrayListExtra("StickerpathList");
					new LoadStickersTask().execute();
				} catch (Exception e) {
					
					e.printStackTrace();
				}

				break;

			case textArtRequestCode:{
				try {
					if (resultCode == RESULT_OK) {
						if (data != null) {
							// Text art comes back as an image file under "textimgurl" and is
							// placed as a BitmapSticker.
							String newImagePath = data.getStringExtra("textimgurl");
							if(newImagePath!=null){
								addImageSticker(newImagePath);
							}
						}
					}
					showToolsButton.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
			default:
				break;
			}
		} else {
			try {
				setResult(RESULT_CANCELED);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Places a decoded image at the center of the view: a 400-pixel-wide bitmap in a 1080-wide
	 * view starts at x 340. A file that does not decode adds nothing.
	 */
	private void addImageSticker(String newImagePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(newImagePath);
		if (bitmap != null) {
			Resources res = getResources();
			BitmapSticker sticker = new BitmapSticker(bitmap, res);
			stickerView.addImage(sticker);
			int[] location = new int[]{ (stickerView.getWidth() / 2) - (bitmap.getWidth() /2),  (stickerView.getHeight() / 2) - (bitmap.getHeight() /2) };
			stickerView.applyColors(StickerActivityFreeCollage.this, true, location);
			stickerView.invalidate();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes one layer per press in this order: brush panel, freehand bar, bottom
		// toolbar, cut-photo strip, texture options; the activity exits only when none of them is
		// open.
		if(brushPanel!=null && brushPanel.isShowing()){
			colorLayout.setClickable(false);
			colorLayout.removeView(colorView);
			brushPanel.dismiss();
			stickerView.setFreeHandDrawMode(false);
			return;
		}else if(topBarFreeHand.isShown()){
			topBarFreeHand.setVisibility(View.GONE);
			// The bar is hidden first and then animated out, so it disappears after the slide
			// plays on the gone view.
			topBarFreeHand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_top_to_bottom_anim));
			showToolsButton.setVisibility(View.VISIBLE);
			return;
		}else if(bottomToolbar.isShown()){
			bottomToolbar.setVisibility(View.GONE);
			return;
		}else if(horizontalScrollLayout.isShown()){
			horizontalScrollLayout.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.VISIBLE);
			return;
		}else if(textureOptions.isShown()){
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_top_to_bottom_anim);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					textureOptions.setVisibility(View.GONE);
				}
			});
			textureOptions.startAnimation(anim);
			showToolsButton.setVisibility(View.VISIBLE);
			return;
		}else if(bottomToolbar.isShown()){
			bottomToolbar.setVisibility(View.GONE);
			bottomToolbar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext() , R.anim.fc_top_to_bottom_anim));
			showToolsButton.setVisibility(View.VISIBLE);
			return;
		}
		// Exit path: an interstitial shows if ready, then the cut folder is deleted, the view's
		// recycle is called and Universal Image Loader's disk and memory caches are dropped before
		// the activity closes.
		if(AdHelper.isInterstitialReady(getApplication())){
			AdHelper.showInterstitial();
		}
		deleteRecursively(new File(CollageResources.cutFolder));
		stickerView.recycle();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		super.onBackPressed();
	}

	/**
	 * Bitmap stickers only offer deletion. All other items get the delete/filter/cancel dialog.
	 * The tapped item is kept in pendingObject for the effects result.
	 */
	@Override
	public void onTap(Object image, StickerSelectionInfo event) {
		// The tapped item is recorded even when null, in which case no dialog opens.
		pendingObject=image;
		if (pendingObject != null) {
			// An open bottom toolbar slides away before the dialog appears.
			if(bottomToolbar.isShown()){
				bottomToolbar.setVisibility(View.GONE);
				bottomToolbar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_top_to_bottom_anim));
			}
			if(pendingObject instanceof BitmapSticker){
				showDeleteDialog(pendingObject, event);
			}
			else{
				showObjectOptionsDialog(pendingObject,event);

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewOpenImage: {
			// Only PhotoSticker items count toward the limit of 15; stickers and text do not. Each
			// gallery pick is separately capped at 10 images.
			final int limit=15;
			int photoCount=0;
			for (int i = 0; i < stickerView.getImages().size(); i++) {
				if(stickerView.getImages().get(i) instanceof PhotoSticker){
					photoCount++;
				}
			}
			if(photoCount < limit){
				showToolsButton.setVisibility(View.VISIBLE);
				bottomToolbar.setVisibility(View.GONE);

				Intent intent = new Intent().setClass(this,GalleryMultiSelectionActivity.class);
				intent.putExtra(GalleryIntentExtras.EXTRA_MAX_RANGE_MESSAGE, getString(R.string.max_image_range));
				intent.putExtra(GalleryIntentExtras.EXTRA_DONE_BUTTON, R.drawable.selector_done_btn);
				intent.putExtra(GalleryIntentExtras.EXTRA_MULTI_SELECT_ONLY,true);
				intent.putExtra(GalleryIntentExtras.EXTRA_MAX_SELECTION,10);
				startActivityForResult(intent, 100);
			}else{
				Toast.makeText(context, getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit), Toast.LENGTH_SHORT).show();
			}
			break;
		}

		case R.id.imageViewSave: {
			bottomToolbar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.VISIBLE);
			topBarFreeHand.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			// Saving needs the view to report drawings; drawingEnabled is switched on only for the
			// single draw into the collage bitmap and switched off right after.
			if(stickerView.hasDrawings()){
				stickerView.setFreeHandDrawMode(false);
				stickerView.drawingEnabled = true;
				Bitmap collage = createCollageBitmap();
				stickerView.drawingEnabled = false;
				if(collage!=null)
					saveCollage(collage);
				else
					Toast.makeText(this,getString(R.string.text_unable_to_save_collage), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this,getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
			}
			break;
		}

		case R.id.imageViewSticker: {
			bottomToolbar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.VISIBLE);
			stickerView.setFreeHandDrawMode(false);
			textureOptions.clearAnimation();
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE); 
			Intent stickerCatIntent = new Intent(this,StickerCategoryActivity.class);
			stickerCatIntent.putExtra("back_button", R.drawable.ic_back);
			stickerCatIntent.putExtra("done_button", R.drawable.ic_done);
			stickerCatIntent.putExtra("top_bar", R.color.bg_title_sticker_screen);
			startActivityForResult(stickerCatIntent, stickerRequestCode);
			break;
		}
		case R.id.imageViewAddText: {
			bottomToolbar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			stickerView.setFreeHandDrawMode(false);
			showToolsButton.setVisibility(View.VISIBLE);
			stickerView.setFreeHandDrawMode(false);
			Intent textArtIntent = new Intent(StickerActivityFreeCollage.this,
					TextArtLibActivity.class);
			textArtIntent.putExtra(TextArtIntentExtras.EXTRA_TRANSPARENT_BACKGROUND, false);
			textArtIntent.putExtra(TextArtIntentExtras.EXTRA_SHOW_ADS, false);
			// This second EXTRA_TRANSPARENT_BACKGROUND replaces the first in the extras, so true
			// is what gets sent.
			textArtIntent.putExtra(TextArtIntentExtras.EXTRA_TRANSPARENT_BACKGROUND, true);
			// textureResId holds a drawable id, and that id is what goes out as the text color
			// extra.
			textArtIntent.putExtra(TextArtIntentExtras.EXTRA_TEXT_COLOR, textureResId);
			textArtIntent.putExtra(TextArtIntentExtras.EXTRA_BACK_ICON, R.drawable.selector_back_textart);
			textArtIntent.putExtra(TextArtIntentExtras.EXTRA_DONE_ICON, R.drawable.selector_done);
			textArtIntent.putExtra(TextArtIntentExtras.EXTRA_TAB_SELECTED_ICON, R.drawable.tabs_selected);
			textArtIntent.putExtra(TextArtIntentExtras.EXTRA_TAB_BACKGROUND, R.drawable.tabs_selected);
			textArtIntent.putExtra(TextArtIntentExtras.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
			textArtIntent.putExtra(TextArtIntentExtras.EXTRA_SEEKBAR_BACKGROUND, R.drawable.bg_seekbar);
			startActivityForResult(textArtIntent, textArtRequestCode);
			break;
		}

		// Enters freehand mode: the drawing bar slides up and the brush panel opens at once.
		case R.id.imageViewDrawFreehand:
			bottomToolbar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.VISIBLE); 
			topBarFreeHand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_bottom_to_up_anim));
			stickerView.setFreeHandDrawMode(true);
			openBrushPanel();
			break;

		case R.id.imageViewCutPhoto:
			textureOptions.clearAnimation();
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);

			// The strip opens only when the cut folder listing found entries; otherwise a toast
			// explains there is nothing to paste.
			if(cutPhotoFiles!=null && cutPhotoFiles.length > 0){
				horizontalScrollLayout.setVisibility(View.VISIBLE);

				horizontalScrollLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_bottom_to_up_anim));
				horizontalScrollLayout.setVisibility(View.VISIBLE);
				bottomToolbar.setVisibility(View.GONE);
				showToolsButton.setVisibility(View.GONE);
			}else{
				Toast.makeText(this, getResources().getString(R.string.no_paste_photos), Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.imageViewTexture:
			bottomToolbar.setVisibility(View.GONE);
			showToolsButton.setVisibility(View.GONE);
			stickerView.setFreeHandDrawMode(false);
			topBarFreeHand.setVisibility(View.GONE);
			textureOptions.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_bottom_to_up_anim));
			textureOptions.setVisibility(View.VISIBLE);
			break;


		// Brush size, undo and redo each turn freehand mode back on before acting.
		case R.id.imageViewBrushSize:
			stickerView.setFreeHandDrawMode(true);
			openBrushPanel();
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
			showToolsButton.setVisibility(View.VISIBLE);
			stickerView.setFreeHandDrawMode(false);
			if(topBarFreeHand.isShown())
			topBarFreeHand.setVisibility(View.GONE);
			break;
		// The panel is hidden in onAnimationEnd, so it stays visible while sliding down.
		case R.id.imageViewTextureDone:
			if(textureOptions.isShown()){
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_top_to_bottom_anim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						textureOptions.setVisibility(View.GONE);
					}
				});
				textureOptions.startAnimation(anim);
				showToolsButton.setVisibility(View.VISIBLE);
				stickerView.setFreeHandDrawMode(false);

			}
			break;
		default:
			break;
		}
	}
	/**
	 * Toggles the brush panel: a new panel is built on every call with the saved draw color and
	 * the last brushSettings, which is null until a style is chosen. If the previous panel was
	 * showing, its view is detached from colorLayout; otherwise the new view is attached and
	 * shown. colorLayout is looked up only on the opening branch, which the first call always
	 * takes.
	 */
	public void openBrushPanel() {
		boolean showing = brushPanel != null && brushPanel.isShowing();
		brushPanel = new BrushPanel(this, DrawColorPrefs.getDrawColor(this), true, new BrushPanel.BrushPanelListener() {
			@Override
			public void
			onCancel(BrushPanel panel) {

			}

			@Override
			public void
			onColorSelected(BrushPanel panel, int color) {
				// A chosen color is saved to DrawColorPrefs, which both onCreate and this method
				// read as the starting color.
				DrawColorPrefs.setDrawColor(StickerActivityFreeCollage.this, color);
			}
		}, StickerActivityFreeCollage.this,brushSettings);

		if(showing){
			colorLayout.removeView(colorView);
			brushPanel.dismiss();
		}
		else{
			colorView = brushPanel.getView();
			colorLayout = (RelativeLayout)findViewById(R.id.colorRelative);
			colorLayout.setClickable(true);
			colorLayout.addView(colorView);
			brushPanel.show();
		}
	}

	/**
	 * A chosen style becomes the view's drawing object, and its color, alpha, width, hardness and
	 * spacing are copied into a fresh BrushSettings for the next openBrushPanel, with the width
	 * stored as the slider value.
	 */
	@Override
	public void onBrushStyleSelected(Object brushStyle) {

		if (brushStyle != null) {
			stickerView.setDrawingObject(brushStyle);
			drawingStroke=(DrawingObject)brushStyle;
			brushColor=drawingStroke.getColor();
			brushAlpha=drawingStroke.getAlpha();
			brushRadius=drawingStroke.getStrokeWidth();
			brushHardness=drawingStroke.getHardness();
			brushSpacing=drawingStroke.getSpacing();
			brushSettings= new BrushSettings();

			brushSettings.setColor(brushColor);
			brushSettings.setAlpha(brushAlpha);
			brushSettings.setSliderValue(brushRadius);
			brushSettings.setHardness(brushHardness);
			brushSettings.setSpacing(brushSpacing);
		}
		// colorLayout stops taking clicks once a style arrives, whether or not the style was null.
		colorLayout.setClickable(false);



	}



	/**
	 * Confirms before removing an item; only Yes changes the canvas, No just closes the dialog.
	 */
	private void showDeleteDialog(final Object image, final StickerSelectionInfo event) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.layout_delete_confirmation_dialog, null, false);
		builder.setView(view);

		Button buttonDialogYes = (Button) view.findViewById(R.id.buttonDialogYes);
		Button buttonDialogNo = (Button)view.findViewById(R.id.buttonDialogNo);
		final AlertDialog dialog = builder.create();
		dialog.show();
		buttonDialogYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stickerView.removeImage(image);
				dialog.dismiss();
			}
		});
		buttonDialogNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void saveCollage(Bitmap collage) {
		new SaveCollageTask(collage).execute();
	}

	/**
	 * Crops the flattened collage to its content and writes it as PNG off the UI thread; saved is
	 * written in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work finishes.
	 */
	public class SaveCollageTask extends AsyncTask<Void, Void, Void>{

		boolean saved=false;
		Bitmap bitmap;

		public SaveCollageTask(Bitmap bitmap) {
			this.bitmap=bitmap;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showSaveResult(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			savingDialog.show();
		}

		private void showSaveResult(Void result) {
			savingDialog.dismiss();
			// A success toast appears only when no interstitial is ready to show instead.
			if(saved){
				if(AdHelper.isInterstitialReady(getApplication())){
					AdHelper.showInterstitial();
				}else{
					Toast.makeText(StickerActivityFreeCollage.this, getString(R.string.text_collage_saved), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(StickerActivityFreeCollage.this,getString(R.string.text_unable_to_save_collage), Toast.LENGTH_LONG).show();
			}
			// Recycles whatever bitmap saveInBackground left in the field, normally the cropped
			// copy.
			if(bitmap!=null){
            	bitmap.recycle();
            	bitmap=null;
            }
		}

		private Void saveInBackground(Void... params) {
			// A recycled bitmap skips saving and leaves saved false, as does a
			// FileNotFoundException, so the failure toast shows.
			if(!bitmap.isRecycled()){
				bitmap = cropToContent(bitmap);
				try {
					File savedFile=saveBitmapToFile(bitmap);
					if(savedFile!=null){
						saved=true;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Flattens the view by drawing it into a new ARGB_8888 bitmap of its size; a 1080x1600 view
	 * needs 1080*1600*4 = 6,912,000 bytes, and running out of memory yields null after a toast.
	 */
	private Bitmap createCollageBitmap() {
		Bitmap bitmap;
		try{
			bitmap = Bitmap.createBitmap(stickerView.getWidth(),
					stickerView.getHeight(), Bitmap.Config.ARGB_8888);
		}catch (OutOfMemoryError e) {
			Toast.makeText(this, getString(R.string.text_unable_to_save_collage), Toast.LENGTH_LONG).show();
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		stickerView.draw(canvas);
		return bitmap;
	}

	/**
	 * Writes under AutoBackgroundErase/AutoBackground_finalimage on external storage, creating the
	 * folders if needed and naming the file by the current time in milliseconds; the quality of 90
	 * has no effect because PNG is lossless. A recycled bitmap returns null.
	 */
	private File saveBitmapToFile(Bitmap bitmap) throws FileNotFoundException {
		File folder=new File(Environment.getExternalStorageDirectory()
				+ "/AutoBackgroundErase/AutoBackground_finalimage");
		if(!folder.exists()){
			folder.mkdirs();
		}
		File photoFile = new File(folder,System.currentTimeMillis() +  ".png");
		FileOutputStream fos = new FileOutputStream(photoFile);
		if(!bitmap.isRecycled()){

			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			photoFile=null;
		}
		return photoFile;
	}

	/**
	 * Tiles the drawable over a screen-sized bitmap with REPEAT in both directions so small
	 * textures fill it; the drawable has to be a BitmapDrawable or the cast throws. A 1080x1920
	 * screen needs 1080*1920*4 = 8,294,400 bytes, and running out of memory returns null after a
	 * toast.
	 */
	protected Bitmap loadTextureBitmap(int drawableId) {
		System.gc();
		int width = screenSize.x;
		int height = screenSize.y;
		Rect finalRect = new Rect(0, 0, width, height);

		BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getResources().getDrawable(drawableId);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Bitmap srcBitmap;
		try{
			srcBitmap = Bitmap.createBitmap(finalRect.width(),
					finalRect.height(), Bitmap.Config.ARGB_8888);
		}catch (OutOfMemoryError e){
			Toast.makeText(context, getString(R.string.msg_while_texture_change), Toast.LENGTH_SHORT).show();
			return null;
		}
		Canvas canvas = new Canvas(srcBitmap);
		bitmapDrawable.setBounds(finalRect);
		bitmapDrawable.draw(canvas);
		return srcBitmap;
	}

	/**
	 * Offers delete, filter and cancel for a tapped item; the dialog is not cancelable, so only
	 * one of its three buttons closes it.
	 */
	private void showObjectOptionsDialog(final Object image, StickerSelectionInfo event) {

		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.layout_dialog);
		ImageView imgDeletePhoto=(ImageView)dialog.findViewById(R.id.imageViewDeletePhoto);
		ImageView imgFilterPhoto=(ImageView)dialog.findViewById(R.id.imageViewFilterPhoto);
		ImageView imgCancel=(ImageView)dialog.findViewById(R.id.imageViewCancel);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
		imgDeletePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stickerView.removeImage(image);
				dialog.dismiss();
			}
		});
		imgFilterPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Filtering treats the item as a PhotoSticker, sending its source path as
				// "inputpath" and a new millisecond-named .jpeg in the cache folder as "savepath";
				// the 200 result then reloads the picture from savePath.
				pendingObject = image;
				File savePathFile=new File(CollageResources.cacheFolder+System.currentTimeMillis()+".jpeg");
				if(savePathFile!=null){
					savePath=savePathFile.getAbsolutePath();
				}
				String imagePath=((PhotoSticker)image).getSourcePath();
				Intent intent=new Intent();
				intent.putExtra("inputpath", imagePath);
				intent.putExtra("savepath", savePath);
				intent.setClass(StickerActivityFreeCollage.this, EffectsActivity.class);
				startActivityForResult(intent,200);
				dialog.dismiss();
			}
		});

		imgCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows or hides the bottom toolbar with the matching slide animation; the View parameter is
	 * unused.
	 */
	public void onClickShowToolsDialog(
			@SuppressWarnings("unused") View showToolsButton) {


		if(bottomToolbar.isShown()){

			bottomToolbar.setVisibility(View.GONE);
			bottomToolbar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext() , R.anim.fc_top_to_bottom_anim));
		}else{

			bottomToolbar.setVisibility(View.VISIBLE);

			bottomToolbar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext() , R.anim.fc_bottom_to_up_anim));

		}
	}
	/**
	 * INVISIBLE keeps the hint's space in the layout, unlike GONE.
	 */
	public void onClickCloseHint(@SuppressWarnings("unused") View v){
		hintLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// adView is only paused, resumed or destroyed when it is non-null.
		if(adView!=null)
			adView.resume();

	}

	@Override
	public void onPause() {
		if(adView!=null)
			adView.pause();
		super.onPause();
	}

	/**
	 * Only textureBitmap, set by the nature path and onBitmapChosen, is recycled here; textures
	 * from loadTextureBitmap go straight to the view without being kept in this field.
	 */
	@Override
	public void onDestroy() {
		if(adView!=null)
			adView.destroy();
		if(textureBitmap!=null){
			textureBitmap.recycle();
			textureBitmap=null;
		}
		super.onDestroy();
	}

	private void initPhotoPicker() {
		photoThumbnailLoader= new ImageLoader(this, 150, 150);
		horizontalScrollLayout = (LinearLayout)findViewById(R.id.horizontalscrollLayout);
		loadCutPhotos();
	}
	/**
	 * Finds the bounding box of pixels whose ARGB value is nonzero by scanning every pixel, so
	 * only fully transparent black counts as empty; the cost grows with width times height.
	 */
	private Bitmap cropToContent(Bitmap bitmap) {
		// Starts with left and top past the far edges and right and bottom at 0, so any content
		// pixel pulls them inward; with no content, a 100-wide bitmap gives width 0-100+1 = -99.
		int left=bitmap.getWidth(), top=bitmap.getHeight(), right=0, bottom=0;
		for(int x=0; x < bitmap.getWidth(); x++){
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if(bitmap.getPixel(x, y)!=0){

					if(top>y)
						top=y;
					bottom=bottom<y ? y : bottom;
					if(left>x)
						left=x;
					if(right<x)
						right=x;
				}
			}
		}
		// right and bottom are the last content pixels, so each size counts them. For example,
		// content spanning x 10..49 gives width 40.
		int width=right-left+1;
		int height=bottom-top+1;
		// This guards the empty case, because createBitmap rejects a zero or negative size.
		if(width>0 && height>0){
			return Bitmap.createBitmap(bitmap, left, top, width, height);
		}
		return bitmap;
	}
	/**
	 * Lists StoragePaths.eraseDir in the background, keeps only regular files with their
	 * modification times, sorts them with FileDateComparator and builds the strip on the UI
	 * thread; a missing folder gives an empty list and no items.
	 */
	private void loadCutPhotos(){
		new AsyncTask<String,Void,ArrayList<TimedLabel>>(){

			private ArrayList<TimedLabel> loadInBackground(
					@SuppressWarnings("unused") String... params) {

				ArrayList<TimedLabel> cutPhotos=new ArrayList<TimedLabel>();
				File cutFolder=new File(StoragePaths.eraseDir);
				if(cutFolder.exists()){
					cutPhotoFiles = cutFolder.listFiles();
					for (int i = 0; i < cutPhotoFiles.length; i++) {

						if(cutPhotoFiles[i].isFile()){
							TimedLabel pathItem=new TimedLabel();
							pathItem.setTimestamp(cutPhotoFiles[i].lastModified());
							pathItem.setLabel(cutPhotoFiles[i].getAbsolutePath());
							cutPhotos.add(pathItem);
						}
					}
				}

				// The sort runs even on an empty list, which is returned as is.
				Collections.sort(cutPhotos, new FileDateComparator());
				return cutPhotos;
			}

			protected void showResult(ArrayList<TimedLabel> result) {
				if(result!=null)
					showCutPhotos(result);
				super.onPostExecute(result);
			}

			@Override
			protected ArrayList<TimedLabel> doInBackground(String... params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(
					ArrayList<TimedLabel> result) {
				showResult(result);
			}

		}.execute();
	}
	/**
	 * Does nothing when the intent brought no "license" extra; otherwise opens
	 * PhotoLicenseActivity with that value.
	 */
	public void showPhotoLicense(@SuppressWarnings("unused") View licenseView) {
		if(licenseUrl!=null){
			Intent licenseIntent = new Intent(this,PhotoLicenseActivity.class);
			licenseIntent.putExtra("license", licenseUrl);
			startActivity(licenseIntent);
		}
	}
}
