/*
 * Turns a failed request's throwable into a numeric category and a localized message read from
 * string resources, so screens can show one text and branch on the type. getException is the only
 * way to build one, and its values are fixed once made.
 */
package com.lornelia.base.io.exception;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.lornelia.gamestream.core.R;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 把请求失败的异常归类为用户可读的提示.
 * 类型：1 网络不可用，2 连接超时，3 服务器错误，4 数据解析错误，0 其他.
 */
public class DLException {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_NETWORK = 1;
    public static final int TYPE_TIMEOUT = 2;
    public static final int TYPE_SERVER = 3;
    public static final int TYPE_PARSE = 4;

    private final int exceptionType;
    private final String exceptionMsg;

    private DLException(int exceptionType, String exceptionMsg) {
        this.exceptionType = exceptionType;
        this.exceptionMsg = exceptionMsg;
    }

    public static DLException getException(Context context, Throwable t) {
        int type;
        int msgId;
        // Checks run top to bottom and the first match wins; for example a SocketTimeoutException
        // fails the first test and gets TYPE_TIMEOUT with the timeout string.
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            type = TYPE_NETWORK;
            msgId = R.string.dl_exception_network;
        } else if (t instanceof SocketTimeoutException) {
            type = TYPE_TIMEOUT;
            msgId = R.string.dl_exception_timeout;
        } else if (t instanceof HttpException) {
            type = TYPE_SERVER;
            msgId = R.string.dl_exception_server;
        } else if (t instanceof JsonParseException || t instanceof JSONException
                || t instanceof IllegalStateException) {
            type = TYPE_PARSE;
            msgId = R.string.dl_exception_parse;
        } else {
            // Anything unmatched lands here, including a null throwable, since instanceof is false
            // for null.
            type = TYPE_UNKNOWN;
            msgId = R.string.dl_exception_unknown;
        }
        // context must not be null, because the message text is resolved right away.
        return new DLException(type, context.getString(msgId));
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }
}
