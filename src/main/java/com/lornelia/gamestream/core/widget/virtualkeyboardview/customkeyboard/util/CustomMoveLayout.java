/*
 * Holds one key or joystick and lets the user move it by touch. A drag moves it with the finger
 * within the bounds set by setViewWidthHeight; on release it snaps to nearby guide lines, and in
 * edit mode a tap opens a size dialog. Pending bounds are held in the layoutLeft/Top/Right/Bottom
 * fields and applied as width, height and left/top margins. Guide lines arrive through a sticky
 * EventBus subscription that is registered at construction and dropped on detach. scaleExpend and
 * scaleReduce resize the frame around its center; setTempOriginal saves bounds that cancelScale
 * later restores.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.LineConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.EventMessage;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.KeySizeDialog;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.KeyboardLineView;

import java.util.ArrayList;
import java.util.List;

public class CustomMoveLayout extends RelativeLayout{
    /**
     * A single shared instance, posted on every touch event in edit mode.
     */
    private static EventMessage refreshEvent=new EventMessage(false, EventMessage.KEY_MOVED);

    /**
     * These start at the AppConfig screen size and are replaced when the parent calls
     * setViewWidthHeight.
     */
    private int viewWidth,viewHeight;
    private float touchDownX,touchDownY;
    /**
     * Bounds computed by dragging, snapping or scaling, in the parent's coordinates, and applied
     * as margins plus size.
     */
    private int layoutLeft,layoutTop,layoutRight,layoutBottom;
    private int originalLeft,originalTop,originalRight,originalBottom;
    private int minWidth,minHeight,maxLength;
    private KeySizeDialog sizeDialog;
    /**
     * Handed to the size dialog only when the dialog is first created.
     */
    private int perLength,keySizeLevel;

    private final   String tag="BY";
    public CustomMoveLayout(Context context) {
        super(context);
        init();
    }

    public CustomMoveLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomMoveLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        viewWidth= AppConfig.screenWidth;
        viewHeight= AppConfig.screenHeight;
        EventBus.getDefault().register(this);
    }

    public void setViewWidthHeight(int width,int height){
        this.viewWidth=width;
        this.viewHeight=height;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setPerLength(int perLength) {
        this.perLength = perLength;
    }

    public void setKeySizeLevel(int keySizeLevel) {
        this.keySizeLevel = keySizeLevel;
    }

    private int identity=0;
    /**
     * Set by snapToLines and cleared by clampPosition on each drag step.
     */
    private boolean snapped=false;
    private boolean sizeChanged=false;
    private boolean layoutChanged=false;
    /**
     * Stays true from finger-down until the finger moves past clickSensitivity, which separates a
     * tap from a drag.
     */
    private boolean pressed=false;
    private int clickSensitivity=10;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Posted before the action is handled, for every action including down and up.
        if (AppConfig.editMode) {
            EventBus.getDefault().post(refreshEvent); // 刷新连线event
        }
        int action=event.getAction();
        // Raw screen coordinates keep the offsets independent of this view moving under the
        // finger.
        float eventX=event.getRawX();
        float eventY=event.getRawY();

        switch(action){
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                layoutLeft = getLeft();
                layoutRight = getRight();
                layoutTop = getTop();
                layoutBottom = getBottom();
                touchDownX = eventX;
                touchDownY = eventY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a tap opens the dialog. The dialog is created once, so later changes to
                // perLength or keySizeLevel do not reach an existing dialog.
                if (pressed && AppConfig.editMode) {//editmode
                    if(sizeDialog==null) {
                        sizeDialog = new KeySizeDialog(getContext(), perLength, keySizeLevel);
                        sizeDialog.setCustomMoveLayout(this);
                    }
                    sizeDialog.show();
                    if (showDialogListenerRef != null)  showDialogListenerRef.showedDialog();
                }
                // Zero offsets make snapping start from the frame's current layout position.
                snapToLines(0,0);
                if (snapped) {
                    LayoutParams layoutParams = new LayoutParams(layoutRight - layoutLeft, layoutBottom - layoutTop);
                    layoutParams.setMargins(layoutLeft, layoutTop, 0, 0);
                    setLayoutParams(layoutParams);
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Both axes must stay under the threshold and no drag may have started. Once
                // pressed is false, every later move drags, even a tiny one.
                if (Math.abs(eventX - touchDownX) < clickSensitivity && Math.abs(eventY - touchDownY) < clickSensitivity && pressed ) {
                    pressed = true;
                } else {
                    // 移动x/y
                    pressed = false;
                    float newX = event.getRawX();
                    float newY = event.getRawY();
                    // touchDown is moved to the new point, so each offset is the change since the
                    // previous move, not since finger-down.
                    float offsetX = newX - touchDownX;
                    float offsetY = newY - touchDownY;
                    touchDownX = newX;
                    touchDownY = newY;
                    // The int cast truncates toward zero, so any fraction of a pixel is dropped on
                    // each move.
                    clampPosition((int) offsetX, (int) offsetY);
                    LayoutParams layoutParams = new LayoutParams(layoutRight - layoutLeft, layoutBottom - layoutTop);
                    layoutParams.setMargins(layoutLeft, layoutTop, 0, 0);
                    setLayoutParams(layoutParams);
                    requestLayout();
                }
                break;
            default:
                break;
        }
        // The helper marks this frame clickable, so the superclass consumes the stream and later
        // move and up events keep arriving.
        return super.onTouchEvent(event);
    }

    /**
     * Shifts the frame without changing its size. Example: with viewWidth 1920, a width of 100 and
     * a new left of 1850, right would be 1950, so it becomes 1920 and left becomes 1820.
     */
    private void clampPosition(int offsetX, int offsetY) {
        int left = getLeft() + offsetX;
        int top = getTop() + offsetY;
        int right = getRight() + offsetX;
        int bottom = getBottom() + offsetY;
        if (left < 0) {
            left = 0;
            right = 0 + getWidth();
        }
        if (right > viewWidth) {
            right = viewWidth;
            left = right - getWidth();
        }
        if (top < 0) {
            top = 0;
            bottom = 0 + getHeight();
        }
        if (bottom > viewHeight) {
            bottom = viewHeight;
            top = bottom - getHeight();
        }
        layoutLeft = left;
        layoutTop = top;
        layoutRight = right;
        layoutBottom = bottom;
        snapped = false;
    }

    private void snapToLines(int offsetX, int offsetY) {
        // With no lines received, snapping is skipped.
        if(lineViews==null||lineViews.size()<=0) {
            snapped = false;
            return;
        }
        int left = getLeft() + offsetX;
        int top = getTop() + offsetY;
        int right = getRight() + offsetX;
        int bottom = getBottom() + offsetY;
        LineConfig lineConfig;
        //相对于屏幕左上角
        for (KeyboardLineView lineView : lineViews) {
            lineConfig = lineView.getLineConfig();

            if (lineConfig == null) continue;
            // Direction 0 is handled as a horizontal line and direction 1 as a vertical line; each
            // later matching line overrides the position set by an earlier one.
            if (lineConfig.getLineDirection() == 0) {
                //横线
                if (getWidth() + left >= lineConfig.getLineLeft() && left <= lineConfig.getLineLeft() + lineConfig.getLineLength()) {
                    // The capture band runs from the line top minus the padding to the line top
                    // plus thickness plus padding. With a top of 300, thickness 4 and padding 20,
                    // the band is 280 to 324, and a top of 310 moves to 304, just below the line.
                    if (top >= lineConfig.getLineTop() - lineView.getLinePadding() && top <= lineConfig.getLineTop() + lineView.getLineThick() + lineView.getLinePadding()) {
                        top = lineConfig.getLineTop() + lineView.getLineThick();
                        bottom = top + getHeight();
                        snapped = true;
                    } else if (bottom >= lineConfig.getLineTop() - lineView.getLinePadding() && bottom <= lineConfig.getLineTop() + lineView.getLineThick() + lineView.getLinePadding()) {
                        // A bottom edge in the band lands on the line's top, so the frame sits
                        // above the line.
                        bottom = lineConfig.getLineTop();
                        top = bottom - getHeight();
                        snapped = true;
                    }
                }
            } else if (lineConfig.getLineDirection() == 1) {
                //竖线
                if (getHeight() + top >= lineConfig.getLineTop() && top <= lineConfig.getLineTop() + lineConfig.getLineLength()) {
                    if (left >= lineConfig.getLineLeft() - lineView.getLinePadding() && left <= lineConfig.getLineLeft() + lineView.getLineThick() + lineView.getLinePadding()) {
                        left = lineConfig.getLineLeft() + lineView.getLineThick();
                        right = left + getWidth();
                        snapped = true;
                    } else if (right >= lineConfig.getLineLeft() - lineView.getLinePadding() && right <= lineConfig.getLineLeft() + lineView.getLineThick() + lineView.getLinePadding()) {
                        right = lineConfig.getLineLeft();
                        left = right - getWidth();
                        snapped = true;
                    }
                }
            }
        }
        if (snapped){

            // After snapping, the same size-preserving clamp as clampPosition keeps the frame on
            // screen.
            if (left < 0) {
                left = 0;
                right = 0 + getWidth();
            }
            if (right > viewWidth) {
                right = viewWidth;
                left = right - getWidth();
            }
            if (top < 0) {
                top = 0;
                bottom = 0 + getHeight();
            }
            if (bottom > viewHeight) {
                bottom = viewHeight;
                top = bottom - getHeight();
            }
            layoutLeft = left;
            layoutTop = top;
            layoutRight = right;
            layoutBottom = bottom;
        }
    }


    //放大 type为0，缩小为1
    public void scaleExpend(int perStep) {

        scaleBy(perStep,0);
    }

    private void scaleBy(int perStep,int type){
        // Growing stops once the width reaches maxLength, and shrinking stops once it reaches
        // minWidth; only the width is checked.
        if ((getWidth()>= maxLength&&type==0)||(getWidth()<=minWidth&&type==1)) return;
        requestLayout();
        int  left=0,top=0,right=0,bottom=0;
        // Each side moves by perStep, so width and height change by twice the step. This matches
        // the helper deriving the level with perLength * 2.
        if (type==0) {
            left = getLeft() - perStep;
            top = getTop() - perStep;
            right = getRight() + perStep;
            bottom = getBottom() + perStep;
        }
        else if (type==1){
            left = getLeft() + perStep;
            top = getTop() + perStep;
            right = getRight() - perStep;
            bottom = getBottom() - perStep;
        }

        // Edges pushed off screen are shifted back without losing size. Example: at left 0,
        // growing by 7 gives left -7, so right gains 7 and left becomes 0.
        if (left < 0) {
            right = right + (0 - left);
            left = 0;
        }
        if (right > viewWidth) {
            left = left - (right - viewWidth);
            right = viewWidth;
        }
        if (top < 0) {
            bottom = bottom + (0 - top);
            top = 0;
        }
        if (bottom > viewHeight) {
            top = top - (bottom - viewHeight);
            bottom = viewHeight;
        }
        // Extra size is trimmed equally from both sides; integer halving leaves one pixel over
        // when the excess is odd.
        if (bottom - top > maxLength) {
            int excess = (bottom - top - maxLength) / 2;
            top = top + excess;
            bottom = bottom - excess;
        }
        if (right - left > maxLength) {
            int excess = (right - left - maxLength) / 2;
            right = right - excess;
            left = left + excess;
        }
        // Padding is added equally to both sides, so the frame can go off screen again here; no
        // clamp follows.
        if (bottom - top < minHeight) {
            int shortage = (minHeight - (bottom - top)) / 2;
            top = top - shortage;
            bottom = bottom + shortage;
        }
        if (right - left < minWidth) {
            int shortage = (minWidth - (right - left)) / 2;
            right = right + shortage;
            left = left - shortage;
        }
        layoutLeft = left;
        layoutTop = top;
        layoutRight = right;
        layoutBottom = bottom;
        LayoutParams layoutParams = new LayoutParams(layoutRight - layoutLeft, layoutBottom - layoutTop);
        layoutParams.setMargins(layoutLeft, layoutTop, 0, 0);
        setLayoutParams(layoutParams);
    }

    //缩小
    public void scaleReduce(int perStep){
        scaleBy(perStep,1);
    }

    //存储最新变更
    public void setTempOriginal(){
        // Snapshots the latest pending bounds so cancelScale can return to them.
        this.originalBottom = layoutBottom;
        this.originalLeft = layoutLeft;
        this.originalRight = layoutRight;
        this.originalTop = layoutTop;
    }
    //取消新的变更，回滚至原来位置
    public void cancelScale(){
        requestLayout();//触发绘制
        // The fields stay zero until setTempOriginal has run at least once.
        LayoutParams layoutParams=new LayoutParams(originalRight-originalLeft,originalBottom-originalTop);
        layoutParams.setMargins(originalLeft,originalTop,0,0);
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }
    public void setClickSensitive(int clickSensitive){
        clickSensitivity=clickSensitive;
    }

    public void removeView(){
        // The listener, the helper when it created this frame, removes the frame from its parent
        // and list by identity. Without a listener this does nothing.
        if (deleteListener!=null)  deleteListener.onDeleteMoveLayout(identity);
    }


    private List<KeyboardLineView> lineViews = new ArrayList<>();
    private DeleteMoveLayoutListener deleteListener = null;
    private ShowDialogListener  showDialogListenerRef=null;

    public void setOnDeleteMoveLayout(DeleteMoveLayoutListener deleteListener) {
        this.deleteListener = deleteListener;
    }
    public void setShowDialogListener(ShowDialogListener  showDialogListener){
        this.showDialogListenerRef=showDialogListener;
    }

    /**
     * Because the subscription is sticky, the last posted list is delivered right when the frame
     * registers. The contents are copied, so later changes to the sender's list do not show up
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void setLineViewList(List<KeyboardLineView> lineViewList) {
        lineViews.clear();
        lineViews.addAll(lineViewList);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in init, so a detached frame stops receiving line lists.
        EventBus.getDefault().unregister(this);
    }

    public interface DeleteMoveLayoutListener {
        void onDeleteMoveLayout(int identity);
    }

    public interface ShowDialogListener{
        void showedDialog();
    }

}
