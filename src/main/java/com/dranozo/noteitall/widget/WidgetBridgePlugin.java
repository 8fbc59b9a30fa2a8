/*
 * Cordova plugin that receives widget data from the web layer. It merges the data into
 * BroadcastDataStore, reloads every widget and re-arms the alarms, all on Cordova's thread pool.
 */
package com.dranozo.noteitall.widget;

import android.content.Context;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetBridgePlugin extends CordovaPlugin {
    private static final String TAG = "WidgetBridge";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // Returning false for any other action lets Cordova report the action as unhandled.
        if (!"updateData".equals(action)) {
            return false;
        }
        final String dataJsonStr = args.getString(0);
        // The work runs on the thread pool, and the callback is answered from there. Alarms are
        // rescheduled after the merge so they read the new settings.
        cordova.getThreadPool().execute(() -> {
            try {
                Context ctx = resolveContext();
                if (ctx == null) {
                    callbackContext.error("context unavailable");
                    return;
                }
                BroadcastDataStore store = new BroadcastDataStore(ctx);
                store.mergeFromJson(new JSONObject(dataJsonStr));
                WidgetHelper.reloadAllWidgets(ctx);
                WidgetAlarmScheduler.rescheduleAll(ctx);
                callbackContext.success();
            } catch (Exception e) {
                Log.e(TAG, "updateData failed", e);
                callbackContext.error(e.getMessage());
            }
        });
        return true;
    }

    /**
     * Prefers the activity's application context. Any Throwable from getContext is swallowed and
     * null is returned.
     */
    private Context resolveContext() {
        if (cordova.getActivity() != null) {
            return cordova.getActivity().getApplicationContext();
        }
        try {
            if (cordova.getContext() != null) {
                return cordova.getContext().getApplicationContext();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
