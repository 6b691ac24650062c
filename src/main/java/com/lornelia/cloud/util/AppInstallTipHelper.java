package com.lornelia.cloud.util;

import android.content.Context;

import com.lornelia.cloud.R;
import com.lornelia.cloud.wiget.dialog.MessageDialog;

/**
 * The remote-desktop (RDP) client that opens the .rdp files the app writes: is it installed,
 * the connect info it is opened with, and the tip to install it.
 */
public class AppInstallTipHelper {

    /**
     * The package isRdpInstalled looks for and getRdpPackageName returns.
     */
    private static final String RDP_PACKAGE = "com.lornelia.remotedesktop";

    public static String getRdpPackageName() {
        return RDP_PACKAGE;
    }

    public static boolean isRdpInstalled(Context context) {
        return PackageUtils.isPackageInstalled(context, RDP_PACKAGE);
    }

    /**
     * Keeps which cloud PC the RDP client is opened for, and the tip to show with it.
     */
    public static void saveConnectInfo(Context context, String cid, String cType, String tip) {
        // Fixed keys, so only the most recent connect info is kept; each call overwrites all three
        // values.
        SpUtil.putString(context, "rdp_connect_cid", cid);
        SpUtil.putString(context, "rdp_connect_c_type", cType);
        SpUtil.putString(context, "rdp_connect_tip", tip);
    }

    public static void showInstallTip(Context context) {
        // Only shows the message; it does not check install state or open anything.
        MessageDialog.show(context, context.getString(R.string.install_rdp));
    }
}
