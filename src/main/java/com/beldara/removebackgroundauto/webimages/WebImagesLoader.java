/*
 * Shows a grid of background images from a category JSON feed and hands a chosen image, saved to a
 * file, to a gallery callback. The constructor wires up the views and the click listener, then
 * loads the forest category. loadCategory runs FetchImagesTask, which fetches and parses the feed
 * off the main thread and, back on the UI thread, either installs an ImageGridAdapter or shows a
 * message. The adapter stores the feed's base URL in the shared baseUrl field and the task
 * replaces the shared images list. The click listener reads both to build the full image URL it
 * passes to downloadImage.
 */
package com.beldara.removebackgroundauto.webimages;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldara.removebackgroundauto.R;
import com.beldara.removebackgroundauto.http.HttpHelper;
import com.beldara.removebackgroundauto.customgallery.GalleryListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebImagesLoader {

    private Context context;
    private GridView gridView;
    private GalleryListener callback;
    /**
     * Shows the loader drawable for empty or failed thumbnails and caches loaded ones in memory
     * and on disk.
     */
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Not cancelable, so it stays up until downloadImage's listener dismisses it on completion,
     * failure or cancellation.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by ImageGridAdapter's constructor and prefixed to every thumbnail and image path; it is
     * null until a feed is displayed.
     */
    private String baseUrl;
    /**
     * Read on the background thread to choose which feed URL to fetch.
     */
    private String category;
    private TextView messageView;
    private RelativeLayout container;
    /**
     * Replaced by the list of the last displayed feed; grid positions index into it.
     */
    private ArrayList<ImageEntry> images = new ArrayList<ImageEntry>();

    public WebImagesLoader(Context context,
                           RelativeLayout container, GalleryListener callback) {
        this.context = context;
        this.callback = callback;
        this.container = container;
        // initailize
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading Image...");
        progressDialog.setCancelable(false);

        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader).cacheInMemory(true).cacheOnDisk(true).build();

        imageLoader = ImageLoader.getInstance();

        // initialize views
        gridView = (GridView) container.findViewById(R.id.gridview_web_images);
        messageView = (TextView) container.findViewById(R.id.textview_msg);

        // set items click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // A click only downloads while a connection is up; otherwise a short toast asks
                // the user to check the internet.
                if (isNetworkAvailable()) {
                    // Grid position pos maps straight into the images list, and baseUrl comes from
                    // the adapter that built the grid.
                    String imageUrl = baseUrl + images.get(pos).imageUrl;
                    downloadImage(imageUrl);
                } else
                    Toast.makeText(
                            context,
                            context.getString(R.string.lable_check_internet),
                            Toast.LENGTH_SHORT).show();
            }
        });

        // default category
        loadCategory("forest");
    }

    /**
     * Downloads the JSON at url and builds an ImageSet from its base string and images array,
     * where each element supplies image and thumbnail paths. For example,
     * {"base":"B","images":[{"image":"a","thumbnail":"t"}]} yields baseUrl B and one entry. It
     * returns null when no response arrives. When parsing throws, the result is either null or an
     * ImageSet whose images is still null, because the list is attached only after every element
     * parses; showImages treats both as no data.
     */
    private ImageSet fetchImageSet(String url) {
        String jsonStr = null;
        ImageSet data = null;
        ArrayList<ImageEntry> imageList = new ArrayList<ImageEntry>();

        HttpHelper httpHelper = new HttpHelper();
        jsonStr = httpHelper.request(url, 1);

        Log.d("Response: ", "> " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                data = new ImageSet();
                data.baseUrl = jsonObject.getString("base");
                JSONArray imagesJsonArray = jsonObject.getJSONArray("images");

                for (int i = 0; i < imagesJsonArray.length(); i++) {
                    JSONObject imgObject = imagesJsonArray.getJSONObject(i);
                    String imgUrlStr = imgObject.getString("image");
                    String thumbUrlStr = imgObject.getString("thumbnail");
                    ImageEntry imageEntry = new ImageEntry();
                    imageEntry.imageUrl = imgUrlStr;
                    imageEntry.thumbnailUrl = thumbUrlStr;
                    imageList.add(imageEntry);

                }
                data.images = imageList;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }

        return data;
    }

    /**
     * Loads the full image through the shared ImageLoader and shows the progress dialog while it
     * loads. On success it writes the image as PNG to fbsource.png in the external storage root,
     * overwriting any earlier pick, and passes that path to the callback.
     */
    protected void downloadImage(String imageUrl) {
        imageLoader.loadImage(imageUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressDialog.show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap is reported with a toast as an unsupported format rather than
                // saved.
                if (loadedImage != null) {
                    if (loadedImage.getWidth() > loadedImage.getHeight()) {

                    }
                    String extStorageDirectory = Environment
                            .getExternalStorageDirectory().toString();

                    File file = new File(extStorageDirectory + "/"
                            + "fbsource.png");
                    file.getParentFile().mkdirs();
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        loadedImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.close();
                        // The callback fires only after the stream has closed, so the file is
                        // complete; an IOException skips the callback.
                        callback.onGallerySelected(extStorageDirectory + "/fbsource.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Photo format not supported. Please select another Photo.",
                            Toast.LENGTH_LONG).show();
                }
                // Dismissal runs whatever the save outcome, as it does in the failure and cancel
                // callbacks below.
                progressDialog.dismiss();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressDialog.dismiss();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Starts a new fetch on each call; the category is stored first because the task reads it on
     * its worker thread.
     */
    public void loadCategory(String category) {
        this.category = category;
        new FetchImagesTask().execute();
    }

    /**
     * Runs fetchImages on a background thread and showImages on the UI thread once it returns.
     */
    private class FetchImagesTask extends AsyncTask<Void, Void, ImageSet> {

        /**
         * Fetches only when both FetchConditions checks pass, and matches the category
         * case-insensitively against four fixed feeds. Any other name, a failed check or a thrown
         * exception yields null.
         */
        protected ImageSet fetchImages(Void... params) {
            ImageSet imageSet = null;
            if (FetchConditions.canFetch(context) && FetchConditions.isReady()) {
                try {
                    if (category.equalsIgnoreCase("forest")) {
                        imageSet = fetchImageSet("http://wallpapers.example/topbackgrounds/forests.json");
                    } else if (category.equalsIgnoreCase("nature")) {
                        imageSet = fetchImageSet("http://wallpapers.example/topbackgrounds/nature.json");
                    } else if (category.equalsIgnoreCase("taj")) {
                        imageSet = fetchImageSet("http://wallpapers.example/topbackgrounds/tajmahal.json");
                    } else if (category.equalsIgnoreCase("waterfall")) {
                        imageSet = fetchImageSet("http://wallpapers.example/topbackgrounds/waterfall.json");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return imageSet;
        }

        /**
         * Installs a new adapter only for a set with a base URL and at least one entry. Anything
         * else hides the grid and shows a message: the fetching label when online, the
         * check-internet label when offline.
         */
        protected void showImages(ImageSet imageSet) {
            if (imageSet != null && imageSet.baseUrl != null
                    && imageSet.images != null && imageSet.images.size() > 0) {
                String baseUrlStr = imageSet.baseUrl;
                // Replacing the shared list keeps click positions aligned with the adapter's data.
                images = imageSet.images;
                ImageGridAdapter gridAdapter = new ImageGridAdapter(context,
                        baseUrlStr, images);
                gridView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                gridView.setAdapter(gridAdapter);
            } else {
                if (isNetworkAvailable()) {
                    messageView.setText(context
                            .getString(R.string.lable_fetching_image));
                } else {
                    messageView.setText(context
                            .getString(R.string.lable_check_internet));
                }
                messageView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }

            super.onPostExecute(imageSet);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected ImageSet doInBackground(Void... params) {
            return fetchImages(params);
        }

        @Override
        protected void onPostExecute(ImageSet imageSet) {
            showImages(imageSet);
        }
    }

    /**
     * Feeds the grid one cell per image entry and loads each thumbnail asynchronously from the
     * base URL plus its relative path.
     */
    public class ImageGridAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<ImageEntry> images;

        public ImageGridAdapter(Context context, String baseUrl,
                                ArrayList<ImageEntry> images) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.images = images;
            // Writing the outer baseUrl makes it available to the click listener as well as to
            // getView.
            WebImagesLoader.this.baseUrl = baseUrl;
        }

        public ImageEntry getEntry(int position) {
            return this.images.get(position);
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so only new cells inflate the item layout.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.item_web_image, null);
            final ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.imageview_web_image);

            // Thumbnails go through the shared display options, so empty or failed loads show the
            // loader drawable and successful ones are cached.
            imageLoader.displayImage(baseUrl
                            + this.images.get(position).thumbnailUrl,
                    imageView, displayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                      View view, Bitmap loadedImage) {

                            super.onLoadingComplete(imageUri, view, loadedImage);

                            // Each completed thumbnail fades in with the fade_in animation.
                            final Animation anim = AnimationUtils
                                    .loadAnimation(view.getContext(),
                                            R.anim.fade_in);
                            imageView.setAnimation(anim);
                            anim.start();
                        }
                    });
            return convertView;
        }
    }

}
