/*
 * Requests pages of the user's own or collected keyboards for AppConfig.userName and shows them on
 * a MineView. One ListListener answers every list, including the searches SearchKeyboardPresenter
 * sends through the package-visible field, so each list is handled the same way. onCreate must run
 * before any request, because it builds that listener and registers with EventBus, through which
 * changed KeyboardConfigNew objects reach refreshSelected. onDestroy undoes both steps and cancels
 * requests by the listener's text tag.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.upload;

import android.content.Context;

import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.KeyboardRequestManager;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.CollectKeyboardsListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.MyKeyboardListListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.SearchKeyboardsListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ApiResponse;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract.KeyboardContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Loads the user's own and collected keyboards, page by page.
 */
public class MyKeyboardPresenter {
    private final KeyboardContract.MineView view;
    /**
     * Package-visible so SearchKeyboardPresenter can send its requests to this same listener.
     */
    ListListener listener;

    public MyKeyboardPresenter(Context context, KeyboardContract.MineView view) {
        this.view = view;
    }

    public void onCreate() {
        listener = new ListListener();
        EventBus.getDefault().register(this);
    }

    /**
     * A keyboard liked or collected in the panel: the list shows its new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardChanged(KeyboardConfigNew config) {
        view.refreshSelected(config);
    }

    /**
     * Every keyboard list (own, collected, searched) answers the same way.
     */
    class ListListener implements MyKeyboardListListener, CollectKeyboardsListener, SearchKeyboardsListener {
        @Override
        public void onSuccess(ApiResponse<List<KeyboardConfigNew>> response) {
            view.hideLoading();
            // A non-success response is treated like a failed page load, with no message shown.
            if (response.isSuccess()) {
                view.setData(response.getData());
            } else {
                view.loadMoreFail();
            }
        }

        @Override
        public void onFail(String error) {
            view.hideLoading();
            view.loadMoreFail();
        }
    }

    /**
     * Only the spinner is optional; the listener calls hideLoading on every answer, even when the
     * spinner was never shown.
     */
    void startLoading(boolean showLoading) {
        if (showLoading) {
            view.showLoading();
        }
    }

    /**
     * The own-keyboards request takes the page as text, e.g. 2 becomes "2", while the collected
     * request takes it as an int.
     */
    public void getMyKeyboards(int page, boolean showLoading) {
        startLoading(showLoading);
        KeyboardRequestManager.getInstance().getMyKeyboardList(AppConfig.userName, String.valueOf(page), listener);
    }

    public void getCollectKeyboards(int page, boolean showLoading) {
        startLoading(showLoading);
        KeyboardRequestManager.getInstance().getCollectKeyboards(AppConfig.userName, page, listener);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        KeyboardRequestManager.getInstance().cancelRequestByTag(String.valueOf(listener));
    }
}
