/*
 * Checks the push message path: filtering incoming messages, choosing between a popup and a
 * notification, reporting receipt to the test server, registering tokens, and the MessageAlert
 * popup screen. receive() calls the messaging service's onMessageReceived directly. deliver()
 * instead sends the broadcast the push library listens for and runs whatever service it starts,
 * covering the real dispatch. screen() sets whether the device reports itself interactive; the
 * service uses this to open a popup when the screen is on and only notify when it is off. posted()
 * picks the notifications with a given title so each test can count its own.
 */
package org.welterex.m.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.welterex.m.R;
import org.welterex.m.browser.MainWeb;
import org.welterex.m.notice.NoticeChatting;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.util.AppUtils;
import app.util.DeviceIdentifier;
import appserver.AppServer;
import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One manager for the test's application; its shadow keeps every notification posted during
     * the test.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private String deviceId() {
        return new DeviceIdentifier(app).getDeviceUuid().toString();
    }

    /**
     * The data keys the service reads from a push. The body is HTML so the popup's rendered text
     * can be compared with Html.fromHtml. Callers add notiTypeNo or isChat when a test needs them.
     */
    private static Map<String, String> message(String title, String seqNo) {
        Map<String, String> data = new HashMap<>();
        data.put("contentTitle", title);
        data.put("message", "<b>50%</b> off");
        data.put("seqNo", seqNo);
        data.put("msgPath", AppServer.BASE + "/sale");
        data.put("pushType", "1");
        data.put("messageType", "1");
        data.put("customNo", "0");
        return data;
    }

    private void receive(Map<String, String> data) {
        // A fresh service per message, built through create() so its onCreate has run before the
        // message arrives.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com").setData(data).build());
    }

    /** Google's push servers' part: the c2dm broadcast; the library starts the messaging service it resolves. */
    private void deliver(Map<String, String> data) throws Exception {
        // Shaped like a platform delivery: the library's receive action, this package, a
        // foreground flag, a sender, and a fresh google.message_id for each call, so no two
        // deliveries share an id.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("from", "123456789012")
                .putExtra("google.message_id", "0:" + System.nanoTime());
        for (Map.Entry<String, String> e : data.entrySet()) push.putExtra(e.getKey(), e.getValue());
        app.sendBroadcast(push);
        Intent[] started = new Intent[1];
        // The library's receiver answers the broadcast by starting a service for MESSAGING_EVENT;
        // the loop polls until that start is recorded.
        assertTrue(waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && "com.google.firebase.MESSAGING_EVENT".equals(started[0].getAction())));
        // Robolectric only records started services, so the class named in the recorded intent is
        // loaded and run through create and startCommand with that same intent.
        Robolectric.buildService(Class.forName(started[0].getComponent().getClassName()).asSubclass(Service.class), started[0])
                .create().startCommand(0, 1);
    }

    private List<Notification> posted(String title) {
        return shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).collect(Collectors.toList());
    }

    private void screen(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    @Test
    public void filtersDropWhatTheUserDoesNotWant() {
        // Screen off, so no popup is opened and every message that passes the filters shows up as
        // a notification.
        screen(false);
        // Each of the four messages below is stopped by a different filter: notifications
        // disabled, PushYn "N", a type not allowed by NotiTypeSum "5", and an empty title.
        shadowOf(notifications).setNotificationsEnabled(false);
        receive(message("blocked", "1"));
        shadowOf(notifications).setNotificationsEnabled(true);
        AppUtils.SetSharedPreferences(app, "PushYn", "N");
        receive(message("push off", "1"));
        AppUtils.SetSharedPreferences(app, "PushYn", "Y");
        AppUtils.SetSharedPreferences(app, "NotiTypeSum", "5");
        Map<String, String> type2 = message("type 2", "1");
        type2.put("notiTypeNo", "2");
        receive(type2);
        Map<String, String> noText = message("", "1");
        receive(noText);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        Map<String, String> type3 = message("type 3", "1");
        type3.put("notiTypeNo", "3");
        receive(type3);
        // With the same NotiTypeSum, type 3 passes, so a dropped type 2 is the filter's doing and
        // not a broken service.
        assertEquals(1, posted("type 3").size());
    }

    @Test
    public void aMessageWithTheScreenOffIsNotifiedAndReportedReceived() throws Exception {
        AppUtils.saveToken(app, "tok", 0);
        // Waits until the background registration has given the server a token for this device
        // before the server sends to it.
        assertTrue(waitUntil(() -> server.device("15770", deviceId()) != null && server.device("15770", deviceId()).token != null));
        AppServer.Message sent = server.sendNotice("15770", "Sale", "50% off", "", AppServer.BASE + "/sale", "1", 1);
        screen(false);
        // Uses the server's msgSq as seqNo, so the receipt the app reports matches the sent
        // message.
        Map<String, String> data = message("Sale", String.valueOf(sent.msgSq));
        data.put("notiTypeNo", "1");
        deliver(data);
        assertTrue(waitUntil(() -> posted("Sale").size() == 1));
        // With the screen off, nothing is started; only the notification is posted.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(waitUntil(() -> sent.received.contains(deviceId())));
    }

    @Test
    public void aMessageWithTheScreenOnOpensThePopup() {
        screen(true);
        receive(message("Sale", "9"));
        // With the screen on, the popup activity starts with the title as an extra, and the
        // notification is still posted.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageAlert.class.getName(), popup.getComponent().getClassName());
        assertEquals("Sale", popup.getStringExtra("Title"));
        assertEquals(1, posted("Sale").size());
    }

    @Test
    public void aChatMessageWhileChattingOnlyRefreshesTheChat() {
        // While a chat screen is open, an incoming chat message only triggers the chat_refresh
        // broadcast and posts no notification.
        AppUtils.SetSharedPreferences(app, "IsChatting", "Y");
        Map<String, String> chat = message("kim", "3");
        chat.put("isChat", "Y");
        receive(chat);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("org.welterex.m.chat_refresh", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aLivenessPushOnlyAnswersTheServer() {
        // Carries the background push markers and an sm_srno. Although it has a title and text,
        // the app only reports sm_srno to the server, which stores it as liveSmSrno.
        Map<String, String> live = new HashMap<>();
        live.put("apns-priority", "5");
        live.put("apns-push-type", "background");
        live.put("sm_srno", "77");
        live.put("sw_no", "8");
        live.put("contentTitle", "x");
        live.put("message", "y");
        receive(live);
        assertTrue(waitUntil(() -> server.device("15770", deviceId()) != null && "77".equals(server.device("15770", deviceId()).liveSmSrno)));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aNewTokenFromEitherServiceIsSavedAndRegisteredByMainWeb() {
        Robolectric.buildActivity(MainWeb.class).setup();
        // only this app's own broadcasts reach MainWeb's token receiver
        assertEquals(java.util.Collections.singletonList(Context.RECEIVER_NOT_EXPORTED), shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("org.welterex.m.token_refresh")).map(r -> r.flags & Context.RECEIVER_NOT_EXPORTED).collect(Collectors.toList()));
        // Both services must store the token under new_token and get it registered through
        // MainWeb's receiver.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fresh-1");
        assertEquals("fresh-1", AppUtils.GetSharedPreferences(app, "new_token"));
        assertTrue(waitUntil(() -> "fresh-1".equals(server.device("15770", deviceId()).token)));

        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("fresh-2");
        assertEquals("fresh-2", AppUtils.GetSharedPreferences(app, "new_token"));
        assertTrue(waitUntil(() -> "fresh-2".equals(server.device("15770", deviceId()).token)));
    }

    /**
     * The extras MessageAlert reads. isChat picks the chat layout, and imageUrl decides whether
     * the image area is shown.
     */
    private Intent popupIntent(String isChat, String imageUrl) {
        return new Intent(app, MessageAlert.class).putExtra("Title", "Sale").putExtra("Message", "<b>50%</b> off")
                .putExtra("SeqNo", "4").putExtra("ImageUrl", imageUrl).putExtra("MsgPath", AppServer.BASE + "/sale")
                .putExtra("PushType", "1").putExtra("IsChat", isChat).putExtra("NotiId", "3001");
    }

    @Test
    public void thePopupShowsTheMessageAndGoOpensItsPage() {
        screen(true);
        // Showing the popup lowers the stored count by one, from 2 to 1.
        AppUtils.SetSharedPreferences(app, "NotificationCount", "2");
        MessageAlert alert = Robolectric.buildActivity(MessageAlert.class, popupIntent("N", "/files/sale.png")).setup().get();
        assertEquals("Sale", ((TextView) alert.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(Html.fromHtml("<b>50%</b> off").toString(), ((TextView) alert.findViewById(R.id.tvContents)).getText().toString());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.layerImage1).getVisibility());
        assertEquals("1", AppUtils.GetSharedPreferences(app, "NotificationCount"));

        alert.findViewById(R.id.ivGo).performClick();
        Intent page = shadowOf(alert).getNextStartedActivity();
        assertEquals(MainWeb.class.getName(), page.getComponent().getClassName());
        // Go opens MainWeb with the same from=message and target_url extras a notification tap
        // carries.
        assertEquals(AppServer.BASE + "/sale", page.getStringExtra("target_url"));
        assertEquals("message", page.getStringExtra("from"));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void aChatPopupGoesToTheChatAndCloseCloses() {
        screen(true);
        AppUtils.SetSharedPreferences(app, "NotificationCount", "1");
        AppUtils.SetSharedPreferences(app, "ProfileNickName", "kim");
        AppUtils.SetSharedPreferences(app, "ProfileImagePath", "/files/p.png");
        AppUtils.SetSharedPreferences(app, "ClientAdminID", "admin");
        MessageAlert alert = Robolectric.buildActivity(MessageAlert.class, popupIntent("Y", "")).setup().get();
        // The chat layout hides the title.
        assertEquals(View.GONE, alert.findViewById(R.id.tvTitle).getVisibility());
        alert.findViewById(R.id.ivGo).performClick();
        Intent chat = shadowOf(alert).getNextStartedActivity();
        assertEquals(NoticeChatting.class.getName(), chat.getComponent().getClassName());
        // Go opens the chat with the stored ClientAdminID as the user to talk to.
        assertEquals("admin", chat.getStringExtra("target_user_id"));

        // a chat message on screen, then another message arrives
        ActivityController<MessageAlert> shown = Robolectric.buildActivity(MessageAlert.class, popupIntent("Y", "")).setup();
        // A non-chat message delivered to the popup already on screen replaces its content, so the
        // title becomes visible again.
        shown.newIntent(popupIntent("N", ""));
        MessageAlert other = shown.get();
        assertEquals(View.VISIBLE, other.findViewById(R.id.tvTitle).getVisibility());
        other.findViewById(R.id.ivClose).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void withTheScreenOffThePopupBecomesANotificationAfterTenSeconds() {
        screen(false);
        AppUtils.SetSharedPreferences(app, "NotificationCount", "1");
        MessageAlert alert = Robolectric.buildActivity(MessageAlert.class, popupIntent("N", "")).setup().get();
        assertEquals(0, posted("Sale").size());
        // With the screen off, the popup waits 10 s, then posts the message as a notification and
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, posted("Sale").size());
        assertTrue(alert.isFinishing());
    }
}
