/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * BrushStyleConstants: one number per brush kind, which the views switch on.
 */
package com.beldara.drawonphotolib.brushstyles;

public final class BrushStyleConstants {
    public static final int PEN = 1;
    public static final int MARKER = 2;
    public static final int HIGHLIGHTER = 3;
    public static final int PENCIL = 4;
    public static final int CRAYON = 5;
    public static final int SPRAY = 6;
    public static final int AIRBRUSH = 7;
    public static final int SOFT = 8;
    public static final int CHALK = 9;
    public static final int INK = 10;
    public static final int NEON = 11;
    public static final int DOTTED = 12;
    public static final int DASHED = 13;
    public static final int CALLIGRAPHY = 14;
    public static final int WATERCOLOR = 15;
    public static final int OIL = 16;
    public static final int CHARCOAL = 17;
    /** The plain stroke, DrawingStrokeBuilder. */
    public static final int STROKE = 18;
    public static final int GRADIENT = 19;
    public static final int PATTERN = 20;
    public static final int SHAPE = 21;
    public static final int LINE = 22;
    public static final int TEXTURE = 23;
    /** The style the editors start with. */
    public static final int STYLE_DEFAULT = PEN;

    private BrushStyleConstants() {
    }
}
