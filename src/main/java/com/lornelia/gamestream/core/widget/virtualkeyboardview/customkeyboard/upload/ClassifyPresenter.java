/*
 * Requests the category list for AppConfig.userName through the KeyboardRequestManager singleton
 * and shows the result on a ClassifyView. onCreate must run first, because it builds the one
 * listener every request uses. onDestroy cancels requests by that listener's text tag. Each answer
 * hides the loading view before anything else.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.upload;

import android.content.Context;

import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.KeyboardRequestManager;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.ClassifyListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ApiResponse;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ClassifyData;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract.KeyboardContract;

import java.util.List;

/**
 * Loads the store's categories.
 */
public class ClassifyPresenter {
    private final KeyboardContract.ClassifyView view;
    private ClassifyListener listener;

    public ClassifyPresenter(Context context, KeyboardContract.ClassifyView view) {
        this.view = view;
    }

    public void onCreate() {
        listener = new ClassifyListener() {
            @Override
            public void onSuccess(ApiResponse<List<ClassifyData>> response) {
                view.hideLoading();
                // A delivered response can still be a store-side failure, so its message is shown
                // as a toast and the list data is left untouched.
                if (!response.isSuccess()) {
                    view.showToast(response.getMsg());
                    return;
                }
                view.setData(response.getData());
            }

            @Override
            public void onFail(String error) {
                view.hideLoading();
                view.showToast(error);
            }
        };
    }

    /**
     * showLoading only decides whether the spinner appears; the listener hides it whatever the
     * outcome.
     */
    public void getClassifyData(boolean showLoading) {
        if (showLoading) {
            view.showLoding();
        }
        KeyboardRequestManager.getInstance().getClassifyList(AppConfig.userName, listener);
    }

    public void onDestroy() {
        KeyboardRequestManager.getInstance().cancelRequestByTag(String.valueOf(listener));
    }
}
