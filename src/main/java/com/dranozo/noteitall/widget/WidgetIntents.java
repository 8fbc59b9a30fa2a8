/*
 * Builds PendingIntents that open MainActivity on a given deep-link URI when a widget is tapped.
 */
package com.dranozo.noteitall.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dranozo.noteitall.MainActivity;

public final class WidgetIntents {
    private WidgetIntents() {
    }

    public static PendingIntent deepLink(Context context, String deepLink, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLink));
        // NEW_TASK is required to start an activity from outside an activity context; CLEAR_TOP
        // clears activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return activity(context, intent, requestCode, false);
    }

    /**
     * From API 31 one of FLAG_MUTABLE or FLAG_IMMUTABLE must be set; on API 23 to 30
     * FLAG_IMMUTABLE is added only for immutable requests, and older versions get neither.
     */
    private static PendingIntent activity(Context context, Intent intent, int requestCode, boolean mutable) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mutable) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
