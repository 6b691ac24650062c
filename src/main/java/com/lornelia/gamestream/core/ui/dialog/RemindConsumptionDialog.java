/*
 * Asks the user to confirm a consumption for a session, then sends the consumption request through
 * SiteApi and shows the result in the same prompt. The cid and cType are stored at show time and
 * read by the confirm click. The listener is rebuilt on each show, and its toString() tag is used
 * to cancel a pending request when the dialog is dismissed or cancelled.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnConsumptionByVolumeListener;
import com.lornelia.gamestream.core.io.sessionapp.ConsumptionByVolumeRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * 提醒消费窗口
 */
public class RemindConsumptionDialog extends PromptDialog {

	private String cid;
	private String cType;
	private OnConsumptionByVolumeListener consumptionListener;

	public RemindConsumptionDialog(@NonNull Context context) {
		super(context);
	}


	/**
	 * 提醒消费窗口
	 */
	public void showToMindConsumptionDialog(String cid, String cType, String message) {
		// A second call while the dialog is visible is ignored, so the stored cid, cType and
		// listener of the open prompt are not replaced.
		if(this.isShowing()) {
			return;
		}
		this.cid = cid;
		this.cType = cType;
		initListener();
		setTitleText(getContext().getString(R.string.dl_tip));
		setContentText(TextUtils.isEmpty(message) ? getContext().getString(R.string.dl_tip_to_remind_consumption) : message);
		show();
		showCancelButton(true);
		changePromptType(WARNING_TYPE);
		setCancelClickListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				dismissWithAnimation();
			}
		});
		setConfirmListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				// The request is sent first; the dialog then becomes non-cancelable and shows
				// progress until the listener answers.
				SiteApi.getInstance().consumpionByVolume(RemindConsumptionDialog.this.cid,RemindConsumptionDialog.this.cType,consumptionListener);
				RemindConsumptionDialog.this.setCancelable(false);
				setContentText(RemindConsumptionDialog.this.getContext().getResources().getString(R.string.dl_loading));
				changePromptType(PROGRESS_TYPE);
			}
		});
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		consumptionListener = new OnConsumptionByVolumeListener() {
			@Override
			public void onConsumptionByVolumeSuccess(ConsumptionByVolumeRes res) {
				// A null response reaches the error tip as null, which becomes the server-busy
				// text.
				if(res == null) {
					showErrorTip(null);
				} else if(res.isSuccess()) {
					// On success the server message is shown, or a default converted text when the
					// message is empty, with a single confirm button that dismisses.
					setContentText(TextUtils.isEmpty(res.getMsg()) ? getContext().getResources().getString(R.string.dl_has_been_convert_consumption) : res.getMsg());
					showCancelButton(false);
					changePromptType(SUCCESS_TYPE);
					setConfirmListener(new OnPromptClickListener() {
						@Override
						public void onClick(PromptDialog dialog) {
							dismissWithAnimation();
						}
					});
				} else {
					showErrorTip(res.getMsg());
				}
			}

			@Override
			public void onConsumptionByVolumeFailed(DLFailLog log) {
				String exceptionMsg = DLException.getException(getContext(), log.getThrowable()).getExceptionMsg();
				showErrorTip(exceptionMsg);
			}
		};
	}

	/**
	 * 展示错误提醒
	 *
	 * @param reason 错误提示
	 */
	private void showErrorTip(String reason) {
		// Empty reasons, null included, fall back to the server-busy text; the cancel button is
		// hidden and confirm only dismisses.
		setContentText(TextUtils.isEmpty(reason) ? getContext().getResources().getString(R.string.dl_the_server_is_busy) : reason);
		setConfirmListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				dismissWithAnimation();
			}
		});
		showCancelButton(false);
		changePromptType(ERROR_TYPE);
	}

	/**
	 * 取消
	 */
	@Override
	public void cancel() {
		cancelRequest();
		super.cancel();
	}

	@Override
	public void dismiss() {
		cancelRequest();
		super.dismiss();
	}

	/**
	 * 取消请求
	 */
	private void cancelRequest() {
		// Cancels by the listener's toString() tag and clears the field, so calling both cancel
		// and dismiss issues only one cancel.
		if(consumptionListener != null) {
			SiteApi.getInstance().cancelRequestByTag(consumptionListener.toString());
			consumptionListener = null;
		}
	}

}
