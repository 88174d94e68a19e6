package org.welterex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.welterex.m.browser.MainWeb;

import java.time.Duration;

import host.AppHost;
import host.PageHost;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends AppHost {
    /**
     * The permission whose rationale flag decides which dialog PermissionActivity shows after a
     * denial.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void deepLinkOpensMainWebWithTheLinkAndTheSplashTimerGoesNowhere() {
        Uri link = Uri.parse("welterex://open?web_url=board/list&type=3");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainWeb.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getData());
        assertTrue(splash.isFinishing());

        // Runs any pending splash timer; none may start another activity after the link was
        // handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull("no permission screen or second MainWeb after the delay", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSecondLinkOpensItsPageInTheRunningMainWeb() {
        ActivityController<MainWeb> main = Robolectric.buildActivity(MainWeb.class).setup();
        // The web_url value itself holds '?', which query parsing keeps as part of the value, so
        // the expected page is site_url + "qna/detail?id=9".
        Uri link = Uri.parse("welterex://open?web_url=qna/detail?id=9");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The intent the splash started is delivered to the existing MainWeb through newIntent
        // instead of building a second MainWeb.
        main.newIntent(shadowOf(splash).getNextStartedActivity());
        assertEquals(main.get().getString(R.string.site_url) + "qna/detail?id=9", PageHost.of((WebView) main.get().findViewById(R.id.webView)).page());
    }

    @Test
    public void backKeyClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // True means the splash consumed the back key itself.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After idling, neither the notice dialog nor a new activity may appear, so finishing also
        // stopped the delayed step.
        assertNull("no notice or permission screen after the delay", ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private PermissionActivity deny(boolean rationale) {
        // The rationale flag is set before the activity is built, because the activity asks for
        // its permissions during setup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, rationale);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The request covers two permissions; the answer below denies the first and grants the
        // second.
        assertEquals(2, asked.length);
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    @Test
    public void deniedWithRationaleOffersRetryWhichAsksAgain() {
        PermissionActivity activity = deny(true);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With a rationale the negative button reads permission_negative; pressing it requests
        // both permissions again and leaves the result cancelled.
        assertEquals(activity.getString(R.string.permission_negative), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void deniedForGoodOffersTheAppSettings() {
        PermissionActivity activity = deny(false);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Without a rationale the negative button reads permission_setup and opens this app's
        // details page in system settings; the positive button closes the activity.
        assertEquals(activity.getString(R.string.permission_setup), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
