/*
 * Keeps a bounded undo/redo history of bitmap snapshots. push stores a mutable copy on the undo
 * list and recycles every redo entry. undo moves the newest snapshot to the redo list and returns
 * the one now on top; redo moves it back. release recycles every bitmap either list holds, so
 * bitmaps returned earlier must not be used after it.
 */
package com.beldara.removebackgroundauto.imaging;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapHistory {
    private List<Bitmap> redoStack = new ArrayList();
    private List<Bitmap> undoStack = new ArrayList();

    /**
     * With one entry left, undo returns that entry without moving it. Both undo and redo index the
     * undo list, so at least one push must come first.
     */
    public Bitmap undo() {
        if (this.undoStack.size() > 1) {
            this.redoStack.add(this.undoStack.get(this.undoStack.size() - 1));
            this.undoStack.remove(this.undoStack.size() - 1);
            return this.undoStack.get(this.undoStack.size() - 1);
        }
        return this.undoStack.get(0);
    }

    public void release(Context context) {
        int x = 0;
        for (int i = 0; i < this.redoStack.size(); i++) {
            this.redoStack.get(i).recycle();
        }
        while (x < this.undoStack.size()) {
            this.undoStack.get(x).recycle();
            x++;
        }
    }

    public void push(Bitmap bitmap) {
        int x = 0;
        // At four entries the oldest is recycled and dropped before the new copy is added, so at
        // most three undo steps are possible.
        if (this.undoStack.size() == 4) {
            this.undoStack.get(0).recycle();
            this.undoStack.remove(0);
        }
        this.undoStack.add(bitmap.copy(bitmap.getConfig(), true));
        if (this.redoStack.size() > 0) {
            while (x < this.redoStack.size()) {
                this.redoStack.get(x).recycle();
                x++;
            }
        }
        this.redoStack.clear();
    }

    public Bitmap redo() {
        if (this.redoStack.size() > 0) {
            this.undoStack.add(this.redoStack.get(this.redoStack.size() - 1));
            this.redoStack.remove(this.redoStack.size() - 1);
            return this.undoStack.get(this.undoStack.size() - 1);
        }
        return this.undoStack.get(this.undoStack.size() - 1);
    }

    public boolean canRedo() {
        return this.redoStack.size() > 0;
    }

    public boolean canUndo() {
        return this.undoStack.size() > 0;
    }
}
