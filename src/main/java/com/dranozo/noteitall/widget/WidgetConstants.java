/*
 * Shared constants for the home-screen widgets: the local broadcast event and refresh action
 * names, a data file name, four parallel int tables of sixteen entries each for light and dark
 * themes, and the edge cap that WidgetImageUtils and WidgetLayoutMetrics clamp bitmap sizes to.
 */
package com.dranozo.noteitall.widget;

public final class WidgetConstants {
    /**
     * WidgetUpdateReceiver registers its filter for this action and checks it again in onReceive.
     */
    public static final String UPDATE_DATA_EVENT = "updateData";
    public static final String ACTION_REFRESH_QUOTES = "com.dranozo.noteitall.widget.ACTION_REFRESH_QUOTES";
    public static final String ACTION_REFRESH_TODAY = "com.dranozo.noteitall.widget.ACTION_REFRESH_TODAY";
    public static final String DATA_FILE_NAME = "omyshare.json";

    public static final int[] RAINBOW_COLORS = {
            6643381, 8806069, 10903221, 11886243,
            11886211, 11886178, 11893598, 11901790,
            11449694, 9287006, 7189854, 6206832,
            6206865, 6206897, 6199477, 6191285
    };

    public static final int[] RAINBOW_BG_COLORS = {
            15461368, 15657976, 15920120, 15985654,
            15985651, 15985647, 15986415, 15987183,
            15922415, 15725807, 15529199, 15398129,
            15398132, 15398135, 15397368, 15396600
    };

    public static final int[] RAINBOW_COLORS_DARK = {
            11118810, 12363994, 13609178, 14330067,
            14330048, 14330029, 14333608, 14338216,
            14277288, 13032104, 11786920, 11066031,
            11066050, 11066069, 11062490, 11057882
    };

    public static final int[] RAINBOW_BG_COLORS_DARK = {
            2631725, 2762797, 2893869, 2959404,
            2959403, 2959401, 2959912, 2960168,
            2960680, 2829608, 2698536, 2633001,
            2633003, 2633005, 2632749, 2632237
    };

    /**
     * Read by limitBitmapSize, scaleCenterCrop and forSizeClass, so changing it changes the size
     * limit of every widget bitmap at once.
     */
    public static final int MAX_BITMAP_EDGE_PX = 512;

    private WidgetConstants() {
    }
}
