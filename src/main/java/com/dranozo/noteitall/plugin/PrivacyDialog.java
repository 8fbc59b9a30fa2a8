package com.dranozo.noteitall.plugin;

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
     * Only logs. With no execute override, the plugin handles no JavaScript actions.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG, "初始化隐私协议弹框插件");
    }

}
