package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.upload;

import android.content.Context;

import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.KeyboardRequestManager;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract.KeyboardContract;

/**
 * Searches the store by keyword within a category, page by page; the found keyboards are shown
 * as the user's own lists are.
 */
public class SearchKeyboardPresenter extends MyKeyboardPresenter {

    public SearchKeyboardPresenter(Context context, KeyboardContract.SearchView view) {
        super(context, view);
    }

    /**
     * Results reach the same listener as the own lists, so they end in view.setData and are
     * cancelled in onDestroy. The page is sent as a string.
     */
    public void getSearchData(String keyWord, String type, int page, boolean showLoading) {
        startLoading(showLoading);
        KeyboardRequestManager.getInstance().getSearchKeyboards(type, keyWord, String.valueOf(page),
                AppConfig.userName, listener);
    }
}
