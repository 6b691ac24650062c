package com.lornelia.cloud.mode;

import android.os.SystemClock;
import android.text.TextUtils;

import c.ab;
import c.ac;
import c.ad;
import c.ae;
import c.v;
import c.w;
import c.x;
import c.y;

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
    private static Api api;
    private static YunApi yunApi;
    private static LogApi logApi;
    private static OpenApi openApi;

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

    private static String getStatBaseUrlRelease() {
        return "release".equals("release") ? "http://stat.example/" : "http://stat.test.example:1024/";
    }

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
    public static void log2(String clientId, String deviceno, String serverip) {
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


    public static WechatApi getWechatApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(createClient())
                .baseUrl("https://api.weixin.qq.com/")
                .build();
        return retrofit.create(WechatApi.class);
    }


    private static y createClient() {
        SSLContext sslContext = null;
        X509TrustManager trustManager = null;
        try {
            trustManager = getDefaultTrustManager();
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(new KeyManager[0], new TrustManager[]{trustManager}, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        y.a builder = new y.a();
        builder.a(15L, TimeUnit.SECONDS);
        builder.c(15L, TimeUnit.SECONDS);
        builder.b(15L, TimeUnit.SECONDS);
        if (!GSLog.mIsDebug) {
            builder.a(Proxy.NO_PROXY);
        }
        if (sslContext != null) {
            builder.a(sslContext.getSocketFactory(), trustManager).a(hostnameVerifier)
            ;
        }
        builder.a(createLogInterceptor());
        return builder.c();
    }

    // 系统默认的证书校验
    private static X509TrustManager getDefaultTrustManager() throws Exception {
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
    private static v createLogInterceptor() {
        return new v() {
            @Override
            public ad intercept(v.a chain) throws IOException {
                ab request = chain.a();
                String requestBodyStr = "";
                if ("POST".equals(request.b()) && TextUtils.equals(request.d().contentType().b(), "x-www-form-urlencoded")) {
                    d.c buffer = new d.c();
                    ab copyRequest = request.f().d();
                    copyRequest.d().writeTo(buffer);
                    requestBodyStr = buffer.s();
                }
                GSLog.info("TNetworkRequest[" + request.b() + "]" + request.a().toString() + " " + requestBodyStr);

                long t1 = SystemClock.currentThreadTimeMillis();
                ad response = chain.a(request);
                try {
                    //获取返回的数据
                    w mediaType = response.h().contentType();
                    byte[] responseBodyBytes = response.h().bytes();
                    if ((SystemClock.currentThreadTimeMillis() - t1) < 3000) {
                    }
                    String body;
                    if (mediaType != null && (TextUtils.equals(mediaType.b(), "json") || TextUtils.equals(mediaType.b(), "html"))) {
                        String url = request.a().toString();
                        int start = url.lastIndexOf("/") + 1;
                        int end = url.contains("?") ? url.indexOf("?") : url.length();
                        url = url.substring(start, end);
                        body = new String(responseBodyBytes, "UTF-8");
                        GSLog.info("TNetworkResponse[" + url + " " + response.c() + "]" + body);
                    }

                    //重新构建响应
                    response = response.i().a(ae.create(mediaType, responseBodyBytes)).a();

                } catch (Exception e) {
                }

                return response;
            }
        };

    }

    public static x buildAvatarBody(String uname, File file) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("uname", uname);
        return new x.a()
                .a(x.e)
                .a("uname", uname)
                .a("auth", SignUtil.sign(ParamSigner.join(hashMap)))
                .a("avatar", file.getName(), ac.create(w.a("image/*"), file))
                .a();
    }

    public static x buildFileBody(File file) {
        return new x.a()
                .a(x.e)
                .a("file", file.getName(), ac.create(w.a("image/*"), file))
                .a();
    }

    public static x buildFilesBody(List<File> files) {
        x.a builder = new x.a()
                .a(x.e);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            builder.a("file" + i, file.getName(), ac.create(w.a("image/*"), file));
        }
        return builder.a();
    }

    public static x buildFilesBodyFromPaths(List<String> imgPaths) {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < imgPaths.size(); i++) {
            files.add(new File(imgPaths.get(i)));
        }
        return buildFilesBody(files);
    }

    public static x buildTextFileBody(File file) {
        return new x.a()
                .a(x.e)
                .a("file", file.getName(), ac.create(w.a("text/plain"), file))
                .a();
    }

    // 使用系统默认的主机名校验

    static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };

}
