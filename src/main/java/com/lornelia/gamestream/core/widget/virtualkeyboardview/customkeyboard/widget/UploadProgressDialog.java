/*
 * A progress prompt that shows the loading text and is set not cancelable, so the code that shows
 * it must also dismiss it when saving ends.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget;

import android.content.Context;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * Shown while a custom keyboard is being saved.
 */
public class UploadProgressDialog extends PromptDialog {

    public UploadProgressDialog(Context context) {
        super(context, PROGRESS_TYPE);
        setContentText(context.getString(R.string.dl_loading));
        setCancelable(false);
    }
}
