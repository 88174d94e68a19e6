/*
 * Sets up process-wide state once at startup: multidex loading, the tag key Glide uses on views,
 * and the Kakao SDK with the app key from string resources.
 */
package org.welterex.m;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.bumptech.glide.request.target.ViewTarget;
import com.kakao.sdk.common.KakaoSdk;

public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Glide TAG
        ViewTarget.setTagId(R.id.glide_request);

        // 카카오 SDK 초기화 (앱 키가 있을 때만)
        if(!"".equals(getString(R.string.kakao_app_key))) {
            KakaoSdk.init(this, getString(R.string.kakao_app_key));
        }

    }
}
