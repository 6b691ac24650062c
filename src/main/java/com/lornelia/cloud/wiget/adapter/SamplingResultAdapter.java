package com.lornelia.cloud.wiget.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennevia.view.adapter.HeaderFooterRecyclerAdapter;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.UploadSamplingNetworkInfo;
import com.lornelia.cloud.bean.UseServiceInfo;

/**
 * The network sampling result: the item labels (strings) each with its value from the sampling
 * result that is added after them, in label order: network type, gateway ping, gateway packet
 * loss, server delay, server ping, server packet loss, target server ping; then the sampled
 * service's title.
 */
public class SamplingResultAdapter extends HeaderFooterRecyclerAdapter<Object> {

    public SamplingResultAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_sampling_result);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, Object item, int position) {
        String text;
        if (item instanceof UploadSamplingNetworkInfo.SamplingResult) {
            text = ((UploadSamplingNetworkInfo.SamplingResult) item).getTitle();
        } else {
            // A label's position is the index of its value, so labels must come first and in the
            // order of values below. A label at position 7 or later shows without a value.
            String value = valueAt(position);
            // A full-width colon joins label and value. With no result in the list, the label
            // shows alone.
            text = value == null ? String.valueOf(item) : item + "：" + value;
        }
        holder.findTextView(R.id.sampling_result_text).setText(text);
    }

    private String valueAt(int index) {
        UploadSamplingNetworkInfo.SamplingResult result = null;
        // Takes the last SamplingResult in the list, scanning the whole list on every bind.
        for (Object item : getItems()) {
            if (item instanceof UploadSamplingNetworkInfo.SamplingResult) {
                result = (UploadSamplingNetworkInfo.SamplingResult) item;
            }
        }
        if (result == null) {
            return null;
        }
        String[] values = {result.getNetType(), result.getGateWayPing(), result.getGateWayPacketLoss(),
                result.getServerDelay(), result.getServerPing(), result.getServerPacketLoss(),
                result.getTargetServerPing()};
        return index < values.length ? values[index] : null;
    }

    /** Even gaps between and around the cells of a grid of spanCount columns. */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;
        private final int spacing;

        public SpacingDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            // Each column splits spacing across its two sides so all gaps match. With spanCount 3
            // and spacing 30, left/right are 30/10, 20/20 and 10/30, giving 30 between cells and
            // 30 at both edges.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top gap; every row gets one below.
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        }
    }

    /** The services to choose from for sampling, one row each. */
    public static class ServiceListAdapter extends HeaderFooterRecyclerAdapter<UseServiceInfo.DataBean> {

        public ServiceListAdapter(RecyclerView recyclerView) {
            // Reuses the sampling result row layout.
            super(recyclerView, R.layout.item_sampling_result);
        }

        @Override
        public void bindItem(RecyclerViewHolder holder, UseServiceInfo.DataBean item, int position) {
            holder.findTextView(R.id.sampling_result_text).setText(item.getTitle());
        }
    }
}
