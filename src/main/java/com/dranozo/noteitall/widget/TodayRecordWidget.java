/*
 * Renders the today-record widget as one full-size image. The image is a stored base64 PNG when
 * the store says the record is for today, a fixed zero-state drawable when it is not, and a
 * placeholder when neither yields a bitmap. The image is scaled and cropped to the widget's
 * minimum size, then its corners are clipped. onUpdate and onEnabled arm a daily reset alarm, and
 * onDisabled cancels it.
 */
package com.dranozo.noteitall.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.dranozo.noteitall.R;

import org.json.JSONObject;

public class TodayRecordWidget extends AppWidgetProvider {
    private static final String TAG = "TodayRecordWidget";

    /**
     * Each id is rendered in its own try. The daily reset alarm is re-armed after each update
     * pass.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                Log.e(TAG, "onUpdate failed for " + appWidgetId, e);
            }
        }
        WidgetAlarmScheduler.scheduleTodayReset(context);
    }

    @Override
    public void onEnabled(Context context) {
        WidgetAlarmScheduler.scheduleTodayReset(context);
    }

    @Override
    public void onDisabled(Context context) {
        WidgetAlarmScheduler.cancelTodayReset(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        try {
            updateWidget(context, appWidgetManager, appWidgetId);
        } catch (Exception e) {
            Log.e(TAG, "onAppWidgetOptionsChanged failed", e);
        }
    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        BroadcastDataStore store = new BroadcastDataStore(context);
        JSONObject data = store.read();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_today_record);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        boolean dark = WidgetUiUtils.isDarkMode(context);

        // Pixel size is dp × density, rounded, then clamped. For example, 110 dp at density 3
        // gives 330 px.
        float density = context.getResources().getDisplayMetrics().density;
        // If the host supplies no size options, 110 dp is assumed for both sides.
        int minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110);
        int minHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        // 位图边长限制在 1..512 px
        int widthPx = Math.min(Math.max(Math.round(minWidthDp * density), 1),
                WidgetConstants.MAX_BITMAP_EDGE_PX);
        int heightPx = Math.min(Math.max(Math.round(minHeightDp * density), 1),
                WidgetConstants.MAX_BITMAP_EDGE_PX);
        float radiusPx = WidgetUiUtils.ROOT_CORNER_RADIUS_DP * density;

        WidgetUiUtils.applyRootBackground(context, views, R.id.widget_today_record_bg, options,
                WidgetUiUtils.todayRecordBackgroundColor(dark));

        // An out-of-date record shows the zero drawable even if old image data is still stored. A
        // current record decodes the stored image only when the base64 text is non-empty.
        boolean isToday = store.isTodayRecordCurrent(data);
        String base64 = store.getTodayRecordImage(data);
        Bitmap bitmap = null;
        if (!isToday) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_today_zero);
        } else if (base64 != null && base64.length() > 0) {
            bitmap = WidgetImageUtils.decodeBase64Png(base64);
        }
        // Covers a current record with no image, and any decode that returns null.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_today_placeholder);
        }

        if (bitmap != null) {
            // The bitmap is cropped to the widget's pixel size and its corners are clipped with
            // the root corner radius, so the image matches the background shape.
            Bitmap prepared = WidgetImageUtils.scaleCenterCrop(bitmap, widthPx, heightPx, 1.02f);
            Bitmap clipped = WidgetUiUtils.clipRoundedSharp(prepared, radiusPx);
            // Only the intermediate scaled bitmap is recycled, and only when it is neither the
            // source nor the bitmap handed to the views.
            if (prepared != null && prepared != bitmap && prepared != clipped) {
                prepared.recycle();
            }
            views.setImageViewBitmap(R.id.widget_today_record_chart, clipped);
        }

        views.setOnClickPendingIntent(R.id.widget_today_record_root,
                WidgetIntents.deepLink(context, "omynote://widget?id=todayRecord", appWidgetId));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
