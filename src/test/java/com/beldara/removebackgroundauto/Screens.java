/*
 * Helpers for Robolectric screen tests that run on the paused main looper. They wait for
 * conditions by idling that looper, make AsyncTasks finish on a worker thread before execute
 * returns, write solid-colour PNGs and delete folders, open the paste editor or the collage screen
 * with the intent a pick would send, find views, drag across them and render them. The AsyncTask
 * executor override is static, so it stays in force for the rest of the test once set.
 */
package com.beldara.removebackgroundauto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldara.removebackgroundauto.collage.StickerActivityFreeCollage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Helpers the screen tests share. */
final class Screens {

    /**
     * Runs the main-looper tasks that are already due without moving the clock, so delayed posts
     * stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (20 s at most), then once more. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time because idle does not advance SystemClock, and the
        // condition may wait on real background threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                // A second pass runs whatever the change that met the condition posted in turn,
                // such as follow-up callbacks.
                idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out");
            }
            // The sleep gives background threads time to progress between passes.
            Thread.sleep(20);
        }
    }

    /** From now on in this test, each AsyncTask runs on a thread of its own that has ended when execute returns. */
    static void runTasksToEndOnOwnThread() {
        // execute blocks until the worker has been joined, so doInBackground has finished by then.
        // The result is still posted to the main looper, so an idle is needed before onPostExecute
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            // An interrupt while waiting becomes a test failure instead of letting execute return
            // early.
            try { worker.join(); } catch (InterruptedException e) { throw new AssertionError(e); }
        });
    }

    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Writes a solid PNG, making its folder. */
    static File png(File file, int w, int h, int color) throws Exception {
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            solid(w, h, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Children are deleted before their folder because File.delete fails on a non-empty directory.
     * listFiles gives null for a plain or missing file, which ends the recursion, and failed
     * deletes are ignored.
     */
    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** The paste editor as HomeScreen.onActivityResult starts it after a pick. */
    static PasteActivity openPaste(File background, String licence) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasteActivity.class);
        intent.putExtra("imgpath", background.getPath());
        intent.putExtra("url", background.getPath());
        intent.putExtra("licence", licence);
        PasteActivity activity = Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static StickerActivityFreeCollage openCollage() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The view argument is null, so this works only while the click handler does not use its
        // view.
        home.onClickCreateCollage(null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        StickerActivityFreeCollage collage = Robolectric.buildActivity(StickerActivityFreeCollage.class, intent).setup().get();
        idle();
        return collage;
    }

    /** The first view of the type (showing the word, unless it is null), depth first. */
    static <T extends View> T find(View v, Class<T> type, String word) {
        // When word is non-null the match is cast to TextView, so type must be a TextView kind.
        // For example, find(root, Button.class, "Close") returns the first Button whose text is
        // "Close".
        if (type.isInstance(v) && (word == null || word.contentEquals(((TextView) v).getText()))) {
            return type.cast(v);
        }
        // The loop runs zero times when v is not a ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        // All four events share t as their down time and are stamped 10 ms apart without moving
        // the clock. Coordinates are view-local: dragging from (0,0) to (100,40) passes through
        // (50,20).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    static Bitmap render(View view) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }
}
