/*
 * Chooses the stored quote to display and turns its light markdown into plain text or styled text.
 * Quotes are stored as a list of days, each a list of quote objects; normalizeDays folds the other
 * accepted shapes into that form. pick chooses a day from the number of whole days since
 * quotesUpdatedAt, cycling through the list, then a random quote from that day.
 */
package com.dranozo.noteitall.widget;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QuotePicker {
    private static final Random RANDOM = new Random();

    private QuotePicker() {
    }

    public static BroadcastQuote pick(JSONObject json) {
        JSONArray days = normalizeDays(json.optJSONArray("quotes"));
        if (days == null || days.length() == 0) return null;

        long quotesUpdatedAt = json.optLong("quotesUpdatedAt", 0);
        int dayOfRefresh = 0;
        if (quotesUpdatedAt > 0) {
            // Example: updated 50 hours ago gives 2 days, so with 3 stored days the third is
            // chosen; after 4 days it wraps to the second. A future timestamp gives a negative
            // count and stays on the first day.
            dayOfRefresh = (int) ((System.currentTimeMillis() - quotesUpdatedAt) / 1000 / 3600 / 24);
        }

        int dayOfCycle = 0;
        if (dayOfRefresh > 0) {
            dayOfCycle = dayOfRefresh % days.length();
        }
        if (dayOfCycle < 0 || dayOfCycle >= days.length()) {
            dayOfCycle = 0;
        }

        // When the chosen day is empty or not an array, the first non-empty day is used instead.
        JSONArray quotes = days.optJSONArray(dayOfCycle);
        if (quotes == null || quotes.length() == 0) {
            for (int i = 0; i < days.length(); i++) {
                quotes = days.optJSONArray(i);
                if (quotes != null && quotes.length() > 0) break;
            }
        }
        if (quotes == null || quotes.length() == 0) return null;

        // If that element is not an object, optJSONObject gives null and fromJson returns null.
        int index = RANDOM.nextInt(quotes.length());
        return BroadcastQuote.fromJson(quotes.optJSONObject(index));
    }

    /**
     * The shape is judged from the first element only. An array of day objects with "quotes"
     * becomes their inner arrays (the input is returned unchanged if none have one); a flat array
     * of quote objects becomes a single day; anything else, such as an array of arrays, is
     * returned as is.
     */
    static JSONArray normalizeDays(JSONArray days) {
        if (days == null || days.length() == 0) return days;
        Object first = days.opt(0);
        if (!(first instanceof JSONObject)) return days;

        if (((JSONObject) first).has("quotes")) {
            JSONArray result = new JSONArray();
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.optJSONObject(i);
                if (day == null) continue;
                JSONArray quotes = day.optJSONArray("quotes");
                if (quotes != null) {
                    result.put(quotes);
                }
            }
            return result.length() > 0 ? result : days;
        }

        JSONArray result = new JSONArray();
        JSONArray singleDay = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            JSONObject quote = days.optJSONObject(i);
            if (quote != null && quote.has("quote")) {
                singleDay.put(quote);
            }
        }
        if (singleDay.length() > 0) {
            result.put(singleDay);
            return result;
        }

        return days;
    }

    /**
     * Keeps the text inside the markers: "**a** and [t](u)" becomes "a and t". Bold is stripped
     * before italic so "**" is not read as two single-star markers.
     */
    public static String plainText(String text) {
        if (text == null) return "";
        return text
            .replaceAll("\\*\\*(.+?)\\*\\*", "$1")
            .replaceAll("\\*(.+?)\\*", "$1")
            .replaceAll("`(.+?)`", "$1")
            .replaceAll("\\[(.+?)]\\(.+?\\)", "$1")
            .trim();
    }

    /**
     * &, < and > are escaped first, with & before the others so the new entities are not escaped
     * again, and literal angle brackets in a quote show as text; only b, i, tt and br tags are
     * then added, and links keep just their label.
     */
    public static Spanned toHtml(String text) {
        if (text == null) return Html.fromHtml("");
        String html = text
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>")
            .replaceAll("\\*(.+?)\\*", "<i>$1</i>")
            .replaceAll("`(.+?)`", "<tt>$1</tt>")
            .replaceAll("\\[(.+?)]\\(.+?\\)", "$1")
            .replace("\n", "<br/>");
        // On API 24 and later the legacy mode gives the same parsing as the older one-argument
        // call, which is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        //noinspection deprecation
        return Html.fromHtml(html);
    }
}
