/*
 * Serializable value pairing a sequence number with a bitmap; the bitmap can be set, but no getter
 * reads it back.
 */
package com.beldara.removebackgroundauto.overlay;

import android.graphics.Bitmap;

import java.io.Serializable;

public class StickerState implements Serializable {

    private int sequence;
    private Bitmap bitmap;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
