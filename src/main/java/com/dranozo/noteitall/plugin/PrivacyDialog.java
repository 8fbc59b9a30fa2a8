package com.dranozo.noteitall.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * 隐私协议弹框Cordova插件
 */
public class PrivacyDialog extends CordovaPlugin {
    private static final String TAG = "PrivacyDialog";

    /**
     * Loaded at start (onload), it opens PrivacyActivity until the user has agreed. With no execute
     * override, the plugin handles no JavaScript actions.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG, "初始化隐私协议弹框插件");
        Activity activity = cordova.getActivity();
        if (!activity.getSharedPreferences(PrivacyActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(PrivacyActivity.KEY_PRIVACY_AGREED, false)) {
            activity.startActivity(new Intent(activity, PrivacyActivity.class));
        }
    }

}
