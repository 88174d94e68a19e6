/*
 * Runs the app's main WebView screen. It chooses the first page from a deep link, a push intent or
 * the site home, configures the WebView with its clients and a JavaScript bridge, and drives
 * navigation from the back key, a floating menu, a bottom bar and a slide-up popup. Native results
 * reach the page as javascript: URLs that call page functions, most of them behind a typeof check.
 * At startup several Retrofit calls run in the background: a version check, missed-push recovery,
 * a delayed status check, and an admin-device check that then loads banner images; their results
 * are kept in shared preferences. The webViews list, the focused window and the shared handler tie
 * the open windows and the delayed tasks together.
 */
package org.welterex.m.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;

import app.util.AlertHelper;
import app.util.ApiClientFactory;
import app.util.AppUtils;
import app.util.BookmarkAdapter;
import app.util.DeviceIdentifier;
import app.util.MyWebChromeClient;
import app.util.PageClient;
import util.RealPathUtil;

import app.chat.CheckableItem;

import web.bridge.JsBridge;
import web.bridge.SwipeGestureListener;

import notification.NotificationIdGenerator;

import menu.MoreMenuSheet;

import kotlin.Unit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.welterex.m.R;
import org.welterex.m.Util.ServiceAPI;
import org.welterex.m.data.ReceiveData;
import org.welterex.m.data.ReceiveDataMessage;
import org.welterex.m.data.checkAppData;
import org.welterex.m.notice.NoticeMain;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * JsBridge, MyWebChromeClient and PageClient are built with this activity in setWebView, and they
 * call its public methods back. Most of those methods answer by loading a javascript: URL into the
 * main webView, so they assume setControl and setWebView have already run.
 */
public class MainWeb extends AppCompatActivity {

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The main window, found in setControl and tagged 0. Methods that talk to the page through
     * javascript: URLs use this field, not the focused window, so a call made while a sub window
     * has focus still reaches the main page.
     */
    private MyWebView webView = null;
    private MyWebChromeClient chromeClient = null;
    private PageClient webViewClient;
    private ProgressBar progressBar;
    private Handler handler;
    private String targetUrl, animation = "N", fileType = "*/*", cameraPhotoPath, downloadPath, videoPhotoPath, webState;

    /**
     * captureType picks the capture path that resolveUploadUri returns: 0 for photo, 1 for video,
     * any other value for none. The starting delayTime of 10000 is replaced in setControl before
     * checkAppStatusDelayed reads it.
     */
    private int captureType, delayTime = 10000;
    /**
     * Request codes matched in onActivityResult. The file chooser (1), the NoticeMain screen (102)
     * and code 201 are matched there by literal numbers instead.
     */
    private final int requestTargetUrl = 101;
    private final int requestUploadImages = 11;
    private final int requestUploadGallery = 12;
    private final int requestPictures = 13;
    private final int requestPicturesGallery = 14;
    private final int requestInstallApk = 15;

    /**
     * Paths returned by the image and picture pickers. Only the latest result is kept, and the
     * page is told just the first file name or the count.
     */
    private String[] uploadPaths;
    /**
     * Every open window, with the main one first and tagged 0. setMyWebView appends sub windows,
     * and delMyWebView removes them by tag and then focuses whichever window is last.
     */
    private List<MyWebView> webViews = new ArrayList<MyWebView>();
    private ValueCallback<Uri> uploadMessage;
    /**
     * The WebView file chooser callback. It must be answered exactly once, with results or with
     * null, and is cleared right after so a new chooser can open.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Bookmarks are mirrored in shared preferences as bm_title_N and bm_url_N. N counts from 1
     * without gaps and stops at 20.
     */
    private List<CheckableItem> bookmarks = new ArrayList<CheckableItem>();
    private BookmarkAdapter bookmarkAdapter;
    private AlertHelper dialogHelper;
    private MaterialDialog bookmarkDialog;
    private MaterialDialog exitDialog = null;
    private String versionName, versionCode;
    /**
     * savePageInfo fills this array. addBookmark takes the URL from index 1, and the bookmark
     * title prompt is prefilled from index 0.
     */
    private String[] pageInfo = new String[2];   // 제목 , 주소

    private BroadcastReceiver tokenReceiver = null;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout dimLayer;
    private ViewGroup popupLayer;
    private FloatingActionsMenu fabMenu;
    private ImageView menuPrev, menuNext;
    /**
     * delayedCheck is reused. onCreate stores the notification-permission check in it, and
     * onResume later overwrites it with the admin-device check, so the field only holds the last
     * one posted. hidePopup is the pending auto-hide of the slide-up menu.
     */
    private Runnable delayedCheck, hidePopup;
    private MoreMenuSheet bottomSheet;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * One record per DownloadManager request started from the WebView. Its result holds the
     * download id as text, and its info holds the URL, file name and MIME type. The completion
     * receiver matches records on the id and removes a record once it is handled.
     */
    private List<ReceiveData> downloads = new ArrayList<ReceiveData>();
    private BroadcastReceiver downloadReceiver = null;
    /**
     * The id last returned by enqueue. The completion receiver reads its id from the broadcast
     * instead of from this field.
     */
    private long downloadId;

    // Notification 권한 설정 화면으로 이동하기
    private void checkNotificationPermission() {
        // Runs at most once. The CheckSystemPush flag is set to Y at the end whether or not the
        // dialog was shown, so later launches return here at once.
        if ("Y".equals(AppUtils.GetSharedPreferences(MainWeb.this, "CheckSystemPush"))) {
            return;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        if (!notificationManager.areNotificationsEnabled()) {
            // Despite its name, this listener only dismisses the dialog. It is passed second,
            // after the listener that opens this app's details settings page, where notifications
            // can be turned on.
            MaterialDialog.SingleButtonCallback permissionPositiveListener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            };
            MaterialDialog.SingleButtonCallback permissionNegativeListener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            };
            // This call and the optional update dialog pass true as the last argument; the forced
            // update dialog passes false.
            dialogHelper.alertMessage(R.string.notice_title, "알림을 받지 않은것으로 되어 있습니다. 알림을 허용해 주세요.", R.string.notice_positive, R.string.notice_close, permissionNegativeListener, permissionPositiveListener, true);
        }
        AppUtils.SetSharedPreferences(MainWeb.this, "CheckSystemPush", "Y");
    }

    // 다운받은 apk 설치
    private void checkInstallPermission(File file) {

        // From Android 8.0, installing APKs is a per-app permission checked by
        // canRequestPackageInstalls. The settings screen is opened with requestInstallApk. When it
        // returns RESULT_OK, onActivityResult calls launchInstaller with downloadPath, so
        // downloadPath must already point at the saved file.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                launchInstaller(file);
            } else {
                MaterialDialog.SingleButtonCallback permissionPositiveListener = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, requestInstallApk);
                    }
                };
                dialogHelper.alertMessage(R.string.notice_title, getString(R.string.message_go_setting), R.string.notice_positive, R.string.notice_negative, permissionPositiveListener);
            }
        } else {
            // 8.0 미만은 인터넷환경(타사) 설치가 허용 되었는지 먼저 체크한다.
            try {
                // Below 8.0 the global unknown-sources setting is read, and only the value 1
                // installs directly. If reading it throws, the exception is logged and neither the
                // installer nor the settings prompt appears.
                if (Settings.System.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1) {
                    launchInstaller(file);
                } else {
                    MaterialDialog.SingleButtonCallback permissionPositiveListener = new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            startActivityForResult(intent, requestInstallApk);
                        }
                    };
                    dialogHelper.alertMessage(R.string.notice_title, getString(R.string.message_go_setting), R.string.notice_positive, R.string.notice_negative, permissionPositiveListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 설치 확인 후 apk 설치 화면 띄우기
    private void launchInstaller(final File file) {
        // Nothing is launched until the user confirms the dialog. The click then builds an
        // ACTION_VIEW intent with the APK MIME type for the system package installer.
        MaterialDialog.SingleButtonCallback installListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        // From Android 7.0, handing a file: URI to another app throws
                        // FileUriExposedException. The file is therefore shared as a content URI
                        // with a read grant. The authority string must match a FileProvider
                        // declared for this app; otherwise getUriForFile throws and the error is
                        // only logged.
                        Uri apkUri = FileProvider.getUriForFile(MainWeb.this, "com.afollestad.materialdialogs.fileprovider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            }
        };
        dialogHelper.alertMessage(R.string.notice_title, getString(R.string.message_go_install), R.string.notice_positive, R.string.notice_negative, installListener);
    }

    //버전체크
    private void checkAppVersion() {
        // Sends the app number, the installed versionName and versionCode, and type "1" as
        // multipart text parts. setControl reads versionName and versionCode just before it calls
        // this method, so the method depends on that order.
        ServiceAPI service = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);

        String AppNumber = getString(R.string.app_number);

        RequestBody appNumberBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppNumber);
        RequestBody versionNameBody = RequestBody.create(MediaType.parse("multipart/form-data"), versionName);
        RequestBody versionCodeBody = RequestBody.create(MediaType.parse("multipart/form-data"), versionCode);
        RequestBody typeBody = RequestBody.create(MediaType.parse("multipart/form-data"), "1");

        Call<ReceiveData> sendcall = service.checkVersion(appNumberBody, versionNameBody, versionCodeBody, typeBody);
        sendcall.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {

                // As in the other server calls here, any Set-Cookie headers go to
                // AppUtils.setCookieDataFromApi before the body is read.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }
                ReceiveData cb = response.body();
                if (cb != null && "Y".equals(cb.getResult())) {
                    // The response's info array is positional: 0 is the server version name, 1 the
                    // server version code, 2 the force flag, 3 the update message and 4 the notice
                    // message.
                    String serverVersionName = cb.getInfo(0);
                    String serverVersionCode = cb.getInfo(1);
                    String forceUpdate = cb.getInfo(2);
                    String updateMsg = cb.getInfo(3);
                    String noticeMessage = cb.getInfo(4);
                    // 새 버전이 있으면 업데이트 확인창을 표시하고, 그렇지 않으면 메시지가 있으면 메시지를 표시한다.
                    if (serverVersionName != null && serverVersionCode != null) {
                        // This is plain string equality, not a numeric comparison. Local 1.4/14
                        // against server 1.4/14 only shows a notice if one is set. Server 1.3/13
                        // also differs and opens the update dialog, so any mismatch, older or
                        // newer, counts as an update.
                        if (serverVersionName.equals(versionName) && serverVersionCode.equals(versionCode)) {
                            if (noticeMessage != null && !"".equals(noticeMessage)) {
                                showNoticeDialog(noticeMessage);
                            }
                        } else {
                            showUpdateDialog(forceUpdate, updateMsg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("checkVersion error:" + t.getMessage());
            }
        });
    }

    // 이전페이지
    public boolean goBack() {
        // Acts on the focused window, which may be a sub window. Every path returns true,
        // including when focus is not a MyWebView, so the back key is always consumed.
        View newCurrent = getCurrentFocus();
        if (newCurrent == null || !(newCurrent instanceof MyWebView)) {
            return true;
        }
        MyWebView current = (MyWebView) getCurrentFocus();

        // Tags are stored as Integer objects (see setControl) and read back through toString, so
        // every MyWebView in use needs a numeric tag.
        int tag = Integer.valueOf(current.getTag().toString());
        if (current.canGoBack() == true) {
            // checkLogin always returns false, so this branch only steps back in history.
            if (checkLogin()) {
                return true;
            } else {
                current.goBack();
            }
        } else {
            // 서브 윈도우의 경우 javascript로 닫는다.
            if (tag > 0) {
                // A sub window (tag above 0) with no history asks its page to close itself. Only
                // the main window at its first page reaches the exit confirmation.
                current.loadUrl("javascript:self.close()");
            } else {
                // AppFinish only shows the confirmation dialog; the activity ends when the user
                // confirms.
                AppFinish();
            }
        }
        return true;
    }

    /**
     * A hook consulted before going back. It returns false unconditionally, so back navigation is
     * never blocked by it.
     */
    public boolean checkLogin() {

        return false;
    }

    /**
     * Called from page script, and the parameter is not read. Unlike goBack, it acts only when the
     * main window (tag 0) has focus, and it never closes a window or asks to exit.
     */
    public void goBackScript(int param) {
        final View newCurrent = getCurrentFocus();
        if (newCurrent == null || !(newCurrent instanceof MyWebView)) {
            return;
        }
        MyWebView current = (MyWebView) getCurrentFocus();

        int tag = Integer.valueOf(current.getTag().toString());
        // 서브 페이지에서는 동작하지 않는다.
        if (tag == 0) {
            if (current.canGoBack() && !checkLogin()) {

                current.goBack();
            }
        }
    }

    // 다음페이지
    public void goNextScript() {
        // Uses the chrome client's main WebView, not the focused window, and does nothing when
        // there is no forward history.
        WebView current = chromeClient.getMainWebView();

        if (current.canGoForward()) {
            current.goForward();
        }
    }

    // 새로고침
    public void goReload() {
        // Reloads through document.location.reload() in the page, always in the main window.
        webView.loadUrl("javascript:document.location.reload();");
    }

    /**
     * Calls webView.loadUrl directly and bypasses this class's loadUrl, so the saved web_app_
     * parameters are not appended here.
     */
    public void goHome() {
        String url = AppUtils.getSiteUrl(this);
        webView.loadUrl(url);
    }

    /**
     * Compares the root view height with the visible window frame to guess whether the soft
     * keyboard is open, and hides the floating menu while it is.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            webView.getWindowVisibleDisplayFrame(r);

            int screenHeight = webView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - (r.bottom - r.top);
            // Example: a root height of 2400 px and a visible frame from 0 to 1400 give 1000. That
            // exceeds the threshold from GetPx for 100, so the menu hides. Any difference at or
            // below the threshold shows it again.
            if (keypadHeight > AppUtils.GetPx(MainWeb.this, 100)) {
                fabMenu.setVisibility(View.GONE);
            } else {
                fabMenu.setVisibility(View.VISIBLE);
            }
        }
    };

    // 키보드가 올라오면 플로팅 메뉴 숨기기
    private void setupFabVisibility() {
        // The listener is added only when FabMenu is Y, the same flag setControl checks before
        // showing the menu.
        if ("Y".equals(AppUtils.getMyData(this, "FabMenu"))) {
            webView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * The back key is always consumed, so the default back handling never finishes the activity.
     * Leaving goes through goBack and the exit dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    /**
     * Order matters here. requestFeature must come before content is set. setControl creates
     * webView and progressBar, which setWebView then configures, and setupFabVisibility needs
     * webView. A deep-link launch returns early and skips the missed-push check, the token age
     * check and the delayed notification prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        setContentView(R.layout.main_web);

        int apilevel = Build.VERSION.SDK_INT;

        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_bgcolor));

        setMain();

        registerReceivers();
        // The shared handler for delayed work. It is created before anything posts to it, and
        // onDestroy removes the popup auto-hide from it.
        handler = new Handler();
        // AppUtils.CheckFolder runs only on Android 9 and lower.
        if (apilevel <= Build.VERSION_CODES.P) {
            AppUtils.CheckFolder(MainWeb.this);
        }

        //접속 인터페이스 설정(Control 객체 선언)
        setControl();
        //WebView 설정
        setWebView();

        setupFabVisibility();

        // Replaces this thread's StrictMode policy with one that permits everything. Disk and
        // network work on the main thread, such as the file writes in Retrofit callbacks, is then
        // not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // 방문자수 구하기
        AppUtils.visitCount(this);

        // isDynamicLink starts as N only when it was never set. onResume changes it to Y after
        // loading a dynamic link.
        if ("".equals(AppUtils.GetSharedPreferences(MainWeb.this, "isDynamicLink"))) {
            AppUtils.SetSharedPreferences(MainWeb.this, "isDynamicLink", "N");
        }

        // 인텐트에서 사이트 url 받아오기
        Intent intent = getIntent();
        // For a deep link, web_url is taken from the raw text after "web_url=", not from
        // getQueryParameter, which stops at the next '&'. Example:
        // ...?web_url=/board/view?no=3&page=2 gives /board/view?no=3&page=2 instead of
        // /board/view?no=3. If the split does not give exactly two parts, the decoded query value
        // is kept.
        Uri intentUri = intent.getData();
        if (intentUri != null) {

            String web_url = intentUri.getQueryParameter("web_url");
            String type = intentUri.getQueryParameter("type");
            if (web_url != null && !"".equals(web_url)) {
                String[] strArray = intentUri.toString().split("web_url=");
                if (strArray.length == 2) {
                    web_url = strArray[1];
                }
                // A value containing "http" anywhere is used as a full URL; any other value is
                // appended to the site URL. type is added after '&' whether or not the value
                // already has a '?'.
                if (web_url.indexOf("http") >= 0) {
                    if (type != null) {
                        targetUrl = web_url + "&type=" + type;
                    } else {
                        targetUrl = web_url;
                    }
                } else {
                    if (type != null) {
                        targetUrl = AppUtils.getSiteUrl(MainWeb.this) + web_url + "&type=" + type;
                    } else {
                        targetUrl = AppUtils.getSiteUrl(MainWeb.this) + web_url;
                    }
                }
                // openLinkUrl returns false both when it hands the link to an outside app and when
                // it ignores the link. In both cases the site home is loaded, so the WebView never
                // stays blank.
                if (!openLinkUrl(targetUrl)) {
                    this.loadUrl(AppUtils.getSiteUrl(MainWeb.this));
                }
                return;
            }
        }
        // 푸쉬에서 넘어온 정보 받기
        targetUrl = intent.getStringExtra("target_url");
        // For a push launch, target_url comes from the notification intent. With no target, the
        // site home is loaded through loadUrl, which appends the saved parameters.
        if (targetUrl != null && !"".equals(targetUrl)) {
            if (!openLinkUrl(targetUrl)) this.loadUrl(AppUtils.getSiteUrl(MainWeb.this));
        } else {
            this.loadUrl(AppUtils.getSiteUrl(MainWeb.this));
        }

        checkMyNotification(this); // 미수신된 메시지 찾기

        //refresh token 기간 확인
        long diffDays = checkTokenPeriod();
        // checkTokenPeriod returns 0 when no date is stored or the date cannot be parsed, so such
        // a state never rotates the token here. Example: a token saved 21 days and 3 hours ago
        // gives 21, which exceeds 20 and calls changeToken.
        if (diffDays > 20) {  // 토큰을 받은 지 20일이 지났으면 바로 토큰변경
            AppUtils.PrintLogInfo("changeToken date diff:" + String.valueOf(diffDays));
            changeToken(MainWeb.this);
        }

        // 시작하면 신규 알림을 필요로 하는 시점
        delayedCheck = new Runnable() {
            public void run() {
                checkNotificationPermission();
            }
        };

        // The notification permission prompt waits one second after creation.
        handler.postDelayed(delayedCheck, 1000);
    }


    /**
     * Called once from onCreate. It reads the package version into versionName and versionCode
     * before checkAppVersion uses them, and it sets delayTime before checkAppStatusDelayed
     * schedules the status check, so those steps must stay in this order.
     */
    public void setControl() {
        // 공통 Control

        dialogHelper = new AlertHelper(MainWeb.this);
        progressBar = findViewById(R.id.pro);
        // HideProgressBar set to Y only hides the bar; PageClient and MyWebChromeClient still
        // receive it in setWebView.
        if ("Y".equals(AppUtils.getMyData(this, "HideProgressBar"))) {
            progressBar.setVisibility(View.GONE);
        }

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is allowed only at the top of the page. Any scroll away disables it.
        // Returning to the top re-enables it only for GestureUI values 1, 3 or Y, so for other
        // values it stays off once the page has scrolled.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (webView.getScrollY() == 0) {
                    if ("1".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
                        refreshLayout.setEnabled(true);
                    } else if ("3".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
                        refreshLayout.setEnabled(true);
                    } else if ("Y".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
                        refreshLayout.setEnabled(true);
                    }

                } else refreshLayout.setEnabled(false);
            }
        };
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);


        webView = findViewById(R.id.webView);
        // History and the whole cache are cleared each time the activity is created, so back never
        // leads into an earlier session.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearView();

        //웹뷰 길게 클릭시 이미지 받아오기
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press on an image or an image link saves it to the public Downloads
                // folder through DownloadManager and returns true to consume the press. Any other
                // target returns false, so the WebView handles it normally.
                unregisterForContextMenu(webView);
                WebView.HitTestResult result = webView.getHitTestResult();

                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String imageUrl = result.getExtra();

                    if (imageUrl != null && !"".equals(imageUrl)) {
                        AppUtils.showToast(MainWeb.this, "이미지를 다운로드 합니다.");

                        // The file name is guessed from the URL and its extension, because no
                        // Content-Disposition header is available here.
                        String filename = URLUtil.guessFileName(imageUrl, null, MimeTypeMap.getFileExtensionFromUrl(imageUrl));
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        DownloadManager dManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dManager.enqueue(request);

                    }
                    return true;
                }
                return false;
            }
        });


        webViews.add(webView);
        // Tag 0 marks the main window. goBack, goBackScript and delMyWebView parse these tags as
        // numbers, and requestFocus makes this the window that goBack acts on.
        webView.setTag(0);
        webView.requestFocus();   // 현재 웹뷰 설정해주기

        // Values 4, 2 and N turn pull-to-refresh off from the start. 1, 3 and Y leave it on, and
        // the scroll listener above then toggles it.
        if ("4".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
            refreshLayout.setEnabled(false);
        } else if ("2".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
            refreshLayout.setEnabled(false);
        } else if ("N".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
            refreshLayout.setEnabled(false);
        }

        // The reload happens only for GestureUI 1, 3 or Y, but the spinner is always stopped at
        // once, because the reload does not report back to this layout.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if ("1".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
                    goReload();
                } else if ("3".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
                    goReload();
                } else if ("Y".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
                    goReload();
                }
                refreshLayout.setRefreshing(false);
            }
        });

        LinearLayout layoutUnderLine = findViewById(R.id.layout_line_bottom);

        try {
            // versionCode is kept as text because it is sent as a form part and compared as a
            // string in checkAppVersion.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        dimLayer = findViewById(R.id.layoutDimm);
        // The menu listener below shows and hides the dim layer; tapping the layer collapses the
        // menu.
        dimLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fabMenu.collapse();
            }
        });

        popupLayer = findViewById(R.id.layerPopup);

        fabMenu = findViewById(R.id.fab_menu);
        if (!"Y".equals(AppUtils.getMyData(MainWeb.this, "FabMenu"))) {
            fabMenu.setVisibility(View.GONE);
        }
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                dimLayer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                dimLayer.setVisibility(View.GONE);
            }
        });

        menuPrev = findViewById(R.id.menu_prev);
        menuNext = findViewById(R.id.menu_next);
        ImageView menuHome = findViewById(R.id.menu_home);
        ImageView menuRefresh = findViewById(R.id.menu_refresh);
        ImageView menuExit = findViewById(R.id.menu_exit);

        // Each slide-up popup button runs its action and then hides the popup with downToBottom,
        // which also cancels the pending auto-hide.
        menuPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
                downToBottom();
            }
        });

        menuNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goNextScript();
                downToBottom();
            }
        });

        menuHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goHome();
                downToBottom();
            }
        });

        menuRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goReload();
                downToBottom();
            }
        });

        menuExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppFinish();
                downToBottom();
            }
        });

        /* 하단에 메뉴 추가하기 */
        BottomNavigationView navigationView = findViewById(R.id.bottom_navigation_view);
        navigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        // The bottom items map to back, settings or the notice list, home, bookmarks and the more
        // sheet. Returning true marks the tapped item as selected.
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.navigation_menu1:
                        goBack();
                        break;
                    case R.id.navigation_menu2:
                        appSetting();
                        break;
                    case R.id.navigation_menu3:
                        goHome();
                        break;
                    case R.id.navigation_menu4:
                        openBookmark();
                        break;
                    case R.id.navigation_menu5:
                        viewMoreMenu();
                        break;
                }

                return true;
            }
        });

        // Any BottomMenu value other than Y hides the bar together with both divider lines.
        if (!"Y".equals(AppUtils.getMyData(MainWeb.this, "BottomMenu"))) {
            LinearLayout layoutLine = findViewById(R.id.layout_line);
            layoutLine.setVisibility(View.GONE);
            layoutUnderLine.setVisibility(View.GONE);
            navigationView.setVisibility(View.GONE);
        }

        // A random delay for the status check. Math.random() * 10 lies in [0, 10); the cast keeps
        // 0 to 9, adding 5 gives 5 to 14, and multiplying by 1000 gives 5000 to 14000 ms. Example:
        // 0.37 gives 3, then 8, then 8000 ms.
        delayTime = (int) (Math.random() * 10) + 5;
        delayTime *= 1000;
        AppUtils.PrintLogInfo("delayTime: " + String.valueOf(delayTime));

        // checkAppStatusDelayed reads delayTime when scheduling, so this call must come after the
        // computation above.
        checkAppStatusDelayed();

        //버전체크
        checkAppVersion();
    }


    /**
     * Uses the Kakao SDK: it logs in through the KakaoTalk app when that is available, and through
     * a Kakao account otherwise. Both results reach the page through setRefreshTokenToWeb or
     * setFailLoginInApp.
     */
    public void kakaotalkLogin() {
        // 카카오톡 로그인 가능 여부 확인
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(MainWeb.this)) {
            // 카카오톡으로 로그인
            UserApiClient.getInstance().loginWithKakaoTalk(MainWeb.this, (oAuthToken, error) -> onKakaoTalkLoginResult(oAuthToken, error));
        } else {
            // 카카오계정으로 로그인
            UserApiClient.getInstance().loginWithKakaoAccount(MainWeb.this, (oAuthToken, error) -> onKakaoAccountLoginResult(oAuthToken, error));
        }
    }



    /**
     * An error takes precedence over a token. With neither an error nor a token, nothing is sent
     * to the page. The Unit return type is what the Kotlin callback expects.
     */
    private Unit onKakaoTalkLoginResult(OAuthToken token, Throwable error) {
        if (error != null) {
            setFailLoginInApp();
        } else if (token != null) {
            setRefreshTokenToWeb(token.getRefreshToken());
        }

        return null;
    }

    private Unit onKakaoAccountLoginResult(OAuthToken token, Throwable error) {
        // 카카오계정으로 로그인
        if (error != null) {
            setFailLoginInApp();
        } else if (token != null) {
            setRefreshTokenToWeb(token.getRefreshToken());
        }

        return null;
    }
    public void setRefreshTokenToWeb(String refreshToken) {

        // The refresh token is placed between single quotes in the script, so the page function
        // receives it as a string argument.
        webView.loadUrl("javascript: if (typeof setRefreshTokenInWeb === 'function') setRefreshTokenInWeb('" + refreshToken + "');");
    }
    public void setFailLoginInApp() {
        webView.loadUrl("javascript: if (typeof failLoginInApp === 'function') failLoginInApp();");
    }

    /**
     * Prefers the token stored under new_token. When none is stored, it asks Firebase Messaging
     * for the current token asynchronously, and onFcmTokenResult saves it. Both paths call
     * saveToken with 0 as the last argument.
     */
    public void setMain() {

        String token = AppUtils.GetSharedPreferences(MainWeb.this, "new_token");

        if (token != null && !"".equals(token)) {
            AppUtils.saveToken(MainWeb.this, token, 0);
        } else {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> onFcmTokenResult(task));
        }

        // 토큰 값 자체는 로그에 남기지 않는다.
        AppUtils.PrintLogInfo("=================> Firebase Token saved: " + (token != null && !"".equals(token)));
        AppUtils.PrintLogInfo("setMain token refresh date: " + AppUtils.GetSharedPreferences(MainWeb.this, "refresh_token_date"));
    }

    /**
     * A failed task is logged and ignored, and an empty result is not saved.
     */
    private void onFcmTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            AppUtils.PrintLogInfo("Fetching FCM registration token failed" + task.getException());
            return;
        }
        // Get new FCM registration token
        String FCMToken = task.getResult();

        if (FCMToken != null && !"".equals(FCMToken)) {

            AppUtils.saveToken(MainWeb.this, FCMToken, 0);
        }
    }

    /**
     * Handles intents that arrive while the activity is running. A push tap (from = message) loads
     * its target and reports the message as read. ACTION_VIEW links are parsed as in onCreate, but
     * a link that openLinkUrl does not load leaves the current page as it is, with no fallback to
     * home.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            String from = intent.getStringExtra("from");
            if ("message".equals(from)) {
                // 푸쉬에서 넘어온 정보 받기
                targetUrl = intent.getStringExtra("target_url");
                if (targetUrl != null && !"".equals(targetUrl)) {
                    if (!openLinkUrl(targetUrl)) this.loadUrl(AppUtils.getSiteUrl(MainWeb.this));
                } else {
                    this.loadUrl(AppUtils.getSiteUrl(MainWeb.this));
                }
                // seq를 전송해 읽음 표시하기
                String seqNo = intent.getStringExtra("seq_no");

                // seq_no is sent through AppUtils.sendReceiveInfo only when it is present and
                // non-empty.
                if (seqNo != null && !"".equals(seqNo)) {
                    AppUtils.sendReceiveInfo(this, seqNo);
                }
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri intentUri = intent.getData();
                AppUtils.PrintLogInfo("================uri" + intentUri.toString());
                String web_url = intentUri.getQueryParameter("web_url");
                String type = intentUri.getQueryParameter("type");
                if (web_url != null && !"".equals(web_url)) {
                    String[] strArray = intentUri.toString().split("web_url=");
                    if (strArray.length == 2) {
                        web_url = strArray[1];
                    }

                    if (web_url.indexOf("http") >= 0) {
                        if (type != null) {
                            targetUrl = web_url + "&type=" + type;
                        } else {
                            targetUrl = web_url;
                        }
                    } else {
                        if (type != null) {
                            targetUrl = AppUtils.getSiteUrl(MainWeb.this) + web_url + "&type=" + type;
                        } else {
                            targetUrl = AppUtils.getSiteUrl(MainWeb.this) + web_url;
                        }
                    }
                    openLinkUrl(targetUrl);
                } else if (String.valueOf(intentUri).startsWith("ISP 커스텀스키마를 넣어주세요")) {

                    // On return from the payment app, result "success" calls doPostProcess,
                    // "cancel" calls doCancelProcess, and any other value, including a missing
                    // one, calls doNoteProcess. These calls have no typeof guard, so the page must
                    // define those functions.
                    String msg_pay = intentUri.getQueryParameter("result");
                    if ("success".equals(msg_pay)) {
                        this.loadUrl("javascript:doPostProcess();");
                    } else if ("cancel".equals(msg_pay)) {
                        this.loadUrl("javascript:doCancelProcess();");
                    } else {
                        this.loadUrl("javascript:doNoteProcess();");
                    }
                } else if (String.valueOf(intentUri).startsWith("계좌이체 커스텀스키마를 넣어주세요")) {

                } else if (String.valueOf(intentUri).startsWith("paypin 커스텀스키마를 넣어주세요")) {
                    // Matching this prefix always calls doPostProcess, without reading a result
                    // parameter.
                    this.loadUrl("javascript:doPostProcess();");
                } else if (String.valueOf(intentUri).startsWith("paynow 커스텀스키마를 넣어주세요")) {

                }
            }
        }
    }

    // 사이트 주소는 웹뷰에서, 그 밖의 웹 주소는 브라우저에서 연다.
    private boolean openLinkUrl(String url) {
        // Returns true only when the URL was loaded in the WebView, which needs http or https and
        // a host equal, ignoring case, to the site host. Other http or https URLs are opened in an
        // external app and return false. Any other scheme is ignored and also returns false.
        Uri uri = Uri.parse(url);
        // If the site URL has no host, siteHost is null and this method loads nothing into the
        // WebView.
        String siteHost = Uri.parse(AppUtils.getSiteUrl(MainWeb.this)).getHost();
        String scheme = uri.getScheme();
        boolean isWeb = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        if (isWeb && siteHost != null && siteHost.equalsIgnoreCase(uri.getHost())) {
            this.loadUrl(url);
            return true;
        }
        if (isWeb) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removes a pending auto-hide before teardown. removeCallbacks accepts null, which is the
        // value here if upToBottom has never run.
        handler.removeCallbacks(hidePopup);

        super.onDestroy();

        // Both receivers registered in onCreate are unregistered here. The exit dialog is
        // dismissed so it is not left attached to a destroyed window.
        unregisterReceivers();

        refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The page's checkOnPause runs before the WebView itself is paused. WebView.onPause is
        // invoked through reflection, and any failure is only logged.
        webView.loadUrl("javascript:if (typeof checkOnPause === 'function') checkOnPause('" + webState + "');");
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getIntent() still returns the intent that created the activity, because onNewIntent does
        // not call setIntent. A dynamic link found there is loaded, and the isDynamicLink flag is
        // set to Y.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                if (pendingDynamicLinkData != null) {
                    Uri deepLink = pendingDynamicLinkData.getLink();
                    String link = deepLink.toString();

                    loadUrl(link);
                    AppUtils.SetSharedPreferences(MainWeb.this, "isDynamicLink", "Y");
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                AppUtils.PrintLogInfo("getDynamicLink:onFailure" + e.getMessage());
            }
        });

        webView.loadUrl("javascript:if (typeof checkOnResume === 'function') checkOnResume('" + webState + "');");
        // isFirst makes the admin-device check run once per activity instance, one second after
        // the first resume.
        if (isFirst) {
            isFirst = false;
            delayedCheck = new Runnable() {
                public void run() {
                    checkAdminDevice();
                }
            };

            handler.postDelayed(delayedCheck, 1000);
        }

    }   // onResume

    private boolean isFirst = true;

    public ValueCallback<Uri[]> getFilePathCallback() {
        return this.filePathCallback;
    }

    public String getVideoPhotoPath() {
        return this.videoPhotoPath;
    }

    /**
     * Most branches run only on RESULT_OK. Request code 1 (the file chooser) is handled for both
     * outcomes, because the WebView callback must always get an answer. Code 201 finishes the
     * activity only when it returns without RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == requestTargetUrl) {

                // requestTargetUrl returns a URL in target_url, which is loaded through loadUrl.
                String home = intent.getStringExtra("target_url");

                if (home != null && !"".equals(home)) {
                    loadUrl(home);
                }
            } else if (requestCode == requestUploadImages) {
                // 첨부 이미지 처리
                uploadPaths = intent.getStringArrayExtra("all_path");

                // Example: three paths whose first file is a.jpg send setUploadImage('a.jpg
                // <word_included> 3'), where word_included is the string resource. A single path
                // sends just the file name, and an empty array sends nothing.
                if (uploadPaths.length > 0) {
                    String firstFilename = AppUtils.GetFilename(uploadPaths[0]);

                    if (uploadPaths.length == 1) {
                        webView.loadUrl("javascript:setUploadImage('" + firstFilename + "')");
                    } else {
                        webView.loadUrl("javascript:setUploadImage('" + firstFilename + " " + getString(R.string.word_included) + " " + uploadPaths.length + "')");
                    }
                }
            } else if (requestCode == requestPictures) {
                // 선택한 사진 개수 전달
                uploadPaths = intent.getStringArrayExtra("all_path");

                // The picture requests only report how many files were chosen; the paths stay in
                // uploadPaths.
                webView.loadUrl("javascript:setSelectedPicture('" + uploadPaths.length + "')");
            } else if (requestCode == requestUploadGallery) {
                // 갤러리 이미지 처리
                uploadPaths = intent.getStringArrayExtra("all_path");

                if (uploadPaths.length > 0) {
                    String firstFilename = AppUtils.GetFilename(uploadPaths[0]);

                    if (uploadPaths.length == 1) {
                        webView.loadUrl("javascript:setUploadImage('" + firstFilename + "')");
                    } else {
                        webView.loadUrl("javascript:setUploadImage('" + firstFilename + " " + getString(R.string.word_included) + " " + uploadPaths.length + "')");
                    }
                }
            } else if (requestCode == requestPicturesGallery) {
                // 갤러리 사진 개수 전달
                uploadPaths = intent.getStringArrayExtra("all_path");

                webView.loadUrl("javascript:setSelectedPicture('" + uploadPaths.length + "')");
            } else if (requestCode == requestInstallApk) {
                // DownloadApk stored downloadPath before the install permission screen was opened.
                File file = new File(downloadPath);

                launchInstaller(file);
            } else if (requestCode == 1) {
                // With no pending chooser callback, there is nothing to answer.
                if (filePathCallback == null) {
                    return;
                }

                // A single data URI takes precedence and is converted through resolveUploadUri.
                // Multiple selections arrive as ClipData, whose URIs are passed unchanged. With
                // neither, resolveUploadUri falls back to the camera or video path chosen by
                // captureType.
                if (intent != null && (intent.getData() != null || intent.getClipData() != null)) {
                    if (intent.getData() != null) {
                        Uri[] results = new Uri[]{resolveUploadUri(intent)};
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                    } else if (intent.getClipData() != null) {
                        ClipData clipData = intent.getClipData();
                        int cnt = clipData.getItemCount();
                        Uri[] results = new Uri[cnt];
                        for (int i = 0; i < cnt; i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                    }
                } else {
                    Uri[] results = new Uri[]{resolveUploadUri(intent)};
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                }
            } else if (requestCode == 102) {
                //새 url 변경 설정
                String newLink = intent.getStringExtra("link");
                // Code 102 comes from NoticeMain, started by appSetting and appSettingGo, and
                // carries the page to open in the link extra.
                this.loadUrl(newLink);
            }
        } else if (requestCode == 1) {
            // back key or cancel
            if (filePathCallback == null) {
                return;
            }
            // Clear the WebView's file upload callback object, so that it's ready to accept a new one.
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        } else if (requestCode == 201) {
            finish();
        }
    }

    // 이미지파일 있는지 체크해 있으면 들고 오기
    private Uri resolveUploadUri(Intent intent) {
        // With a data string, the content URI becomes a file: URI of its real path through
        // RealPathUtil; otherwise the stored capture path is parsed as is. It returns null when
        // captureType is neither 0 nor 1 or the chosen path is unset, and the caller then passes
        // an array holding that null.
        Uri results;
        String path = null;

        if (intent != null && !TextUtils.isEmpty(intent.getDataString())) {
            results = Uri.parse("file:" + RealPathUtil.getRealPath(MainWeb.this, intent.getData()));
        } else {
            // take photo or video
            if (captureType == 0) {
                path = cameraPhotoPath;

                if (path != null) {
                    results = Uri.parse(path);
                } else {
                    results = null;
                }
            } else if (captureType == 1) {
                path = videoPhotoPath;

                if (path != null) {
                    results = Uri.parse(path);
                } else {
                    results = null;
                }
            } else {
                results = null;
            }
        }
        return results;
    }

    /**
     * Configures the main webView created in setControl, so it must run after that method.
     */
    public void setWebView() {

        String deviceAgent = webView.getSettings().getUserAgentString();
        // The suffix is appended to the default user agent, so every request from this WebView
        // carries it.
        webView.getSettings().setUserAgentString(deviceAgent + " APPMAKE-ANDROID");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView, and first-party cookies globally
        // through the shared CookieManager.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // AppUtils.isWebviewDebug controls remote debugging. The setting is static and applies to
        // every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(AppUtils.isWebviewDebug());

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows enabled, window.open and target=_blank links reach the chrome
        // client's onCreateWindow instead of replacing the current page.
        webView.getSettings().setSupportMultipleWindows(true); // 멀티 윈도우 사용 여부(팝업 등)
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true); //자바스크립트 설정
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // make sure video to autoplay without a touch event(click)
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // The cache directory is created if missing and then given as the app cache path.
        File cacheDirPath = getCacheDir();
        if (!cacheDirPath.exists()) {
            cacheDirPath.mkdirs();
        }

        webView.getSettings().setAppCachePath(cacheDirPath.getPath());
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setAllowContentAccess(true);
        // Fixed at 100% so the system font size does not scale page text.
        webView.getSettings().setTextZoom(100); //시스템 폰트 크기변화 대응 font조정
        // An https page will not load http sub-resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webViewClient = new PageClient(MainWeb.this, progressBar);
        webView.setWebViewClient(webViewClient);

        // JsBridge is exposed to page scripts as the global object android, so any page in this
        // WebView can call its annotated methods.
        webView.addJavascriptInterface(new JsBridge(this, webView), "android");

        //Set up Main WebView Chrome Client
        chromeClient = new MyWebChromeClient(this, webView, progressBar, 0);
        webView.setWebChromeClient(chromeClient);

        // Installs the download handling described in setWebviewDownload.
        setWebviewDownload();

        webView.setHapticFeedbackEnabled(false);

        // GestureUI values 1, 2 or Y attach the swipe detector; other values leave swipes to the
        // WebView.
        if ("1".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
            SwipeGestureListener gestureListener = new SwipeGestureListener(this);
            webView.setGestureDetector(new GestureDetector(this, gestureListener));
        } else if ("2".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
            SwipeGestureListener gestureListener = new SwipeGestureListener(this);
            webView.setGestureDetector(new GestureDetector(this, gestureListener));
        } else if ("Y".equals(AppUtils.getMyData(MainWeb.this, "GestureUI"))) {
            SwipeGestureListener gestureListener = new SwipeGestureListener(this);
            webView.setGestureDetector(new GestureDetector(this, gestureListener));
        }
    }

    /**
     * The single-URI callback is stored here, but onActivityResult only answers filePathCallback.
     */
    public void setUploadMessage(ValueCallback<Uri> uploadMsg) {
        this.uploadMessage = uploadMsg;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> _filePathCallback) {
        this.filePathCallback = _filePathCallback;
    }

    /**
     * Must only be called while a chooser callback is pending. It answers with null, which cancels
     * the chooser, and then clears the field.
     */
    public void setFilePathCallbackNull() {
        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
    }

    public String getCameraPhotoPath() {
        return this.cameraPhotoPath;
    }

    public void setVideoPhotoPath(String videoPhotoPath) {
        this.videoPhotoPath = videoPhotoPath;
    }

    public void setCameraPhotoPath(String cameraPhotoPath) {
        this.cameraPhotoPath = cameraPhotoPath;
    }

    public void setCaptureType(int captureType) {

        this.captureType = captureType;
    }


    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return this.fileType;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    // 사이트 주소이면 저장된 파라미터를 붙여서 로드
    public void loadUrl(String url) {

        // The parameters saved under web_app_ plus the app number are appended only when the URL
        // equals the site URL exactly. Example: a site URL with no '?' and a saved value of
        // "a=1&b=2" becomes the site URL + "?a=1&b=2". If the URL already contains '?' after its
        // first character, '&' is used instead. An empty saved value leaves the URL unchanged.
        String savedParams = AppUtils.GetSharedPreferences(this, "web_app_" + getString(R.string.app_number));

        if (url.equals(AppUtils.getSiteUrl(this))) {
            if (!"".equals(savedParams)) {
                if (url.indexOf("?") > 0) {
                    url += "&" + savedParams;
                } else {
                    url += "?" + savedParams;
                }
            }
        }

        webView.loadUrl(url);
    }

    public String getAnimation() {
        return this.animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    //종료시
    public void AppFinish() {
        // The activity finishes only from the dialog's click listener. The dialog is kept in
        // exitDialog so onDestroy can dismiss it.
        View.OnClickListener finishListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };

        exitDialog = dialogHelper.alertMessageWithImage(R.string.notice_title, getString(R.string.message_finish), finishListener, R.layout.image_dialog);

    }

    // apk 다운로드 후 설치
    public void DownloadApk(String apkPath) {
        // apkPath is relative to the site URL. The APK is saved to internal storage under the file
        // name from the path, and downloadPath remembers it for the return from the install
        // permission screen.
        String downloadUrl = AppUtils.getSiteUrl(this) + apkPath;
        final String fileName = AppUtils.GetFilename(apkPath);
        downloadPath = getFilesDir().toString() + "/" + fileName;

        ServiceAPI service = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        Call<ResponseBody> downloadcall = service.downloadUrl(downloadUrl);
        downloadcall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The whole body is read into memory with bytes() and written at once; on Android,
                // Retrofit delivers this callback on the main thread. A failed request is ignored
                // without any message.
                if (response != null && response.body() != null) {
                    try {
                        File file = new File(getFilesDir(), fileName);

                        try (FileOutputStream outputStream = new FileOutputStream(file)) {
                            outputStream.write(response.body().bytes());
                        }

                        checkInstallPermission(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * When AllPushReceiveList is Y, the notice list opens with request code 102; otherwise
     * AppUtils.AlertPush handles the tap.
     */
    public void appSetting() {
        if ("Y".equals(AppUtils.getMyData(MainWeb.this, "AllPushReceiveList"))) {
            Intent intent = new Intent(MainWeb.this, NoticeMain.class);
            startActivityForResult(intent, 102);
        } else {
            AppUtils.AlertPush(MainWeb.this);
        }
    }

    public void appSettingGo() {

        Intent intent = new Intent(MainWeb.this, NoticeMain.class);
        startActivityForResult(intent, 102);

    }

    /**
     * bookmarkAdapter must already exist, so this works only after openBookmark has built it. The
     * new item gets number size + 1, which keeps the preference keys contiguous, and stores the
     * URL last passed to savePageInfo. With 20 bookmarks nothing is added, matching the limit in
     * getListBookmark.
     */
    public void addBookmark(String _title) {
        int cnt = bookmarks.size();
        if (cnt < 20) {
            CheckableItem item = new CheckableItem();
            item.no = cnt + 1;
            item.strValue[0] = _title;
            item.strValue[1] = pageInfo[1];
            bookmarks.add(item);
            bookmarkAdapter.changeData(bookmarks);

            AppUtils.SetSharedPreferences(MainWeb.this, "bm_title_" + item.no, _title);
            AppUtils.SetSharedPreferences(MainWeb.this, "bm_url_" + item.no, pageInfo[1]);
        }
        bookmarkAdapter.notifyDataSetChanged();
    }

    /**
     * With _isfinish true, the button closes the activity; otherwise it only dismisses the dialog.
     */
    public void alertMessage(String _message, final boolean _isfinish) {
        MaterialDialog.SingleButtonCallback positiveListener;

        if (_isfinish == true)
            positiveListener = new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            };
        else
            positiveListener = new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            };

        dialogHelper.alertMessage(_message, positiveListener);

    }

    public void popupMessage(String message) {
        dialogHelper.alertMessage(R.string.notice_title, message);
    }

    // 공지팝업
    private void showNoticeDialog(String message) {

        // checkAppVersion shows this when the versions match and the server sends a notice; the
        // only button closes it.
        MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        };

        dialogHelper.alertMessage(R.string.notice_title, message, R.string.notice_close, positiveListener);
    }

    /**
     * The positive button opens this app's store page through a market: URI. A forced update ("Y")
     * finishes the activity after either button and passes false as the last argument. Otherwise
     * the second button only dismisses the dialog and true is passed.
     */
    private void showUpdateDialog(final String forceUpdate, String message) {
        MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                String url = "market://details?id=" + getPackageName();
                Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(goMarket);

                if ("Y".equals(forceUpdate)) {
                    // finish 해줍니다.
                    finish();
                }
            }
        };

        if ("Y".equals(forceUpdate)) {
            MaterialDialog.SingleButtonCallback negativeListener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            };
            dialogHelper.alertMessage(R.string.notice_title, message, R.string.notice_update, R.string.permission_positive, positiveListener, negativeListener, false);
        } else {
            MaterialDialog.SingleButtonCallback negativeListener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            };
            dialogHelper.alertMessage(R.string.notice_title, message, R.string.notice_update, R.string.notice_close, positiveListener, negativeListener, true);
        }
    }

    // 팝업화면 닫기
    public void finishDialog() {
        // Finishes the whole activity, not just a dialog.
        finish();
    }

    // 사이트 정보 저장
    public void savePageInfo(String pageUrl, String pageName) {
        // 제목과 주소 저장하기
        pageInfo[0] = pageName;
        // Every reported page is also logged to Firebase Analytics through writeFirebaseLog.
        pageInfo[1] = pageUrl;
        writeFirebaseLog(pageUrl);
    }

    /**
     * Logs a SELECT_CONTENT event with the device UUID as the item id, the page URL as the item
     * name and "URL" as the content type.
     */
    public void writeFirebaseLog(String pageUrl) {
        DeviceIdentifier deviceIdentifier = new DeviceIdentifier(MainWeb.this);

        Bundle bundleEvent = new Bundle();
        bundleEvent.putString(FirebaseAnalytics.Param.ITEM_ID, deviceIdentifier.getDeviceUuid().toString());
        bundleEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, pageUrl);
        bundleEvent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "URL");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleEvent);

    }

    // 북마크 목록 띄우기
    public void openBookmark() {
        // The list is rebuilt from preferences each time it opens. An empty list gets a Home entry
        // for the site URL, saved as bookmark 1 so it persists.
        bookmarks = getListBookmark();
        if (bookmarks.size() == 0) {
            CheckableItem item = new CheckableItem();
            item.no = 1;
            item.strValue[0] = "Home";
            item.strValue[1] = AppUtils.getSiteUrl(this);
            bookmarks.add(item);

            AppUtils.SetSharedPreferences(MainWeb.this, "bm_title_1", "Home");
            AppUtils.SetSharedPreferences(MainWeb.this, "bm_url_1", item.strValue[1]);
        }

        bookmarkAdapter = new BookmarkAdapter(MainWeb.this, bookmarks, new BookmarkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CheckableItem item) {
                // Bookmark URLs are loaded straight into webView, so the saved web_app_ parameters
                // are not appended, even for the home URL.
                webView.loadUrl(item.strValue[1]);
                bookmarkDialog.dismiss();
            }
        });

        MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The add button asks for a title through AlertHelper, prefilled with the current
                // page title.
                dialogHelper.alertMessage_input(getString(R.string.bookmark_title), pageInfo[0]);
            }
        };

        MaterialDialog.SingleButtonCallback negativeListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        };

        bookmarkDialog = dialogHelper.alertMessage(bookmarkAdapter, positiveListener, negativeListener);

    }

    /**
     * Reads bm_url_1 upward and stops at the first empty URL or after 20 entries. Example: with
     * keys 1, 2 and 4 stored, it returns two items, because the gap at 3 ends the scan.
     */
    public List<CheckableItem> getListBookmark() {
        String param = "";
        int nextKey = 1;

        List<CheckableItem> tmpList = new ArrayList<CheckableItem>();

        while (true) {
            if (nextKey == 21)
                break;
            param = AppUtils.GetSharedPreferences(MainWeb.this, "bm_url_" + nextKey);
            if ("".equals(param)) {
                break;
            }

            String title_param = AppUtils.GetSharedPreferences(MainWeb.this, "bm_title_" + nextKey);

            CheckableItem item = new CheckableItem();
            item.no = nextKey;
            item.strValue[0] = title_param;
            item.strValue[1] = param;
            tmpList.add(item);

            nextKey++;
        }

        return tmpList;
    }

    // 네이티브 공유 띄우기
    public void openShareDialog() {
        // 1. 필요한 view 미리 배열로 담아놓기
        List<String> itemName = new ArrayList<String>();
        // The four lists must stay aligned. Position 0 in the dialog is the clipboard entry, which
        // has no package, so dialog position n maps to index n - 1 in packageName and
        // activityName.
        List<Drawable> itemIcon = new ArrayList<Drawable>();
        List<String> packageName = new ArrayList<String>();
        List<String> activityName = new ArrayList<String>();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        PackageManager packageManager = getPackageManager();
        itemName.add("Copy to Clipboard");
        itemIcon.add(getResources().getDrawable(R.drawable.ic_copy));

        for (int j = 0; j < resInfos.size(); j++) {
            // Targets whose activity class name contains "clipboard" are left out, because the
            // dialog already has its own copy entry.
            if (resInfos.get(j).activityInfo.name.indexOf("clipboard") >= 0) {
            } else {
                itemName.add(resInfos.get(j).loadLabel(packageManager).toString());
                itemIcon.add(resInfos.get(j).loadIcon(packageManager));
                packageName.add(resInfos.get(j).activityInfo.applicationInfo.packageName);
                activityName.add(resInfos.get(j).activityInfo.name);
            }
        }

        // The holder is a field of the adapter but is reassigned on every getView call, either
        // newly built or taken from the recycled row's tag.
        ArrayAdapter<String> shareAdapter = new ArrayAdapter<String>(MainWeb.this, R.layout.list_share, itemName) {
            ShareItemHolder holder;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = vi.inflate(R.layout.list_share, null);
                    holder = new ShareItemHolder();
                    holder.icon = convertView.findViewById(R.id.ivIcon);
                    holder.title = convertView.findViewById(R.id.tvTitle);

                    convertView.setTag(holder);
                } else {
                    holder = (ShareItemHolder) convertView.getTag();
                }

                holder.title.setText(itemName.get(position));
                holder.icon.setImageDrawable(itemIcon.get(position));

                return convertView;
            }

            class ShareItemHolder {
                TextView title;
                ImageView icon;
            }
        };

        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(MainWeb.this);
        choiceDialog.setTitle(getString(R.string.share_current_webpage));
        choiceDialog.setPositiveButton(getString(R.string.notice_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        choiceDialog.setAdapter(shareAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String url = webView.getUrl();

                // Example: choosing position 3 sends the current URL as EXTRA_TEXT to the target
                // at index 2 of the package and activity lists.
                if (which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("Title", url));
                    AppUtils.showToast(MainWeb.this, getResources().getString(R.string.alert_copy_clipboard));
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                    intent.setComponent(new ComponentName(packageName.get(which - 1), activityName.get(which - 1)));
                    intent.putExtra(Intent.EXTRA_TEXT, url);

                    intent.setType("text/plain");
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        Dialog shareDialog = choiceDialog.create();

        // Only width and height change from the dialog's current window attributes. They are set
        // after show() so they apply to the window being shown.
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.copyFrom(shareDialog.getWindow().getAttributes());
        wl.width = AppUtils.GetPx(MainWeb.this, 400);
        wl.height = AppUtils.GetPx(MainWeb.this, 480);

        shareDialog.show();
        shareDialog.getWindow().setAttributes(wl);
    }   // 네이티브 공유 띄우기 끝

    // 디바이스 정보 보내기
    public void transToken(String _token) {


        // The page's set_token function receives the given token and Build.MODEL as the device
        // name.
        String devicename = android.os.Build.MODEL;

        webView.loadUrl("javascript:if (typeof set_token === 'function') set_token('" + _token + "', '" + devicename + "');");
    }

    /**
     * Calls resultConnection with "connected" or "notconnected". Unlike most calls in this class,
     * it has no typeof guard.
     */
    public void callConnection(boolean _param) {

        String param = "notconnected";
        if (_param) param = "connected";

        webView.loadUrl("javascript: resultConnection('" + param + "')");
    }


    // 웹에서 푸쉬 보내기
    public void callSendPush(int _idx, String _title, String _subject, String _contentUrl, String _link, int _type, String _category, String _auth, String _custom_data) {

        // Forwards the page's push request as multipart text parts, with numbers sent as decimal
        // text. The server's result and message go back to sendPush_result together with the same
        // _idx, so each reply names its request.
        ServiceAPI service = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        String AppNumber = getString(R.string.app_number);

        RequestBody appNumberBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppNumber);
        RequestBody idxBody = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(_idx));
        RequestBody titleBody = RequestBody.create(MediaType.parse("multipart/form-data"), _title);
        RequestBody subjectBody = RequestBody.create(MediaType.parse("multipart/form-data"), _subject);
        RequestBody contentUrlBody = RequestBody.create(MediaType.parse("multipart/form-data"), _contentUrl);
        RequestBody linkBody = RequestBody.create(MediaType.parse("multipart/form-data"), _link);
        RequestBody typeBody = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(_type));
        RequestBody categoryBody = RequestBody.create(MediaType.parse("multipart/form-data"), _category);
        RequestBody authBody = RequestBody.create(MediaType.parse("multipart/form-data"), _auth);
        RequestBody customDataBody = RequestBody.create(MediaType.parse("multipart/form-data"), _custom_data);

        Call<ReceiveDataMessage> sendcall = service.sendPush4ClientFromJS(appNumberBody, idxBody, titleBody, subjectBody, contentUrlBody, linkBody, typeBody, categoryBody, authBody, customDataBody);
        sendcall.enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {

                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }
                ReceiveDataMessage cb = response.body();
                if (cb != null) {
                    // 결과를 웹으로 전달해준다.
                    webView.loadUrl("javascript: if (typeof sendPush_result === 'function') sendPush_result( { 'no' : '" + String.valueOf(_idx) + "' , 'result' : '" + cb.getResult() + "' , 'msg' : '" + cb.getMessage() + "' } );");
                }
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtils.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
            }
        });

    }

    /**
     * Only the cookies from the reply are used; the body is not read.
     */
    public void sendGoodsInfo(String _goodsname, String _amount, String _payname, String _paydate) {

        ServiceAPI service = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        String AppNumber = getString(R.string.app_number);

        RequestBody appNumberBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppNumber);
        RequestBody payDateBody = RequestBody.create(MediaType.parse("multipart/form-data"), _paydate);
        RequestBody goodsNameBody = RequestBody.create(MediaType.parse("multipart/form-data"), _goodsname);
        RequestBody payNameBody = RequestBody.create(MediaType.parse("multipart/form-data"), _payname);
        RequestBody amountBody = RequestBody.create(MediaType.parse("multipart/form-data"), _amount);

        Call<ReceiveData> sendcall = service.sendGoodsInfo(appNumberBody, payDateBody, goodsNameBody, payNameBody, amountBody);
        sendcall.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {

                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
            }
        });

    }

    /**
     * result is inserted without quotes, so the page evaluates it as a script expression, while
     * the other values are passed as strings.
     */
    public void resultAttendance(String result, String title, String studentName, String checkTime) {

        webView.loadUrl("javascript: if (typeof resultAttendance === 'function') resultAttendance(" + result + ", '" + title + "', '" + studentName + "', '" + checkTime + "')");
    }


    // 나의 알림 기록 확인 하기
    public void checkMyNotification(final Context context) {
        // Asks the receive server from AppUtils.getReceiveUrl for pushes this device missed since
        // the app was first installed, sending the install time as yyyyMMddHHmmss. If the package
        // lookup fails, an empty date is sent.
        String appNumber = getString(R.string.app_number);
        PackageManager packageManager = this.getPackageManager();
        String packageName = this.getPackageName();
        String lastDate = "";

        try {
            PackageInfo installedPkgInfo = packageManager.getPackageInfo(packageName, 0);
            lastDate = AppUtils.GetDateTime(installedPkgInfo.firstInstallTime, "yyyyMMddHHmmss");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ServiceAPI service = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class, AppUtils.getReceiveUrl(context));

        DeviceIdentifier deviceIdProvider = new DeviceIdentifier(MainWeb.this);
        RequestBody deviceBody = RequestBody.create(MediaType.parse("multipart/form-data"), deviceIdProvider.getDeviceUuid().toString());
        RequestBody appNumberBody = RequestBody.create(MediaType.parse("multipart/form-data"), appNumber);
        RequestBody installDateBody = RequestBody.create(MediaType.parse("multipart/form-data"), lastDate);

        Call<ReceiveData> sendcall = service.getMissingPushMessage(deviceBody, appNumberBody, installDateBody);
        sendcall.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {

                ReceiveData cb = response.body();
                if (cb != null && "Y".equals(cb.getResult())) {
                    HashMap<String, String> _data = new HashMap<String, String>();

                    // Each entry is pipe-separated: title, message, seq number, image URL, path
                    // and push type. The split uses "\\|" because split takes a regex. Example:
                    // "Hi|Body|77|img|/p|1" shows one notification and reports 77 as received. The
                    // same map is refilled for every entry, and each notification gets a new id
                    // from NotificationIdGenerator.
                    for (int i = 0; i < cb.getInfo().length; i++) {
                        String[] pushinfo = cb.getInfo(i).split("\\|");
                        _data.put("contentTitle", pushinfo[0]);
                        _data.put("message", pushinfo[1]);
                        _data.put("seqNo", pushinfo[2]);
                        _data.put("imageUrl", pushinfo[3]);
                        _data.put("msgPath", pushinfo[4]);
                        _data.put("pushType", pushinfo[5]);
                        _data.put("isChat", "N");
                        _data.put("customNo", "0");
                        int idx = NotificationIdGenerator.getID();
                        AppUtils.displayNotification(context, _data, idx, false, false);
                        AppUtils.sendReceiveInfo(context, pushinfo[2]);
                    }
                }

                // Once any missed message has been delivered, the push token is rotated.
                if (cb != null && "Y".equals(cb.getResult()) && cb.getInfo().length > 0) {
                    changeToken(context);
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("sendReceiveInfo error:" + t.getMessage());
            }
        });
    }

    /**
     * The new thread only starts the delete task, and Task listeners then run on the main thread.
     * After the delete succeeds a new token is requested. The fetched token is only checked and
     * logged here, not saved.
     */
    public void changeToken(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Firebase 디바이스 토큰 삭제
                FirebaseMessaging.getInstance().deleteToken()
                        .addOnCompleteListener(task -> onTokenDeleted(task));
            }

            private static void onTokenDeleted(Task<Void> task) {
                if (!task.isSuccessful()) {
                    AppUtils.PrintLogInfo("changeToken delete token failed" + task.getException());
                    return;
                }
                //토큰 다시 생성

                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task2 -> onTokenFetched(task2));
            }

            private static void onTokenFetched(Task<String> task) {
                if (!task.isSuccessful()) {
                    AppUtils.PrintLogInfo("changeToken get failed" + task.getException());
                    return;
                }

                String token = task.getResult();

                if (token != null && !"".equals(token)) {
                    AppUtils.PrintLogInfo("changeToken get OK !!! ");
                }
            }
        }).start();
    }

    // 토큰 갱신 후 지난 일수
    public long checkTokenPeriod() {
        // Counts whole days since refresh_token_date, truncated. Example: 20 days and 23 hours
        // gives 20, which does not pass the > 20 check in onCreate. A missing or unparsable date
        // is caught and gives 0.
        long diff = 0;
        try {
            String refreshToken_date = AppUtils.GetSharedPreferences(MainWeb.this, "refresh_token_date");

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date D_date = format.parse(refreshToken_date);

            Date today_date = new Date();

            long diffTime = today_date.getTime() - D_date.getTime();

            // Milliseconds divided by 1000 give seconds, and dividing by 86400 gives days; integer
            // division drops the remainder.
            diff = (diffTime / 1000) / (24 * 60 * 60);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;

    }

    // 웹에서 명령받은 푸쉬 기록
    public void isPushYN(String _number, String _answer) {
        // Sends the number and the answer to the page's isPushYN function.
        webView.loadUrl("javascript: if (typeof isPushYN === 'function') isPushYN( '" + _number + "', '" + _answer + "' );");
    }


    /**
     * Sub windows are appended in creation order, and delMyWebView searches this list.
     */
    public void setMyWebView(MyWebView newWeb) {
        webViews.add(newWeb);
    }

    public int getCountMyWebView() {
        return this.webViews.size();
    }

    public MyWebView getMyWebView(int idx) {
        return webViews.get(idx);
    }


    /**
     * Removes entries whose numeric tag equals key, then focuses the last remaining window.
     * Closing a sub window therefore returns focus to the window opened before it or to the main
     * window.
     */
    public void delMyWebView(int key) {
        if (webViews.size() > 0) {
            for (int i = 0; i < webViews.size(); i++) {
                if (Integer.valueOf(webViews.get(i).getTag().toString()) == key)
                    webViews.remove(i);
            }
            // 마지막 웹뷰에 포커스를 준다.
            MyWebView tmpweb = webViews.get(webViews.size() - 1);
            tmpweb.requestFocus();
        }
    }

    /**
     * A token_refresh broadcast saves the token it carries. A send_web broadcast forwards CustomNo
     * to the page's checkOnNotice. From Android 13 the receiver is registered as not exported, so
     * only this app's own broadcasts reach it.
     */
    private void registerReceivers() {
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("org.welterex.m.token_refresh".equals(action)) {
                    String token = intent.getStringExtra("token");
                    if (token != null && !"".equals(token)) {
                        AppUtils.saveToken(MainWeb.this, token, 0);
                    }

                } else if ("org.welterex.m.send_web".equals(action)) {
                    String CustomNo = intent.getStringExtra("CustomNo");
                    if (CustomNo != null) {
                        // 자바스크립트 문자열 밖으로 벗어나지 않도록 이스케이프
                        CustomNo = CustomNo.replace("\\", "\\\\").replace("'", "\\'");
                    }

                    // A missing CustomNo appears as the text null inside the quotes, because
                    // string concatenation writes null that way.
                    webView.loadUrl("javascript:if (typeof checkOnNotice === 'function') checkOnNotice('" + CustomNo + "');");
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.welterex.m.token_refresh");
        intentFilter.addAction("org.welterex.m.send_web");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(tokenReceiver, new IntentFilter(intentFilter), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tokenReceiver, new IntentFilter(intentFilter));
        }


        // Fires for every DownloadManager completion on the device. Only ids recorded in downloads
        // are acted on, and the first match is opened and removed.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                for (int i = 0; i < downloads.size(); i++) {
                    ReceiveData data = downloads.get(i);
                    String filename = data.getInfo(1);
                    String mimeType = data.getInfo(2);

                    // The record's result holds the id as decimal text, written by the download
                    // listener.
                    if (Long.parseLong(data.getResult()) == downloadId) {
                        openDownloadedFile(downloadDir, filename, mimeType, i);
                        break;
                    }
                }
            }
        };
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void unregisterReceivers() {

        if (tokenReceiver != null) {
            unregisterReceiver(tokenReceiver);
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    public void setWebviewDownload() {
        // There are three routes. data: URLs are decoded and written here, any URL containing
        // "blob" is handed to the page, and everything else goes to DownloadManager.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

                if (url.startsWith("data:")) {
                    createAndSaveFileFromBase64Url(url);
                } else if (url.indexOf("blob") >= 0) {

                    getBase64StringFromBlobUrl(url);
                } else {
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                    Uri downloadUri = Uri.parse(url);
                    // The last path segment is the first guess. It is replaced by the
                    // Content-Disposition file name when that header has one.
                    String filename = downloadUri.getLastPathSegment();
                    if (filename == null) filename = URLUtil.guessFileName(url, null, mimeType);
                    // Content-Disposition 헤더에서 파일명 가져오기
                    String headerValue = contentDisposition;
                    String pattern = "filename=";
                    // Example: attachment; filename="report.pdf" gives "report.pdf" after the
                    // pattern, and stripping the quotes then gives report.pdf. A value followed by
                    // "; size=10" is cut at the last semicolon. The header is searched in lower
                    // case but cut from the original text.
                    int p = headerValue.toLowerCase().lastIndexOf(pattern);
                    if (p >= 0) {
                        filename = headerValue.substring(p + pattern.length());
                        // Filename에 세미콜론이 있으면 떼어주기
                        int c = filename.lastIndexOf(";");
                        if (c > 0) filename = filename.substring(0, c);
                    }

                    filename = filename.replaceAll("\"", "");

                    // 업로딩한 사람이 URLEncoding 하지 않은 경우는 여기서 쌩 한글로 filename이 들어올 수 있다.
                    if (filename != null && !"".equals(filename)) {
                        // URLDecoder also turns '+' into a space. A malformed percent sequence is
                        // caught, and the name is kept as it was.
                        try {
                            filename = URLDecoder.decode(filename, "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 다운로드 폴더 밖으로 나가지 않도록 파일 이름만 쓴다.
                    filename = new File(filename).getName();

                    DownloadManager.Request rq = new DownloadManager.Request(downloadUri);
                    // The WebView's cookies and user agent are forwarded, so the download request
                    // carries the same session as the page.
                    String cookie = CookieManager.getInstance().getCookie(url);

                    rq.addRequestHeader("cookie", cookie);
                    rq.addRequestHeader("User-Agent", userAgent);

                    rq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    rq.setTitle(filename);
                    rq.setDescription(url);
                    rq.setMimeType(mimeType);
                    rq.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    rq.setAllowedOverMetered(true);
                    rq.setAllowedOverRoaming(true);
                    rq.allowScanningByMediaScanner();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        rq.setRequiresCharging(false);
                    }

                    String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

                    // An older file with the same name is removed first, so the file that
                    // openDownloadedFile later opens by that name is this download.
                    File f = new File(downloadDir, filename);
                    if (f.exists()) {
                        f.delete();
                    }

                    downloadId = downloadManager.enqueue(rq);

                    String id = String.valueOf(downloadId);
                    String[] info = new String[3];
                    info[0] = url;
                    info[1] = filename;
                    info[2] = mimeType;
                    ReceiveData data = new ReceiveData("downloadManager", id, info);
                    downloads.add(data);
                }
            }
        });
    }

    // 다운로드 완료된 파일 열기
    private void openDownloadedFile(String downloadDir, String filename, String mimeType, int counter) {
        // The .hwp check looks for "hwp" anywhere in the name. The resolve query uses only the
        // MIME type. If some activity handles that type, the file is shared through the
        // packageName.fileprovider authority with a read grant. The record is removed by index
        // whether or not anything was opened.
        File file = new File(downloadDir, filename);

        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (filename.indexOf("hwp") >= 0) {
            mimeType = "application/x-hwp";
        }
        intent.setType(mimeType);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            Intent intent1 = new Intent();
            intent1.setAction(android.content.Intent.ACTION_VIEW);

            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent1.setDataAndType(uri, mimeType);
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent1);
        }

        downloads.remove(counter);
    }

    // 알림바 다운로드일 경우
    public void createAndSaveFileFromBase64Url(String url) {
        // Example: data:application/pdf;base64,... gives the filetype pdf, taken between the first
        // '/' and the first ';'. A spreadsheetml subtype becomes xlsx. The file name is the
        // current time in milliseconds plus that extension.
        String filetype = url.substring(url.indexOf("/") + 1, url.indexOf(";"));
        if (filetype.indexOf("spreadsheetml") >= 0) {
            filetype = "xlsx";
        }

        String filename = System.currentTimeMillis() + "." + filetype;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + filename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Only the text after the first comma is decoded; flag 0 is Base64.DEFAULT.
            String base64EncodedString = url.substring(url.indexOf(",") + 1);
            byte[] decodedBytes = Base64.decode(base64EncodedString, 0);
            OutputStream os = new FileOutputStream(file);
            os.write(decodedBytes);
            os.close();

            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
            String fileExtension = url.substring(url.indexOf(":") + 1, url.indexOf("/"));
            Intent nfReceive = new Intent();
            nfReceive.setAction(Intent.ACTION_VIEW);
            nfReceive.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            int notyId = 0;
            Intent intent; //intent to open file on notification. pending intent used here.
            PendingIntent pendingIntent;
            int apilevel = Build.VERSION.SDK_INT;

            // As in launchInstaller, Android 7.0 and above get a content URI with a read grant
            // instead of a file: URI.
            if (apilevel >= Build.VERSION_CODES.N) {
                nfReceive.setDataAndType(FileProvider.getUriForFile(this, "com.afollestad.materialdialogs.fileprovider", file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(filetype));
                nfReceive.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                nfReceive.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(filetype));
            }

            String channelValue = getString(R.string.app_name);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (apilevel >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second channel, so
                // this step can run on every download.
                notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.app_number), channelValue, NotificationManager.IMPORTANCE_HIGH));
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_number));

            long when = System.currentTimeMillis();

            // The millisecond time cast to int is the request code, so each download gets its own
            // PendingIntent. The notification id is always 0, so a newer download notification
            // replaces the previous one.
            int uniquePendingIntentRequestCode = (int) when;

            intent = nfReceive;
            pendingIntent = PendingIntent.getActivity(MainWeb.this, uniquePendingIntentRequestCode, intent, PendingIntent.FLAG_IMMUTABLE);

            String notificationMessage = "Download completed !!!";
            String notificationTitle = file.getPath();

            mBuilder.setContentTitle(notificationTitle).setContentText(notificationMessage).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setContentIntent(pendingIntent);

            notificationManager.notify(notyId, mBuilder.build());
        } catch (Exception e) {
            // Any failure while writing the file or posting the notification ends in this same
            // toast.
            Toast.makeText(this.getApplicationContext(), "Error downloading", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only URLs starting with "blob" continue, a stricter test than the indexOf check in the
     * download listener. The page's app_send function receives the blob URL.
     */
    public void getBase64StringFromBlobUrl(String blobUrl) {
        if (blobUrl.startsWith("blob")) {
            webView.loadUrl("javascript: " + "app_send('" + blobUrl + "')");
        }
    }

    /**
     * Shows the slide-up menu, with arrow icons that reflect the main WebView history. At index 0
     * of 3 the back arrow is dimmed, at index 2 of 3 the forward arrow is dimmed, and at index 1
     * both are lit. The popup hides itself after 5 seconds.
     */
    public void upToBottom() {
        WebBackForwardList myWebList = webView.copyBackForwardList();
        int currentIndex = myWebList.getCurrentIndex();  // 0 시작

        if (currentIndex > 0) {
            menuPrev.setImageDrawable(getResources().getDrawable(R.drawable.mnu_prev));
        } else {
            menuPrev.setImageDrawable(getResources().getDrawable(R.drawable.mnu_prev_un));
        }

        if (currentIndex < myWebList.getSize() - 1) {
            menuNext.setImageDrawable(getResources().getDrawable(R.drawable.mnu_next));
        } else {
            menuNext.setImageDrawable(getResources().getDrawable(R.drawable.mnu_next_un));
        }

        Animation animation = AnimationUtils.loadAnimation(MainWeb.this, R.anim.bottom_up);
        popupLayer.startAnimation(animation);

        popupLayer.setVisibility(View.VISIBLE);

        // 5초후에 팝업창 숨기기
        hidePopup = new Runnable() {
            public void run() {
                downToBottom();
            }
        };

        // hidePopup is replaced on every call, and downToBottom removes only the latest one.
        handler.postDelayed(hidePopup, 5000);
    }

    /**
     * Plays the slide-down animation, hides the popup and cancels the pending auto-hide. Every
     * popup button calls it after its action.
     */
    public void downToBottom() {
        Animation animation = AnimationUtils.loadAnimation(MainWeb.this, R.anim.bottom_down);
        popupLayer.startAnimation(animation);

        popupLayer.setVisibility(View.GONE);

        handler.removeCallbacks(hidePopup);
    }

    /**
     * A new sheet is created each time. closeBottomView dismisses the latest one, so viewMoreMenu
     * must have run first.
     */
    public void viewMoreMenu() {
        bottomSheet = new MoreMenuSheet();

        bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
    }

    public void closeBottomView() {

        bottomSheet.dismiss();
    }

    public void closeFab() {
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Stores IsClientAdmin as Y or N and stores the message as ClientAdminID. The banner check
     * follows any server response, even one with an empty body, but not a network failure.
     */
    private void checkAdminDevice() {

        ServiceAPI service = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        String AppNumber = getString(R.string.app_number);

        RequestBody appNumberBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppNumber);
        DeviceIdentifier deviceIdProvider = new DeviceIdentifier(MainWeb.this);
        RequestBody deviceBody = RequestBody.create(MediaType.parse("multipart/form-data"), deviceIdProvider.getDeviceUuid().toString());

        Call<ReceiveDataMessage> sendcall = service.checkAdminDevice(appNumberBody, deviceBody);
        sendcall.enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveDataMessage cb = response.body();
                if (cb != null) {

                    if ("Y".equals(cb.getResult())) {
                        AppUtils.SetSharedPreferences(MainWeb.this, "IsClientAdmin", "Y");
                    } else
                        AppUtils.SetSharedPreferences(MainWeb.this, "IsClientAdmin", "N");

                    AppUtils.SetSharedPreferences(MainWeb.this, "ClientAdminID", cb.getMessage());
                }

                loadLatestBannerImages();
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtils.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
            }
        });
    }

    /**
     * Downloads the images one after another: each call handles one index, and the next starts
     * only from the previous callback. Index 0 is the splash image; its path is saved before
     * downloading, and it is skipped when the file already exists. A later index is the banner,
     * and an existing banner file ends the chain. Empty paths are skipped.
     */
    private void downloadImages(String[] paths, int counter, final int maxCount) {
        if (counter >= maxCount) {
            return;
        }

        if ("".equals(paths[counter])) {
            downloadImages(paths, counter + 1, maxCount);
            return;
        }

        final String fileName = AppUtils.GetFilename(paths[counter]);
        final int index = counter;

        if (index == 0) {
            AppUtils.SetSharedPreferences(MainWeb.this, "Splash", getFilesDir().toString() + "/" + fileName);

            File file2 = new File(getFilesDir(), fileName);
            if (file2.exists()) {
                downloadImages(paths, counter + 1, maxCount);
                return;
            }
        } else {
            AppUtils.SetSharedPreferences(MainWeb.this, "Banner", getFilesDir().toString() + "/" + fileName);

            File file2 = new File(getFilesDir(), fileName);
            if (file2.exists()) {
                return;
            }
        }

        ServiceAPI service = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        // The path is passed unchanged to downloadUrl.
        Call<ResponseBody> downloadcall = service.downloadUrl(paths[index]);
        downloadcall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null) {
                    if (response.body() != null) {
                        try {
                            File file = new File(getFilesDir(), fileName);

                            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                                outputStream.write(response.body().bytes());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Success and failure both continue to the next index, so one failed image does
                // not stop the other.
                downloadImages(paths, index + 1, maxCount);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                downloadImages(paths, index + 1, maxCount);
            }
        });
    }

    /**
     * Runs only when ChangeBanner is Y. The info positions are 0 for the splash path, 1 for the
     * banner path and 2 for the link; an empty link stores the site URL as Banner_link.
     */
    private void loadLatestBannerImages() {
        if (!("Y".equals(AppUtils.getMyData(MainWeb.this, "ChangeBanner")))) {
            return;
        }

        ServiceAPI service = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        String AppNumber = getString(R.string.app_number);

        RequestBody appNumberBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppNumber);

        Call<ReceiveData> sendcall = service.selectLatestImage(appNumberBody);
        sendcall.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {

                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }
                ReceiveData cb = response.body();
                if (cb != null && "Y".equals(cb.getResult())) {
                    String splash = cb.getInfo(0);
                    String banner = cb.getInfo(1);
                    String link = cb.getInfo(2);

                    // Example: a splash path with an empty banner gives count 1, so only index 0
                    // is visited and the unset paths[1] is never read. With both set, count is 2.
                    int count = 2;
                    String[] paths = new String[2];

                    if (splash != null && !"".equals(splash)) {
                        paths[0] = splash;
                    } else {
                        paths[0] = "";
                        // An empty splash clears the Splash preference, and downloadImages skips
                        // the empty path.
                        AppUtils.SetSharedPreferences(MainWeb.this, "Splash", "");
                    }

                    if (link != null && !"".equals(link)) {
                        AppUtils.SetSharedPreferences(MainWeb.this, "Banner_link", link);
                    } else {
                        String site_url = AppUtils.getSiteUrl(MainWeb.this);
                        AppUtils.SetSharedPreferences(MainWeb.this, "Banner_link", site_url);
                    }

                    if (banner != null && !"".equals(banner)) {
                        paths[1] = banner;
                    } else {
                        // 배너가 없으면 스플래시만 받는다.
                        AppUtils.SetSharedPreferences(MainWeb.this, "Banner", "");
                        count = 1;
                    }
                    downloadImages(paths, 0, count);

                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("ImagesResourceCheck error:" + t.getMessage());
            }
        });
    }

    // 앱 설치 정보와 서명 정보를 일정 시간 후 서버에 확인
    private void checkAppStatusDelayed() {
        // Runs once delayTime has passed. onPreExecute gathers package data on the main thread
        // before doInBackground sends it. The Retrofit callback handles the reply: "complete" with
        // action Y shows a dialog that cannot be cancelled, and its button finishes the activity.
        Runnable statusCheck = new Runnable() {
            public void run() {

                new AsyncTask<Integer, Void, Void>() {
                    // This fixed package name is sent next to the one from getPackageName().
                    private String appPackage = "org.welterex.m";
                    private String currentPackage = null;
                    private String issuer = null;
                    private String installer = null;
                    private String installDate = null;

                    @Override
                    protected Void doInBackground(Integer... params) {
                        DeviceIdentifier device = new DeviceIdentifier(MainWeb.this);
                        String deviceUuid = device.getDeviceUuid().toString();
                        String appNumber = getString(R.string.app_number);
                        String lang = Locale.getDefault().getLanguage();
                        String siteUrl = AppUtils.getSiteUrl(MainWeb.this);

                        ServiceAPI service = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
                        // A null installer is sent as an empty string. The other values may be
                        // null if loadPackageInfo failed.
                        Call<checkAppData> findcall = service.checkApp(appNumber, deviceUuid, appPackage, currentPackage, issuer, (installer == null) ? "" : installer, installDate, "1", lang, siteUrl);
                        findcall.enqueue(new Callback<checkAppData>() {
                            @Override
                            public void onResponse(Call<checkAppData> call, Response<checkAppData> response) {

                                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                                    AppUtils.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                                }

                                if (response.body() != null) {
                                    checkAppData cb = response.body();
                                    if ("complete".equals(cb.getResult())) {
                                        String useYN = cb.getAction();
                                        if (useYN != null && "Y".equals(useYN)) {
                                            final String message = cb.getMessage();
                                            MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    finish();
                                                }
                                            };
                                            dialogHelper.alertMessage_notcancel(message, positiveListener);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<checkAppData> call, Throwable t) {
                                AppUtils.PrintLogInfo(t.getMessage());
                            }
                        });
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        loadPackageInfo();
                    }

                    private void loadPackageInfo() {
                        PackageManager pm = getPackageManager();
                        currentPackage = getPackageName();

                        try {
                            installer = pm.getInstallerPackageName(currentPackage);

                            PackageInfo thisPackageInfo = pm.getPackageInfo(currentPackage, 0);
                            installDate = AppUtils.GetDateTime(thisPackageInfo.firstInstallTime, "yyyyMMddHHmmss");

                            // Only the first signing certificate is read.
                            PackageInfo installedPackageInfo = pm.getPackageInfo(currentPackage, PackageManager.GET_SIGNATURES);
                            Signature[] sigs = installedPackageInfo.signatures;
                            ByteArrayInputStream certStream = new ByteArrayInputStream(sigs[0].toByteArray());

                            try {
                                CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(certStream);

                                X500Principal x500Principal = cert.getSubjectX500Principal();

                                StringBuffer issuerBuilder = new StringBuffer();

                                // Keeps only the CN, O and OU parts of the certificate subject, in
                                // their original order. Example: "CN=Dev, OU=Mobile, O=Org,
                                // L=City, C=KR" gives "CN=Dev, OU=Mobile, O=Org".
                                String[] issuers = x500Principal.getName(X500Principal.RFC1779).split(", ");
                                for (String issuer : issuers) {
                                    if (!(issuer.startsWith("CN=") || issuer.startsWith("O=") || issuer.startsWith("OU="))) {
                                        continue;
                                    }

                                    if (issuerBuilder.length() > 0) {
                                        issuerBuilder.append(", ");
                                    }
                                    issuerBuilder.append(issuer.trim());
                                }

                                issuer = issuerBuilder.toString();
                            } catch (CertificateException e) {
                                e.printStackTrace();
                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    protected void onPostExecute(Void result) {


                    }

                }.execute();
            }
        };

        // Posted on a new Handler bound to the calling thread's looper instead of the handler
        // field, so onDestroy does not remove it.
        new Handler().postDelayed(statusCheck, delayTime);
    }
}
