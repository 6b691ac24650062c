/*
 * Confirms and carries out a session restart. showRestartDialog stores the session fields, builds
 * the restart listener and shows a cancelable warning whose confirm sends the request. On success
 * the listener sets GameStreamFlags.timeLimitReached and points the confirm button at
 * finishAfterRestart. That closes the dialog, finishes the activity and can record the restart
 * time and count in preferences. Failures show an error prompt, and dismiss or cancel abort a
 * pending request through the listener's toString() tag.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lornelia.base.db.SPController;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnRestartSessionListener;
import com.lornelia.gamestream.core.io.sessionapp.RestartSessionRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamFlags;

/**
 * 重启窗口
 */
public class RestartSessionDialog extends PromptDialog {

	private String cid;
	private String cType;
	private String tourists;
	/**
	 * Rebuilt on every showRestartDialog call, because cancelRequest sets it to null.
	 */
	private OnRestartSessionListener restartListener;
	private Activity activity;
	private boolean recordRestart;//是否记录重启信息

	public RestartSessionDialog(@NonNull Activity context) {
		super(context);
		this.activity = context;
	}


	/**
	 * 展示重启对话框
	 *
	 * @param recordRestart 是否记录重启信息
	 */
	public void showRestartDialog(String cid, String cType, String tourists, String message,boolean recordRestart) {
		this.cid = cid;
		this.cType = cType;
		this.tourists = tourists;
		this.recordRestart = recordRestart;
		// Must run before the confirm click can fire, because the click passes restartListener to
		// SiteApi.
		initListener();
		setTitleText(getContext().getResources().getString(R.string.dl_tip));
		setContentText(TextUtils.isEmpty(message) ? getContext().getResources().getString(R.string.dl_tip_reset_could_pc) : message);
		show();
		showCancelButton(true);
		setCancelable(true);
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
				//重启请求
				SiteApi.getInstance().restartSession(RestartSessionDialog.this.cid, RestartSessionDialog.this.cType, RestartSessionDialog.this.tourists, restartListener);
				//重启前禁用对话框取消事件
				setCancelable(false);
				setContentText(RestartSessionDialog.this.getContext().getResources().getString(R.string.dl_reseting));
				changePromptType(PROGRESS_TYPE);
			}
		});
	}

	/**
	 * 重启监听
	 */
	private void initListener() {
		restartListener = new OnRestartSessionListener() {
			@Override
			public void onRestartSessionSuccess(RestartSessionRes res) {
				if (res != null && res.isSuccess()) {
					// After success the dialog stays non-cancelable, so the only way out is the
					// confirm button, which finishes the activity.
					RestartSessionDialog.this.setCancelable(false);
					if (!TextUtils.isEmpty(res.getMsg())) {
						setContentText(res.getMsg());
					} else {
						setContentText(getContext().getResources().getString(R.string.dl_restart_operate_tip));
					}
					//置标志
					GameStreamFlags.timeLimitReached = true;
					showCancelButton(false);
					changePromptType(SUCCESS_TYPE);
					setConfirmListener(new OnPromptClickListener() {
						@Override
						public void onClick(PromptDialog dialog) {
							finishAfterRestart();//关闭当前窗口
						}
					});
				} else {
					String defReason = RestartSessionDialog.this.getContext().getResources().getString(R.string.dl_the_server_is_busy);
					// Null responses and empty messages both fall back to the server-busy text.
					String reason = res != null && !TextUtils.isEmpty(res.getMsg()) ? res.getMsg() : defReason;
					showErrorTip(reason);
				}

			}

			@Override
			public void onRestartSessionFailed(DLFailLog log) {
				String exceptionMsg = DLException.getException(getContext(), log.getThrowable()).getExceptionMsg();
				showErrorTip(exceptionMsg);
			}
		};
	}

	/**
	 * 重启成功退出流
	 */
	private void finishAfterRestart() {
		dismissWithAnimation();
		// The dialog is dismissed first in every case; finish is skipped when the activity is
		// already finishing.
		if (!activity.isFinishing()) {
			activity.finish();
		}
		//记录上次的重启时间
		if(recordRestart) {
			// Example: with a stored count of 2 the count becomes 3, and the current epoch
			// milliseconds are stored as a string; an absent count starts from 0, so the first
			// recorded restart stores 1.
			SPController.getInstance().setStringValue("key_last_restart_time",System.currentTimeMillis()+"");
			//重启共计
			int restart = SPController.getInstance().getIntValue("key_restart_count",0);
			SPController.getInstance().setIntValue("key_restart_count",restart+1);
		}
	}

	/**
	 * 展示错误提醒
	 */
	private void showErrorTip(String message) {
		// An empty message becomes the server-busy text; with the cancel button hidden, confirm is
		// the only button and it just dismisses.
		String reason = TextUtils.isEmpty(message) ? getContext().getResources().getString(R.string.dl_the_server_is_busy) : message;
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
		// Both cancel and dismiss abort a pending restart request before the window closes.
		cancelRequest();
		super.cancel();
	}

	@Override
	public void dismiss() {
		cancelRequest();
		super.dismiss();
	}

	/**
	 * 取消重启请求
	 */
	private void cancelRequest() {
		// Cancels by the listener's toString() tag, then clears the field so repeated calls do
		// nothing further.
		if(restartListener != null){
			SiteApi.getInstance().cancelRequestByTag(restartListener.toString());
			restartListener = null;
		}
	}
}
