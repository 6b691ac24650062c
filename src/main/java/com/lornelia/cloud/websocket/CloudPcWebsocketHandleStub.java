/*
 * Handles text frames from the cloud-PC websocket: each message is parsed once to read its "type",
 * then parsed again with the payload class for that type. Most types are acknowledged with a
 * "confirm_msgid" frame and are either returned in a map keyed by type for registered listeners
 * or, when getListenerSize() is 0, kept in a field and shown as a system notification, with the
 * background flag and type recorded for later readers. Keep-alive works as a pair: handleConnect
 * sends "get_online", the reply sets the receive time, and needReconnect and checkConnectAlive
 * judge the connection from those two timestamps. A background wait-success message also starts a
 * 60-second timer that ends with a queue-timeout notification if no listener is registered by
 * then.
 */
package com.lornelia.cloud.websocket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.WebSocket;

import com.lornelia.base.communication.websocket.AbstractWebSocketHandleStub;
import com.lornelia.base.communication.websocket.WebSocketClientWrapper;
import com.lornelia.base.communication.websocket.WebSocketHelper;
import com.lornelia.base.components.AppInfo;
import com.lornelia.base.util.GsonHelper;
import com.lornelia.cloud.R;
import com.lornelia.cloud.app.appstarter.AppStarterActivity;
import com.lornelia.cloud.app.serviceinfo.ServiceInfoActivity;
import com.lornelia.cloud.bean.BenefitsBean;
import com.lornelia.cloud.bean.Connect.Meal;
import com.lornelia.cloud.bean.DataBeanMsg;
import com.lornelia.cloud.bean.MedalBaen;
import com.lornelia.cloud.data.io.user.DLUserInfo;
import com.lornelia.cloud.data.io.user.DLUserManager;
import com.lornelia.cloud.service.ServiceManager;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.websocket.DataBean.AutomaticQueueFailRes;
import com.lornelia.cloud.websocket.DataBean.AutomaticQueueRes;
import com.lornelia.cloud.websocket.DataBean.BaseBean;
import com.lornelia.cloud.websocket.DataBean.NotifyBean;
import com.lornelia.cloud.websocket.DataBean.WaitSucc;
import com.lornelia.gamestream.core.utils.GSLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okio.ByteString;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CloudPcWebsocketHandleStub extends AbstractWebSocketHandleStub {

	public static final String TAG = "CloudPcWebsocketHandleStub";

	// 服务下发--正在排队
	public static final String TYPE_QUEUEING = "queueing_order";
	// 微助排队成功
	public static final String TYPE_WAIT_SUCCESS = "push_single_queueing";
	// 排队超时
	public static final String TYPE_QUEUE_TIMEOUT = "queue_timeout";
	// 保持连接
	private static final String TYPE_KEEP_ALIVE = "get_online";
	// gamestream运行时消息
	private static final String TYPE_GAMESREAM_MSG = "flow_banner";
	// 游戏过期 Gamestream 进行提醒
	private static final String TYPE_TIME_GONE = "push_time_msg";
	// 余额不足 Gamestream 进行提醒
	private static final String TYPE_INSUFFICIENT_BAALNCE = "notify_user_charge";
	// 自动退币 开机排队成功
	public static final String TYPE_AUTOMATIC_QUEUE_SUCCESS = "server_is_ready";
	// 自动退币 开机排队超时，扣费失败
	public static final String TYPE_AUTOMATIC_QUEUE_TIMEOUT = "server_is_invalid";
	// 首页提醒，延期模式
	private static final String TYPE_CHANGE_PAY = "notify_user_delay";
	// 扣费失敗---进入无机时
	public static final String TYPE_DEDUCT_CHARGE_FAIL = "deduct_charge_fail";
	// 新手专享
	public static final String TYPE_NEW_USER_COUPON = "newUserCoupon";
	// 奖牌
	public static final String TYPE_HOME_PLAY = "homeplay";
	// 福利推送
	public static final String TYPE_HOME_BENEFITS = "benefits";
	// 消息中心
	private static final String TYPE_MESSAGE_CENTER = "message_center";

	// 保持连接的超时时间(毫秒)
	private static final int KEEP_ALIVE_TIME_OUT = 10000;

    // 重新开机的时候, 应用退到后台后收到开机完成的socket消息进行保存
   private Meal mRestartFinishMeal;
	/**
	 *
	 * 重新开机完成
	 */
	public static final String TYPE_RESTART_FINISH = "push_single_restart_finish";

	/**
	 * All notifications share this id, so each new one replaces whichever of them is still
	 * showing.
	 */
	private static final int NOTIFY_ID = 1019;
	// 获取到后台自动排队成功的信息
	private AutomaticQueueRes mAutomaticQueueSuccess;

    /**
     * Filled only when a restart-finish message arrives with no listener registered; it is never
     * cleared here, so it can hold an older message.
     */
    public Meal getRestartFinishMeal() {
        return mRestartFinishMeal;
    }

    /**
     * Set only by a background auto-queue success; like the other stored payloads it stays until
     * the next such message replaces it.
     */
    public AutomaticQueueRes getAutomaticQueueSuccess() {
        return mAutomaticQueueSuccess;
    }

    /**
     * Set only by a background auto-queue timeout; deduct-charge-fail messages, which parse into
     * the same class, do not write it.
     */
    public AutomaticQueueFailRes getAutomaticQueueTimeout() {
        return mAutomaticQueueTimeout;
    }

	// 获取到后台自动排队超时的信息
    private AutomaticQueueFailRes mAutomaticQueueTimeout;

	/**
	 * Holds the last type set by a background branch of preProcessMessage or by showNotification,
	 * including "queue_timeout" from the countdown.
	 */
	public String getRecMsgTypeInBackground() {
		return mRecMsgTypeInBackground;
	}

	// 连通主机倒计时
	private static final int WAIT_SUCCESS_COUNTDOWN_VALUE = 60;

	/**
	 * Created once on first use; for non-visitors sendKeepAliveMessage replaces it on every call
	 * with one built from the phone number.
	 */
	private DataBean.SendBean mKeepAliveBean;

    private WaitSucc mWaitSucBean; // 运行中等待成功消息bean

	// 排队超时后跳转自动排队页面需要用到productCode
    private String mTimeoutProductCode;

    /**
     * Both times are in milliseconds and stay 0 until the first send or the first "get_online"
     * reply.
     */
    private long mLastSendKeepAliveTime;// 最近一次发送socket 时间
    private long mLastReceiveKeepAliveTime; // 最近一次收到get_online返回数据的时间

    /**
     * Reset to 0 on each new connection and set by onClseInBackground, so a non-zero value means a
     * close has been seen since the last connect.
     */
    private int mCloseCode = 0;// 保存onClose的状态
    /**
     * Counts from 60 down to 0 once per second while the wait-success countdown runs, written from
     * the timer's thread.
     */
    private int mCountDownValue;
    private String mRecMsgTypeInBackground;

    private boolean mRecMsgInBackground; // 当前app收websocket消息的时候是否在后台
    /**
     * Lets the first stale check after start-up skip the disconnect and reconnect that later stale
     * checks do.
     */
    private boolean mIsFirstCheckKeepAlive = true;

    private Timer mCountdownTimer;
    private TimerTask mCountdownTimerTask;

    /**
     * True only while a countdown is running, strictly between 0 and 60: 0 before any start or
     * after the end, 60 only for the instant before the first tick.
     */
    public boolean getWaitSucNotifyFlag() {   // 等待成功的通知栏倒计时标志
		return mCountDownValue > 0 && mCountDownValue < WAIT_SUCCESS_COUNTDOWN_VALUE;
	}

    public WaitSucc getWaitSucBean() {
		return mWaitSucBean;
	}

    public void setRecMsgInBackground(boolean recMsgInBackground) {
        mRecMsgInBackground = recMsgInBackground;
    }

    public int getCountDownValue() {
		return mCountDownValue;
	}

    public boolean getRecMsgInBackground() {
		return mRecMsgInBackground;
	}

    public int getCloseCode() {
		return mCloseCode;
	}

	/**
	 * Compares the last send time with the last reply time; Math.abs makes the order irrelevant.
	 * Example: sent at 100000 ms, last reply at 85000 ms gives 15000 > 10000, so a reconnect is
	 * needed; a reply 2000 ms after the send gives false.
	 */
	public boolean needReconnect() {
		GSLog.info(TAG + " websocket keepAlive diffTime " + (mLastSendKeepAliveTime - mLastReceiveKeepAliveTime));
		return Math.abs(mLastSendKeepAliveTime - mLastReceiveKeepAliveTime) > CloudPcWebsocketHandleStub.KEEP_ALIVE_TIME_OUT;
    }

	/**
	 * Clears any close code left from the previous connection and sends "get_online" at once, so
	 * the send time refers to this connection.
	 */
	@Override
	public void handleConnect(WebSocket conn, Response handshake) {
		super.handleConnect(conn, handshake);
		mCloseCode = 0;
		sendKeepAliveMessage();
	}

	/**
	 * Visitors reuse the cached bean and only refresh its uname from the stored "tourists_uname";
	 * other users get a new bean built with the phone number, whose uname is then also set to that
	 * number. The send time is recorded afterwards whatever the send call does.
	 */
	public void sendKeepAliveMessage() {
        if (mKeepAliveBean == null) {
            mKeepAliveBean = new DataBean.SendBean(TYPE_KEEP_ALIVE, "", "0", "1");
        }

		if (UserUtil.getUserType().equals("visitor")) { // 如果是游客
			String touristsUname = (String) SpUtil.get(AppInfo.getContext(), "tourists_uname", "");
			mKeepAliveBean.getData().getmParams().setUname(touristsUname);
		} else {
			// UNAME , 注册用户为手机号
			String phoneNum = (String) SpUtil.get(AppInfo.getContext(), "UserPhoneNum", "");
			mKeepAliveBean = new DataBean.SendBean(TYPE_KEEP_ALIVE, phoneNum, "0", "1");
			mKeepAliveBean.getData().getmParams().setUname(phoneNum);
		}

		String keepAliveMsg = new Gson().toJson(mKeepAliveBean);
		WebSocketClientWrapper.getInstance().send(keepAliveMsg);
		mLastSendKeepAliveTime = System.currentTimeMillis();
	}

	/**
	 * Returns an empty map for an empty message, an unknown or missing type, a parse failure, or a
	 * type handled entirely here. Types that reach the UI are stored under their type constant;
	 * some store the whole DataBean, others only its payload, so readers must cast to match the
	 * case below.
	 */
	@Override
	public HashMap<String, Object> preProcessMessage(String message) {
		GSLog.info(TAG + " preProcessMessage: " + message);

		HashMap<String, Object> receiveMsgMaps = new HashMap<String, Object>();
		if(!TextUtils.isEmpty(message)) {
			try {
				// This first parse only reads the type; each case below parses the same string
				// again with its own payload type.
				DataBean dataBean = new Gson().fromJson(message, new TypeToken<DataBean<BaseBean>>() {}.getType());
				if(dataBean != null && !TextUtils.isEmpty(dataBean.getType())) {
					String dataType = dataBean.getType();
					GSLog.info(TAG + " ------dataType---->" + dataType);
					switch (dataType) {
                        // Queueing updates go to listeners as the whole DataBean and are not
                        // acknowledged.
                        case TYPE_QUEUEING:
                            receiveMsgMaps.put(TYPE_QUEUEING, new Gson().fromJson(message, new TypeToken<DataBean<DataBean.UserNum>>() {
                            }.getType()));
                            break;
                        // A reply to our keep-alive only refreshes the receive time that
                        // needReconnect and checkConnectAlive read; nothing is returned.
                        case TYPE_KEEP_ALIVE:
                            mLastReceiveKeepAliveTime = System.currentTimeMillis();
                            GSLog.info(TAG + " Receive get_online data.");
                            break;
                        // Stream banner messages are not acknowledged or returned; the raw JSON
                        // string is passed unchanged to the game-stream side through a local
                        // broadcast.
                        case TYPE_GAMESREAM_MSG:
                            Context applicationContext = AppInfo.getContext();
                            Intent intent = new Intent("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_ACTION")
                                    .putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_VALUE", message);
                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
                            break;
                        // These three types share one path: acknowledge, then tell the game-stream
                        // side through a local broadcast, with no map entry;
                        // sendNotifyToGameStream turns the type into the code it sends.
                        case TYPE_TIME_GONE:
                        case TYPE_CHANGE_PAY:
                        case TYPE_INSUFFICIENT_BAALNCE:
                            dataBean = new Gson().fromJson(message, new TypeToken<DataBean<NotifyBean>>() {
                            }.getType());
                            if (dataBean != null && dataBean.getData() != null) {
                                NotifyBean notifyBean = (NotifyBean) dataBean.getData();

                                // 发送留存消息
                                sendReceiveConfirmMsg(notifyBean.getMsgid());
                                sendNotifyToGameStream(dataBean.getType(), notifyBean);
                            }
                            break;
                        // The payload, not the whole object, is returned, and the stored "showDot"
                        // flag keeps the dot visible after the message is gone.
                        case TYPE_MESSAGE_CENTER:
                            GSLog.info(TAG + " Message Center.");
                            DataBean.MessageCenter messageCenter = new Gson().fromJson(message, DataBean.MessageCenter.class);
                            if (messageCenter != null && messageCenter.getData() != null) {
                                sendReceiveConfirmMsg(messageCenter.getMsgid());
                                // 小红点显示
                                receiveMsgMaps.put(TYPE_MESSAGE_CENTER, messageCenter.getData());
                                // The red-dot flag is stored, and the message is handed on as a push
                                // notice is: the home page lights the mine tab's dot and message icon.
                                SpUtil.put(AppInfo.getContext(), "showDot", true);
                                AppInfo.getContext().sendBroadcast(new Intent("com.lornelia.cloud.MESSAGE_RECEIVED_ACTION"));
                            }
                            break;
                        // Unlike the other notified types, restart-finish sends no
                        // acknowledgement, and in the foreground branch only the Meal payload goes
                        // into the map.
                        case TYPE_RESTART_FINISH:
                            dataBean = new Gson().fromJson(message, new TypeToken<DataBean<Meal>>() {
                            }.getType());
                            if (dataBean != null && dataBean.getData() != null) {
                                doVibrator();
                                if (getListenerSize() == 0) {
                                    // 不在界面中时，弹出通知提醒，点击后作全局的跳转
                                    mRestartFinishMeal = (Meal) dataBean.getData();
                                    showNotification(TYPE_RESTART_FINISH);
                                    mRecMsgInBackground = true;
                                    mRecMsgTypeInBackground = TYPE_RESTART_FINISH;
                                } else {
                                    // 在界面中时，取出数据交给对应界面处理
                                    receiveMsgMaps.put(TYPE_RESTART_FINISH, dataBean.getData());
                                    mRecMsgInBackground = false;
                                }
                            }
                            break;
                        // In either branch the acknowledgement is sent last, after the vibration
                        // and the notification or map entry.
                        case TYPE_AUTOMATIC_QUEUE_SUCCESS:
                            dataBean = GsonHelper.getGson().fromJson(message, new TypeToken<DataBean<AutomaticQueueRes>>() {
                            }.getType());
                            if (dataBean != null && dataBean.getData() != null) {
                                doVibrator();
                                if (getListenerSize() == 0) {
                                    // 不在界面中时，弹出通知提醒，点击后作全局的跳转
                                    mAutomaticQueueSuccess = (AutomaticQueueRes) dataBean.getData();
                                    showNotification(TYPE_AUTOMATIC_QUEUE_SUCCESS);
                                    mRecMsgInBackground = true;
                                    mRecMsgTypeInBackground = TYPE_AUTOMATIC_QUEUE_SUCCESS;
                                } else {
                                    // 在界面中时，取出数据交给对应界面处理
                                    receiveMsgMaps.put(TYPE_AUTOMATIC_QUEUE_SUCCESS, dataBean);
                                    mRecMsgInBackground = false;
                                }
                                sendReceiveConfirmMsg(((AutomaticQueueRes) dataBean.getData()).getMsgid());
                            }
                            break;
                        // Same shape as the success case: the payload is kept for later reading
                        // only when no listener is registered, otherwise the whole DataBean is
                        // returned.
                        case TYPE_AUTOMATIC_QUEUE_TIMEOUT:
                            dataBean = new Gson().fromJson(message, new TypeToken<DataBean<AutomaticQueueFailRes>>() {
                            }.getType());
                            if (dataBean != null && dataBean.getData() != null) {
                                doVibrator();
                                if (getListenerSize() == 0) {
                                    // 不在界面中时，弹出通知提醒，点击后作全局的跳转
                                    mAutomaticQueueTimeout = (AutomaticQueueFailRes) dataBean.getData();
                                    showNotification(TYPE_AUTOMATIC_QUEUE_TIMEOUT);
                                    mRecMsgInBackground = true;
                                    mRecMsgTypeInBackground = TYPE_AUTOMATIC_QUEUE_TIMEOUT;
                                } else {
                                    // 在界面中时，取出数据交给对应界面处理
                                    receiveMsgMaps.put(TYPE_AUTOMATIC_QUEUE_TIMEOUT, dataBean);
                                    mRecMsgInBackground = false;
                                }
                                sendReceiveConfirmMsg(((AutomaticQueueFailRes) dataBean.getData()).getMsgid());
                            }
                            break;
                        // Here the acknowledgement comes first. In the background branch the
                        // product code is saved for the queue-timeout notification's intent and
                        // the 60-second countdown starts; in the foreground nothing starts a
                        // countdown.
                        case TYPE_WAIT_SUCCESS:
                            dataBean = new Gson().fromJson(message, new TypeToken<DataBean<WaitSucc>>() {
                            }.getType());
                            if (dataBean != null && dataBean.getData() != null) {
                                sendReceiveConfirmMsg(((WaitSucc) dataBean.getData()).getMsgid());
                                doVibrator();
                                if (getListenerSize() == 0) {
                                    // 不在界面中时，弹出通知提醒，点击后作全局的跳转
                                    mWaitSucBean = (WaitSucc) dataBean.getData();
                                    showNotification(CloudPcWebsocketHandleStub.TYPE_WAIT_SUCCESS);
                                    mTimeoutProductCode = ((WaitSucc) dataBean.getData()).getProductcode();
                                    startCountDown();
                                    mRecMsgTypeInBackground = CloudPcWebsocketHandleStub.TYPE_WAIT_SUCCESS;
                                    mRecMsgInBackground = true;
                                } else {
                                    // 在界面中时，取出数据交给对应界面处理
                                    receiveMsgMaps.put(CloudPcWebsocketHandleStub.TYPE_WAIT_SUCCESS, dataBean);
                                    mRecMsgInBackground = false;
                                }
                            }
                            break;
                        // In the background only a notification is raised; unlike the timeout case
                        // the payload is not stored in a field.
                        case TYPE_DEDUCT_CHARGE_FAIL:
                            dataBean = new Gson().fromJson(message, new TypeToken<DataBean<AutomaticQueueFailRes>>() {
                            }.getType());
                            if (dataBean != null && dataBean.getData() != null) {
                                doVibrator();
                                if (getListenerSize() == 0) {
                                    // 不在界面中时，弹出通知提醒，点击后作全局的跳转
                                    showNotification(TYPE_DEDUCT_CHARGE_FAIL);
                                    mRecMsgInBackground = true;
                                    mRecMsgTypeInBackground = TYPE_DEDUCT_CHARGE_FAIL;
                                } else {
                                    // 在界面中时，取出数据交给对应界面处理
                                    receiveMsgMaps.put(TYPE_DEDUCT_CHARGE_FAIL, dataBean);
                                    mRecMsgInBackground = false;
                                }
                                sendReceiveConfirmMsg(((AutomaticQueueFailRes) dataBean.getData()).getMsgid());
                            }
                            break;
                        // Coupon messages have no vibration or notification; the whole parsed
                        // object is returned and acknowledged.
                        case TYPE_NEW_USER_COUPON:
                            DataBeanMsg data = new Gson().fromJson(message, new TypeToken<DataBeanMsg<DataBeanMsg.NewUserCoupon>>() {
                            }.getType());
                            if (data != null && data.getData() != null) {
                                receiveMsgMaps.put(TYPE_NEW_USER_COUPON, data);
                                sendReceiveConfirmMsg(data.getMsgid());
                            }
                            break;
                        // The picture URL is persisted so it is still available after this message
                        // is gone; a null URL leaves the stored value unchanged.
                        case TYPE_HOME_PLAY:
                            Gson gson = new Gson();
                            MedalBaen medalBaen = gson.fromJson(message, MedalBaen.class);
                            if (medalBaen != null && medalBaen.getData() != null) {
                                sendReceiveConfirmMsg(medalBaen.getMsgid());
                                receiveMsgMaps.put(TYPE_HOME_PLAY, medalBaen.getData());
                                String imageUrl = medalBaen.getData().getPic_url();
                                if (imageUrl != null) {
                                    SpUtil.put(AppInfo.getContext(), "medal_picture_url", imageUrl);
                                }
                                GSLog.info(TAG + " Websocket receiveHomePlay:" + medalBaen.getData());
                            }
                            break;
                        // Mirrors the medal case: acknowledge, return the payload and persist its
                        // image when present.
                        case TYPE_HOME_BENEFITS:
                            Gson benefitsGson = new Gson();
                            BenefitsBean benefitsBean = benefitsGson.fromJson(message, BenefitsBean.class);
                            if (benefitsBean != null && benefitsBean.getData() != null) {
                                sendReceiveConfirmMsg(benefitsBean.getMsgid());
                                receiveMsgMaps.put(TYPE_HOME_BENEFITS, benefitsBean.getData());
                                String advImage = benefitsBean.getData().getAdv_image();
                                if (advImage != null) {
                                    SpUtil.put(AppInfo.getContext(), "adv_image", advImage);
                                }
                                GSLog.info(TAG + " Websocket receiveHomeBenefits:" + benefitsBean.getData());
                            }
                            break;
                        default:
                            break;
                    }
				}
			} catch (Exception e) {
				// Any failure while parsing or handling is only logged; entries already put in the
				// map before the failure are still returned.
				GSLog.severe(TAG + " Exception: " + e.getMessage());
			}
		}
		return receiveMsgMaps;
	}

    /**
     * 开始开机排队倒计时
     */
    private void startCountDown() {
        // Cancelling any earlier timer and task means a new wait-success message restarts the
        // countdown from 60 instead of running two at once.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        if (mCountdownTimerTask != null) {
            mCountdownTimerTask.cancel();
            mCountdownTimerTask = null;
        }
        mCountDownValue = WAIT_SUCCESS_COUNTDOWN_VALUE;
        // The task runs on the timer's thread, so the field updates and the notification below
        // happen off the thread that handles messages.
        mCountdownTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The first run happens right away (delay 0), so the value reads 59 at once and
                // reaches 0 on the 60th run, about 59 seconds after the start.
                mCountDownValue--;
                GSLog.info(TAG + " mCountDownValue = " + mCountDownValue);
                if (mCountDownValue <= 0) {
                    mCountdownTimer.cancel();
                    mCountdownTimer = null;
                    mCountdownTimerTask.cancel();
                    mCountdownTimerTask = null;
                    // 连通主机60秒后结束倒计时, 如果程序在后台, 发出排队超时通知
                    if (getListenerSize() == 0) {
                        showNotification(TYPE_QUEUE_TIMEOUT);
                    }
                }
            }
        };

        // A daemon timer, so this thread by itself does not keep the process alive.
        mCountdownTimer = new Timer(true);
        mCountdownTimer.schedule(mCountdownTimerTask, 0, 1000);
    }

    /**
     * Picks the target screen and texts from the message type in tip and posts the notification
     * under NOTIFY_ID. A tip matching no branch below still posts a notification, but one with no
     * title, text or tap action.
     */
    private void showNotification(String tip) {
        NotificationManager notificationManager = (NotificationManager) AppInfo.getContext().getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Channel "1001" is created on Android 8.0 (API 26) and later, where notifications
            // need a channel; creating it again on later calls does not make a second channel.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel mChannel = new NotificationChannel("1001", getStr(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppInfo.getContext(), "1001");
            builder.setSmallIcon(R.mipmap.dalong_icon);
            // 1 is PRIORITY_HIGH for priority and DEFAULT_SOUND for the defaults.
            builder.setPriority(1);
            builder.setAutoCancel(true);
            builder.setDefaults(1);
            Intent notifyIntent;
            // 如果是排队超时
            if (TYPE_QUEUE_TIMEOUT.equals(tip)) {
                // 直接打开排队页面(加productCode)
                notifyIntent = new Intent(AppInfo.getContext(), ServiceInfoActivity.class);
                // The product code is both written to the activity's static field and passed as an
                // extra; it is the one saved by the last background wait-success message.
                ServiceInfoActivity.serviceId = mTimeoutProductCode;
                notifyIntent.putExtra(ServiceInfoActivity.SERVICE_ID_KEY, mTimeoutProductCode);
            // 连接成功或者重新开机完成
            } else {
                // 打开AppStarterActivity
                notifyIntent = new Intent(AppInfo.getContext(), AppStarterActivity.class);
                // The launcher action and category plus NEW_TASK make a tap start the app like a
                // launcher tap, not a specific screen.
                notifyIntent.setAction(Intent.ACTION_MAIN);
                notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes later notifications reuse the pending
            // intent for the same target and replace its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(AppInfo.getContext(), 0, notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Every notification also marks the message as received in the background, so the
            // countdown's timeout overwrites the recorded type with "queue_timeout".
            setRecMsgInBackground(true);
            mRecMsgTypeInBackground = tip;
            if (TYPE_WAIT_SUCCESS.equals(tip)) {
                builder.setContentTitle(getStr(R.string.wait_succ));
                builder.setContentText(getStr(R.string.connect_service_by_assist_success_tip));
                builder.setContentIntent(pendingIntent);
                builder.setTicker(getStr(R.string.wait_succ));
            } else if (TYPE_RESTART_FINISH.equals(tip)) {
                builder.setContentTitle(getStr(R.string.restart_finish_title));
                builder.setContentText(getStr(R.string.restart_finish_notify));
                builder.setContentIntent(pendingIntent);
                builder.setTicker(getStr(R.string.restart_finish_title));
            } else if (TYPE_AUTOMATIC_QUEUE_SUCCESS.equals(tip)) {
                builder.setContentTitle(getStr(R.string.wait_succ));
                builder.setContentText(getStr(R.string.connect_service_by_assist_success_tip));
                builder.setContentIntent(pendingIntent);
                builder.setTicker(getStr(R.string.wait_succ));
            } else if (TYPE_AUTOMATIC_QUEUE_TIMEOUT.equals(tip)) {
                builder.setContentTitle(getStr(R.string.service_has_been_logged_out));
                builder.setContentText(getStr(R.string.the_schedled_shutdown_has_arrived_and_the));
                builder.setContentIntent(pendingIntent);
                builder.setTicker(getStr(R.string.service_has_been_logged_out));
            } else if (TYPE_DEDUCT_CHARGE_FAIL.equals(tip)) {
                builder.setContentTitle(getStr(R.string.service_has_been_logged_out));
                builder.setContentText(getStr(R.string.insufficient_balance_service_has_been_cancelled));
                builder.setContentIntent(pendingIntent);
                builder.setTicker(getStr(R.string.service_has_been_logged_out));
            } else if (TYPE_QUEUE_TIMEOUT.equals(tip)) {
                builder.setContentTitle(getStr(R.string.service_queue_timeout));
                builder.setContentText(getStr(R.string.service_queue_timeout_tip));
                builder.setContentIntent(pendingIntent);
                builder.setTicker(getStr(R.string.service_has_been_logged_out));
            }
            Notification notification = builder.build();
            notificationManager.notify(NOTIFY_ID, notification);
        }
	}

    /**
     * Resource ids are positive, so a zero or negative id yields an empty string instead of a
     * lookup.
     */
    private String getStr(int id) {
        if (id <= 0) {// 防止传的id错误时，导致crash
            return "";
        }
        return AppInfo.getContext().getResources().getString(id);
    }

    /**
     * 发送余额变化提醒
	 */
	private void sendNotifyToGameStream(String dataBeanType, NotifyBean data) {
		// Maps the message type to the code the game-stream side expects: "push_time_msg" gives
		// "0", "notify_user_delay" gives "1", anything else, here "notify_user_charge", gives "2".
		String msgType;
		if (TYPE_TIME_GONE.equals(dataBeanType)) {
            msgType = "0";
		} else if (TYPE_CHANGE_PAY.equals(dataBeanType)) {
			msgType = "1";
		} else {
			msgType = "2";
		}

		Context applicationContext = AppInfo.getContext();

		Intent intent = new Intent("com.lornelia.gamestream.KEY_GAMESTREAM_BROADCAST_ACTION");
		intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_CID", data.getCid());
		intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_ACT_MSG", data.getMsg());
		intent.putExtra("com.lornelia.gamestream.KEY_GAMESTREAM_MSG_TYPE", msgType);
		LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
	}

	/**
	 * 发送websocket返回的数据留存数据
	 * msgid --> 每次收到websocket返回的消息中都会带上msgid
	 * @param msgid msgid
	 */
	private void sendReceiveConfirmMsg(String msgid) {
		// The acknowledgement echoes the received msgid in the third constructor slot, the one
		// that carries "0" in the keep-alive frame.
		DataBean.SendBean sendBean = new DataBean.SendBean("confirm_msgid", null, msgid, "1");
		String messageSend = new Gson().toJson(sendBean);
		WebSocketClientWrapper.getInstance().send(messageSend);
	}

    // 振动
    private void doVibrator() {
        Vibrator vibrator = (Vibrator) AppInfo.getContext().getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The pattern is: wait 100 ms, vibrate 10 ms, pause 100 ms, vibrate 500 ms; repeat
            // index -1 plays it once.
            vibrator.vibrate(new long[]{100, 10, 100, 500}, -1);
        }
    }

    /**
     * Binary frames are not handled and return null.
     */
    @Override
	public HashMap<String, Object> preProcessMessage(ByteString message) {
		return null;
	}

    /**
     * 监听onClose
     */
    @Override
    public HashMap<String, Object> onClseInBackground(int code) {
        // Only records the close code for getCloseCode; no reconnect happens here and the null
        // return adds nothing for listeners.
        GSLog.info(TAG + " ---onClseInBackground--> " + code);
        mCloseCode = code;
        return null;
    }

	/**
	 * 校验是否需要reconnect:
	 * 超过90秒未收到get_online的返回数据时重新连接
     */
    public void checkConnectAlive() {
        // Calls the connection stale when no "get_online" reply has arrived for more than 90
        // seconds; a receive time still at 0 always counts as stale. With an empty user name only
        // a log line is written.
        long curruntTime = System.currentTimeMillis();
        // Example: last reply at 1000000 ms and now 1095000 ms gives 95000 > 90000, so the check
        // is true.
        boolean checkNeedConnectResult = (curruntTime - mLastReceiveKeepAliveTime) > 90 * 1000;
        GSLog.info(TAG + " --checkNeedConnectResult--> "
                + checkNeedConnectResult);
        if(checkNeedConnectResult) {
            DLUserInfo userInfo = DLUserManager.getUserInfo();
            if (TextUtils.isEmpty(userInfo.getUserName())) {
                GSLog.info(TAG + " --userInfo.getUserName()--> "
                        + "isEmpty");
            } else {
                // The first stale check that has a user name only clears the flag; later ones
                // disconnect and reconnect with a URL built from the user name.
                if (mIsFirstCheckKeepAlive) {
                    mIsFirstCheckKeepAlive = false;
                } else {
                    WebSocketClientWrapper.getInstance().disConnect();
                    WebSocketClientWrapper.getInstance().connect(WebSocketHelper.getWsUrl(userInfo.getUserName(), "1"));
                }
                // Runs on every stale check that has a user name, including the first one that
                // skips the reconnect.
                ServiceManager.getInstance().keepAlive(AppInfo.getContext());
            }
        }
    }
}
