// Stand-in for the extra keys of the outside library com.beldara.gallerywithstickerlibrary, which
// can't be had here. Read by the stand-in multiselection.GalleryMultiSelectionActivity.
package com.beldara.gallerywithstickerlibrary.gallery;

public final class GalleryIntentExtras {
    /** int: most photos that can be ticked. */
    public static final String EXTRA_MAX_SELECTION = "gallery.max_selection";
    /** boolean: taps tick photos; false makes one tap return that photo at once. */
    public static final String EXTRA_MULTI_SELECT_ONLY = "gallery.multi_select_only";
    /** int: drawable resource shown on the Done button. */
    public static final String EXTRA_DONE_BUTTON = "gallery.done_button";
    /** String: toast shown when a tick would pass the maximum. */
    public static final String EXTRA_MAX_RANGE_MESSAGE = "gallery.max_range_message";

    private GalleryIntentExtras() {
    }
}
