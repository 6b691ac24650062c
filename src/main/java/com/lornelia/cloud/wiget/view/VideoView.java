/*
 * Video player widget built on the JZ standard player that sends a click log each time playback
 * starts. The log holds the title, position code, URL and, for members only, the phone number.
 * setUp stores the URL and title that startVideo later sends, so setUp must run before playback
 * begins. The log is signed and sent asynchronously through the log API.
 */
package com.lornelia.cloud.wiget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayerStandard;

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

/**
 * <pre>
 *     desc   : 视频播放的View
 * </pre>
 */

public class VideoView extends JZVideoPlayerStandard {

	/**
	 * The position codes are the distinct bit values 1 and 2. startVideo sends the chosen one as a
	 * decimal string such as "2".
	 */
	public static final int TYPE_PRIMARY = 1;
	public static final int TYPE_SECONDARY = 1 << 1;

	/**
	 * Holds a single entry, rebuilt on every startVideo, so the payload serializes as a JSON
	 * array.
	 */
	private List<VideoLog> videoLogs;

	private String videoUrl;
	private String videoTitle;
	private int videoPosition = TYPE_PRIMARY;

	public VideoView(Context context) {
		super(context);
		videoLogs = new ArrayList<>(1);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the constructor with attributes applies these view settings; both constructors
		// create videoLogs.
		titleTextView.setVisibility(GONE);
		thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		widthRatio = 335;
		heightRatio = 190;
		videoLogs = new ArrayList<>(1);
	}

	/**
	 * Set video Position, see in {@link #videoPosition}
	 */
	public void setVideoPosition(int position) {
		videoPosition = position;
	}

	@Override
	public void setUp(String url, int screen, Object... objects) {
		super.setUp(url, screen, objects);
		videoUrl = url;
		// The first extra argument must be a String title. With no extra arguments this index
		// throws, and a value of any other type fails the cast.
		videoTitle = (String) objects[0];
	}

	@Override
	public void startVideo() {
		super.startVideo();

		// Cleared first so each request carries only the current start and never an earlier one.
		videoLogs.clear();
		// 仅会员附带手机号
		String phone = null;
		if ("member".equals(UserUtil.getUserType())) {
			// Falls back to an empty string when no phone is stored. For non-members phone stays
			// null, and Gson leaves null fields out of the JSON by default.
			phone = (String) SpUtil.get(getContext(), "UserPhoneNum", "");
		}
		VideoLog videoLog = new VideoLog(phone, videoTitle, "" + videoPosition, videoUrl);
		videoLogs.add(videoLog);

		Map<String, String> params = new HashMap<>(2);
		params.put("data", new Gson().toJson(videoLogs));
		// The signature is computed while the map holds only data. auth is added afterwards, so it
		// is not part of what it signs.
		String auth = ParamSigner.join(params);
		params.put("auth", SignUtil.sign(auth));

		// enqueue runs the request off the calling thread. Both callbacks take no action, so
		// playback neither waits for the result nor reacts to it.
		ApiFactory.getLogApi().logVideoClicked(params).enqueue(new retrofit2.Callback<SimpleResult>() {
			@Override
			public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
			}

			@Override
			public void onFailure(Call<SimpleResult> call, Throwable t) {
			}
		});
	}
}
