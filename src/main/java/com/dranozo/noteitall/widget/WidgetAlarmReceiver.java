package com.dranozo.noteitall.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the one-shot alarms set by WidgetAlarmScheduler. The providers' update pass sets the
 * next alarm.
 */
public class WidgetAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (WidgetConstants.ACTION_REFRESH_QUOTES.equals(intent.getAction())) {
            WidgetHelper.reloadQuotes(context);
        } else if (WidgetConstants.ACTION_REFRESH_TODAY.equals(intent.getAction())) {
            WidgetHelper.reloadToday(context);
        }
    }
}
