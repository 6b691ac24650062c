/*
 * Shows short messages, optionally with an icon, through one shared Toast with a custom layout.
 * init builds the Toast, inflates the layout and keeps its text and image views in static fields,
 * then tries to change the toast window animation by reflection. Each show method posts its work
 * to the main looper, so it can be called from any thread. Every call reuses the same Toast and
 * views and changes only the text, image and duration. init must run before the text-only show
 * methods, which throw otherwise.
 */
package com.lornelia.gamestream.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelia.gamestream.core.R;

import java.lang.reflect.Field;

/**
 * 封装Toast工具
 */
public class ToastUtil {

    private static final String TAG = "ToastUtil";
    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still
     * create one instance.
     */
    private static ToastUtil INSTANCE = null;
    private static Toast mToast;
    /**
     * Set by init and checked by the text-only show methods before they post.
     */
    private boolean isInit = false;
    private static TextView mMsgTv;
    private static ImageView mTipImg;
    /**
     * Bound to the main looper so the posted runnables touch the toast views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static synchronized ToastUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ToastUtil();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        isInit = true;
        mToast = new Toast(context);
        // Anchors the toast at the bottom centre, lifted by 90 dp converted to pixels.
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.dp2px(context, 90));
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dl_layout_toast_view, null);
        mMsgTv = layout.findViewById(R.id.tv_toast_msg);
        mTipImg = layout.findViewById(R.id.iv_toast_msg);

        mToast.setView(layout);
        mToast.setDuration(Toast.LENGTH_SHORT);

        // Runs after setView and setDuration, so the toast is fully built before its window
        // parameters are changed.
        hookToast();
    }

    /**
     * Reaches Toast's private mTN object and its mParams window parameters by reflection and sets
     * windowAnimations to the custom style. If a field is absent or inaccessible, the exception is
     * logged and the default animation stays.
     */
    private void hookToast() {
        try {
            Object mTN = getField(mToast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = R.style.dl_style_anim_toast;
                }
            }
        } catch (Exception e) {
            GSLog.warning("ToastUtil init e: " +e.getMessage());
        }
    }

    public void show(final String msg) {
        // Empty or null messages return here, before the init check, so they never throw.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (!isInit) {
            throw new IllegalArgumentException("You must init ToastUtil!");
        }
        if (!TextUtils.isEmpty(msg)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMsgTv.setText(msg);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
    }

    public void show(final String msg,final int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (!isInit) {
            throw new IllegalArgumentException("You must init ToastUtil!");
        }
        if (!TextUtils.isEmpty(msg)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMsgTv.setText(msg);
                    // duration goes straight to Toast.setDuration, so the expected values are
                    // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
                    mToast.setDuration(duration);
                    mToast.show();
                }
            });
        }
    }

    /**
     * A zero resId or an empty msg is ignored. The icon stays set on the shared image view after
     * this call, because the text-only show methods do not change it.
     */
    public void show(final @DrawableRes int resId, final String msg) {
        if (resId == 0 || TextUtils.isEmpty(msg)) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTipImg.setImageResource(resId);
                mMsgTv.setText(msg);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }


    private Object getField(Object object, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the field is absent.
        Field field = object.getClass().getDeclaredField(fieldName);
        Object o = null;
        if (field != null) {
            field.setAccessible(true);
            o = field.get(object);
        }
        return o;
    }
}
