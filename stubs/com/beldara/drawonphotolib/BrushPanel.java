/*
 * Stand-in for the outside library drawonphotolib (com.beldara.drawonphotolib), which cannot be had here.
 * BrushPanel: the brush chooser an editor lays over its picture (the host adds getView() to its own
 * layout): colour swatches, a row of named brush kinds and a size slider, built in code. A picked
 * colour goes to the BrushPanelListener; every pick (colour, kind or size) is handed to the
 * BrushStyleListener as a new stroke object of the chosen kind, colour and size.
 */
package com.beldara.drawonphotolib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldara.drawonphotolib.brushes.*;
import com.beldara.drawonphotolib.brushstyles.BrushStyleConstants;
import com.beldara.drawonphotolib.brushstyles.BrushStyleListener;
import com.beldara.drawonphotolib.drawing.DrawingObject;
import com.beldara.drawonphotolib.drawing.DrawingStrokeBuilder;
import com.beldara.drawonphotolib.settings.BrushSettings;
import com.beldara.drawonphotolib.strokes.*;

public class BrushPanel {
    public interface BrushPanelListener {
        /** The user closed the panel with its Close button. */
        void onCancel(BrushPanel panel);

        void onColorSelected(BrushPanel panel, int color);
    }

    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, 0xFFE91E63, 0xFF795548};
    private static final String[] COLOR_NAMES = {"Black", "White", "Grey", "Red", "Orange", "Yellow",
            "Green", "Cyan", "Blue", "Purple", "Pink", "Brown"};
    /** Indexed by BrushStyleConstants value - 1. */
    private static final String[] STYLE_NAMES = {"Pen", "Marker", "Highlighter", "Pencil", "Crayon", "Spray",
            "Airbrush", "Soft", "Chalk", "Ink", "Neon", "Dotted", "Dashed", "Calligraphy", "Watercolor", "Oil",
            "Charcoal", "Plain", "Gradient", "Pattern", "Shape", "Line", "Texture"};
    private static final int SELECTED = 0xFF2E7D32, NORMAL = 0xFF555555;
    /** The kind is kept here between panels, since the hosts' BrushSettings do not hold it. */
    private static final String PREFS = "drawonphotolib", KEY_STYLE = "brush_style";

    private final Context context;
    private final BrushPanelListener panelListener;
    private final BrushStyleListener styleListener;
    private final float density;
    private final LinearLayout view, swatches, kinds;
    private final TextView sizeLabel;
    private int color, style, size, alpha, hardness, spacing;
    private boolean showing;

    public BrushPanel(Context context, int color, boolean showStyles, BrushPanelListener panelListener,
                      BrushStyleListener styleListener, BrushSettings settings) {
        this.context = context;
        this.color = color;
        this.panelListener = panelListener;
        this.styleListener = styleListener;
        BrushSettings start = settings != null ? settings : new BrushSettings();
        size = Math.max(1, start.getSliderValue());
        alpha = start.getAlpha();
        hardness = start.getHardness();
        spacing = start.getSpacing();
        style = prefs().getInt(KEY_STYLE, BrushStyleConstants.STYLE_DEFAULT);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xF0262626);
        view.setPadding(dp(8), dp(4), dp(8), dp(8));
        view.setClickable(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);

        LinearLayout header = new LinearLayout(context);
        header.addView(label("Brush"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(button("Close", NORMAL, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrushPanel.this.panelListener.onCancel(BrushPanel.this);
                dismiss();
            }
        }));
        view.addView(header);

        view.addView(label("Colour"));
        swatches = row();
        for (int i = 0; i < COLORS.length; i++) {
            final int swatchColor = COLORS[i];
            View swatch = new View(context);
            swatch.setContentDescription(COLOR_NAMES[i]);
            swatch.setTag(swatchColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrushPanel.this.color = swatchColor;
                    BrushPanel.this.panelListener.onColorSelected(BrushPanel.this, swatchColor);
                    report();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(36), dp(36));
            lp.setMargins(dp(3), dp(3), dp(3), dp(3));
            swatches.addView(swatch, lp);
        }

        if (showStyles) view.addView(label("Brush kind"));
        kinds = row();
        if (showStyles) {
            for (int i = 0; i < STYLE_NAMES.length; i++) {
                final int kind = i + 1;
                Button b = button(STYLE_NAMES[i], NORMAL, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        style = kind;
                        prefs().edit().putInt(KEY_STYLE, kind).apply();
                        report();
                    }
                });
                b.setTag(kind);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40));
                lp.setMargins(dp(2), dp(2), dp(2), dp(2));
                kinds.addView(b, lp);
            }
        }

        sizeLabel = label("");
        view.addView(sizeLabel);
        SeekBar slider = new SeekBar(context);
        slider.setMax(60);
        slider.setProgress(size);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                size = Math.max(1, progress);
                report();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.addView(slider);
        refresh();
    }

    public View getView() {
        return view;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        showing = true;
    }

    /** Hides the panel and takes its view out of the host's layout. */
    public void dismiss() {
        showing = false;
        view.setVisibility(View.GONE);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    private void report() {
        DrawingObject stroke = create();
        stroke.setColor(color);
        stroke.setAlpha(alpha);
        stroke.setStrokeWidth(size);
        stroke.setHardness(hardness);
        stroke.setSpacing(spacing);
        refresh();
        styleListener.onBrushStyleSelected(stroke);
    }

    private DrawingObject create() {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        switch (style) {
            case BrushStyleConstants.MARKER: return new MarkerBrush();
            case BrushStyleConstants.HIGHLIGHTER: return new HighlighterBrush();
            case BrushStyleConstants.PENCIL: return new PencilBrush();
            case BrushStyleConstants.CRAYON: return new CrayonBrush();
            case BrushStyleConstants.SPRAY: return new SprayBrush(m.widthPixels, m.heightPixels);
            case BrushStyleConstants.AIRBRUSH: return new AirBrush(m.widthPixels, m.heightPixels);
            case BrushStyleConstants.SOFT: return new SoftBrush();
            case BrushStyleConstants.CHALK: return new ChalkBrush();
            case BrushStyleConstants.INK: return new InkBrush();
            case BrushStyleConstants.NEON: return new NeonBrush();
            case BrushStyleConstants.DOTTED: return new DottedBrush();
            case BrushStyleConstants.DASHED: return new DashedBrush();
            case BrushStyleConstants.CALLIGRAPHY: return new CalligraphyBrush();
            case BrushStyleConstants.WATERCOLOR: return new WatercolorBrush();
            case BrushStyleConstants.OIL: return new OilBrush();
            case BrushStyleConstants.CHARCOAL: return new CharcoalBrush();
            case BrushStyleConstants.STROKE: return new DrawingStrokeBuilder(context);
            case BrushStyleConstants.GRADIENT: return new GradientStroke(m.widthPixels, m.heightPixels);
            case BrushStyleConstants.PATTERN: return new PatternStroke();
            case BrushStyleConstants.SHAPE: return new ShapeStroke();
            case BrushStyleConstants.LINE: return new LineStroke();
            case BrushStyleConstants.TEXTURE: return new TextureStroke(context);
            default: return new PenBrush();
        }
    }

    /** Rings the chosen swatch white and greens the chosen kind's button. */
    private void refresh() {
        for (int i = 0; i < swatches.getChildCount(); i++) {
            View swatch = swatches.getChildAt(i);
            GradientDrawable d = new GradientDrawable();
            d.setColor((Integer) swatch.getTag());
            boolean chosen = (Integer) swatch.getTag() == color;
            d.setStroke(dp(chosen ? 3 : 1), chosen ? Color.WHITE : Color.DKGRAY);
            swatch.setBackground(d);
        }
        for (int i = 0; i < kinds.getChildCount(); i++)
            kinds.getChildAt(i).setBackgroundColor((Integer) kinds.getChildAt(i).getTag() == style ? SELECTED : NORMAL);
        sizeLabel.setText("Size " + size);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private int dp(int v) {
        return Math.round(v * density);
    }

    private TextView label(String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setPadding(0, dp(4), 0, dp(2));
        return t;
    }

    private Button button(String text, int background, View.OnClickListener click) {
        Button b = new Button(context);
        b.setText(text);
        b.setAllCaps(false);
        b.setTextColor(Color.WHITE);
        b.setBackgroundColor(background);
        b.setOnClickListener(click);
        b.setPadding(dp(10), 0, dp(10), 0);
        return b;
    }

    /** A horizontal row in a sideways scroller, added to the panel. */
    private LinearLayout row() {
        LinearLayout row = new LinearLayout(context);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        view.addView(scroll);
        return row;
    }
}
