/*
 * Immutable quote read from one element of a day's quote array. fromJson maps absent fields to
 * empty strings and false and returns null for a null object, which QuotePicker.pick passes
 * straight to its caller. isEmpty lets callers treat blank text as no quote.
 */
package com.dranozo.noteitall.widget;

import org.json.JSONObject;

public class BroadcastQuote {
    public final String bookTitle;
    public final String bookId;
    public final String noteId;
    public final String quote;
    public final boolean isPinned;
    public final String createdTime;

    public BroadcastQuote(
        String bookTitle,
        String bookId,
        String noteId,
        String quote,
        boolean isPinned,
        String createdTime
    ) {
        this.bookTitle = bookTitle;
        this.bookId = bookId;
        this.noteId = noteId;
        this.quote = quote;
        this.isPinned = isPinned;
        this.createdTime = createdTime;
    }

    public static BroadcastQuote fromJson(JSONObject json) {
        if (json == null) return null;
        return new BroadcastQuote(
            json.optString("bookTitle", ""),
            json.optString("bookId", ""),
            json.optString("noteId", ""),
            json.optString("quote", ""),
            json.optBoolean("isPinned", false),
            json.optString("createdTime", "")
        );
    }

    /**
     * Null and whitespace-only text both count as empty, e.g. a quote of "  " is empty.
     */
    public boolean isEmpty() {
        return quote == null || quote.trim().length() == 0;
    }
}
