/*
 * Renders the recent-books widget as a grid of book tiles built from the shared
 * BroadcastDataStore. The size class from the overridable sizeClass, together with the widget's
 * options and the display metrics, decides how many books show, how many columns there are and how
 * tall each tile is. updateWidget lays out rows of row layouts, each filled with item layouts from
 * buildBookItem. Tile colours come from either a cycling rainbow palette or each book's own
 * colours. Every tile links to its book and to a recording screen through separate PendingIntents.
 */
package com.dranozo.noteitall.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dranozo.noteitall.R;

import java.util.List;

import org.json.JSONObject;

public class RecentBooksWidget extends AppWidgetProvider {
    private static final String TAG = "RecentBooksWidget";

    /**
     * Each id is updated in isolation, and a failure is logged without stopping the loop. This
     * provider schedules no alarm, so it refreshes only when an update is requested.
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
    }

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
     * Default size class, overridden by the small, medium and large subclasses.
     */
    protected int sizeClass() {
        return WidgetLayoutMetrics.SIZE_MEDIUM;
    }

    /**
     * The data JSON is read once and reused for both the book list and the palette, so both come
     * from the same snapshot.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, int sizeClass) {
        BroadcastDataStore store = new BroadcastDataStore(context);
        JSONObject data = store.read();
        List<BroadcastBook> books = store.getRecentBooks(data);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_recent_books);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        WidgetLayoutMetrics metrics = WidgetLayoutMetrics.forSizeClass(
                sizeClass, options, context.getResources().getDisplayMetrics());
        boolean dark = WidgetUiUtils.isDarkMode(context);
        String palette = store.getRecentBooksPalette(data);

        WidgetUiUtils.applyRootBackground(context, views, R.id.widget_recent_books_bg, options,
                WidgetUiUtils.backgroundColor(dark));
        // Clears the list container first, so it holds only the rows appended below.
        views.removeAllViews(R.id.widget_books_list);

        // With no books, the empty label replaces the list and the whole widget opens the
        // recent-books deep link.
        if (books.isEmpty()) {
            views.setViewVisibility(R.id.widget_books_empty, View.VISIBLE);
            views.setViewVisibility(R.id.widget_books_list, View.GONE);
            views.setTextColor(R.id.widget_books_empty, WidgetUiUtils.textQuaternaryColor(dark));
            views.setOnClickPendingIntent(R.id.widget_recent_books_root,
                    WidgetIntents.deepLink(context, "omynote://widget?id=recentBooks", appWidgetId));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        views.setViewVisibility(R.id.widget_books_empty, View.GONE);
        views.setViewVisibility(R.id.widget_books_list, View.VISIBLE);

        // Rows use ceiling division. For example, 5 books with maxBooks 6 and 2 columns give 5
        // visible tiles and (5+1)/2 = 3 rows.
        int visibleCount = Math.min(metrics.maxBooks, books.size());
        int columns = metrics.columns;
        int rows = (visibleCount + columns - 1) / columns;

        for (int row = 0; row < rows; row++) {
            RemoteViews rowViews = new RemoteViews(context.getPackageName(), R.layout.widget_recent_books_row);
            // Only the final row has its padding cleared, so any row spacing from the layout is
            // kept between rows but not after the last one.
            if (row == rows - 1) {
                rowViews.setViewPadding(R.id.widget_books_row, 0, 0, 0, 0);
            }
            for (int col = 0; col < columns; col++) {
                int index = row * columns + col;
                // Empty slots in the last row get an INVISIBLE item instead of nothing, so the
                // item still takes up space and the real tiles keep the same column width. In the
                // 5-book example, index 5 becomes a placeholder.
                if (index >= visibleCount) {
                    RemoteViews placeholder = new RemoteViews(context.getPackageName(),
                            R.layout.widget_recent_books_item);
                    placeholder.setViewVisibility(R.id.widget_book_item_root, View.INVISIBLE);
                    rowViews.addView(R.id.widget_books_row, placeholder);
                    continue;
                }
                // Each tile takes two consecutive request codes, one for the tile and one for the
                // play button. For example, widget 5 at index 3 gets 506 and 507.
                RemoteViews item = buildBookItem(context, books.get(index), index, palette, dark, metrics,
                        appWidgetId * 100 + index * 2);
                // In a two-column grid the left tile gets a right padding of 5 dp, rounded to
                // pixels. At density 2 that is 10 px, which forms the gap between columns.
                if (columns == 2 && col == 0) {
                    int margin = Math.round(context.getResources().getDisplayMetrics().density * 5f);
                    item.setViewPadding(R.id.widget_book_item_root, 0, 0, margin, 0);
                }
                rowViews.addView(R.id.widget_books_row, item);
            }
            views.addView(R.id.widget_books_list, rowViews);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static RemoteViews buildBookItem(Context context, BroadcastBook book, int index,
                                             String palette, boolean dark,
                                             WidgetLayoutMetrics metrics, int requestBase) {
        RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.widget_recent_books_item);
        int textColor = resolveTextColor(book, index, palette, dark);
        int bgColor = resolveBackgroundColor(book, index, palette, dark);

        // A 1-pixel-wide bitmap of the target height is set into an image view so the tile takes
        // its height from that content. The height is clamped to at least 1 because
        // Bitmap.createBitmap rejects zero or negative sizes.
        Bitmap heightBitmap = Bitmap.createBitmap(
                1,
                Math.max(metrics.itemHeightPx, 1),
                Bitmap.Config.ARGB_8888);
        item.setImageViewBitmap(R.id.widget_book_item_height, heightBitmap);
        WidgetUiUtils.applyItemBackground(item, R.id.widget_book_item_bg, bgColor);
        item.setTextViewText(R.id.widget_book_title, book.title);
        item.setTextColor(R.id.widget_book_title, textColor);
        // The play icon is tinted with the same colour as the title.
        item.setInt(R.id.widget_book_play, "setColorFilter", textColor);

        // Tapping the tile opens the book's record tab, and tapping the play icon opens the
        // recording screen for that book.
        String bookUrl = "omynote://book?bookId=" + book.id + "&tab=record";
        item.setOnClickPendingIntent(R.id.widget_book_item_root,
                WidgetIntents.deepLink(context, bookUrl, requestBase));

        String recordUrl = "omynote://recording?bookId=" + book.id;
        item.setOnClickPendingIntent(R.id.widget_book_play,
                WidgetIntents.deepLink(context, recordUrl, requestBase + 1));

        return item;
    }

    /**
     * With the rainbow palette, colours cycle by grid position. With a 6-entry array, index 7
     * would use entry 1. Other palettes use the book's own light or dark colour.
     */
    private static int resolveTextColor(BroadcastBook book, int index, String palette, boolean dark) {
        if ("rainbow".equals(palette)) {
            int[] colors = dark ? WidgetConstants.RAINBOW_COLORS_DARK : WidgetConstants.RAINBOW_COLORS;
            return WidgetColorUtils.toColor(colors[index % colors.length]);
        }
        return WidgetColorUtils.toColor(dark ? book.colorDark : book.color);
    }

    /**
     * Uses the same index as resolveTextColor, so a tile's text and background come from matching
     * positions in their rainbow arrays.
     */
    private static int resolveBackgroundColor(BroadcastBook book, int index, String palette, boolean dark) {
        if ("rainbow".equals(palette)) {
            int[] colors = dark ? WidgetConstants.RAINBOW_BG_COLORS_DARK : WidgetConstants.RAINBOW_BG_COLORS;
            return WidgetColorUtils.toColor(colors[index % colors.length]);
        }
        return WidgetColorUtils.toColor(dark ? book.backgroundColorDark : book.backgroundColor);
    }
}
