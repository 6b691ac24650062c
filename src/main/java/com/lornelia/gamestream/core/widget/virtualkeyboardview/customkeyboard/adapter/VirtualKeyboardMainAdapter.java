/*
 * Binds one row layout for categories, keyboard configurations or plain strings, chosen by the
 * mode passed to setNewData(int, Object). That call sets dataType and itemType, which convert
 * reads on every bind, so the mode and its data arrive together. A single selected row is tracked,
 * and only the old and new rows are redrawn when the selection changes. For configurations, the
 * like count drives a loved or unloved icon and a capped number label.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.dlbaselib.adapter.BaseQuickAdapter;
import com.lornelia.dlbaselib.adapter.BaseViewHolder;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ClassifyData;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;

import java.util.List;

/**
 * title : 虚拟键盘主VA
 */

public class VirtualKeyboardMainAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    private int dataType = -1;
    private Drawable lovedDrawable;
    private Drawable unlovedDrawable;
    /**
     * 1=分类 2=键盘配置 3=字符串
     */
    private int itemType = -1;


    public VirtualKeyboardMainAdapter() {
        super(R.layout.dl_select_virtualkeyboard_item);
    }

    public void setLovedDrawable(Drawable lovedDrawable) {
        this.lovedDrawable = lovedDrawable;
    }

    public void setUnlovedDrawable(Drawable unlovedDrawable) {
        this.unlovedDrawable = unlovedDrawable;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // The layout position is compared with selectedPosition to mark the selected row.
        int pos = holder.getLayoutPosition();
        TextView itemText = (TextView) holder.getView(R.id.dl_select_keyboard_item_text);
        TextView itemNum = (TextView) holder.getView(R.id.dl_select_keyboard_item_num);
        ImageView itemLove = (ImageView) holder.getView(R.id.dl_select_keyboard_item_like);
        //分类列表项不显示选中状态
        if (itemType != 1) {
            holder.itemView.setSelected(pos == selectedPosition);
        }
        if (itemType == 1) {
            ClassifyData classifyData = (ClassifyData) item;
            itemText.setText(classifyData.getCate_name());
        } else if (itemType == 3) {
            itemText.setText((String) item);
        } else if (itemType == 2) {
            KeyboardConfigNew kcn = (KeyboardConfigNew) item;
            itemText.setText(kcn.getKey_name());
            itemNum.setVisibility(View.VISIBLE);
            itemLove.setVisibility(View.VISIBLE);
            // Any positive like count shows lovedDrawable, and 0 or less shows unlovedDrawable.
            // Both are null until their setters run.
            if (kcn.getZan_num() > 0) {
                itemLove.setImageDrawable(lovedDrawable);
            } else {
                itemLove.setImageDrawable(unlovedDrawable);
            }
            // The display is capped. 100000 shows "99999+", while 99999 shows "99999".
            if (kcn.getZan_num() > 99999) {
                itemNum.setText("99999+");
            } else {
                itemNum.setText(kcn.getZan_num() + "");
            }
        }
        // This runs after the itemType branch and overwrites the number label in category mode.
        // Row 0 shows a fixed hint, and every other row formats its ClassifyData key count.
        if (dataType == 0) {
            itemNum.setVisibility(View.VISIBLE);
            if (pos == 0) {
                itemNum.setText(itemNum.getContext().getString(R.string.dl_keyboard_selectdialog_softboard_hint));
            } else {
                ClassifyData classifyData = (ClassifyData) item;
                itemNum.setText(String.format(itemNum.getContext().getString(R.string.dl_keyboard_num), classifyData.getKey_num()));
            }
        }

    }

    /**
     * 0=分类
     * 1、2=键盘配置
     * 3=按字符串显示
     * 4=键盘配置（可为空）
     *
     * @param dataType 数据类型
     * @param data     列表数据
     */
    public void setNewData(int dataType,Object data){
        // dataType is stored even for an unknown mode. Such a mode leaves itemType and the data
        // unchanged, yet still affects the dataType check in convert.
        this.dataType = dataType;
        if(dataType == 3){
            //按字符串显示
            itemType = 3;
            setNewData(cast((List<?>)data));
        }else if(dataType ==1 || dataType == 2){
            //键盘配置
            itemType = 2;
            setNewData(cast((List<?>)data));
        }else if(dataType==0){
            itemType = 1;
            setNewData(cast((List<?>)data));
        }else if(dataType==4){
            itemType = 2;
            // Only mode 4 checks for null before casting.
            if(data==null){
                setNewData(null);
            }else{
                setNewData(cast((List<?>)data));
            }

        }
    }
    /**
     * 设置选择
     * @param position 选中的位置，-1 表示不选中
     */
    public void setSelectedPosition(int position) {
        // Setting the same position again does nothing. Otherwise the old row is refreshed so it
        // redraws unselected, then the new one. For example, going from 2 to 5 refreshes rows 2
        // and 5, and going to -1 refreshes only the old row.
        if (position != selectedPosition) {
            if(selectedPosition!=-1){
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            if(selectedPosition!=-1){
                notifyItemChanged(selectedPosition);
            }
        }
    }
}
