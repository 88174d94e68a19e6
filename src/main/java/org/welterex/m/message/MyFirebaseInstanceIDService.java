package org.welterex.m.message;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.util.AppUtils;

/**
 * Receives refreshed FCM tokens and broadcasts them when they differ from the saved token.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        AppUtils.PrintLogInfo ("Refreshed token: " + newToken);
        saveNewToken(newToken);
    }
    /**
     * Broadcasts when no token is saved yet or the new token differs from my_token. The same token
     * does nothing. Only new_token is written; my_token is left as is.
     */
    private void saveNewToken(String token) {
        String myToken = AppUtils.GetSharedPreferences (this, "my_token");
        if ("".equals(myToken)) {
            AppUtils.SetSharedPreferences (this, "new_token", token);

            // 리시버에서 처리
            Intent tokenIntent = new Intent("org.welterex.m.token_refresh");
            // setPackage limits delivery to receivers in this app.
            tokenIntent.setPackage(getPackageName());
            // 리프레쉬 토큰값
            tokenIntent.putExtra("token", token);
            // send screen broadcast
            sendBroadcast(tokenIntent);

        } else if (!token.equals(myToken)){
            AppUtils.SetSharedPreferences (this, "new_token", token);

            // 리시버에서 처리
            Intent tokenIntent = new Intent("org.welterex.m.token_refresh");
            tokenIntent.setPackage(getPackageName());
            // 리프레쉬 토큰값
            tokenIntent.putExtra("token", token);
            // send screen broadcast
            sendBroadcast(tokenIntent);
        }
    }
}
