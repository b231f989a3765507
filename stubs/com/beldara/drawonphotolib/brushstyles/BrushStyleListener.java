/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * BrushStyleListener: told of the stroke object (a DrawingObject) the user set up in the BrushPanel.
 */
package com.beldara.drawonphotolib.brushstyles;

public interface BrushStyleListener {
    void onBrushStyleSelected(Object brushStyle);
}
