/*
 * Renders the single-quote widget from the shared BroadcastDataStore, using a size class that
 * subclasses can change by overriding sizeClass. Each update picks one quote and builds a fresh
 * RemoteViews. When there is no quote it shows an empty state. Otherwise it fills in the quote
 * text, an optional book title, time and pin button, and gives each click target its own deep-link
 * PendingIntent. onUpdate and onEnabled arm the quote refresh alarm, and onDisabled cancels it.
 */
package com.dranozo.noteitall.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.dranozo.noteitall.R;

public class QuoteWidget extends AppWidgetProvider {
    private static final String TAG = "QuoteWidget";

    /**
     * Each widget id is rendered inside its own try, so a failure for one id is logged and the
     * rest still update. The refresh alarm is re-armed after every pass because
     * scheduleQuoteRefresh cancels and replaces the single pending alarm.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, appWidgetId, sizeClass());
            } catch (Exception e) {
                Log.e(TAG, "onUpdate failed for " + appWidgetId, e);
            }
        }
        WidgetAlarmScheduler.scheduleQuoteRefresh(context);
    }

    @Override
    public void onEnabled(Context context) {
        WidgetAlarmScheduler.scheduleQuoteRefresh(context);
    }

    @Override
    public void onDisabled(Context context) {
        WidgetAlarmScheduler.cancelQuoteRefresh(context);
    }

    /**
     * Re-renders on resize or option change. updateWidget reads the current options from the
     * manager itself rather than from newOptions.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        try {
            updateWidget(context, appWidgetManager, appWidgetId, sizeClass());
        } catch (Exception e) {
            Log.e(TAG, "onAppWidgetOptionsChanged failed", e);
        }
    }

    /**
     * Size class passed to WidgetQuoteMetrics. The base provider uses medium, and subclasses
     * override this to get other sizes.
     */
    protected int sizeClass() {
        return WidgetQuoteMetrics.SIZE_MEDIUM;
    }

    /**
     * Static, so any caller holding a widget id can rebuild it. The store is read on every call,
     * so the result reflects whatever data was last merged into it.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, int sizeClass) {
        BroadcastDataStore store = new BroadcastDataStore(context);
        BroadcastQuote quote = store.pickQuote(store.read());
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_quote);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        boolean dark = WidgetUiUtils.isDarkMode(context);

        WidgetUiUtils.applyRootBackground(context, views, R.id.widget_quote_bg, options,
                WidgetUiUtils.backgroundColor(dark));

        // Empty state hides the content block and makes the whole widget open the widget deep
        // link, using the bare widget id as the request code.
        if (quote == null || quote.isEmpty()) {
            views.setViewVisibility(R.id.widget_quote_content, View.GONE);
            views.setViewVisibility(R.id.widget_quote_empty, View.VISIBLE);
            views.setTextColor(R.id.widget_quote_empty, WidgetUiUtils.textQuaternaryColor(dark));
            views.setOnClickPendingIntent(R.id.widget_quote_root,
                    WidgetIntents.deepLink(context, "omynote://widget?id=quote", appWidgetId));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        // Metrics come from the size class plus the length of the quote with its markup stripped,
        // so tags do not count toward the length used to size the text.
        WidgetQuoteMetrics metrics = WidgetQuoteMetrics.forSizeClass(
                sizeClass, QuotePicker.plainText(quote.quote).length());

        views.setViewVisibility(R.id.widget_quote_content, View.VISIBLE);
        views.setViewVisibility(R.id.widget_quote_empty, View.GONE);

        Spanned quoteHtml = QuotePicker.toHtml(quote.quote);
        int quoteBodyColor = WidgetUiUtils.quoteBodyColor(dark);
        views.setTextColor(R.id.widget_quote_text, quoteBodyColor);
        views.setTextViewText(R.id.widget_quote_text, quoteHtml);
        views.setTextViewTextSize(R.id.widget_quote_text, TypedValue.COMPLEX_UNIT_SP, metrics.quoteTextSp);

        // The book row appears only when the metrics allow it and the title is non-empty. Tapping
        // the title opens that book's note tab.
        boolean hasBook = quote.bookTitle != null && quote.bookTitle.length() > 0;
        if (metrics.showBookTitle && hasBook) {
            views.setViewVisibility(R.id.widget_quote_meta_row, View.VISIBLE);
            views.setTextColor(R.id.widget_quote_book, WidgetUiUtils.textTertiaryColor(dark));
            views.setTextViewText(R.id.widget_quote_book, quote.bookTitle);
            String bookUrl = "omynote://book?bookId=" + quote.bookId + "&tab=note";
            views.setOnClickPendingIntent(R.id.widget_quote_book,
                    WidgetIntents.deepLink(context, bookUrl, appWidgetId * 10 + 1));
        } else {
            views.setViewVisibility(R.id.widget_quote_meta_row, View.GONE);
        }

        // The time line follows the same rule: it needs both permission from the metrics and a
        // non-empty createdTime, and is otherwise GONE.
        if (metrics.showTime && quote.createdTime != null && quote.createdTime.length() > 0) {
            views.setViewVisibility(R.id.widget_quote_time, View.VISIBLE);
            views.setTextColor(R.id.widget_quote_time, WidgetUiUtils.textTertiaryColor(dark));
            views.setTextViewText(R.id.widget_quote_time, quote.createdTime);
        } else {
            views.setViewVisibility(R.id.widget_quote_time, View.GONE);
        }

        // The text and the root open the same note URL but get distinct request codes. Each click
        // target's PendingIntent is therefore kept separate. For example, widget 7 uses 71 for the
        // book, 72 for the text, 73 for the root and 74 for the pin.
        String noteUrl = "omynote://book?bookId=" + quote.bookId + "&noteId=" + quote.noteId;
        views.setOnClickPendingIntent(R.id.widget_quote_text,
                WidgetIntents.deepLink(context, noteUrl, appWidgetId * 10 + 2));
        views.setOnClickPendingIntent(R.id.widget_quote_root,
                WidgetIntents.deepLink(context, noteUrl, appWidgetId * 10 + 3));

        // The heart is tinted with the contrast colour when the quote is pinned and with the muted
        // colour otherwise. The URL carries the opposite of the current state, so a tap toggles
        // pinning. A pinned quote sends setPin=false.
        if (metrics.showPinButton) {
            views.setViewVisibility(R.id.widget_quote_pin, View.VISIBLE);
            views.setImageViewResource(R.id.widget_quote_pin, R.drawable.ic_widget_heart_filled);
            int pinTint = quote.isPinned
                    ? WidgetUiUtils.contrastColor(dark)
                    : WidgetUiUtils.textQuaternaryColor(dark);
            views.setInt(R.id.widget_quote_pin, "setColorFilter", pinTint);
            String pinUrl = noteUrl + "&setPin=" + (quote.isPinned ? "false" : "true");
            views.setOnClickPendingIntent(R.id.widget_quote_pin,
                    WidgetIntents.deepLink(context, pinUrl, appWidgetId * 10 + 4));
        } else {
            views.setViewVisibility(R.id.widget_quote_pin, View.GONE);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
