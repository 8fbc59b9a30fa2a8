/*
 * Picks quote text size and which extras to show from a widget size class and a cell height.
 * forSizeClass dispatches to one builder per class, and any value other than large or medium falls
 * back to small.
 */
package com.dranozo.noteitall.widget;

public final class WidgetQuoteMetrics {
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_LARGE = 2;

    public final int sizeClass;
    public final int quoteTextSp;
    public final boolean showBookTitle;
    public final boolean showTime;
    public final boolean showPinButton;

    private WidgetQuoteMetrics(int sizeClass, int quoteTextSp, boolean showBookTitle, boolean showTime, boolean showPinButton) {
        this.sizeClass = sizeClass;
        this.quoteTextSp = quoteTextSp;
        this.showBookTitle = showBookTitle;
        this.showTime = showTime;
        this.showPinButton = showPinButton;
    }

    public static WidgetQuoteMetrics forSizeClass(int sizeClass, int cellHeight) {
        if (sizeClass == SIZE_LARGE) {
            return forLarge(cellHeight);
        }
        if (sizeClass == SIZE_MEDIUM) {
            return forMedium(cellHeight);
        }
        return forSmall(cellHeight);
    }

    private static WidgetQuoteMetrics forSmall(int cellHeight) {
        // A larger cellHeight gives smaller text: below 8 is 18 sp, 8 to 14 is 16 sp, 15 or more
        // is 14 sp. Small shows the book title but no time or pin button.
        int quoteTextSp = cellHeight < 8 ? 18 : (cellHeight < 15 ? 16 : 14);
        return new WidgetQuoteMetrics(SIZE_SMALL, quoteTextSp, true, false, false);
    }

    private static WidgetQuoteMetrics forMedium(int cellHeight) {
        // For example cellHeight 30 falls in the 26 to 39 band and gets 16 sp.
        int quoteTextSp = cellHeight < 26 ? 20 : (cellHeight < 40 ? 16 : 14);
        return new WidgetQuoteMetrics(SIZE_MEDIUM, quoteTextSp, true, true, true);
    }

    private static WidgetQuoteMetrics forLarge(int cellHeight) {
        int quoteTextSp = cellHeight < 70 ? 20 : (cellHeight < 80 ? 18 : 14);
        return new WidgetQuoteMetrics(SIZE_LARGE, quoteTextSp, true, true, true);
    }
}
