package com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen facts the keyboards lay themselves out by.
 */
public class VirtualKeyboardUtils {

    /**
     * An all-screen device is taller than 16:9 (its long side over 1.86 times the short side).
     */
    public static boolean isAllScreenDevice(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        Point point = new Point();
        // The real size includes the system bars. Example: 2340x1080 is 2.17, all-screen;
        // 1920x1080 is 1.78, not.
        windowManager.getDefaultDisplay().getRealSize(point);
        float longSide = Math.max(point.x, point.y);
        float shortSide = Math.min(point.x, point.y);
        // A zero short side returns false instead of dividing by zero.
        return shortSide > 0 && longSide / shortSide >= 1.86f;
    }
}
