/*
 * Recent-books provider variant that renders with the medium size class.
 */
package com.dranozo.noteitall.widget;

public class RecentBooksMediumWidget extends RecentBooksWidget {
    @Override
    protected int sizeClass() { return WidgetLayoutMetrics.SIZE_MEDIUM; }
}
