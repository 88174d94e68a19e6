// Stand-in for the Kakao SDK, a sign-in service that is not rebuilt here: it only keeps the app key.
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {
    private static String appKey;

    public static void init(Context context, String key) {
        // The context is ignored, unlike in Kakao's own init.
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }
}
