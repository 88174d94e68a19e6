/*
 * Runs AppUtils against the server AppHost provides. Requests go out through the real service
 * interface, and the test then reads what the server recorded per call or per device. Preference,
 * token and push calls are checked both in local storage and on the server, with waitUntil pumping
 * the main looper until asynchronous replies have landed. Effects on the page are read as the
 * javascript: URLs PageHost kept, and notifications through Robolectric's NotificationManager
 * shadow.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.welterex.m.R;
import org.welterex.m.Util.ServiceAPI;
import org.welterex.m.browser.MainWeb;
import org.welterex.m.data.ReceiveData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import appserver.AppServer;
import host.AppHost;
import host.PageHost;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each form field is sent as its own multipart part holding the plain string.
     */
    private static RequestBody part(String value) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    /**
     * The device UUID, which together with "15770" is the key the server's device records are
     * looked up by.
     */
    private String deviceId() {
        return new DeviceIdentifier(app).getDeviceUuid().toString();
    }

    @Test
    public void serverCallsGoToTheSettingsUrlAndSendBackTheCookiesTheServerSet() throws Exception {
        // The published release's fields come back from checkVersion as the info array, in the
        // same order.
        server.publishRelease("15770", "2.0", "20", "N", "new", "");
        ServiceAPI service = new ApiClientFactory(app).createService(ServiceAPI.class);
        Response<ReceiveData> first = service.checkVersion(part("15770"), part("1.0"), part("1"), part("1")).execute();
        assertEquals(Arrays.asList("2.0", "20", "N", "new", ""), Arrays.asList(first.body().getInfo()));
        // Storing the Set-Cookie values is what makes the next request carry the session. Only the
        // name=value part before the first ';' is expected back.
        AppUtils.setCookieDataFromApi(app, first.headers().values("Set-Cookie"));
        String session = first.headers().get("Set-Cookie").split(";")[0];

        service.checkVersion(part("15770"), part("1.0"), part("1"), part("1")).execute();
        // The last recorded checkVersion call is the second request; its cookie header must equal
        // that name=value part.
        Map<String, String> second = server.calls("checkVersion").get(server.calls("checkVersion").size() - 1);
        assertEquals(session, second.get("cookie"));
    }

    @Test
    public void cookiesAreMergedByNameNewestWinning() {
        // Worked case: A=1 and B=2 are stored, then A=3 replaces A while B stays, and attributes
        // such as Path and HttpOnly are dropped, giving "A=3; B=2".
        AppUtils.setCookieDataFromApi(app, Arrays.asList("A=1; Path=/", "B=2"));
        AppUtils.setCookieDataFromApi(app, Arrays.asList("A=3; HttpOnly"));
        assertEquals("A=3; B=2", AppUtils.GetSharedPreferences(app, "ApiCookie"));
    }

    @Test
    public void settingsAndPreferences() {
        // GestureUI has a default of "Y", unknown options read as an empty string, and unset
        // preferences also read as empty.
        assertEquals("Y", AppUtils.getMyData(app, "GestureUI"));
        assertEquals("", AppUtils.getMyData(app, "NoSuchOption"));
        assertEquals("", AppUtils.GetSharedPreferences(app, "unset"));
        // The first-run check is true once and false after; loginCount counts up from 1 on each
        // call.
        assertTrue(AppUtils.CheckAppFirstExecute(app));
        assertFalse(AppUtils.CheckAppFirstExecute(app));
        assertEquals(1, AppUtils.loginCount(app));
        assertEquals(2, AppUtils.loginCount(app));
        // The file name is the last path segment with the query string cut off.
        assertEquals("a.png", AppUtils.GetFilename("http://h/x/a.png?v=1"));
        // Two identifiers built separately give the same UUID, so the id is stable across
        // instances.
        assertEquals(deviceId(), new DeviceIdentifier(app).getDeviceUuid().toString());
    }

    @Test
    public void tokenIsRegisteredLinkedToTheLoginAndRemoved() {
        // A real MainWeb is started because the token calls hand results to its web view as well
        // as to the server.
        MainWeb main = Robolectric.buildActivity(MainWeb.class).setup().get();
        AppUtils.saveToken(main, "tok-1", 0);
        assertEquals("tok-1", AppUtils.GetSharedPreferences(main, "my_token"));
        // The saved token reaches the page as exactly one set_token script and is filed on the
        // server under this device.
        assertTrue(waitUntil(() -> PageHost.of(main.findViewById(R.id.webView)).scripts("set_token('tok-1'").size() == 1));
        assertEquals("tok-1", server.device("15770", deviceId()).token);

        // checkToken links the device to the login id; removeToken then clears the server's token
        // for the device.
        AppUtils.checkToken(main, "kim", "Y");
        assertTrue(waitUntil(() -> "kim".equals(server.device("15770", deviceId()).loginId)));
        AppUtils.removeToken(main);
        assertTrue(waitUntil(() -> server.device("15770", deviceId()).token == null));
    }

    @Test
    public void pushSettingIsSavedHereAndOnTheServerAndHandedToThePage() {
        MainWeb main = Robolectric.buildActivity(MainWeb.class).setup().get();
        // savePush writes PushYn locally and sends it to the server; getPush passes the app id and
        // value to the page's isPushYN script.
        AppUtils.savePush(main, "N");
        assertEquals("N", AppUtils.GetSharedPreferences(main, "PushYn"));
        assertTrue(waitUntil(() -> "N".equals(server.device("15770", deviceId()).pushYn)));
        AppUtils.getPush(main);
        assertEquals(1, PageHost.of(main.findViewById(R.id.webView)).scripts("isPushYN( '15770', 'N' )").size());

        // With push off, AlertPush shows a dialog whose text starts with the negative-setting
        // message, and its positive button turns push back on here and on the server.
        AppUtils.AlertPush(main);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.getContentView().getText().toString().startsWith(main.getString(R.string.message_alert_negative)));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Y", AppUtils.GetSharedPreferences(main, "PushYn"));
        assertTrue(waitUntil(() -> "Y".equals(server.device("15770", deviceId()).pushYn)));
    }

    @Test
    public void notificationOpensTheMessagesPageOrTheChatAndIsCounted() {
        Map<String, String> data = new HashMap<>();
        data.put("contentTitle", "Sale");
        data.put("message", "<b>today</b>");
        data.put("msgPath", AppServer.BASE + "/sale");
        data.put("seqNo", "7");
        // The click intent must open MainWeb on msgPath with seqNo as seq_no, on the 15770
        // channel, and a second notification with id 3002 is posted alongside.
        AppUtils.displayNotification(app, data, 5001, true, true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(5001);
        assertNotNull(posted);
        assertEquals("15770", posted.getChannelId());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainWeb.class.getName(), opens.getComponent().getClassName());
        assertEquals(AppServer.BASE + "/sale", opens.getStringExtra("target_url"));
        assertEquals("7", opens.getStringExtra("seq_no"));
        assertNotNull(shadowOf(manager).getNotification(3002));

        // With isChat set to Y the click intent goes to NoticeChatting addressed to the stored
        // ClientAdminID, and after the two posts NotificationCount reads "2".
        data.put("isChat", "Y");
        AppUtils.SetSharedPreferences(app, "ClientAdminID", "admin");
        AppUtils.displayNotification(app, data, 5002, false, false);
        Intent chat = shadowOf(shadowOf(manager).getNotification(5002).contentIntent).getSavedIntent();
        assertEquals("org.welterex.m.notice.NoticeChatting", chat.getComponent().getClassName());
        assertEquals("admin", chat.getStringExtra("target_user_id"));
        assertEquals("2", AppUtils.GetSharedPreferences(app, "NotificationCount"));
    }
}
