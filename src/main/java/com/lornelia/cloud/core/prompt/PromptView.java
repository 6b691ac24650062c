/*
 * Declares the dialog and loading-indicator calls a view exposes, so callers can show prompts,
 * messages and progress and reach its Context and PromptDialog without depending on the view's
 * class.
 */
package com.lornelia.cloud.core.prompt;

import android.content.Context;
import android.view.View;

import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

public interface PromptView {

    void showPrompt(String msg, View.OnClickListener clickListener );

    void showMessage(String msg);

    void showWarning(String msg);

    void showConfirm(String msg, View.OnClickListener clickListener);

    Context getContext();

    void dismissPrompt();

    void setPromptTitle(String title);

    PromptDialog getPromptDialog();

    void hideLoading();

    void showLoading(String msg);

    void hidePrompt();
}
