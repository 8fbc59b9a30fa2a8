/*
 * Covers both ways that data reaches the widget store, and BroadcastDataStore's merge rules. The
 * web layer calls the WidgetBridge plug-in through Cordova's prompt bridge, and a native sender
 * broadcasts updateData through LocalBroadcastManager to the receiver that MainActivity registers.
 * Either path merges into the stored JSON, redraws the quote widget and sets the quote alarm from
 * the new interval. The remaining tests check which keys a merge keeps, replaces or rejects, and
 * what an unreadable file reads as.
 */
package com.dranozo.noteitall.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.dranozo.noteitall.MainActivity;
import com.dranozo.noteitall.MainActivityTest;
import com.dranozo.noteitall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WidgetDataPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BroadcastDataStore store = new BroadcastDataStore(app);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * The widget is placed before each update, so the update has a widget to reload.
     */
    private int placeQuoteWidget() {
        return widgets.createWidget(QuoteSmallWidget.class, R.layout.widget_quote);
    }

    private static String shownQuote(int widgetId) throws Exception {
        return WidgetRenderTest.text(WidgetRenderTest.redrawn(QuoteSmallWidget.class, widgetId),
                R.id.widget_quote_text);
    }

    /** Plays the web page's side of Cordova's prompt bridge. */
    private static String prompt(WebView webView, String message, String defaultValue) {
        // The listener does nothing; only the string result of the prompt is read.
        JsPromptResult result = new JsPromptResult(r -> { });
        ShadowWebView page = shadowOf(webView);
        // Cordova's web chrome client handles these prompts. A gap_init default opens the bridge
        // and answers with the secret, and a gap_poll default carrying that secret answers with
        // the queued plug-in results.
        page.getWebChromeClient().onJsPrompt(webView, page.getLastLoadedUrl(), message, defaultValue, result);
        return result.getStringResult();
    }

    @Test
    public void webLayerUpdateDataMergesReloadsReschedulesAndAnswers() throws Exception {
        int widget = placeQuoteWidget();
        MainActivity activity = MainActivityTest.start(new Intent(app, MainActivity.class));
        WebView webView = activity.findViewById(100);
        // The page opens the bridge in polling mode, as cordova.js does.
        String secret = prompt(webView, "", "gap_init:0");
        PluginManager plugins = MainActivityTest.plugins(activity);

        // The arguments are a JSON array holding one JSON string, so the plug-in receives the data
        // as text and must parse it itself.
        plugins.exec("WidgetBridge", "updateData", "cb1",
                "[\"{\\\"quotesFreq\\\":30,\\\"quotes\\\":[{\\\"quote\\\":\\\"Pushed\\\"}]}\"]");
        // Text that is not JSON must fail only its own callback, cb2, and leave cb1's merge
        // standing.
        plugins.exec("WidgetBridge", "updateData", "cb2", "[\"{not json\"]");
        CordovaPlugin bridge = plugins.getPlugin("WidgetBridge");
        ExecutorService pool = bridge.cordova.getThreadPool();
        // shutdown lets awaitTermination return once both queued calls finish; the loop gives up
        // after 1000 rounds of 10 ms, about 10 seconds.
        pool.shutdown();
        // The merge runs on Cordova's pool; its broadcasts need the main looper meanwhile.
        for (int i = 0; i < 1000 && !pool.awaitTermination(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        String answers = prompt(webView, "", "gap_poll:" + secret);
        // Each answer starts with a code and then the callback id: S01 marks cb1 as a success and
        // F09 marks cb2 as a failure. Passing answers as the message shows the whole poll text
        // when a check fails.
        assertTrue(answers, answers.contains("S01 cb1 "));
        assertTrue(answers, answers.contains("F09 cb2 "));
        JSONObject stored = store.read();
        assertEquals(30, stored.getInt("quotesFreq"));
        // A flat quote list is stored as a list of days, so the pushed quote sits at day 0, item
        // 0.
        assertEquals("Pushed", stored.getJSONArray("quotes").getJSONArray(0).getJSONObject(0).getString("quote"));
        assertEquals("Pushed", shownQuote(widget));
        assertEquals(System.currentTimeMillis() + 30 * 60_000L,
                WidgetAlarmTest.alarmAt(WidgetConstants.ACTION_REFRESH_QUOTES), 5_000L);

        // An unknown action returns false, which Cordova reports to the page as an invalid action.
        assertFalse(bridge.execute("refresh", new JSONArray(), null));
    }

    @Test
    public void nativeBroadcastAfterStartMergesAndReloads() throws Exception {
        // Earlier tests' application may still hold the static receiver and manager.
        WidgetUpdateReceiver.unregister(app);
        Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        int widget = placeQuoteWidget();
        MainActivityTest.start(new Intent(app, MainActivity.class));

        Bundle book = new Bundle();
        book.putString("id", "b1");
        book.putString("title", "Book");
        // The colours arrive as a double and a long and are stored as the ints colorDark and
        // backgroundColorDark, so the merge converts numeric types and renames these keys.
        book.putDouble("color", 5.0);
        book.putLong("backgroundColor", 7L);
        Bundle quote = new Bundle();
        quote.putString("quote", "Native");
        Bundle extras = new Bundle();
        extras.putParcelableArray("recentBooks", new Parcelable[] {book});
        extras.putParcelableArray("quotes", new Parcelable[] {quote});
        extras.putString("todayRecordDate", "2026/01/02");
        extras.putInt("quotesFreq", 20);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("updateData").putExtras(extras));
        // LocalBroadcastManager delivers on the main looper, so idling runs the receiver, the
        // merge and the widget reload.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject stored = store.read();
        JSONObject storedBook = stored.getJSONArray("recentBooks").getJSONObject(0);
        assertEquals("Book", storedBook.getString("title"));
        assertEquals(5, storedBook.getInt("colorDark"));
        assertEquals(7, storedBook.getInt("backgroundColorDark"));
        assertEquals("2026/01/02", stored.getString("todayRecordDate"));
        assertEquals(20, stored.getInt("quotesFreq"));
        assertEquals("Native", shownQuote(widget));
    }

    @Test
    public void mergeKeepsAbsentKeysAndTreatsNullBySource() throws Exception {
        // A JSON null leaves the stored value in place, and keys missing from an update are kept.
        // A null string in a Bundle instead stores an empty string, and quotesFreq from the
        // earlier merge survives.
        store.mergeFromJson(new JSONObject("{\"todayRecordDesc\":\"5 分钟\",\"recentBooksPalette\":\"rainbow\"}"));
        store.mergeFromJson(new JSONObject("{\"todayRecordDesc\":null,\"quotesFreq\":60}"));
        assertEquals("5 分钟", store.read().getString("todayRecordDesc"));
        assertEquals("rainbow", store.read().getString("recentBooksPalette"));

        Bundle nullDesc = new Bundle();
        nullDesc.putString("todayRecordDesc", null);
        store.mergeFromBundle(nullDesc);
        assertEquals("", store.read().getString("todayRecordDesc"));
        assertEquals(60, store.read().getInt("quotesFreq"));
    }

    @Test
    public void quotesJsonWinsOverQuotesUnlessEmpty() throws Exception {
        // When a merge has both, the quotes from the quotesJson text win over the quotes array.
        // After a Bundle with an empty quotesJson and an empty quotes array, the pick is still A
        // and no quotesJson key is stored.
        store.mergeFromJson(new JSONObject("{\"quotesJson\":\"[{\\\"quote\\\":\\\"A\\\"}]\","
                + "\"quotes\":[{\"quote\":\"B\"}]}"));
        assertEquals("A", QuotePicker.pick(store.read()).quote);

        Bundle empty = new Bundle();
        empty.putString("quotesJson", "");
        empty.putParcelableArray("quotes", new Parcelable[0]);
        JSONObject merged = store.mergeFromBundle(empty);
        assertEquals("A", QuotePicker.pick(merged).quote);
        assertFalse(merged.has("quotesJson"));
    }

    @Test
    public void badValueAbortsMergeAndUnreadableFileReadsEmpty() throws Exception {
        // With no data file yet, read gives an empty object.
        assertEquals(0, store.read().length());
        store.mergeFromJson(new JSONObject("{\"quotesFreq\":30}"));
        // A non-numeric quotesFreq throws JSONException and drops the whole update, so
        // todayRecordDate from the same object is not stored either.
        try {
            store.mergeFromJson(new JSONObject("{\"todayRecordDate\":\"2026/01/02\",\"quotesFreq\":\"often\"}"));
            fail("merged a quotesFreq that is no number");
        } catch (org.json.JSONException expected) {
        }
        assertNull(store.read().optString("todayRecordDate", null));

        // Overwrites the data file in the app's files directory with invalid JSON; read then gives
        // an empty object instead of throwing.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), WidgetConstants.DATA_FILE_NAME))) {
            out.write("{broken".getBytes("UTF-8"));
        }
        assertEquals(0, store.read().length());
    }
}
