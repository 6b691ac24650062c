/*
 * Sends delete and click-report requests for the message list and reports their outcome back to
 * the view as short prompts. The constructor registers the presenter with its view, and bind then
 * creates the API object and one result callback that every server delete shares. Deletes of type
 * "2" entries found in the map are handled through the local cache, while all others go to the
 * server. The view is held weakly and checked before each use, and unbind cancels whatever delete
 * and report calls are still held.
 */
package com.lornelia.cloud.app.message.fragment;

import android.text.TextUtils;

import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.IntResultCallback;
import com.lornelia.cloud.api.message.MessageApi;
import com.lornelia.cloud.bean.MessageBean;
import com.lornelia.cloud.core.mvp.View2;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.wiget.adapter.MessageItemAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * The type Message presenter.
 */
public class MessagePresenter implements MessageContract.Presenter {

    private MessageApi api;
    /**
     * Held weakly so the presenter does not keep the view reachable; every use goes through
     * isViewAttached first.
     */
    private WeakReference<MessageContract.MessageView> viewRef;
    /**
     * Holds only the latest server delete; each server-path deleteMessage replaces it, and unbind
     * cancels whichever one is held.
     */
    private retrofit2.Call deleteCall;
    private retrofit2.Call reportCall;
    private IntResultCallback callback;


    /**
     * Instantiates a new Message presenter.
     *
     * @param view the view
     */
    public MessagePresenter(MessageContract.MessageView view) {
        this.viewRef = new WeakReference<>(view);
        view.setPresenter(this);

    }

    @Override
    public View2 getView() {
        return viewRef.get();
    }

    @Override
    public void bind() {
        // bind must run before deleteMessage or reportClick, since both use the api created here.
        api = new MessageApi();
        initCallback();

    }

    private void initCallback() {
        callback = new IntResultCallback() {
            @Override
            public void onMessages(int code, String... messages) {
                // Results can arrive after the fragment is gone, so they are dropped once the view
                // is no longer reachable.
                if (!isViewAttached()) return;
                // Only the first message is shown; an empty array shows nothing.
                if (messages.length > 0) {
                    viewRef.get().setPromptTitle(messages[0]);
                }

            }

            @Override
            public void onResult(int code, boolean result, String desc) {
                if (!isViewAttached()) return;
                // Only a successful result shows its description; a failed one shows no prompt.
                if (result) {
                    viewRef.get().setPromptTitle(desc);
                }
            }
        };
    }

    @Override
    public void deleteMessage(int position, HashMap<Integer, MessageBean.DataBeanX> map, MessageItemAdapter adapter, List<MessageBean.DataBeanX> messages) {
        if (!isViewAttached()) return;
        // Example: position 3 holds a type "2" entry with a non-empty msgid, so it is removed from
        // the cache by msgid and index, row 3 is removed, and the success prompt shows.
        if (map != null && map.containsKey(position) && map.get(position).getMsg_type().equals("2")) {
            // With no msgid the cache cannot be addressed, so the row stays and only the failure
            // prompt shows.
            if (TextUtils.isEmpty(map.get(position).getMsgid()))
                viewRef.get().setPromptTitle(getStringRes(R.string.delete_msg_fail));
            else {
                AppCacheHelper.removePushMessage(map.get(position).getMsgid(), map.get(position).getIndex());
                adapter.removeMessage(position);
                viewRef.get().setPromptTitle(getStringRes(R.string.delete_msg_succed));
            }
        } else {
            // The id comes from the messages list, not the map, and the row is removed at once
            // without waiting for the server result.
            deleteCall = api.deleteMessage(messages.get(position).getMsgid(), callback);
            adapter.removeMessage(position);
        }

    }

    @Override
    public void reportClick(MessageBean.DataBeanX.DataBean data) {
        reportCall = api.reportMessageClick(data);
    }

    @Override
    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    private String getStringRes(int resId) {
        if (isViewAttached())
            return viewRef.get().getContext().getString(resId);
        return "";
    }

    @Override
    public void unbind() {
        if (deleteCall != null) deleteCall.cancel();
        if (reportCall != null) reportCall.cancel();

    }
}
