/*
 * Static helpers used across the app: conversions between dp, sp and pixels, number and
 * network-speed formatting, device-name and date strings, the custom hang-up time label, Wi-Fi
 * state and local IPv4 lookup, and a root check that lists su binaries. The methods are
 * independent of one another; the only state they hold is the two format objects in static fields,
 * and access to the date format goes through the synchronized getDate.
 */
package com.lornelia.gamestream.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.lornelia.gamestream.core.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

	private static final String TAG = "CommonUtils";
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US);
	private static DecimalFormat mShowFloatFormat = new DecimalFormat("0.00");

	/**
	 * This overload truncates the applyDimension result, while the float overload below rounds by
	 * adding 0.5, e.g. density 1.5 and 3 dp gives 4.5 + 0.5 = 5.
	 */
	public static int dp2px(Context context, int dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
	 public static int dp2px(Context context, float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (scale * dpValue + 0.5);  
	 }

	public static int sp2px(Context context, int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Rounds to the nearest whole sp, e.g. 31 px at scaledDensity 2 gives 15.5 + 0.5 = 16.
	 */
	public static int px2Sp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static String floatFormat(float value){
		// new BigDecimal(float) keeps the exact binary value before rounding to one decimal, e.g.
		// 2.25f is exact and rounds half-down to "2.2".
		BigDecimal mBigDecimal = new BigDecimal(value);
		return mBigDecimal.setScale(1, BigDecimal.ROUND_HALF_DOWN).toString();
	}
	
	/**
	 * Takes KB/s and switches to MB/s from 1024 up, e.g. 1536 gives "1.50 MB/s" and 512 gives
	 * "512.00 KB/s".
	 */
	public static String getNetSpeed(float speed) {
		String mNetSpeed  = "";
		if (speed >= 1024) {
			return mShowFloatFormat.format(speed / 1024d) + " MB/s";
		}
		mNetSpeed = mShowFloatFormat.format(speed) + " KB/s";
		return mNetSpeed;
	}
	
	public static String getDeviceModelName() {

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// When the model already begins with the manufacturer only the model is capitalized;
		// otherwise they are joined with no separator, e.g. "abc" and "X1" give "AbcX1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + model;
		}
	}

	/**
	 * A null context returns false; only the Wi-Fi network info is checked, so other active
	 * networks still give false.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean isWifiConnected = false;
		if (context == null) {
			return isWifiConnected;
		}
		ConnectivityManager cm = (ConnectivityManager) context
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		// 检查网络连接
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWifiConnected = (info != null && info.isConnected());
		return isWifiConnected;
	}

	/**
	 * Empty or null input gives ""; only the first character is uppercased and the rest is kept as
	 * it is.
	 */
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public static boolean isListEmpty(List list){
		return list == null || list.size() == 0;
	}

	/**
	 * 获取当前时间的字符串
	 * yyyy-MM-dd-HH:mm:ss
	 */
	public static synchronized String getDate() {
		// The method is synchronized because SimpleDateFormat keeps internal state and the
		// formatter is a shared static.
		return simpleDateFormat.format(new Date());
	}

	/**
	 * Reads time as minutes and omits zero hours or minutes; 0 or less gives "". E.g. 1505 gives
	 * day 1, hour 1 and minute 5, and 90 gives hour 1 and minute 30, each wrapped in parentheses
	 * with the localized unit strings.
	 */
	public static String getCustomTime(Context context, int time) {
		String s = "";
		if (time <= 0) return s;
		Double t = (double) time;
		Integer day = (int)(t / (60d * 24d));
		Integer hour = (int)((t / 60d) - (day * 24));
		Integer minute = (int)(t - (hour * 60) - (day * 24 * 60));
		if (day > 0) {
			s = "(" + day + context.getResources().getString(R.string.dl_day) + (hour > 0 ? (hour + context.getResources().getString(R.string.dl_hour)) : "") + (minute > 0 ? (minute + context.getResources().getString(R.string.dl_minute)) : "") + ")";
		} else if (hour > 0) {
			s = "(" + hour + context.getResources().getString(R.string.dl_hour) + (minute > 0 ? (minute + context.getResources().getString(R.string.dl_minute)) : "") + ")";
		} else {
			s = "(" + minute + context.getResources().getString(R.string.dl_minute) +  ")";
		}
		return s;
	}

	public static String byteBufferToString(byte[] bytes) {
		// Decodes with the platform default charset; trim also strips trailing NUL padding, since
		// those characters are below the space.
		return bytes == null ? "" : new String(bytes).trim();
	}

	/**
	 * On mobile data it returns the first non-loopback IPv4 address found across all interfaces;
	 * on Wi-Fi it converts the connection's integer address. No connection, another network type,
	 * a null Wi-Fi manager or connection info, or a caught exception all end at the fixed fallback
	 * literal.
	 */
	public static String getIpAddress(@NonNull Context context) {
		ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected())) {
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
							.getNetworkInterfaces ();
					while (networkInterfaces.hasMoreElements ()){
						NetworkInterface networkInterface = networkInterfaces
								.nextElement ();
						Enumeration<InetAddress> inetAddresses = networkInterface
								.getInetAddresses ();
						while (inetAddresses.hasMoreElements ()){
							InetAddress inetAddress = inetAddresses.nextElement ();
							if (!inetAddress.isLoopbackAddress ()&& inetAddress instanceof Inet4Address){
								return inetAddress.getHostAddress ();
							}
						}
					}
				} catch (Exception e) {
					GSLog.warning("getIpAddress e: " + e.getMessage());
				}
			} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo connectionInfo = wifiManager.getConnectionInfo();
					if (connectionInfo != null) {
						return intIp2String(connectionInfo.getIpAddress());
					}
				}
			}
		}
		return "192.168.1.1";
	}

	private static String intIp2String(int addr) {
		return (addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "."
				+ (addr >> 24 & 0xFF);
	}

	/**
	 * Reports root when some su binary exists and its ls -l output contains "root" more than once,
	 * since the first and last index then differ, e.g. as both owner and group. The loop stops at
	 * the first match, and an exception leaves the result false.
	 */
	public static boolean isRooted() {
		boolean rooted = false;
		String[] paths = { "/system/xbin/",
				"/system/bin/",
				"/system/sbin/",
				"/sbin/",
				"/vendor/bin/",
				"/su/bin/"};
		try {
			int length = paths.length;
			for ( int i = 0; i < length; i++) {
				String path = paths[i] + "su";
				if (new File(path).exists()) {
					String[] cmds = {"ls", "-l" , path};
					String execResult = exec(cmds);
					Log.d(TAG,"execResult: " + execResult);
					if (!TextUtils.isEmpty(execResult) && execResult.indexOf("root") != execResult.lastIndexOf("root")) {
						rooted = true;
						Log.d(TAG,"path is exists: " + path + " ,rooted: " + rooted);
						break;
					}
					Log.d(TAG,"path is exists: " + path + " ,rooted: " + rooted);
				} else {
					Log.d(TAG,"path is not exists: " + path);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "isRooted e: " + e.getMessage());
		}
		return rooted;
	}

	/**
	 * Output lines are joined without separators, and a failure returns whatever had been read,
	 * possibly "".
	 */
	private static String exec(String[] cmd) {
		StringBuilder buffer = new StringBuilder();
		ProcessBuilder pb = new ProcessBuilder(cmd);
		Process process = null;
		BufferedReader reader = null;
		try {
			process = pb.start();
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			process.getInputStream().close();
			process.destroy();
		} catch (Exception e) {
			Log.e(TAG, "exec e: " + e.getMessage());
		}
		return buffer.toString();
	}
}
