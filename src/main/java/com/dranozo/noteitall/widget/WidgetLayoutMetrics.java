/*
 * Derives the cell grid of a widget from the host's reported minimum size. forSizeClass picks
 * columns and rows per size class, converts dp to pixels, removes outer padding and gaps, and
 * splits the rest into cells clamped to MAX_BITMAP_EDGE_PX. The constructor stores these and
 * derives the item count and corner radius from them.
 */
package com.dranozo.noteitall.widget;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

public final class WidgetLayoutMetrics {
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_LARGE = 2;

    public final int sizeClass;
    public final int columns;
    public final int rows;
    public final int maxBooks;
    public final int itemWidthPx;
    public final int itemHeightPx;
    public final float itemCornerRadiusPx;

    public WidgetLayoutMetrics(int sizeClass,
                               int columns,
                               int rows,
                               int itemWidthPx,
                               int itemHeightPx,
                               float density) {
        this.sizeClass = sizeClass;
        this.columns = columns;
        this.rows = rows;
        // One item per cell: small holds 4, medium 8 and large 16.
        this.maxBooks = columns * rows;
        this.itemWidthPx = itemWidthPx;
        this.itemHeightPx = itemHeightPx;
        this.itemCornerRadiusPx = WidgetUiUtils.ITEM_CORNER_RADIUS_DP * density;
    }

    public static WidgetLayoutMetrics forSizeClass(int sizeClass,
                                                   Bundle options,
                                                   DisplayMetrics metrics) {
        // Defaults apply only when the host left the option unset: width 110 dp for small and 250
        // otherwise, height 250 dp for large and 110 otherwise.
        int minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                sizeClass == SIZE_SMALL ? 110 : 250);
        int minHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                sizeClass == SIZE_LARGE ? 250 : 110);
        float density = metrics.density;

        int columns = sizeClass == SIZE_SMALL ? 1 : 2;
        int rows = sizeClass == SIZE_LARGE ? 8 : 4;

        int widthPx = Math.round(minWidthDp * density);
        int heightPx = Math.round(minHeightDp * density);
        int paddingPx = Math.round(10 * density);
        int spacingPx = Math.round(5 * density);

        int targetW = Math.max(widthPx - paddingPx * 2, 1);
        int targetH = Math.max(heightPx - paddingPx * 2, 1);
        // Medium at density 2 with defaults: 250x110 dp is 500x220 px, less 20 px padding per side
        // leaves 460x180, so cells are (460-10)/2 = 225 wide and (180-30)/4 = 37 high.
        int itemW = Math.max((targetW - spacingPx * (columns - 1)) / columns, 1);
        // Cell height never drops below 18 dp, so on short widgets the rows can need more than the
        // available height.
        int itemH = Math.max((targetH - spacingPx * (rows - 1)) / rows,
                Math.round(18 * density));

        return new WidgetLayoutMetrics(sizeClass,
                columns,
                rows,
                Math.min(itemW, WidgetConstants.MAX_BITMAP_EDGE_PX),
                Math.min(itemH, WidgetConstants.MAX_BITMAP_EDGE_PX),
                density);
    }
}
