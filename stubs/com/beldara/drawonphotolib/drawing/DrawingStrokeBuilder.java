/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * DrawingStrokeBuilder: the plain stroke (straight segments with the chosen cap). The editors also
 * hand one to their views to carry the starting colour, width and style.
 */
package com.beldara.drawonphotolib.drawing;

import android.content.Context;

import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;

public class DrawingStrokeBuilder extends DrawingObject {
    public DrawingStrokeBuilder() {
        super(BrushStyleConstants.STROKE);
    }

    public DrawingStrokeBuilder(Context context) {
        this();
    }
}
