/*
 * Shows a blocking notice that can be closed only by its confirm button, which dismisses the
 * dialog and finishes the given activity.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

public class StopUsingDialog extends PromptDialog {


	public StopUsingDialog(@NonNull Context context) {
		super(context);
	}

	/**
	 * 停止使用窗口
	 */
	public void showStopUsingDialog(Activity activity, String message) {
		setContentText(TextUtils.isEmpty(message) ? getContext().getResources().getString(R.string.dl_tip_stop_using) : message);
		// Outside touches and the back key are both disabled, so the confirm button is the only
		// exit.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		show();
		setConfirmListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				dismissWithAnimation();
				activity.finish();
			}
		});
	}
}
