/*
 * Asks whether to toggle the mouse mode and reads GameStreamActivity.mouseCaptured to choose the
 * prompt text; confirming reports the opposite value to the listener and closes the dialog.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;

/**
 * 切换鼠标模式窗口
 */
public class SwitchMouseModeDialog extends PromptDialog {

	private OnSwitchMouseModeListener mouseModeListener;

	public SwitchMouseModeDialog(Context context, OnSwitchMouseModeListener listener) {
		super(context);
		this.mouseModeListener = listener;
	}

	/**
	 * 展示切换鼠标模式
	 */
	public void showSwitchMouseModeDialog() {
		setTitleText(getContext().getResources().getString(R.string.dl_tip));
		// When the mouse is captured the text offers the 2D mode, otherwise it offers the 3D mode.
		setContentText(GameStreamActivity.mouseCaptured ? getContext().getResources().getString(R.string.dl_switch_to_2d_mouse_mode) : getContext().getResources().getString(R.string.dl_switch_to_3d_mouse_mode));
		setConfirmListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				if (mouseModeListener != null) {
					// Passes the inverted state, for example false when the mouse is currently
					// captured; with a null listener the dialog just closes.
					mouseModeListener.onSwicthMouseMode(!GameStreamActivity.mouseCaptured);
				}
				dismissWithAnimation();
			}
		});
		setCancelClickListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				dismissWithAnimation();
			}
		});
		show();
		showCancelButton(true);
	}

	/**
	 * Callback that receives the capture state the user asked to switch to.
	 */
	public interface OnSwitchMouseModeListener {
		void onSwicthMouseMode(boolean mouseCaptured);
	}

}
