/*
 * Bitmap helpers for widget backgrounds. One helper draws a filled rounded rectangle of a given
 * colour and size, and the other forwards corner clipping to WidgetUiUtils.
 */
package com.dranozo.noteitall.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 小组件切角入口，统一委托 {@link WidgetUiUtils#clipRoundedSharp}。
 */
public final class WidgetBitmapUtils {
    private WidgetBitmapUtils() { }

    /**
     * Width and height are clamped to at least 1, and the radius to half the shorter side. For
     * example, 100×40 with radius 30 gives r = 20.
     */
    public static Bitmap createRoundedBitmap(int color, int width, int height, float radiusPx) {
        int w = Math.max(width, 1);
        int h = Math.max(height, 1);
        float r = Math.min(radiusPx, Math.min(w, h) / 2f);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setDither(true);

        Path path = new Path();
        RectF rect = new RectF(0.5f, 0.5f, w - 0.5f, h - 0.5f);
        // The rectangle is inset half a pixel so the anti-aliased edge stays inside the bitmap.
        // The radius shrinks to match: in the 100×40 example, insetR = min(19.5, 39/2) = 19.5.
        float insetR = Math.max(0f, Math.min(r - 0.5f, Math.min(rect.width(), rect.height()) / 2f));
        path.addRoundRect(rect, insetR, insetR, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    public static Bitmap clipRoundedSharp(Bitmap source, float radiusPx) {
        return WidgetUiUtils.clipRoundedSharp(source, radiusPx);
    }
}
