/*
 * Static helpers shared by the screens, all built on one private preferences file whose string
 * values read back as "" when absent. Each server call builds a fresh service and sends app_number
 * plus this install's UUID as multipart parts. It ends in report, which logs the outcome and
 * passes any Set-Cookie headers to setCookieDataFromApi, so ApiClientFactory sends those cookies
 * on every later request. Notifications are built from a push data map, and a shared group summary
 * is reposted after each one.
 */
package app.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.welterex.m.R;
import org.welterex.m.Util.ServiceAPI;
import org.welterex.m.browser.MainWeb;
import org.welterex.m.data.ReceiveData;
import org.welterex.m.notice.NoticeMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's shared helpers: stored preferences, settings, the app server calls that several
 * screens make, notifications, and small file and UI helpers.
 */
public class AppUtils {
    private static final String TAG = "welterex";
    /**
     * Name of the single preferences file behind every key used here: tokens, the push setting,
     * cookies, counters and the bookmark entries.
     */
    private static final String PREFS = "pref";
    private static final boolean WEBVIEW_DEBUG = false;

    // ---- preferences ----

    /** The stored value, or "" when there is none. */
    public static String GetSharedPreferences(Context context, String key) {
        // A missing key gives "", never null, which is why callers test absence with "".equals
        // rather than a null check.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void SetSharedPreferences(Context context, String key, String value) {
        // commit writes to disk before returning, so the value survives even if the process dies
        // right after. On the main thread this is a blocking disk write.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** True only on the app's first run. */
    public static boolean CheckAppFirstExecute(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The flag is written by the same read that detects it. A second call in the same run
        // already returns false, so a caller must keep the first result.
        boolean first = !prefs.getBoolean("executed", false);
        if (first) prefs.edit().putBoolean("executed", true).commit();
        return first;
    }

    /** Counts one more login on this device and returns the count. */
    public static int loginCount(Context context) {
        String stored = GetSharedPreferences(context, "LoginCount");
        // Example: a stored "4" gives 5, which is saved and returned. A stored value that isn't a
        // number makes parseInt throw NumberFormatException.
        int count = ("".equals(stored) ? 0 : Integer.parseInt(stored)) + 1;
        SetSharedPreferences(context, "LoginCount", String.valueOf(count));
        return count;
    }

    /** Reports a visit of this device to the server. */
    public static void visitCount(Context context) {
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class);
        // The request is asynchronous and nothing waits for it. Its only trace is the log line
        // from report, plus any cookies it stored.
        service.visitCount(part(appNumber(context)), part(deviceId(context))).enqueue(report(context, "visitCount"));
    }

    // ---- settings ----

    /** The app option of that name from the settings resource, or "" when there is none. */
    public static String getMyData(Context context, String key) {
        // getIdentifier looks the name up among the app's string resources at run time and returns
        // 0 when there is none. For example, a missing HideProgressBar option gives "".
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String getSiteUrl(Context context) {
        return context.getString(R.string.site_url);
    }

    public static String getServerUrl(Context context) {
        return context.getString(R.string.server_url);
    }

    public static String getReceiveUrl(Context context) {
        return context.getString(R.string.receive_url);
    }

    public static boolean isWebviewDebug() {
        return WEBVIEW_DEBUG;
    }

    // ---- server calls ----

    /** Registers this device's push token on the server, keeps it as my_token and, once saved, hands it to the page. */
    public static void saveToken(final Context context, final String token, int retry) {
        // my_token is stored before the request, so it holds the newest token even when the server
        // call fails. checkToken later sends this stored value.
        SetSharedPreferences(context, "my_token", token);
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class);
        final Callback<ReceiveData> report = report(context, "saveToken");
        service.saveToken(part(appNumber(context)), part(deviceId(context)), part(token), part("1"))
                .enqueue(new Callback<ReceiveData>() {
                    @Override
                    public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                        // The shared report runs first, so cookies are stored and the result
                        // logged. Only then, for a MainWeb context with result "Y", is the token
                        // handed to the page.
                        report.onResponse(call, response);
                        if (context instanceof MainWeb && response.body() != null && "Y".equals(response.body().getResult())) {
                            ((MainWeb) context).transToken(token);
                        }
                    }

                    @Override
                    public void onFailure(Call<ReceiveData> call, Throwable t) {
                        report.onFailure(call, t);
                    }
                });
    }

    /** Links this device's token to the logged-in id on the server. */
    public static void checkToken(Context context, String loginId, String loginYn) {
        // LastLoginID is stored before the request and kept whatever the server answers.
        SetSharedPreferences(context, "LastLoginID", loginId);
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class);
        // If saveToken has never run, my_token is "" and the token part goes out empty.
        service.checkToken(part(appNumber(context)), part(deviceId(context)), part(GetSharedPreferences(context, "my_token")),
                part(loginId), part(loginYn)).enqueue(report(context, "checkToken"));
    }

    /** Unlinks this device's token on the server (logout). */
    public static void removeToken(Context context) {
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class);
        service.removeToken(part(appNumber(context)), part(deviceId(context))).enqueue(report(context, "removeToken"));
    }

    /** Turns push on ("Y") or off ("N"), here and on the server. */
    public static void savePush(Context context, String pushYn) {
        SetSharedPreferences(context, "PushYn", pushYn);
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class);
        service.savePush(part(appNumber(context)), part(deviceId(context)), part(pushYn)).enqueue(report(context, "savePush"));
        // The preference is saved before callAdapter runs, so NoticeMain redraws with the new
        // PushYn. The server's answer arrives later and is not awaited.
        if (context instanceof NoticeMain) ((NoticeMain) context).callAdapter();
    }

    /** Hands the push setting to the page. */
    public static void getPush(Context context) {
        // No stored setting counts as "Y". The context must be a MainWeb: any other Context makes
        // the cast throw ClassCastException.
        String pushYn = GetSharedPreferences(context, "PushYn");
        ((MainWeb) context).isPushYN(appNumber(context), "".equals(pushYn) ? "Y" : pushYn);
    }

    /** Asks whether to receive push notices and saves the answer. */
    public static void AlertPush(final MainWeb mainWeb) {
        String message = mainWeb.getString(R.string.message_alert_push);
        // Only a stored "N" chooses the negative lead-in. No value and "Y" both read as on. The
        // lead-in is joined to the question with CRLF.
        if ("N".equals(GetSharedPreferences(mainWeb, "PushYn"))) {
            message = mainWeb.getString(R.string.message_alert_negative) + "\r\n" + message;
        } else {
            message = mainWeb.getString(R.string.message_alert_positive) + "\r\n" + message;
        }
        new AlertHelper(mainWeb).alertMessage(R.string.notice_title, message, R.string.notice_push_positive, R.string.notice_push_negative,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // savePush stores and sends the choice but only refreshes NoticeMain, so
                        // the page is told here directly. The negative button does the same with
                        // "N".
                        savePush(mainWeb, "Y");
                        mainWeb.isPushYN(appNumber(mainWeb), "Y");
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        savePush(mainWeb, "N");
                        mainWeb.isPushYN(appNumber(mainWeb), "N");
                    }
                });
    }

    /** Tells the receive server that this device got the message seqNo. */
    public static void sendReceiveInfo(Context context, String seqNo) {
        // A null or empty seqNo sends nothing at all.
        if (seqNo == null || "".equals(seqNo)) return;
        // The only call in this class that resolves against the receive URL rather than the server
        // URL.
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class, getReceiveUrl(context));
        service.sendReceiveInfo(part(appNumber(context)), part(deviceId(context)), part(seqNo)).enqueue(report(context, "sendReceiveInfo"));
    }

    /** Answers a liveness push: this device is alive. */
    public static void updateLiveOK(Context context, String smSrno, String swNo) {
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class);
        service.updateLiveOK(part(appNumber(context)), part(deviceId(context)), part(smSrno), part(swNo))
                .enqueue(report(context, "updateLiveOK"));
    }

    /** Reports a login that came through a dynamic link. */
    public static void updateDynamicLink(Context context, String loginId, String matchYmd, String matchId) {
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class);
        // This call and updateFirstLogin send login_id in place of device_id.
        service.updateDynamicLink(part(appNumber(context)), part(loginId), part(matchYmd), part(matchId))
                .enqueue(report(context, "updateDynamicLink"));
    }

    /** Reports the first login on this device. */
    public static void updateFirstLogin(Context context, String loginId, String growthOccr, String firstGame) {
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class);
        service.updateFirstLogin(part(appNumber(context)), part(loginId), part(growthOccr), part(firstGame))
                .enqueue(report(context, "updateFirstLogin"));
    }

    /** Keeps the cookies the server set (name=value, newest per name) for the next requests. */
    public static void setCookieDataFromApi(Context context, List<String> setCookies) {
        // LinkedHashMap keeps the order in which names were first seen, while a repeated name
        // replaces the value in place. The stored string therefore keeps a stable order.
        Map<String, String> cookies = new LinkedHashMap<>();
        // The stored format is "a=1; b=2". An empty store splits into one "" piece, which has no
        // '=' and is skipped. eq > 0 also drops any piece with an empty name.
        for (String cookie : GetSharedPreferences(context, "ApiCookie").split("; ")) {
            int eq = cookie.indexOf('=');
            if (eq > 0) cookies.put(cookie.substring(0, eq), cookie.substring(eq + 1));
        }
        for (String setCookie : setCookies) {
            // Only the name=value before the first ';' is kept, and attributes such as Path or
            // Expires are dropped. Example: stored "a=1; b=2" plus header "b=3; Path=/" gives
            // "a=1; b=3".
            String pair = setCookie.split(";", 2)[0].trim();
            int eq = pair.indexOf('=');
            if (eq > 0) cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // Rebuilds the same "; "-separated form that the interceptor sends as the Cookie header
        // and that the next merge splits again.
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (joined.length() > 0) joined.append("; ");
            joined.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        SetSharedPreferences(context, "ApiCookie", joined.toString());
    }

    /**
     * The app_number string resource identifies the app in every request here and also names the
     * notification channel.
     */
    private static String appNumber(Context context) {
        return context.getString(R.string.app_number);
    }

    /**
     * Builds a new DeviceIdentifier each time; it reads the stored UUID or creates it on first
     * use.
     */
    private static String deviceId(Context context) {
        return new DeviceIdentifier(context).getDeviceUuid().toString();
    }

    private static RequestBody part(String value) {
        // Null becomes an empty part, so every declared part is always sent, as text with the
        // multipart/form-data media type.
        return RequestBody.create(MediaType.parse("multipart/form-data"), value == null ? "" : value);
    }

    private static Callback<ReceiveData> report(final Context context, final String name) {
        return new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // headers().get gives only the last Set-Cookie value or null. values() returns all
                // of them, so every cookie in one answer is merged.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    setCookieDataFromApi(context, response.headers().values("Set-Cookie"));
                }
                ReceiveData body = response.body();
                // Logs the body's result, or the HTTP status when there is no parsed body. For
                // example, a 500 answer logs "saveToken: 500".
                PrintLogInfo(name + ": " + (body == null ? response.code() : body.getResult()));
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                // Network errors and parse failures both end here. Only the message is logged, and
                // no cookies change.
                PrintLogInfo(name + " error:" + t.getMessage());
            }
        };
    }

    // ---- notifications ----

    /**
     * Posts the notification of a push message under id, in the channel named by app_number. It
     * opens the message's page in MainWeb, or the chat for a chat message. sound and vibrate say
     * whether it alerts. NotificationCount counts the posted messages for the summary (3002).
     */
    public static void displayNotification(Context context, Map<String, String> data, int id, boolean sound, boolean vibrate) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = appNumber(context);
        // Notification channels exist from Android O on. Creating a channel with an existing id
        // again is allowed, and the system keeps the importance it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent;
        if ("Y".equals(data.get("isChat"))) {
            String adminId = GetSharedPreferences(context, "ClientAdminID");
            // Admin only when ClientAdminID is set and equals ProfileNickName. The admin gets the
            // conversation list; anyone else gets the chat with the admin, whose id is passed as
            // target_user_id.
            boolean admin = !"".equals(adminId) && adminId.equals(GetSharedPreferences(context, "ProfileNickName"));
            intent = new Intent().setClassName(context, admin ? "org.welterex.m.notice.NoticeChatList" : "org.welterex.m.notice.NoticeChatting");
            intent.putExtra("target_user_id", adminId);
        } else {
            intent = new Intent(context, MainWeb.class);
            intent.putExtra("from", "message");
            String msgPath = data.get("msgPath");
            // An absent or empty msgPath falls back to the site URL. seqNo goes along so the
            // opened page can tell which message it came from.
            intent.putExtra("target_url", msgPath == null || "".equals(msgPath) ? getSiteUrl(context) : msgPath);
            intent.putExtra("seq_no", data.get("seqNo"));
        }
        // CLEAR_TOP with SINGLE_TOP reuses a running instance and delivers the intent to
        // onNewIntent instead of stacking a new one. NEW_TASK is needed because context may not be
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using id as the request code keeps one PendingIntent per notification. With a shared
        // code, FLAG_UPDATE_CURRENT would overwrite the extras of the earlier notification's
        // intent.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String group = context.getPackageName() + ".messages";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(data.get("contentTitle"))
                .setContentText(android.text.Html.fromHtml(String.valueOf(data.get("message"))))
                .setAutoCancel(true)
                .setGroup(group)
                .setContentIntent(pending)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // Example: sound on and vibrate off gives DEFAULT_SOUND alone. Both off gives 0, and the
        // notification is then posted silent rather than with empty defaults.
        int defaults = (sound ? NotificationCompat.DEFAULT_SOUND : 0) | (vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0);
        if (defaults == 0) builder.setSilent(true);
        else builder.setDefaults(defaults);
        manager.notify(id, builder.build());

        String stored = GetSharedPreferences(context, "NotificationCount");
        // Same parsing rule as loginCount: absent counts as 0, and a non-number throws.
        int count = ("".equals(stored) ? 0 : Integer.parseInt(stored)) + 1;
        SetSharedPreferences(context, "NotificationCount", String.valueOf(count));
        // Fixed id 3002, so each post replaces the previous summary. Sharing the group key lets
        // the system bundle this message with the earlier ones.
        manager.notify(3002, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setGroup(group)
                .setGroupSummary(true)
                .setSilent(true)
                .setAutoCancel(true)
                .build());
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen off.
        return pm != null && pm.isInteractive();
    }

    // ---- files and UI ----

    /** The last path segment of a path or URL, without its query. */
    public static String GetFilename(String path) {
        // Cuts at the first '?' or '#', then keeps what follows the last '/'. Example:
        // "a/b/c.pdf?x=1" gives "c.pdf". A path with no '/' is kept whole, since lastIndexOf gives
        // -1.
        String name = path.split("[?#]", 2)[0];
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static int GetPx(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32 px, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static String GetDateTime(long millis, String pattern) {
        // Uses the default locale and time zone. A new formatter is made per call, so none is
        // shared between threads.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** The image file decoded at the smallest power-of-two sample that still covers width x height. */
    public static Bitmap decodeSampledBitmapFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the next halving would still keep both sides at or above the
        // target. Example: a 4000x3000 image for 1000x700 goes to 2 (2000x1500), then 4
        // (1000x750); 8 would give 500x375, so 4 is used.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A text file from the app's assets, or "" when it can't be read. */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4 KB chunks until read returns -1, then decodes the whole buffer as UTF-8
            // at once, so multibyte characters split across chunks stay intact.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            // Any failure, such as a missing asset, is logged and gives "".
            PrintLogInfo("readAsset " + name + ": " + e.getMessage());
            return "";
        }
    }

    /** Makes sure the download folder exists (older Android versions write downloads there). */
    public static void CheckFolder(Context context) {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloads.exists()) downloads.mkdirs();
    }

    /** Asks, then clears the web views' cache, storage and cookies. */
    public static void AlertCashDelete(final Context context) {
        new AlertHelper(context).alertMessage(context.getString(R.string.message_cache_delete), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The WebView cache is per app, so clearing it through a throwaway WebView clears
                // it for all of them. Storage and cookies are cleared through their process-wide
                // singletons; the null callback means the removal isn't awaited.
                new WebView(context).clearCache(true);
                WebStorage.getInstance().deleteAllData();
                CookieManager.getInstance().removeAllCookies(null);
                showToast(context, context.getString(R.string.message_cache_deleted));
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network or no capabilities all count as offline. The
        // INTERNET capability says the network claims internet access, not that it has been
        // validated.
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void PrintLogInfo(String message) {
        Log.i(TAG, message);
    }
}
