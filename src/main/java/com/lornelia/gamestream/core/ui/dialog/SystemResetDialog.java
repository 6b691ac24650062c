/*
 * Confirms and carries out a system reset for a session. showSystemReset stores cid and cType,
 * builds the reset listener and shows a cancelable prompt whose confirm sends the reset request. A
 * successful response closes the dialog and finishes the activity. Null, unsuccessful or failed
 * responses show an error prompt with a single closing button, and dismiss or cancel abort a
 * pending request by the listener's toString() tag.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnSystemResetSessionListener;
import com.lornelia.gamestream.core.io.sessionapp.SystemResetSessionRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * 重置系统窗口
 */
public class SystemResetDialog extends PromptDialog {

	private String cid;
	/**
	 * Recreated in each showSystemReset call, because cancelRequest clears it.
	 */
	private OnSystemResetSessionListener resetListener;
	private String cType;
	private Activity activity;

	public SystemResetDialog(@NonNull Activity context) {
		super(context);
		this.activity = context;
	}

	/**
	 * 重置弹出框
	 */
	public void showSystemReset(String cid, String cType, String message) {
		this.cid = cid;
		this.cType = cType;
		//初始化监听
		initListener();
		setTitleText(getContext().getResources().getString(R.string.dl_tip));
		// 重置前用户可以取消
		setCancelable(true);
		setContentText(TextUtils.isEmpty(message) ? getContext().getResources().getString(R.string.dl_tip_system_reset_logout_could_pc) : message);
		showCancelButton(true);
		show();
		changePromptType(NORMAL_TYPE);
		setCancelClickListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				dismissWithAnimation();
			}
		});
		setConfirmListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				// Cancelling is disabled before the request is sent, so the back key cannot leave
				// the progress state while the reset runs.
				setCancelable(false);
				//系统重置请求
				SiteApi.getInstance().systemResetSession(SystemResetDialog.this.cid,SystemResetDialog.this.cType,SystemResetDialog.this.resetListener);
				setContentText(SystemResetDialog.this.getContext().getResources().getString(R.string.dl_system_reseting));
				changePromptType(PROGRESS_TYPE);
			}
		});
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		resetListener = new OnSystemResetSessionListener() {
			@Override
			public void onSystemResetSessionSuccess(SystemResetSessionRes res) {
				// Success closes the prompt and finishes the activity, unless the activity is
				// already finishing.
				if(res != null && res.isSuccess()) {
					dismissWithAnimation();
					if (!activity.isFinishing()){
						activity.finish();
					}
				} else {
					String defReason = getContext().getResources().getString(R.string.dl_the_server_is_busy);
					// A null response or an empty message falls back to the server-busy text.
					String reason = res != null && !TextUtils.isEmpty(res.getMsg()) ? res.getMsg() : defReason;
					showErrorTip(reason);
				}
			}

			@Override
			public void onSystemResetSessionFailed(DLFailLog log) {
				// Transport failures show the text that DLException maps from the throwable.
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
		//如果提示为空，则用服务器忙的String
		reason = TextUtils.isEmpty(reason) ? getContext().getResources().getString(R.string.dl_the_server_is_busy) : reason;
		showCancelButton(false);
		setContentText(reason);
		changePromptType(ERROR_TYPE);
		setConfirmListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				dismissWithAnimation();
			}
		});
	}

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
		// Cancels by the listener's toString() tag and clears the field, so cancel followed by
		// dismiss sends only one cancel.
		if(resetListener != null ) {
			SiteApi.getInstance().cancelRequestByTag(resetListener.toString());
			resetListener = null;
		}
	}

}
