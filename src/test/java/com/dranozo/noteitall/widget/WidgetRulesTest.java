/*
 * Unit checks for the pure rules behind the widgets: how QuotePicker normalises, rotates and
 * strips quotes, the book and quote metrics per size class, and the 04:00 rollover of the record
 * day. The rollover cases fix the local hour with WidgetAlarmTest.localHour.
 */
package com.dranozo.noteitall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * quotesUpdatedAt is set updatedAgo milliseconds in the past.
     */
    private static BroadcastQuote pick(String days, long updatedAgo) throws Exception {
        return QuotePicker.pick(new JSONObject().put("quotes", new JSONArray(days))
                .put("quotesUpdatedAt", System.currentTimeMillis() - updatedAgo));
    }

    @Test
    public void quotePickerNormalizesRotatesAndFallsBack() throws Exception {
        // Three input shapes give the same list-of-days form: objects with a quotes list, a flat
        // quote list taken as one day, and a list of lists that is kept as it is.
        assertEquals("[[{\"quote\":\"A\"}],[]]", QuotePicker.normalizeDays(
                new JSONArray("[{\"quotes\":[{\"quote\":\"A\"}]},{\"quotes\":[]}]")).toString());
        assertEquals("[[{\"quote\":\"A\"},{\"quote\":\"B\"}]]", QuotePicker.normalizeDays(
                new JSONArray("[{\"quote\":\"A\"},{\"quote\":\"B\"}]")).toString());
        assertEquals("[[{\"quote\":\"A\"}]]", QuotePicker.normalizeDays(
                new JSONArray("[[{\"quote\":\"A\"}]]")).toString());

        String days = "[[{\"quote\":\"A\"}],[{\"quote\":\"B\"}],[{\"quote\":\"C\"}]]";
        // The picks fit whole days since the update taken modulo the day count: 23 hours gives 0
        // and A, and 4 days 1 hour gives 4 mod 3 = 1 and B. When the chosen day is empty, a quote
        // from another day is picked.
        assertEquals("A", pick(days, 23 * 3600 * 1000L).quote);
        assertEquals("B", pick(days, 4 * DAY + 3600 * 1000L).quote);
        assertEquals("C", pick("[[],[],[{\"quote\":\"C\"}]]", DAY).quote);

        // Bold, italic, code and link markup are removed, a link keeps its label and the ends are
        // trimmed.
        assertEquals("bold it code label", QuotePicker.plainText(" **bold** *it* `code` [label](https://x.y) "));
    }

    /**
     * Density is fixed at 2, so the pixel sizes below are exact.
     */
    private static WidgetLayoutMetrics books(int sizeClass, Bundle options) {
        DisplayMetrics display = new DisplayMetrics();
        display.density = 2f;
        return WidgetLayoutMetrics.forSizeClass(sizeClass, options, display);
    }

    @Test
    public void layoutMetricsPerSizeClass() {
        WidgetLayoutMetrics small = books(WidgetLayoutMetrics.SIZE_SMALL, new Bundle());
        assertEquals(4, small.maxBooks);
        assertEquals(180, small.itemWidthPx);
        WidgetLayoutMetrics medium = books(WidgetLayoutMetrics.SIZE_MEDIUM, new Bundle());
        assertEquals(8, medium.maxBooks);
        assertEquals(225, medium.itemWidthPx);
        assertEquals(37, medium.itemHeightPx);
        WidgetLayoutMetrics large = books(WidgetLayoutMetrics.SIZE_LARGE, new Bundle());
        assertEquals(16, large.maxBooks);
        assertEquals(48, large.itemHeightPx);

        // These are the appWidget minimum-size option keys, in dp. A width of 1000 dp is 2000 px
        // at density 2 and is clamped to MAX_BITMAP_EDGE_PX, and a height of 40 gives 36 px rows.
        Bundle tiny = new Bundle();
        tiny.putInt("appWidgetMinWidth", 1000);
        tiny.putInt("appWidgetMinHeight", 40);
        WidgetLayoutMetrics clamped = books(WidgetLayoutMetrics.SIZE_SMALL, tiny);
        assertEquals(WidgetConstants.MAX_BITMAP_EDGE_PX, clamped.itemWidthPx);
        assertEquals(36, clamped.itemHeightPx);
    }

    @Test
    public void quoteMetricsPerSizeClassAndLength() {
        WidgetQuoteMetrics small = WidgetQuoteMetrics.forSizeClass(WidgetQuoteMetrics.SIZE_SMALL, 10);
        assertEquals(16, small.quoteTextSp);
        assertTrue(small.showBookTitle);
        assertFalse(small.showTime || small.showPinButton);
        // Size class 7 is none of the named classes and still gets a size, 18 sp for a 5-character
        // quote.
        assertEquals(18, WidgetQuoteMetrics.forSizeClass(7, 5).quoteTextSp);

        WidgetQuoteMetrics medium = WidgetQuoteMetrics.forSizeClass(WidgetQuoteMetrics.SIZE_MEDIUM, 30);
        assertEquals(16, medium.quoteTextSp);
        assertTrue(medium.showTime && medium.showPinButton);
        // Longer quotes get smaller text: in the medium class 30 characters give 16 sp and 40 give
        // 14; in the large class 69 give 20 and 75 give 18.
        assertEquals(14, WidgetQuoteMetrics.forSizeClass(WidgetQuoteMetrics.SIZE_MEDIUM, 40).quoteTextSp);
        assertEquals(18, WidgetQuoteMetrics.forSizeClass(WidgetQuoteMetrics.SIZE_LARGE, 75).quoteTextSp);
        assertEquals(20, WidgetQuoteMetrics.forSizeClass(WidgetQuoteMetrics.SIZE_LARGE, 69).quoteTextSp);
    }

    @Test
    public void recordDayRollsOverAt4am() {
        // At local 02:mm, yesterday's date is still the current record day, in either separator,
        // and today's date is not. At 05:mm today's date counts, and an empty string never does.
        WidgetAlarmTest.localHour(2);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        String yesterday = day.format(new Date(System.currentTimeMillis() - DAY));
        assertTrue(WidgetDateUtils.isCurrentDay(yesterday));
        assertTrue(WidgetDateUtils.isCurrentDay(yesterday.replace('/', '-')));
        assertFalse(WidgetDateUtils.isCurrentDay(day.format(new Date())));

        WidgetAlarmTest.localHour(5);
        assertTrue(WidgetDateUtils.isCurrentDay(day.format(new Date())));
        assertFalse(WidgetDateUtils.isCurrentDay(""));
    }
}
