/*
 * Each service is built on a new OkHttp client and a new Retrofit instance. The client's
 * interceptor reads the stored ApiCookie value when each request is sent. Cookies that AppUtils
 * stored from an earlier answer therefore go out with every later request, from any service.
 * Callbacks are posted to the main looper, so they can touch views directly.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the app server. Every request carries the cookies that
 * AppUtils.setCookieDataFromApi stored from earlier answers, and answers are handed to the
 * callbacks on the main thread.
 */
public class ApiClientFactory {
    private final Context context;

    public ApiClientFactory(Context context) {
        this.context = context;
    }

    /**
     * Uses the server URL setting as base. In AppUtils every call takes this path except
     * sendReceiveInfo, which passes the receive URL instead.
     */
    public <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, AppUtils.getServerUrl(context));
    }

    public <S> S createService(Class<S> serviceClass, String baseUrl) {
        // No connection pool or cookie state is shared between services, because each call builds
        // its own client. The only link between requests is the ApiCookie preference.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // The cookie is read per request, not when the client is built. So a value
                    // stored by an answer that arrived moments ago is already used by the next
                    // request.
                    Request.Builder request = chain.request().newBuilder();
                    String cookies = AppUtils.GetSharedPreferences(context, "ApiCookie");
                    // Before any server has set a cookie the stored value is "". No Cookie header
                    // is added then, rather than an empty one.
                    if (!"".equals(cookies)) {
                        request.header("Cookie", cookies);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        Handler mainThread = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL whose path doesn't end in '/', so a missing slash is
        // appended. Relative paths such as api/saveToken then resolve beneath the base path
        // instead of replacing its last segment.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
