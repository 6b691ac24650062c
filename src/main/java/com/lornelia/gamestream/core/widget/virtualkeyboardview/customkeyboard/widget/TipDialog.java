/*
 * Wraps PromptDialog as a confirm-or-cancel prompt. showTipDialog sets a fixed title and the given
 * message, shows it with a cancel button, and reports the choice to an optional TipCallback.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

public class TipDialog extends PromptDialog{
	private TipCallback callback;
	private Context context;
	public TipDialog(@NonNull Context context, TipCallback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
	}
	public void showTipDialog(String title){
		setTitleText(getContext().getResources().getString(R.string.dl_tip));
		setContentText(title);
		show();
		showCancelButton(true);
		setCancelable(true);
		// Cancel notifies the callback before dismissing, and confirm dismisses first; a null
		// callback just closes the dialog.
		setCancelClickListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				if(callback != null)
					callback.onCancel();
				dismissWithAnimation();
			}
		});
		setConfirmListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				dismissWithAnimation();
				if(callback != null)
					callback.onConfim();
			}
		});

	}
	/**
	 * Receives the choice; only one method is called each time a button is pressed.
	 */
	public interface TipCallback{
		public void onCancel();
		public void onConfim();
	}
}
