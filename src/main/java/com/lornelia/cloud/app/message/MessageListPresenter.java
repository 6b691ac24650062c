/*
 * Gathers server messages and cached push notifications into two tab lists and drives a two-tab
 * view through a weakly held view reference. bind must run first: it creates the API, the loading
 * dialog, the lists and the callback that fetchMessages hands to the API. Each server reply is
 * split by msg_type, sorted newest first and pushed into the fragments supplied by the view's
 * adapter, which are cached for showLatestPush. onTabChanged marks a tab's messages as seen, and
 * unbind posts those ids as read before cancelling the pending call.
 */
package com.lornelia.cloud.app.message;

import android.text.TextUtils;

import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.MessageCallback;
import com.lornelia.cloud.api.message.MessageApi;
import com.lornelia.cloud.app.message.fragment.MessageTabFragment;
import com.lornelia.cloud.bean.MessageBean;
import com.lornelia.cloud.bean.PushMessage;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.fennevia.util.DensityUtil;
import com.fennevia.util.NetUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class MessageListPresenter implements MessageContract.Presenter {

    /**
     * Held weakly so the presenter does not keep a closed view alive; each callback checks
     * isViewAttached first.
     */
    private WeakReference<MessageContract.View2> viewRef;
    private MessageApi messageApi;
    private LoadingDialog progressDialog;
    private MessageCallback callback;
    /**
     * Kept so that unbind can cancel an unfinished request.
     */
    private Call call;

    /**
     * Cached by refreshTabs; both stay null until the first reply or error arrives, so
     * showLatestPush adds nothing before then.
     */
    private MessageTabFragment firstFragment;
    private MessageTabFragment secondFragment;

    private List<MessageBean.DataBeanX> firstList;
    private List<MessageBean.DataBeanX> secondList;

    private boolean firstDirty = false;
    private boolean secondDirty = false;

    /**
     * Filled alongside the server lists in onMessage; sendReadIds posts only these ids, so push
     * messages added to firstList are not included.
     */
    private ArrayList<String> firstIds;
    private ArrayList<String> secondIds;
    /**
     * Makes the unread dot and tab label appear at most once per presenter, on the first unread
     * tab-1 message.
     */
    boolean dotPending = true;

    public MessageListPresenter(MessageContract.View2 view) {
        viewRef = new WeakReference<>(view);
        // Registers this presenter with the view so the view can call back into it.
        view.setPresenter(this);
    }

    @Override
    public com.lornelia.cloud.core.mvp.View2 getView() {
        return viewRef.get();
    }

    @Override
    public void bind() {
        // Needs an attached view for the dialog context; if fetchMessages ran before bind,
        // progressDialog and callback would still be null.
        messageApi = new MessageApi();
        progressDialog = new LoadingDialog(viewRef.get().getContext());

        firstList = new ArrayList<>();
        secondList = new ArrayList<>();

        firstIds = new ArrayList<>();
        secondIds = new ArrayList<>();

        createCallback();
    }

    private void createCallback() {
        callback = new MessageCallback() {
            @Override
            public void onMessage(final MessageBean messageCenterBean) {
                if (isViewAttached()) {
                    dismissDialog();
                    if (messageCenterBean != null && messageCenterBean.getData() != null) {
                        for (int i = 0; i < messageCenterBean.getData().size(); i++) {
                            MessageBean.DataBeanX bean = messageCenterBean.getData().get(i);
                            // Type "1" goes to tab 0 and every other type to tab 1; each id is
                            // recorded in the same order, for sendReadIds.
                            if (bean.getMsg_type().equals("1")) {
                                firstList.add(messageCenterBean.getData().get(i));
                                firstIds.add(bean.getMsgid());
                            } else {
                                secondList.add(messageCenterBean.getData().get(i));
                                secondIds.add(bean.getMsgid());

                                // Only tab-1 messages with read == 0 raise the dot; tab-0 messages
                                // never do.
                                if (messageCenterBean.getData().get(i).getRead() == 0) {
                                    if(dotPending) {
                                        dotPending = false;
                                        viewRef.get().showTabDot(1);
                                        // The px150 dimension is converted to dp and passed as the
                                        // label width, with a height of 0.
                                        int sizePix = DensityUtil.pxToDp(viewRef.get().getContext(), viewRef.get().getContext().getResources().getDimensionPixelSize(R.dimen.px150));
                                        viewRef.get().showTabMsg(1, sizePix, 0);
                                    }
                                }
                            }
                        }
                    }
                    // Runs even when the reply has no data, so the tabs still receive whatever the
                    // lists already hold.
                    refreshTabs();
                }
            }

            @Override
            public void onResult(boolean isSucc, String msg) {
                if (isViewAttached()) {
                    dismissDialog();
                    // Errors also dismiss the dialog and refresh, so the tabs show the lists as
                    // they stand.
                    refreshTabs();
                }
            }
        };
    }

    @Override
    public void showLatestPush() {
        List<PushMessage> pushMessages = AppCacheHelper.getPushMessages();
        // Does nothing when the cache is null or empty, when toMessageBean rejects the push, or
        // when refreshTabs has not yet cached tab 0.
        if (pushMessages != null && pushMessages.size() > 0) {
            PushMessage pushMessage = pushMessages.get(0);
            // Only the newest cached push is added, with its index 0.
            MessageBean.DataBeanX messageBean = toMessageBean(pushMessage, 0);
            if (messageBean == null)
                return;
            if (firstFragment != null) {
                firstFragment.addMessage(messageBean);
            }
        }
    }

    @Override
    public void loadPushMessages() {
        // Appends each accepted push to tab 0's list, using its cache position as the index. The
        // fragments see these messages through refreshTabs, which runs on the next reply or error.
        List<PushMessage> pushMessages = AppCacheHelper.getPushMessages();
        if (pushMessages != null) {
            List<MessageBean.DataBeanX> beans = new ArrayList<>();
            for (int i = 0; i < pushMessages.size(); i++) {
                PushMessage pushMessage = pushMessages.get(i);
                MessageBean.DataBeanX messageBean = toMessageBean(pushMessage, i);
                if (messageBean != null)
                    beans.add(messageBean);
            }
            firstList.addAll(beans);
        }
    }

    /**
     * Returns null unless the push is a broadcast ("no") or a unicast ("yes") whose message id
     * equals the user's push tag. Because && binds tighter than ||, either case is enough.
     */
    private MessageBean.DataBeanX toMessageBean(PushMessage pushMessage, int i) {
        MessageBean.DataBeanX messageBean = null;
        if (pushMessage.getStrUnicast().equals("yes") && pushMessage.getStrMsgId().equals(UserUtil.getPushTag())
                || pushMessage.getStrUnicast().equals("no")) {
            String time = pushMessage.getStrTime();
            String title = pushMessage.getStrTitle();
            String content = pushMessage.getStrContent();
            String type = pushMessage.getStrAction();
            String url = pushMessage.getStrActionParam();
            messageBean = new MessageBean.DataBeanX();
            MessageBean.DataBeanX.DataBean dataBean = new MessageBean.DataBeanX.DataBean();
            dataBean.setContent(content);
            dataBean.setTitle(title);
            // Only web actions with a non-empty parameter become clickable, with click type "1"
            // and the parameter as the event.
            if (!TextUtils.isEmpty(url) && type.equals("web")) {
                dataBean.setClick_type("1");
                dataBean.setClick_event(url);
            }
            try {
                if (!TextUtils.isEmpty(time)) {
                    // Values with "." or ":" are treated as formatted text and reduced to a digit
                    // string. The first 4 digits are the year; after trimming them and the last 2
                    // characters, the first 8 digits are read as MMddHHmm. Other values are taken
                    // as epoch seconds.
                    if (time.contains(".") || time.contains(":")) {
                        SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // For input shaped YYYY.MM.DD hh:mm:ss the two replaces leave 14 digits.
                        // The year takes the first 4, the substring keeps the next 8 for MMddhhmm,
                        // and the rebuilt text is parsed in the default time zone and then divided
                        // by 1000.
                        time = time.replaceAll("[\\\\s_.\\\\/:]", "");
                        time = time.replaceAll(" ", "");
                        String year = time.substring(0, 4);
                        time = time.substring(4, time.length() - 2);
                        String month = (String) time.subSequence(0, 2);
                        String day = (String) time.subSequence(2, 4);
                        String hour = (String) time.subSequence(4, 6);
                        String min = time.substring(6, 8);
                        String dateTime = year + "-" + month + "-" + day + " " + hour + ":" + min;
                        long lastLongMsg = inputSdf.parse(dateTime).getTime() / 1000L;
                        time = "" + lastLongMsg;
                        messageBean.setCtime(Integer.valueOf(time));
                    } else {
                        // Plain values must be a decimal integer; anything else throws
                        // NumberFormatException.
                        time = "" + time;
                        messageBean.setCtime(Integer.valueOf(time));
                    }
                }
            } catch (Exception es) {
                // Any parse or substring failure is only printed; the bean is still returned,
                // without its ctime set here.
                es.printStackTrace();
            }
            messageBean.setData(dataBean);
            // Every bean built from a push gets msg_type "2" and the push's id, even though both
            // callers place it in tab 0.
            messageBean.setMsg_type("2");
            messageBean.setMsgid("" + pushMessage.getmId());
            messageBean.setIndex(i);
        }
        return messageBean;
    }

    @Override
    public void fetchMessages() {
        if (isViewAttached()) {
            // Without a network the view only gets a prompt title; no dialog is shown and no
            // request is started.
            if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
                viewRef.get().setPromptTitle(getStringOrEmpty(R.string.net_err));
                return;
            }
            progressDialog.show();
            call = messageApi.getMessageCenter(callback);
        }
    }

    @Override
    public void onTabChanged(int flag) {
        // Flag 0 or 1 marks that tab's messages as seen if its list is non-empty; other values are
        // ignored. The mark stays until sendReadIds clears it.
        if (flag == 0) {
            if (firstList != null && firstList.size() > 0)
                firstDirty = true;
        } else if (flag == 1) {
            if (secondList != null && secondList.size() > 0)
                secondDirty = true;
        }
    }

    /**
     * Joins the ids of each dirty tab with commas, tab 0 first. For example, firstIds [4, 7] and
     * secondIds [9] with both tabs dirty give "4,7,9". Nothing is sent when no tab is dirty or the
     * dirty tabs have no ids.
     */
    private void sendReadIds() {
        String ids = "";
        if (firstDirty) {
            for (int i = 0; i < firstIds.size(); i++) {
                if (TextUtils.isEmpty(ids))
                    ids = ids + firstIds.get(i);
                else ids = ids + "," + firstIds.get(i);
            }
            firstDirty = false;
        }
        if (secondDirty) {
            for (int s = 0; s < secondIds.size(); s++) {
                if (TextUtils.isEmpty(ids))
                    ids = ids + secondIds.get(s);
                else ids = ids + "," + secondIds.get(s);
            }
            secondDirty = false;
        }
        if (!TextUtils.isEmpty(ids))
            messageApi.markMessageRead(ids);
    }

    private void refreshTabs() {
        // The adapter creates and caches fragments lazily, so these calls also build them if the
        // pager has not.
        firstFragment = (MessageTabFragment) viewRef.get().getAdapter().getItem(0);
        secondFragment = (MessageTabFragment) viewRef.get().getAdapter().getItem(1);

        // Sorted newest first, with untimed messages last.
        Collections.sort(firstList, new MessageTimeComparator());
        Collections.sort(secondList, new MessageTimeComparator());

        if (firstFragment != null)
            firstFragment.setMessages(firstList);
        if (secondFragment != null)
            secondFragment.setMessages(secondList);
    }

    @Override
    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    private String getStringOrEmpty(int id) {
        return isViewAttached() ? viewRef.get().getContext().getString(id) : "";
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void unbind() {
        // Read ids are posted before the call is cancelled, so tabs viewed in this session are
        // reported even while a request is pending.
        sendReadIds();
        dismissDialog();
        if (call != null)
            call.cancel();
    }
}
