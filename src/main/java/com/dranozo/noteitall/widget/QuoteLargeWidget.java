/*
 * Selects WidgetQuoteMetrics.SIZE_LARGE as this QuoteWidget subclass's size class.
 */
package com.dranozo.noteitall.widget;

public class QuoteLargeWidget extends QuoteWidget {
    @Override
    protected int sizeClass() {
        return WidgetQuoteMetrics.SIZE_LARGE;
    }
}
