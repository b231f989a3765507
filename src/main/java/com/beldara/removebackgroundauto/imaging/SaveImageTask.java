/*
 * The constructor only stores its arguments. Executing the task runs the write on a background
 * thread and the toast afterwards on the main thread. The file at path is opened for writing,
 * replacing any existing content, and the task's result is whatever compress reports. An
 * IOException is logged and gives false, and the stream is closed in finally either way.
 */
package com.beldara.removebackgroundauto.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.beldara.removebackgroundauto.R;
import com.lanvitec.loader.utils.StreamUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a PNG file off the main thread, then tells the user whether it was saved.
 */
public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final Bitmap bitmap;
    private final String path;

    public SaveImageTask(Context context, Bitmap bitmap, String path) {
        this.context = context;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("SaveImageTask", "cannot write " + path, e);
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // Uses the stored context, so it must still be usable when the task finishes.
        Toast.makeText(context, saved ? R.string.text_saving_success : R.string.text_image_not_saved,
                Toast.LENGTH_SHORT).show();
    }
}
