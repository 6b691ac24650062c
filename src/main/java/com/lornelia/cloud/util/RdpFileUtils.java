/*
 * Writes an RDP connection file with the user name, password, host and screen size, then opens it
 * through a VIEW intent with the application/dlrdp type. makeRdpFile and openRdpFile build the
 * same path from the fixed file name and rdpDir's SDK check, so the file has to be written before
 * it is opened. encodeString is a separate character scrambler that the other methods do not call.
 */
package com.lornelia.cloud.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import com.fennevia.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class RdpFileUtils {
    private static final String RDP_FILE_NAME = "connect.rdp";

    /**
     * 生成rdp连接文件, 写成返回true
     */
    public static boolean makeRdpFile(Context context, String username, String password, String hostName, String port) {
        Logger.info("", "makeRdeFile--hostName = " + hostName+ " , port = "+port);
        // Only username, password and port must be non-empty; hostName is passed on unchecked, and
        // the port is not written into the file.
        if (username == null || "".equals(username) || password == null || "".equals(password) || port == null || "".equals(port)) {
            return false;
        }
        // The desktop size is the current display in physical pixels, so it follows the screen
        // orientation at the time of the call.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        // colorDepth is passed empty, so the session bpp line carries no value, and isOpenMic is
        // true, so drivestoredirect is written as *.
        return writeRdpConfig(context, RDP_FILE_NAME,
                username,
                password, hostName, port, "",
                width + "", height + "", true);

    }

    @SuppressLint("WorldReadableFiles")
    static boolean writeRdpConfig(Context context, String uuid, String userName, String password, String ip, String port,
                               String colorDepth, String width, String height, boolean isOpenMic) {
        // uuid serves as the file name inside rdpDir; FileOutputStream truncates any existing file
        // with that name.
        File file = new File(rdpDir(context), uuid);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Each setting is one name:type:value line, where i marks an integer and s a string,
            // encoded with the platform default charset by getBytes.
            out.write(("screen mode id:i:2\n").getBytes());
            out.write(("use multimon:i:0\n").getBytes());
            out.write(("desktopwidth:i:" + width + "\n").getBytes());
            out.write(("desktopheight:i:" + height + "\n").getBytes());
            out.write(("session bpp:i:" + colorDepth + "\n").getBytes());
            out.write(("winposstr:s:0,3,148,11,948,611\n").getBytes());
            out.write(("compression:i:1\n").getBytes());
            out.write(("keyboardhook:i:2\n").getBytes());
            out.write(("audiocapturemode:i:0\n").getBytes());
            out.write(("videoplaybackmode:i:1\n").getBytes());
            out.write(("connection type:i:5\n").getBytes());
            out.write(("displayconnectionbar:i:1\n").getBytes());
            out.write(("disable wallpaper:i:" + 0 + "\n").getBytes());
            out.write(("allow font smoothing:i:1\n").getBytes());
            out.write(("allow desktop composition:i:0\n").getBytes());
            out.write(("disable full window drag:i:1\n").getBytes());
            out.write(("disable menu anims:i:1\n").getBytes());
            out.write(("disable themes:i:0\n").getBytes());
            out.write(("disable cursor setting:i:1\n").getBytes());
            out.write(("bitmapcachepersistenable:i:1\n").getBytes());
            out.write(("full address:s:" + ip + "\n").getBytes());
            out.write(("username:i:" + userName + "\n").getBytes());
            out.write(("password:i:" + password + "\n").getBytes());
            out.write(("audiomode:i:0\n").getBytes());
            out.write(("redirectprinters:i:1\n").getBytes());
            out.write(("redirectcomports:i:0\n").getBytes());
            out.write(("redirectsmartcards:i:1\n").getBytes());
            out.write(("redirectclipboard:i:1\n").getBytes());
            out.write(("redirectposdevices:i:0\n").getBytes());
            out.write(("redirectdirectx:i:1\n").getBytes());
            out.write(("autoreconnection enabled:i:1\n").getBytes());
            out.write(("authentication level:i:2\n").getBytes());
            out.write(("prompt for credentials:i:0\n").getBytes());
            out.write(("negotiate security layer:i:1\n").getBytes());
            out.write(("remoteapplicationmode:i:0\n").getBytes());
            out.write(("alternate shell:s:\n").getBytes());
            out.write(("shell working directory:s:\n").getBytes());
            out.write(("gatewayhostname:s:\n").getBytes());
            out.write(("gatewayusagemethod:i:4\n").getBytes());
            out.write(("gatewaycredentialssource:i:4\n").getBytes());
            out.write(("gatewayprofileusagemethod:i:0\n").getBytes());
            out.write(("promptcredentialonce:i:1\n").getBytes());
            out.write(("use redirection server name:i:0\n").getBytes());
            // The flag picks only the drivestoredirect value: * when true and 0 when false.
            if (isOpenMic) {
                out.write(("drivestoredirect:s:*\n").getBytes());
            } else {
                out.write(("drivestoredirect:s:0\n").getBytes());
            }
            out.close();
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }


    /**
     * 连接文件含密码: 放在应用私有目录, 经FileProvider授权给RDP客户端读取; M及以下只能传file://路径, 仍放外部存储
     */
    private static File rdpDir(Context context) {
        // SDK_INT > M means API 24 and up, the same test openRdpFile uses to pick the URI form.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? context.getFilesDir() : Environment.getExternalStorageDirectory().getAbsoluteFile();
    }

    public static void openRdpFile(Context context) {
        File file = new File(rdpDir(context), RDP_FILE_NAME);
        Intent intent = new Intent();
        Uri uri;
        // setFlags replaces all flags, so it has to come before the addFlags call below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared under the package name plus
            // .fileprovider, or getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            // NEW_TASK lets startActivity succeed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.parse("file://" + file.getAbsolutePath());
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setDataAndType(uri, "application/dlrdp");
        // When no installed app handles this type, an install tip is shown instead of starting the
        // activity.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            AppInstallTipHelper.showInstallTip(context);
        }
    }

    /**
     * Raises every char by 2 and then swaps the first half with the second half position by
     * position; with an odd length, the last char stays in place. For "abcde", the shift gives
     * "cdefg", t = 2, and swapping 0↔2 and 1↔3 gives "efcdg". A null str throws.
     */
    public static String encodeString(String str) {
        //位移
        char[] chars = new char[str.length()];
        for (int i = 0; i < str.length(); i++) {
            chars[i] = (char) (str.charAt(i) + 2);
        }
        //交换位置
        int t = str.length() / 2;
        for (int i = 0; i < t; i++) {
            // Three XORs exchange chars[i] and chars[i + t] without a temporary; the two indices
            // never coincide because t is at least 1 whenever the loop runs.
            chars[i] ^= chars[i + t];//异或运算
            chars[i + t] = (char) (chars[i] ^ chars[i + t]);
            chars[i] ^= chars[i + t];
        }
        // chars holds exactly str.length() entries, so substring returns the whole array.
        String strnew = new String(chars).substring(0, str.length());
        return strnew;
    }
}
