/*
 * Exposes methods that page script in the WebView can call, and turns each call into native work.
 * This covers opening system settings, store pages, the dialer, SMS and external links, keeping
 * page values in shared preferences, starting the speech service or image viewer, and forwarding
 * commands to the hosting MainWeb activity. Almost every method posts a Runnable to handler, so
 * the work leaves the WebView's background thread and runs on the looper that built the bridge.
 * Answers go back to the page by loading javascript: URLs into webView.
 */
package web.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AlertHelper;
import app.util.AppUtils;

import tts.TtsService;
import viewer.ImageViewerActivity;

import org.welterex.m.R;
import org.welterex.m.browser.MainWeb;
import org.welterex.m.browser.MyWebView;

/**
 * Expects context to be the MainWeb activity, because most runnables cast it to MainWeb or
 * Activity; any other Context fails with ClassCastException only when the posted work runs, not at
 * construction.
 */
public class JsBridge {
    Context context;
    MyWebView webView;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the bridge, so
     * construction must happen on a looper thread such as the main thread; posted runnables then
     * run there one at a time, in post order.
     */
    private final Handler handler = new Handler();
    private AlertHelper dialogs;
    private FirebaseAnalytics analytics;

    public JsBridge(Context context, MyWebView webView) {
        this.context = context;
        this.webView = webView;
        dialogs = new AlertHelper(this.context);
        analytics = FirebaseAnalytics.getInstance(this.context);
    }

    /**
     * Only the exact string "1" opens the system app-details screen for this package; null or any
     * other value is ignored.
     */
    @JavascriptInterface
    public void appGoSetting(final String goSetting){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if("1".equals(goSetting)){
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // ACTION_APPLICATION_DETAILS_SETTINGS identifies the target app by a package:
                    // URI built from this app's own package name.
                    intent.setData(Uri.parse("package:" + ((Activity)context).getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity)context).startActivity(intent);
                }
            }
        });
    }

    /**
     * Stores the page's flag under isLoginYN as given, with no check of its value.
     */
    @JavascriptInterface
    public void appLoginYN(final String loginYN){
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.SetSharedPreferences(context, "isLoginYN", loginYN);
            }
        });
    }

    @JavascriptInterface
    public void appSetting(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainWeb)context).appSettingGo();
            }
        });
    }

    /**
     * Connectivity is reported by calling MainWeb.callConnection, not by a return value. The check
     * and the callback are posted as two messages, so anything posted in between runs before the
     * callback.
     */
    @JavascriptInterface
    public void checkConnection() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean connected = AppUtils.isOnline(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainWeb)context).callConnection(connected);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void closeFab() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainWeb)context).closeFab();
            }
        });
    }

    /**
     * Shows the text as a toast straight from the calling thread, without posting to handler as
     * the other methods do.
     */
    @JavascriptInterface
    public void consoleLog(final String log) {
        AppUtils.showToast(context, log);
    }

    @JavascriptInterface
    public void deleteCache(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.AlertCashDelete(context);
            }
        });
    }

    /**
     * The start-download toast is issued in the same runnable just before DownloadApk, so the
     * message is queued before the download is requested.
     */
    @JavascriptInterface
    public void downloadApk(String downloadUrl){
         final String downURL = downloadUrl;
         handler.post(new Runnable() {
             @Override
             public void run() {
                 AppUtils.showToast(context, context.getString(R.string.message_start_download));
                 ((MainWeb)context).DownloadApk(downURL);
             }
         });

    }

    @JavascriptInterface
    public void finishApp(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainWeb)context).AppFinish();
            }
        });
    }

    /**
     * Called directly on the WebView's thread with the page's encoded blob data, which MainWeb
     * turns into a saved file.
     */
    @JavascriptInterface
    public void getBase64FromBlobData(String base64) {
        ((MainWeb)context).createAndSaveFileFromBase64Url(base64);
    }

    @JavascriptInterface
    public void getLastLoginID4Web(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Backslashes are doubled before quotes are escaped; in the other order, the
                // backslash added for each quote would itself be doubled. Example: a'b\c becomes
                // a\'b\\c, which stays inside the single-quoted literal.
                String loginID = AppUtils.GetSharedPreferences(context, "LastLoginID").replace("\\", "\\\\").replace("'", "\\'");
                // The typeof guard makes pages that do not define getLastLoginID ignore the call
                // instead of raising a ReferenceError.
                webView.loadUrl("javascript: if (typeof getLastLoginID === 'function') getLastLoginID('" + loginID + "');");
            }
        });
    }

    @JavascriptInterface
    public void getPush(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.getPush(context);
            }
        });
    }

    /**
     * The value comes back asynchronously through the page's app_returnVarFromApp function, not as
     * a return value. There is no typeof guard here, so the page must define that function.
     */
    @JavascriptInterface
    public void getVarFromApp(final String name){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 페이지는 자기가 저장한 값만 읽는다. 자바스크립트 문자열 밖으로 벗어나지 않도록 이스케이프
                String strVal = AppUtils.GetSharedPreferences(context, "web_" + name).replace("\\", "\\\\").replace("'", "\\'");
                webView.loadUrl("javascript:app_returnVarFromApp('" + strVal + "')");
            }
        });
    }

    @JavascriptInterface
    public void getVersionCode() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The version code is inserted as a bare literal, so setVersionCode receives a
                // number; getVersionName wraps its value in quotes and passes a string.
                webView.loadUrl("javascript:setVersionCode(" + ((MainWeb)context).getVersionCode() + ")");
            }
        });
    }

    @JavascriptInterface
    public void getVersionName() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setVersionName('" + ((MainWeb)context).getVersionName() + "')");
            }
        });
    }

    /**
     * Launches the installed app for packageName. When there is no launch intent, or starting it
     * throws, it falls back to the one-argument goMarket, which posts another runnable, so the
     * store page opens in a later message.
     */
    @JavascriptInterface
    public void goApp(final String packageName){
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if(launchIntent != null){
                        context.startActivity(launchIntent);
                    }else{
                        goMarket(packageName);
                    }
                }catch (Exception exception){
                    AppUtils.PrintLogInfo("Activity NotFound Exception");
                    goMarket(packageName);
                }
            }
        });
    }

    @JavascriptInterface
    public void goExternalLink(final String strURL){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any value starting with http, which includes https, is opened as is. Anything
                // else is joined to the site URL by plain concatenation with no slash added; for
                // example, /notice/1 becomes the site URL followed by /notice/1.
                String linkURL = strURL;
                // relative paths are resolved against the site URL
                if (!linkURL.startsWith("http")) {
                    linkURL = AppUtils.getSiteUrl(context) + strURL;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL));
                context.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void goHome(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainWeb)context).goHome();
            }
        });
    }

    /**
     * Opens the store page for this app's own package; if nothing handles the market: scheme, the
     * failure is only logged and the page gets no response.
     */
    @JavascriptInterface
    public void goMarket(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                String url = "market://details?id=" + context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.PrintLogInfo("Activity NotFound Exception");
                }
            }
        });
    }

    /**
     * Same as goMarket() but for the package name the caller passes.
     */
    @JavascriptInterface
    public void goMarket(final String strItem){
        handler.post(new Runnable() {
            @Override
            public void run() {
                String url = "market://details?id=" + strItem;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.PrintLogInfo("Activity NotFound Exception");
                }
            }
        });
    }

    /**
     * Uses the mms-sms MIME type with address and sms_body extras and an empty body. When no
     * activity accepts it, an alert tells the user there is no SMS app.
     */
    @JavascriptInterface
    public void goSms(final String strPhone){
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("address", strPhone);
                    intent.putExtra("sms_body", "");
                    intent.setType("vnd.android-dir/mms-sms");
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    dialogs.alertMessage(R.string.notice_title, "문자발송앱이 없습니다.");

                }
            }
        });
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
     */
    @JavascriptInterface
    public void goTel(final String strPhone){
        handler.post(new Runnable() {
            @Override
            public void run() {
                String tel = "tel:" + strPhone;
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
            }
        });
    }

    @JavascriptInterface
    public void kakaotalkLogin(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainWeb)context).kakaotalkLogin();
            }
        });
    }

    /**
     * Calls loginCount and then registers the token with the page's ID and flag Y;
     * loginCompleteNoID does the same with an empty ID.
     */
    @JavascriptInterface
    public void loginComplete(final String loginID) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.loginCount(context);
                AppUtils.checkToken(context, loginID, "Y");
            }
        });
    }

    /**
     * The work lives in LoginDeepLinkTask, a named class, so its delayed follow-up can reach the
     * login ID and match values through the task.
     */
    @JavascriptInterface
    public void loginComplete4deeplink(final String loginID, final String matchYMD, final String matchID){
        handler.post(new LoginDeepLinkTask(this, loginID, matchYMD, matchID));
    }

    /**
     * Adds growthOccr and firstGame to the deep-link arguments, because LoginAllTask needs them
     * for the first-login update.
     */
    @JavascriptInterface
    public void loginCompleteAll(final String loginID, final String matchYMD, final String matchID, final String growthOccr, final String firstGame) {
        handler.post(new LoginAllTask(this, loginID, matchYMD, matchID, growthOccr, firstGame));
    }

    @JavascriptInterface
    public void loginCompleteNoID(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.loginCount(context);
                AppUtils.checkToken(context, "", "Y");
            }
        });
    }

    @JavascriptInterface
    public void multiImagePicker(final String title, final int maxCount, final String callback){
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void removeToken(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.removeToken(context);
            }
        });
    }

    @JavascriptInterface
    public void saveToken(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainWeb)context).setMain();
            }
        });
    }

    /**
     * The value is stored as given under web_ plus name; escaping happens only when getVarFromApp
     * reads it back.
     */
    @JavascriptInterface
    public void saveVarToApp(final String name, final String value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.SetSharedPreferences(context, "web_" + name, value);
            }
        });
    }

    @JavascriptInterface
    public void scanBarcode(){
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Forwards only when goodsImage is not the empty string. A null goodsImage also passes,
     * because "".equals(null) is false.
     */
    @JavascriptInterface
    public void sendGoodsInfo(final String goodsName, final String goodsURL, final String goodsCategoryName, final String goodsImage){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(!"".equals(goodsImage)){
                    ((MainWeb)context).sendGoodsInfo(goodsName, goodsURL, goodsCategoryName, goodsImage);
                }
            }
        });
    }

    @JavascriptInterface
    public void setAnimation(final String animationYN){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainWeb)context).setAnimation(animationYN);
            }
        });
    }

    @JavascriptInterface
    public void setFileType(final String fileType){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainWeb)context).setFileType(fileType);
            }
        });
    }

    @JavascriptInterface
    public void setPush(final String push) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.savePush(context, push);
            }
        });
    }

    @JavascriptInterface
    public void setPushAlert() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainWeb)context).appSetting();
            }
        });
    }

    /**
     * Only the exact string Y enables zoom support; null, lowercase y or anything else disables
     * it.
     */
    @JavascriptInterface
    public void setZoomWindow(final String zoom) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("Y".equals(zoom)) {
                    webView.getSettings().setSupportZoom(true);
                }else{
                    webView.getSettings().setSupportZoom(false);
                }
            }
        });
    }

    @JavascriptInterface
    public void share(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainWeb)context).openShareDialog();
            }
        });
    }

    /**
     * Turning speech on only stores Y. Any other value, null included, stores N and sends the
     * stop_tts broadcast, so speech already in progress can be stopped by whoever receives it.
     */
    @JavascriptInterface
    public void ttsOnOff(final String TTSYN) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if("Y".equals(TTSYN)){
                    AppUtils.SetSharedPreferences(context, "TTSYn", "Y");
                }else{
                    AppUtils.SetSharedPreferences(context, "TTSYn", "N");
                    Intent intent = new Intent("com.example.app.stop_tts");
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Starts TtsService with the text as message and an empty title; the TTSYn preference set by
     * ttsOnOff is not checked here.
     */
    @JavascriptInterface
    public void ttsPlay(final String strText) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, TtsService.class);
                intent.putExtra("title","");
                intent.putExtra("message", strText);
                context.startService(intent);
            }
        });
    }

    @JavascriptInterface
    public void viewImage(final String source) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Null or empty sources return early, so the viewer is started only with a
                // non-empty source.
                if (source == null || "".equals(source)) {
                    return;
                }
                Intent intent = new Intent(context, ImageViewerActivity.class);
                intent.putExtra("source", source);
                intent.putExtra("from", "Web");
                context.startActivity(intent);
            }
        });
    }

    /**
     * Runs on handler's looper after a full login. It first does the login count and token calls,
     * then checks isDynamicLink. If that flag is Y, it calls the page's update4deeplink, clears
     * the flag and schedules the deep-link update. Otherwise, on the first counted login, it
     * schedules the first-login update. Each update runs 2000 ms later; when neither case holds,
     * nothing more happens.
     */
    class LoginAllTask implements Runnable {
        /**
         * Copies of the page's arguments, read again by the delayed follow-up tasks after this run
         * has returned.
         */
        final String id;
        final String matchYMD;
        final String matchID;
        final String growthOccr;
        final String firstGame;
        final JsBridge bridge;

        LoginAllTask(JsBridge bridge, String id, String matchYMD, String matchID, String growthOccr, String firstGame) {
            this.bridge = bridge;
            this.id = id;
            this.matchYMD = matchYMD;
            this.matchID = matchID;
            this.growthOccr = growthOccr;
            this.firstGame = firstGame;
        }

        @Override
        public void run() {
            // The returned count picks the first-login branch: only a count of exactly 1 schedules
            // FirstLoginUpdateTask.
            int loginCount = AppUtils.loginCount(bridge.context);
            AppUtils.checkToken(bridge.context, id, "Y");

            // The deep-link branch takes precedence: when the flag is Y and this is also the first
            // login, only the deep-link update is scheduled.
            if ("Y".equals(AppUtils.GetSharedPreferences(bridge.context, "isDynamicLink")) == true) {
                bridge.webView.loadUrl("javascript: if (typeof update4deeplink === 'function') update4deeplink('" + id + "', '" + matchYMD + "', '" + matchID + "');");
                // Clearing the flag before scheduling makes this branch run once per time the flag
                // is set, so a later login does not repeat it.
                AppUtils.SetSharedPreferences(bridge.context, "isDynamicLink", "N");
                // This Handler is built inside run, on handler's looper, so it binds to that same
                // looper and the update runs there 2000 ms later.
                new Handler().postDelayed(new LoginAllDeepLinkUpdateTask(this), 2000);
            } else if (loginCount == 1) {
                // first login on this device
                new Handler().postDelayed(new FirstLoginUpdateTask(this), 2000);
            }
        }

        /**
         * Passes the task's ID and match values to AppUtils.updateDynamicLink once the delay ends.
         */
        class LoginAllDeepLinkUpdateTask implements Runnable {
            final LoginAllTask task;
            LoginAllDeepLinkUpdateTask(LoginAllTask task) {
                this.task = task;
            }
            @Override
            public void run() {
                AppUtils.updateDynamicLink(task.bridge.context, task.id, task.matchYMD, task.matchID);
            }
        }

        /**
         * Passes the ID, growthOccr and firstGame to AppUtils.updateFirstLogin once the delay
         * ends.
         */
        class FirstLoginUpdateTask implements Runnable {
            final LoginAllTask task;
            FirstLoginUpdateTask(LoginAllTask task) {
                this.task = task;
            }
            @Override
            public void run() {
                AppUtils.updateFirstLogin(task.bridge.context, task.id, task.growthOccr, task.firstGame);
            }
        }
    }

    /**
     * Deep-link-only counterpart of LoginAllTask: the loginCount result is ignored, so this class
     * never schedules a first-login update. When the flag is not Y, only the count and token calls
     * run.
     */
    class LoginDeepLinkTask implements Runnable {
        final String id;
        final String matchYMD;
        final String matchID;
        final JsBridge bridge;

        LoginDeepLinkTask(JsBridge bridge, String id, String matchYMD, String matchID) {
            this.bridge = bridge;
            this.id = id;
            this.matchYMD = matchYMD;
            this.matchID = matchID;
        }

        @Override
        public void run() {
            AppUtils.loginCount(bridge.context);
            AppUtils.checkToken(bridge.context, id, "Y");

            if ("Y".equals(AppUtils.GetSharedPreferences(bridge.context, "isDynamicLink")) == true) {
                bridge.webView.loadUrl("javascript: if (typeof update4deeplink === 'function') update4deeplink('" + id + "', '" + matchYMD + "', '" + matchID + "');");
                AppUtils.SetSharedPreferences(bridge.context, "isDynamicLink", "N");
                new Handler().postDelayed(new DeepLinkUpdateTask(this), 2000);
            }
        }

        class DeepLinkUpdateTask implements Runnable {
            final LoginDeepLinkTask task;
            DeepLinkUpdateTask(LoginDeepLinkTask task) {
                this.task = task;
            }
            @Override
            public void run() {
                AppUtils.updateDynamicLink(task.bridge.context, task.id, task.matchYMD, task.matchID);
            }
        }
    }
}
