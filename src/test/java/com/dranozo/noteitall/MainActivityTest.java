/*
 * Starts MainActivity under Robolectric and checks that Cordova built the WidgetBridge and
 * PrivacyDialog plug-ins from its configuration, and that the launching intent's data stays on the
 * activity. The two static helpers are reused by the privacy and data-push tests to start the
 * activity and reach its plug-in manager.
 */
package com.dranozo.noteitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dranozo.noteitall.plugin.PrivacyDialog;
import com.dranozo.noteitall.widget.WidgetBridgePlugin;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    public static MainActivity start(Intent intent) {
        // setup() runs create, start and resume, so onCreate's loadUrl has built the web view and
        // its plug-ins before any caller reads them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Needs an activity that start has already created, because the web view with that id exists
     * only after onCreate's loadUrl.
     */
    public static PluginManager plugins(MainActivity activity) {
        // CordovaActivity gives its web view the id 100.
        return ((CordovaWebViewEngine.EngineView) activity.findViewById(100))
                .getCordovaWebView().getPluginManager();
    }

    @Test
    public void startCreatesConfiguredPluginsAndKeepsWidgetLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("omynote://widget?id=quote"));
        MainActivity activity = start(intent);
        PluginManager plugins = plugins(activity);

        assertTrue(plugins.getPlugin("WidgetBridge") instanceof WidgetBridgePlugin);
        assertTrue(plugins.getPlugin("PrivacyDialog") instanceof PrivacyDialog);
        // The widget link passed at start must still be readable from getIntent() afterwards.
        assertEquals("omynote://widget?id=quote", activity.getIntent().getDataString());
    }
}
