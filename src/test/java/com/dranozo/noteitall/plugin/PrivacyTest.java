/*
 * Drives the consent flow. A first start of MainActivity opens PrivacyActivity; agreeing stores
 * privacy_agreed in the PrivacyDialogPrefs preferences and finishes the dialog, and a second start
 * opens nothing. The other test walks the back, policy-link and disagree branches on one dialog
 * instance.
 */
package com.dranozo.noteitall.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dranozo.noteitall.MainActivity;
import com.dranozo.noteitall.MainActivityTest;
import com.dranozo.noteitall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * Robolectric gives each test a fresh application, so the preferences start empty and the
     * first start counts as a first start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartAsksConsentUntilAgreed() {
        MainActivityTest.start(new Intent(app, MainActivity.class));
        // getNextStartedActivity takes the oldest recorded start off the queue, so the later null
        // check sees only starts made after this one.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), opened.getComponent().getClassName());

        PrivacyActivity dialog = Robolectric.buildActivity(PrivacyActivity.class, opened).setup().get();
        dialog.findViewById(R.id.agree_button).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(app.getSharedPreferences("PrivacyDialogPrefs", Context.MODE_PRIVATE)
                .getBoolean("privacy_agreed", false));

        MainActivityTest.start(new Intent(app, MainActivity.class));
        // Null here shows that the stored flag stops MainActivity from opening the dialog again.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void disagreeLinkAndBackBranches() {
        PrivacyActivity dialog = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Back only shows a toast and keeps the dialog open, so the user must choose.
        dialog.onBackPressed();
        assertEquals("请选择是否同意隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());

        // With checkActivities(true), startActivity fails when nothing resolves the intent; that
        // drives the link's failure toast, and no start is recorded.
        shadowOf(app).checkActivities(true);
        dialog.findViewById(R.id.privacy_link).performClick();
        assertEquals("无法打开隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Registering a resolver for the same view intent makes the second click succeed and
        // record the start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        dialog.findViewById(R.id.privacy_link).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(view.getData(), opened.getData());

        // Disagreeing also finishes the dialog.
        dialog.findViewById(R.id.disagree_button).performClick();
        assertTrue(dialog.isFinishing());
    }
}
