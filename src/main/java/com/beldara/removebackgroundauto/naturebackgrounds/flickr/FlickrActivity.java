/*
 * Lets the user pick a nature category or type a query, searches public Flickr photos, shows the
 * hits in a grid and downloads the one the user taps. onCreate reads the category and mode flags
 * from the intent and fills the category grid. A category tap or the search action stores
 * searchQuery and starts a SearchTask, whose JSON result is parsed into photos and shown through
 * PhotoAdapter. A tap on a hit records its page link in photoPageUrl and runs an
 * ImageDownloadTask. That task saves the image as a PNG, then either opens the collage editor or,
 * when isForPaste is set, returns the path to the caller.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.flickr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.obviro.adclient.AdHelper;
import com.beldara.removebackgroundauto.R;
import com.beldara.removebackgroundauto.collage.StickerActivityFreeCollage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlickrActivity extends Activity {
    AdView adView = null;
    private GridView categoryGrid;
    /**
     * Category code from the "frame_category" extra, 104 when absent. Codes 101 to 105 select
     * waterfall, forest, beach, nature and animal. The code decides both the category grid
     * contents and how searchPerform(int) builds its query.
     */
    private int category;
    private PhotoAdapter photoAdapter;
    /**
     * Passed unchanged to the editor as "isCollage".
     */
    private boolean isCollage;
    /**
     * When true, a downloaded photo is handed back through setResult and no editor is opened.
     */
    private boolean isForPaste;
    private GridView photoGrid;
    /**
     * Page link of the last tapped photo, shared with ImageDownloadTask. The click handler sets it
     * on the UI thread right after starting the task, and onPostExecute only runs later on that
     * same thread, so the value is in place when it is read.
     */
    private String photoPageUrl;
    /**
     * Hits of the latest search, replaced by each successful SearchTask. Grid click positions
     * index into this list.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    private ProgressDialog progressDialog;
    private TextView popularCategoryText;
    private EditText searchInput;
    /**
     * Read by SearchTask.doInBackground. Every search path sets it just before calling execute.
     */
    private String searchQuery = null;
    private TextView warningText;

    /**
     * Downloads one image URL off the main thread, saves it and then routes the result. savedPath
     * and landscape carry state from the background step to onPostExecute.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, String> {
        String savedPath = null;
        boolean landscape;

        private ImageDownloadTask() {
        }

        private void saveBitmap(Bitmap bitmap) throws IOException {
            // The file name is the millisecond clock value plus ".png", placed at the root of
            // external storage.
            this.savedPath = Environment.getExternalStorageDirectory().toString() + "/" + System.currentTimeMillis() + ".png";
            File imageFile = new File(this.savedPath);
            imageFile.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        }

        /**
         * Returns null in every case; callers judge the outcome by savedPath instead.
         */
        protected String downloadImage(String... params) {
            try {
                // Any failure, including a null decode, leaves savedPath null; openEditor then shows
                // the connection toast and opens nothing.
                InputStream in = (InputStream) new URL(params[0]).getContent();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                    // Only an image strictly wider than it is tall counts as landscape, so a
                    // square image is treated as portrait.
                    this.landscape = bitmap.getWidth() > bitmap.getHeight();
                    saveBitmap(bitmap);
                }
                return null;
            } catch (Exception e) {
                // saveBitmap sets savedPath before it writes. Resetting it here keeps a failed
                // write from leaving a path to a missing or partial file.
                this.savedPath = null;
                return null;
            }
        }

        /**
         * Called from onPostExecute; the result argument is not used.
         */
        protected void openEditor(String result) {
            FlickrActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed download shows the connection toast. When picking for paste, no editor
                    // is started; the path and the photo's page are returned to the caller as "path"
                    // and "licence", as the other pickers do.
                    if (ImageDownloadTask.this.savedPath == null) {
                        Toast.makeText(FlickrActivity.this, FlickrActivity.this.getString(R.string.text_please_check_internet_connection), Toast.LENGTH_SHORT).show();
                    } else if (!FlickrActivity.this.isForPaste) {
                        Intent i = new Intent(FlickrActivity.this, StickerActivityFreeCollage.class);
                        i.putExtra("url", ImageDownloadTask.this.savedPath);
                        i.putExtra("iscut", false);
                        i.putExtra("isCollage", FlickrActivity.this.isCollage);
                        i.putExtra("isGallery", true);
                        i.putExtra("isNatureCollage", true);
                        i.putExtra("isLandscape", ImageDownloadTask.this.landscape);
                        i.putExtra("license", FlickrActivity.this.photoPageUrl);
                        FlickrActivity.this.startActivity(i);
                    } else {
                        FlickrActivity.this.setResult(RESULT_OK, new Intent().putExtra("path", ImageDownloadTask.this.savedPath).putExtra("licence", FlickrActivity.this.photoPageUrl));
                        FlickrActivity.this.finish();
                    }
                }
            });
            // Dismisses the download dialog that the grid click handler created.
            if (FlickrActivity.this.progressDialog != null) {
                FlickrActivity.this.progressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadImage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            openEditor(result);
        }
    }

    /**
     * Runs one photo search for searchQuery and shows a blocking dialog while it runs.
     */
    public class SearchTask extends AsyncTask<Void, Void, Void> {
        JSONObject searchResponse;
        ProgressDialog searchingDialog;

        SearchTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.searchingDialog = ProgressDialog.show(FlickrActivity.this, "", "Searching  for Public Images ..");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The query text is URL-encoded, and results are limited with safe_search=1 and
                // license ids 4, 5 and 8 ("%2C" is an encoded comma). format=json with
                // nojsoncallback=1 asks for plain JSON rather than a callback wrapper.
                BufferedReader reader = new BufferedReader(new InputStreamReader(new URL("https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&text=" + URLEncoder.encode(FlickrActivity.this.searchQuery) + "&safe_search=1&format=json&nojsoncallback=1&license=4%2C5%2C8").openConnection().getInputStream()));
                StringBuilder responseStrBuilder = new StringBuilder();
                // Lines are joined with no separator. This is harmless for JSON, where line breaks
                // between tokens are only whitespace.
                while (true) {
                    String inputStr = reader.readLine();
                    if (inputStr == null) {
                        break;
                    }
                    responseStrBuilder.append(inputStr);
                }
                reader.close();
                this.searchResponse = new JSONObject(responseStrBuilder.toString());
                return null;
            } catch (Exception e) {
                // On any error searchResponse stays null and onPostExecute shows nothing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed first, so the dialog closes even when the response is missing or
            // malformed.
            if (this.searchingDialog.isShowing()) {
                this.searchingDialog.dismiss();
            }
            try {
                if (this.searchResponse != null) {
                    // Expects {"photos":{"photo":[...]}}. A missing key throws a JSONException,
                    // which is caught below before photos or the grid change.
                    JSONArray photo = this.searchResponse.getJSONObject("photos").getJSONArray("photo");
                    FlickrActivity.this.photos = FlickrActivity.this.parsePhotos(photo);
                    FlickrActivity.this.showPhotos(FlickrActivity.this.photos);
                    // The listener is attached again after each search. It reads photos at click
                    // time, so pos always indexes the latest results.
                    FlickrActivity.this.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                            if (FlickrActivity.this.isNetworkAvailable()) {
                                try {
                                    FlickrActivity.this.progressDialog = new ProgressDialog(FlickrActivity.this);
                                    FlickrActivity.this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    FlickrActivity.this.progressDialog.setMessage("Downloading  photo from Flickr.");
                                    FlickrActivity.this.progressDialog.setCancelable(false);
                                    FlickrActivity.this.progressDialog.show();
                                    // The dialog is shown before the task starts, and openEditor
                                    // dismisses it when the download ends.
                                    new ImageDownloadTask().execute(FlickrActivity.this.photos.get(pos).getImageUrl());
                                    // The page path is built from owner and id, as
                                    // photos/<owner>/<id>/. It reaches the editor as "license" or
                                    // goes back to the caller as "licence".
                                    FlickrActivity.this.photoPageUrl = "https://www.flickr.com/photos/" + FlickrActivity.this.photos.get(pos).getOwner() + "/" + FlickrActivity.this.photos.get(pos).getId() + "/";
                                    return;
                                } catch (Exception exception) {
                                    Toast.makeText(FlickrActivity.this, FlickrActivity.this.getString(R.string.text_please_check_internet_connection), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            Toast.makeText(FlickrActivity.this, FlickrActivity.this.getString(R.string.text_please_check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The grid replaces the warning text only after a response has parsed.
                    FlickrActivity.this.photoGrid.setVisibility(View.VISIBLE);
                    FlickrActivity.this.warningText.setVisibility(View.GONE);
                    // An interstitial is shown after each parsed search, but only if one is ready.
                    if (AdHelper.isInterstitialReady(FlickrActivity.this.getApplication())) {
                        AdHelper.showInterstitial();
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Sets the category grid's adapter, hint and heading for the current category code. An unknown
     * code leaves all three unset but still attaches the click listener.
     */
    private void updateCategory() {
        switch (this.category) {
            case 101:
                this.categoryGrid.setAdapter(new CategoryAdapter(this, SearchCategories.waterfallNames, SearchCategories.waterfallIcons));
                this.searchInput.setHint("Search Waterfall Background");
                this.popularCategoryText.setText("Popular Waterfall Category");
                break;
            case 102:
                this.categoryGrid.setAdapter(new CategoryAdapter(this, SearchCategories.forestNames, SearchCategories.forestIcons));
                this.searchInput.setHint("Search Forest Background");
                this.popularCategoryText.setText("Popular Forest Category");
                break;
            case 103:
                this.categoryGrid.setAdapter(new CategoryAdapter(this, SearchCategories.beachNames, SearchCategories.beachIcons));
                this.searchInput.setHint("Search Beach Background");
                this.popularCategoryText.setText("Popular Beach Category");
                break;
            case 104:
                this.categoryGrid.setAdapter(new CategoryAdapter(this, SearchCategories.natureNames, SearchCategories.natureIcons));
                this.searchInput.setHint("Search Nature Background");
                this.popularCategoryText.setText("Popular Nature Category");
                break;
            case 105:
                this.categoryGrid.setAdapter(new CategoryAdapter(this, SearchCategories.animalNames, SearchCategories.animalIcons));
                this.searchInput.setHint("Search Animal Background");
                this.popularCategoryText.setText("Popular Animal Category");
                break;
        }
        this.categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // pos indexes the same names array that the grid was built from.
                FlickrActivity.this.searchPerform(pos);
            }
        });
    }

    /**
     * Hides the soft keyboard for the window that holds the currently focused view.
     */
    public static void hideKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    private boolean isNetworkAvailable() {
        // Only a network that is present and connected counts, so one that is still connecting
        // returns false.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Turns search hits into Photo objects and builds both image URLs from farm, server, id and
     * secret. If any field is missing, the whole parse stops and returns null rather than a
     * partial list.
     */
    public ArrayList<Photo> parsePhotos(JSONArray photoArray) {
        ArrayList<Photo> records = new ArrayList<>();
        int count = 0;
        try {
            for (; count < photoArray.length(); count++) {
                JSONObject photoObj = photoArray.getJSONObject(count);
                // "_q" is the small square thumbnail, "_c" the larger image
                String thumbUrl = "https://farm" + photoObj.getString("farm") + ".staticflickr.com/" + photoObj.getString("server") + "/" + photoObj.getString("id") + "_" + photoObj.getString("secret") + "_q.jpg";
                String imgUrl = "https://farm" + photoObj.getString("farm") + ".staticflickr.com/" + photoObj.getString("server") + "/" + photoObj.getString("id") + "_" + photoObj.getString("secret") + "_c.jpg";
                String id = photoObj.getString("id");
                String owner = photoObj.getString("owner");
                Photo tempPhoto = new Photo(photoObj.getString("title"), thumbUrl, imgUrl);
                tempPhoto.setId(id);
                tempPhoto.setOwner(owner);
                records.add(tempPhoto);
            }
        } catch (JSONException e) {
            Log.v("KM", "Error with Photo Parse ", e);
            records = null;
        }
        return records;
    }

    /**
     * Creates a new adapter, and with it a new LazyImageLoader, on each call.
     */
    public void showPhotos(ArrayList<Photo> photos) {
        this.photoAdapter = new PhotoAdapter(this, R.layout.flickrrow, photos);
        this.photoGrid.setAdapter(this.photoAdapter);
    }

    @Override
    public void onBackPressed() {
        // Before leaving, shows an interstitial if one is ready.
        if (AdHelper.isInterstitialReady(getApplication())) {
            AdHelper.showInterstitial();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nature_collage_flickrgrid);
        this.adView = (AdView) findViewById(R.id.adView);
        // The banner is loaded once here. onPause, onResume and onDestroy forward the activity
        // lifecycle to it.
        this.adView.loadAd(new AdRequest.Builder().build());
        Intent intent = getIntent();
        this.category = intent.getIntExtra("frame_category", 104);
        this.categoryGrid = (GridView) findViewById(R.id.gridView_search_items);
        this.photoGrid = (GridView) findViewById(R.id.gridView);
        this.warningText = (TextView) findViewById(R.id.textWarn);
        this.searchInput = (EditText) findViewById(R.id.txtViewSearch);
        this.popularCategoryText = (TextView) findViewById(R.id.textview_popular_category);
        this.isCollage = intent.getBooleanExtra("isCollage", false);
        this.isForPaste = intent.getBooleanExtra("isForPaste", false);
        // Must run after searchInput, categoryGrid and popularCategoryText are looked up, since it
        // writes to all three.
        updateCategory();
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action starts a search. Returning false lets the default
                // editor handling run as well.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    FlickrActivity.this.searchQuery = FlickrActivity.this.searchInput.getText().toString().trim();
                    if (FlickrActivity.this.isNetworkAvailable()) {
                        FlickrActivity.hideKeyboard(FlickrActivity.this);
                        new SearchTask().execute();
                        // The category panel is hidden only when a search actually starts; when
                        // offline it stays visible.
                        FlickrActivity.this.findViewById(R.id.layout_categories).setVisibility(View.GONE);
                    } else {
                        Toast.makeText(FlickrActivity.this, FlickrActivity.this.getString(R.string.text_please_check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    public void searchPerform(int pos) {
        // Falls back to "Waterfall" for an unknown category. For example, category 103 with pos 0
        // gives "Sunset Beach", and 105 with pos 3 gives "Animal Lion".
        String query = "Waterfall";
        switch (this.category) {
            case 101:
                query = SearchCategories.waterfallNames[pos] + " Waterfall";
                break;
            case 102:
                query = SearchCategories.forestNames[pos];
                break;
            case 103:
                query = SearchCategories.beachNames[pos] + " Beach";
                break;
            case 104:
                query = SearchCategories.natureNames[pos];
                break;
            case 105:
                query = "Animal " + SearchCategories.animalNames[pos];
                break;
        }
        hideKeyboard(this);
        // Unlike the keyboard Go path, this hides the category panel even when there is no
        // network.
        findViewById(R.id.layout_categories).setVisibility(View.GONE);
        this.searchQuery = query;
        if (isNetworkAvailable()) {
            new SearchTask().execute();
        } else {
            Toast.makeText(this, getString(R.string.text_please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same search as the keyboard Go action, from the typed text, but takes a View so it can serve
     * as a click handler. It hides the category panel before checking the network.
     */
    public void searchPerform(View v) {
        hideKeyboard(this);
        findViewById(R.id.layout_categories).setVisibility(View.GONE);
        this.searchQuery = this.searchInput.getText().toString().trim();
        if (isNetworkAvailable()) {
            new SearchTask().execute();
        } else {
            Toast.makeText(this, getString(R.string.text_please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }
}
