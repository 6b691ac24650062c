package com.lornelia.cloud.wiget.dialog;

import android.content.Context;

import com.lornelia.cloud.R;

/**
 * Tells the user that this edition takes no payments in the app.
 */
public class TipDialog extends MessageDialog {

    public TipDialog(Context context) {
        super(context);
        // The text is fixed here; callers only show the dialog.
        setMessage(context.getString(R.string.tip_no_recharge));
    }
}
