/*
 * Bitmap helpers for widget images: decode a Base64 PNG, shrink a bitmap so neither edge exceeds
 * MAX_BITMAP_EDGE_PX, fill a target box centre-cropped with optional zoom, and mask a bitmap to
 * rounded corners. decodeBase64Png passes its result through limitBitmapSize, while
 * scaleCenterCrop and clipRounded draw into a new ARGB_8888 bitmap and leave the input untouched.
 */
package com.dranozo.noteitall.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Base64;

public final class WidgetImageUtils {
    private WidgetImageUtils() {
    }

    public static Bitmap decodeBase64Png(String encoded) {
        if (encoded == null || encoded.length() == 0) {
            return null;
        }
        // Malformed Base64 throws and is caught, giving null; bytes that are not an image make
        // decodeByteArray return null, which limitBitmapSize passes through.
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            return limitBitmapSize(bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap limitBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxEdge = WidgetConstants.MAX_BITMAP_EDGE_PX;
        if (width <= maxEdge && height <= maxEdge) {
            return bitmap;
        }
        // One scale fits both edges inside the cap: 1024x768 gives min(0.5, 0.667) = 0.5 and a
        // 512x384 result; the max(…, 1) keeps a very thin edge from rounding to zero.
        float scale = Math.min((float) maxEdge / width, (float) maxEdge / height);
        int nextWidth = Math.max(Math.round(width * scale), 1);
        int nextHeight = Math.max(Math.round(height * scale), 1);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nextWidth, nextHeight, true);
        // The input is recycled whenever a new bitmap was made, so callers must use only the
        // returned bitmap afterwards.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap scaleCenterCrop(Bitmap bitmap, int outWidth, int outHeight, float zoom) {
        if (bitmap == null || outWidth <= 0 || outHeight <= 0) {
            return bitmap;
        }
        int safeWidth = Math.min(outWidth, WidgetConstants.MAX_BITMAP_EDGE_PX);
        int safeHeight = Math.min(outHeight, WidgetConstants.MAX_BITMAP_EDGE_PX);
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return bitmap;
        }

        // The larger ratio makes the image cover the whole box and zoom below 1 counts as 1. A
        // 400x200 source into 100x100 gives scale 0.5, a 200x100 image shifted left by 50 so its
        // centre stays in view.
        float baseScale = Math.max((float) safeWidth / sourceWidth, (float) safeHeight / sourceHeight);
        float appliedZoom = Math.max(zoom, 1f);
        float scale = baseScale * appliedZoom;

        Bitmap output = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        float left = (safeWidth - sourceWidth * scale) / 2f;
        float top = (safeHeight - sourceHeight * scale) / 2f;
        matrix.postTranslate(left, top);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, matrix, paint);
        return output;
    }

    public static Bitmap clipRounded(Bitmap source, float radiusPx) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The radius is capped at half the shorter edge; the rounded rectangle acts as a mask, and
        // SRC_IN keeps source pixels only where the mask was drawn.
        float maxRadius = Math.min(radiusPx, Math.min(width, height) / 2f);
        canvas.drawRoundRect(new RectF(0, 0, width, height), maxRadius, maxRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return output;
    }
}
