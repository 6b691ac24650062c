/*
 * Implements a draggable, resizable horizontal or vertical guide line that stays within a maxWidth
 * × maxHeight area of its parent ViewGroup. The view is a padded RelativeLayout container with a
 * thin stroke child centred in it. Position and length are mirrored into a LineConfig so the line
 * can be saved and rebuilt. A tap highlights the line and shows a control panel with remove,
 * lengthen and shorten buttons; the panel is added to parentView, not to this view. Dragging moves
 * the line and repositions the panel, and taps and removal are reported to an OnLineListener by
 * identify.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.LineConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.EventMessage;

public class KeyboardLineView extends RelativeLayout implements View.OnClickListener {

    /**
     * Pixel distance on each axis since ACTION_DOWN; a gesture that stays below it on both axes
     * counts as a tap, and anything beyond it is a drag.
     */
    private final float dragThreshold = 20;
    /**
     * Read from dimension resources in initDimens: lineThick is the visible stroke, linePadding is
     * the transparent touch margin on each side across the line, and auxiMargin is the gap between
     * the container and the panel.
     */
    private int lineThick;
    private int linePadding;
    private int auxiMargin;
    /**
     * Measured along the line's own axis and kept between half and all of maxWidth (horizontal) or
     * maxHeight (vertical).
     */
    private int lineLength;
    private int maxWidth;
    private int maxHeight;
    /**
     * One tenth of the extent along the axis, used by lengthen and shorten. For example, maxWidth
     * 1920 gives 1920 / 2 / 5 = 192 px.
     */
    private int stepSize;

    private RelativeLayout.LayoutParams containerParams;
    private Context context;
    private RelativeLayout.LayoutParams lineParams;
    private View lineView;
    private View auxiView;
    private ViewGroup parentView;
    /**
     * Holds the stroke's own position, which is the container's top (horizontal) or left
     * (vertical) plus linePadding. getX/getY give the padded container's corner instead.
     */
    private LineConfig lineConfig;
    private int lineDirection;//0:横线；1:竖线
    /**
     * True from ACTION_DOWN until a move leaves the tap threshold. After that it stays false for
     * the rest of the gesture, so the gesture can no longer become a tap.
     */
    private boolean pressed = false;
    private boolean auxiShown = false;
    /**
     * Container position minus raw touch position at ACTION_DOWN. Adding it to later raw
     * coordinates keeps the grab point under the finger.
     */
    private float dragOffsetX;
    private float touchDownRawX;
    private float dragOffsetY;
    private float touchDownRawY;
    /**
     * Assigned by the manager after construction and passed back in every listener callback.
     */
    private int identify;//唯一标识，删除的时候回调给线管理者
    private EventMessage lineEvent;
    public OnLineListener listener;
    private Point maxSize = new Point();

    /**
     * lineLeft/lineTop give the container's corner. The config instead receives the stroke
     * position, shifted by linePadding on the cross axis.
     */
    public KeyboardLineView(Context context,
                            int maxWidth,
                            int maxHeight,
                            int lineLeft,
                            int lineTop,
                            int lineDirection,
                            int lineLength,
                            ViewGroup parentView,
                            OnLineListener listener) {
        super(context);
        this.context = context;
        this.parentView = parentView;
        this.lineLength = lineLength;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        // Must run before linePadding is used below, and after maxWidth/maxHeight are set, because
        // it copies them into maxSize.
        initDimens();
        this.lineDirection = lineDirection;
        this.listener = listener;
        if (lineDirection == 0) {
            lineConfig = new LineConfig(lineLeft, lineTop + linePadding, lineDirection, lineLength);
        } else if (lineDirection == 1) {
            lineConfig = new LineConfig(lineLeft + linePadding, lineTop, lineDirection, lineLength);
        }
        setupLine(context, lineLeft, lineTop);
    }

    /**
     * Rebuilds a line from a saved config. Length is clamped to [half, full] of the axis extent,
     * e.g. maxWidth 1920 and saved length 500 gives 960. The stroke position is converted back to
     * the container corner by subtracting linePadding, the inverse of the other constructor.
     */
    public KeyboardLineView(Context context,
                            int maxWidth,
                            int maxHeight,
                            LineConfig lineConfig,
                            ViewGroup parentView,
                            OnLineListener listener) {
        super(context);
        this.context = context;
        this.parentView = parentView;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.listener = listener;
        initDimens();
        if (lineConfig != null) {
            this.lineConfig = lineConfig;
            lineLength = lineConfig.getLineLength();
            lineDirection = lineConfig.getLineDirection();
            if (lineDirection == 0) {
                if (lineLength < maxWidth / 2) {
                    lineLength = maxWidth / 2;
                } else if (lineLength > maxWidth) {
                    lineLength = maxWidth;
                }
                this.lineLength = lineLength;
                setupLine(context, lineConfig.getLineLeft(), lineConfig.getLineTop() - linePadding);
            } else if (lineDirection == 1) {
                if (lineLength < maxHeight / 2) {
                    lineLength = maxHeight / 2;
                } else if (lineLength > maxHeight) {
                    lineLength = maxHeight;
                }
                this.lineLength = lineLength;
                setupLine(context, lineConfig.getLineLeft() - linePadding, lineConfig.getLineTop());
            }
        }
    }

    /**
     * Converts dimension resources to whole pixels and copies the bounds used by the drag clamps.
     */
    private void initDimens() {
        lineThick = getResources().getDimensionPixelOffset(R.dimen.px3);
        linePadding = getResources().getDimensionPixelOffset(R.dimen.px24);
        auxiMargin = getResources().getDimensionPixelOffset(R.dimen.px10);
        maxSize.set(maxWidth, maxHeight);
    }

    /**
     * Builds the stroke child and inflates the control panel without attaching it; showAuxi
     * attaches the panel later. Also fixes stepSize and clamps lineLength for the chosen
     * direction.
     */
    private void setupLine(Context context,
                           int lineLeft,
                           int lineTop) {
        // Posted on EventBus at the start of every touch event when AppConfig.eventEnabled is set.
        lineEvent = new EventMessage(false, EventMessage.LINE_TOUCH);
        if (lineDirection == 0) {
            stepSize = maxWidth / 2 / 5;
            if (lineLength < maxWidth / 2) {
                lineLength = maxWidth / 2;
            }
            if (lineLength > maxWidth) {
                lineLength = maxWidth;
            }
        } else if (lineDirection == 1) {
            stepSize = maxHeight / 2 / 5;
            if (lineLength < maxHeight / 2) {
                lineLength = maxHeight / 2;
            }
            if (lineLength > maxHeight) {
                lineLength = maxHeight;
            }
        }
        // containerParams sizes this view and lineParams sizes the stroke child; setLineLength
        // fills in both.
        containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lineParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setX(lineLeft);
        setY(lineTop);
        lineView = new View(context);
        lineView.setBackgroundColor(Color.parseColor("#8000ffd8"));
        setLineLength(lineLength);
        addView(lineView);
        if (lineDirection == 0) {
            // Inflated with a null root, so the panel gets default layout params only when
            // parentView.addView attaches it.
            auxiView = LayoutInflater.from(this.context).inflate(R.layout.dl_virtual_keyboard_hline_auxi, null);
        } else if (lineDirection == 1) {
            auxiView = LayoutInflater.from(this.context).inflate(R.layout.dl_virtual_keyboard_vline_auxi, null);
        }
        // All four panel buttons route to this view's onClick.
        auxiView.findViewById(R.id.dl_virtual_line_remove).setOnClickListener(this);
        auxiView.findViewById(R.id.dl_virtual_line_add).setOnClickListener(this);
        auxiView.findViewById(R.id.dl_virtual_line_reduce).setOnClickListener(this);
        auxiView.findViewById(R.id.dl_virtual_line_auxi).setOnClickListener(this);
    }

    public LineConfig getLineConfig() {
        return lineConfig;
    }

    public int getLineThick() {
        return lineThick;
    }

    public int getLinePadding() {
        return linePadding;
    }

    /**
     * Does nothing until a tap has set auxiShown. The panel is attached to parentView only once.
     * Positioning is posted because the panel's width and height are zero until it has been laid
     * out.
     */
    public void showAuxi() {
        if (auxiView == null) {
            return;
        }
        if (!auxiShown) {
            return;
        }
        if (auxiView.getParent() == null) {
            parentView.addView(auxiView);
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Horizontal case: the panel is centred along the line and placed below the
                // container when it fits inside maxHeight, otherwise above. For example, with y
                // 900, stroke 3, padding 24, margin 10 and panel height 100: 900+3+10+48+100 =
                // 1061 < 1080, so the panel goes at y 961.
                if (lineDirection == 0) {
                    auxiView.setX(getX() + (lineLength - auxiView.getWidth()) / 2);
                    if (getY() + lineThick + auxiMargin + linePadding * 2 + auxiView.getHeight() >= maxHeight) {
                        auxiView.setY(getY() - auxiMargin - auxiView.getHeight());
                    } else {
                        auxiView.setY(getY() + lineThick + auxiMargin + linePadding * 2);
                    }
                } else if (lineDirection == 1) {
                    // Vertical mirror: the panel is centred along the line's height and placed to
                    // the right unless it would reach maxWidth, in which case it goes to the left.
                    auxiView.setY(getY() + (lineLength - auxiView.getHeight()) / 2);
                    if (getX() + lineThick + auxiMargin + linePadding * 2 + auxiView.getWidth() >= maxWidth) {
                        auxiView.setX(getX() - auxiMargin - auxiView.getWidth());
                    } else {
                        auxiView.setX(getX() + lineThick + auxiMargin + linePadding * 2);
                    }
                }
            }
        });
    }

    /**
     * Sizes the stroke to lineLength × lineThick and the container to lineLength × (lineThick +
     * 2·linePadding), with the axes swapped for vertical. CENTER_IN_PARENT then leaves linePadding
     * of touch area on each side. The value is not clamped here, so callers pass an already
     * clamped length.
     */
    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
        if (lineDirection == 0) {
            lineParams.width = lineLength;
            lineParams.height = lineThick;
            containerParams.width = lineLength;
            containerParams.height = lineThick + linePadding * 2;
            lineView.setPadding(0, 10, 0, 10);
        } else if (lineDirection == 1) {
            lineParams.width = lineThick;
            lineParams.height = lineLength;
            containerParams.width = lineThick + linePadding * 2;
            containerParams.height = lineLength;
            lineView.setPadding(10, 0, 10, 0);
        }
        lineView.setLayoutParams(lineParams);
        setLayoutParams(containerParams);
    }

    /**
     * Inflates itemLayout into this container at a fixed 400×100 px and centres children along the
     * line's axis. The cast works because addView gives the rootless view this RelativeLayout's
     * default params.
     */
    public void addAuxiView(int itemLayout) {
        View view = LayoutInflater.from(context).inflate(itemLayout, null);
        addView(view);
        LayoutParams auxiParams = (LayoutParams) view.getLayoutParams();
        auxiParams.width = 400;
        auxiParams.height = 100;
        if (lineDirection == 0) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (lineDirection == 1) {
            setGravity(Gravity.CENTER_VERTICAL);
        }
        view.setLayoutParams(auxiParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (AppConfig.eventEnabled) EventBus.getDefault().post(lineEvent);
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getAction()) {
            // Records where the gesture started and the grab offset used by later moves.
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                touchDownRawX = rawX;
                touchDownRawY = rawY;
                dragOffsetX = getX() - event.getRawX();
                dragOffsetY = getY() - event.getRawY();
                break;

            // UP and CANCEL end the gesture. If it stayed a tap, the line is highlighted, its
            // panel is marked shown and displayed, and the listener is told; LineManager uses this
            // to close other lines' panels.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean isClickComplete = Math.abs(rawX - touchDownRawX) < dragThreshold
                        && Math.abs(rawY - touchDownRawY) < dragThreshold
                        && pressed;
                if (isClickComplete) {
                    setBackground(getResources().getDrawable(R.drawable.dl_shape_gkeyboard_linebg));
                    auxiShown = true;
                    showAuxi();
                    if (listener != null) {
                        listener.lineClicked(identify);
                    }
                }
                break;

            // Moves within the threshold are ignored, so jitter during a tap does not shift the
            // line. Once the threshold is left, pressed turns false and every later move drags the
            // view.
            case MotionEvent.ACTION_MOVE:
                boolean isClick = Math.abs(rawX - touchDownRawX) < dragThreshold
                        && Math.abs(rawY - touchDownRawY) < dragThreshold
                        && pressed;
                if (isClick) {
                    pressed = true;
                    break;
                } else {
                    pressed = false;
                }

                float finalX = event.getRawX() + dragOffsetX;
                float finalY = event.getRawY() + dragOffsetY;

                // Horizontal clamp: x stays in [0, maxWidth − width]. y may reach −linePadding, so
                // the stroke at y + linePadding can touch the top edge. For example, padding 24
                // and finalY −40 become −24, with the stroke at 0. The bottom limit puts the
                // stroke's lower edge at maxHeight.
                if (lineDirection == 0) {
                    if (finalX < 0) {
                        finalX = 0;
                    }
                    if (finalX + getMeasuredWidth() > maxSize.x) {
                        finalX = maxSize.x - getMeasuredWidth();
                    }
                    if (finalY < -linePadding) {
                        finalY = -linePadding;
                    }
                    if (finalY + linePadding + lineThick > maxSize.y) {
                        finalY = maxSize.y - lineThick - linePadding;
                    }
                    // The config stores the stroke's top, not the container's.
                    if (lineConfig != null) {
                        lineConfig.setLineLeft((int) finalX);
                        lineConfig.setLineTop((int) (finalY + linePadding));
                    }
                } else if (lineDirection == 1) {
                    // Vertical mirror: x may go to −linePadding so the stroke can reach the left
                    // edge, and y stays within [0, maxHeight − height].
                    if (finalX + linePadding < 0) {
                        finalX = -linePadding;
                    }
                    if (finalX + linePadding + lineThick > maxSize.x) {
                        finalX = maxSize.x - linePadding - lineThick;
                    }
                    if (finalY < 0) {
                        finalY = 0;
                    }
                    if (finalY + getMeasuredHeight() > maxSize.y) {
                        finalY = maxSize.y - getMeasuredHeight();
                    }
                    if (lineConfig != null) {
                        lineConfig.setLineLeft((int) (finalX + linePadding));
                        lineConfig.setLineTop((int) finalY);
                    }
                }
                setX(finalX);
                setY(finalY);
                // Keeps an open panel attached to the moving line; the call does nothing if no
                // panel is shown.
                showAuxi();
                break;
        }
        // Consuming every event keeps the whole gesture on this view, which the drag and tap logic
        // rely on.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Routes panel buttons by id; the panel-body id has no action.
        int id = v.getId();
        if (id == R.id.dl_virtual_line_remove) {
            removeLine();
        } else if (id == R.id.dl_virtual_line_add) {
            increaseAuxi();
        } else if (id == R.id.dl_virtual_line_reduce) {
            reduceAuxi();
        } else if (id == R.id.dl_virtual_line_auxi) {
        }
    }

    /**
     * Clears the shown flag, drops the tap highlight and detaches the panel from parentView.
     */
    public void closeAuxi() {
        auxiShown = false;
        if (parentView != null && auxiView != null) {
            setBackgroundColor(Color.parseColor("#00000000"));
            parentView.removeView(auxiView);
        }
    }

    /**
     * The listener is notified first so the manager drops this line from its list, then the panel
     * and the line are detached from parentView.
     */
    public void removeLine() {
        if (parentView != null && auxiView != null) {
            if (listener != null) {
                listener.removeLine(identify);
            }
            parentView.removeView(auxiView);
            parentView.removeView(this);
        }
    }

    /**
     * Lengthens by one stepSize and moves an open panel to match the new extent.
     */
    public void increaseAuxi() {
        resizeLine(2, stepSize);
        showAuxi();
    }

    /**
     * Shortens by one stepSize and moves an open panel to match.
     */
    public void reduceAuxi() {
        resizeLine(3, stepSize);
        showAuxi();
    }

    //operate 2:加长；3:缩短
    private void resizeLine(int operate, int step) {
        // Shortening stops once the length is at half the axis extent, and lengthening stops at
        // the full extent.
        if (operate == 3) {
            if (lineDirection == 1 && lineLength <= maxHeight / 2) {
                return;
            }
            if (lineDirection == 0 && lineLength <= maxWidth / 2) {
                return;
            }
        }
        if (operate == 2) {
            if (lineDirection == 1 && lineLength >= maxHeight) {
                return;
            }
            if (lineDirection == 0 && lineLength >= maxWidth) {
                return;
            }
        }
        if (lineDirection == 0) {
            if (operate == 2) {
                // The step is capped to the remaining room. Growth is then split half to each
                // side, but pinned to the left edge when x − step/2 would go below 0, or shifted
                // so the right edge lands on maxWidth. For example, maxWidth 1920, width 1152, x
                // 100 and step 192 give newX 4 and width 1344.
                if (getMeasuredWidth() + step > maxWidth) {
                    step = maxWidth - getMeasuredWidth();
                }

                float newX = 0;
                if (getX() - step / 2 < 0) {
                    newX = 0;
                } else if (getX() + getMeasuredWidth() + step / 2 > maxWidth) {
                    newX = maxWidth - step - getMeasuredWidth();
                } else {
                    newX = getX() - step / 2;
                }
                containerParams.width += step;
                setX(newX);
                setLayoutParams(containerParams);
                lineParams.width += step;
                // The container width along the axis is the line length, so both the field and the
                // config follow it.
                lineLength = containerParams.width;
                if (lineConfig != null) {
                    lineConfig.setLineLeft((int) newX);
                    lineConfig.setLineLength(lineLength);
                }
            } else if (operate == 3) {
                // The step is cut so the width never drops below maxWidth / 2, then both ends move
                // in by step/2. For example, width 1100, maxWidth 1920 and step 192 give step 140,
                // x + 70 and width 960.
                if (getMeasuredWidth() - step < (maxWidth / 2)) {
                    step = getMeasuredWidth() - (maxWidth / 2);
                }
                float newX = getX() + step / 2;
                containerParams.width -= step;
                setX(newX);
                setLayoutParams(containerParams);
                lineParams.width -= step;
                lineLength = containerParams.width;
                if (lineConfig != null) {
                    lineConfig.setLineLeft((int) newX);
                    lineConfig.setLineLength(lineLength);
                }
            }
        } else if (lineDirection == 1) {
            // Vertical lengthening mirrors the horizontal case using height, y and maxHeight.
            if (operate == 2) {
                if (getMeasuredHeight() + step > maxHeight) {
                    step = maxHeight - getMeasuredHeight();
                }
                float newY = 0;
                if (getY() - step / 2 < 0) {
                    newY = 0;
                } else if (getY() + getMeasuredHeight() + step / 2 > maxHeight) {
                    newY = maxHeight - step - getMeasuredHeight();
                } else {
                    newY = getY() - step / 2;
                }
                containerParams.height += step;
                setY(newY);
                setLayoutParams(containerParams);
                lineParams.height += step;
                lineLength = containerParams.height;
                if (lineConfig != null) {
                    lineConfig.setLineTop((int) newY);
                    lineConfig.setLineLength(lineLength);
                }
            } else if (operate == 3) {
                // Vertical shortening keeps the height at least maxHeight / 2 and moves the top
                // down by step/2.
                if (getMeasuredHeight() - step < maxHeight / 2) {
                    step = getMeasuredHeight() - maxHeight / 2;
                }

                float newY = getY() + step / 2;
                containerParams.height -= step;
                setY(newY);
                setLayoutParams(containerParams);
                lineParams.height -= step;
                lineLength = containerParams.height;
                if (lineConfig != null) {
                    lineConfig.setLineTop((int) newY);
                    lineConfig.setLineLength(lineLength);
                }
            }
        }
    }


    public boolean isShowAuxi() {
        return auxiShown;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public int getIdentify() {
        return identify;
    }

    public void setOnLineRemoveListener(OnLineListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the owner, keyed by the value passed to setIdentify.
     */
    public interface OnLineListener {
        void removeLine(int identify);

        void lineClicked(int identify);
    }
}
