package com.lornelia.dlbaselib.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A row of a BaseQuickAdapter; finds its child views once and keeps them.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id is stored as null, so it reads as not found and is looked up again on
            // every call.
            views.put(viewId, view);
        }
        return view;
    }
}
