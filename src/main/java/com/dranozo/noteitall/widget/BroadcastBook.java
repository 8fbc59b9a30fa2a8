/*
 * Immutable book entry for the widgets, converted to and from a JSONObject with the same seven
 * keys, so toJson output round-trips through fromJson. Dark-mode colors fall back to the light
 * colors when absent.
 */
package com.dranozo.noteitall.widget;

import org.json.JSONObject;

public class BroadcastBook {
    public final String id;
    public final String title;
    public final String image;
    public final int color;
    public final int backgroundColor;
    public final int colorDark;
    public final int backgroundColorDark;

    public BroadcastBook(
        String id,
        String title,
        String image,
        int color,
        int backgroundColor,
        int colorDark,
        int backgroundColorDark
    ) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.colorDark = colorDark;
        this.backgroundColorDark = backgroundColorDark;
    }

    /**
     * Absent keys give empty strings and color 0. Example: {"color":5} yields color 5, colorDark
     * 5, backgroundColor 0 and backgroundColorDark 0.
     */
    public static BroadcastBook fromJson(JSONObject json) {
        return new BroadcastBook(
            json.optString("id", ""),
            json.optString("title", ""),
            json.optString("image", ""),
            json.optInt("color", 0),
            json.optInt("backgroundColor", 0),
            json.optInt("colorDark", json.optInt("color", 0)),
            json.optInt("backgroundColorDark", json.optInt("backgroundColor", 0))
        );
    }

    /**
     * A null string field makes put drop that key, which fromJson later reads back as an empty
     * string.
     */
    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", title);
        json.put("image", image);
        json.put("color", color);
        json.put("backgroundColor", backgroundColor);
        json.put("colorDark", colorDark);
        json.put("backgroundColorDark", backgroundColorDark);
        return json;
    }
}
