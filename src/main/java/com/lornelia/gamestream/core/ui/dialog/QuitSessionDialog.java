/*
 * Drives the quit flow for a streaming session inside one prompt dialog. showQuitSessionDialog
 * copies the session fields from the GStreamApp, shows a progress prompt and asks SiteApi for a
 * quit tip. The tip callback either shows a confirmation text or quits at once through
 * quitSession. The quit callback then dismisses, broadcasts the result and finishes the host
 * activity, or shows an error. Both listeners are rebuilt on each show by initListeners and also
 * act as request tags, so dismiss and cancel can abort whatever request is still pending.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.db.SPController;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnGetQuitSessionTipListener;
import com.lornelia.gamestream.core.api.listener.OnQuitSessionAppListener;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionAppRes;
import com.lornelia.gamestream.core.io.sessionapp.QuitSessionTipRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

/**
 * 退出会话窗口
 */
public class QuitSessionDialog extends PromptDialog {

	/**
	 * Created in initListeners and set to null once its request tag is cancelled, so it has to be
	 * rebuilt before each show.
	 */
	private OnGetQuitSessionTipListener tipListener;
	private String cid;
	private String cType;
	private String tourists;
	private String userName;
	private OnQuitSessionAppListener quitListener;
	/**
	 * Delay value passed in by the caller; a positive value is posted to the server, and the value
	 * is always put into the quit broadcast.
	 */
	private int quitDelay;
	private String host;
	/**
	 * Kept apart from the dialog context so the quit success path can check isFinishing and finish
	 * the screen.
	 */
	private Activity activity;
	private String adUrl;
	private String adPicUrl;

	public QuitSessionDialog(@NonNull Activity context) {
		super(context);
		this.activity = context;
	}

	/**
	 * 展示退出对话框
	 *
	 * @param quitDelay 延迟时间
	 */
	public void showQuitSessionDialog(GStreamApp app, int quitDelay) {
		// The listeners must exist before the tip request below is issued, because that request
		// receives tipListener; this also recreates them after an earlier dismiss or cancel
		// cleared them.
		initListeners();
		this.cid = app.getCid();
		this.cType = app.getcType();
		this.tourists = app.getTourists();
		this.userName = app.getUserName();
		this.quitDelay = quitDelay;
		this.host = app.getHost();
		this.adUrl = app.getAdUrl();
		this.adPicUrl = app.getAdPicUrl();
		setTitleText(getContext().getResources().getString(R.string.dl_tip));
		setContentText(getContext().getResources().getString(R.string.dl_loading));
		// PROGRESS_TYPE is used whenever a request is in flight, alongside the loading text.
		changePromptType(PROGRESS_TYPE);
		// 请求过程中禁用取消
		setCancelable(false);
		//获取退出会话tip
		SiteApi.getInstance().getQuitSessionTip(cid,cType,tourists,tipListener);
		//展示提示框
		show();
	}

	/**
	 * 初始化监听
	 */
	private void initListeners() {
		tipListener = new OnGetQuitSessionTipListener() {
			@Override
			public void onQuitSessionTipSuccess(QuitSessionTipRes res) {
				// A successful tip response first posts the quit delay and then picks the text; an
				// empty message skips the confirmation and quits directly.
				if(res.isSuccess()) {
					postQuitDelay();
					if(!TextUtils.isEmpty(res.getMsg())){
						//如果是内充模式
						if(SPController.getInstance().getBooleanValue("key_whether_internal_recharge",true)){
							showQuitTip(res.getMsg());
						}else {
							//如果是外充模式
							QuitSessionTipRes.QuitSessionTipResponse data = res.getData();
							if(data != null) {
								int type = data.getType();
								if(type == 1) {//如果是体验
									showQuitTip(getContext().getResources().getString(R.string.dl_tip_experience_quiting_tip_template));
								}else if(type == 2) {//如果是付费
									// Example: a refund of 5 with a stored ratio of 10 is
									// formatted as 50 followed by the currency name; with no ratio
									// stored, the default of 1 keeps the raw amount.
									int ratio = SPController.getInstance().getIntValue("key_sdk_payment_conversion_ratio",1);
									String string = getContext().getResources().getString(R.string.dl_tip_payment_quiting_tip_template);
									String defCurrency = getContext().getResources().getString(R.string.dl_cloud_beans);
									String currency = SPController.getInstance().getString("key_sdk_payment_currency",defCurrency);
									String message;
									// If the template and its arguments do not match,
									// String.format throws, and the dialog quits directly instead
									// of showing a tip.
									try {
										message = String.format(string,data.getLeftTime(),data.getRefundMoney() *ratio, currency);
									}catch (Exception e) {
										quitSession();
										return;
									}
									showQuitTip(message);
								}else {
									quitSession();
								}
							}else {
								quitSession();
							}
						}
					}else {
						quitSession();
					}

				} else {
					// An unsuccessful tip response leaves the user at a cancelable warning, and no
					// quit request is sent.
					setContentText(getContext().getResources().getString(R.string.dl_the_server_is_busy));
					setCancelable(true);
					changePromptType(WARNING_TYPE);
				}
			}

			@Override
			public void onQuitSessionTipFailed(DLFailLog log) {
				// Transport failures show the exception text that DLException maps from the
				// throwable, and the confirm button only closes the dialog.
				setTitle(QuitSessionDialog.this.getContext().getResources().getString(R.string.dl_tip));
				String exceptionMsg = DLException.getException(getContext(), log.getThrowable()).getExceptionMsg();
				setContentText(exceptionMsg);
				setCancelable(true);
				changePromptType(WARNING_TYPE);
				setConfirmListener(new OnPromptClickListener() {
					@Override
					public void onClick(PromptDialog dialog) {
						dismissWithAnimation();
					}
				});
			}
		};

		//退出会话监听
		quitListener = new OnQuitSessionAppListener() {
			@Override
			public void onQuitSessionAppSuccess(QuitSessionAppRes res) {
				// A null or unsuccessful response falls through to the error tip, which uses the
				// server message when there is one.
				if(res != null && res.isSuccess()) {
					dismissWithAnimation();
					// The broadcast and finish are skipped when the activity is already finishing;
					// the dialog is dismissed in either case.
					if (!activity.isFinishing()){
						Intent intent = new Intent("com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION");
						// The intent is explicit, addressed to a receiver class by name. It
						// carries the ad click URL, ad image URL and quit delay, plus the response
						// data when that is present.
						intent.setComponent(new ComponentName(getContext(), "com.lornelia.cloud.receiver.AppBroadCastReceiver"));
						intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_AD_CLICK_URL",adUrl);
						intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_AD_IMG_URL",adPicUrl);
						intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSSION_DELEY",quitDelay);
						if(res.getData() != null) {
							intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_QUIT_SESSION_USE_DATA",res.getData());
						}
						activity.sendBroadcast(intent);
						activity.finish();
					}
				} else {
					String defReason = getContext().getResources().getString(R.string.dl_the_server_is_busy);
					String reason =  res != null && !TextUtils.isEmpty(res.getMsg()) ? res.getMsg() : defReason;
					showErrorTip(reason);

				}
			}

			@Override
			public void onQuitSessionAppFailed(DLFailLog log) {
				String exceptionMsg = DLException.getException(getContext(), log.getThrowable()).getExceptionMsg();
				showErrorTip(exceptionMsg);
			}
		};

	}

	/**
	 * 退出会话
	 */
	private void quitSession(){
		// Shown while the quit request runs, on the paths that need no user confirmation.
		setContentText(getContext().getResources().getString(R.string.dl_log_off));
		SiteApi.getInstance().quitSessionApp(cid, cType, tourists, quitListener);
		changePromptType(PROGRESS_TYPE);
	}

	/**
	 * 退出提醒
	 */
	private void showQuitTip(String tip){
		//展示tip
		setContentText(tip);
		// Makes the prompt a cancelable normal dialog with a cancel button, which then waits for
		// the user to confirm the quit.
		showCancelButton(true);
		setConfirmListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				dismissWithAnimation();
			}
		});
		// Confirming sends the quit request with the same session fields and returns the dialog to
		// the progress state until quitListener answers.
		setConfirmListener(new OnPromptClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				//点击确认退出
				SiteApi.getInstance().quitSessionApp(cid, cType, tourists, quitListener);
				setContentText(getContext().getResources().getString(R.string.dl_log_off));
				changePromptType(PROGRESS_TYPE);
			}
		});
		setCancelable(true);
		changePromptType(NORMAL_TYPE);

	}

	/**
	 * 展示错误提醒
	 */
	private void showErrorTip(String message) {
		// An empty message falls back to the server-busy text; the cancel button is hidden, so
		// only confirm, which dismisses, remains.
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
	public void dismiss() {
		// Pending tip and quit requests are cancelled before the window itself is dismissed.
		cancelRequests();
		super.dismiss();
	}

	/**
	 * 取消请求
	 */
	private void cancelRequests() {
		// Each listener's toString() serves as the request tag; the field is nulled afterwards, so
		// a repeated call sends no second cancel.
		if(quitListener != null){
			SiteApi.getInstance().cancelRequestByTag(quitListener.toString());
			quitListener = null;
		}
		if(tipListener != null){
			SiteApi.getInstance().cancelRequestByTag(tipListener.toString());
			tipListener = null;
		}
	}

	/**
	 * 取消
	 */
	@Override
	public void cancel() {
		// Runs the same cleanup as dismiss, for the cancel path such as the back key when the
		// dialog is cancelable.
		cancelRequests();
		super.cancel();
	}


	/**
	 * Sends the delay with no listener, so its outcome is ignored; a zero or negative delay sends
	 * nothing.
	 */
	private void postQuitDelay() {
		//延迟时间
		if(quitDelay >0) {
			SiteApi.getInstance().postDelayTime(userName,host,String.valueOf(quitDelay),null);
		}
	}
}
