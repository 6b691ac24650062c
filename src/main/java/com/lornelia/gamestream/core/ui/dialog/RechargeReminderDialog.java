/*
 * Shows a warning prompt asking the user to recharge; confirming sends an explicit recharge
 * broadcast and closes the prompt, and cancelling only closes it.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * 去充值对话框
 */
public class RechargeReminderDialog extends PromptDialog {

	public RechargeReminderDialog(@NonNull Context context) {
		super(context);
	}

	/**
	 * 显示去充值提醒对话框
	 */
	public void showRemindTheRechargeDialog(String msg) {
		//默认充值提示
		String def = String.format(getContext().getResources().getString(R.string.dl_tip_to_recharge), SPController.getInstance().getString("key_sdk_payment_currency", getContext().getResources().getString(R.string.dl_cloud_beans)));
		setContentText(TextUtils.isEmpty(msg) ? def : msg);
		showCancelButton(true);
		show();
		changePromptType(WARNING_TYPE);
		setConfirmListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				Intent intent = new Intent("AppReceiver_Action_ReCharge");
				// The key_is_sdk flag, which counts as false when absent, picks which of two
				// receiver class names the explicit intent targets.
				boolean issdk = SPController.getInstance().getBooleanValue("key_is_sdk", false);
				if (!issdk) {
					intent.setComponent(new ComponentName(RechargeReminderDialog.this.getContext(), "com.lornelia.cloud.receiver.AppBroadCastReceiver"));
				} else {
					intent.setComponent(new ComponentName(RechargeReminderDialog.this.getContext(), "com.lornelia.cloudpcsdk.cloudpc.reveiver.AppBroadCastReceiver"));
				}
				RechargeReminderDialog.this.getContext().sendBroadcast(intent);
				dismissWithAnimation();
			}
		});
		setCancelClickListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				dismissWithAnimation();
			}
		});
	}

}
