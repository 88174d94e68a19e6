/*
 * Robolectric tests that drive the chat screens against the in-process server from AppHost. Each
 * test first registers device profiles straight into server.devices and has the other party post
 * messages through the same ServiceAPI client the app builds. It then opens NoticeChatting or
 * NoticeChatList and waits for the RecyclerView row count to reach the expected value. The first
 * test checks sending, a chat push arriving while the screen is open, and the IsChatting flag
 * through pause and resume. The other two check loading older messages when scrolled to the top,
 * and the admin's list of users.
 */
package org.welterex.m.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.welterex.m.R;
import org.welterex.m.Util.ServiceAPI;
import org.welterex.m.message.MyFirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

import app.util.ApiClientFactory;
import app.util.AppUtils;
import app.util.DeviceIdentifier;
import appserver.AppServer;
import host.AppHost;
import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppHost {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A device with a registered profile; this app's own device when deviceId is null. */
    private String profile(String deviceId, String nick) {
        String id = deviceId != null ? deviceId : new DeviceIdentifier(app).getDeviceUuid().toString();
        AppServer.Device d = new AppServer.Device();
        d.appNo = "15770";
        d.deviceId = id;
        d.nickName = "\u203B" + nick;
        d.imagePath = "/files/profile/" + nick + ".png";
        server.devices.put("15770/" + id, d);
        return id;
    }

    /** The other device's app sends a chat message. */
    private void sendFrom(String deviceId, String to, String text) throws Exception {
        // The message goes out as multipart form parts in the order app number, sender device id,
        // recipient and text. The recipient is passed as given, a nickname in these tests. The
        // assertion fails the test unless the server answers "Y".
        ServiceAPI other = new ApiClientFactory(app).createService(ServiceAPI.class);
        MediaType form = MediaType.parse("multipart/form-data");
        assertEquals("Y", other.sendChat(RequestBody.create(form, "15770"), RequestBody.create(form, deviceId),
                RequestBody.create(form, to), RequestBody.create(form, text)).execute().body().getResult());
    }

    /**
     * Measuring and laying out first is what creates view holders. The 100000-pixel height lets
     * positions as far down as 24 be found; without it findViewHolderForAdapterPosition returns
     * null and this throws.
     */
    private static String text(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 100000);
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_content)).getText().toString();
    }

    @Test
    public void twoDevicesChatAndAPushWhileChattingShowsTheNewMessage() throws Exception {
        // This device is "kim" and the other side is "admin". The admin's first message exists
        // before the screen opens, so the first load holds exactly one row.
        profile(null, "kim");
        String admin = profile("admin-device", "admin");
        sendFrom(admin, "kim", "hello kim");

        ActivityController<NoticeChatting> controller = Robolectric.buildActivity(NoticeChatting.class,
                new Intent().putExtra("target_user_id", "admin")).setup();
        NoticeChatting chat = controller.get();
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == 1));
        assertEquals("Y", AppUtils.GetSharedPreferences(app, "IsChatting"));

        ((EditText) chat.findViewById(R.id.et_content)).setText("hi admin");
        chat.findViewById(R.id.bt_send).performClick();
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == 2));
        assertEquals("hi admin", text(rows, 1));
        // The newest chat stored on the server must come from this device's nickname, without the
        // prefix.
        assertEquals("kim", server.chats.get(server.chats.size() - 1).from);

        // The message is stored on the server before the push is delivered. The push only carries
        // isChat "Y", and the list grows to 3 because the open screen reloads from the server.
        sendFrom(admin, "kim", "how can I help?");
        Map<String, String> push = new HashMap<>();
        push.put("contentTitle", "admin");
        push.put("message", "how can I help?");
        push.put("isChat", "Y");
        push.put("pushType", "1");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com").setData(push).build());
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == 3));
        assertEquals("how can I help?", text(rows, 2));

        // A message posted while paused raises no row by itself. Only after resume does the count
        // reach 4, so resuming reloads the conversation.
        controller.pause();
        assertEquals("N", AppUtils.GetSharedPreferences(app, "IsChatting"));
        sendFrom(admin, "kim", "are you there?");
        controller.resume();
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == 4));
    }

    @Test
    public void olderMessagesArePutAboveWhenScrolledToTheTop() throws Exception {
        profile(null, "kim");
        String admin = profile("admin-device", "admin");
        // 25 messages: the first page holds the newest 20, which are messages 6 to 25. That leaves
        // 25 - 20 = 5 older ones for the next load.
        for (int i = 1; i <= 25; i++) sendFrom(admin, "kim", "message " + i);

        NoticeChatting chat = Robolectric.buildActivity(NoticeChatting.class, new Intent().putExtra("target_user_id", "admin")).setup().get();
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == 20));
        assertEquals("message 6", text(rows, 0));
        rows.scrollToPosition(0);
        // Each poll lays the list out again, so the rows added by the older load are measured
        // while waiting.
        assertTrue(waitUntil(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            return rows.getAdapter().getItemCount() == 25;
        }));
        // The five older messages go above the existing ones, so position 0 becomes message 1 and
        // position 24 message 25.
        assertEquals("message 1", text(rows, 0));
        assertEquals("message 25", text(rows, 24));
    }

    @Test
    public void theAdminsListShowsEachUsersLastMessageAndOpensTheChat() throws Exception {
        // Here this device is the admin, receiving one message from kim and two from lee.
        profile(null, "admin");
        String kim = profile("kim-device", "kim");
        String lee = profile("lee-device", "lee");
        sendFrom(kim, "admin", "question from kim");
        sendFrom(lee, "admin", "question from lee");
        sendFrom(lee, "admin", "another from lee");

        NoticeChatList list = Robolectric.buildActivity(NoticeChatList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Two rows, one per sender, not one per message. Lee's row shows only the later of the two
        // texts.
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == 2));
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("kim", ((TextView) rows.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        assertEquals("another from lee", ((TextView) rows.getChildAt(1).findViewById(R.id.contents)).getText().toString());

        rows.getChildAt(1).findViewById(R.id.lyt_parent).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeChatting.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the prefixed nickname as stored on the server, even though the
        // list row shows the bare name.
        assertEquals("\u203Blee", chat.getStringExtra("target_user_id"));
    }
}
