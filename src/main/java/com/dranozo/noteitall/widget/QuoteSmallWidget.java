/*
 * Selects WidgetQuoteMetrics.SIZE_SMALL as this QuoteWidget subclass's size class.
 */
package com.dranozo.noteitall.widget;

public class QuoteSmallWidget extends QuoteWidget {
    @Override
    protected int sizeClass() {
        return WidgetQuoteMetrics.SIZE_SMALL;
    }
}
