/*
 * Drives the keyboard panel. Keyboards picked in the lists arrive as EventBus KeyboardEvents and
 * are passed to the callback's doSelectedTask. Like, collect and record-use requests go to the
 * KeyboardRequestManager singleton with AppConfig.userName and the keyboard's key_id as text.
 * onCreate must come first, since it registers with EventBus and builds the three listeners these
 * requests use. onDestroy unregisters and cancels pending like and collect requests by their
 * listeners' text tags.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.KeyboardRequestManager;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.CollectKeyboardListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.LikeKeyboardListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.RecordUseListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ApiResponse;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract.KeyboardContract;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyboardEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The keyboard panel's presenter: hands on keyboards picked in the lists, and likes, collects and
 * records the use of a keyboard at the store.
 */
public class KeyboardPresenter {
    private final Context context;
    private final KeyboardContract.KeyboardActionCallback callback;
    private LikeKeyboardListener likeListener;
    private CollectKeyboardListener collectListener;
    private RecordUseListener recordUseListener;

    public KeyboardPresenter(Context context, KeyboardContract.KeyboardActionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void onCreate() {
        EventBus.getDefault().register(this);
        // A response that arrives but is not a success shows the store's message as a toast; a
        // transport failure shows the error text.
        likeListener = new LikeKeyboardListener() {
            @Override
            public void onSuccess(ApiResponse<Object> response) {
                if (response.isSuccess()) {
                    callback.likeSuccess();
                } else {
                    callback.showToast(response.getMsg());
                }
            }

            @Override
            public void onFail(String error) {
                callback.showToast(error);
            }
        };
        collectListener = new CollectKeyboardListener() {
            @Override
            public void onSuccess(ApiResponse<Object> response) {
                if (response.isSuccess()) {
                    callback.collectSuccess();
                } else {
                    callback.showToast(response.getMsg());
                }
            }

            @Override
            public void onFail(String error) {
                callback.showToast(error);
            }
        };
        // Both outcomes are dropped, so a failed record-use request leaves no trace on screen.
        recordUseListener = new RecordUseListener() {
            @Override
            public void onSuccess(ApiResponse<Object> response) {
            }

            @Override
            public void onFail(String error) {
            }
        };
    }

    /**
     * Runs on the main thread whatever thread posted the event, so the callback can touch views;
     * type, position and object pass through unchanged as tab, position and data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardSelected(KeyboardEvent event) {
        callback.doSelectedTask(event.getType(), event.getPosition(), event.getObject());
    }

    /**
     * Likes the keyboard, or takes the like back when it is liked already.
     */
    public void likeKeyboard(KeyboardConfigNew config) {
        // The flag flips the current state: is_like 0 sends "1", and any other value, e.g. 1,
        // sends "0". The config itself is not changed here.
        KeyboardRequestManager.getInstance().likeKeyboard(AppConfig.userName, String.valueOf(config.getKey_id()),
                config.getIs_like() == 0 ? "1" : "0", likeListener);
    }

    /**
     * The same toggle as liking: is_collect 0 asks to collect with "1", and anything else asks to
     * undo with "0".
     */
    public void collectKeyboard(KeyboardConfigNew config) {
        KeyboardRequestManager.getInstance().collectKeyboard(AppConfig.userName, String.valueOf(config.getKey_id()),
                config.getIs_collect() == 0 ? "1" : "0", collectListener);
    }

    /**
     * The answer goes to a listener that does nothing.
     */
    public void recordUse(KeyboardConfigNew config) {
        KeyboardRequestManager.getInstance().recordUse(AppConfig.userName, String.valueOf(config.getKey_id()),
                recordUseListener);
    }

    /**
     * Opens the shop's keyboard page in the cloud app's web view.
     */
    public void buyKeyboard() {
        // The broadcast is explicit: it names a receiver class within this context's package, so
        // only that receiver gets the intent, and the address travels as an extra.
        Intent intent = new Intent("com.lornelia.gamestream.KEY_ACTION_OPEN_URL");
        intent.putExtra("com.lornelia.gamestream.KEY_ACTION_OPEN_URL_ADDRESS",
                "http://shop.example/alipay.php?mod=shop&product_type=entity");
        intent.setComponent(new ComponentName(context, "com.lornelia.cloud.receiver.AppBroadCastReceiver"));
        context.sendBroadcast(intent);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        KeyboardRequestManager.getInstance().cancelRequestByTag(String.valueOf(likeListener));
        KeyboardRequestManager.getInstance().cancelRequestByTag(String.valueOf(collectListener));
    }
}
