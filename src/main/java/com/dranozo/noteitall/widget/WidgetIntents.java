package com.dranozo.noteitall.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dranozo.noteitall.MainActivity;

public final class WidgetIntents {
    /**
     * These flag bits are defined here rather than read from PendingIntent, so their values must
     * match the platform's.
     */
    private static final int FLAG_MUTABLE = 33554432;
    private static final int FLAG_IMMUTABLE = 67108864;

    private WidgetIntents() {
    }

    /**
     * Opens MainActivity with the link as data. CLEAR_TOP drops activities above an existing
     * MainActivity instead of stacking another.
     */
    public static PendingIntent deepLink(Context context, String deepLink, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLink));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return activity(context, intent, requestCode, false);
    }

    private static PendingIntent activity(Context context, Intent intent, int requestCode, boolean mutable) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31 a PendingIntent must state its mutability, so one of the two flags is always
        // set there.
        if (Build.VERSION.SDK_INT >= 31) {
            flags |= mutable ? FLAG_MUTABLE : FLAG_IMMUTABLE;
        } else if (Build.VERSION.SDK_INT >= 23 && !mutable) {
            flags |= FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
