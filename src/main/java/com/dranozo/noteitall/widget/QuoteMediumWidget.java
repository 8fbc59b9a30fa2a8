/*
 * Selects WidgetQuoteMetrics.SIZE_MEDIUM as this QuoteWidget subclass's size class.
 */
package com.dranozo.noteitall.widget;

public class QuoteMediumWidget extends QuoteWidget {
    @Override
    protected int sizeClass() {
        return WidgetQuoteMetrics.SIZE_MEDIUM;
    }
}
