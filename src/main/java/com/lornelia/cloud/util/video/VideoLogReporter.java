/*
 * Builds one video log entry, serializes it as a JSON array, signs that JSON and posts it through
 * the log API without waiting for or using the reply. The user's stored phone number is attached
 * only when the user type is "member"; otherwise the entry carries null. The static list is reused
 * across calls and emptied at the start of each one.
 */
package com.lornelia.cloud.util.video;

import android.content.Context;

import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.bean.VideoLog;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoLogReporter {
    private static List<VideoLog> videoLogs;

    public static void uploadVideoLog(Context context, String description, String logType, String videoId) {
        if (videoLogs == null) {
            videoLogs = new ArrayList<>(1);
        }
        // Clearing first means the JSON array always holds exactly the entry built in this call,
        // although the list object lives on between calls.
        videoLogs.clear();

        String phoneNum = null;
        String userType = UserUtil.getUserType();
        // Comparing from the literal side keeps a null user type from throwing; any type other
        // than "member", null included, leaves phoneNum null.
        if ("member".equals(userType)) {
            phoneNum = (String) SpUtil.get(context, "UserPhoneNum", "");
        }
        VideoLog log = new VideoLog(phoneNum, description, videoId, logType);
        videoLogs.add(log);

        Map<String, String> params = new HashMap<>(2);
        String data = new Gson().toJson(videoLogs);
        params.put("data", data);

        // The signature is computed while params holds only "data", so the "auth" value added next
        // is never part of its own signed source.
        String authSrc = ParamSigner.join(params);
        String auth = SignUtil.sign(authSrc);
        params.put("auth", auth);

        // Both callbacks are empty, so success, error responses and network failure all end the
        // same way with nothing retried or reported.
        ApiFactory.getLogApi().logVideoClicked(params).enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
            }
        });
    }
}
