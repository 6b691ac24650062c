package com.lornelia.cloud.wiget.adapter;

import android.content.Context;

import com.fennevia.view.adapter.ItemListAdapter;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.ServiceInfoFun;

/**
 * The functions of a service page, one row each; a tap on a row goes to the listener.
 */
public class FunctionAdapter extends ItemListAdapter<ServiceInfoFun> {

    private final OnItemClickListener2 listener;

    public FunctionAdapter(Context context, OnItemClickListener2 listener) {
        super(context, R.layout.item_service_function);
        this.listener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, ServiceInfoFun item, int position) {
        holder.findTextView(R.id.service_function_title).setText(item.getTitle());
        // Registered on each row's title view and set again every time the row is bound.
        holder.setOnItemClickListener(R.id.service_function_title, listener);
    }
}
