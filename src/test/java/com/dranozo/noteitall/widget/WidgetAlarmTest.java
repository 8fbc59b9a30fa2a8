/*
 * Checks the alarms that keep widgets current. Placing quote and today widgets schedules a quote
 * refresh after the stored interval and a today reset at the next local 04:00. Firing either alarm
 * redraws its widgets and sets it again, and disabling the providers cancels both. The helpers
 * find a scheduled alarm by the action of its pending intent and shift the default time zone to
 * fake the local hour; alarmAt and localHour are also used by the data-push and rules tests.
 */
package com.dranozo.noteitall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.dranozo.noteitall.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetAlarmTest {
    private static final long MINUTE = 60_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BroadcastDataStore store = new BroadcastDataStore(app);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * Returns the first scheduled alarm whose saved intent has the action, or null when none does;
     * the cancel checks rely on that null.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * A throwaway instance only gives access to the current application's shadow alarm manager; a
     * NullPointerException follows when no alarm has the action.
     */
    static long alarmAt(String action) {
        return new WidgetAlarmTest().alarm(action).triggerAtTime;
    }

    /** Moves the default time zone so that the local time now is hour:mm. Robolectric resets it. */
    static void localHour(int hour) {
        // Only the hour moves, and the minutes stay as they are. At 10:30 UTC, localHour(2) gives
        // offset -8, formatted by %+03d as -08, so the zone is GMT-08:00 and local time reads
        // 02:30.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void placedWidgetsSetAlarmsThatRedrawThemAndDisablingCancels() throws Exception {
        store.mergeFromJson(new JSONObject("{\"quotesFreq\":30,\"quotes\":[{\"quote\":\"Old\"}]}"));
        int quote = widgets.createWidget(QuoteMediumWidget.class, R.layout.widget_quote);
        int today = widgets.createWidget(TodayRecordWidget.class, R.layout.widget_today_record);
        // The 5-second tolerance absorbs the time between scheduling and this check.
        assertEquals(System.currentTimeMillis() + 30 * MINUTE, alarmAt(WidgetConstants.ACTION_REFRESH_QUOTES), 5_000L);
        Calendar reset = Calendar.getInstance();
        reset.setTimeInMillis(alarmAt(WidgetConstants.ACTION_REFRESH_TODAY));
        // %tT.%<tL formats the same calendar as HH:MM:SS.mmm, so the reset must fall exactly on
        // 04:00.
        assertEquals("04:00:00.000", String.format(Locale.US, "%tT.%<tL", reset));
        long ahead = reset.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 24 * 60 * MINUTE);

        // The new quote is stored before the alarm fires, so the redraw has to reread the store.
        store.mergeFromJson(new JSONObject("{\"quotes\":[{\"quote\":\"New\"}]}"));
        alarms.fireAlarm(alarm(WidgetConstants.ACTION_REFRESH_QUOTES));
        alarms.fireAlarm(alarm(WidgetConstants.ACTION_REFRESH_TODAY));
        // Running the main looper delivers the broadcasts the fired alarms queued, so the
        // receivers redraw and reschedule.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarm(WidgetConstants.ACTION_REFRESH_QUOTES));
        assertNotNull(alarm(WidgetConstants.ACTION_REFRESH_TODAY));
        // The first reload broadcast to TodayRecordWidget must name the placed widget's id.
        assertEquals(today, WidgetRenderTest.reloadsOf(TodayRecordWidget.class).get(0)
                .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        assertEquals("New", WidgetRenderTest.text(WidgetRenderTest.redrawn(QuoteMediumWidget.class, quote),
                R.id.widget_quote_text));

        // The disabled broadcast goes straight to each provider, and both alarms must be gone
        // afterwards.
        new QuoteMediumWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        new TodayRecordWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarm(WidgetConstants.ACTION_REFRESH_QUOTES));
        assertNull(alarm(WidgetConstants.ACTION_REFRESH_TODAY));
    }

    /**
     * write replaces the stored data, so only the given key counts. An empty argument stores {}.
     * The result is the alarm's distance from now in whole minutes.
     */
    private long quoteIntervalFor(String quotesFreq) throws Exception {
        store.write(new JSONObject("{" + quotesFreq + "}"));
        long before = System.currentTimeMillis();
        WidgetAlarmScheduler.scheduleQuoteRefresh(app);
        return Math.round((alarmAt(WidgetConstants.ACTION_REFRESH_QUOTES) - before) / (double) MINUTE);
    }

    @Test
    public void quoteIntervalHasFloorAndDefault() throws Exception {
        // Intervals below 15 are raised to 15. A missing, zero or negative quotesFreq falls back
        // to 1440 minutes, one day.
        assertEquals(15, quoteIntervalFor("\"quotesFreq\":5"));
        assertEquals(45, quoteIntervalFor("\"quotesFreq\":45"));
        assertEquals(1440, quoteIntervalFor(""));
        assertEquals(1440, quoteIntervalFor("\"quotesFreq\":0"));
        assertEquals(1440, quoteIntervalFor("\"quotesFreq\":-3"));
    }

    @Test
    public void todayResetIsTheNext4am() {
        // At local 02:mm the next 04:00 is the same day, 1 to 2 hours ahead. At 12:mm it is the
        // next day, 15 to 16 hours ahead.
        localHour(2);
        WidgetAlarmScheduler.scheduleTodayReset(app);
        long ahead = alarmAt(WidgetConstants.ACTION_REFRESH_TODAY) - System.currentTimeMillis();
        assertTrue(ahead > 60 * MINUTE && ahead <= 120 * MINUTE);

        localHour(12);
        WidgetAlarmScheduler.scheduleTodayReset(app);
        ahead = alarmAt(WidgetConstants.ACTION_REFRESH_TODAY) - System.currentTimeMillis();
        assertTrue(ahead > 15 * 60 * MINUTE && ahead <= 16 * 60 * MINUTE);
    }
}
