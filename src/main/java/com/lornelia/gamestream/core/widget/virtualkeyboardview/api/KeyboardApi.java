/*
 * Builds one Retrofit service for the keyboard endpoints and wraps each form POST in a public
 * method that starts the call asynchronously and returns its Call, so the caller can cancel it. A
 * shared enqueue helper maps each outcome onto the listener: a parsed body goes to onSuccess, an
 * empty body or a transport error goes to onFail with a message, and a cancelled call goes to
 * neither. Upload adapts that listener onto its own callback type.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.api;

import com.lornelia.gamestream.core.api.RetrofitClient;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.ClassifyListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.CollectKeyboardListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.CollectKeyboardsListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.KeyboardListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.LikeKeyboardListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.MyKeyboardListListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.RecordUseListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.SearchKeyboardsListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.UploadCallback;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ApiResponse;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ClassifyData;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardPart;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The keyboard store's requests to the api host. Each starts at once and answers its listener.
 */
public class KeyboardApi {
    /**
     * Created once per KeyboardApi instance from the shared RetrofitClient; every request method
     * below goes through it.
     */
    private final KeyboardService service = RetrofitClient.createService(KeyboardService.class);

    interface KeyboardService {
        @FormUrlEncoded
        @POST("api/index.php/keyboard/classify_list")
        Call<ApiResponse<List<ClassifyData>>> classifyList(@Field("token") String token);

        /**
         * page is sent as a String here and in search, but as an int in collectList; all of them
         * go out as form text.
         */
        @FormUrlEncoded
        @POST("api/index.php/keyboard/my_list")
        Call<ApiResponse<List<KeyboardConfigNew>>> myKeyboardList(@Field("token") String token,
                                                                  @Field("page") String page);

        /**
         * Sends the whole keyboard description in one form: sizes as numbers, and key_info and
         * line_info as the strings passed in.
         */
        @FormUrlEncoded
        @POST("api/index.php/keyboard/upload")
        Call<ApiResponse<KeyboardPart>> upload(@Field("username") String userName, @Field("authorname") String authorName,
                                               @Field("cate_name") String cateName, @Field("width") int width,
                                               @Field("height") int height, @Field("key_name") String keyName,
                                               @Field("key_info") String keyInfo, @Field("line_info") String lineInfo,
                                               @Field("type") String type, @Field("key_id") String keyId,
                                               @Field("action") String action);

        @FormUrlEncoded
        @POST("api/index.php/keyboard/collect_list")
        Call<ApiResponse<List<KeyboardConfigNew>>> collectList(@Field("token") String token, @Field("page") int page);

        @FormUrlEncoded
        @POST("api/index.php/keyboard/search")
        Call<ApiResponse<List<KeyboardConfigNew>>> search(@Field("cate_name") String cateName, @Field("keyword") String keyword,
                                                          @Field("page") String page, @Field("token") String token);

        /**
         * collect and like share one shape: a token, the keyboard's key_id and a state value
         * passed through unchanged, with an untyped Object payload.
         */
        @FormUrlEncoded
        @POST("api/index.php/keyboard/collect")
        Call<ApiResponse<Object>> collect(@Field("token") String token, @Field("key_id") String keyId,
                                          @Field("state") String state);

        @FormUrlEncoded
        @POST("api/index.php/keyboard/like")
        Call<ApiResponse<Object>> like(@Field("token") String token, @Field("key_id") String keyId,
                                       @Field("state") String state);

        /**
         * The payload is typed as Object because no field of the reply is read here.
         */
        @FormUrlEncoded
        @POST("api/index.php/keyboard/record_use")
        Call<ApiResponse<Object>> recordUse(@Field("token") String token, @Field("key_id") String keyId);
    }

    /**
     * Used by every request: queues the call on Retrofit's background threads and hands back the
     * same Call object.
     */
    private static <T> Call<ApiResponse<T>> enqueue(Call<ApiResponse<T>> call, final KeyboardListener<T> listener) {
        call.enqueue(new Callback<ApiResponse<T>>() {
            @Override
            public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
                // Retrofit leaves body null for non-2xx replies and for empty 204/205 replies, and
                // those go to onFail with the HTTP status message. onSuccess receives the whole
                // ApiResponse, so any server-side status inside it is left for the listener to
                // check.
                if (response.body() != null) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onFail(response.message());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
                // A call cancelled through the returned Call also ends up here; skipping it means
                // cancelling produces no failure callback. The message can be null for exceptions
                // that carry none.
                if (!call.isCanceled()) {
                    listener.onFail(t.getMessage());
                }
            }
        });
        return call;
    }

    /**
     * ClassifyListener has to be a KeyboardListener of List<ClassifyData> for this to compile, and
     * it receives the category list.
     */
    public Call doClassifyList(String token, ClassifyListener listener) {
        return enqueue(service.classifyList(token), listener);
    }

    /**
     * page is passed through as a string and the listener gets a list of KeyboardConfigNew.
     */
    public Call doMyKeyboardList(String token, String page, MyKeyboardListListener listener) {
        return enqueue(service.myKeyboardList(token, page), listener);
    }

    /**
     * The parameters go straight into the form fields in the same order. The anonymous listener
     * forwards success to onUploadSuccess with the KeyboardPart reply and failure to onUploadFaile
     * with the error text, which can be null.
     */
    public Call doUploadKeyboard(String userName, String authorName, String cateName, int width, int height,
                                 String keyName, String keyInfo, String lineInfo, String type, String keyId,
                                 String action, final UploadCallback callback) {
        return enqueue(service.upload(userName, authorName, cateName, width, height, keyName, keyInfo, lineInfo,
                type, keyId, action), new KeyboardListener<KeyboardPart>() {
            @Override
            public void onSuccess(ApiResponse<KeyboardPart> response) {
                callback.onUploadSuccess(response);
            }

            @Override
            public void onFail(String error) {
                callback.onUploadFaile(error);
            }
        });
    }

    /**
     * Unlike the other list requests, page goes out as an int here.
     */
    public Call getCollectKeyboards(String token, int page, CollectKeyboardsListener listener) {
        return enqueue(service.collectList(token, page), listener);
    }

    /**
     * All four values are sent as form fields, and the matching keyboards arrive at the listener
     * as a list.
     */
    public Call doSearchKeyboards(String cateName, String keyword, String page, String token,
                                  SearchKeyboardsListener listener) {
        return enqueue(service.search(cateName, keyword, page, token), listener);
    }

    /**
     * keyId names the keyboard and state is forwarded unchanged; only success or failure matters
     * to the listener, since the payload is untyped.
     */
    public Call doCollectKeyboard(String token, String keyId, String state, CollectKeyboardListener listener) {
        return enqueue(service.collect(token, keyId, state), listener);
    }

    public Call doLikeKeyboard(String token, String keyId, String state, LikeKeyboardListener listener) {
        return enqueue(service.like(token, keyId, state), listener);
    }

    /**
     * Sends only the token and keyId; as with collect and like, the reply carries no typed
     * payload.
     */
    public Call doRecordUse(String token, String keyId, RecordUseListener listener) {
        return enqueue(service.recordUse(token, keyId), listener);
    }
}
