/*
 * Makes sure the frame assets for one category (waterfall, nature, forest, wild animal, beach) are
 * present under a "cachedframes" folder in the external cache. It downloads and unpacks a zip only
 * when that category's frames folder is missing or empty. Each load method first asks its frames
 * getter. On a hit it calls the listener's onComplete at once with the cachedframes path;
 * otherwise it starts a DownloadTask that streams the zip to the category's zip file, extracts it
 * beside the zip and reports back. Both routes hand the listener the same cachedframes directory.
 * The frame and json getters return null rather than an empty array or a missing file, so callers
 * must check for null.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FrameDownloader {
    /**
     * Each zip getter points into the one shared cachedframes folder and creates that folder if it
     * is absent. Only the zip name differs, so the unpacked folders of all categories sit side by
     * side there.
     */
    private File getWaterfallZipFile(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "cachedframes", "Waterfall.zip");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    private File getNatureZipFile(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "cachedframes", "Nature.zip");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;

    }

    private File getForestZipFile(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "cachedframes", "Forest.zip");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    private File getWildAnimalZipFile(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "cachedframes", "WildAnimal.zip");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    private File getBeachZipFile(Context context) {
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "cachedframes", "Beach.zip");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * When cached frames exist, onComplete runs synchronously on the caller's thread before this
     * method returns; otherwise the callbacks arrive later from the AsyncTask.
     */
    public void loadWaterfall(Context context, DownloadListener listener, boolean showProgress) {
        File[] frames = getWaterfallFrames(context);
        if (frames != null && frames.length > 0) {
            listener.onComplete(getWaterfallZipFile(context).getParentFile().getPath());
        } else {
            // The zip is written to cachedframes/Waterfall.zip and extracted into cachedframes
            // itself, where the archive's contents must supply the WaterfallFrames folder that the
            // getters read.
            new DownloadTask(context, listener, showProgress, getWaterfallZipFile(context)).execute("http://frames.example/allcollages/WaterfallFrames.zip");
        }
    }

    /**
     * Returns the files in WaterfallFrames/Frames, or null when the folder is missing, cannot be
     * listed (listFiles gives null) or is empty, so a non-null result always has at least one
     * element.
     */
    public File[] getWaterfallFrames(Context context) {
        File file = new File(getWaterfallZipFile(context).getParentFile().getPath() + File.separatorChar + "WaterfallFrames", "Frames");
        if (file.exists()) {
            File[] frameArray = file.listFiles();
            if (frameArray != null && frameArray.length > 0) {
                return frameArray;
            }
        }
        return null;
    }

    /**
     * Returns the extracted json entry, or null when it does not exist yet, for example before the
     * first download has finished.
     */
    public File getWaterfallJson(Context context) {
        File file = new File(getWaterfallZipFile(context).getParentFile().getPath() + File.separatorChar + "WaterfallFrames", "json");
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    public void loadNature(Context context, DownloadListener listener, boolean showProgress) {
        File[] frames = getNatureFrames(context);
        if (frames != null && frames.length > 0) {
            listener.onComplete(getNatureZipFile(context).getParentFile().getPath());
        } else {
            new DownloadTask(context, listener, showProgress, getNatureZipFile(context)).execute("http://frames.example/allcollages/NatureFrames.zip");
        }
    }

    public void loadForest(Context context, DownloadListener listener, boolean showProgress) {
        File[] frames = getForestFrames(context);
        if (frames != null && frames.length > 0) {
            listener.onComplete(getForestZipFile(context).getParentFile().getPath());
        } else {
            new DownloadTask(context, listener, showProgress, getForestZipFile(context)).execute("http://frames.example/allcollages/ForestFrames.zip");
        }
    }

    public File[] getNatureFrames(Context context) {
        File file = new File(getNatureZipFile(context).getParentFile().getPath() + File.separatorChar + "NatureFrames", "Frames");
        if (file.exists()) {
            File[] frameArray = file.listFiles();
            if (frameArray != null && frameArray.length > 0) {
                return frameArray;
            }
        }
        return null;
    }

    public File getNatureJson(Context context) {
        File file = new File(getNatureZipFile(context).getParentFile().getPath() + File.separatorChar + "NatureFrames", "json");
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    public void loadWildAnimal(Context context, DownloadListener listener, boolean showProgress) {
        File[] frames = getWildAnimalFrames(context);
        if (frames != null && frames.length > 0) {
            listener.onComplete(getWildAnimalZipFile(context).getParentFile().getPath());
        } else {
            new DownloadTask(context, listener, showProgress, getWildAnimalZipFile(context)).execute("http://frames.example/allcollages/WildLifeFrames.zip");
        }
    }

    public void loadBeach(Context context, DownloadListener listener, boolean showProgress) {
        File[] frames = getBeachFrames(context);
        if (frames != null && frames.length > 0) {
            listener.onComplete(getBeachZipFile(context).getParentFile().getPath());
        } else {
            new DownloadTask(context, listener, showProgress, getBeachZipFile(context)).execute("http://frames.example/allcollages/BeachFrames.zip");
        }
    }

    public File[] getForestFrames(Context context) {
        // Resolves under the same cachedframes folder that the Forest zip uses, because every zip
        // getter shares one parent directory.
        File file = new File(getNatureZipFile(context).getParentFile().getPath() + File.separatorChar + "ForestFrames", "Frames");
        if (file.exists()) {
            File[] frameArray = file.listFiles();
            if (frameArray != null && frameArray.length > 0) {
                return frameArray;
            }
        }
        return null;
    }

    public File getForestJson(Context context) {
        File file = new File(getForestZipFile(context).getParentFile().getPath() + File.separatorChar + "ForestFrames", "json");
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    public File[] getWildAnimalFrames(Context context) {
        File file = new File(getWildAnimalZipFile(context).getParentFile().getPath() + File.separatorChar + "WildLifeFrames", "Frames");
        if (file.exists()) {
            File[] frameArray = file.listFiles();
            if (frameArray != null && frameArray.length > 0) {
                return frameArray;
            }
        }
        return null;
    }

    public File getWildAnimalJson(Context context) {
        File file = new File(getWildAnimalZipFile(context).getParentFile().getPath() + File.separatorChar + "WildLifeFrames", "json");
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    public File[] getBeachFrames(Context context) {
        // Looks inside BeachFrames/frames under the shared cachedframes folder; any non-empty
        // listing there counts as cached.
        File file = new File(getWildAnimalZipFile(context).getParentFile().getPath() + File.separatorChar + "BeachFrames", "frames");
        if (file.exists()) {
            File[] frameArray = file.listFiles();
            if (frameArray != null && frameArray.length > 0) {
                return frameArray;
            }
        }
        return null;
    }

    public File getBeachJson(Context context) {
        File file = new File(getBeachZipFile(context).getParentFile().getPath() + File.separatorChar + "BeachFrames", "json");
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * Downloads one zip URL to outputFile on a background thread, unpacks it in place and reports
     * the outcome. The String result is the extraction folder path on success and null on any
     * failure, while noNetwork tells the no-connection case apart from other failures.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private boolean showProgress = false;
        private Context context;
        private DownloadListener listener;
        private ProgressDialog progressDialog;
        private File outputFile;
        /**
         * Set only in doInBackground when no connection is found, and read in handleResult once
         * the background work has finished.
         */
        private boolean noNetwork;

        /**
         * The dialog is built here but shown in onPreExecute. It is non-cancelable and uses the
         * horizontal style so it can display the percentage published during the download.
         */
        public DownloadTask(Context context, DownloadListener listener, boolean showProgress, File outputFile) {
            this.outputFile = outputFile;
            this.context = context;
            this.listener = listener;
            this.showProgress = showProgress;

            if (this.showProgress) {
                progressDialog = new ProgressDialog(this.context);
                progressDialog.setMessage("Downloading...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
            }
        }

        @Override
        protected void onPreExecute() {
            if (showProgress && progressDialog != null) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        /**
         * Only the first URL is used. The method returns the cachedframes path after a complete
         * download and extraction. Any exception while opening, copying or unzipping is printed
         * and becomes a null result, and so does a missing network.
         */
        protected String doInBackground(String... sUrl) {
            if (isNetworkAvailable()) {
                try {
                    // connect is called to read Content-Length up front; url.openStream then opens
                    // its own connection to fetch the body.
                    URL url = new URL(sUrl[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    int fileLength = connection.getContentLength();
                    InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                    OutputStream outputStream = new FileOutputStream(outputFile);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        // the length is unknown (-1) or zero when the server sends none
                        if (fileLength > 0) {
                            // total is a long, so total * 100 stays exact even past about 21 MB,
                            // where an int product would overflow; 524288 bytes read of 2097152
                            // publishes 25.
                            publishProgress((int) (total * 100 / fileLength));
                        }
                        outputStream.write(data, 0, count);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    // Extraction runs only after the zip has been fully written and closed. Any
                    // IOException here still ends in a null result, although the zip stays on
                    // disk.
                    unzip(outputFile, outputFile.getParentFile());

                    return outputFile.getParentFile().getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (outputFile != null && outputFile.exists()) {
                    }
                }
            } else {
                // No request is attempted; the flag later routes the null result to onNoNetwork
                // instead of onFailure.
                noNetwork = true;
            }
            return null;

        }

        /**
         * AsyncTask delivers onProgressUpdate and onPostExecute on the UI thread, so
         * handleProgress and handleResult can touch the dialog directly.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            handleProgress(values);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * A null active network means there is none. A network that exists but is not connected
         * also counts as unavailable.
         */
        private boolean isNetworkAvailable() {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            return isConnected;
        }

        /**
         * Extracts each entry of zipFile under targetDirectory, rebuilding the entry's folder
         * structure. Entries overwrite files of the same name left by an earlier extraction.
         * Errors are printed and rethrown so that doInBackground sees the failure.
         */
        private void unzip(File zipFile, File targetDirectory) throws IOException {
            try {
                ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
                String path = targetDirectory.getPath() + File.separatorChar;
                // Canonical paths resolve ".." and links. The trailing separator keeps a sibling
                // such as cachedframes2 from passing the prefix test. For example, an entry named
                // "../x.png" resolves to the cache folder itself, fails the test and is skipped.
                String canonicalTarget = targetDirectory.getCanonicalPath() + File.separator;
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[4096];
                while ((ze = zis.getNextEntry()) != null) {
                    // skip entries whose names would escape the target directory
                    if (!new File(path + ze.getName()).getCanonicalPath().startsWith(canonicalTarget)) {
                        continue;
                    }
                    // Directory entries become folders. File entries also get their parent folders
                    // created, since an archive need not list a directory before the files inside
                    // it.
                    if (ze.isDirectory()) {
                        File unzipFile = new File(path, ze.getName());
                        if (!unzipFile.exists()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        File unzipFile = new File(path + ze.getName());
                        if (unzipFile != null && !unzipFile.getParentFile().exists()) {
                            unzipFile.getParentFile().mkdirs();
                        }
                        FileOutputStream fout = new FileOutputStream(unzipFile);
                        // zis.read returns -1 at the end of the current entry rather than the
                        // whole archive, so this loop copies exactly one entry.
                        while ((count = zis.read(buffer)) != -1)
                            fout.write(buffer, 0, count);
                        fout.close();
                    }
                }
                zis.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        /**
         * Mirrors the published percentage into the dialog, but only while it is visible, and into
         * the listener when one is set.
         */
        protected void handleProgress(Integer... values) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(values[0]);
            }
            if (listener != null) {
                listener.onProgress(values[0]);
            }
            super.onProgressUpdate(values);
        }

        /**
         * Dismisses the dialog first, then calls exactly one listener method: onComplete with the
         * path when there is a result, else onNoNetwork, else onFailure.
         */
        protected void handleResult(String result) {
            if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                listener.onComplete(result);
            } else if (noNetwork) {
                listener.onNoNetwork();
            } else {
                listener.onFailure();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Callbacks for a load call. onComplete receives the cachedframes directory path whether the
     * frames were already cached or just downloaded. onProgress fires only during a download whose
     * server sends a content length.
     */
    public interface DownloadListener {

        void onNoNetwork();

        void onProgress(int progress);

        void onComplete(String result);

        void onFailure();
    }
}
