/*
 * Forwards in-process update broadcasts to WidgetHelper. One static receiver is registered with
 * LocalBroadcastManager for UPDATE_DATA_EVENT; register does nothing when already registered and
 * unregister does nothing when not. Both are synchronized on the class because they share the
 * static fields.
 */
package com.dranozo.noteitall.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class WidgetUpdateReceiver extends BroadcastReceiver {
    private static WidgetUpdateReceiver instance;
    private static boolean registered;

    public static synchronized void register(Context context) {
        if (registered) {
            return;
        }
        instance = new WidgetUpdateReceiver();
        IntentFilter filter = new IntentFilter(WidgetConstants.UPDATE_DATA_EVENT);
        // The application context is used so register and unregister reach the same
        // LocalBroadcastManager whatever context callers pass.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(instance, filter);
        registered = true;
    }

    public static synchronized void unregister(Context context) {
        if (!registered || instance == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(instance);
        instance = null;
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !WidgetConstants.UPDATE_DATA_EVENT.equals(intent.getAction())) {
            return;
        }
        // Extras may be null here; handleUpdateData catches any exception this causes.
        WidgetHelper.handleUpdateData(context, intent.getExtras());
    }
}
