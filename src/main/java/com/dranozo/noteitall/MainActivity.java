package com.dranozo.noteitall;

import android.os.Bundle;

import com.dranozo.noteitall.widget.WidgetUpdateReceiver;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: a Cordova activity that loads the web layer, so that Cordova creates the
 * plug-ins listed in config.xml. Widget links arrive as the intent's data.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Native senders' updateData broadcasts reach the widgets only once this is registered.
        WidgetUpdateReceiver.register(this);
        loadUrl(launchUrl);
    }
}
