/*
 * Builds one Retrofit instance per host on its first request and keeps it, and generates service
 * interfaces from it. Both hosts share the same client settings: 15-second connect, read and write
 * timeouts, Gson body conversion, and a direct connection that ignores the system proxy unless
 * GSLog.mIsDebug is set.
 */
package com.lornelia.gamestream.core.api;

import com.lornelia.gamestream.core.utils.GSLog;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 串流库的 Retrofit 服务工厂：createService 走 api 主机，createServiceYun 走 wap（云）主机.
 */
public class RetrofitClient {
    private static final String BASE_URL = "http://api.example/";
    private static final String YUN_BASE_URL = "http://wap.example/";
    /**
     * Null until the first createService call; yunRetrofit likewise stays null until
     * createServiceYun is first called.
     */
    private static Retrofit retrofit;
    private static Retrofit yunRetrofit;

    /**
     * Builds the api-host Retrofit on first use. Every later call reuses it and only generates a
     * new service proxy from it.
     */
    public static <T> T createService(Class<T> service) {
        if (retrofit == null) {
            retrofit = build(BASE_URL);
        }
        return retrofit.create(service);
    }

    public static <T> T createServiceYun(Class<T> service) {
        if (yunRetrofit == null) {
            yunRetrofit = build(YUN_BASE_URL);
        }
        return yunRetrofit.create(service);
    }

    private static Retrofit build(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS);
        // When GSLog.mIsDebug is false, NO_PROXY sends requests straight to the host. Otherwise
        // the platform's proxy settings still apply.
        if (!GSLog.mIsDebug) {
            builder.proxy(Proxy.NO_PROXY);
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
