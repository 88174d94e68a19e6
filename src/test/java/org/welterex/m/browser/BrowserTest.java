/*
 * Runs the MainWeb browser activity under Robolectric against the test server inherited from
 * AppHost (the `server` field and `waitUntil`). Each test builds the activity with start(), then
 * drives the WebView's chrome client, download listener or JavaScript interface, which it reaches
 * through Robolectric shadows. It then checks the visible result: dialogs, started intents,
 * notifications, stored preferences, files and what page() reports as loaded. Several tests call
 * start() a second time in the same test, so what the first activity stored (bookmarks, saved
 * parameters) must be read back by a fresh activity.
 */
package org.welterex.m.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.welterex.m.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.chat.CheckableItem;
import app.util.AppUtils;
import app.util.BookmarkAdapter;
import app.util.DeviceIdentifier;
import appserver.AppServer;
import host.AppHost;
import host.PageHost;
import web.bridge.JsBridge;
import web.bridge.SwipeGestureListener;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends AppHost {
    /**
     * The server base with a trailing slash is the page the app shows when nothing else is asked
     * for. Saved parameters are appended as a query string, for example SITE + "?member=7".
     */
    private static final String SITE = AppServer.BASE + "/";

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs the messages posted during startup, so the first page load is already
     * recorded when a test inspects it.
     */
    private MainWeb start() {
        MainWeb main = Robolectric.buildActivity(MainWeb.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Wraps the activity's web view again on every call, so each assertion reads what has been
     * loaded up to that moment.
     */
    private static PageHost page(MainWeb main) {
        return PageHost.of(main.findViewById(R.id.webView));
    }

    @Test
    public void opensTheSiteWithTheSavedParametersAndKeepsThePageInfo() {
        // the page saves its parameters through the bridge; the app, started again, opens the site with them
        ((JsBridge) shadowOf((WebView) start().findViewById(R.id.webView)).getJavascriptInterface("android")).saveVarToApp("app_15770", "member=7");
        // Drains anything the bridge posted to the main thread before the second activity is
        // started and reads the saved value.
        shadowOf(Looper.getMainLooper()).idle();
        MainWeb main = start();
        // The value saved under "app_15770" becomes the query string of the start address.
        assertEquals(SITE + "?member=7", page(main).page());
        // the page finished: its app script was injected
        assertEquals(1, page(main).loaded.stream().filter("javascript:app_init()"::equals).count());
        assertTrue(page(main).scripts("function app_send(").size() > 0);
        // Pages served over HTTPS may not pull in plain HTTP content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) main.findViewById(R.id.webView)).getSettings().getMixedContentMode());
    }

    @Test
    public void aPushLinkToAnotherSiteOpensInTheBrowserAndTheAppShowsTheSite() {
        // A push opened from a notification carries from=message and a target_url; here the target
        // is on another host than the app's site.
        Intent push = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainWeb.class)
                .putExtra("from", "message").putExtra("target_url", "https://example.org/promo");
        ActivityController<MainWeb> main = Robolectric.buildActivity(MainWeb.class, push).setup();
        // The web view stays on the site while the foreign address is handed to another activity
        // as the intent's data.
        assertEquals(SITE, page(main.get()).page());
        assertEquals("https://example.org/promo", shadowOf(main.get()).getNextStartedActivity().getDataString());

        // Delivering the same push to the running activity goes through the new-intent path and
        // must give the same result: handed out again, and never loaded in the web view.
        main.newIntent(push);
        assertEquals("https://example.org/promo", shadowOf(main.get()).getNextStartedActivity().getDataString());
        assertFalse(page(main.get()).loaded.contains("https://example.org/promo"));
    }

    @Test
    public void onlyTheSiteGetsLocationCameraAndMicrophone() {
        MainWeb main = start();
        // Permission prompts reach the app only through the chrome client the activity installed
        // on its web view.
        WebChromeClient chrome = shadowOf((WebView) main.findViewById(R.id.webView)).getWebChromeClient();
        List<String> answers = new java.util.ArrayList<>();
        // Each callback records "origin allow retain" in call order. The foreign origin is refused
        // and AppServer.BASE is allowed, and neither decision is remembered.
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        chrome.onGeolocationPermissionsShowPrompt(AppServer.BASE, (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        assertEquals(java.util.Arrays.asList("https://example.org false false", AppServer.BASE + " true false"), answers);

        // MediaRequest writes into the same list, so its answers land at indexes 2 and 3, after
        // the two geolocation entries.
        chrome.onPermissionRequest(new MediaRequest("https://example.org", answers));
        chrome.onPermissionRequest(new MediaRequest(AppServer.BASE, answers));
        assertEquals("deny https://example.org", answers.get(2));
        assertEquals("grant " + AppServer.BASE, answers.get(3));
    }

    /** A page's request for the camera and microphone. */
    private static class MediaRequest extends PermissionRequest {
        /**
         * Parsed into a Uri by getOrigin, which the chrome client compares against the site.
         */
        private final String origin;
        private final List<String> answers;

        MediaRequest(String origin, List<String> answers) {
            this.origin = origin;
            this.answers = answers;
        }

        @Override public Uri getOrigin() { return Uri.parse(origin); }
        /**
         * Asks for both capture resources at once, the way a page calling getUserMedia for video
         * and audio would.
         */
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        /**
         * grant and deny only record which one was called and for which origin; the granted
         * resources are ignored.
         */
        @Override public void grant(String[] resources) { answers.add("grant " + origin); }
        @Override public void deny() { answers.add("deny " + origin); }
    }

    @Test
    public void versionCheckShowsTheUpdateDialogOrTheNotice() {
        // Publishes a release flagged "Y" with a message and no notice. The app must show the
        // message in the update dialog; its positive button opens the store page and finishes the
        // activity.
        server.publishRelease("15770", "2.0", "2", "Y", "Please update", "");
        MainWeb main = start();
        // The version check answers from a background request, so the test polls with waitUntil
        // instead of idling the looper once.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update", update.getContentView().getText().toString());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        // The store link is built from the app's package name.
        assertEquals("market://details?id=org.welterex.m", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue("a forced update closes the app", main.isFinishing());

        // Clears the remembered dialog so the next waitUntil cannot match the update dialog left
        // over from the first start.
        ShadowDialog.reset();
        // A release flagged "N" that carries only a notice text; the second start shows that
        // notice instead of an update prompt.
        server.publishRelease("15770", "1.0", "1", "N", "", "Server maintenance tonight");
        start();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("Server maintenance tonight", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void bottomMenuSwipesAndPopupNavigate() {
        MainWeb main = start();
        MyWebView web = main.findViewById(R.id.webView);
        // Navigates away first, so returning to SITE proves the third tab really loads the home
        // page.
        web.loadUrl(SITE + "a");
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.navigation_menu3);
        assertEquals(SITE, page(main).page());

        main.findViewById(R.id.menu_refresh).performClick();
        // Refresh loads a javascript: URL that reloads the document, so it appears as the last
        // entry in the loaded list.
        assertEquals("javascript:document.location.reload();", page(main).loaded.get(page(main).loaded.size() - 1));

        // the more menu: an entry runs MainWeb's action and closes the sheet
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.navigation_menu5);
        shadowOf(Looper.getMainLooper()).idle();
        // The more menu is a bottom sheet fragment; it is found by type among the activity's
        // fragments.
        menu.MoreMenuSheet sheet = (menu.MoreMenuSheet) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof menu.MoreMenuSheet).findFirst().get();
        android.view.ViewGroup entries = (android.view.ViewGroup) sheet.getView();
        // The sheet's root view holds the entries in order, and child 1 is the bookmark entry.
        // Clicking it must close the sheet and open the bookmark dialog.
        assertEquals(main.getString(R.string.menu_bookmark), ((android.widget.TextView) entries.getChildAt(1)).getText().toString());
        entries.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof menu.MoreMenuSheet));
        assertEquals(main.getString(R.string.menu_bookmark), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // a fling upward shows the navigation popup, which hides itself again after 5 s
        SwipeGestureListener swipe = new SwipeGestureListener(main);
        // The fling goes from y=800 to y=300 with a y velocity of -2000, that is, upward. onFling
        // returns true when it consumed the gesture and showed the popup.
        assertTrue(swipe.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 800, 0),
                MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 300, 0), 0, -2000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layerPopup).getVisibility());
        // Idling 6 s runs the popup's 5 s hide timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, main.findViewById(R.id.layerPopup).getVisibility());
    }

    @Test
    public void backGoesBackThenOnTheFirstPageAsksToExitWithTheBanner() {
        MainWeb main = start();
        MyWebView web = main.findViewById(R.id.webView);
        shadowOf(main).setCurrentFocus(web); // the page has the focus, as after a touch
        web.loadUrl(SITE + "second");
        // A second page gives the web view history, so the first back press has somewhere to go.
        assertTrue(web.canGoBack());
        // With history, back only navigates; the following assertion shows no dialog was opened.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("went back to the first page", web.canGoBack());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        // With no history left, back opens the exit dialog. Its custom view contains the banner
        // image, and tvYes finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(exit.getCustomView().findViewById(R.id.ivImage));
        exit.getCustomView().findViewById(R.id.tvYes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bookmarksAreAddedRemovedOpenedAndReadBackAfterARestart() {
        MainWeb main = start();
        // Records the current address and title. addBookmark then stores that address under the
        // given name.
        main.savePageInfo(SITE + "news", "News");
        // The list dialog is opened before anything is added; its adapter must pick up each
        // addition while the dialog is showing.
        main.openBookmark();
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        main.addBookmark("News");
        main.savePageInfo(SITE + "shop", "Shop");
        main.addBookmark("Shop");
        RecyclerView rows = (RecyclerView) list.getCustomView();
        BookmarkAdapter adapter = (BookmarkAdapter) rows.getAdapter();
        // Three rows: Home, which the stored list shows is always present, plus News and Shop.
        assertEquals(3, adapter.getItemCount());
        // Row 1 is News. Removing it must also remove it from storage, as the restart below
        // checks.
        adapter.removeData(1);

        // A new activity reads the bookmarks back from storage: Home at SITE, then Shop.
        List<CheckableItem> stored = start().getListBookmark();
        assertEquals(2, stored.size());
        assertEquals("Home", stored.get(0).strValue[0]);
        assertEquals(SITE, stored.get(0).strValue[1]);
        assertEquals(SITE + "shop", stored.get(1).strValue[1]);

        MainWeb again = start();
        again.openBookmark();
        RecyclerView reopened = (RecyclerView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // Without a measure and layout pass, the RecyclerView creates no child views, and
        // getChildAt would return null.
        reopened.measure(0, 0);
        reopened.layout(0, 0, 500, 1000);
        // After News was removed, row 1 is Shop; clicking it loads its address in the web view.
        reopened.getChildAt(1).performClick();
        assertEquals(SITE + "shop", page(again).page());
    }

    @Test
    public void shareCopiesThePageAddressToTheClipboard() {
        MainWeb main = start();
        main.openShareDialog();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share chooser is the copy action; it must put the web view's current URL
        // on the clipboard as plain text.
        shadowOf(share).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(((WebView) main.findViewById(R.id.webView)).getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void windowOpenAddsASubWindowThatClosesAgainAndJsDialogsAnswerThePage() {
        MainWeb main = start();
        MyWebView web = main.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        FrameLayout container = (FrameLayout) web.getParent();
        // onCreateWindow completes by filling the WebViewTransport with the new view and sending
        // this message, so the message needs a handler on the main looper.
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        open.obj = web.new WebViewTransport();
        // Selects the window animation used below: the new view ends at full alpha and scale after
        // 1 s.
        main.setAnimation("3");
        assertTrue(chrome.onCreateWindow(web, false, true, open));
        // Counts the main view plus the new window.
        assertEquals(2, main.getCountMyWebView());
        MyWebView sub = main.getMyWebView(1);
        // The new window is added as the last child of the main view's container, so it is drawn
        // on top.
        assertEquals(sub, container.getChildAt(container.getChildCount() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("the opened window grows into view", 1f, sub.getAlpha(), 0f);
        assertEquals(1f, sub.getScaleX(), 0f);
        // The sub window's own chrome client handles its close. It takes the view out of the
        // container and out of the activity's count.
        shadowOf(sub).getWebChromeClient().onCloseWindow(sub);
        assertEquals(1, main.getCountMyWebView());
        assertEquals(-1, container.indexOfChild(sub));

        // Returning true tells the WebView the app will answer the confirm itself through the
        // JsResult.
        assertTrue(chrome.onJsConfirm(web, SITE, "Delete?", new JsResult(r -> { })));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete?", confirm.getContentView().getText().toString());
        assertEquals(main.getString(R.string.notice_negative), confirm.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // A cancelable dialog could be dismissed without confirming or cancelling the JsResult,
        // leaving the page's confirm() waiting.
        assertFalse("only the buttons answer the page", shadowOf(confirm).isCancelable());
    }

    @Test
    public void theFileChooserHandsThePickedFileOrThePhotoToThePage() throws Exception {
        // Registers an app that handles ACTION_IMAGE_CAPTURE; the chooser offers the camera entry
        // only when such an activity resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainWeb main = start();
        MyWebView web = main.findViewById(R.id.webView);
        // A one-element holder, because the lambda can only capture effectively final locals; it
        // keeps the last array handed to the page.
        final Uri[][] handed = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> handed[0] = uris;

        // The accepted type set here decides what the pick intent asks for.
        main.setFileType("image/*");
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        // Item 1 of the chooser is the file picker, which starts ACTION_GET_CONTENT for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(main.getCacheDir(), "doc.txt");
        Files.write(picked.toPath(), new byte[]{1});
        // The returned data Uri is passed to the page callback unchanged, so the page receives
        // "file:" plus the path.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("file:" + picked.getPath(), handed[0][0].toString());

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult photo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // The camera returns no data intent, so the app hands the page the photo path it chose
        // before starting the camera. That path lies under the cache directory.
        shadowOf(main).receiveResult(photo.intent, Activity.RESULT_OK, null);
        assertEquals(main.getCameraPhotoPath(), handed[0][0].toString());
        assertTrue(handed[0][0].getPath().startsWith(main.getCacheDir().getPath()));

        // a camera that answers with an empty intent
        handed[0] = null;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        photo = shadowOf(main).getNextStartedActivityForResult();
        // A result intent with no data Uri must also fall back to the prepared photo path.
        shadowOf(main).receiveResult(photo.intent, Activity.RESULT_OK, new Intent());
        assertEquals(main.getCameraPhotoPath(), handed[0][0].toString());
    }

    @Test
    public void aDataUrlDownloadIsSavedAndNotified() {
        MainWeb main = start();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The public download folder may not exist in the test environment, and the save would
        // fail without it.
        downloads.mkdirs();
        shadowOf((WebView) main.findViewById(R.id.webView)).getDownloadListener()
                .onDownloadStart("data:text/plain;base64,aGVsbG8=", "agent", "", "text/plain", 5);
        // The saved file's extension comes from the MIME subtype, here ".plain".
        File[] saved = downloads.listFiles((dir, name) -> name.endsWith(".plain"));
        assertEquals(1, saved.length);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's title is the full path of the saved file.
        assertEquals(saved[0].getPath(), shadowOf(manager).getNotification(0).extras.getString("android.title"));
    }

    @Test
    public void aDownloadIsSavedUnderItsOwnNameInTheDownloadFolder() {
        MainWeb main = start();
        MyWebView web = main.findViewById(R.id.webView);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        String folder = Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).toString();
        // The name comes from the Content-Disposition header. The encoded slash is decoded and
        // only the last path segment is kept, so "reports%2F2026.pdf" is saved as "2026.pdf".
        shadowOf(web).getDownloadListener().onDownloadStart(SITE + "files/get", "agent", "attachment; filename=\"reports%2F2026.pdf\"", "application/pdf", 10);
        assertEquals(folder + "/2026.pdf", shadowOf(shadowOf(manager).getRequest(0)).getDestination().toString());
        // no name in the address nor in the header
        shadowOf(web).getDownloadListener().onDownloadStart(SITE, "agent", "", "application/pdf", 10);
        // With no name in the address or the header, the fallback name "downloadfile" takes its
        // extension from the MIME type.
        assertEquals(folder + "/downloadfile.pdf", shadowOf(shadowOf(manager).getRequest(1)).getDestination().toString());

        // the same in a window the page opened
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        open.obj = web.new WebViewTransport();
        // A window the page opened must get the same download listener, so requests 2 and 3 are
        // named exactly like requests 0 and 1.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, open);
        WebView sub = main.getMyWebView(1);
        shadowOf(sub).getDownloadListener().onDownloadStart(SITE + "files/get", "agent", "attachment; filename=\"reports%2F2026.pdf\"", "application/pdf", 10);
        shadowOf(sub).getDownloadListener().onDownloadStart(SITE, "agent", "", "application/pdf", 10);
        assertEquals(folder + "/2026.pdf", shadowOf(shadowOf(manager).getRequest(2)).getDestination().toString());
        assertEquals(folder + "/downloadfile.pdf", shadowOf(shadowOf(manager).getRequest(3)).getDestination().toString());
    }

    @Test
    public void adminCheckStoresTheAdminAndDownloadsTheBannerAndSplash() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Marks this device, identified by its device UUID, as the admin for "15770"; the app
        // learns this from the server at startup.
        server.setAdminDevice("15770", new DeviceIdentifier(app).getDeviceUuid().toString(), "admin");
        server.putFile("/files/splash2.png", new byte[]{1, 2, 3});
        server.putFile("/files/banner2.png", new byte[]{4, 5});
        server.setLatestImages("15770", "/files/splash2.png", "/files/banner2.png", SITE + "event");
        MainWeb main = start();
        // Lets the startup work that is posted with a delay run before the test polls for the
        // downloaded files.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File banner = new File(main.getFilesDir(), "banner2.png");
        // The banner is downloaded in the background, so the test waits for the file to appear.
        assertTrue(waitUntil(banner::exists));
        assertEquals("Y", AppUtils.GetSharedPreferences(main, "IsClientAdmin"));
        assertEquals("admin", AppUtils.GetSharedPreferences(main, "ClientAdminID"));
        assertTrue(new File(main.getFilesDir(), "splash2.png").exists());
        // The link attached to the latest banner is stored as a preference.
        assertEquals(SITE + "event", AppUtils.GetSharedPreferences(main, "Banner_link"));
    }

    @Test
    public void missingPushesArePostedAndTheAppStatusCheckShowsTheRefusal() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Saving a token registers the device with the server in the background; the wait below
        // makes sure the server knows this token before a message is sent.
        AppUtils.saveToken(app, "tok", 0);
        String device = new DeviceIdentifier(app).getDeviceUuid().toString();
        assertTrue(waitUntil(() -> server.device("15770", device) != null && "tok".equals(server.device("15770", device).token)));
        // The server sends a message that the device never received. On startup the app must fetch
        // it, post it once and report it as received.
        AppServer.Message missed = server.sendNotice("15770", "Missed", "while away", "", SITE + "m", "1", 1);

        MainWeb main = start();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitUntil(() -> missed.received.contains(device)));
        assertEquals(1, shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Missed".equals(n.extras.getString("android.title"))).count());

        // Idles 15 s so the delayed app status check runs. The server refuses the app, and
        // confirming the refusal dialog finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && AppServer.NOT_ALLOWED.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString())));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }
}
