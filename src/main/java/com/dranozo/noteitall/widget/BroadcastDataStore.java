/*
 * Keeps all widget data as one JSON object in a file under the app's internal files directory,
 * named by WidgetConstants.DATA_FILE_NAME. Each merge method reads the stored object, overwrites
 * only the keys present in the incoming Bundle or JSONObject, normalizes quotes through
 * QuotePicker.normalizeDays, stamps quotesUpdatedAt, writes the whole object back and returns it.
 * The getters take such an object and supply a default for each absent key.
 */
package com.dranozo.noteitall.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastDataStore {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context context;

    public BroadcastDataStore(Context context) {
        // Holding the application context keeps a long-lived store from pinning an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns an empty object, never null, for a missing file, an empty file, a read error or
     * invalid JSON, so stored data that fails to parse looks like no data.
     */
    public JSONObject read() {
        try {
            File file = getDataFile();
            if (!file.exists()) {
                return new JSONObject();
            }

            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped, which is harmless because write stores
                // JSONObject.toString output, where newlines inside strings are escaped.
                builder.append(line);
            }
            reader.close();
            if (builder.length() == 0) {
                return new JSONObject();
            }
            return new JSONObject(builder.toString());
        } catch (Exception error) {
            return new JSONObject();
        }
    }

    /**
     * Replaces the whole file, creating parent directories first; I/O errors propagate to the
     * caller.
     */
    public void write(JSONObject json) throws Exception {
        File file = getDataFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), UTF8));
        writer.write(json.toString());
        writer.close();
    }

    /**
     * Keys absent from data keep their stored values. Null data returns the stored object without
     * writing.
     */
    public JSONObject mergeFromBundle(Bundle data) throws Exception {
        JSONObject json = read();
        if (data == null) return json;

        mergeString(data, json, "todayRecordImage");
        mergeString(data, json, "todayRecordDate");
        mergeString(data, json, "todayRecordDesc");
        mergeString(data, json, "recentBooksPalette");
        // Bundle.getDouble returns 0.0 when the key holds a value of another type.
        if (data.containsKey("todayRecordPercent")) {
            json.put("todayRecordPercent", data.getDouble("todayRecordPercent"));
        }
        if (data.containsKey("todayRecordNoGoal")) {
            json.put("todayRecordNoGoal", data.getBoolean("todayRecordNoGoal"));
        }
        if (data.containsKey("quotesFreq")) {
            json.put("quotesFreq", data.getInt("quotesFreq"));
        }

        // The list is replaced wholesale, not merged by id; non-Bundle entries are skipped, and a
        // null array stores an empty list.
        if (data.containsKey("recentBooks")) {
            JSONArray books = new JSONArray();
            Parcelable[] values = data.getParcelableArray("recentBooks");
            if (values != null) {
                for (Parcelable value : values) {
                    if (value instanceof Bundle) {
                        Bundle item = (Bundle) value;
                        JSONObject book = new JSONObject();
                        book.put("id", item.getString("id", ""));
                        book.put("title", item.getString("title", ""));
                        book.put("image", item.getString("image", ""));
                        book.put("color", bundleGetInt(item, "color", 0));
                        book.put("backgroundColor", bundleGetInt(item, "backgroundColor", 0));
                        // Same dark-color fallback as BroadcastBook.fromJson, so the stored entry
                        // always carries explicit dark colors.
                        book.put("colorDark", bundleGetInt(item, "colorDark", bundleGetInt(item, "color", 0)));
                        book.put("backgroundColorDark",
                            bundleGetInt(item, "backgroundColorDark", bundleGetInt(item, "backgroundColor", 0)));
                        books.put(book);
                    }
                }
            }
            json.put("recentBooks", books);
        }

        // quotesJson takes precedence over quotes. An empty string leaves stored quotes and
        // timestamp unchanged, and invalid JSON throws before anything is written.
        if (data.containsKey("quotesJson")) {
            String raw = data.getString("quotesJson", "");
            if (raw.length() > 0) {
                json.put("quotes", QuotePicker.normalizeDays(new JSONArray(raw)));
                // Resetting this timestamp restarts QuotePicker's day cycle at the first day.
                json.put("quotesUpdatedAt", System.currentTimeMillis());
            }
        } else if (data.containsKey("quotes")) {
            json.put("quotes", QuotePicker.normalizeDays(bundleToQuotesJson(data.getParcelableArray("quotes"))));
            json.put("quotesUpdatedAt", System.currentTimeMillis());
        }
        // quotesJson is only an input form; removing it keeps any such key out of the written
        // file.
        json.remove("quotesJson");

        write(json);
        return json;
    }

    /**
     * Mirrors mergeFromBundle, except null-valued string keys are ignored, recentBooks is stored
     * exactly as given, and a value that cannot convert (e.g. text in todayRecordPercent) throws
     * and aborts the merge before writing.
     */
    public JSONObject mergeFromJson(JSONObject source) throws Exception {
        JSONObject json = read();
        if (source == null) return json;

        mergeJsonString(source, json, "todayRecordImage");
        mergeJsonString(source, json, "todayRecordDate");
        mergeJsonString(source, json, "todayRecordDesc");
        mergeJsonString(source, json, "recentBooksPalette");
        if (source.has("todayRecordPercent")) {
            json.put("todayRecordPercent", source.getDouble("todayRecordPercent"));
        }
        if (source.has("todayRecordNoGoal")) {
            json.put("todayRecordNoGoal", source.getBoolean("todayRecordNoGoal"));
        }
        if (source.has("quotesFreq")) {
            json.put("quotesFreq", source.getInt("quotesFreq"));
        }
        if (source.has("recentBooks")) {
            json.put("recentBooks", source.getJSONArray("recentBooks"));
        }
        if (source.has("quotesJson")) {
            String raw = source.optString("quotesJson", "");
            if (raw.length() > 0) {
                json.put("quotes", QuotePicker.normalizeDays(new JSONArray(raw)));
                json.put("quotesUpdatedAt", System.currentTimeMillis());
            }
        } else if (source.has("quotes")) {
            json.put("quotes", QuotePicker.normalizeDays(source.getJSONArray("quotes")));
            json.put("quotesUpdatedAt", System.currentTimeMillis());
        }
        json.remove("quotesJson");

        write(json);
        return json;
    }

    /**
     * Elements that are not JSON objects are skipped; a missing array gives an empty list.
     */
    public List<BroadcastBook> getRecentBooks(JSONObject json) {
        List<BroadcastBook> result = new ArrayList<BroadcastBook>();
        JSONArray books = json.optJSONArray("recentBooks");
        if (books == null) return result;
        for (int i = 0; i < books.length(); i++) {
            JSONObject item = books.optJSONObject(i);
            if (item != null) {
                result.add(BroadcastBook.fromJson(item));
            }
        }
        return result;
    }

    /**
     * Returns "mono" when no palette has been merged.
     */
    public String getRecentBooksPalette(JSONObject json) {
        return json.optString("recentBooksPalette", "mono");
    }

    public boolean isTodayRecordCurrent(JSONObject json) {
        // An absent date is passed on as an empty string.
        return WidgetDateUtils.isCurrentDay(json.optString("todayRecordDate", ""));
    }

    public String getTodayRecordImage(JSONObject json) {
        return json.optString("todayRecordImage", "");
    }

    public String getTodayRecordDesc(JSONObject json) {
        return json.optString("todayRecordDesc", "0 分钟");
    }

    public BroadcastQuote pickQuote(JSONObject json) {
        return QuotePicker.pick(json);
    }

    private File getDataFile() {
        return new File(context.getFilesDir(), WidgetConstants.DATA_FILE_NAME);
    }

    private static void mergeString(Bundle source, JSONObject target, String key) throws Exception {
        if (source.containsKey(key)) {
            target.put(key, source.getString(key, ""));
        }
    }

    private static void mergeJsonString(JSONObject source, JSONObject target, String key) throws Exception {
        if (source.has(key) && !source.isNull(key)) {
            target.put(key, source.getString(key));
        }
    }

    /**
     * Senders may carry numbers as Integer, Long or Double; Double and Long are narrowed, e.g. 3.9
     * becomes 3. Any other type, including a numeric String, gives the fallback.
     */
    private static int bundleGetInt(Bundle data, String key, int fallback) {
        Object value = data.get(key);
        if (value instanceof Integer) return ((Integer) value).intValue();
        if (value instanceof Double) return ((Double) value).intValue();
        if (value instanceof Long) return ((Long) value).intValue();
        return fallback;
    }

    /**
     * Builds one inner array per day from three shapes: a Bundle with a "quotes" array of Bundles,
     * a Bundle that is itself one quote (has "quote"), or a Bundle whose values are quote Bundles
     * under any keys. The first two shapes add a day even when empty; the third adds it only when
     * it yields a quote.
     */
    private static JSONArray bundleToQuotesJson(Parcelable[] values) throws Exception {
        JSONArray days = new JSONArray();
        if (values == null) return days;
        for (Parcelable day : values) {
            if (!(day instanceof Bundle)) continue;
            Bundle bundle = (Bundle) day;
            JSONArray quotes = new JSONArray();
            Parcelable[] nestedQuotes = bundle.getParcelableArray("quotes");
            if (nestedQuotes != null) {
                for (Parcelable value : nestedQuotes) {
                    if (value instanceof Bundle) {
                        quotes.put(bundleToQuoteJson((Bundle) value));
                    }
                }
                days.put(quotes);
                continue;
            }

            if (bundle.containsKey("quote")) {
                quotes.put(bundleToQuoteJson(bundle));
                days.put(quotes);
                continue;
            }

            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object item = bundle.get(key);
                if (item instanceof Bundle) {
                    quotes.put(bundleToQuoteJson((Bundle) item));
                }
            }
            if (quotes.length() > 0) {
                days.put(quotes);
            }
        }
        return days;
    }

    /**
     * Missing fields become empty strings or false, matching BroadcastQuote.fromJson defaults.
     */
    private static JSONObject bundleToQuoteJson(Bundle item) throws Exception {
        JSONObject quote = new JSONObject();
        quote.put("bookTitle", item.getString("bookTitle", ""));
        quote.put("bookId", item.getString("bookId", ""));
        quote.put("noteId", item.getString("noteId", ""));
        quote.put("quote", item.getString("quote", ""));
        quote.put("isPinned", item.getBoolean("isPinned", false));
        quote.put("createdTime", item.getString("createdTime", ""));
        return quote;
    }
}
