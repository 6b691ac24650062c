/*
 * Adapts a list of items to a RecyclerView and surrounds it with header views, an optional
 * empty-view slot and footer views, placed in that order of adapter positions. Headers, the empty
 * view and footers are single caller-supplied view instances told apart by negative view types.
 * Data items are inflated from layoutIds using the type that getDataItemViewType returns. A data
 * observer and a layout listener both call updateEmptyState. That method stretches the empty view
 * to fill the list while there are no items, collapses headers and footers according to their
 * tags, and restores them once items arrive. The nested DividerDecoration spaces and backs items
 * for linear and grid managers, and RecyclerViewHolder caches child views, dispatches item and
 * child clicks and replays queued animations on attach.
 */
package com.fennevia.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevia.activity.DimenRes;
import com.fennevia.util.NumberParser;
import com.fennevia.util.ViewUtils2;
import com.fennevia.basemvp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 支持header和footer的RecyclerView适配器
 *
 */
public abstract class HeaderFooterRecyclerAdapter<T> extends RecyclerView.Adapter<HeaderFooterRecyclerAdapter.RecyclerViewHolder> {
    private static final String TAG = "Z#RecyclerAdapter";

    private Context context;
    private LayoutInflater inflater;
    /**
     * createHolder indexes this array by the data view type, so each value getDataItemViewType
     * returns must be a valid index here.
     */
    private int[] layoutIds; // 数据项布局
    private ArrayList<T> items; // 数据集合
    private ArrayList<View> headers; // 头视图集合
    private ArrayList<View> footers; // 脚视图集合
    private OnRecyclerItemClickListener itemClickListener; // 数据项点击回调接口
    private RecyclerView recyclerView;

    /**
     * The three negative bases keep the empty, header and footer types apart from data types,
     * which are array indexes into layoutIds.
     */
    private final int emptyViewType = -100; // emptyView的viewType

    /**
     * Header types count down from -1000 by header index and footer types count down from -10000
     * by footer index. createHolder reverses this, e.g. type -1002 gives header 2 and type -10001
     * gives footer 1.
     */
    private final int headerTypeBase = -1000; // 头部viewType计算基数
    private final int footerTypeBase = -10000; // 尾部viewType计算基数

    /**
     * True while the empty view is stretched and headers and footers are hidden. It gates saving
     * their heights, so a second pass does not overwrite the saved value with 0.
     */
    private boolean emptyShown = false; // emptyView是否处于显示状态
    /**
     * Set by the layout listener when the RecyclerView height changes. It forces updateEmptyState
     * to recompute the empty view height even while the view is already shown.
     */
    private boolean needsEmptyUpdate = false;
    private DividerDecoration dividerDecoration;
    /**
     * When set, it takes one adapter position right after the headers at all times, even when
     * there are items; updateEmptyState then keeps it at height 0.
     */
    private View emptyView;

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerViewHolder holder) {
        attachViewHolder(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerViewHolder holder) {
        detachViewHolder(holder);
    }

    public HeaderFooterRecyclerAdapter(RecyclerView recyclerView, int[] layoutIds){
        this.recyclerView =  recyclerView;
        this.context = recyclerView.getContext();
        this.inflater = LayoutInflater.from(context); // 构造布局操作对象
        this.layoutIds = layoutIds; // 绑定数据项布局文件标识符
        this.items = new ArrayList<>(); // 初始化数据集合
        this.headers = new ArrayList<>(); // 初始化头视图集合
        this.footers = new ArrayList<>(); // 初始化尾视图集合
        // The observer and the layout listener keep the empty view in step. They are registered
        // once here, so item insertions, removals, full changes and height changes all reach
        // updateEmptyState.
        registerAdapterDataObserver(new DataObserver());
        recyclerView.addOnLayoutChangeListener(new LayoutChangeListener());
}

    /**
     * A single layout becomes a one-element layoutIds array, so the default data type 0 uses it.
     */
    public HeaderFooterRecyclerAdapter(RecyclerView recyclerView, int layoutId){
        this(recyclerView, new int[]{ layoutId });
    }

    /**
     * Installs the new manager and this adapter on the RecyclerView, and also sets fixed size and
     * turns off nested scrolling.
     */
    public LinearLayoutManager createLinearLayoutManager(boolean vertical) {
        LinearLayoutManager mlayoutManager = new LinearLayoutManager(getContext(),
                vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mlayoutManager);
        mlayoutManager.setSmoothScrollbarEnabled(true);
        mlayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(this);
        return mlayoutManager;
    }

    public GridLayoutManager createGridLayoutManager(boolean vertical, int spanCount) {
        GridLayoutManager mlayoutManager = new GridLayoutManager(getContext(), spanCount,
                vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);
        mlayoutManager.setSmoothScrollbarEnabled(true);
        mlayoutManager.setAutoMeasureEnabled(true);
        // The span lookup makes the empty view, headers and footers take the whole row while data
        // items take one span.
        mlayoutManager.setSpanSizeLookup(new GridSpanLookup(spanCount));
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        return mlayoutManager;
    }

    /**
     * Unlike the linear and grid builders, this one leaves fixed size and nested scrolling
     * unchanged and sets no full-span handling for headers and footers.
     */
    public StaggeredGridLayoutManager createStaggeredGridLayoutManager(boolean vertical, int spanCount) {
        StaggeredGridLayoutManager mlayoutManager = new StaggeredGridLayoutManager(spanCount,
                vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setAdapter(this);
        return mlayoutManager;
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener{
        /**
         * Starts at -1 so the first layout always counts as a change and sizes the empty view.
         */
        int lastHeight = -1;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only height is compared, since the empty view is sized to fill it; layout passes
            // that change only the width are ignored.
            int h = recyclerView.getHeight();
            if(lastHeight != h){
                lastHeight = h;
                needsEmptyUpdate = true; // 触发更新emptyView高度
                updateEmptyState();
            }
        }
    }

    /**
     * Range changes and moves leave the item count alone, so only insertions, removals and full
     * changes rerun updateEmptyState.
     */
    private class DataObserver extends RecyclerView.AdapterDataObserver{

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {

        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {

        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {

        }

        @Override
        public void onChanged() {
            updateEmptyState();
        }
    }

    public class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
        /**
         * Holds the manager's span count, returned for non-data positions so they fill a row.
         */
        int spanSize;
        public GridSpanLookup(int spanSize){
            this.spanSize = spanSize;
        }

        @Override
        public int getSpanSize(int position) {
            return  isEmptyPosition(position) ||
                    isHeaderPosition(position) ||
                    isFooterPosition(position) ? spanSize : 1;
        }
    }

    /**
     * 将dp值转换为px
     * @param dpValue dp值
     * @return dp对应的px值
     */
    public int dpToPx(int dpValue){
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 3dp
        // at density 1.5 gives 4.5 + 0.5 = 5.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue*density+0.5f);
    }

    public int getDimenByIndex(int index){
        // The index is used as is against DimenRes.ids, so it is zero based here.
        return getDimenPixel(DimenRes.ids[index]);
    }

    public int getDimenPixel(int id){
        return context.getResources().getDimensionPixelSize(id);
    }

    public int getColor(int id){
        return  ContextCompat.getColor(context, id);
    }

    public String getString(int id){
        return context.getResources().getString(id);
    }

    public Drawable getDrawable(int id){
        Drawable d = ContextCompat.getDrawable(context, id);
        // Bounds are set to the intrinsic size because a drawable without bounds draws nothing, as
        // when passed to TextView.setCompoundDrawables.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    public Drawable bitmapToDrawable(Bitmap bmp){
        // Wraps the bitmap with the context resources so density scaling applies, then gives it
        // intrinsic bounds like getDrawable.
        Drawable d = new BitmapDrawable(context.getResources(), bmp);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    /**
     * 获取上下文对象
     * @return context
     */
    public Context getContext(){
        return context;
    }

    /**
     * 加载布局为视图
     * @param layoutId 布局id
     * @param root 放入根元素下
     * @return 视图
     */
    public View inflateItemView(int layoutId, ViewGroup root){
        // attachToRoot is false: root only supplies layout params, and the caller adds the view
        // itself, as bindChildren does.
        return inflater.inflate(layoutId, root, false);
    }

    /**
     * 清空并重新设置数据集合
     * @param items 列表项数据集
     */
    public void setItems(List<T> items){
        this.items.clear();
        // A null list just clears the data. The full change notification also reruns
        // updateEmptyState through the data observer.
        if(items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 添加items到数据集合并更新
     * @param items 将加入数据集合的item项
     */
    public void addItems(List<T> items){
        // A null list is ignored and nothing is notified.
        if(items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void insertItems(int index, List<T> items){
        if(items != null) {
            // The index is a data index from 0 to the item count, and ArrayList throws outside
            // that range.
            this.items.addAll(index, items);
            notifyDataSetChanged();
        }
    }

    /**
     * 返回列表数据集合
     * @return 列表数据集
     */
    public ArrayList<T> getItems(){
        // Returns the live list, so edits made through it show only after a notify call.
        return items;
    }

    /**
     * 返回列表数据集合副本
     * @return 列表数据集
     */
    public ArrayList<T> copyItems(){
        // Shallow copy: the list is new but its elements are shared.
        return new ArrayList<>(items);
    }

    /**
     * 向数据集最后添加一个一项并更新
     * @param item 将添加的数据项
     */
    public void addItem(T item){
        items.add(item);
        // The data index is shifted past headers and the empty slot before notifying. For example,
        // 2 headers, an empty view and a new fourth item give adapter position 2 + 1 + 3 = 6.
        notifyItemInserted(toItemPosition(items.size()-1));
    }

    public void insertItem(T item, int index){
        items.add(index, item);
        notifyItemInserted(toItemPosition(index));
    }

    /**
     * 获取指定位置上的数据项
     * @param index 数据项下标
     * @return 位置上的数据项
     */
    public T getItemAt(int index){
        return items.get(index);
    }

    /**
     * 删除指定位置的数据项并更新
     * @param index 数据项下标
     */
    public void removeItemAt(int index){
        // The item index is converted to its adapter position, and the removal notification also
        // reruns updateEmptyState.
        items.remove(index);
        notifyItemRemoved(toItemPosition(index));
    }

    public void notifyItemChangedAt(int index){
        notifyItemChanged(toItemPosition(index));
    }

    public void updateItem(T item){
        // Looks the item up with equals and refreshes its row; an item not in the list is ignored.
        int index = items.indexOf(item);
        if(index != -1)
            notifyItemChanged(toItemPosition(index));
    }

    public void removeItemObject(T item){
        int index = items.indexOf(item);
        if(index != -1)
            removeItemAt(index);
    }

    public int indexOfItem(T item){
        return items.indexOf(item);
    }

    public void removeItems(int index, int count){
        for (int i = 0; i < count; i++) {
            // Removing at the same index each time works because later items shift down. For
            // example, index 2 with count 3 removes the original items 2, 3 and 4.
            items.remove(index);
        }
        notifyItemRangeRemoved(toItemPosition(index), count);
    }

    /**
     * 删除全部数据项并更新
     */
    public void clearItems(){
        // The count is read before clearing so the removed range covers every former item; an
        // empty list gives a zero range.
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(toItemPosition(0), count);
    }

    public final int getDataCount(){
        return items.size();
    }

    /**
     * Spaces items by dividerSize. When built with a color, it also fills the area between headers
     * and footers with that color, so the gaps show it.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration{
        /**
         * Left null by the size-only constructor, which makes onDraw skip drawing.
         */
        Paint dividerPaint;
        int dividerSize;
        /**
         * Zero-sized footer view kept per decoration and reused across layout passes.
         */
        View placeholder;

        public DividerDecoration(int dividerSize) {
            this.dividerSize = dividerSize;
        }

        public DividerDecoration(int dividerSize, int dividerColor) {
            this.dividerSize = dividerSize;
            dividerPaint = new Paint();
            dividerPaint.setColor(dividerColor);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // 如果用默认样式，直接返回
            if(dividerPaint == null) return;

            // Children are walked in layout order. firstHeader ends as the last header before the
            // first footer, and that footer's top bounds the fill.
            View firstFooter = null;
            View firstHeader = null;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                if (isHeaderPosition(position)) {
                    firstHeader = view;
                }

                if (isFooterPosition(position)) {
                    firstFooter = view;
                    break;
                }
            }
            // 在头视图和脚视图之间绘制背景
            c.drawRect(0, (firstHeader == null ? 0 : firstHeader.getBottom()), parent.getWidth(),
                    firstFooter == null ? parent.getHeight() : firstFooter.getTop(),
                    dividerPaint);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int offset = dividerSize;
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            RecyclerView.Adapter adapter = parent.getAdapter();
            int itemPosition = params.getViewLayoutPosition();

            // >>>>>>>>>>>>>>>> 网格和瀑布流处理方式 >>>>>>>>>>>>>>>>
            // 没有footer时添加一个占位footer
            if(layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager){
                // The flag is true when the grid scrolls vertically, which is the case that pads
                // the right edge.
                boolean horizontalGrid = false;
                if(layoutManager instanceof GridLayoutManager)
                    horizontalGrid = ((GridLayoutManager)layoutManager).getOrientation() ==
                            LinearLayoutManager.VERTICAL;

                else if(layoutManager instanceof StaggeredGridLayoutManager)
                    horizontalGrid = ((StaggeredGridLayoutManager)layoutManager).getOrientation() ==
                            LinearLayoutManager.VERTICAL;

                // Grids always carry a zero sized placeholder footer, and it is dropped once a
                // real footer is added. It is added here without notifying the adapter; its
                // removal is posted, because the adapter cannot be notified during layout.
                if(footers.size() == 0){
                    if(placeholder == null){
                        placeholder = new View(getContext());
                        placeholder.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    }
                    addFooter(placeholder);
                }else if(footers.size() > 1 && footers.contains(placeholder)){
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            if(footers.contains(placeholder)) removeFooter(placeholder);
                        }
                    });
                }

                // Vertical grid: every cell gets a left and top gap, and right padding on the
                // parent closes the last column, so gaps are even on all sides.
                if(horizontalGrid){
                    parent.setPadding(0, 0, offset, 0);
                    outRect.set(offset, offset, 0, 0);

                    // 对非数据项进行处理
                    if(!isDataPosition(itemPosition)){
                        outRect.set(offset, 0, 0, 0);
                        if(toFooterIndex(itemPosition) == 0)
                            outRect.set(offset, offset, 0, 0);
                    }
                }else{
                    // Horizontal grid: every item gets the same left and top gaps, and bottom
                    // padding closes the last span.
                    parent.setPadding(0, 0, 0, offset);
                    outRect.set(offset, offset, 0, 0);
                }
            }
            // >>>>>>>>>>>>>>>> LinearLayoutManager处理方式 >>>>>>>>>>>>>>>>
            else if(layoutManager instanceof LinearLayoutManager){
                LinearLayoutManager manager = (LinearLayoutManager)layoutManager;

                // 最后一项不加分割线
                if(itemPosition == adapter.getItemCount() - 1) offset = 0;

                // Non-data positions get no gap; data items get a gap after them along the scroll
                // direction.
                if(!isDataPosition(itemPosition)){
                    outRect.set(0, 0, 0, 0);
                }else{
                    // 如果是水平的线性布局,需要添加右分割线
                    if(manager.getOrientation() == LinearLayoutManager.VERTICAL)
                        outRect.set(0, 0, 0, offset);
                    else
                        outRect.set(0, 0, offset, 0);
                }
            }//<<<<<<<<<<<<< end LinearLayoutManager >>>>>>>>>>>>>
        }
    }

    /**
     * 设置RecyclerView的分割线
     * @param dividerSize 分隔线宽度
     */
    public void addDivider(int dividerSize){
        if(dividerDecoration != null) recyclerView.removeItemDecoration(dividerDecoration);// 避免重复添加
        dividerDecoration = new DividerDecoration(dividerSize);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    /**
     * 设置RecyclerView的分割线
     * @param dividerSize 分隔线大小
     * @param dividerColor 分隔线颜色
     */
    public void addDividerWithColor(int dividerSize, int dividerColor){
        if(dividerDecoration != null) recyclerView.removeItemDecoration(dividerDecoration);// 避免重复添加
        dividerDecoration = new DividerDecoration(dividerSize, dividerColor);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    /**
     * 设置列表项点击回调事件
     * @param listener 事件回调接口
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * The view must be non-null. It defaults to full width and wrapped height, and nothing is
     * notified here, although getItemCount includes the slot at once.
     */
    public void setEmptyView(View emptyView){
        this.emptyView = emptyView;
        if(emptyView.getLayoutParams() == null)
            emptyView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    }

    /**
     * 向头视图列表添加头部视图
     * @param header : 头部视图
     */
    public void addHeader(View header){
        // Headers keep the order they were added in, which is also their adapter position; nothing
        // is notified here.
        headers.add(header);
        if(header.getLayoutParams() == null)
            header.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    }

    /**
     * 向脚视图列表添加视图, 推荐使用 addFooterWithSize()
     * @param footer 视图
     */
    public void addFooter(View footer){
        // The grid decoration also calls this to add its placeholder. Default params are full
        // width and wrapped height, and nothing is notified.
        footers.add(footer);
        if(footer.getLayoutParams() == null)
            footer.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    }

    public void addHeaderWithSize(View header, int width, int height){
        // The given size applies only when the view has no layout params yet.
        headers.add(header);
        if(header.getLayoutParams() == null)
            header.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }

    public void addFooterWithSize(View footer, int width, int height){
        footers.add(footer);
        if(footer.getLayoutParams() == null)
            footer.setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }

    /**
     * 将指定视图从头部移除
     * @param header 视图对象
     */
    public void removeHeader(View header){
        // A header's index equals its adapter position, so it is read before removing.
        int index = headers.indexOf(header);
        headers.remove(header);
        notifyItemRemoved(index);
    }

    /**
     * 将指定视图从底部移除
     * @param footer 视图对象
     */
    public void removeFooter(View footer){
        int index = footers.indexOf(footer);
        // The position is the footer index plus headers, the empty slot and items. For example, 1
        // header, an empty view, 4 items and footer 0 give 1 + 1 + 4 + 0 = 6.
        index = toFooterPosition(index);
        footers.remove(footer);
        notifyItemRemoved(index);
    }

    public int getHeaderCount(){
        return headers.size();
    }

    public int getFooterCount(){
        return footers.size();
    }

    private int getEmptyCount(){
        int emptyCount = emptyView == null ? 0 : 1; // 计算emptyView数量
        return emptyCount;
    }

    /**
     * Maps an adapter position to a data index: headers and the empty slot give negative values,
     * and footers give values past the last item.
     */
    private int toDataIndex(int adapterPosition){
        return adapterPosition - (headers.size() + getEmptyCount());
    }

    private int toItemPosition(int index){
        return headers.size() + getEmptyCount() + index;
    }

    /**
     * Footer index 0 is the first position after the data items.
     */
    private int toFooterIndex(int adapterPosition){
        return adapterPosition - (headers.size() + getEmptyCount() + items.size());
    }

    private int toFooterPosition(int index){
        return headers.size() + getEmptyCount() + items.size() + index;
    }

    /**
     * The empty slot is the position right after the last header, e.g. position 2 with 2 headers.
     */
    private boolean isEmptyPosition(int position){
        int np = position - headers.size();
        return  emptyView != null && np == 0;
    }

    private boolean isHeaderPosition(int position){
        return  position >= 0 && position < headers.size();
    }

    private boolean isFooterPosition(int position){
        int index = toFooterIndex(position);
        return index >= 0 && index < footers.size();
    }

    private boolean isDataPosition(int position){
        int i = toDataIndex(position);
        return i >= 0 && i < items.size();
    }

    private void updateEmptyState(){
        // With an empty view and no items, the empty view is stretched and untagged headers and
        // footers are hidden. Otherwise any shown state is undone.
        if(emptyView != null && items.size() == 0) {
            if (!emptyShown || needsEmptyUpdate) { //如果emptyView处于隐藏状态或需要更新高度
                // 获取可视区域高度
                int containerHeight = recyclerView.getHeight();
                int headerFooterHeight = 0;

                // 隐藏顶部和底部视图, 如果要将某个视图从隐藏中排除则设置tag为tag_empty_not
                ArrayList<View> headerFooter = new ArrayList<>();
                headerFooter.addAll(headers);
                headerFooter.addAll(footers);
                for (View view : headerFooter) {
                    boolean needsHide = true;
                    Object tag = view.getTag();
                    // Tags are matched with contains, in this order. empty_show keeps the view and
                    // subtracts its height, and empty_not keeps it. Any other empty_ tag,
                    // including a saved height from an earlier pass, hides the view, and any other
                    // non-null tag throws.
                    if (tag != null) {
                        if (tag.toString().contains("empty_show")) {
                            needsHide = false;
                            headerFooterHeight += view.getHeight(); // 累计顶部和底部视图高度
                        } else if (tag.toString().contains("empty_not")) {
                            needsHide = false;
                        } else if (tag.toString().contains("empty_")) {
                            needsHide = true;
                        } else {
                            throw new IllegalStateException("Header and footer tag must be start with 'empty_not' or 'empty_show'");
                        }
                    }

                    if (needsHide) {
                        if (!emptyShown) { //如果emptyView处于隐藏状态
                            // The layout height is saved, not the measured one, so MATCH_PARENT
                            // and WRAP_CONTENT come back as -1 and -2. The tag keeps the empty_
                            // prefix, so later passes still hide the view.
                            String heightTag = "empty_" + view.getLayoutParams().height;
                            view.setTag(heightTag); // 保存视图高度,用于恢复
                            ViewUtils2.setHeight(view, 0);
                        }
                    }
                }

                // Set only after the loop, so a rerun for a new height skips re-saving heights
                // that were already replaced by 0.
                emptyShown = true;
                needsEmptyUpdate = false;

                // For example, a RecyclerView height of 1200 with an empty_show header of height
                // 200 gives the empty view a height of 1000.
                ViewUtils2.setHeight(emptyView, containerHeight - headerFooterHeight); //撑满屏幕

            }
        }else if(emptyShown){ //如果emptyView处于显示状态
            emptyShown = false;

            //恢复顶部和底部视图. 如果要将某个视图从隐藏中排除则设置tag为tag_empty_not
            ArrayList<View> headerFooter = new ArrayList<>();
            headerFooter.addAll(headers);
            headerFooter.addAll(footers);
            for(View view : headerFooter) {
                // 获取保存的视图高度
                Object tag = view.getTag();
                String height = tag == null ? null : tag.toString();
                // Only saved-height tags match, since empty_show and empty_not have letters after
                // the prefix. A bare empty_ also matches, and -2 is passed as the fallback value
                // for the parse.
                if(height != null && height.toString().matches("empty_-?\\d*")) {
                    String substring = height.toString().substring("empty_".length(), height.toString().length());
                    int h = NumberParser.parseInt(substring, -2);
                    // The empty_ tag stays on the view, so on the next empty pass it falls under
                    // the hide branch and is rewritten with the current height.
                    ViewUtils2.setHeight(view, h);
                }
            }

            ViewUtils2.setHeight(emptyView, 0); //恢复正常高度
        }else if(emptyView != null){ // emptyView从未显示过时同样收起
            ViewUtils2.setHeight(emptyView, 0);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The checks run in position order: the empty slot, then headers, then footers, with data
        // last. Header and footer types encode their index, so createHolder can return the
        // matching view.
        if(isEmptyPosition(position)) return emptyViewType;
        // 这里处理Header和Footer时，使用负数viewType区分数据项type
        if(isHeaderPosition(position)) return headerTypeBase - position;
        if(isFooterPosition(position)) return footerTypeBase - toFooterIndex(position);
        return getDataItemViewType(toDataIndex(position));
    }

    /**
     * Override to choose a layout per item. The value indexes layoutIds, and the default 0 uses
     * the first layout.
     */
    public int getDataItemViewType(int dataIndex){
        return 0;
    }

    public final RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == emptyViewType) { // emptyView不必每次都新建
            view = emptyView;
        } else if (viewType <= footerTypeBase) { // 如果是footer
            // Header, footer and empty views are the same instances every time, so each one backs
            // only one holder while it has a parent.
            view = footers.get(footerTypeBase - viewType);
        } else if (viewType <= headerTypeBase) { // 如果是header
            view = headers.get(headerTypeBase - viewType);
        } else {
            view = inflater.inflate(layoutIds[viewType], parent, false);
        }
        return new RecyclerViewHolder(view, this);
    }

    public final void bindHolder(RecyclerViewHolder holder, int position) {
        // Only data positions reach bindItem, with their data index; header, footer and empty
        // views are left as supplied.
        if (!isEmptyPosition(position) && !isHeaderPosition(position) && !isFooterPosition(position)) {
            // The root click listener is attached only if an item listener was set before this
            // bind.
            if(itemClickListener != null) holder.getRootView().setOnClickListener(holder);
            int index = toDataIndex(position);
            bindItem(holder, items.get(index), index);
        }
    }

    public abstract void bindItem(RecyclerViewHolder holder, T item, int position);

    public void attachViewHolder(RecyclerViewHolder holder) {
        // Restarts animations recorded with playAnimation each time the row is attached again.
        super.onViewAttachedToWindow(holder);
        holder.startAnimations();
    }


    public void detachViewHolder(RecyclerViewHolder holder) {
        // Clearing on detach stops animations on rows leaving the window. The recorded ids are
        // kept, so the animations restart on the next attach.
        super.onViewDetachedFromWindow(holder);
        holder.clearAnimations();
    }

    @Override
    public final int getItemCount() {
        return headers.size() + getEmptyCount() + items.size() + footers.size();
    }

    public static interface OnRecyclerItemClickListener{
        public abstract void onItemClick(RecyclerView rv, View view, int position);
    }

    public static interface OnChildClickListener{
        public abstract void onChildClick(View view, int position);
    }

    public static interface ItemBinder<T>{
        public abstract void bind(RecyclerViewHolder holder, T item, int position);
    }

    /**
     * Per-view state kept in a view tag. playAnimation uses the default tag and
     * setChildClickListener uses R.id.tag_first, so the two never share an instance.
     */
    private static class AnimationTag {
        Animation animation;
        boolean animationEnded;
        int animationId;
        OnChildClickListener listener;
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View rootView;
        /**
         * Caches findViewById results by id. A null result is stored as null, so a missing view is
         * looked up again on each call.
         */
        private SparseArray<View> views;
        private HeaderFooterRecyclerAdapter adapter;
        /**
         * Ids of views with a queued animation, replayed on attach and cleared on detach.
         */
        private Set<Integer> animatingIds;

        public RecyclerViewHolder(View root, HeaderFooterRecyclerAdapter adapter){
            super(root);
            this.views = new SparseArray();
            this.rootView = root;
            this.adapter = adapter;
            animatingIds = new HashSet<>();

        }

        public View getRootView(){
            return itemView;
        }

        public <U extends View> U findView(int viewId){
            View view = views.get(viewId);
            if(view == null) {
                view = rootView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (U) view;
        }

        public TextView findTextView(int id){
            return findView(id);
        }

        public ImageView findImageView(int id){
            return findView(id);
        }

        public Button findButton(int id){
            return findView(id);
        }

        public CompoundButton findCompoundButton(int id){
            return findView(id);
        }

        /**
         * Reuses the container's children: missing ones are inflated and tagged with their own
         * holder, then each is bound and shown. Extras are hidden with GONE instead of removed,
         * e.g. 5 children and 3 items leave children 3 and 4 hidden.
         */
        public <T> void bindChildren(int containerId, int childLayoutId, List<T> items, ItemBinder<T> binder){
            ViewGroup container = findView(containerId);
            int infsIndex = 0;
            int count = items == null ? 0 : items.size();
            for(infsIndex = 0; infsIndex < count; infsIndex++){
                if(container.getChildCount() <= infsIndex){ // 如果没加入该视图节点则添加进去
                    View itemView = adapter.inflateItemView(childLayoutId, container);
                    itemView.setTag(new RecyclerViewHolder(itemView, adapter)); // 使用一个holder处理,初始化时传入根视图
                    container.addView(itemView);
                }
                // Every child at these indexes needs a RecyclerViewHolder tag, as the inflated
                // ones get. Children already in the container keep whatever tag they had.
                binder.bind((RecyclerViewHolder)container.getChildAt(infsIndex).getTag(), items.get(infsIndex), infsIndex);
                container.getChildAt(infsIndex).setVisibility(View.VISIBLE); // 显示视图

            }
            // 隐藏没用的的子节点
            for (int i = container.getChildCount() - 1; i >= count; i--) {
                container.getChildAt(i).setVisibility(View.GONE);
            }
        }

        public void setChildClickListener(int viewId, OnChildClickListener listener){
            // The listener is stored on the view and the holder itself handles the click, so
            // calling again just swaps the listener.
            View view = findView(viewId);
            Object tag = view.getTag(R.id.tag_first);
            if(tag == null || !(tag instanceof AnimationTag))
                view.setTag(R.id.tag_first, (tag = new AnimationTag()));
            ((AnimationTag)tag).listener = listener; // 更新点击事件监听器
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it reflects inserts and removes made since
            // binding. NO_POSITION drops the click.
            int position = getAdapterPosition(); // 获取当前点击视图位置
            if (position == RecyclerView.NO_POSITION) return;
            // Both the item listener and the child listener receive the data index, not the
            // adapter position.
            position = adapter.toDataIndex(position); // 屏蔽header和footer的干扰
            if (view == itemView) {
                if (adapter.itemClickListener != null)
                    adapter.itemClickListener.onItemClick(adapter.recyclerView, view, position);
            } else {
                try { //列表项子元素捕获异常
                    ((AnimationTag) view.getTag(R.id.tag_first)).listener.onChildClick(view, position);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Only loads and records the animation; startAnimations starts it when the holder is next
         * attached. The loaded animation is reused unless a different id is asked for.
         */
        public void playAnimation(int viewId, int animationId){
            View view = findView(viewId);
            Object tag = view.getTag();
            if(tag == null || !(tag instanceof AnimationTag))
                view.setTag((tag = new AnimationTag()));

            AnimationTag animTag = ((AnimationTag)tag);
            animTag.animationEnded = false;
            if(animTag.animation == null || animTag.animationId != animationId) {
                animTag.animationId = animationId;
                animTag.animation = AnimationUtils.loadAnimation(view.getContext(), animationId);
            }

            animatingIds.add(viewId);
        }

        public void stopAnimation(int viewId){
            View view = findView(viewId);
            try{
                // A view without an AnimationTag throws inside the try and is skipped, but its id
                // is still dropped from the queue.
                AnimationTag animTag = ((AnimationTag)view.getTag());
                animTag.animationEnded = true;
                view.clearAnimation();
            }catch (Exception ex){
            }

            animatingIds.remove(viewId);
        }

        void startAnimations( ){
            for(Integer viewId : animatingIds) {
                View view = findView(viewId);
                try {
                    AnimationTag animTag = ((AnimationTag) view.getTag());
                    // Views marked as ended or not VISIBLE are skipped, so stopped and hidden
                    // views stay still.
                    if(!animTag.animationEnded && view.getVisibility() == View.VISIBLE)
                        view.startAnimation(animTag.animation);
                } catch (Exception ex) {
                }
            }
        }

        void clearAnimations(){
            // 清除子视图上的动画
            for(Integer viewId : animatingIds) {
                View view = findView(viewId);
                if (view != null)
                    view.clearAnimation();
            }
        }
    }
}
