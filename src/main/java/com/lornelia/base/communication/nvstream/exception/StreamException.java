/*
 * Builds IOException values for the streaming code that carry an integer error code and a message
 * chosen in the three-argument constructor, which the other two constructors call with empty
 * strings. When an application context exists, a recognized code replaces the caller's text with a
 * localized resource string. Without a context the text becomes "Code: " plus the number. In
 * develop mode a non-empty suffix is then appended, and getMessage returns the result.
 */
package com.lornelia.base.communication.nvstream.exception;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.CommonUtils;

import java.io.IOException;

/**
 * IOException carrying a numeric error code and a localized message.
 */
public class StreamException extends IOException {

    /**
     * Only the codes tested in the three-argument constructor map to a localized text. Others,
     * such as ERROR_CODE_802, keep the caller's text, which is empty when the one-argument
     * constructor is used.
     */
    public static final int ENET_CLIENT_CREATE_FAILED = 101;
    public static final int UDP_PORT_UNREACHABLE = 102;
    public static final int CONNECTION_FAILED = 103;
    public static final int PACKET_TOO_LARGE = 104;
    public static final int RECEIVE_FAILED = 105;
    public static final int SEND_FAILED = 106;
    public static final int VERIFICATION_FAILED = 201;
    public static final int VIDEO_DECODER_INIT_FAILED = 301;
    public static final int ERROR_CODE_401 = 401;
    public static final int ERROR_CODE_402 = 402;
    public static final int ERROR_CODE_501 = 501;
    public static final int ERROR_CODE_502 = 502;
    public static final int ERROR_CODE_503 = 503;
    public static final int ERROR_CODE_601 = 601;
    public static final int ERROR_CODE_701 = 701;
    public static final int ERROR_CODE_702 = 702;
    public static final int ERROR_CODE_801 = 801;
    public static final int ERROR_CODE_802 = 802;
    public static final int ERROR_CODE_803 = 803;

    /**
     * Held here rather than passed to IOException because it is settled only after the super call;
     * getMessage returns it.
     */
    private String message;
    private int errorCode;

    public StreamException(int errorCode) {
        this("", errorCode,"");
    }

    public StreamException(String s, int errorCode) {
        this(s, errorCode,"");

    }

    public StreamException(String s, int errorCode,String suffix) {
        this.message = s;
        this.errorCode = errorCode;
        // The context check decides the whole message: with no context even a caller-supplied s is
        // replaced, giving for example "Code: 103".
        if (AppInfo.getContext() != null) {
            if (ENET_CLIENT_CREATE_FAILED == errorCode) {
                message = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_unable_create_enet_client);
            } else if (UDP_PORT_UNREACHABLE == errorCode) {
                // Only this code appends extra text: a newline, the value of CommonUtils.getDate()
                // and a trailing space.
                message = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_unable_to_connection_udp_port) + "\n" + CommonUtils.getDate() + " ";
            } else if (CONNECTION_FAILED == errorCode) {
                message = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_enet_connection_failed);
            } else if (PACKET_TOO_LARGE == errorCode) {
                message = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_receive_enet_packet_too_large);
            } else if (RECEIVE_FAILED == errorCode) {
                message = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_failed_to_recieve_enet_packet);
            } else if (SEND_FAILED == errorCode) {
                message = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_failed_to_send_enet_packet);
            } else if (VERIFICATION_FAILED == errorCode) {
                message = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_verification_failed);
            } else if (VIDEO_DECODER_INIT_FAILED == errorCode) {
                message = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_video_decoder_failed_to_initialize_tip);
            } else if (ERROR_CODE_401 == errorCode) {
                message = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_audio_recive_failed);
            } else if (ERROR_CODE_701 == errorCode) {
                message = AppInfo.getContext().getResources().getString(R.string.nv_conn_exception_video_recive_failed);
            }
        } else {
            message = "Code: " + errorCode;
        }
        // Runs after either branch, so in develop mode the suffix is also appended to the "Code: "
        // form; a null or empty suffix adds nothing.
        if (AppInfo.isDevelopMode()) {
            if (!TextUtils.isEmpty(suffix)) {
                message = message + suffix;
            }

        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Overrides the Throwable detail message, which stays null because no message is passed to
     * IOException.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
