/*
 * Recent-books provider variant that renders with the small size class.
 */
package com.dranozo.noteitall.widget;

public class RecentBooksSmallWidget extends RecentBooksWidget {
    @Override
    protected int sizeClass() { return WidgetLayoutMetrics.SIZE_SMALL; }
}
