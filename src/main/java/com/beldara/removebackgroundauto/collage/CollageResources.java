/*
 * Holds fixed resource tables and storage paths for the collage screens. It includes drawable ids
 * for background textures and effect buttons, effect display names, and folder paths built from
 * the external storage root.
 */
package com.beldara.removebackgroundauto.collage;

import android.os.Environment;

import com.beldara.removebackgroundauto.R;

import java.io.File;

public class CollageResources
{
    /**
     * An array index into this list picks a texture drawable, so reordering the entries changes
     * which texture each index selects.
     */
    public static final int[] textureIds = new int[]{
            R.drawable.texture1,
            R.drawable.texture2,
            R.drawable.text_kid_1,
            R.drawable.text_kid_4,
            R.drawable.text_kid_5,
            R.drawable.texture_6,
            R.drawable.texture7,
            R.drawable.texture8
    };

    /* folder for cut images */
    public static final String cutFolder = Environment.getExternalStorageDirectory() + File.separator + "photoapps" + File.separator + "PhotoBlendCollage" + File.separator + "Cut";
    /**
     * Unlike cutFolder, this path ends with a separator, so a file name can be appended to it
     * directly.
     */
    public static final String cacheFolder = Environment.getExternalStorageDirectory() + File.separator + "photoapps" + File.separator + "collagephoto" + File.separator + "cache" + File.separator;
    /**
     * Resolved under the public DCIM directory rather than the photoapps tree used by the other
     * two folders.
     */
    public static final String effectsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Effects";
    /**
     * effectIcons and effectNames are parallel arrays: index i of one matches index i of the
     * other, so both hold five entries and must be edited together.
     */
    public static int[] effectIcons = new int[]{
            R.drawable.selector_effect_sepia,
            R.drawable.selector_effect_blackwhite,
            R.drawable.selector_effect_blue,
            R.drawable.selector_effect_green,
            R.drawable.selector_effect_red};

    public static String[] effectNames = new String[]{"Retro", "GrayScale", "Blue", "Green", "Red"};
}
