// Stand-in for the Kakao SDK's sign-in client; no sign-in service is reached. A login hands the
// callback a new token when KakaoSdk was started with an app key, else an error.
package com.kakao.sdk.user;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class UserApiClient {
    private static final UserApiClient INSTANCE = new UserApiClient();

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    /** True when the KakaoTalk app is installed. */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.kakao.talk", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    private void login(Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        String key = KakaoSdk.getAppKey();
        if (key == null || key.isEmpty()) {
            callback.invoke(null, new IllegalStateException("KakaoSdk is not initialized"));
        } else {
            // The callback runs before login returns, while the real SDK calls it later, once the
            // user has finished signing in.
            callback.invoke(new OAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString()), null);
        }
    }
}
