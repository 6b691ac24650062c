/*
 * Wraps the app's private SharedPreferences file (named after the package) in a process-wide
 * singleton with typed getters and setters, a catalogue of preference keys, and a
 * streaming-settings snapshot. init must run before any read or write, because every accessor
 * first calls validInit. loadGameConfig reads the stored resolution, bitrate, codec and input
 * options into a GameConfiguration held in config. The setQuality, setVideoFormat,
 * setResolutionAndFps and setMouseSpeed methods persist a choice and then refresh the matching
 * config fields. The position helpers turn stored strings into list indices that line up with
 * those setters.
 */
package com.lornelia.base.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lornelia.gamestream.core.R;

/************************************************************
 * 
 * SharedPreference controller
 * it is a singleton instance
 * 
 ***********************************************************/
public class SPController {

	private SPController(){
	}
	

	/**
	 * Holder class for the lazily created single instance.
	 */
	private static final class SPControllerHoder {
		private static final SPController INSTANCE = new SPController();
	}
	
	
	public static SPController getInstance(){
		/* 调用 SPControllerHoder.INSTANCE，就会使 SPControllerHoder.class 被加载
		 * getInstance 不会使 SPControllerHoder 加载，因此不存在并发问题
		 */
	
		return SPControllerHoder.INSTANCE;
	}
	
	/**
	 * Null until init; all reads go through this instance.
	 */
	private SharedPreferences sp;
	
	/**
	 * One Editor is created in init and shared by every setter, removeValue and clear, each of
	 * which commits right after staging its change.
	 */
	private SharedPreferences.Editor editor;
	
	private boolean isInited = false;

	
	
	/**
	 * Mode 0 is Context.MODE_PRIVATE. Calling init again replaces both sp and editor, so any later
	 * commit goes through the new Editor.
	 */
	public void init(Context context){
		sp = context.getSharedPreferences(context.getPackageName(), 0);
		editor = sp.edit();
		isInited = true;
	}


	/**
	 * Guard called at the top of every accessor, so using the controller before init fails fast
	 * with IllegalStateException instead of a NullPointerException on sp.
	 */
	private void validInit(){
		if(!isInited){
			throw new IllegalStateException("Please initiallize SPController");
		}
	}
	
	public String getString(String key ,String defString){
		validInit();
		return sp.getString(key, defString);
	}
	
	public boolean getBooleanValue(String key ,boolean defBoolean){
		validInit();
		return sp.getBoolean(key, defBoolean);
	}

	public int getIntValue(String key ,int defValue){
		validInit();
		return sp.getInt(key, defValue);
	}
	
	/**
	 * Returns false without writing when the key is null or empty, since TextUtils.isEmpty covers
	 * both. Otherwise it returns the result of the synchronous commit.
	 */
	public boolean setStringValue(String key ,String value){
		validInit();
		if(TextUtils.isEmpty(key)){
			return false;
		}
		editor.putString(key, value);
		return editor.commit();
	}
	
	public boolean setBooleanValue(String key ,boolean value){
		validInit();
		if(TextUtils.isEmpty(key)){
			return false;
		}
		editor.putBoolean(key, value);
		return editor.commit();
	}
	

	public boolean setIntValue(String key ,int value){
		validInit();
		if(TextUtils.isEmpty(key)){
			return false;
		}
		editor.putInt(key, value);
		return editor.commit();
	}

	
	/**
	 * Same empty-key rule as the setters; removing a key that is absent still commits and reports
	 * the commit result.
	 */
	public boolean removeValue(String key ){
		validInit();
		if(TextUtils.isEmpty(key)){
			return false;
		}
		editor.remove(key);
		return editor.commit();
	}

	/***********************************************************
	 * 注意：调用 clear 会将本应用之前所有存储的数据都清除
	 * 
	 ***********************************************************/
	public void clear(){
		// The commit result is dropped, so callers cannot tell whether the wipe reached disk.
		validInit();
		editor.clear();
		editor.commit();
	}



	/**
	 * SharedPreference 中的所有 key
	 */
	public static class id{

		/**
		 * These strings are the on-disk keys; changing one makes values already saved under the
		 * old string unreachable.
		 */
		public static final String KEY_GUIDE_VIRTUAL_KEYBOARD_VIEW = "key_guide_virtual_keyboard_view";

		/**
		 * 是否使用小图标
		 */
		public static final String KEY_SMALL_ICONS = "key_small_icons";

		/**
		 * 是否振动
		 */
		public static final String KEY_VIBRATE = "key_vibrate";

		/**
		 * 是否启用声音警告
		 */
		public static final String KEY_PLAY_ALARM = "key_play_alarm";

		public static final String KEY_FINGERPRINT = "key_fingerprint";

		/**
		 * 渲染器
		 */
		public static final String KEY_GL_RENDERER = "key_gl_renderer";

		public static final String KEY_IS_GAME_ZSWK = "key_is_zswk";

		public static final String KEY_IS_GAMES_SDK = "key_is_sdk";

		public static final String KEY_SDK_PAYMENT_CURRENCY = "key_sdk_payment_currency";
		/**
		 * 是否第一次运行
		 */
		public static final String KEY_FIRST_INSTALL = "key_first_install";
		
		/**
		 * 死区百分比
		 */
		public static final String KEY_SEEKBAR_DEADZONE = "key_seekbar_deadzone";
		
		/**
		 * 初始化重启次数
		 */
		public static final String KEY_RESTART_COUNT = "key_restart_count";
		
		/**
		 * 上次重启时间
		 */
		public static final String KEY_LAST_RESTART_TIME = "key_last_restart_time";

		/**
		 * 定额时上次启动时间
		 */
		public static final String KEY_LAST_FIXED_SERVICE_TIME = "key_last_fixed_service_time";

		/**
		 * 视频格式
		 */
		public static final String KEY_VIDEO_FORMAT = "video_format";
		
		/**
		 * 分辨率和帧率
		 */
		public static final String KEY_RES_FPS = "key_res_fps";
		
		/**
		 * 码率
		 */
		public static final String KEY_RES_BITRATE_SEEKBAR = "key_res_bitrate_seekbar";
		
		/**
		 * 语言
		 */
		public static final String KEY_LIST_LANGUAGE = "key_list_language";

		/**
		 * 禁用警告信息
		 */
		public static final String KEY_CHECKBOX_DISABLE_WARNINGS = "key_checkbox_disable_warnings";

		/**
		 * SOPS开关
		 */
		public static final String KEY_ENABLE_SOPS = "key_enable_sops";

		/**
		 * 视频拉伸
		 */
		public static final String KEY_ENABEL_STRETCH_VIDEO = "key_enabel_stretch_video";

		/**
		 * 是否播放主机音频
		 */
		public static final String KEY_CHECKBOX_HOST_AUDIO = "key_checkbox_host_audio";

		/**
		 * 是否列表模式
		 */
		public static final String KEY_LIST_MODE = "key_list_mode";

		/**
		 * 使能多连接管理器
		 */
		public static final String KEY_ENABLE_MULTI_CONTROLLER = "key_multi_controller";

		/**
		 * 使能环绕声
		 */
		public static final String KEY_ENABEL_51_SURROUND = "key_enabel_51_surround";

		/**
		 * 使能USB驱动
		 */
		public static final String KEY_ENABLE_USB_DRIVER = "key_enabele_usb_driver";

		/**
		 * 使能屏幕按钮
		 */
		public static final String KEY_ENABLE_ONSCREEN_CONTROLLER = "key_enable_onscreen_controls";

		/**
		 * 使能省电模式
		 */
		public static final String KEY_ENABLE_BATTEERY_SAVER_MODE = "key_enable_battery_saver_mode";

		/**
		 * 使能网络测速
		 */
		public static final String KEY_ENABLE_TEST_NETWORK_DELAY = "key_enable_test_network_delay";

		/**
		 * 鼠标速度索引
		 */
		public static final String KEY_MOUSE_SPPED_INDEX = "key_mouse_speed_index";

		public static final String KEY_NETWORK_SPEEDVIEW_POSITION_X = "key_network_speedview_position_x";
		public static final String KEY_NETWORK_SPEEDVIEW_POSITION_Y = "key_network_speedview_position_y";

		/**
		 * 本次连接的云电脑地址
		 */
		public static final String KEY_LAST_CONN_FLOW_DESKTOP_ADDRESS = "key_last_conn_flow_desktop_address";

		/**
		 * 是否第一次使用虚拟按键
		 */
		public static final String KEY_IS_FIRST_USE_GKEYBOARD = "key_is_first_use_gkeyboard";
		/**
		 * 是否第一次使用虚拟编辑
		 */
		public static final String KEY_IS_FIRST_EDIT_GKEYBOARD = "key_is_first_edit_gkeyboard";

		/**
		 * 默认的ip地址
		 */
		public static final String KEY_DEFAULT_INPUT_IP_ADDRESS = "key_default_input_ip_address";

		/**
		 * 默认的port
		 */
		public static final String KEY_DEFUALT_INPUT_PORT = "key_default_input_port";

		/**
		 * 是否是电视版
		 */
		public static final String KEY_DEVICE_TYPE_TV = "key_device_type_tv";

		/**
		 * 充值方式
		 */
		public static final String KEY_WHETHER_INTERNAL_RECHARGE="key_whether_internal_recharge";
		/**
		 * 是否是第一次显示串流游戏引导对话框
		 */
		public static final String KEY_FIRST_SHOW_GAMESTREAM_GUIDE_DIALOG="key_first_show_gamestream_guide_dialog";

		/**
		 * 交易单号
		 */
		public static final String KEY_TRANS_NUM="key_trans_num";

		/**
		 * 充值兑换比率
		 */
		public static final String KEY_SDK_PAYMENT_CONVERSION_RATIO="key_sdk_payment_conversion_ratio";

		/**
		 * 是否是root之后的设备
		 */
		public static final String KEY_WHETHER_THE_DEVICE_IS_ROOT="key_whether_the_device_is_root";
		/**
		 * 退出会话提示
		 */
		public static final String KEY_GUIDE_QUIT_SESSION_VIEW="key_guide_quit_session_view";

		/**
		 * 文本键盘提示
		 */
		public static final String KEY_GUIDE_TEXT_KEYBOARD_VIEW="key_guide_text_keyboard_view";
		/**
		 * 办公键盘提示
		 */
		public static final String KEY_GUIDE_OFFICE_KEYBOARD_VIEW="key_guide_office_keyboard_view";

		/**
		 * 游戏键盘提示
		 */
		public static final String KEY_GUIDE_GAME_KEYBOARD_VIEW="keu_guide_game_keyboard_view";
		/**
		 * 显示键盘
		 */
		public static final String KEY_GUIDE_SHOW_TEXT_KEYBOARD_VIEW="key_guide_show_text_keyboard_view";
		
		/**
		 * 悬浮球按钮
		 */
		public static final String KEY_GUIDE_SUSPENSION_BALL_VIEW="key_guide_suspension_ball_view";
	}
	
	
    /**
     * Quality grade flags; setQuality maps each to the bitrate constant below with the same rank,
     * and getBitrateGrade maps back.
     */
    public static final int QUAILTIY_FLAG_LOW = 0;
    public static final int QUALITTY_FLAG_NORMAL = 1; 
    public static final int QUALITY_FLAG_HIGH = 2;
    public static final int QUALITY_FLAG_ULTRA_CLAER = 3;
    
    /**
     * Bitrates for the four quality grades; only exact matches count as a grade in getBitrateGrade
     * and getBitrateGradeStrTip.
     */
    public static final int QUAILTIY_LOW_BITRATE = 2000;
    public static final int QUALITY_NORMAL_BITRATE = 4000;
    public static final int QUALITY_HIGHT_BITRATE = 6000;
    public static final int QUALITY_ULTRA_CLAER_BITRATE = 8000;
	
    private static final int DEFAULT_BITRATE = 4000;
	private static final boolean DEFAULT_ONSCREEN_CONTROLLER = false;
	private static final boolean DEFAULT_ENABLE_BATTERY_SAVER_MODE = true;
	private static final boolean DEFAULT_ENABLE_USB_DRIVER = true;
	private static final int DEFAULT_DEADZONE = 10;
	private static final boolean DEFAULT_LIST_MODE = false;
	private static final boolean DEFAULT_MULTI_CONTROLLER = true;
	private static final boolean DEFAULT_HOST_AUDIO = false;
	private static final boolean DEFAULT_SOPS = true;
	private static final boolean DEFAULT_ENABEL_51_SURROUND = false;
	private static final boolean DEFAULT_USB_DRIVER = true;
	private static final boolean DEFAULT_DISABLE_TOASTS = false;
	private static final boolean DEFAULT_STRETCH = false;
	/*
	 * 默认值
	 */
	private static final String DEFAULT_LANGUAGE = "default";
	private static final String DEFAULT_RES_FPS = "720p60";
	private static final String DEFAULT_VIDEO_FORMAT = "auto";
	
	/**
	 * Per resolution/fps defaults used by getDefaultBitrate when no bitrate has been saved.
	 */
	private static final int BITRATE_DEFAULT_720_30 = 5000;
	private static final int BITRATE_DEFAULT_720_60 = 4000;
	private static final int BITRATE_DEFAULT_1080_30 = 10000;
	private static final int BITRATE_DEFAULT_1080_60 = 20000;
	private static final int BITRATE_DEFAULT_4K_30 = 40000;
	private static final int BITRATE_DEFAULT_4K_60 = 80000;
	
	

	
	
	/**
	 * Results of getVideoFormat, mapped from the stored strings "forceh265", "neverh265" and
	 * "auto" respectively.
	 */
	public static final int FORCE_H265_ON = -1;
	public static final int FORCE_H265_0FF = 1;
	public static final int AUTOSELCET_H265 = 0;
	


	/**
	 * 默认鼠标速度索引
	 */
	public static final int DEFAULT_MOUSE_SPEED_INDEX = 5;


	/**
	 * Null until loadGameConfig runs; setQuality, setVideoFormat and setResolutionAndFps write
	 * into it without a null check, so loadGameConfig must come first.
	 */
	public GameConfiguration config;
	
	
	
	
	
	/**
	 * Inner class with a private constructor, so only SPController creates it; it is a snapshot
	 * that is not kept in sync with later direct preference writes.
	 */
	public class GameConfiguration {
		
		public String language;
        public int fps;
        public int width;
        public int height;
        public int bitrate;
        public int deadzonePercentage;
        public int videoFormat;
        
        public boolean playHostAudio;
        public boolean disableWarnings;
        public boolean multiController;
        public boolean stretchVideo;
        public float mouseSpeed;
        public boolean enable51Surround;
        public boolean usbDriver;
        public boolean onscreenController;
        public boolean enableBatterySaverMode;

        public boolean enableSops;
        public boolean listMode;

        
        public boolean smallIconMode;
        public boolean enableUsbDriver;

        private GameConfiguration() {
        }

	}

	
	/**
	 * load game configuration from SPController
	 */
	public void loadGameConfig(){
		// A fresh object each time, so callers holding the previous config keep the old snapshot.
		config = new GameConfiguration();
		
		// Must follow the allocation above because it writes width, height and fps straight into
		// config.
		getResolutionAndFps();
		
		// Reads the saved bitrate, or the default for the saved resolution if none was saved.
		config.bitrate = getBitrate();
		config.videoFormat = getVideoFormat();
		config.deadzonePercentage = getIntValue(id.KEY_SEEKBAR_DEADZONE, DEFAULT_DEADZONE);
		config.language = getString(id.KEY_LIST_LANGUAGE, DEFAULT_LANGUAGE);
		config.disableWarnings = getBooleanValue(id.KEY_CHECKBOX_DISABLE_WARNINGS, DEFAULT_DISABLE_TOASTS);
		config.enableSops = getBooleanValue(id.KEY_ENABLE_SOPS, DEFAULT_SOPS);
		config.stretchVideo = getBooleanValue(id.KEY_ENABEL_STRETCH_VIDEO, DEFAULT_STRETCH);
		config.playHostAudio = getBooleanValue(id.KEY_CHECKBOX_HOST_AUDIO, DEFAULT_HOST_AUDIO);
		config.listMode = getBooleanValue(id.KEY_LIST_MODE, DEFAULT_LIST_MODE);
		config.multiController = getBooleanValue(id.KEY_ENABLE_MULTI_CONTROLLER, DEFAULT_MULTI_CONTROLLER);
	    config.enable51Surround = getBooleanValue(id.KEY_ENABEL_51_SURROUND, DEFAULT_ENABEL_51_SURROUND);
		config.usbDriver = getBooleanValue(id.KEY_ENABLE_USB_DRIVER, DEFAULT_USB_DRIVER);
		config.onscreenController = getBooleanValue(id.KEY_ENABLE_ONSCREEN_CONTROLLER, DEFAULT_ONSCREEN_CONTROLLER);
		config.enableBatterySaverMode = getBooleanValue(id.KEY_ENABLE_BATTEERY_SAVER_MODE, DEFAULT_ENABLE_BATTERY_SAVER_MODE);
		config.enableUsbDriver = getBooleanValue(id.KEY_ENABLE_USB_DRIVER, DEFAULT_ENABLE_USB_DRIVER);
		config.mouseSpeed = getMouseSpeed();
		
	}
	

	

	/**
	 * Maps a stored speed index to a multiplier centred on 1.0 at index 5: indices up to 5 move in
	 * steps of 0.1 and higher ones in steps of 0.2. For example, index 3 gives -2*0.1+1 = 0.8,
	 * index 5 gives 1.0, and index 8 gives 3*0.2+1 = 1.6.
	 */
	public float getMouseSpeed() {
		int mouseIndex = getIntValue(id.KEY_MOUSE_SPPED_INDEX, DEFAULT_MOUSE_SPEED_INDEX);
		float step = 0;
		if(mouseIndex <= 5){
			step = 0.1f;
		}else{
			step = 0.2f;
		}
		mouseIndex -= 5;
		return mouseIndex * step + 1f;
	}

	/**
	 * Persists the raw index; config is refreshed only when it has been loaded, otherwise the
	 * value is picked up by the next loadGameConfig.
	 */
	public void setMouseSpeed(int speedIndex) {
		setIntValue(id.KEY_MOUSE_SPPED_INDEX, speedIndex);
		if(config != null){
			config.mouseSpeed = getMouseSpeed();			
		}
	}
	
	
    /**
     * Unknown or missing strings fall through to DEFAULT_BITRATE (4000). For example, "1080p30"
     * gives 10000 and "foo" gives 4000.
     */
    private int getDefaultBitrate(String resFps) {
        if ("720p30".equals(resFps))
        	return BITRATE_DEFAULT_720_30;
        else if ("720p60".equals(resFps))
        	return DEFAULT_BITRATE;
        else if ("1080p30".equals(resFps))
        	return BITRATE_DEFAULT_1080_30;
        else if ("1080p60".equals(resFps))
        	return BITRATE_DEFAULT_1080_60;
        else if ("4K30".equals(resFps))
        	return BITRATE_DEFAULT_4K_30;
        else if ("4K60".equals(resFps))
        	return BITRATE_DEFAULT_4K_60;
        else
        	return DEFAULT_BITRATE;
    }

    /**
     * Uses the saved resolution/fps string, or "720p60" when none is saved, which yields 4000.
     */
    public int getDefaultBitrate() {
        String str = getString(id.KEY_RES_FPS, DEFAULT_RES_FPS);
        return getDefaultBitrate(str);
    }

	/**
	 * A saved bitrate always wins; the resolution-based default is used only when the key is
	 * absent. For example, with no saved bitrate and "4K60" saved, the result is 80000.
	 */
	public int getBitrate() {
		return getIntValue(id.KEY_RES_BITRATE_SEEKBAR, getDefaultBitrate());
	}
	
	/**
	 * Starts at the normal grade and changes only on an exact bitrate match. For example, a stored
	 * 10000 (the 1080p30 default) still reports QUALITTY_FLAG_NORMAL.
	 */
	public int getBitrateGrade(){
		int level = QUALITTY_FLAG_NORMAL;
		int bitrate = getBitrate(); 
		if(QUAILTIY_LOW_BITRATE == bitrate){
			level = QUAILTIY_FLAG_LOW;
		}else if(QUALITY_NORMAL_BITRATE == bitrate){
			level = QUALITTY_FLAG_NORMAL;
		}else if(QUALITY_HIGHT_BITRATE == bitrate){
			level = QUALITY_FLAG_HIGH;
		}else if(QUALITY_ULTRA_CLAER_BITRATE == bitrate){
			level = QUALITY_FLAG_ULTRA_CLAER;
		}
		return level;
	}

	/**
	 * Same exact-match rule as getBitrateGrade; any other bitrate gets the normal-quality tip
	 * text.
	 */
	public String getBitrateGradeStrTip(@NonNull Context context){
		String str = "";
		int bitrate = getBitrate();
		if(QUAILTIY_LOW_BITRATE == bitrate){
			str = context.getResources().getString(R.string.dl_tip_low_quality);
		}else if(QUALITY_NORMAL_BITRATE == bitrate){
			str = context.getResources().getString(R.string.dl_tip_normol_quality);
		}else if(QUALITY_HIGHT_BITRATE == bitrate){
			str = context.getResources().getString(R.string.dl_tip_hight_quality);
		}else if(QUALITY_ULTRA_CLAER_BITRATE == bitrate){
			str = context.getResources().getString(R.string.dl_tip_ultra_clear_quality);
		}else{
			str = context.getResources().getString(R.string.dl_tip_normol_quality);

		}
		
		return str;
	}
	
	/**
	 * Any unrecognised stored string, including an empty one, resolves to AUTOSELCET_H265.
	 */
	public int getVideoFormat() {
		String videoConfig = getString(id.KEY_VIDEO_FORMAT, DEFAULT_VIDEO_FORMAT);
		int videoFormat = AUTOSELCET_H265;
		if ("auto".equals(videoConfig)) {
			videoFormat = AUTOSELCET_H265;
		} else if ("forceh265".equals(videoConfig)) {
			videoFormat = FORCE_H265_ON;
		} else if ("neverh265".equals(videoConfig)) {
			videoFormat = FORCE_H265_0FF;
		}
		return videoFormat;
	}

	
	/**
	 * 根据保存的分辨率设置更新 config 的宽高和帧率
	 */
	public void getResolutionAndFps() {
		
		// Each branch fills all three of width, height and fps, so no field is left from an
		// earlier load. Unknown strings, including an empty one, fall back to 1280x720 at 60 fps.
		String resFpsSetting = getString(id.KEY_RES_FPS, DEFAULT_RES_FPS);
		if ("720p30".equals(resFpsSetting)) {
			config.width = 1280;
			config.height = 720;
			config.fps = 30;
		} else if ("720p60".equals(resFpsSetting)) {
			config.width = 1280;
			config.height = 720;
			config.fps = 60;
		} else if ("1080p30".equals(resFpsSetting)) {
			config.width = 1920;
			config.height = 1080;
			config.fps = 30;
		} else if ("1080p60".equals(resFpsSetting)) {
			config.width = 1920;
			config.height = 1080;
			config.fps = 60;
		} else if ("4K30".equals(resFpsSetting)) {
			config.width = 3840;
			config.height = 2160;
			config.fps = 30;
		} else if ("4K60".equals(resFpsSetting)) {
			config.width = 3840;
			config.height = 2160;
			config.fps = 60;
		}else{
			config.width = 1280;
			config.height = 720;
			config.fps = 60;
		}
	}

	/**
	 * 获取视频清晰度（1080，720...）的选项位置
	 */
	public int getResolutionAndFpsPosition() {
		
		// Indices 0 to 5 follow the order of the branches; any other string maps to 1, the 720p60
		// slot, matching the fallback in getResolutionAndFps.
		String resFpsSetting = getString(id.KEY_RES_FPS, DEFAULT_RES_FPS);
		int position = 0;
		if ("720p30".equals(resFpsSetting)) {
			position =0;
		} else if ("720p60".equals(resFpsSetting)) {
			position = 1;
		} else if ("1080p30".equals(resFpsSetting)) {
			position = 2;
		} else if ("1080p60".equals(resFpsSetting)) {
			position = 3;
		} else if ("4K30".equals(resFpsSetting)) {
			position = 4;
		} else if ("4K60".equals(resFpsSetting)) {
			position = 5;
		}else{
			position = 1;
		}
		
		return position;
	}

	
	/**
	 * 获取视频格式的选项位置
	 */
	public int getVideoFormatPosition() {
		// Unrecognised strings map to position 0, the same choice getVideoFormat makes for them.
		String videoConfig = getString(id.KEY_VIDEO_FORMAT, DEFAULT_VIDEO_FORMAT);
		int position = 0;
		if ("auto".equals(videoConfig)) {
			position = 0;
		} else if ("forceh265".equals(videoConfig)) {
			position = 1;
		} else if ("neverh265".equals(videoConfig)) {
			position = 2;
		}
		return position;
	}
	
	/**
	 * 按画质等级设置码率，未知等级使用普通码率
	 * 
	 * @param index
	 */
	public void setQuality(int index){
		// The switch below overwrites this value on every path; unknown indices fall into the
		// default branch with the normal bitrate of 4000.
		int inBitrate = 6000;
		switch (index) {
		case QUAILTIY_FLAG_LOW:
			inBitrate = QUAILTIY_LOW_BITRATE;
			break;
		case QUALITY_FLAG_HIGH:
			inBitrate = QUALITY_HIGHT_BITRATE;
			break;
			
		case QUALITY_FLAG_ULTRA_CLAER:
			inBitrate = QUALITY_ULTRA_CLAER_BITRATE;
			break;
		case QUALITTY_FLAG_NORMAL:
		default:
			inBitrate = QUALITY_NORMAL_BITRATE;
			break;
		}
		// Writes through the singleton, then re-reads the stored bitrate so config reflects what
		// was actually saved; this relies on config already being loaded.
		getInstance().setIntValue(id.KEY_RES_BITRATE_SEEKBAR, inBitrate);
		config.bitrate = SPController.getInstance().getBitrate();
	}
	
	
	/**
	 * Indices 0 to 2 match getVideoFormatPosition. Any other index stores an empty string, which
	 * getVideoFormat then reads as auto.
	 */
	public void setVideoFormat(int index) {
		String formatStr = "";
		switch (index) {
		case 0:
			formatStr = "auto";
			break;
		case 1:
			formatStr = "forceh265";
			break;
		case 2:
			formatStr = "neverh265";
			break;
		default:
			break;
		}
		// The stored string is re-read through getVideoFormat, so config.videoFormat gets the
		// mapped int rather than the index passed in.
		getInstance().setStringValue(id.KEY_VIDEO_FORMAT, formatStr);
		config.videoFormat = SPController.getInstance().getVideoFormat();
		
	}
	
	
	/**
	 * Indices 0 to 3 match the first four positions of getResolutionAndFpsPosition. Any other
	 * index stores an empty string, which reads back as 1280x720 at 60 fps.
	 */
	public void setResolutionAndFps(int index){
		String fps = "";
		switch (index) {
		case 0:
			fps = "720p30";
			break;
		case 1:
			fps = "720p60";
			break;
		case 2:
			fps = "1080p30";
			break;
		case 3:
			fps = "1080p60";
			break;
		default:
			break;
		}
		// Storing the string first matters because getResolutionAndFps reads it back from
		// preferences to fill config; config.bitrate is not touched here.
		getInstance().setStringValue(id.KEY_RES_FPS, fps);
		SPController.getInstance().getResolutionAndFps();
	}
	
	
	/**
	 * 是否默认使用小图标模式：非电视设备且最短边（smallestScreenWidthDp）小于 500dp 时返回 true。
	 * @param context
	 * @return
	 */
	public boolean getDefaultSmallMode(@NonNull Context context) {
		// Threshold in dp compared against the device's smallest screen width.
		int smallDp = 500;
		boolean isTV = false;
		
		boolean isTablet = false;
		PackageManager packageManager = context.getPackageManager();
		// If no PackageManager is available, the device is treated as non-TV and only the
		// screen-width test decides.
		if (packageManager != null) {
			// FEATURE_LEANBACK is consulted only on API 22 and above; on older releases only
			// FEATURE_TELEVISION marks a TV.
			isTV = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
					|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK));
		}
		if (!isTV) {
			// For example, a phone reporting 360dp returns true, while a 600dp tablet or any TV
			// returns false.
			if (context.getResources().getConfiguration().smallestScreenWidthDp < smallDp) {
				isTablet = true;
			}
		}
		return isTablet;
	}
	


	
	

}
