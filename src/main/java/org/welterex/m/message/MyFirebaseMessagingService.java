/*
 * Handles FCM messages and token refreshes. onMessageReceived drops a message when notifications
 * are disabled, PushYn is "N", it is a background-type payload, or its type bit is not set in
 * NotiTypeSum, and passes the rest with title and body to showNotification. That method either
 * broadcasts a chat refresh when the user is already chatting, or shows a system notification,
 * opens MessageAlert with the same id when the screen is on and pushType is "1", and reports
 * receipt. New tokens are saved under new_token and broadcast to this app's own receivers;
 * changeToken replaces the token on demand.
 */
package org.welterex.m.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import notification.NotificationIdGenerator;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * summaryNotiId holds the id that MessageAlert cancels when its notification count reaches
     * zero.
     */
    int messageNotiId = 3001;
    int summaryNotiId = 3002;

    /**
     * Device local time as 14 digits, year down to seconds, stored as the token refresh stamp.
     */
    private String currentDateStamp () {
        Date today = new Date();
        Locale LOCALE_KOREA = new Locale("KOREAN", "KOREA");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", LOCALE_KOREA);
        return df.format(today);
    }

    private void showNotification(Map<String, String> param) {
        String isChatting = AppUtils.GetSharedPreferences (this, "IsChatting");
        String messageType = param.get("messageType");
        String isChat = param.get("isChat");

        // One id is drawn per message, used for the notification and passed as NotiId, so
        // MessageAlert can cancel exactly that notification.
        int hashID = NotificationIdGenerator.getID();

        // The raw payload is saved before branching, so NoticeInfo holds the latest message even
        // when it only refreshes an open chat.
        AppUtils.SetSharedPreferences (MyFirebaseMessagingService.this, "NoticeInfo", param.toString());

        // Both the IsChatting preference and the message's isChat must be "Y"; then no
        // notification is shown, and the open chat screen receives the fields over the
        // chat_refresh broadcast instead.
        if ("Y".equals(isChatting) && "Y".equals(isChat)) {
            Intent intent = new Intent("org.welterex.m.chat_refresh");
            intent.setPackage(getPackageName());
            // PutExtra로 activity전달
            intent.putExtra("Title", param.get("contentTitle"));
            intent.putExtra("Message", param.get("message"));
            intent.putExtra("SeqNo", param.get("seqNo"));
            intent.putExtra("ImageUrl", param.get("imageUrl"));
            intent.putExtra("MsgPath", param.get("msgPath"));
            intent.putExtra("PushType", param.get("pushType"));
            intent.putExtra("IsChat", isChat);
            intent.putExtra("CustomNo", param.get("customNo"));
            intent.putExtra("NotiId", String.valueOf(hashID));
            // send broadcast
            sendBroadcast(intent);

        } else {
            boolean screenOn = AppUtils.isScreenOn(this);
            // The notification is shown whether or not the popup opens; the popup cancels it by
            // NotiId through changeNotiCount.
            AppUtils.displayNotification(this, param, hashID, true, true);

            // 화면이 켜져 있는 경우
            if (screenOn) {
                // Both branches launch the same popup for pushType "1"; from Android P on, the
                // intent also carries the launcher category.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    if ("1".equals(param.get("pushType"))) {
                        Intent intent = new Intent(this, MessageAlert.class);
                        // PutExtra로 activity전달
                        intent.putExtra("Title", param.get("contentTitle"));
                        intent.putExtra("Message", param.get("message"));
                        intent.putExtra("SeqNo", param.get("seqNo"));
                        intent.putExtra("ImageUrl", param.get("imageUrl"));
                        intent.putExtra("MsgPath", param.get("msgPath"));
                        intent.putExtra("PushType", param.get("pushType"));
                        intent.putExtra("IsChat", isChat);
                        intent.putExtra("CustomNo", param.get("customNo"));
                        intent.putExtra("NotiId", String.valueOf(hashID));

                        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP with
                        // SINGLE_TOP hands a later message to a running MessageAlert through
                        // onNewIntent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    if ("1".equals(param.get("pushType"))) {
                        Intent intent = new Intent(this, MessageAlert.class);
                        // PutExtra로 activity전달
                        intent.putExtra("Title", param.get("contentTitle"));
                        intent.putExtra("Message", param.get("message"));
                        intent.putExtra("SeqNo", param.get("seqNo"));
                        intent.putExtra("ImageUrl", param.get("imageUrl"));
                        intent.putExtra("MsgPath", param.get("msgPath"));
                        intent.putExtra("PushType", param.get("pushType"));
                        intent.putExtra("IsChat", isChat);
                        intent.putExtra("CustomNo", param.get("customNo"));
                        intent.putExtra("NotiId", String.valueOf(hashID));

                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);
                    }

                }
            }

            // 수신확인정보전송
            if ("1".equals(messageType)) {
                // Receipt is reported only for messageType "1", and only outside the chat branch.
                AppUtils.sendReceiveInfo(this, param.get("seqNo"));
            }
        }
    }

    // 새 토큰 수신 시 갱신 날짜를 저장하고 토큰을 전달
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppUtils.PrintLogInfo ("onNewToken Refreshed token: " + token);


        // The refresh date is stored before the token is broadcast.
        String todayStr = currentDateStamp(); // 토큰 갱신 날짜 저장
        AppUtils.SetSharedPreferences (this, "refresh_token_date", todayStr);
        AppUtils.PrintLogInfo ("onNewToken today: " + todayStr);

        broadcastNewToken(token);
    }

    /**
     * Saves the new token and broadcasts it to the receiver.
     */
    private void broadcastNewToken(String token) {
        AppUtils.PrintLogInfo ("onNewToken my_token: " + AppUtils.GetSharedPreferences (this, "my_token"));
        // new_token is overwritten on every refresh; the existing my_token is only logged.
        AppUtils.SetSharedPreferences (this, "new_token", token);

        // 리시버에서 처리
        Intent tokenIntent = new Intent("org.welterex.m.token_refresh");
        tokenIntent.setPackage(getPackageName());
        // 리프레쉬 토큰값
        tokenIntent.putExtra("token", token);
        // send screen broadcast
        sendBroadcast(tokenIntent);
    }

    //  fcm 토큰 갱신: 기존 토큰 삭제 후 새 토큰을 받아 저장
    public void changeToken(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Delete and fetch run in sequence: a failed delete logs and stops, so no new
                // token is requested.
                FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                AppUtils.PrintLogInfo("changeToken delete token failed" + task.getException());
                                return;
                            }
                            fetchToken(context);
                        }
                );
            }
        }).start();
    }


    private void fetchToken(Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                AppUtils.PrintLogInfo("changeToken get failed" + task.getException());
                return;
            }

            String token = task.getResult();
            if (token != null && !"".equals(token)) {
                // Only a non-empty token is saved; a failed fetch just logs.
                AppUtils.saveToken(context, token, 0);
            }
        });
    }


    /**
     * Sends notification with the given data
     *
     * @param remoteMessage Remote Message containing The notification payload of Data payload
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 알림이 차단된 경우 바로 리턴
        if (! NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return;
        }

        // PushYn set to "N" stops all processing, including the background branch below.
        if ("N".equals(AppUtils.GetSharedPreferences (MyFirebaseMessagingService.this, "PushYn"))) {
            return;
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            AppUtils.PrintLogInfo ("Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            String apns_priority = remoteMessage.getData().get("apns-priority");
            String apns_push_type = remoteMessage.getData().get("apns-push-type");
            String smSrno = remoteMessage.getData().get("sm_srno");
            String swNo = remoteMessage.getData().get("sw_no");

            // A priority "5" background message is passed to updateLiveOK with sm_srno and sw_no
            // and is never shown.
            if (apns_priority != null && "5".equals(apns_priority) && apns_push_type != null && "background".equals(apns_push_type)) {
                AppUtils.updateLiveOK(this, smSrno, swNo);
                return;
            }

            String strNotiTypeNo = remoteMessage.getData().get("notiTypeNo");
            // A missing or empty type counts as type 1.
            if (strNotiTypeNo == null || "".equals(strNotiTypeNo)) {
                strNotiTypeNo = "1";
            }

            // Type n maps to bit 2^(n-1): type 3 gives 4, which passes with NotiTypeSum "5"
            // (binary 101, 5 & 4 = 4) and is dropped with "3" (3 & 4 = 0). An empty NotiTypeSum
            // allows every type, type 0 yields 0.5 cast to 0 and always passes, and non-numeric
            // values throw NumberFormatException.
            int notiTypeNo = (int)Math.pow(2, Integer.valueOf(strNotiTypeNo) - 1);
            String NotiTypeSum = AppUtils.GetSharedPreferences (this, "NotiTypeSum");

            // 수신 허용된 알림 유형이 아니면 무시
            if (!"".equals(NotiTypeSum) && (Integer.valueOf(NotiTypeSum) & notiTypeNo) != notiTypeNo) {
                return;
            }

            String contentTitle = remoteMessage.getData().get("contentTitle");
            String message = remoteMessage.getData().get("message");
            // Messages lacking a title or a body are not shown but are still logged below.
            if (contentTitle != null && ! "".equals(contentTitle) && message != null && ! "".equals(message)) {
                showNotification(remoteMessage.getData());
            }

            AppUtils.PrintLogInfo ("Data Message Body: "
                    + remoteMessage.getData().get("contentTitle") + " / "
                    + remoteMessage.getData().get("message") + " / "
                    + remoteMessage.getData().get("tickerText"));
        }
    }

    /**
     * Broadcasts the message fields to this app's send_web receivers; unlike chat_refresh, it
     * carries no IsChat or NotiId.
     */
    public void sendReceiveInfoToWeb(Map<String, String> param) {
        Intent intent = new Intent("org.welterex.m.send_web");
        intent.setPackage(getPackageName());
        // PutExtra로 activity전달
        intent.putExtra("Title", param.get("contentTitle"));
        intent.putExtra("Message", param.get("message"));
        intent.putExtra("SeqNo", param.get("seqNo"));
        intent.putExtra("ImageUrl", param.get("imageUrl"));
        intent.putExtra("MsgPath", param.get("msgPath"));
        intent.putExtra("PushType", param.get("pushType"));
        intent.putExtra("CustomNo", param.get("customNo"));
        // send broadcast
        sendBroadcast(intent);
    }

}
