/*
 * Binds a list of hang-up time entries to rows, each showing the entry's content, its tip and a
 * selection mark, and passes row clicks to the listener as positions. The caller owns the list and
 * the selection state. It either changes one entry and passes it to notifyItem, or swaps the whole
 * list with setData. The adapter itself only redraws.
 */
package com.lornelia.gamestream.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.io.selecthunguptime.SelectHungUpTimeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the hang-up time list: the time, its tip and a mark on the chosen one.
 */
public class SelectHungUpTimeAdapter extends RecyclerView.Adapter<SelectHungUpTimeAdapter.Holder> {
    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Starts as an empty list, so getItemCount returns 0 and no rows bind until setData is called.
     */
    private List<SelectHungUpTimeBean> items = new ArrayList<>();

    public SelectHungUpTimeAdapter(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits the caller makes to it appear
     * only after a notify call; every row is rebound here.
     */
    public void setData(List<SelectHungUpTimeBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Replaces one entry and rebinds only that row. The position must lie inside the list, or
     * List.set throws.
     */
    public void notifyItem(int position, SelectHungUpTimeBean item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.dl_item_select_hung_up_time, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        SelectHungUpTimeBean item = items.get(position);
        holder.content.setText(item.getContent());
        holder.tip.setText(item.getTip());
        // INVISIBLE rather than GONE keeps the mark's space in the layout while it is hidden.
        holder.selected.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound one, so a row that moved
                // since binding reports where it is now. While the row is being removed this is
                // RecyclerView.NO_POSITION.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView tip;
        final View selected;

        Holder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.dl_hung_up_time_content);
            tip = (TextView) itemView.findViewById(R.id.dl_hung_up_time_tip);
            selected = itemView.findViewById(R.id.dl_hung_up_time_selected);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
