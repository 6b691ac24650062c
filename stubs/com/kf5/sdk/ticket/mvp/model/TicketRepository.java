// Stand-in for the KF5 help-desk SDK's ticket repository: sends attachments and tickets over HTTP to
// the help desk (host kf5.example; the backend stand-in answers it here). Like the app's other
// clients it goes through the JVM's proxy only when GSLog.mIsDebug is true.
//   POST http://kf5.example/api/attachments  multipart, one part "file" per file  -> {"tokens":[...]}
//   POST http://kf5.example/api/tickets      form title, content, uploads (tokens, comma-separated)
//                                            -> {"id":...}
// Any other status is an error, its message in {"message":...}.
package com.kf5.sdk.ticket.mvp.model;

import com.lornelia.gamestream.core.utils.GSLog;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TicketRepository {
    private static final String BASE_URL = "http://kf5.example/api/";
    private static TicketRepository instance;
    private final OkHttpClient client;

    public interface Callback {
        void onSuccess(JSONObject result);

        void onFailure(int code, String message);
    }

    public static synchronized TicketRepository getInstance() {
        if (instance == null) {
            instance = new TicketRepository();
        }
        return instance;
    }

    private TicketRepository() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS);
        if (!GSLog.mIsDebug) {
            builder.proxy(Proxy.NO_PROXY);
        }
        client = builder.build();
    }

    public void uploadAttachments(List<File> files, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        post("attachments", body.build(), callback);
    }

    public void createTicket(Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        post("tickets", body.build(), callback);
    }

    private void post(String path, RequestBody body, final Callback callback) {
        Request request = new Request.Builder().url(BASE_URL + path).post(body).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response.body().string());
                } catch (Exception e) {
                    // not JSON: the status alone tells
                } finally {
                    response.close();
                }
                if (response.isSuccessful() && json != null) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailure(response.code(), json == null ? response.message() : json.optString("message", response.message()));
                }
            }
        });
    }
}
