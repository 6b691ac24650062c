/*
 * Wraps the verification-code and password calls against the yun API. Requests for image, SMS and
 * voice codes carry the device id from IdentityManager. The SMS and voice requests also carry the
 * hourly token from createDateToken. Password reset takes two calls in order: checkResetVerifyCode
 * builds the reset map, checks the code, stores the key returned by the server in that map and
 * hands it to the callback, and the caller then passes that same map to resetPassword. Every
 * method returns the enqueued Call so it can be cancelled.
 */
package com.lornelia.cloud.api.verification;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.MapCallback;
import com.lornelia.cloud.api.callback.ResultCallback;
import com.lornelia.cloud.api.callback.StringActionCallback;
import com.lornelia.cloud.api.callback.StringMessageCallback;
import com.lornelia.cloud.api.callback.StringPairResultCallback;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.data.io.verification.VerificationRes;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.computers.IdentityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationApi {
    /**
     * Type strings sent to the server as operation names; callers pass them as operateType.
     * sendImgCode always sends REG_TYPE as its first argument.
     */
    public static final String REG_TYPE = "reg";
    public static final String PWD_TYPE = "pwd";
    public static final String MOBILE_TYPE = "mobile";
    public static final String LOGIN_CODE = "yzm_login";
    public static final String MOBILE_CHECK_CODE = "yzm_mobile_check";
    public static final String MOBILE_CODE = "yzm_mobile";
    public static final String MOBILE_MODIFY_CODE = "yzm_mobile_modify";

    /**
     * Holds the same string as LOGIN_CODE.
     */
    public static final String LOGIN_CODE_TYPE = "yzm_login";
    public static final String PWD_CODE= "yzm_pwd";
    /**
     * Used in place of a server code for transport failures and non-2xx replies, and for
     * sendVerifyCode's failure branch, because SimpleResult carries no code there.
     */
    public static final int NO_CODE = -1;

    public static final int SPECIAL_STATUS_CODE = 10006;

    /**
     * The current time in milliseconds is sent as a string, and the sign argument is forwarded
     * unchanged. Any successful reply reaches either onSuccess or onStart depending on its status,
     * and any other outcome reaches onFailure.
     */
    public Call sendImgCode(String operateType, String sign,StringActionCallback callback) {
        Call<SimpleResult> call = ApiFactory.getYunApi().getImgCode(REG_TYPE, String.valueOf(System.currentTimeMillis()), operateType, sign, IdentityManager.getUniqueId());
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> r) {
                if (r.isSuccessful() && r.body() != null) {
                    // getStatus()+"" is never empty, so this check only depends on isSuccess. A
                    // reply with isSuccess false goes to onFailure with the server message.
                    if(r.body().isSuccess() && !TextUtils.isEmpty(r.body().getStatus()+"")){
                        String msg = r.body().getMsg();
                        // Status 10001 goes to onSuccess. Every other status on a successful reply
                        // goes to onStart instead, and both carry the server message.
                        if((r.body().getStatus()+"").equals("10001")){
                            if(callback!=null){
                                callback.onSuccess(msg);
                            }
                        }else{
                            if (callback != null) {
                                callback.onStart(msg);
                            }
                        }
                    } else if (callback != null) {
                        callback.onFailure(r.body().getMsg());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                }
            }
        });
        return call;
    }

    /**
     * The reply is parsed as SimpleResult, so a rejection from the server is reported with NO_CODE
     * rather than a server code.
     */
    public Call sendVerifyCode(String operateType, String phone, String yzmStr, final StringMessageCallback callback) {
        Call<SimpleResult> call = ApiFactory.getYunApi().getVerifyCode(operateType, phone, yzmStr, IdentityManager.getUniqueId(), createDateToken());
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> r) {
                if (r.isSuccessful() && r.body() != null) {
                    SimpleResult result = r.body();

                    if (result.isSuccess()) {
                        if (callback != null) {
                            callback.onMessage(result.getMsg());
                        }
                    } else {
                        callback.onCodeMessage(NO_CODE, result.getMsg());
                    }

                } else {
                    if (callback != null) {
                        callback.onCodeMessage(NO_CODE, AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    callback.onCodeMessage(NO_CODE, AppInfo.getContext().getString(R.string.net_timeOut));
                }
            }
        });
        return call;
    }

    /**
     * Adds a ticket to the request and parses the reply as VerificationRes. A rejection therefore
     * forwards the server's own code through onCodeMessage, so callers can branch on it.
     */
    public Call sendVerifyCodeWithResult(String operateType, String phone, String yzmStr, String ticket, final StringMessageCallback callback) {
        Call<VerificationRes> call = ApiFactory.getYunApi().getVerifyCode(operateType, phone, yzmStr, IdentityManager.getUniqueId(), createDateToken(), ticket);
        call.enqueue(new Callback<VerificationRes>() {
            @Override
            public void onResponse(Call<VerificationRes> call, Response<VerificationRes> r) {
                if (r.isSuccessful() && r.body() != null) {
                    VerificationRes result = r.body();

                    if (result.isSuccess()) {
                        if (callback != null) {
                            callback.onMessage(result.getMsg());
                        }
                    } else {
                        callback.onCodeMessage(result.getCode(), result.getMsg());
                    }

                } else {
                    if (callback != null) {
                        callback.onCodeMessage(NO_CODE, AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<VerificationRes> call, Throwable t) {
                if (callback != null) {
                    // The literal -1 has the same value as NO_CODE.
                    callback.onCodeMessage(-1, AppInfo.getContext().getString(R.string.net_timeOut));
                }
            }
        });

        return call;
    }

    /**
     * Sends the fixed method name "voiceYzm" with the phone, action, type, device id, hourly token
     * and ticket. Unlike the SMS variants, a transport failure is described by DLException from
     * the actual Throwable rather than by the fixed timeout text.
     */
    public Call sendVoiceVerifyCode(String phone, String action, String type, String ticket, final StringMessageCallback callback) {
        Call<VerificationRes> call = ApiFactory.getYunApi().getVoiceVerifyCode("voiceYzm", phone, action, type, IdentityManager.getUniqueId(), createDateToken(), ticket);
        call.enqueue(new Callback<VerificationRes>() {
            @Override
            public void onResponse(Call<VerificationRes> call, Response<VerificationRes> r) {
                if (callback != null) {
                    if (r.isSuccessful() && r.body() != null) {
                        VerificationRes result = r.body();

                        if (result.isSuccess()) {
                            callback.onMessage(result.getMsg());
                        } else {
                            callback.onCodeMessage(result.getCode(), result.getMsg());
                        }

                    } else {
                        callback.onCodeMessage(NO_CODE, AppInfo.getContext().getString(R.string.server_err));

                    }
                }
            }

            @Override
            public void onFailure(Call<VerificationRes> call, Throwable t) {
                if (callback != null) {
                    callback.onCodeMessage(NO_CODE, DLException.getException(AppInfo.getContext(), t).getExceptionMsg());
                }
            }
        });

        return call;
    }

    /**
     * The request map comes from buildVerifiedParams and so already carries its auth entry.
     */
    public Call verifyPassword(String mobile, final ResultCallback callback) {
        HashMap<String, String> params = buildVerifiedParams(mobile);

        Call<SimpleResult> call = ApiFactory.getYunApi().verifPassword(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> r) {
                if (r.isSuccessful() && r.body() != null) {
                    SimpleResult body = r.body();
                    if (body.isSuccess()) {
                        // The result is true only when isSuccess holds and the status is exactly
                        // 10000. Any other status, even on a successful reply, yields false with
                        // the server message.
                        if (body.getStatus() == 10000) {
                            callback.onResult(true, body.getMsg());
                        } else if (callback != null) {
                            callback.onResult(false, body.getMsg());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, body.getMsg());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, AppInfo.getContext().getString(R.string.server_err));

                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(false, AppInfo.getContext().getString(R.string.net_timeOut));

                }
            }
        });
        return call;
    }

    /**
     * Validates the code with the fixed type "resetPwdMobile". The mobile sent is read back from
     * the map, so it equals phoneNumber. The map is built first so that, on success, it can be
     * handed on whole to resetPassword.
     */
    public Call checkResetVerifyCode(String phoneNumber, String newPassword, String yzmStr, final MapCallback callback) {
        final HashMap<String, String> params = buildResetPasswordParams(phoneNumber, newPassword, yzmStr);

        Call<SimpleResult> call = ApiFactory.getYunApi().checkVerifyCode("resetPwdMobile", params.get("mobile"), yzmStr);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> r) {
                if (r.isSuccessful() && r.body() != null) {
                    SimpleResult body = r.body();
                    if (body.isSuccess()) {
                        // The server message is stored under "key" in the same final map the
                        // closure captured. The callback then receives type, mobile, yzm, pwd and
                        // key together.
                        params.put("key", body.getMsg());
                        if (callback != null) {
                            callback.onSuccess(params);
                        }
                    } else {
                        callback.onFailure(body.getMsg());
                    }
                } else {
                    callback.onFailure(AppInfo.getContext().getString(R.string.server_err));

                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                callback.onFailure(AppInfo.getContext().getString(R.string.net_timeOut));

            }
        });
        return call;
    }

    /**
     * Sends the map exactly as given; no auth entry is added here. On success the callback
     * receives the mobile and the signed form of the plain "pwd" value, both read from the same
     * map.
     */
    public Call resetPassword(final HashMap<String, String> params, final StringPairResultCallback callback) {
        Call<SimpleResult> call = ApiFactory.getYunApi().resetPsw(params);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> r) {
                if (r.isSuccessful() && r.body() != null) {
                    SimpleResult body = r.body();
                    if (body.isSuccess()) {
                        if (callback != null) {
                            callback.onSuccess(params.get("mobile"), SignUtil.sign(params.get("pwd")));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(body.getMsg());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(AppInfo.getContext().getString(R.string.server_err));
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(AppInfo.getContext().getString(R.string.net_timeOut));
                }
            }
        });
        return call;
    }

    /**
     * Builds the map for the reset flow with no auth entry. Its "mobile" and "pwd" entries are
     * what checkResetVerifyCode and resetPassword read back later.
     */
    private HashMap<String, String> buildResetPasswordParams(String phoneNumber, String newPassword, String yzm) {
        HashMap<String, String> params = new HashMap<>();

        params.put("type", "resetUserMobile");
        params.put("mobile", phoneNumber);
        params.put("yzm", yzm);
        params.put("pwd", newPassword);

        return params;
    }

    /**
     * "auth" is put after the other three entries so that it covers all of them.
     */
    private HashMap<String, String> buildVerifiedParams(String mobile) {
        HashMap<String, String> params = new HashMap<>();

        params.put("type", "verified_reg");
        params.put("verified_type", "2");
        params.put("mobile", mobile);
        params.put("auth", SignUtil.sign(ParamSigner.join(params)));

        return params;
    }

    /**
     * Formats the current time to the hour, using the default time zone and locale, and combines
     * the four fields into one integer. It then returns the signed decimal string of that integer.
     * The token stays the same within an hour and changes when the hour changes.
     */
    public static String createDateToken() {
        String format = "yyyy-MM-dd-HH";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = new Date(System.currentTimeMillis());
        String currentTime = dateFormat.format(date);

        String[] split = currentTime.split("-");
        //年减去月加上日减去小时
        int time = Integer.parseInt(split[0]) - Integer.parseInt(split[1]) + Integer.parseInt(split[2]) - Integer.parseInt(split[3]);

        return SignUtil.sign(String.valueOf(time));
    }}
