/*
 * Converts packed 0xRRGGBB integers to opaque Android colours, discarding any alpha bits.
 */
package com.dranozo.noteitall.widget;

import android.graphics.Color;

public final class WidgetColorUtils {
    private WidgetColorUtils() {
    }

    public static int toColor(int rgb) {
        return Color.rgb((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }
}
