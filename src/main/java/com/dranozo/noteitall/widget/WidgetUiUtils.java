/*
 * Theme colours and drawing helpers for widget RemoteViews. isDarkMode reads the night bits of the
 * current configuration, and each colour getter takes that boolean and returns its light or dark
 * constant. The apply methods put a rounded drawable on an image view and tint it;
 * clipRoundedSharp copies a bitmap through a rounded clip path.
 */
package com.dranozo.noteitall.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dranozo.noteitall.R;

public final class WidgetUiUtils {
    public static final float ROOT_CORNER_RADIUS_DP = 16f;
    public static final float ITEM_CORNER_RADIUS_DP = 11f;

    private static final int BG_SURFACE_LIGHT = 0xFFFFFFFF;
    private static final int BG_SURFACE_DARK = 0xFF1A1A1A;

    private static final int TEXT_SHADOW_LIGHT = 0xFF656A7E;
    private static final int TEXT_SHADOW_DARK = 0xFFF1F2F4;

    private static final int TEXT_FOURTH_LIGHT = 0xFFB0B2C4;
    private static final int TEXT_FOURTH_DARK = 0xFF73788D;

    private static final int CONTRAST_LIGHT = 0xFFD04A85;
    private static final int CONTRAST_DARK = 0xFFCF4883;

    private static final int TEXT_TERTIARY_LIGHT = 0xFF959BB3;
    private static final int TEXT_TERTIARY_DARK = 0xFF9EA2B0;

    private static final int BG_APP_LIGHT = 0xFFFAFBFF;
    private static final int BG_APP_DARK = 0xFF1A1A1A;

    private WidgetUiUtils() {
    }

    public static boolean isDarkMode(Context context) {
        // Only UI_MODE_NIGHT_YES counts as dark; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // give the light palette.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Gives the same value as backgroundColor for either theme.
     */
    public static int surfaceColor(boolean dark) {
        return backgroundColor(dark);
    }

    public static int backgroundColor(boolean dark) {
        return dark ? BG_SURFACE_DARK : BG_SURFACE_LIGHT;
    }

    public static int contrastColor(boolean dark) {
        return dark ? CONTRAST_DARK : CONTRAST_LIGHT;
    }

    public static int textQuaternaryColor(boolean dark) {
        return dark ? TEXT_FOURTH_DARK : TEXT_FOURTH_LIGHT;
    }

    public static int textTertiaryColor(boolean dark) {
        return dark ? TEXT_TERTIARY_DARK : TEXT_TERTIARY_LIGHT;
    }

    public static int quoteBodyColor(boolean dark) {
        return dark ? TEXT_SHADOW_DARK : TEXT_SHADOW_LIGHT;
    }

    public static int todayRecordBackgroundColor(boolean dark) {
        return dark ? BG_APP_DARK : BG_APP_LIGHT;
    }

    public static void applyRootBackground(Context context, RemoteViews views, int viewId, Bundle options, int color) {
        // The drawable supplies the rounded shape and the colour filter tints it, so viewId must
        // name an ImageView, which has setColorFilter(int).
        views.setImageViewResource(viewId, R.drawable.widget_rounded_surface);
        views.setInt(viewId, "setColorFilter", color);
    }

    public static void applyItemBackground(RemoteViews views, int viewId, int color) {
        views.setImageViewResource(viewId, R.drawable.widget_rounded_item);
        views.setInt(viewId, "setColorFilter", color);
    }

    public static Bitmap clipRoundedSharp(Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // The radius is capped at half the shorter edge, then the path is inset half a pixel per
        // side with its radius cut by the same amount: a 100x60 bitmap with radius 40 gets 30,
        // drawn as 29.5 on bounds 0.5 to 99.5 by 0.5 to 59.5.
        float maxRadius = Math.min(radius, Math.min(width, height) / 2f);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Path path = new Path();
        RectF bounds = new RectF(0.5f, 0.5f, width - 0.5f, height - 0.5f);
        path.addRoundRect(bounds, Math.max(0f, maxRadius - 0.5f), Math.max(0f, maxRadius - 0.5f), Path.Direction.CW);
        // Pixels outside the clip are never drawn, so they keep the new bitmap's transparent fill.
        canvas.clipPath(path);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setDither(true);
        canvas.drawBitmap(source, 0, 0, paint);
        return output;
    }
}
