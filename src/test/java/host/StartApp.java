/*
 * One launch driven screen by screen through Robolectric: each activity is created, its started
 * intent or result is read through shadows, and that is handed to the next. The looper is advanced
 * by the splash's own R.string.Duration seconds so its timer fires, and the notice's yes button
 * then starts the permission screen for a result. With storage and camera already granted, that
 * screen finishes at once with RESULT_OK. Feeding the result back to the splash makes it start
 * MainWeb and finish.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.welterex.m.PermissionActivity;
import org.welterex.m.R;
import org.welterex.m.SplashActivity;
import org.welterex.m.browser.MainWeb;

import java.time.Duration;

/**
 * Starts the app as a device would: the launcher activity, the splash delay, the one-time notice,
 * the permission screen (permissions granted), then MainWeb loading the site. Prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHost {

    @Test
    public void launchReachesMainWebWithTheSite() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        System.out.println("screen: SplashActivity");
        // Duration is a string resource holding whole seconds; idling that long fires the splash's
        // delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.parseInt(splash.get().getString(R.string.Duration))));

        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the one-time notice", notice);
        System.out.println("screen: explicit notice");
        // tvYes is a view in the notice's custom layout, not a dialog action button.
        notice.getCustomView().findViewById(R.id.tvYes).performClick();

        Intent permissionIntent = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        assertEquals(PermissionActivity.class.getName(), permissionIntent.getComponent().getClassName());
        System.out.println("screen: PermissionActivity");
        // Granting before the permission activity is built leaves it nothing to ask, so it can
        // finish during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, permissionIntent).setup().get();
        assertTrue(permission.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
        // Robolectric does not pass results between activities by itself, so the permission
        // activity's result is handed to the splash here.
        shadowOf(splash.get()).receiveResult(permissionIntent, Activity.RESULT_OK, shadowOf(permission).getResultIntent());

        Intent mainIntent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainWeb.class.getName(), mainIntent.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        MainWeb main = Robolectric.buildActivity(MainWeb.class, mainIntent).setup().get();
        WebView web = main.findViewById(R.id.webView);
        // page() skips scripts, so this is the web page MainWeb loaded rather than an injected
        // script.
        String url = PageHost.of(web).page();
        System.out.println("screen: MainWeb loads " + url);
        assertTrue(url, url.startsWith(main.getString(R.string.site_url)));
    }
}
