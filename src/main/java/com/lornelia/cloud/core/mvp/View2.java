package com.lornelia.cloud.core.mvp;

import android.view.View;

/**
 * A screen that also shows prompts, warnings, confirms and loading (the PromptView calls).
 */
public interface View2<P> extends BaseView<P> {

    void showMessage(String msg);

    void showLoading(String msg);

    void showPrompt(String msg, View.OnClickListener clickListener);

    void showConfirm(String msg, View.OnClickListener clickListener);

    void showWarning(String msg);

    void setPromptTitle(String title);

    void dismissPrompt();

    void hidePrompt();
}
