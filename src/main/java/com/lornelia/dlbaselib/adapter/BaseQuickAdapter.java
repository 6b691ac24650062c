/*
 * Keeps one data list plus an optional footer row. hasLoadMoreRow decides whether the footer
 * exists, and getItemCount, getItemViewType and the notify calls all follow it, so the footer
 * always sits at position data.size(). Loading is driven by binding: when the footer is bound in
 * the default status it switches to loading and posts onLoadMoreRequested. The caller then answers
 * with loadMoreComplete, loadMoreEnd or loadMoreFail, each of which rebinds the footer. setNewData
 * resets paging, and disableLoadMoreIfNotFullPage removes the footer when a page is short.
 */
package com.lornelia.dlbaselib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over one list with one row layout: subclasses bind a row in convert().
 * Rows report clicks; with a load-more view and listener, a footer row asks for the next page
 * when it comes into view, and shows loading, failed (tap to retry) or the end.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * Footer states: default means the next bind sends a request, loading means one is pending,
     * fail waits for a tap, and end shows the last-page view.
     */
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    /**
     * View type of the footer; rows use 0, so this only has to differ from that.
     */
    private static final int LOADING_VIEW = 0x00000222;

    private final int layoutResId;
    /**
     * Held by reference: setNewData stores the caller's list itself and getData hands it out, so
     * outside changes need a notify call.
     */
    private List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    private LoadMoreView loadMoreView;
    /**
     * Rows per page for disableLoadMoreIfNotFullPage; it is 0 until setLoadMoreView, so before
     * then that check never disables the footer.
     */
    private int pageSize;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Used only to post the load request out of the bind pass.
     */
    private RecyclerView recyclerView;
    private boolean loadMoreEnabled;
    private int loadMoreStatus = STATUS_DEFAULT;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(K holder, T item);

    @SuppressWarnings("unchecked")
    public static <E> List<E> cast(List<?> list) {
        return (List<E>) list;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        // Paging restarts with new data: once a listener is set, a footer removed by an earlier
        // short page comes back.
        if (onLoadMoreListener != null) {
            loadMoreEnabled = true;
        }
        loadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        if (newData == null) {
            return;
        }
        int start = data.size();
        boolean had = hasLoadMoreRow();
        data.addAll(newData);
        // The inserted count includes the footer when it appears only now; for example, an empty
        // list with paging set plus 10 new items gives a range of 11 starting at 0.
        notifyItemRangeInserted(start, newData.size() + (!had && hasLoadMoreRow() ? 1 : 0));
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        // Out-of-range positions, including the footer's, give null.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView, int pageSize) {
        this.loadMoreView = loadMoreView;
        this.pageSize = pageSize;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener, RecyclerView recyclerView) {
        this.onLoadMoreListener = listener;
        this.recyclerView = recyclerView;
        // The footer still only appears once a LoadMoreView is set and the list has at least one
        // row.
        this.loadMoreEnabled = true;
        this.loadMoreStatus = STATUS_DEFAULT;
    }

    /** With fewer rows than a page there is no next page: the footer goes. */
    public void disableLoadMoreIfNotFullPage() {
        // Example: pageSize 10 with 7 rows removes the footer, while exactly 10 rows keeps it and
        // the next load decides.
        if (data.size() < pageSize) {
            setLoadMoreEnabled(false);
        }
    }

    public void loadMoreComplete() {
        setLoadMoreStatus(STATUS_DEFAULT);
    }

    public void loadMoreEnd() {
        setLoadMoreStatus(STATUS_END);
    }

    public void loadMoreFail() {
        setLoadMoreStatus(STATUS_FAIL);
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    private void setLoadMoreStatus(int status) {
        loadMoreStatus = status;
        // Rebinds the footer only when it is present, at its position data.size().
        if (hasLoadMoreRow()) {
            notifyItemChanged(data.size());
        }
    }

    private void setLoadMoreEnabled(boolean enabled) {
        boolean had = hasLoadMoreRow();
        loadMoreEnabled = enabled;
        // Notifies a removal only when the footer really goes away.
        if (had && !hasLoadMoreRow()) {
            notifyItemRemoved(data.size());
        }
    }

    private boolean hasLoadMoreRow() {
        // The footer needs a view, a listener, enabled paging and at least one row; an empty list
        // never shows it, so an empty first page sends no request.
        return loadMoreView != null && onLoadMoreListener != null && loadMoreEnabled && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The slot just past the data is the footer when present; every other position is a row of
        // type 0.
        return position == data.size() && hasLoadMoreRow() ? LOADING_VIEW : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW) {
            // This branch only runs for the footer type, which exists only when hasLoadMoreRow, so
            // loadMoreView is set.
            final K holder = (K) new BaseViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(loadMoreView.getLayoutId(), parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap acts only after a failure: going back to default rebinds the footer,
                    // and that bind sends the request again; taps while loading or at the end do
                    // nothing.
                    if (loadMoreStatus == STATUS_FAIL) {
                        setLoadMoreStatus(STATUS_DEFAULT);
                    }
                }
            });
            return holder;
        }
        final K holder = (K) new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so rows that moved since binding report
                // where they are now; NO_POSITION during a pending removal is ignored.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == LOADING_VIEW) {
            bindLoadMore(holder);
            return;
        }
        convert(holder, data.get(position));
    }

    private void bindLoadMore(K holder) {
        // Only the default status starts a request, and it switches to loading at once, so later
        // binds of the footer while waiting do not ask again.
        if (loadMoreStatus == STATUS_DEFAULT) {
            loadMoreStatus = STATUS_LOADING;
            // Asked after the layout pass, so the listener may change the list at once.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    onLoadMoreListener.onLoadMoreRequested();
                }
            });
        }
        // Exactly one of the three views is shown per status; default never reaches these lines
        // because it has just been turned into loading.
        setVisible(holder, loadMoreView.getLoadingViewId(), loadMoreStatus == STATUS_LOADING);
        setVisible(holder, loadMoreView.getLoadFailViewId(), loadMoreStatus == STATUS_FAIL);
        setVisible(holder, loadMoreView.getLoadEndViewId(), loadMoreStatus == STATUS_END);
    }

    private static void setVisible(BaseViewHolder holder, int viewId, boolean visible) {
        View view = holder.getView(viewId);
        // A view id missing from the footer layout is skipped.
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    /**
     * The footer row of a list that loads page by page: its layout and the views it shows while
     * loading, after a failed load and at the end.
     */
    public abstract static class LoadMoreView {

        public abstract int getLayoutId();

        public abstract int getLoadingViewId();

        public abstract int getLoadFailViewId();

        public abstract int getLoadEndViewId();
    }
}
