/*
 * Schedules and cancels the two one-shot broadcast alarms that drive widget refreshes: one for
 * quotes and one for the daily today-record reset. Each schedule call cancels the matching alarm
 * and then sets a new one, so at most one of each is pending. Both alarms target
 * WidgetAlarmReceiver with separate actions and request codes. rescheduleAll re-arms both after
 * new data is merged.
 */
package com.dranozo.noteitall.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public final class WidgetAlarmScheduler {
    private static final String TAG = "WidgetAlarmScheduler";
    /**
     * Distinct request codes, together with distinct actions, keep the two alarms' PendingIntents
     * separate.
     */
    private static final int REQ_QUOTES = 71001;
    private static final int REQ_TODAY = 71002;

    private WidgetAlarmScheduler() {
    }

    public static void scheduleQuoteRefresh(Context context) {
        try {
            BroadcastDataStore store = new BroadcastDataStore(context);
            // quotesFreq is in minutes and defaults to 1440, which is one day. A zero or negative
            // value also falls back to 1440.
            int freqMinutes = store.read().optInt("quotesFreq", 1440);
            // The 60L forces long arithmetic. For example, 1440 minutes becomes 86,400,000 ms, and
            // a setting of 5 minutes gives 300,000 ms, which is then raised to the floor.
            long interval = (freqMinutes > 0 ? freqMinutes : 1440) * 60L * 1000L;
            // 最短刷新间隔 15 分钟
            long minInterval = 900000L;
            if (interval < minInterval) {
                interval = minInterval;
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                return;
            }
            PendingIntent pi = quotePendingIntent(context);
            long triggerAt = System.currentTimeMillis() + interval;
            // Cancelling before setting replaces any earlier pending quote alarm. RTC alarms fire
            // on wall-clock time but do not wake the device.
            am.cancel(pi);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC, triggerAt, pi);
            } else {
                am.set(AlarmManager.RTC, triggerAt, pi);
            }
        } catch (Exception e) {
            Log.e(TAG, "scheduleQuoteRefresh failed", e);
        }
    }

    public static void cancelQuoteRefresh(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(quotePendingIntent(context));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * For example, a call at 03:59 targets 04:00 today, while a call at 04:00 exactly or at 10:00
     * targets 04:00 tomorrow. Any failure, such as the alarm service rejecting an exact alarm, is
     * logged rather than thrown.
     */
    public static void scheduleTodayReset(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                return;
            }
            // 每天凌晨 4 点重置
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 4);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
            PendingIntent pi = todayPendingIntent(context);
            am.cancel(pi);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC, cal.getTimeInMillis(), pi);
            } else {
                am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
            }
        } catch (Exception e) {
            Log.e(TAG, "scheduleTodayReset failed", e);
        }
    }

    public static void cancelTodayReset(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(todayPendingIntent(context));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called after new data is merged, so the quote interval is recomputed from the latest
     * quotesFreq.
     */
    public static void rescheduleAll(Context context) {
        scheduleQuoteRefresh(context);
        scheduleTodayReset(context);
    }

    /**
     * Built the same way on every call, so the intent created in cancel matches the one that was
     * scheduled.
     */
    private static PendingIntent quotePendingIntent(Context context) {
        Intent intent = new Intent(context, WidgetAlarmReceiver.class);
        intent.setAction(WidgetConstants.ACTION_REFRESH_QUOTES);
        return PendingIntent.getBroadcast(context, REQ_QUOTES, intent, pendingFlags());
    }

    private static PendingIntent todayPendingIntent(Context context) {
        Intent intent = new Intent(context, WidgetAlarmReceiver.class);
        intent.setAction(WidgetConstants.ACTION_REFRESH_TODAY);
        return PendingIntent.getBroadcast(context, REQ_TODAY, intent, pendingFlags());
    }

    /**
     * FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents on newer platform
     * targets. FLAG_UPDATE_CURRENT reuses any matching intent.
     */
    private static int pendingFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
