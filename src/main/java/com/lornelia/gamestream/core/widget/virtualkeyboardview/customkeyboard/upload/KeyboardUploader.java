/*
 * Sends keyboard configurations to a server through KeyboardRequestManager to save, to delete, and
 * to migrate locally cached old-format configs. It also relays two EventBus events to the edit
 * listener. onCreate registers with EventBus and creates both response callbacks, and onDestroy
 * unregisters and closes the dialog, so requests belong between those calls. Save and delete show
 * a progress dialog and report results to the listener. Migration uploads are silent and only
 * count successes, and the stored screen size goes with every request.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.upload;

import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.lornelia.dlbaselib.util.JsonUtil;
import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.utils.GSCache;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.KeyboardRequestManager;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.UploadCallback;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ApiResponse;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardPart;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract.KeyboardContract;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.legacy.OldKeyConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.legacy.OldKeyboardConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.UploadProgressDialog;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.EventMessage;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyTransparencyEvent;

import java.util.ArrayList;
import java.util.List;

public class KeyboardUploader {
    private Context context;
    private KeyboardContract.EditActionListener callback;
    private UploadCallback uploadCallback;
    private UploadCallback oldUploadCallback;
    /**
     * Both stay 0 until setScreenSize is called.
     */
    private int screenWidth, screenHeight;

    /**
     * These counters track migration progress and are reset by each compatOld that has a user
     * name.
     */
    private int oldConfigCount = 0;
    private int oldUploadedCount = 0;
    private UploadProgressDialog progressDialog;

    public KeyboardUploader(Context context, KeyboardContract.EditActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void uploadOldKeyboard(KeyboardConfigNew config) {
        // A migration upload sends type "0", an empty id and action "add", uses oldUploadCallback,
        // and shows no dialog.
        KeyboardRequestManager.getInstance()
                .uplaodKeyboard(AppConfig.userName, config.getAuthorname(), config.getCate_name(), screenWidth, screenHeight, config.getKey_name(),
                                config.getKey_info(), config.getLine_info(), "0", "", "add", oldUploadCallback);
    }

    public void uploadKeyboard(KeyboardConfigNew config, int keyBoardId, int keyBoardType, String action) {
        showProgressDialog();
        // Type and id are sent as strings, and the action is passed through unchanged.
        KeyboardRequestManager.getInstance()
                .uplaodKeyboard(AppConfig.userName, config.getAuthorname(), config.getCate_name(), screenWidth, screenHeight, config.getKey_name(),
                                config.getKey_info(), config.getLine_info(), "" + keyBoardType, "" + keyBoardId, action, uploadCallback);
    }

    public void delKeyboard(KeyboardConfigNew config, String action) {
        showProgressDialog();
        // Deletion uses the same request with empty key_info, line_info and type, plus the
        // config's key_id. A null author becomes "".
        KeyboardRequestManager.getInstance()
                .uplaodKeyboard(AppConfig.userName, config.getAuthorname() == null ? "" : config.getAuthorname(), config.getCate_name(), screenWidth,
                                screenHeight, config.getKey_name(), "", "", "", "" + config.getKey_id(), action, uploadCallback);
    }

    /**
     * 旧版配置的兼容处理
     * <p>
     * 遍历当前账号所有的旧配置，转换成新格式后逐个上传到服务器，全部上传成功（成功数量==总量）后删除该账号的旧配置
     * </p>
     * <p>
     * 转换配置信息的时候判断 AppConfig.realName 是否有值，有则使用它，否则使用作者名
     * </p>
     */
    public void compatOld() {
        // Without a user name nothing runs, and the counters keep their earlier values.
        if (AppConfig.userName != null) {
            List<OldKeyboardConfig> configs = GSCache.getMyConfigListOld(AppConfig.userName);
            oldConfigCount = 0;
            oldUploadedCount = 0;
            if (configs != null && configs.size() > 0) {
                //用于判断最后上传完成 =oldUploadedCount==oldConfigCount
                oldConfigCount = configs.size();

                List<KeyboardConfigNew> transferConfigs = new ArrayList<>();
                for (OldKeyboardConfig old : configs) {
                    KeyboardConfigNew newConfig = new KeyboardConfigNew(old.getScreenHeight(), old.getScreenWidth(), old.getConfigName(),
                                                                        old.getClassifyName(), old.getAuthor(), old.getAuthor(), AppConfig.realName);
                    newConfig.setRealname(TextUtils.isEmpty(AppConfig.realName) ? old.getAuthor() : AppConfig.realName);
                    newConfig.setAuthorname(old.getAuthor());
                    List<OldKeyConfig> keyConfigs = old.getKeyConfigList();
                    if (keyConfigs != null && keyConfigs.size() > 0) {
                        List<KeyConfigNew> newKeys = new ArrayList<>();
                        for (OldKeyConfig oldKey : keyConfigs) {
                            // Old keys hold edges. Here right minus left and bottom minus top are
                            // passed instead of right and bottom. For example, left 100, right
                            // 250, top 40 and bottom 120 pass 150 and 80.
                            KeyConfigNew newKey = new KeyConfigNew(oldKey.getKeyPressMode(), oldKey.getKeyName(), oldKey.getKeyStyle(), oldKey
                                    .getRockerType(), oldKey.getKeyTop(), oldKey.getKeyRight() - oldKey.getKeyLeft(), oldKey.getKeyLeft(),
                                                                   oldKey.getKeyBottom() - oldKey.getKeyTop());
                            newKeys.add(newKey);
                        }
                        // A config with no keys is still uploaded, with key_info left unset.
                        newConfig.setKey_info(JsonUtil.toJson(newKeys));
                    }
                    transferConfigs.add(newConfig);
                }

                // All uploads start without waiting for replies, and the converted list is written
                // to the new cache right after, before any result arrives.
                for (KeyboardConfigNew config : transferConfigs) {
                    uploadOldKeyboard(config);
                }

                //转换后的配置保存到新缓存
                GSCache.putMyConfigListNew(transferConfigs, AppConfig.userName);

            }
        }
    }

    private void showProgressDialog() {
        // The dialog is created lazily and reused. onDestroy drops it, so the next show creates a
        // new one.
        if (progressDialog == null) {
            progressDialog = new UploadProgressDialog(context);
        }
        progressDialog.show();
    }

    /**
     * Events are delivered on the main thread, and only after onCreate has registered this object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setKeyTransparency(KeyTransparencyEvent event) { //接收消息的方法
        callback.setKeyTransparency(event);
    }

    /**
     * 接收隐藏 显示菜单的指令
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setMenuHideShow(EventMessage event) { //接收消息的方法
        callback.setMenuHideShow(event);
    }

    public void onCreate() {
        EventBus.getDefault().register(this);
        uploadCallback = new UploadCallback() {
            @Override
            public void onUploadSuccess(ApiResponse bean) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The dialog is dismissed before the outcome is handled. Success closes the save
                // dialog with the message, and status 10005 with data asks for a save decision
                // about that key_id. Anything else shows the message as a toast.
                if (bean.isSuccess()) {
                    callback.dismissSaveDlg(bean.getMsg());
                } else {
                    //状态10005：显示保存提示框
                    if (bean.getStatus() == 10005) {
                        KeyboardPart data = (KeyboardPart) bean.getData();
                        if (data != null) {
                            callback.showSaveTipDlg(bean.getMsg(), data.getKey_id());
                        } else {
                            //显示数据有误提示
                            callback.showToast(bean.getMsg());
                        }
                    } else {
                        //提示失败原因
                        callback.showToast(bean.getMsg());
                    }
                }
            }

            @Override
            public void onUploadFaile(String error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                //提示错误信息
                callback.showToast(error);
            }
        };
        oldUploadCallback = new UploadCallback() {
            @Override
            public void onUploadSuccess(ApiResponse bean) {
                if (bean.isSuccess()) {
                    // Only successful responses count. With 3 configs and one failure the count
                    // ends at 2, not 3, so the old cache remains and the next compatOld uploads
                    // all three again.
                    oldUploadedCount++;
                }
                // Without the nonzero check, a failed response while both counters are 0 would
                // match 0 == 0 and clear the cache.
                if (oldUploadedCount == oldConfigCount && oldConfigCount != 0) {
                    GSCache.removeMyConfigOld(AppConfig.userName);
                }
            }

            @Override
            public void onUploadFaile(String error) {
                //不处理此失败
            }
        };
    }

    public void onDestroy() {
        // Unregistering stops event delivery, and the dialog is dismissed and released.
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
