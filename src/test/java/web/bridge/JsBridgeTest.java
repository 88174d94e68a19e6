/*
 * Robolectric tests for JsBridge, the object MainWeb exposes to page script as "android". Each
 * test calls open() to start MainWeb and fetch the bridge and a PageHost that records scripts run
 * in the WebView. Each bridge method is then called as the page would call it, and run() idles the
 * main looper so posted work completes. Results are checked through page.scripts, shared
 * preferences, started activities or services, dialogs and the calls the AppHost server recorded.
 */
package web.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kakao.sdk.common.KakaoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.welterex.m.R;
import org.welterex.m.browser.MainWeb;
import org.welterex.m.notice.NoticeMain;

import java.io.File;
import java.time.Duration;

import app.util.AppUtils;
import app.util.DeviceIdentifier;
import appserver.AppServer;
import host.AppHost;
import host.PageHost;
import tts.TtsService;
import viewer.ImageViewerActivity;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainWeb main;
    private JsBridge bridge;
    private PageHost page;

    /** MainWeb as the page sees it: its own bridge, with this device's token saved on the server. */
    private void open() {
        AppUtils.SetSharedPreferences(app, "new_token", "tok");
        main = Robolectric.buildActivity(MainWeb.class).setup().get();
        WebView web = main.findViewById(R.id.webView);
        bridge = (JsBridge) shadowOf(web).getJavascriptInterface("android");
        page = PageHost.of(web);
        assertTrue(waitUntil(() -> device() != null && "tok".equals(device().token)));
    }

    private AppServer.Device device() {
        return server.device("15770", new DeviceIdentifier(app).getDeviceUuid().toString());
    }

    private static void run() {
        // Bridge calls post their work to the main thread; asserting before this idle would see no
        // scripts or started intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageValuesAreKeptAndReturnedToThePage() {
        open();
        bridge.saveVarToApp("cart", "3");
        bridge.getVarFromApp("cart");
        // The apostrophe comes back escaped as \' inside the single-quoted script argument.
        bridge.saveVarToApp("memo", "it's");
        bridge.getVarFromApp("memo");
        // Asking for an app preference key returns an empty string, so page variables are not read
        // from the app's own settings.
        bridge.getVarFromApp("new_token"); // the app's own values are not the page's
        // The first value is written into the script unquoted, as the number 1.
        main.resultAttendance("1", "Math", "Kim", "09:00");
        bridge.appLoginYN("Y");
        AppUtils.SetSharedPreferences(app, "LastLoginID", "kim");
        bridge.getLastLoginID4Web();
        run();
        assertEquals(1, page.scripts("app_returnVarFromApp('3')").size());
        assertEquals(1, page.scripts("app_returnVarFromApp('it\\'s')").size());
        assertEquals(1, page.scripts("app_returnVarFromApp('')").size());
        assertEquals(1, page.scripts("resultAttendance(1, 'Math', 'Kim', '09:00')").size());
        assertEquals("Y", AppUtils.GetSharedPreferences(app, "isLoginYN"));
        assertEquals(1, page.scripts("getLastLoginID('kim')").size());
    }

    @Test
    public void loginReportsCountLinkTheTokenAndUpdateFirstAndDeepLinkLogins() {
        open();
        bridge.loginCompleteAll("kim", "20261215", "m1", "g", "f");
        run();
        // The first complete login sets LoginCount to 1 and links loginId "kim" to this device on
        // the server.
        assertEquals("1", AppUtils.GetSharedPreferences(app, "LoginCount"));
        assertTrue(waitUntil(() -> "kim".equals(device().loginId)));
        // updateFirstLogin is reported only after a delay, so the looper is advanced two seconds
        // before waiting for the call with growth_occr "g".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitUntil(() -> server.calls("updateFirstLogin").stream().anyMatch(c -> "kim".equals(c.get("login_id")) && "g".equals(c.get("growth_occr")))));

        // The deep-link path applies only while isDynamicLink is "Y". It runs update4deeplink on
        // the page, resets the flag to "N" and, after the same delay, reports updateDynamicLink.
        AppUtils.SetSharedPreferences(app, "isDynamicLink", "Y");
        bridge.loginComplete4deeplink("lee", "20261216", "m2");
        run();
        assertEquals(1, page.scripts("update4deeplink('lee', '20261216', 'm2')").size());
        assertEquals("N", AppUtils.GetSharedPreferences(app, "isDynamicLink"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waitUntil(() -> server.calls("updateDynamicLink").stream().anyMatch(c -> "lee".equals(c.get("login_id")) && "m2".equals(c.get("match_id")))));

        bridge.loginCompleteNoID();
        run();
        // Every login path counts: 1 after loginCompleteAll, 2 after the deep link and 3 here.
        assertEquals("3", AppUtils.GetSharedPreferences(app, "LoginCount"));
    }

    @Test
    public void pushSettingsFromThePage() {
        open();
        bridge.setPush("N");
        bridge.getPush();
        run();
        assertEquals("N", AppUtils.GetSharedPreferences(app, "PushYn"));
        // getPush answers with the app number and the stored value.
        assertEquals(1, page.scripts("isPushYN( '15770', 'N' )").size());
        assertTrue(waitUntil(() -> "N".equals(device().pushYn)));

        bridge.setPushAlert();
        run();
        assertEquals(NoticeMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // removeToken clears the token on the server. saveToken registers the stored "tok" again.
        bridge.removeToken();
        run();
        assertTrue(waitUntil(() -> device().token == null));
        bridge.saveToken();
        run();
        assertTrue(waitUntil(() -> "tok".equals(device().token)));
    }

    @Test
    public void otherAppsAreOpenedAsThePageAsks() {
        open();
        bridge.goTel("0101234");
        run();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0101234", dial.getDataString());

        // With the package absent, the store page for it opens instead.
        bridge.goApp("com.example.absent");
        run();
        assertEquals("market://details?id=com.example.absent", shadowOf(main).getNextStartedActivity().getDataString());
        installLauncherApp("com.example.present");
        bridge.goApp("com.example.present");
        run();
        assertEquals("com.example.present", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        bridge.goExternalLink("event/1");
        run();
        assertEquals(AppServer.BASE + "/event/1", shadowOf(main).getNextStartedActivity().getDataString());
        bridge.goExternalLink("guide/http-basics");
        run();
        assertEquals(AppServer.BASE + "/guide/http-basics", shadowOf(main).getNextStartedActivity().getDataString());
        bridge.goExternalLink("https://example.org/x");
        run();
        assertEquals("https://example.org/x", shadowOf(main).getNextStartedActivity().getDataString());
        bridge.appGoSetting("1");
        run();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        bridge.goSms("0101234");
        run();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("0101234", sms.getStringExtra("address"));
        // goSms opens with the number as the address and an empty body.
        assertEquals("", sms.getStringExtra("sms_body"));

        // From here, starting an activity nobody handles fails. goApp then opens nothing at all,
        // and goSms falls back to a dialog with its fixed message.
        shadowOf(app).checkActivities(true);
        bridge.goApp("com.example.absent"); // no market app either: nothing opens
        run();
        bridge.goSms("hello");
        run();
        assertEquals("문자발송앱이 없습니다.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    private void installLauncherApp(String packageName) {
        // Registers the package, and a launcher activity for it, so that a launch intent can be
        // resolved.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    @Test
    public void appControlFromThePage() {
        open();
        bridge.getVersionCode();
        bridge.getVersionName();
        bridge.checkConnection();
        bridge.setZoomWindow("N");
        run();
        assertEquals(1, page.scripts("setVersionCode(1)").size());
        assertEquals(1, page.scripts("setVersionName('1.0')").size());
        // Only the call's name is checked; its argument depends on the device's connection.
        assertEquals(1, page.scripts("resultConnection(").size());
        // "N" turns WebView zoom support off.
        assertFalse(((WebView) main.findViewById(R.id.webView)).getSettings().supportZoom());

        bridge.setFileType("image/*");
        bridge.setAnimation("2");
        bridge.consoleLog("from the page");
        com.getbase.floatingactionbutton.FloatingActionsMenu fab = main.findViewById(R.id.fab_menu);
        fab.expand();
        bridge.closeFab();
        ((WebView) main.findViewById(R.id.webView)).loadUrl(AppServer.BASE + "/elsewhere");
        bridge.goHome();
        run();
        assertEquals("image/*", main.getFileType());
        assertEquals("2", main.getAnimation());
        assertEquals("from the page", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(fab.isExpanded());
        assertEquals(AppServer.BASE + "/", page.page());

        bridge.sendGoodsInfo("Shoes", "1000", "card", "20261215");
        run();
        assertTrue(waitUntil(() -> server.calls("sendGoodsInfo").stream().anyMatch(c -> "Shoes".equals(c.get("goods_name")))));

        // deleteCache only asks; the positive button confirms.
        bridge.deleteCache();
        run();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_cache_delete), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        // The exit question is a custom view whose tvYes finishes the activity.
        bridge.finishApp();
        run();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.tvYes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void downloadApkDownloadsFromTheSiteAndAsksToInstall() {
        // A 4-byte file served at /files/app.apk; the bridge gets the path without a leading
        // slash.
        server.putFile("/files/app.apk", new byte[]{'P', 'K', 3, 4});
        // Set before open() so the app is allowed to request package installs.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        open();
        bridge.downloadApk("files/app.apk");
        run();
        File apk = new File(main.getFilesDir(), "app.apk");
        // The file is saved as app.apk in the app's files directory; its length 4 shows the full
        // download, and the install question follows.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && apk.length() == 4));
        MaterialDialog install = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_go_install), install.getContentView().getText().toString());
        install.getActionButton(DialogAction.POSITIVE).performClick();
        Intent installer = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void readAloudSpeaksAndStops() {
        open();
        bridge.ttsPlay("안녕하세요");
        run();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(TtsService.class.getName(), start.getComponent().getClassName());
        // The start intent is delivered to a real TtsService, and text is spoken only once the
        // engine reports SUCCESS from onInit.
        ServiceController<TtsService> service = Robolectric.buildService(TtsService.class, start).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("안녕하세요", shadowOf(tts).getLastSpokenText());

        // "N" stores TTSYn "N", then stops both the speech and the service.
        bridge.ttsOnOff("N");
        run();
        assertEquals("N", AppUtils.GetSharedPreferences(app, "TTSYn"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(tts).isStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void viewImageOpensTheViewerAndAnEmptySourceDoesNothing() {
        open();
        // An empty source starts nothing.
        bridge.viewImage("");
        run();
        assertNull(shadowOf(main).getNextStartedActivity());
        bridge.viewImage(AppServer.BASE + "/files/a.png");
        run();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), view.getComponent().getClassName());
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, view).setup().get();
        ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void kakaoLoginHandsTheRefreshTokenOrTheFailureToThePage() {
        open();
        // Before the SDK is initialised the login fails at once, and the page is told through
        // failLoginInApp.
        bridge.kakaotalkLogin();
        run();
        assertEquals(1, page.scripts("failLoginInApp()").size());
        KakaoSdk.init(app, "test-key");
        bridge.kakaotalkLogin();
        run();
        // Once initialised, the page receives a refresh token; only the call's start is matched.
        assertEquals(1, page.scripts("setRefreshTokenInWeb('").size());
        // Re-initialises the SDK with a null key before the test ends.
        KakaoSdk.init(app, null);
    }
}
