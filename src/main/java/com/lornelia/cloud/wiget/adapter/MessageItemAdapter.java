/*
 * Shows message beans in a RecyclerView with two row layouts: rows whose data has no image URL use
 * a text-only layout, and the rest use a layout with an image. getItemViewType and
 * onBindViewHolder apply the same empty-URL test, so each holder cast during binding matches the
 * holder made in onCreateViewHolder. While binding, rows of message type "2" are kept in a map
 * keyed by position, and both click listeners receive that map with the tapped position. Listeners
 * must be set before rows are bound, because binding only attaches them when they are non-null.
 */
package com.lornelia.cloud.wiget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.MessageBean;
import com.lornelia.cloud.util.ImageLoader;
import com.lornelia.cloud.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表adapter
 */

public class MessageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MessageBean.DataBeanX> messages;
    /**
     * Maps adapter position to message for rows of type "2". Entries change only as rows are
     * bound, so the map reflects the positions bound most recently.
     */
    private HashMap<Integer, MessageBean.DataBeanX> specialMessages;
    private int TYPE_TEXT = 0;
    private int TYPE_MIXTURE = 1;
    private OnItemClickListener2 itemClickListener = null;
    private OnItemLongClickListener itemLongClickListener = null;
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("MM-dd  HH:mm");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private Context context;
    /**
     * Shared scratch value, rewritten on every bind before it is put into that row's time view.
     */
    private String timeText;


    public MessageItemAdapter(Context context) {
        this.context = context;
        messages = new ArrayList<>();
        specialMessages = new HashMap<>();
    }

    /**
     * A null list clears the current one. Otherwise the given list is kept as is, not copied, so
     * insertMessage and removeMessage change the caller's list too.
     */
    public void setMessages(List<MessageBean.DataBeanX> messages) {
        if(messages == null) {
            this.messages.clear();
            notifyDataSetChanged();
            return;
        }
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty treats null and zero length alike, so both give TYPE_TEXT.
        if (TextUtils.isEmpty(messages.get(position).getData().getImage_url())) {
            return TYPE_TEXT;
        } else {
            return TYPE_MIXTURE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(context).inflate(R.layout.message_text_item, parent, false);
            viewHolder = new MessageItemAdapter.TextViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.message_mixture_item, parent, false);
            viewHolder = new MixtureViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (messages == null || messages.size() == 0) {
            return;
        }

        MessageBean.DataBeanX dataBeanX = messages.get(position);

        // Only "2" messages are recorded, each under the position it is bound at now.
        if (dataBeanX.getMsg_type().equals("2")) {
            if (specialMessages == null) {
                specialMessages = new HashMap<>();
            }
            specialMessages.put(position, dataBeanX);
        } else if (specialMessages != null) {
            // Drops any entry left at this position by a type "2" message bound there earlier,
            // since holders and positions are reused.
            specialMessages.remove(position);
        }

        if(itemClickListener != null) {
            // The listener field is read at click time, but the handler is only attached here if a
            // listener was set before this bind. The captured position is the one at bind time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v,position,specialMessages);
                }
            });
        }

        if(itemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(v,position,specialMessages);
                    // Returning true consumes the long press, so the click handler does not also
                    // fire.
                    return true;
                }
            });
        }

        String image_url = dataBeanX.getData().getImage_url();
        try {
            // ctime is in seconds, and multiplying by 1000 gives milliseconds for Date; for
            // example, 1500000000 becomes 1500000000000.
            long ctime = Long.parseLong(dataBeanX.getCtime() + "") * 1000;
            int isThissDay = TimeUtils.getDayOfMonthDiff(false, ctime);
            Date date = new Date(ctime);

            // A day difference of 0 shows only the clock time as "HH:mm". Any other value puts
            // month and day in front.
            if (isThissDay == 0) {
                timeText = timeFormat.format(Long.valueOf(ctime));
            } else {
                timeText = fullDateFormat.format(date);
            }

            if (!TextUtils.isEmpty(image_url)) {
                ImageView iv = ((MixtureViewHolder) viewHolder).messageContentImage;
                ImageLoader.loadImage(context, iv, image_url);
                ((MixtureViewHolder) viewHolder).messageContent.setText(dataBeanX.getData().getContent());
                ((MixtureViewHolder) viewHolder).messageTime.setText(timeText + "");
                ((MixtureViewHolder) viewHolder).messageTitle.setText(dataBeanX.getData().getTitle());
            } else {
                ((TextViewHolder) viewHolder).messageContent_.setText(dataBeanX.getData().getContent());
                ((TextViewHolder) viewHolder).messageTime_.setText(timeText + "");
                ((TextViewHolder) viewHolder).messageTitle_.setText(dataBeanX.getData().getTitle());
            }
        } catch (Exception e) {
            // A failure inside the try, such as a ctime that does not parse as a long, is printed
            // and the rest of this row's binding is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    // 插入一条数据,并有动画效果
    public void insertMessage(int position, MessageBean.DataBeanX dateBean) {
        // Positions from the insert point to the end shift by one, so they are rebound. For
        // example, with 5 items, inserting at 2 leaves 6 and rebinds 4 rows, positions 2 to 5.
        messages.add(position, dateBean);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, messages.size() - position);
    }

    // 删除一条数据
    public void removeMessage(int position) {
        messages.remove(position);
        // 通知系统这个位置的数据被移除了（同时就有了删除的动画效果）
        notifyItemRemoved(position);
        // 刷新被删除数据，以及其后面的数据
        notifyItemRangeChanged(position, getItemCount());
    }


    /**
     * Holder for rows with an image, bound through ButterKnife to the views of
     * message_mixture_item.
     */
    class MixtureViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.message_item_layout)
        LinearLayout mLayout;
        @BindView(R.id.message_content_image)
        ImageView messageContentImage;
        @BindView(R.id.message_title)
        TextView messageTitle;
        @BindView(R.id.message_content)
        TextView messageContent;
        @BindView(R.id.message_time)
        TextView messageTime;

        MixtureViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.message_title_)
        TextView messageTitle_;
        @BindView(R.id.message_content_)
        TextView messageContent_;
        @BindView(R.id.message_time_)
        TextView messageTime_;
        @BindView(R.id.message_item_layout_)
        LinearLayout mLayout;

        TextViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the clicked position together with the shared map of type "2" messages, where the
     * listener can look that position up.
     */
    public interface OnItemClickListener2 {
        void onItemClick(View v, int position, HashMap<Integer, MessageBean.DataBeanX> specialMessages);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position, HashMap<Integer, MessageBean.DataBeanX> specialMessages);
    }

}
