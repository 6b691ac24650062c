/*
 * Converts joystick callbacks into key and mouse events for a VirtualKeyboardCall. A direction is
 * turned into key codes for either arrow keys or the w, a, s and d codes, depending on the mode;
 * keys of the old direction that the new one lacks are released, and every key of the new
 * direction is pressed. The end of a shake releases the keys of the given direction, and
 * coordinate updates pass straight through as mouse moves, ended by a move at -1,-1. All events
 * are dropped while no callback is set.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview;

import android.content.Context;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.VirtualKeyboardCall;

import java.util.ArrayList;

public class RockerKeyListener implements CustomRockerView.CoordinateListener,
                                            CustomRockerView.ShakeListener {
    private Context context;
    public VirtualKeyboardCall callback;
    /**
     * The context is kept only to read key-code integer resources.
     */
    public RockerKeyListener(Context c) {
        this.context = c;
    }
    public void setVirtualKeyboardCall(VirtualKeyboardCall callback) {
        this.callback = callback;
    }
    /**
     * Scratch lists that are cleared and refilled on each direction() call.
     */
    private ArrayList<Integer> currentKeys = new ArrayList<>();
    private ArrayList<Integer> releasedKeys = new ArrayList<>();
    private ArrayList<Integer> duplicateIndexes = new ArrayList<>();

    @Override
    public void direction(CustomRockerView.Direction direction, CustomRockerView.Direction oldDirection, CustomRockerView.ShakerDirectionMode directionMode) {
        if (callback != null) {
            releasedKeys.clear();
            // An unchanged direction releases nothing, and a centre old direction has no keys to
            // release.
            if (oldDirection != direction && oldDirection != CustomRockerView.Direction.DIRECTION_CENTER) {
                // getKeyCodes returns its one shared list, so its content is copied here before
                // the next call clears it for the new direction.
                releasedKeys.addAll(getKeyCodes(oldDirection, directionMode));
            }
            currentKeys.clear();
            currentKeys.addAll(getKeyCodes(direction, directionMode));
            //旧方向中仍在新方向里的按键不释放
            if (releasedKeys.size() > 0) {
                duplicateIndexes.clear();
                // Example in key mode: moving from UP_LEFT (w, a) to UP (w), releasedKeys starts
                // as [w, a], w is found at index 0 and removed, and only a is released.
                for (int i = 0; i < releasedKeys.size(); i++) {
                    for (int j = 0; j < currentKeys.size(); j++) {
                        if (releasedKeys.get(i).intValue() == currentKeys.get(j).intValue()) {
                            duplicateIndexes.add(i);
                        }
                    }
                }
                if (duplicateIndexes.size() > 0) {
                    for (int i = 0; i < duplicateIndexes.size(); i++) {
                        // The int cast selects the remove-by-index overload rather than
                        // remove(Object).
                        releasedKeys.remove((int) duplicateIndexes.get(i));
                    }
                }
                // Release events are sent only inside this branch, so they are sent whenever the
                // old direction left keys to release, including a move back to the centre.
                for (int keyCode : releasedKeys) {
                    callback.onDiection(false, keyCode);
                }
            }
            // Every key of the new direction is pressed on each call, including keys already held
            // from the old direction; a centre direction yields none.
            for (int keyCode : currentKeys) {
                callback.onDiection(true, keyCode);
            }
        }
    }

    @Override
    public void onShakerFinish(CustomRockerView.Direction direction, CustomRockerView.ShakerDirectionMode directionMode) {
        if (callback != null) {
            // A centre direction maps to no keys, so finishing there releases nothing.
            for (int keyCode : getKeyCodes(direction, directionMode)) {
                callback.onDiection(false, keyCode);
            }
        }
    }

    @Override
    public void coordinate(float x, float y) {
        if (callback != null) {
            // true marks an ongoing move that carries the new x and y.
            callback.onMouseMove(true, x,y);
        }
    }

    @Override
    public void onCoordinateFinish() {
        if (callback != null) {
            // false with -1,-1 signals the end of the move; these coordinates carry no position.
            callback.onMouseMove(false, -1f,-1f);
        }
    }

    private ArrayList<Integer> keyCodes = new ArrayList<>();

    /**
     * Diagonals give two codes; for example DOWN_LEFT in arrow mode gives left then down. Any
     * other mode or direction, such as the centre, returns an empty list. Codes come from integer
     * resources read through the context.
     */
    private ArrayList<Integer> getKeyCodes(CustomRockerView.Direction direction, CustomRockerView.ShakerDirectionMode directionMode) {
        keyCodes.clear();
        if (directionMode == CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_ARROW_MODE) {
            switch (direction) {
                case DIRECTION_UP:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_up));
                    break;
                case DIRECTION_DOWN:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_down));
                    break;
                case DIRECTION_LEFT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_left));
                    break;
                case DIRECTION_RIGHT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_right));
                    break;
                case DIRECTION_UP_LEFT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_up));
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_left));
                    break;
                case DIRECTION_UP_RIGHT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_up));
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_right));
                    break;
                case DIRECTION_DOWN_LEFT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_left));
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_down));
                    break;
                case DIRECTION_DOWN_RIGHT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_down));
                    keyCodes.add(getIntRes(R.integer.dl_keycode_arrow_right));
                    break;
                default:
                    break;
            }
        } else if (directionMode == CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_KEY_MODE) {
            switch (direction) {
                case DIRECTION_UP:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_w));
                    break;
                case DIRECTION_DOWN:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_s));
                    break;
                case DIRECTION_LEFT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_a));
                    break;
                case DIRECTION_RIGHT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_d));
                    break;
                case DIRECTION_UP_LEFT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_w));
                    keyCodes.add(getIntRes(R.integer.dl_keycode_a));
                    break;
                case DIRECTION_UP_RIGHT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_w));
                    keyCodes.add(getIntRes(R.integer.dl_keycode_d));
                    break;
                case DIRECTION_DOWN_LEFT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_a));
                    keyCodes.add(getIntRes(R.integer.dl_keycode_s));
                    break;
                case DIRECTION_DOWN_RIGHT:
                    keyCodes.add(getIntRes(R.integer.dl_keycode_s));
                    keyCodes.add(getIntRes(R.integer.dl_keycode_d));
                    break;
                default:
                    break;
            }
        }
        return keyCodes;
    }
    private int getIntRes(int id) {
        return context.getResources().getInteger(id);
    }
}
