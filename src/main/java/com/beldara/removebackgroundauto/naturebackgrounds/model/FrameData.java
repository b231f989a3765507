/*
 * Describes one frame as parsed from json: its id, its base width and height, and the lists of
 * circles and their square bounds set by FrameParser. The entries at the same index in both lists
 * come from the same block.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.model;

import android.graphics.Rect;

import java.util.List;

public class FrameData {
    private String frameId;
    private int baseWidth;
    private int baseHeight;
    private List<Ellipse> circles;
    private List<Rect> rects;

    public int getBaseHeight() {
        return baseHeight;
    }

    public void setBaseHeight(int baseHeight) {
        this.baseHeight = baseHeight;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public void setRects(List<Rect> rects) {
        this.rects = rects;
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
    }

    public void setCircles(List<Ellipse> circles) {
        this.circles = circles;
    }
}
