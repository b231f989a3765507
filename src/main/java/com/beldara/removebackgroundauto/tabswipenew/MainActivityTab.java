/*
 * Lets the user choose an image from three tabs (device gallery, a Flickr keyword search and a set
 * of category backgrounds) and hands the result back to the calling activity. The background tab
 * is shown and wired only when cut mode is off. Each tab's page is inflated on first selection and
 * inserted into the shared container. After that it is only shown or hidden, so its contents
 * survive tab switches. Gallery picks arrive through the gallery callback. Flickr picks go through
 * a search task that fills the grid and a download task that saves the chosen photo to external
 * storage. Both paths end in onImagePicked, which returns either a file URI (when the activity was
 * opened by an image-type intent) or a path plus an optional page URL, and then finishes.
 */
package com.beldara.removebackgroundauto.tabswipenew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obviro.adclient.AdHelper;
import com.beldara.removebackgroundauto.R;
import com.beldara.removebackgroundauto.customgallery.GalleryController;
import com.beldara.removebackgroundauto.customgallery.GalleryListener;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.Photo;
import com.beldara.removebackgroundauto.naturebackgrounds.flickr.PhotoAdapter;
import com.beldara.removebackgroundauto.webimages.WebImagesLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own GalleryListener and ImagePickListener, so gallery callbacks and finished Flickr
 * downloads both funnel into onImagePicked below.
 */
public class MainActivityTab extends Activity implements GalleryListener, ImagePickListener {
    /**
     * Latest Flickr search results, replaced by each successful search and indexed by grid
     * position when an item is clicked, so it must stay in step with the adapter shown in the
     * grid.
     */
    private ArrayList<Photo> photoList = new ArrayList<Photo>();
    private RelativeLayout remotePhotoLayout;
    private TextView titleText;
    private TextView galleryTabView;
    private TextView webSearchTabView;
    private TextView topBackgroundTabView;
    private LinearLayout galleryPhotoLayout;
    private GalleryController galleryController;
    private View galleryView;
    private View containerView;
    private View flickrView;
    /**
     * True when the caller passed the "isCutSelected" extra or the activity was opened by an image
     * intent; if true when tabs are set up, the background tab is neither made visible nor given a
     * click handler.
     */
    private boolean cutMode = false;
    private boolean fromImageIntent = false;
    private String titleKey;
    /**
     * Every pick path calls through this reference rather than calling onImagePicked directly; it
     * points at the activity itself.
     */
    private ImagePickListener listener = this;
    /**
     * Set only for image-type intents; it switches onImagePicked to returning a file URI instead
     * of a "path" extra.
     */
    private boolean externalPick = false;
    /**
     * Exactly one of these three flags is true at a time, and each tab's click handler ignores
     * clicks on the tab that is already selected; gallery starts selected because initTabs opens
     * it first.
     */
    private boolean galleryTabSelected = true;
    private boolean webSearchSelected = false;
    private boolean backgroundSelected = false;
    private GridView photoGrid;
    private PhotoAdapter photoAdapter;
    /**
     * Trimmed query shared with FlickrSearchTask, which reads it on its background thread when
     * building the request URL.
     */
    String searchText = null;
    String category;
    private EditText searchInput;
    private TextView warningText;
    private TextView noResultsText;
    private ImageView searchButton;
    String selectedImagePath;
    private Button natureButton;
    private Button forestButton;
    private Button tajButton;
    private Button waterfallButton;
    /**
     * Page URL of the Flickr photo being downloaded; set just before the download starts and read
     * when it finishes, to be returned as the "licence" extra.
     */
    private String photoPageUrl;
    /**
     * Download progress dialog, held by the activity rather than the search task so
     * ImageDownloadTask can dismiss it when it is done.
     */
    private ProgressDialog progressDialog;
	private WebImagesLoader remotePhotoLoader;
	private View backgroundView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_new_tab_swipe_2);
        // initTabs reads cutMode once, so the extra is applied before it runs; the image-intent
        // change below happens after tab setup.
        cutMode = getIntent().getBooleanExtra("isCutSelected", false);
		titleText = (TextView) findViewById(R.id.txtTitle);
        initTabs();
        Intent intent = getIntent();
        if(intent != null){
            titleKey = intent.getStringExtra("titleKey");
            titleText.setText(titleKey);
        }
        if (intent != null && intent.getType() != null) {
            if (intent.getType().indexOf("image/") != -1) {
            	Log.e("Image","Intent");
                fromImageIntent = true;
                externalPick = true;
                cutMode = true;
                titleText.setText(getString(R.string.choose_image));
            }
        }
        // The interstitial is shown only if it is already loaded; nothing waits for it.
        if(AdHelper.isInterstitialReady(getApplication())){
            AdHelper.showInterstitial();
        }
	}
	
	/**
	 * Binds the three tab headers, opens the gallery tab as the default and wires tab switching.
	 * Each handler updates the three selection flags, highlights its own header, clears the other
	 * two and then shows its page.
	 */
	private void initTabs(){
		galleryTabView = (TextView) findViewById(R.id.galleryTab);
        webSearchTabView = (TextView) findViewById(R.id.webSearchTab);
        topBackgroundTabView = (TextView) findViewById(R.id.topBackgroundTab);
		galleryTabView.setBackgroundResource(R.drawable.tab_selectbackground_selected);
		// Shows the gallery page at once so the first visible page matches the highlighted header
		// and the initial true galleryTabSelected.
		showGalleryTab();
		galleryTabView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!galleryTabSelected) {
                    galleryTabSelected = true;
                    webSearchSelected = false;
                    backgroundSelected = false;
                    galleryTabView.setBackgroundResource(R.drawable.tab_selectbackground_selected);
                    webSearchTabView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    topBackgroundTabView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    showGalleryTab();
                }
            }
        });

        webSearchTabView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!webSearchSelected){
                    galleryTabSelected = false;
                    webSearchSelected = true;
                    backgroundSelected = false;
                    webSearchTabView.setBackgroundResource(R.drawable.tab_selectbackground_selected);
                    galleryTabView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    topBackgroundTabView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    showWebSearchTab();
                }
            }
        });
        // The background tab is wired only outside cut mode.
        if (!cutMode) {
            topBackgroundTabView.setVisibility(View.VISIBLE);
            topBackgroundTabView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!backgroundSelected) {
                        galleryTabSelected = false;
                        webSearchSelected = false;
                        backgroundSelected = true;
                        topBackgroundTabView.setBackgroundResource(R.drawable.tab_selectbackground_selected);
                        galleryTabView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        webSearchTabView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        showBackgroundTab();
                    }
                }
            });

        }
	}
	
	/**
	 * Clears all four category buttons to a transparent background, then gives the button with the
	 * given view id the sub-tab background; an unknown id leaves none highlighted. It is called
	 * right after each category load starts.
	 */
	private void highlightSubTab(int buttonId){
		forestButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        natureButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        tajButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        waterfallButton.setBackgroundColor(getResources().getColor(R.color.transparent));

        forestButton.setTextColor(getResources().getColor(R.color.black_color));
        natureButton.setTextColor(getResources().getColor(R.color.black_color));
        tajButton.setTextColor(getResources().getColor(R.color.black_color));
        waterfallButton.setTextColor(getResources().getColor(R.color.black_color));

		switch (buttonId) {
        case R.id.imageButtonNature:
            natureButton.setBackgroundResource(R.drawable.bg_subtabs);
            natureButton.setTextColor(getResources().getColor(R.color.black_color));
            break;
        case R.id.imageButtonForest:
            forestButton.setBackgroundResource(R.drawable.bg_subtabs);
            forestButton.setTextColor(getResources().getColor(R.color.black_color));
            Log.e("lp","forest");
            break;
        case R.id.imageButtonTaj:
            tajButton.setBackgroundResource(R.drawable.bg_subtabs);
            tajButton.setTextColor(getResources().getColor(R.color.black_color));
            break;
        case R.id.imageButtonWaterFall:
            waterfallButton.setBackgroundResource(R.drawable.bg_subtabs);
            waterfallButton.setTextColor(getResources().getColor(R.color.black_color));
            break;
        default:
            break;
        }
	}
	
	/**
	 * The first call inflates the gallery layout, creates the GalleryController over its photo
	 * strip with this activity as listener, and inserts the page at index 0 of the container at
	 * full size; later calls only make it visible. The other two pages are hidden if they already
	 * exist.
	 */
	private void showGalleryTab(){
		if(galleryView == null){
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
	                .getSystemService(LAYOUT_INFLATER_SERVICE);
			galleryView = inflater.inflate(R.layout.gallery, null);
            galleryPhotoLayout = (LinearLayout) galleryView.findViewById(R.id.layoutGalleryPhoto);
            galleryController = new GalleryController(getBaseContext(), galleryPhotoLayout, this);
            containerView = findViewById(R.id.container);
			((ViewGroup)containerView).addView(galleryView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}else{
			galleryView.setVisibility(View.VISIBLE);
		}
        if(flickrView != null)
            flickrView.setVisibility(View.GONE);
        if (backgroundView != null)
            backgroundView.setVisibility(View.GONE);
	}
	
	 @Override
	    public void onGallerySelected(String path) {
		 listener.onImagePicked(path,null);
	    }

    /**
     * Returns the image as a MediaStore content URI rather than a file URI, registering the file
     * in MediaStore first if needed, then finishes.
     */
    private void returnImage(String imagePath) {
        Intent intent = new Intent();
        intent.setData(getMediaStoreUri(this, new File(imagePath)));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Built lazily like the gallery page. The first call inflates the search grid, binds the
     * search button and the keyboard Go action to start a FlickrSearchTask, and adds the page to
     * the container; later calls just show it.
     */
    private void showWebSearchTab(){
		if(flickrView == null){
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
	                .getSystemService(LAYOUT_INFLATER_SERVICE);
			flickrView = inflater.inflate(R.layout.flickrgrid, null);
			photoGrid = (GridView) flickrView.findViewById(R.id.gridView);
            warningText = (TextView) flickrView.findViewById(R.id.textWarn);
            noResultsText = (TextView) flickrView.findViewById(R.id.textWarn2);
            searchInput = (EditText) flickrView.findViewById(R.id.txtViewSearch);
            searchButton = (ImageView) flickrView.findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    searchText = searchInput.getText().toString().trim();
                    Log.v("KM", "Search Text: " + searchText);
                    // Empty or whitespace-only input shows a prompt instead of searching, and a
                    // search starts only when a network is connected.
                    if (searchText != null && searchText.length() > 0) {
                        if (isNetworkAvailable())
                            new FlickrSearchTask(MainActivityTab.this).execute();
                        else
                            Toast.makeText(getBaseContext(), "Please check internet connection.", Toast.LENGTH_SHORT).show();
                    }else
                        Toast.makeText(getBaseContext(), "Please enter some text to search.", Toast.LENGTH_SHORT).show();
                }
            });
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false leaves the editor action unconsumed, so the keyboard's
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        searchText = searchInput.getText().toString().trim();
                        Log.v("KM", "Search Text: " + searchText);
                        if (isNetworkAvailable())
                            new FlickrSearchTask(MainActivityTab.this).execute();
                        else
                            Toast.makeText(getBaseContext(), "Please check internet connection.", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            });
            // Pages are inserted at index 0 of the shared container, and the sibling pages are
            // hidden below rather than removed.
            containerView = findViewById(R.id.container);
            ((ViewGroup)containerView).addView(flickrView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}else{
			flickrView.setVisibility(View.VISIBLE);
		}
        if(galleryView != null)
            galleryView.setVisibility(View.GONE);
        if (backgroundView != null)
            backgroundView.setVisibility(View.GONE);

		
	}
	
	/**
	 * Runs the same checks as the search button: it trims the input, requires non-empty text and a
	 * connected network, then starts a FlickrSearchTask. The web search page must have been built
	 * first, since searchInput is created there.
	 */
	public void searchPerform() {
        searchText = searchInput.getText().toString().trim();
        Log.v("KM", "Search Text: " + searchText);
        if (searchText != null && searchText.length() > 0) {
            if (isNetworkAvailable())
                new FlickrSearchTask(MainActivityTab.this).execute();
            else
                Toast.makeText(getBaseContext(), "Please check internet connection.", Toast.LENGTH_SHORT).show();
        }else
            Toast.makeText(getBaseContext(), "Please enter some text to search.", Toast.LENGTH_SHORT).show();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	/**
	 * Built lazily on the first call. It binds the four category buttons, styles them with forest
	 * highlighted, creates the WebImagesLoader over the remote photo area and loads "forest" as
	 * the default. The button handlers use remotePhotoLoader, which is assigned before the page is
	 * added to the container, so no click can reach it while it is null.
	 */
	private void showBackgroundTab(){
		if (backgroundView == null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            backgroundView = inflater.inflate(R.layout.activity_bg, null);
            remotePhotoLayout = (RelativeLayout) backgroundView.findViewById(R.id.layout_remote_photo);
            natureButton = (Button) backgroundView.findViewById(R.id.imageButtonNature);
            forestButton = (Button) backgroundView.findViewById(R.id.imageButtonForest);
            tajButton = (Button) backgroundView.findViewById(R.id.imageButtonTaj);
            waterfallButton = (Button) backgroundView.findViewById(R.id.imageButtonWaterFall);
            initSubTabStyles();
            natureButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    category = "nature";
                    remotePhotoLoader.loadCategory(category);
                    highlightSubTab(v.getId());
                }
            });
            forestButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    category = "forest";
                    remotePhotoLoader.loadCategory(category);
                    highlightSubTab(v.getId());
                }
            });

            tajButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    category = "taj";
                    remotePhotoLoader.loadCategory(category);
                    highlightSubTab(v.getId());
                }
            });

            waterfallButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    category = "waterfall";
                    remotePhotoLoader.loadCategory(category);
                    highlightSubTab(v.getId());
                }
            });
            remotePhotoLoader = new WebImagesLoader(MainActivityTab.this,remotePhotoLayout, this);
            //Set default on Open
            category = "forest";
            remotePhotoLoader.loadCategory(category);
            containerView = findViewById(R.id.container);
            ((ViewGroup)containerView).addView(backgroundView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            backgroundView.setVisibility(View.VISIBLE);
        }
        if (galleryView != null)
            galleryView.setVisibility(View.GONE);
        if (flickrView != null)
            flickrView.setVisibility(View.GONE);
	}
	
	 /**
	  * The initial highlight matches the default category "forest", which is loaded when the page
	  * is first built.
	  */
	 private void initSubTabStyles() {
	        forestButton.setBackgroundResource(R.drawable.bg_subtabs);
	        natureButton.setBackgroundColor(getResources().getColor(R.color.transparent));
	        tajButton.setBackgroundColor(getResources().getColor(R.color.transparent));
	        waterfallButton.setBackgroundColor(getResources().getColor(R.color.transparent));

	        forestButton.setTextColor(getResources().getColor(R.color.black_color));
	        natureButton.setTextColor(getResources().getColor(R.color.black_color));
	        tajButton.setTextColor(getResources().getColor(R.color.black_color));
	        waterfallButton.setTextColor(getResources().getColor(R.color.black_color));
	    }

    public ArrayList<Photo> parsePhotos(JSONArray result) {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        try {
            for (int i = 0; i < result.length(); i++) {
                JSONObject photoObject = result.getJSONObject(i);
                String thumbUrl = "https://farm" + photoObject.getString("farm") + ".staticflickr.com/" + photoObject.getString("server")
                        + "/" + photoObject.getString("id") + "_" + photoObject.getString("secret") + "_q.jpg";
                String largeUrl = "https://farm" + photoObject.getString("farm") + ".staticflickr.com/" + photoObject.getString("server")
                        + "/" + photoObject.getString("id") + "_" + photoObject.getString("secret") + "_c.jpg";
                String photoId = photoObject.getString("id");
                String photoOwner = photoObject.getString("owner");

                Photo tempPhoto = new Photo(photoObject.getString("title"), thumbUrl, largeUrl);
                tempPhoto.setId(photoId);
                tempPhoto.setOwner(photoOwner);
                photos.add(tempPhoto);
            }
        } catch (JSONException e) {
            Log.v("KM", "Error with Photo Parse ", e);
            photos = null;
        }
        return photos;
    }

    /**
     * Runs one search: it shows a dialog, fetches the JSON response off the main thread, then
     * fills the grid and wires item clicks to download the chosen photo. It reads the activity's
     * searchText and search views, so it must be started after the web search page exists.
     */
    public class FlickrSearchTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        JSONObject searchResponse;
        Context context;

        /**
         * The activity is passed as context because a dialog is shown with it.
         */
        public FlickrSearchTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(this.context, "", "Searching Flickr for Public Images ..");
        }

        /**
         * Reads the whole response into one string, joining lines without separators, and parses
         * it. The query text is form-encoded, so "red rose" becomes "red+rose". On any failure
         * searchResponse stays null, and onPostExecute then only closes the dialog.
         */
        protected Void doInBackground(Void... params) {
            try {
                URL searchURL = new URL("https://api.flickr.com/services/rest/?method=flickr.photos.search" +
                        "&api_key=YOUR_FLICKR_API_KEY" +
                        "&text=" + java.net.URLEncoder.encode(searchText) + "&safe_search=1" +
                        "&format=json&nojsoncallback=1&license=4%2C5%2C8");
                URLConnection searchConnection = searchURL.openConnection();
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(searchConnection.getInputStream()));
                String inputStr;
                while ((inputStr = reader.readLine()) != null)
                    builder.append(inputStr);
                reader.close();
                System.out.println("Builder string => " + builder.toString());
                searchResponse = new JSONObject(builder.toString());
            } catch (Exception e) {
                Log.v("KM", "Error parsing data doInBackground ", e);
            }
            return null;
        }

        /**
         * Runs on the main thread, so it can update the grid and the messages.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            try {
                // Expects photos.photo in the response; a missing key throws, is logged, and
                // leaves the grid as it was.
                if (searchResponse != null) {
                    JSONObject photoObject = searchResponse.getJSONObject("photos");
                    JSONArray photoArray = photoObject.getJSONArray("photo");
                    photoList = parsePhotos(photoArray);
                    showPhotoResults(photoList);
                    System.out.println("Result array length => " + photoArray.length());
                    // The no-results message follows the raw array length, not the parsed list.
                    if (photoArray.length() == 0) {
                        noResultsText.setVisibility(View.VISIBLE);
                    } else {
                        noResultsText.setVisibility(View.GONE);
                    }
                    // The listener is replaced on each search, and the click reads the current
                    // photoList, so a position maps to the latest results.
                    photoGrid.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                            if (isNetworkAvailable()) {
                                // The download dialog goes into the activity's field, separate
                                // from this task's search dialog, so ImageDownloadTask can dismiss
                                // it.
                                MainActivityTab.this.progressDialog = new ProgressDialog(context);
                                MainActivityTab.this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                MainActivityTab.this.progressDialog.setMessage("Downloading  photo from Flickr.");
                                MainActivityTab.this.progressDialog.show();
                                ImageDownloadTask downloadThread = new ImageDownloadTask();
                                photoPageUrl = "https://www.flickr.com/photos/" + photoList.get(position).getOwner() + "/" + photoList.get(position).getId() + "/";
                                downloadThread.execute(photoList.get(position).getImageUrl());
                            } else
                                Toast.makeText(getBaseContext(), "Please check internet connection.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    photoGrid.setVisibility(View.VISIBLE);
                    warningText.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Log.v("KM", "Error parsing data. onPostExecute ", e);
            }
        }
    }

    /**
     * Downloads the large image and writes it as PNG to a fixed file on external storage, so each
     * download overwrites the previous one. If downloading, decoding or saving fails, savedPath is
     * null, the connection toast is shown and nothing is delivered.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, String> {
        /**
         * Set by saveBitmap on success; onDownloadFinished reads this field, not the task result,
         * which is always null.
         */
        String savedPath = null;
        boolean isLandscape;

        private void saveBitmap(Bitmap bitmap) throws IOException {
            savedPath = Environment.getExternalStorageDirectory().toString() + "/fbsource.png";
            File imageFile = new File(savedPath);
            // Creates any missing parent directories so the output stream can open.
            imageFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL imageUrl = new URL(params[0]);
                // For an image URL, getContent yields an InputStream; a response that does not
                // decode gives a null bitmap and nothing is saved.
                InputStream inputStream = (InputStream) imageUrl.getContent();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                if (bitmap != null) {
                    isLandscape = bitmap.getWidth() > bitmap.getHeight();
                    saveBitmap(bitmap);
                }
            } catch (Exception e) {
                Log.d("KM", "unable to download facebook Image", e);
                savedPath = null;
            }
            return null;
        }

        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        /**
         * Dismisses the activity-level download dialog first, so it closes on both success and
         * failure, then delivers the saved path with the page URL set at click time.
         */
        protected void onDownloadFinished(String result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (savedPath == null) {
                Toast.makeText(getBaseContext(), "Please check internet connection.", Toast.LENGTH_SHORT).show();
                return;
            }
            listener.onImagePicked(savedPath, photoPageUrl);
        }
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
     * its content URI; for example, id 42 gives the external images URI with "/42" appended. If
     * there is no row but the file exists, a row is inserted and its URI is returned; otherwise
     * the result is null. The cursor is closed in every case.
     */
    public static Uri getMediaStoreUri(Context ctx, File file) {
        String filePath = file.getAbsolutePath();
        Uri fileUri = null;
        Cursor c = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (c != null && c.moveToFirst()) {
            int imageId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            fileUri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (c != null)
            c.close();
        return fileUri;
    }

    /**
     * Replaces the grid's adapter with a new one over the given list, with each cell using the
     * flickrrow layout.
     */
    public void showPhotoResults(ArrayList<Photo> photoList){
        photoAdapter=new PhotoAdapter(this,R.layout.flickrrow, photoList);
        photoGrid.setAdapter(photoAdapter);
    }

    @Override
    public void onBackPressed() {
        // Shows a ready interstitial before the default back handling finishes the activity.
        if(AdHelper.isInterstitialReady(getApplication())){
            AdHelper.showInterstitial();
        }
        super.onBackPressed();
    }

    /**
     * In external-pick mode a non-null path is recorded and returned as a file URI, as the cut
     * result (300) is, and the activity finishes. A null path sets RESULT_CANCELED without
     * finishing. Otherwise the path, plus the page URL as "licence" when present, is returned with
     * RESULT_OK.
     */
    @Override
    public void onImagePicked(String savedPath,String pageUrl) {
    	
    	Log.e("Tab", "Rached");
    	Log.e("Path", ""+ savedPath);
        if (externalPick) {
            if (savedPath != null) {
            	Log.e("Inside", "Outside App");
                selectedImagePath = savedPath;
                Log.e("GalleryImagePath", selectedImagePath);

                Intent intent = new Intent();
                // External callers get a plain file URI here, unlike returnImage, which resolves a
                // MediaStore content URI.
                intent.setData(Uri.fromFile(new File(selectedImagePath)));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            Intent intent = new Intent();
            // In-app callers read the file path from the "path" extra.
            intent.putExtra("path", savedPath);
            if (pageUrl != null) {
                intent.putExtra("licence", pageUrl);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
	}
    
    /**
     * Handles results from child screens only when they return RESULT_OK. Each recognised request
     * code turns the returned "path" extra into this activity's own result and finishes.
     * Exceptions in these branches are printed and the activity stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
            	
            	Log.e("Inside", "Set Result OK");
            	Log.e("Result", "Ok");
                switch (requestCode) {
                    case 300:
                        // A null data intent ends this branch without setting a result.
                        if (data != null) {
                            String path = data.getStringExtra("path");
                            Log.e("Cut Path", "" + Uri.fromFile(new File(path)));
                            Intent intent = new Intent();
                            intent.setData(Uri.fromFile(new File(path)));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                	break;
                	
                	
                // Passes the path to returnImage, which sets a content-URI result and finishes the
                // activity.
                case 20:
                {
                	Log.e("Gallery path", "Inside");
                		
                    String path = data.getStringExtra("path");
                    Log.e("Path", "hello"+path);
                    returnImage(path);
                    Log.e("Gallery path", path);
                    if(path==null)
                    {
                    Log.e("Path", "Received");	
                    }
                    break;
                    }
                    
                // Unlike request 20, a missing path here leaves the activity open with no result
                // set.
                case 30:
                {
                	Log.e("Gallery path", "Inside");
                		
                    String path = data.getStringExtra("path");
                    if(path!=null)
                    {
                    Log.e("Advanced Path", "Received");	
                    returnImage(path);
                    }
                    break;
                }
                default:
                    break;
            	
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
