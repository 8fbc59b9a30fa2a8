/*
 * Routes fresh data to the home-screen widgets. handleUpdateData merges a Bundle into
 * BroadcastDataStore, then asks every widget provider to redraw, then reschedules alarms through
 * WidgetAlarmScheduler. reloadWidget asks one provider class to update by broadcasting
 * ACTION_APPWIDGET_UPDATE with its placed instance ids. reloadAllWidgets, reloadQuotes and
 * reloadToday group those calls for all seven providers, the three quote sizes, or the today
 * widget.
 */
package com.dranozo.noteitall.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WidgetHelper {
    private static final String TAG = "WidgetHelper";

    public static void handleUpdateData(Context context, Bundle extras) {
        // A failure at any step is logged and swallowed and the steps after it are skipped, so
        // callers such as the receiver never see an exception.
        try {
            new BroadcastDataStore(context).mergeFromBundle(extras);
            reloadAllWidgets(context);
            WidgetAlarmScheduler.rescheduleAll(context);
        } catch (Exception e) {
            Log.e(TAG, "handleUpdateData failed", e);
        }
    }

    public static void reloadAllWidgets(Context context) {
        reloadWidget(context, RecentBooksSmallWidget.class);
        reloadWidget(context, RecentBooksMediumWidget.class);
        reloadWidget(context, RecentBooksLargeWidget.class);
        reloadWidget(context, TodayRecordWidget.class);
        reloadWidget(context, QuoteSmallWidget.class);
        reloadWidget(context, QuoteMediumWidget.class);
        reloadWidget(context, QuoteLargeWidget.class);
    }

    public static void reloadQuotes(Context context) {
        reloadWidget(context, QuoteSmallWidget.class);
        reloadWidget(context, QuoteMediumWidget.class);
        reloadWidget(context, QuoteLargeWidget.class);
    }

    public static void reloadToday(Context context) {
        reloadWidget(context, TodayRecordWidget.class);
    }

    public static void reloadWidget(Context context, Class<?> cls) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, cls));
            // With no placed instances the broadcast would reach nothing, so it is skipped.
            if (ids.length == 0) {
                return;
            }
            Intent intent = new Intent(context, cls);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "reloadWidget failed: " + cls.getSimpleName(), e);
        }
    }
}
