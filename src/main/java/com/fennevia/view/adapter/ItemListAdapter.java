/*
 * A base list adapter for an AdapterView over one item layout. getView inflates the layout only
 * when no recycled row is given and keeps a ViewHolder in the row tag. It then hands the holder,
 * item and position to the subclass's bindView. Every data change calls notifyDataSetChanged, and
 * ViewHolder caches child lookups and routes child clicks to listeners paired with the row
 * position current when each was set.
 */
package com.fennevia.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevia.activity.DimenRes;
import com.fennevia.basemvp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础适配器ListAdapter
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;
    private ArrayList<T> items; // 数据集合
    private int layoutId; // list项布局id

    /**
     * Set on each getView call to the parent passed in; null until the first call.
     */
    private ViewGroup parent;

    public ItemListAdapter(Context context, int layoutId) {
        this.inflater = LayoutInflater.from(context); // 构造布局操作对象
        this.items = new ArrayList<>(); // 初始化数据集合
        this.layoutId = layoutId;
        this.context = context;
    }

    /**
     * 将dp值转换为px
     * @param dpValue dp值
     * @return dp对应的px值
     */
    public int dpToPx(int dpValue){
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values.
        return (int) (dpValue*density+0.5f);
    }


    public int getDimenPixel(int id){
        return context.getResources().getDimensionPixelSize(id);
    }

    public int getDimenByIndex(int index){
        // The index is one based here: index 1 reads DimenRes.ids[0].
        return getDimenPixel(DimenRes.ids[index-1]);
    }

    public int getColor(int id){
        return  ContextCompat.getColor(context, id);
    }

    public String getString(int id){
        return context.getResources().getString(id);
    }

    /**
     * 获取上下文对象
     * @return context
     */
    public Context getContext(){
        return context;
    }

    public Drawable getDrawable(int id){
        Drawable d = ContextCompat.getDrawable(context, id);
        // Bounds are set to the intrinsic size so the drawable draws when used without its own
        // bounds, as with compound drawables.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    public Drawable bitmapToDrawable(Bitmap bmp){
        Drawable d = new BitmapDrawable(context.getResources(), bmp);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    /**
     * 清空并重新设置数据集合
     * @param items 列表项数据集
     */
    public void setItems(List<T> items){
        this.items.clear();
        // The list must be non-null; its elements are copied into the adapter's own list.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 添加items到数据集合并更新
     * @param items 将加入数据集合的item项
     */
    public void addItems(List<T> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 返回列表数据集合
     * @return 列表数据集
     */
    public ArrayList<T> getItems(){
        // Returns the live list, so edits through it show only after notifyDataSetChanged.
        return items;
    }

    /**
     * 向数据集最后添加一个一项并更新
     * @param item 将添加的数据项
     */
    public void addItem(T item){
        items.add(item);
        // Any single change refreshes the whole list.
        notifyDataSetChanged();
    }

    /**
     * 获取指定位置上的数据项
     * @param position 数据项位置
     * @return 位置上的数据项
     */
    public T getItemAt(int position){
        return items.get(position);
    }

    /**
     * 删除指定位置的数据项并更新
     * @param position 数据项位置
     */
    public void removeItem(int position){
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 删除全部数据项并更新
     */
    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position and change when items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row. Otherwise the holder is taken from
        // the tag, which holds only for rows this method created.
        if(convertView == null){
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        T item = null;
        // Positions past the data give a null item, so bindView must accept null.
        if(position < items.size())
            item = items.get(position);

        // The position is stored before bindView, so a setOnItemClickListener call inside bindView
        // captures this row's position.
        holder.position = position;
        this.parent = parent;
        bindView(holder, item, position);
        return convertView;
    }

    public ViewGroup getParent() {
        return parent;
    }

    /**
     * 将视图绑定到数据项
     * @param holder 视图容器
     * @param item 数据项
     * @param position 位置
     */
    public abstract void bindView(ViewHolder holder, T item, int position);

    /**
     * list项点击回调接口
     */
    public static interface OnItemClickListener2 {
        public abstract void onItemClick(View view, int position);
    }

    /**
     * 点击事件标签
     */
    private static class ClickTag{
        int position;
        OnItemClickListener2 listener;

        public ClickTag(int position, OnItemClickListener2 listener){
            this.position = position;
            this.listener = listener;
        }
    }

    /**
     * 列表项视图容器
     */
    public static class ViewHolder implements View.OnClickListener{
        // 保存列表项根视图
        private View root;
        // 缓存SparseArray,对视图进行缓存，优化提高查找速度
        private SparseArray<View> views;
        /**
         * Row position from the most recent getView call for this holder.
         */
        int position; //当前ViewHolder容器的位置

        public ViewHolder(View root){
            this.views = new SparseArray();
            this.root = root;
        }

        /**
         * 获取当前容器视图的根元素
         * @return View
         */
        public View getRootView(){
            return root;
        }

        /**
         * 根据指定id查找视图
         * @param viewId 子视图id
         * @param <U> 类型
         * @return 类型转换后的View
         */
        public <U extends View> U findView(int viewId){
            // A cached null is treated as a miss, so a missing view is looked up again on each
            // call.
            View view = views.get(viewId);
            if(view == null) {
                view = root.findViewById(viewId);
                views.put(viewId, view);
            }
            return (U) view;
        }

        /**
         * 根据指定id查找TextView
         * @return TextView
         */
        public TextView findTextView(int id){
            return findView(id);
        }

        /**
         * 根据指定id查找ImageView
         */
        public ImageView findImageView(int id){
            return findView(id);
        }

        /**
         * 根据指定id查找Button
         */
        public Button findButton(int id){
            return findView(id);
        }

        /**
         * 根据指定id查找按钮
         */
        public CompoundButton findCompoundButton(int id){
            return findView(id);
        }

        /**
         * 设置子视图的点击事件
         * @param viewId 子视图id
         * @param listener 点击事件监听器
         */
        public void setOnItemClickListener(int viewId, OnItemClickListener2 listener){
            // A fresh ClickTag with the current position is made on every call, so calling it in
            // each bindView keeps the position right for recycled rows.
            findView(viewId).setTag(R.id.tag_first, new ClickTag(position, listener));
            findView(viewId).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ClickTag tag = (ClickTag)v.getTag(R.id.tag_first);
            // Views without a ClickTag or without a listener ignore the click.
            if(tag != null && tag.listener != null){
                tag.listener.onItemClick(v, tag.position); // 触发点击事件
            }
        }
    }
}
