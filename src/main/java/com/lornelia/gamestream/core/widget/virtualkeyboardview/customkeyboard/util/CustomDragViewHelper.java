/*
 * Builds an editing canvas of draggable keys and joysticks. Each addDragView call inflates a
 * layout, wraps it in a new CustomMoveLayout, and adds the wrapper both to this view and to the
 * layouts list; the wrapper is sized within limits that depend on whether the content is a
 * CustomRockerView. The chained setters act only on the view inflated by the latest addDragView,
 * so they must follow it directly. Each wrapper gets a unique identity and reports deletion back
 * through onDeleteMoveLayout. onDraw passes this view's size to every wrapper so their drag and
 * scale limits follow it.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.VirtualKeyboardCall;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.CustomKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomRockerView;

import java.util.ArrayList;
import java.util.List;

public class CustomDragViewHelper extends RelativeLayout implements CustomMoveLayout.DeleteMoveLayoutListener {

    private Context context;
    private int viewWidth=0,viewHeight=0;
    /**
     * Every wrapper currently shown, kept in step with this view's children so onDraw and
     * onDeleteMoveLayout can reach them.
     */
    private List<CustomMoveLayout> layouts;
    /**
     * Content view from the most recent addDragView; each chained setter below reaches only this
     * one.
     */
    private View dragView;
    private CustomMoveLayout currentLayout;
    private int minWidth,minHeight,maxLength;
    private int rockerMinLength,rockerMaxLength;//摇杆按钮尺寸
    /**
     * One eighteenth of each size range, used as one resize step; a key size level spans two
     * steps.
     */
    private int perLength,rockerPerLength;
    /**
     * Read only when a wrapper is created, so it must be set before addDragView to reach that
     * wrapper.
     */
    private  CustomMoveLayout.ShowDialogListener showDialogListener=null;
    public CustomDragViewHelper(Context context) {
        super(context);
        init(context);
    }

    public CustomDragViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Only ever increases, so identities stay unique even after wrappers are deleted.
     */
    private int nextIdentity=0;

    public CustomDragViewHelper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        layouts=new ArrayList<>();
        minWidth= getResources().getDimensionPixelOffset(R.dimen.px60);
        minHeight=getResources().getDimensionPixelOffset(R.dimen.px60);
        maxLength=getResources().getDimensionPixelOffset(R.dimen.px200);
        // Integer division: if the dimensions resolved to 60 and 200 pixels, one step would be 140
        // / 18 = 7.
        perLength=(maxLength-minWidth)/18;

        rockerMinLength=getResources().getDimensionPixelOffset(R.dimen.px200);
        rockerMaxLength=getResources().getDimensionPixelOffset(R.dimen.px400);
        rockerPerLength=(rockerMaxLength-rockerMinLength)/18;

    }

    public CustomDragViewHelper addDragView(int layoutId,int marginLeft,int marginTop,int width,int height) {
        // Inflating with a null root discards the inflated root's own layout params; they are
        // replaced by MATCH_PARENT when the view is added to its wrapper.
        dragView=LayoutInflater.from(context).inflate(layoutId,null);
        createMoveLayout(dragView,marginLeft,marginTop,width,height);
        return this;
    }

    /**
     * Joysticks get the larger rocker limits as both minimum and maximum side lengths; all other
     * views get the key limits.
     */
    private CustomMoveLayout createMoveLayout(View dragView, int marginLeft, int marginTop,int width, int height) {
        if (dragView instanceof CustomRockerView)
            return  configureMoveLayout(dragView,marginLeft,marginTop,width,height,rockerMinLength,rockerMinLength,rockerMaxLength,rockerMaxLength);
        else
            return  configureMoveLayout(dragView,marginLeft,marginTop,width,height,minWidth, minHeight,maxLength, maxLength);
    }

    private CustomMoveLayout configureMoveLayout(View dragView, int marginLeft, int marginTop,int width, int height,int minWidth,int minHeight,int maxWidth,int maxHeight){
        currentLayout=new CustomMoveLayout(context);
        currentLayout.setClickable(true);
        currentLayout.setMinHeight(minHeight);
        currentLayout.setMinWidth(minWidth);
        // Clamps the requested size into the minimum-to-maximum range before the size level is
        // derived from it.
        width=width>=minWidth?width:minWidth;
        height=height>=minHeight?height:minHeight;
        height=height<=maxHeight?height:maxHeight;
        width=width<=maxHeight?width:maxWidth;

        if (dragView instanceof CustomRockerView) {
            currentLayout.setMaxLength(rockerMaxLength);
            currentLayout.setPerLength(rockerPerLength);
            // Example with a step of 7 and a minimum of 60: a width of 130 gives (130 - 60) / 14 =
            // 5, stored as level 6. A computed 0 becomes 1, 1 to 9 become 2 to 10, and 10 or more
            // becomes 10, so the stored level is always 1 to 10.
            int level=(width-minWidth)/(rockerPerLength*2);
            currentLayout.setKeySizeLevel(level < 1 ? 1 : (level > 9 ? 10 : level + 1));
              }
        else {
            currentLayout.setMaxLength(maxLength);
            currentLayout.setPerLength(perLength);
            int level=(width-minWidth)/(perLength*2);
            currentLayout.setKeySizeLevel(level<1?1:(level>9?10:level+1));
        }

        currentLayout.setShowDialogListener(showDialogListener);
        // With no positioning rules, the RelativeLayout places the wrapper by its left and top
        // margins, which is how CustomMoveLayout moves itself later.
        LayoutParams layoutParams=new LayoutParams(width,height);//根据相对布局
        layoutParams.setMargins(marginLeft, marginTop, 0, 0);
        currentLayout.setLayoutParams(layoutParams);
        LayoutParams childLayoutParams=new LayoutParams
                (  LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        currentLayout.addView(dragView, childLayoutParams);
        currentLayout.setOnDeleteMoveLayout(this);
        currentLayout.setIdentity(nextIdentity++);
        addView(currentLayout);
        layouts.add(currentLayout);
        return currentLayout;
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth=getWidth();
        viewHeight=getHeight();
        if (layouts!=null){
            int size=layouts.size();
            for(int i=0;i<size;i++){
                layouts.get(i).setViewWidthHeight(viewWidth,viewHeight);
            }
        }

    }

    @Override
    public void onDeleteMoveLayout(int identity) {
        // The break matters: removing shifts the later indexes, and size was cached before the
        // removal.
        for(int i=0,size=layouts.size();i<size;i++){
            if (layouts.get(i).getIdentity()==identity){
                removeView(layouts.get(i));
                layouts.remove(i);
                break;
            }
        }
    }

    private void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    private void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }
    public VirtualKeyboardCall virtualKeyboardCallback;

    /**
     * The callback is stored, but it is forwarded only when the latest content view is a
     * CustomKeyView.
     */
    public CustomDragViewHelper setVirtualKeyboardCall(VirtualKeyboardCall virtualKeyboardCallback) {
        this.virtualKeyboardCallback = virtualKeyboardCallback;
        if(dragView instanceof CustomKeyView)
            ((CustomKeyView)dragView).setVirtualKeyboardCall(virtualKeyboardCallback);
        return this;
    }

    /**
     * Does nothing unless the latest content view is a joystick.
     */
    public CustomDragViewHelper setOnCoordinateListener(CustomRockerView.CoordinateListener onCoordinateListener) {
        if (dragView instanceof CustomRockerView)
            ((CustomRockerView) dragView).setOnCoordinateListener(onCoordinateListener);
        return this;
    }

    public CustomDragViewHelper setOnShakeListener(CustomRockerView.CallBackMode callBackMode,CustomRockerView.DirectionMode directionMode,CustomRockerView.ShakerDirectionMode shakerDirectionMode,CustomRockerView.ShakeListener  onShakeListener) {
        if (dragView instanceof CustomRockerView)
            ((CustomRockerView) dragView).setCallBackMode(callBackMode).setOnShakeListener(directionMode,shakerDirectionMode,onShakeListener);
        return this;
    }
    /**
     * Does nothing unless the latest content view is a CustomKeyView.
     */
    public CustomDragViewHelper setText(String text) {

        if (dragView instanceof CustomKeyView)
            ((CustomKeyView) dragView).setViewText(text);
        return this;
    }
    public CustomDragViewHelper setResponseMode(int mode) {
        if (dragView instanceof CustomKeyView)
            ((CustomKeyView) dragView).setRespondMode(mode);
        return this;
    }

    public CustomDragViewHelper setRockType(int rockType) {
        if (dragView instanceof CustomRockerView)
            ((CustomRockerView) dragView).setRockerType(rockType);
        return this;
    }

    /**
     * Affects only wrappers created after this call.
     */
    public void setShowDialogListener(CustomMoveLayout.ShowDialogListener  listener){
        showDialogListener=listener;
    }
}
