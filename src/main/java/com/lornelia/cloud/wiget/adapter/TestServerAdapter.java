package com.lornelia.cloud.wiget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevia.view.adapter.ItemListAdapter;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.TestServerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The servers of the delay test: title, queue and delay, the delay coloured by the thresholds
 * (up to excellent: green, up to medium: orange, above: red). A tap on a row goes to the listener;
 * the row carries its server under the tag_second tag.
 */
public class TestServerAdapter extends ItemListAdapter<TestServerInfo> {

    /**
     * Set on every bind and read back by the listener, so the listener gets the server shown in
     * the row.
     */
    private final OnItemClickListener2 listener;
    /**
     * Both start at Integer.MAX_VALUE, so until setThresholds runs every numeric delay is green.
     */
    private int excellent = Integer.MAX_VALUE;
    private int medium = Integer.MAX_VALUE;

    public TestServerAdapter(Context context, OnItemClickListener2 listener) {
        super(context, R.layout.item_test_server);
        this.listener = listener;
    }

    public void setThresholds(int excellent, int medium) {
        this.excellent = excellent;
        this.medium = medium;
        notifyDataSetChanged();
    }

    /** A sorted copy (by queue, then delay; see TestServerInfo), empty for null. */
    @SuppressWarnings("unchecked")
    public List<TestServerInfo> sortServers(List<TestServerInfo> servers) {
        List<TestServerInfo> sorted = servers == null ? new ArrayList<TestServerInfo>() : new ArrayList<>(servers);
        Collections.sort((List) sorted);
        return sorted;
    }

    /** Shows the delay measured for the server of that id (ServerPresenter hands the id). */
    public void updateServerInfo(String id, String delay) {
        // Updates every row with that id, not just the first. A null id matches rows whose id is
        // null. The list redraws even when nothing matched.
        for (TestServerInfo info : getItems()) {
            if (TextUtils.equals(info.getId(), id)) {
                info.setDelay(delay);
            }
        }
        notifyDataSetChanged();
    }

    public void showError(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void bindView(ViewHolder holder, TestServerInfo item, int position) {
        holder.findTextView(R.id.test_server_title).setText(item.getTitle());
        holder.findTextView(R.id.test_server_queue).setText(getContext().getString(R.string.test_server_queue,
                TextUtils.isEmpty(item.getFeequeue_num()) ? "-" : item.getFeequeue_num()));
        TextView delayView = holder.findTextView(R.id.test_server_delay);
        // An empty delay means the test is still running, so the row shows grey "testing" text.
        if (TextUtils.isEmpty(item.getDelay())) {
            delayView.setText(R.string.test_server_testing);
            delayView.setTextColor(0xFF888888);
        } else {
            // Any non-empty delay gets "ms" appended, even when it isn't a number.
            delayView.setText(item.getDelay() + "ms");
            delayView.setTextColor(delayColor(item.getDelay()));
        }
        holder.findView(R.id.test_server_row).setTag(R.id.tag_second, item);
        holder.setOnItemClickListener(R.id.test_server_row, listener);
    }

    /**
     * Both bounds are inclusive. With excellent 50 and medium 100: "50" is green, "100" is orange,
     * "101" is red. A delay that isn't an integer is red.
     */
    private int delayColor(String delay) {
        int value;
        try {
            value = Integer.parseInt(delay);
        } catch (NumberFormatException e) {
            return 0xFFE53935;
        }
        if (value <= excellent) {
            return 0xFF43A047;
        }
        return value <= medium ? 0xFFFB8C00 : 0xFFE53935;
    }
}
