/*
 * A touch-driven stick that draws a faint circle with a knob, keeps the knob inside the circle,
 * and reports two ways. Every down or move passes the clamped offset to the coordinate listener
 * and a direction to the shake listener, and release reports the finish to both. Direction state
 * changes only while a shake listener is set. rockerType is stored for the caller and is not used
 * by the view.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on-screen stick. As a direction rocker it reports the direction it is pushed in (8 or 4
 * ways) and its release; as a mouse rocker it reports the knob's offset from the centre while it
 * is held. rockerType tells the custom keyboard which kind it is (100 mouse, 101..104 keys).
 */
public class CustomRockerView extends View {

    /**
     * MOVE reports the direction on every down or move. STATE_CHANGE reports only when the
     * direction differs from the last one.
     */
    public enum CallBackMode {
        CALL_BACK_MODE_MOVE, CALL_BACK_MODE_STATE_CHANGE
    }

    /**
     * DIRECTION_4_ROTATE_45 yields only the four diagonals, and DIRECTION_8 yields all eight
     * directions.
     */
    public enum DirectionMode {
        DIRECTION_4_ROTATE_45, DIRECTION_8
    }

    /**
     * Not read by the view; it is passed back unchanged in every shake callback.
     */
    public enum ShakerDirectionMode {
        SHAKER_DIRECTION_ARROW_MODE, SHAKER_DIRECTION_KEY_MODE
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN, DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT,
        DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT, DIRECTION_CENTER
    }

    public interface ShakeListener {
        void direction(Direction direction, Direction oldDirection, ShakerDirectionMode directionMode);

        void onShakerFinish(Direction direction, ShakerDirectionMode directionMode);
    }

    public interface CoordinateListener {
        void coordinate(float x, float y);

        void onCoordinateFinish();
    }

    /**
     * Pushed less than this share of the radius, the stick counts as centred.
     */
    private static final float DEAD_ZONE = 0.25f;
    /**
     * Ordered by screen angle in 45° steps starting from the right. Because y grows downwards, the
     * next entry is down-right.
     */
    private static final Direction[] EIGHT_WAYS = {Direction.DIRECTION_RIGHT, Direction.DIRECTION_DOWN_RIGHT,
            Direction.DIRECTION_DOWN, Direction.DIRECTION_DOWN_LEFT, Direction.DIRECTION_LEFT,
            Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_UP, Direction.DIRECTION_UP_RIGHT};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
    private DirectionMode directionMode = DirectionMode.DIRECTION_8;
    private ShakerDirectionMode shakerDirectionMode;
    private ShakeListener shakeListener;
    private CoordinateListener coordinateListener;
    private Direction direction = Direction.DIRECTION_CENTER;
    /**
     * The knob centre in view pixels. It starts at the centre on every size change and returns
     * there on release.
     */
    private float knobX, knobY;
    private int rockerType;

    public CustomRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRockerView setCallBackMode(CallBackMode mode) {
        callBackMode = mode;
        return this;
    }

    public CustomRockerView setOnShakeListener(DirectionMode directionMode, ShakerDirectionMode shakerMode,
                                              ShakeListener listener) {
        this.directionMode = directionMode;
        this.shakerDirectionMode = shakerMode;
        this.shakeListener = listener;
        return this;
    }

    public void setOnCoordinateListener(CoordinateListener listener) {
        coordinateListener = listener;
    }

    public void setRockerType(int rockerType) {
        this.rockerType = rockerType;
    }

    public int getRockerType() {
        return rockerType;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        knobX = w / 2f;
        knobY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the smaller side so the circle fits the view, and the knob below is drawn with a
        // third of this radius.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(Color.argb(160, 0, 255, 216));
        canvas.drawCircle(knobX, knobY, radius / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // fall through: the knob goes where the finger is
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                float distance = (float) Math.hypot(dx, dy);
                // Clamps the offset to the rim: with radius 100, an offset of (300, 400) at
                // distance 500 becomes (60, 80). distance itself stays unclamped and is only
                // compared with the dead zone.
                if (distance > radius) {
                    dx = dx * radius / distance;
                    dy = dy * radius / distance;
                }
                knobX = centerX + dx;
                knobY = centerY + dy;
                if (coordinateListener != null) {
                    // Sent on every down and move whatever the callback mode, as the offset from
                    // the centre rather than a view coordinate.
                    coordinateListener.coordinate(dx, dy);
                }
                // With radius 100, an offset under 25 px counts as centred. In MOVE mode that
                // centre is reported again on each move.
                changeDirection(distance < radius * DEAD_ZONE ? Direction.DIRECTION_CENTER : directionOf(dx, dy));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = centerX;
                knobY = centerY;
                if (coordinateListener != null) {
                    coordinateListener.onCoordinateFinish();
                }
                // A finish is reported only if the stick had left the centre. Resetting afterwards
                // makes the next touch start from the centre.
                if (shakeListener != null && direction != Direction.DIRECTION_CENTER) {
                    shakeListener.onShakerFinish(direction, shakerDirectionMode);
                }
                direction = Direction.DIRECTION_CENTER;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The direction of an offset (screen y grows downwards). Four-way sticks only know the four
     * diagonals.
     */
    private Direction directionOf(float dx, float dy) {
        // atan2 gives -180..180, which is shifted to 0..360 and runs clockwise on screen because y
        // points down.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        if (directionMode == DirectionMode.DIRECTION_4_ROTATE_45) {
            // Four-way mode maps each 90° quadrant to an odd index. For example, 100° gives 100/90
            // = 1, so index 3, which is DIRECTION_DOWN_LEFT.
            return EIGHT_WAYS[1 + 2 * ((int) (angle / 90) % 4)];
        }
        // Adding 22.5 centres each 45° sector on its direction. 350° gives 372.5/45 = 8, and 8 % 8
        // = 0, which is RIGHT; 30° gives 1, which is DOWN_RIGHT.
        return EIGHT_WAYS[(int) ((angle + 22.5) / 45) % 8];
    }

    private void changeDirection(Direction newDirection) {
        // Without a shake listener the stored direction stays CENTER, so release then reports no
        // finish either.
        if (shakeListener == null) {
            return;
        }
        if (callBackMode == CallBackMode.CALL_BACK_MODE_STATE_CHANGE && newDirection == direction) {
            return;
        }
        Direction old = direction;
        direction = newDirection;
        shakeListener.direction(newDirection, old, shakerDirectionMode);
    }
}
