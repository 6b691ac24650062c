/*
 * Builds Retrofit service proxies for several backends, each pointed at a base URL picked by an
 * environment string comparison, and all using the client setup from createClient. Api, YunApi,
 * LogApi and OpenApi are cached in static fields on first request. The error, Swl, message,
 * statistics, ad-log and WeChat services are rebuilt on every call, each with its own new
 * OkHttpClient. Every client trusts the platform CA store, uses the default hostname check and
 * fixed 15 second timeouts, and logs form-encoded POST bodies and JSON or HTML responses. Static
 * helpers assemble multipart upload bodies for images and text files.
 */
package com.lornelia.cloud.mode;

import android.os.SystemClock;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.gamestream.core.utils.GSLog;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiFactory {
    /**
     * Filled by the matching getter on first use and reused afterwards, so the base URL and client
     * chosen at that moment stay in effect for the process.
     */
    private static Api api;
    private static YunApi yunApi;
    private static LogApi logApi;
    private static OpenApi openApi;

    /**
     * Each base URL getter compares a fixed environment literal against "release". The first
     * branch's literal equals it, so the release URL is returned; the empty-string default is
     * reached only if no branch literal matches.
     */
    private static String getApiBaseUrl() {
        String url = "";
        if ("release".equals("release")) {
            url = "http://api.example/";
        } else if ("test".equals("release")) {
            url = "http://api.test.example/";
        } else if ("pre".equals("release")) {
            url = "http://api.pre.example/";
        }
        return url;
    }

    public static String getYunBaseUrl() {
        String url = "";
        if ("release".equals("release")) {
            url = "http://wap.example/";
        } else if ("test".equals("release")) {
            url = "https://wap.test.example/";
        } else if ("pre".equals("release")) {
            url = "http://wap.pre.example/";
        }
        return url;
    }

    public static String getOpenBaseUrl() {
        String url = "";
        if ("release".equals("release")) {
            url = "http://open.example/";
        } else if ("test".equals("release")) {
            url = "http://open.test.example/";
        } else if ("pre".equals("release")) {
            url = "http://open.pre.example/";
        }
        return url;
    }

    /**
     * Shared by LogApi, StatisticsApi and AdLogApi; the test and pre hosts add port 1024.
     */
    private static String getStatBaseUrl() {
        String url = "";
        if ("release".equals("release")) {
            url = "http://stat.example/";
        } else if ("test".equals("release")) {
            url = "http://stat.test.example:1024/";
        } else if ("pre".equals("release")) {
            url = "http://stat.pre.example:1024/";
        }
        return url;
    }

    /**
     * Two-way variant used only by getErrApi: the release host, otherwise the test host on port
     * 1024, with no pre case.
     */
    private static String getStatBaseUrlRelease() {
        return "release".equals("release") ? "http://stat.example/" : "http://stat.test.example:1024/";
    }

    /**
     * Branch order is release, pre, test, unlike the other getters; release and pre resolve to the
     * same host on port 9092.
     */
    private static String getSwlBaseUrl() {
        String url = "";
        if ("release".equals("release")) {
            url = "http://swl.example:9092/";
        } else if ("pre".equals("release")) {
            url = "http://swl.example:9092/";
        } else if ("test".equals("release")) {
            url = "http://swl.test.example:9092/";
        }
        return url;
    }

    /**
     * The first call builds a Retrofit with a Gson converter and a fresh client; later calls
     * return the cached proxy without touching getApiBaseUrl again.
     */
    public static Api getApi() {
        if (api == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .client(createClient()) // 提供的okhttp对象
                    .baseUrl(getApiBaseUrl())
                    .build();
            api = retrofit.create(Api.class);
        }
        return api;
    }

    public static YunApi getYunApi() {
        if (yunApi == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .client(createClient()) // 提供的okhttp对象
                    .baseUrl(getYunBaseUrl())
                    .build();
            yunApi = retrofit.create(YunApi.class);
        }
        return yunApi;
    }

    public static LogApi getLogApi() {
        if (logApi == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .client(createClient()) // 提供的okhttp对象
                    .baseUrl(getStatBaseUrl())
                    .build();
            logApi = retrofit.create(LogApi.class);
        }
        return logApi;
    }

    /**
     * 日志
     *
     * @param clientId
     * @param deviceno
     * @param serverip
     */
    public static void log(String clientId, String deviceno, String serverip) {
        // Runs synchronously through execute(), blocking the calling thread until the request
        // completes. The fixed "app" and "connect" arguments tag the entry, and any exception is
        // swallowed, so callers get no signal of failure and the response is discarded.
        try {
            ApiFactory.getLogApi().log(clientId, deviceno, serverip, "app", "connect").execute();
        } catch (Exception e) {
        }
    }

    /**
     * 报错日志服务
     *
     * @return
     */
    public static ErrAPi getErrApi() {
        // Not cached: each call creates a new Retrofit and OkHttpClient pointed at the two-way
        // stat URL.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .client(createClient()) // 提供的okhttp对象
                .baseUrl(getStatBaseUrlRelease())
                .build();
        return retrofit.create(ErrAPi.class);
    }

    public static SwlApi getSwlApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .client(createClient()) // 提供的okhttp对象
                .baseUrl(getSwlBaseUrl())
                .build();
        return retrofit.create(SwlApi.class);
    }


    public static OpenApi getOpenApi() {
        if (openApi == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .client(createClient()) // 提供的okhttp对象
                    .baseUrl(getOpenBaseUrl())
                    .build();
            openApi = retrofit.create(OpenApi.class);
        }
        return openApi;
    }


    /**
     * 消息中心
     */
    public static MessageCenterApi getMessageApi() {
        // build() applies the same Gson and client setup as the cached getters but keeps nothing,
        // so each call returns a new proxy on its own client.
        return build(getYunBaseUrl()).create(MessageCenterApi.class);
    }

    /**
     * 消息点击统计
     */
    public static StatisticsApi getStatisticsApi() {
        return build(getStatBaseUrl()).create(StatisticsApi.class);
    }

    /**
     * 广告点击日志
     */
    public static AdLogApi getAdLogApi() {
        return build(getStatBaseUrl()).create(AdLogApi.class);
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .client(createClient())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Uses the scalars converter instead of Gson, so the interface methods get raw String bodies
     * rather than parsed objects.
     */
    public static WechatApi getWechatApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(createClient())
                .baseUrl("https://api.weixin.qq.com/")
                .build();
        return retrofit.create(WechatApi.class);
    }


    /**
     * If the trust manager or TLS context cannot be created, the exception is printed and the
     * client keeps OkHttp's own TLS defaults instead of failing.
     */
    private static OkHttpClient createClient() {
        SSLContext sslContext = null;
        X509TrustManager trustManager = null;
        try {
            trustManager = getDefaultTrustManager();
            sslContext = SSLContext.getInstance("TLS");
            // An empty KeyManager array means no client certificate is presented; server trust
            // comes only from the system trust manager.
            sslContext.init(new KeyManager[0], new TrustManager[]{trustManager}, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        // Outside debug mode the system proxy settings are ignored and connections go direct; in
        // debug mode OkHttp keeps its default proxy selection.
        if (!GSLog.mIsDebug) {
            builder.proxy(Proxy.NO_PROXY);
        }
        if (sslContext != null) {
            // OkHttp needs the trust manager that matches the socket factory's SSLContext. Both
            // come from the same try block, so they are set together or not at all.
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager).hostnameVerifier(hostnameVerifier)
            ;
        }
        // Registered as an application interceptor, so it runs once per call, outside OkHttp's
        // redirect and retry handling.
        builder.addInterceptor(createLogInterceptor());
        return builder.build();
    }

    // 系统默认的证书校验
    private static X509TrustManager getDefaultTrustManager() throws Exception {
        // Initialising with a null KeyStore loads the platform default CA set; the first
        // X509TrustManager found is returned, and an exception is thrown if there is none.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    /**
     * log拦截器
     *
     * @return
     */
    private static Interceptor createLogInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                String requestBodyStr = "";
                // Only form-encoded POST bodies are written into an in-memory buffer and decoded
                // as UTF-8 for the log line; every other method or content type is logged with an
                // empty body string.
                if ("POST".equals(request.method()) && TextUtils.equals(request.body().contentType().subtype(), "x-www-form-urlencoded")) {
                    okio.Buffer buffer = new okio.Buffer();
                    Request copyRequest = request.newBuilder().build();
                    copyRequest.body().writeTo(buffer);
                    requestBodyStr = buffer.readUtf8();
                }
                GSLog.info("TNetworkRequest[" + request.method() + "]" + request.url().toString() + " " + requestBodyStr);

                long t1 = SystemClock.currentThreadTimeMillis();
                Response response = chain.proceed(request);
                try {
                    //获取返回的数据
                    MediaType mediaType = response.body().contentType();
                    // bytes() reads the whole body and closes it, so the response is rebuilt below
                    // from these buffered bytes; otherwise the caller would get an exhausted
                    // stream.
                    byte[] responseBodyBytes = response.body().bytes();
                    if ((SystemClock.currentThreadTimeMillis() - t1) < 3000) {
                    }
                    String body;
                    if (mediaType != null && (TextUtils.equals(mediaType.subtype(), "json") || TextUtils.equals(mediaType.subtype(), "html"))) {
                        String url = request.url().toString();
                        int start = url.lastIndexOf("/") + 1;
                        int end = url.contains("?") ? url.indexOf("?") : url.length();
                        url = url.substring(start, end);
                        body = new String(responseBodyBytes, "UTF-8");
                        GSLog.info("TNetworkResponse[" + url + " " + response.code() + "]" + body);
                    }

                    //重新构建响应
                    response = response.newBuilder().body(ResponseBody.create(mediaType, responseBodyBytes)).build();

                } catch (Exception e) {
                }

                // Returns the rebuilt response, or the original one if any step in the try block
                // threw.
                return response;
            }
        };

    }

    public static MultipartBody buildAvatarBody(String uname, File file) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("uname", uname);
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uname", uname)
                .addFormDataPart("auth", SignUtil.sign(ParamSigner.join(hashMap)))
                .addFormDataPart("avatar", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
    }

    public static MultipartBody buildFileBody(File file) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
    }

    /**
     * Parts are named file0, file1 and so on in list order. An empty list makes build() throw
     * IllegalStateException, because OkHttp requires at least one part.
     */
    public static MultipartBody buildFilesBody(List<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            builder.addFormDataPart("file" + i, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        return builder.build();
    }

    /**
     * Paths are wrapped in File objects without any existence check; the file is read only when
     * the body is written during the request.
     */
    public static MultipartBody buildFilesBodyFromPaths(List<String> imgPaths) {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < imgPaths.size(); i++) {
            files.add(new File(imgPaths.get(i)));
        }
        return buildFilesBody(files);
    }

    /**
     * Same single-part shape as buildFileBody, but typed text/plain.
     */
    public static MultipartBody buildTextFileBody(File file) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                .build();
    }

    // 使用系统默认的主机名校验

    static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        // Looks up the platform default HostnameVerifier on every check and returns its result, so
        // host matching behaves as in HttpsURLConnection.
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };

}
