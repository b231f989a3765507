/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * BrushSettings: what a host keeps from the last chosen brush so the next BrushPanel starts from it.
 */
package com.beldara.drawonphotolib.settings;

import android.graphics.Color;

public class BrushSettings {
    private int color = Color.BLACK;
    private int alpha = 255;
    private int sliderValue = 15;
    private int hardness = 50;
    private int spacing;

    public void setColor(int color) { this.color = color; }
    public void setRed(int red) { color = Color.argb(Color.alpha(color), red, Color.green(color), Color.blue(color)); }
    public void setGreen(int green) { color = Color.argb(Color.alpha(color), Color.red(color), green, Color.blue(color)); }
    public void setBlue(int blue) { color = Color.argb(Color.alpha(color), Color.red(color), Color.green(color), blue); }
    public void setAlpha(int alpha) { this.alpha = alpha; }
    public int getAlpha() { return alpha; }
    /** The brush size the panel's slider shows. */
    public void setSliderValue(int sliderValue) { this.sliderValue = sliderValue; }
    public int getSliderValue() { return sliderValue; }
    public void setHardness(int hardness) { this.hardness = hardness; }
    public int getHardness() { return hardness; }
    public void setSpacing(int spacing) { this.spacing = spacing; }
    public int getSpacing() { return spacing; }
}
