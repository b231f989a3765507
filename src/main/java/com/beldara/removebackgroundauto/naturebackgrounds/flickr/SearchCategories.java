package com.beldara.removebackgroundauto.naturebackgrounds.flickr;

import com.beldara.removebackgroundauto.R;
import com.beldara.removebackgroundauto.naturebackgrounds.model.FrameData;

import java.util.ArrayList;
import java.util.List;

/**
 * Static lookup tables for five search categories. Each category has a names array, used for grid
 * labels and search queries, and a parallel array of drawable ids for its icons. A shared frame
 * list is kept here as well. Names and icons are matched by index, so each pair of arrays must
 * keep the same length and order.
 */
public class SearchCategories {
    /**
     * Mutable shared list that ImagePagerAdapter reads by page position; nothing in this class
     * fills it.
     */
    public static List<FrameData> cachedItems = new ArrayList<>();
    /**
     * Nine names; searchPerform puts "Animal " in front of each, as in "Animal Tiger".
     */
    public static String[] animalNames = new String[]{"Tiger", "Kangaroo", "Penguin", "Lion", "Panda", "Horse", "Bear", "Monkey", "Zebra"};
    public static int[] animalIcons = new int[]{R.drawable.ic_tiger, R.drawable.ic_kangaroo, R.drawable.ic_penguin, R.drawable.ic_lion, R.drawable.ic_panda, R.drawable.ic_horse, R.drawable.ic_bear, R.drawable.ic_monkey, R.drawable.ic_zebra};
    /**
     * searchPerform appends " Beach" to each, as in "Sunset Beach".
     */
    public static String[] beachNames = new String[]{"Sunset", "Tropical", "Wallpaper", "Night", "Maya Bay", "Waikiki", "Surfer Paradise", "Miami", "Goa"};
    /**
     * Every beach cell uses the same icon, and the forest cells below reuse that same beach icon.
     */
    public static int[] beachIcons = new int[]{R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon};
    /**
     * Used as queries exactly as written, with no prefix or suffix added.
     */
    public static String[] forestNames = new String[]{"Rainforest", "Night Forest", "Fall Forest", "Forest Waterfall", "Forest Animals", "Island Forest", "Amazon Rainforest", "Sequoia National Forest", "Daintree Rainforest"};
    public static int[] forestIcons = new int[]{R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon};
    /**
     * Eight entries where the other categories have nine. The fourth begins with a space, which
     * goes into the query unchanged.
     */
    public static String[] natureNames = new String[]{"Spring Season", "Flowers", "Fall Season", " Beautiful Nature", "Waterfalls", "Beach", "Forest", "Mountains"};
    public static int[] natureIcons = new int[]{R.drawable.ic_spring, R.drawable.ic_flowers, R.drawable.ic_fall, R.drawable.ic_beautifulnature, R.drawable.ic_waterfalls, R.drawable.ic_beach, R.drawable.ic_forest, R.drawable.ic_mountains};
    /**
     * searchPerform appends " Waterfall" to each, as in "Niagara Waterfall".
     */
    public static String[] waterfallNames = new String[]{"Niagara", "Yosemite", "Victoria", "Angel", "Jog", "BridalVeil", "Horseshoe", "Shivanasamudra", "Rainbow"};
    public static int[] waterfallIcons = new int[]{R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon};
}
