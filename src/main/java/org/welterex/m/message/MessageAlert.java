/*
 * Shows an incoming push message as a full-screen portrait popup, even over the lock screen, with
 * its title, HTML body and an optional image. The message fields arrive as string extras and are
 * copied into fields in onCreate or onNewIntent. setControl then binds the views and clears the
 * matching notification, and setData arms an auto-close timer. When the screen was off on arrival,
 * the popup turns black and, after hideDelayMillis, re-posts the message as a notification through
 * regiNoti and closes. A newer message arriving first also re-posts the current one before
 * replacing it.
 */
package org.welterex.m.message;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import app.util.AppUtils;
import util.WakeUpHelper;

import java.util.HashMap;
import java.util.Map;

import notification.NotificationIdGenerator;

import org.welterex.m.R;
import org.welterex.m.browser.MainWeb;
import org.welterex.m.notice.NoticeChatList;
import org.welterex.m.notice.NoticeChatting;
import org.welterex.m.notice.NoticeMain;

public class MessageAlert extends AppCompatActivity {

    private TextView tvContents;
    private LinearLayout layerText;

    /**
     * Whether the screen was on when this message arrived; sampled in onCreate and onNewIntent,
     * and read by onResume for the background colour and by setData to decide on auto-close.
     */
    private boolean screenOn;

    private String title;
    private String message;
    private String seqNo;
    private String imageUrl;
    private String msgPath;
    private int pushType;
    private String isChat;
    /**
     * Id of the system notification shown for this message, passed by the sender as a decimal
     * string; changeNotiCount cancels it.
     */
    private int notiId;

    private Handler handler;
    /**
     * Re-posts the current message as a notification and closes without animation; it is posted
     * only from setData and removed in onDestroy and onNewIntent.
     */
    private Runnable hideRunnable;
    private int hideDelayMillis = 10000; // 지연 시간 (10초)
    private String targetUrl;
    /**
     * Root view background as inflated from the layout, kept so onResume can restore it after a
     * black background was set.
     */
    private Drawable normalBackground;

    // 해당 알림을 취소하고 알림 개수를 하나 줄임
    public void changeNotiCount() {
        // The stored count is a string and must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. Each call cancels this message's notification and lowers the
        // count by one, so 3 becomes 2.
        int count = Integer.valueOf(AppUtils.GetSharedPreferences (this, "NotificationCount"));
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notiId);
        count--;
        AppUtils.SetSharedPreferences (this, "NotificationCount", String.valueOf(count));

        // On Android O and newer, once the count reaches zero the notification with id 3002 is
        // cancelled too, the value of summaryNotiId in MyFirebaseMessagingService; for example,
        // count 1 becomes 0 and both notiId and 3002 are cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (count == 0) {
                mNotificationManager.cancel(3002);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // full screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // These flags are set before super.onCreate and setContentView so they apply when the
        // window is first created; together they let the popup show over the lock screen, turn the
        // display on and keep it on while visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 세로 화면 고정
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            // 방향 고정이 허용되지 않는 경우 무시
        }
        // Sampled before the content view is set, so it records the screen state at arrival;
        // setData and onResume depend on it.
        screenOn = AppUtils.isScreenOn(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_alert);
        // Captured once from the freshly inflated layout, before onResume may replace it with
        // black.
        normalBackground = findViewById(R.id.tvTitle).getRootView().getBackground();

        Intent intent = getIntent();
        this.title = intent.getStringExtra("Title");
        this.message = intent.getStringExtra("Message");
        this.seqNo = intent.getStringExtra("SeqNo");
        this.imageUrl = intent.getStringExtra("ImageUrl");
        this.msgPath = intent.getStringExtra("MsgPath");
        // PushType and NotiId must be numeric strings; a missing or non-numeric extra makes
        // Integer.valueOf throw and the activity fails to start.
        this.pushType = Integer.valueOf(intent.getStringExtra("PushType"));
        this.isChat = intent.getStringExtra("IsChat");
        this.notiId = Integer.valueOf(intent.getStringExtra("NotiId"));

        targetUrl = null;
        // An empty or absent MsgPath falls back to the site URL, which the go button then passes
        // to MainWeb.
        if (msgPath != null && !"".equals(msgPath)) {
            targetUrl = msgPath;
        } else {
            targetUrl = AppUtils.getSiteUrl(this);
        }

        // Created on the thread running onCreate, so hideRunnable later runs on the UI thread.
        handler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                regiNoti();
                finish();
                overridePendingTransition(0, 0);
            }
        };

        // Views are bound and the notification cleared first; setData then arms the auto-close
        // timer only if the screen was off.
        setControl();
        setData();

        // Receipt is reported by sequence number when the activity is created; onNewIntent does
        // not repeat this for later messages.
        AppUtils.sendReceiveInfo(this, seqNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps a delayed regiNoti and finish from firing after the
        // activity is gone.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Before the fields are overwritten, the message still on screen is re-posted as a
        // notification and its close timer dropped, so it is not lost when the new one replaces
        // it; handler is set in onCreate, so this runs for every later intent.
        if (handler != null) {
            regiNoti();
            handler.removeCallbacks(hideRunnable);
        }
        screenOn = AppUtils.isScreenOn(this);

        if (intent != null) {
            this.title = intent.getStringExtra("Title");
            this.message = intent.getStringExtra("Message");
            this.seqNo = intent.getStringExtra("SeqNo");
            this.imageUrl = intent.getStringExtra("ImageUrl");
            this.msgPath = intent.getStringExtra("MsgPath");
            this.pushType = Integer.valueOf(intent.getStringExtra("PushType"));
            this.isChat = intent.getStringExtra("IsChat");
            this.notiId = Integer.valueOf(intent.getStringExtra("NotiId"));

            targetUrl = null;
            if (msgPath != null && !"".equals(msgPath)) {
                targetUrl = msgPath;
            } else {
                targetUrl = AppUtils.getSiteUrl(this);
            }

            setControl();
            setData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        View rootView = findViewById(R.id.tvTitle).getRootView();
        // Black background when the screen was off at arrival; otherwise the layout's own
        // background saved in onCreate is restored, undoing black left by an earlier message.
        if (! screenOn) {
            // 화면이 꺼져 있던 경우 배경을 검게 변경
            rootView.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            rootView.setBackground(normalBackground);
        }

        WakeUpHelper.WakeUp(this);
    }

    /**
     * Builds a map with the same keys the FCM data payload uses and hands it to
     * AppUtils.displayNotification under a fresh id, passing false for both flags where
     * MyFirebaseMessagingService passes true; customNo is fixed at "0" since the activity does not
     * keep it.
     */
    public void regiNoti() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("contentTitle", this.title);
        data.put("message", this.message);
        data.put("seqNo", this.seqNo);
        data.put("imageUrl", this.imageUrl);
        data.put("msgPath", this.msgPath);
        data.put("pushType", String.valueOf(this.pushType));
        data.put("isChat", this.isChat);
        data.put("customNo", "0");

        int hashID = NotificationIdGenerator.getID();
        AppUtils.displayNotification(this, data, hashID, false, false);
    }

    public void setControl() {
        // Runs on every bind, so each new message cancels its own notification and lowers the
        // stored count.
        changeNotiCount();
        TextView title = findViewById(R.id.tvTitle);
        title.setText(this.title);
        // Chat messages hide the title line; other messages show it.
        if ("Y".equals(this.isChat)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
        title.setMovementMethod(new ScrollingMovementMethod());

        tvContents = findViewById(R.id.tvContents);
        // The body is parsed as HTML, so tags in the message render as formatting; title and body
        // both scroll inside their views.
        tvContents.setText(Html.fromHtml(this.message));
        tvContents.setMovementMethod(new ScrollingMovementMethod());

        layerText = findViewById(R.id.layerText);
        LinearLayout layerImage = findViewById(R.id.layerImage1);
        ImageView ivImage = findViewById(R.id.ivImage);

        LinearLayout layerClose = findViewById(R.id.layerClose);
        layerClose.setOnClickListener(new View.OnClickListener() { // 화면 배경 클릭시 닫기
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }});

        ImageView ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() { // 닫기 버튼 클릭시 닫기
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }});

        ImageView ivGo = findViewById(R.id.ivGo);
        ivGo.setOnClickListener(new View.OnClickListener() { // 본문보기 버튼 클릭시
            @Override
            public void onClick(View view) {
                // Chat messages route by profile data in shared preferences: if any of nickname,
                // image path or admin id is empty, NoticeMain opens; if the nickname equals the
                // admin id, the chat list opens; otherwise a chat opens with the admin id as
                // target_user_id.
                if ("Y".equals(isChat)) {
                    String profileNickName = AppUtils.GetSharedPreferences(MessageAlert.this, "ProfileNickName");
                    String profileImagePath = AppUtils.GetSharedPreferences(MessageAlert.this, "ProfileImagePath");
                    String clientAdminID = AppUtils.GetSharedPreferences(MessageAlert.this, "ClientAdminID");

                    if ("".equals(profileImagePath) || "".equals(profileNickName) || "".equals(clientAdminID)) {
                        Intent mainIntent = new Intent(MessageAlert.this, NoticeMain.class);
                        startActivity(mainIntent);
                    } else {
                        if (profileNickName.equals(clientAdminID)) {
                            Intent intent = new Intent(MessageAlert.this, NoticeChatList.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MessageAlert.this, NoticeChatting.class);
                            intent.putExtra("target_user_id", clientAdminID);
                            startActivity(intent);
                        }
                    }
                } else {
                    // Other messages bring MainWeb to the top of a task, reusing a running
                    // instance, and pass the link in target_url.
                    Intent mainIntent = new Intent(MessageAlert.this, MainWeb.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    mainIntent.putExtra("from", "message");
                    if (targetUrl != null) {
                        mainIntent.putExtra("target_url", targetUrl);
                    }
                    startActivity(mainIntent);
                }

                // The popup closes after any navigation, with the default transition, unlike the
                // close handlers.
                finish();
            }});

        if (this.imageUrl != null && !"".equals(this.imageUrl)) {

            layerImage.setVisibility(View.VISIBLE);
            tvContents.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            String fullImageUrl = this.imageUrl;
            // Any URL without "http" anywhere in it is treated as server-relative; for example,
            // "/img/a.png" becomes the getServerUrl result followed by "/img/a.png".
            if (this.imageUrl.indexOf("http") < 0) {
                fullImageUrl = AppUtils.getServerUrl(this) + this.imageUrl;
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.no_media) // 플레이스 홀더
                    .fitCenter();

            // Glide loads a tenth-size thumbnail first, shows the placeholder until an image is
            // ready, and cross-fades to the full image fitted inside ivImage.
            Glide.with(this)
                    .load(fullImageUrl)
                    .apply(options)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .thumbnail(0.1f)
                    .into(ivImage);

        } else {
            // Text size is 16sp in both branches, so having an image only changes whether its
            // layer is visible.
            layerImage.setVisibility(View.GONE);
            tvContents.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    public void setData() {
        // Only a message that arrived with the screen off closes itself, after 10 seconds; with
        // the screen on it stays until the user closes it.
        if (! screenOn) {
            // 화면이 꺼져 있으면 지연 시간 후 알림으로 등록하고 닫기
            handler.postDelayed(hideRunnable, hideDelayMillis);
        }
    }

}
