// Stand-in for the extra keys of the outside text-art library com.beldara.textartlib, which can't
// be had here. Both hosts (PasteActivity, collage.StickerActivityFreeCollage) use these names.
package com.beldara.textartlib;

public final class TextArtIntentExtras {
    /** boolean: the PNG's background stays transparent (default true); false gives white. */
    public static final String EXTRA_TRANSPARENT_BACKGROUND = "textart.transparent_background";
    /** boolean: the library shows no ads in this stand-in either way. */
    public static final String EXTRA_SHOW_ADS = "textart.show_ads";
    /** int: the text's look, a drawable resource (a texture filling the letters), a colour resource, or a colour. */
    public static final String EXTRA_TEXT_COLOR = "textart.text_color";
    /** int: drawable resource shown on the Back button. */
    public static final String EXTRA_BACK_ICON = "textart.back_icon";
    /** int: drawable resource shown on the Done button. */
    public static final String EXTRA_DONE_ICON = "textart.done_icon";
    /** int: drawable resource; this stand-in has no tabs and ignores it. */
    public static final String EXTRA_TAB_SELECTED_ICON = "textart.tab_selected_icon";
    /** int: drawable resource; this stand-in has no tabs and ignores it. */
    public static final String EXTRA_TAB_BACKGROUND = "textart.tab_background";
    /** int: drawable resource; this stand-in has no seek bar and ignores it. */
    public static final String EXTRA_SEEKBAR_THUMB = "textart.seekbar_thumb";
    /** int: drawable resource; this stand-in has no seek bar and ignores it. */
    public static final String EXTRA_SEEKBAR_BACKGROUND = "textart.seekbar_background";

    private TextArtIntentExtras() {
    }
}
