/*
 * Recent-books provider variant that renders with the large size class.
 */
package com.dranozo.noteitall.widget;

public class RecentBooksLargeWidget extends RecentBooksWidget {
    @Override
    protected int sizeClass() { return WidgetLayoutMetrics.SIZE_LARGE; }
}
