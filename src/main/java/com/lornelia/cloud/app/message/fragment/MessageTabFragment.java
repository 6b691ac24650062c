/*
 * Shows the message list in a RecyclerView and passes taps and long-presses to the presenter.
 * onCreateView binds the layout, then initViews builds the presenter, which sets itself on this
 * fragment through setPresenter, and wires the adapter and both item listeners. A long-press opens
 * a small dialog whose remove button asks the presenter to delete that row. A tap works out a
 * click event and type, reports the click for entries not in the map, and opens a web page when
 * the type is "1". onDestroy unbinds the presenter and closes any open dialog.
 */
package com.lornelia.cloud.app.message.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.bean.MessageBean;
import com.lornelia.cloud.core.base.BaseFragment;
import com.lornelia.cloud.util.SpaceItemDecoration2;
import com.lornelia.cloud.wiget.adapter.MessageItemAdapter;
import com.fennevia.util.DensityUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The type Message tab fragment.
 */
public class MessageTabFragment extends BaseFragment implements MessageContract.MessageView
        , MessageItemAdapter.OnItemClickListener2, MessageItemAdapter.OnItemLongClickListener {


    /**
     * Kept as fields, so a tap that assigns neither value reuses the event and type from the
     * previous tap.
     */
    private String clickEvent;
    private String clickType;
    private List<MessageBean.DataBeanX> messages;
    private AlertDialog deleteDialog;
    private TextView removeButton;
    private MessageContract.Presenter presenter;
    /**
     * The Recycler view.
     */
    @BindView(R.id.message_rv)
    RecyclerView mRecyclerView;
    private MessageItemAdapter adapter;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    private void initViews() {
        // The presenter constructor calls setPresenter on this fragment, so the presenter field is
        // set before any listener below can fire.
        new MessagePresenter(this).bind();
        adapter = new MessageItemAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration2(100));
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((MessageItemAdapter.OnItemClickListener2) this);
        adapter.setOnItemLongClickListener((MessageItemAdapter.OnItemLongClickListener) this);
    }


    /**
     * Sets messages.
     *
     * @param list the list
     */
    public void setMessages(List<MessageBean.DataBeanX> list) {
        this.messages = list;
        // Before onCreateView the adapter does not exist yet, so only the field is updated.
        if (adapter != null) {
            adapter.setMessages(this.messages);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Add message.
     *
     * @param msg the msg
     */
    public void addMessage(MessageBean.DataBeanX msg) {
        // Needs onCreateView to have run, because the adapter is created there.
        adapter.insertMessage(0, msg);
    }

    @Override
    public void onItemLongClick(View v, final int position, final HashMap<Integer, MessageBean.DataBeanX> map) {
        deleteDialog = new AlertDialog.Builder(getContext()).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_remove_message, null);
        removeButton = (TextView) view.findViewById(R.id.remove);
        // Shown before setContentView so that the custom layout replaces the content AlertDialog
        // installs when it is shown.
        deleteDialog.show();
        deleteDialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = deleteDialog.getWindow().getAttributes();
        deleteDialog.getWindow().setGravity(Gravity.CENTER);
        // Fixes the dialog at 230 by 90 dp, converted to pixels for this device.
        layoutParams.width = DensityUtil.dp2px(getContext(), 230.f);
        layoutParams.height = DensityUtil.dp2px(getContext(), 90.f);
        deleteDialog.getWindow().setAttributes(layoutParams);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // Uses the position and map captured at long-press time, together with the current
                // messages list.
                presenter.deleteMessage(position, map, adapter, messages);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, HashMap<Integer, MessageBean.DataBeanX> map) {
        // A type "2" entry in the map supplies its own event and type and is not reported; without
        // a map entry, the messages list supplies them and the click is reported.
        if (map != null && map.get(position) != null) {
            if (map.get(position).getMsg_type().equals("2")) {
                clickEvent = map.get(position).getData().getClick_event();
                clickType = map.get(position).getData().getClick_type();
            }
        } else {
            clickEvent = messages.get(position).getData().getClick_event();
            clickType = messages.get(position).getData().getClick_type();
            presenter.reportClick(messages.get(position).getData());
        }
        // Only type "1" opens a page, and the page title always comes from the messages list at
        // this position, even when the event came from the map.
        if ("1".equals(clickType)) {
            WebViewActivity.openPageChecked(getActivity(), messages.get(position).getData().getTitle(), clickEvent);
        }
    }


    @Override
    public void setPresenter(MessageContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPromptTitle(String msg) {
        // Empty text is skipped, for example the empty string the presenter returns when its view
        // is gone.
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null if onCreateView never ran.
        if (presenter != null) {
            presenter.unbind();
        }
        // Dismissed here so that a dialog left open does not outlive the fragment.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }
}
