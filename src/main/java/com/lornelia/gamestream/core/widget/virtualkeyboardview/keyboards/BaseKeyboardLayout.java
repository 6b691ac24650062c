/*
 * Holds what every game keyboard layout shares: it inflates a layout chosen by a subclass into a
 * container, wires the title bar, and turns key-view callbacks into calls on a
 * VirtualKeyboardCall. Subclasses call setContentViewId, then init, then bind their own keys with
 * this object as listener. Key presses, toggles, mouse buttons and scrolls all end in
 * keyCallback.onKey, onMouse or onMouseScroll, and are dropped while no callback is set. Each
 * instance registers with the default EventBus when built and unregisters in removeView; in
 * between, every KeyTransparencyEvent makes it restyle all its keys.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.KeyViewListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.VirtualKeyboardCall;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.KeyboardBackgrounds;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyTransparencyEvent;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCheckKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomCommonKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomMouseScrollView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomMousekeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.RockerKeyListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards.KeyboardViewManager.KeyboardSwitchListener;

import java.util.ArrayList;
import java.util.List;

public class BaseKeyboardLayout extends RockerKeyListener implements View.OnClickListener, View.OnTouchListener,
        KeyViewListener, KeyboardLayout {

    /**
     * Kept so setTitleTabVisibility can show or hide it; it stays null until init has run.
     */
    private CustomCheckKeyView titleTabView;

    /**
     * After init this is the container itself, because inflate with attachToRoot true returns the
     * root it attached to, so findViewById here searches the whole container.
     */
    public View contentView;
    public ViewGroup container;

    private RelativeLayout titleLayout;
    private int contentViewId;
    /**
     * Kept here as well as in the parent class so the key and mouse handlers below can forward
     * events.
     */
    public VirtualKeyboardCall keyCallback;
    public KeyboardSwitchListener switchListener;
    /**
     * Reused list of leaf views, refilled on every transparency event.
     */
    private List<View> keyViews;
    private Context context;

    public BaseKeyboardLayout(Context context) {
        super(context);
        // Registration starts with construction, so each instance stays subscribed until
        // removeView is called.
        EventBus.getDefault().register(this);
    }

    @Override
    public void init(Context context, ViewGroup container) {
        // Visibility is set on every init, which undoes the GONE set by the exit button.
        container.setVisibility(View.VISIBLE);
        this.context = context;
        this.container = container;
        // Inflation happens only on the first init of an instance; later calls reuse the same
        // views and only rebind the title bar.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(contentViewId, container, true);
        }

        initViews();
    }

    /**
     * Binds the title bar shared by all layouts. Esc is a plain key and Tab a toggle, and both get
     * the Esc background; switch and exit are click targets and the keyboard background is a touch
     * target. Every layout passed to setContentViewId must contain all of these ids.
     */
    private void initViews() {
        titleLayout = (RelativeLayout) contentView.findViewById(R.id.dl_virtual_keyboard_title);

        CustomCommonKeyView titleEscView = (CustomCommonKeyView) contentView.findViewById(R.id.dl_virtual_title_esc);
        KeyboardBackgrounds.setBackgroundAsEsc(titleEscView);
        titleEscView.setOnKeyViewListener(this);
        titleTabView = (CustomCheckKeyView) contentView.findViewById(R.id.dl_virtual_title_tab);
        KeyboardBackgrounds.setBackgroundAsEsc(titleTabView);
        titleTabView.setOnKeyViewListener(this);
        contentView.findViewById(R.id.dl_virtual_title_siwtch).setOnClickListener(this);
        contentView.findViewById(R.id.dl_virtual_title_exit).setOnClickListener(this);
        contentView.findViewById(R.id.dl_virtual_keyboard_bg).setOnTouchListener(this);


    }

    /**
     * Must be called after init, since titleTabView is only looked up there.
     */
    public void setTitleTabVisibility(int visibility) {
        titleTabView.setVisibility(visibility);


    }


    public void setContentViewId(int layoutId) {
        this.contentViewId = layoutId;
    }

    /**
     * Passes the callback up to RockerKeyListener too, so joystick events and key events reach the
     * same receiver.
     */
    @Override
    public void setVirtualKeyboardCall(VirtualKeyboardCall keyCallback) {
        super.setVirtualKeyboardCall(keyCallback);
        this.keyCallback = keyCallback;
    }

    @Override
    public void removeView() {
        // Children are removed from last to first, so each index stays valid while the count
        // shrinks.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            container.removeView(container.getChildAt(i));
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setSwitchListener(KeyboardSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onKeyDown(int keyCode) {
        if (keyCallback != null) {
            keyCallback.onKey(true, keyCode, false);
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        if (keyCallback != null) {
            keyCallback.onKey(false, keyCode, false);
        }
    }

    @Override
    public void checkChanged(int keyCode, boolean checked) {
        if (keyCallback != null) {
            keyCallback.onKey(false, keyCode, checked);
        }
    }

    @Override
    public void checkChanged(byte mouseButton, boolean checked) {
        if (keyCallback != null) {
            keyCallback.onMouse(false, mouseButton, checked);
        }
    }

    @Override
    public void onMouseDown(byte mouseButton) {
        if (keyCallback != null) {
            keyCallback.onMouse(true, mouseButton, false);
        }
    }

    @Override
    public void onMouseUp(byte mouseButton) {
        if (keyCallback != null) {
            keyCallback.onMouse(false, mouseButton, false);
        }
    }

    @Override
    public void onMouseScroll(byte direction) {
        if (keyCallback != null) {
            keyCallback.onMouseScroll(direction);
        }
    }

    @Override
    public void onClick(View v) {
        // Exit hides the container before telling the listener, so the keyboard disappears even
        // when no listener is set; switch does nothing without a listener.
        if (v.getId() == R.id.dl_virtual_title_siwtch) {
            if (switchListener != null) {
                switchListener.switchKeyboard();
            }
        } else if (v.getId() == R.id.dl_virtual_title_exit) {
            container.setVisibility(View.GONE);
            if (switchListener != null) {
                switchListener.exitKeyboard();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the keyboard background go to the game stream activity's touch handling and
        // are always consumed, so they never reach views beneath.
        if (context instanceof GameStreamActivity) {
            ((GameStreamActivity) context).onTouchEvent(event);
        }
        return true;
    }

    // Reapplies the background of every key view in the container.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setKeyTrans(KeyTransparencyEvent keyTransparencyEvent) {

        // The list is cleared rather than replaced, so views from an earlier event never mix in.
        if (keyViews == null) {
            keyViews = new ArrayList<>();
        } else {
            keyViews.clear();
        }
        // Only leaf views are collected; layout groups themselves are skipped.
        collectChildViews(container);
        String string;
        for (int i = 0; i < keyViews.size(); i++) {
            View view = keyViews.get(i);
            if (view instanceof CustomCommonKeyView) {

                CustomCommonKeyView key = (CustomCommonKeyView) view;
                string = (key.getText() == null) ? "" : key.getText().toString().trim();
                // Branches are tried in order and the first match wins. The layout type plus the
                // trimmed label decide whether a key gets the oval or Esc background; any other
                // common key falls back to its own setBackground with its label. For example, a
                // shift key in RacingKeyboardView becomes oval, while the same label in
                // DnfKeyboardLayout falls through to setBackground.
                if (this instanceof DnfKeyboardLayout && string.contains(context.getString(R.string.dl_keylabel_blank_space))) {
                    KeyboardBackgrounds.setBackgroundAsKeyOval(key);

                } else if ((this instanceof RacingKeyboardView || this instanceof FlycarKeyboardLayout) && (string.contains(context.getString(R.string.dl_keylabel_blank_space)) || string.equalsIgnoreCase(context.getString(R.string.dl_keylabel_ctrl))
                        || string.equalsIgnoreCase(context.getString(R.string.dl_keylabel_shift)))) {

                    KeyboardBackgrounds.setBackgroundAsKeyOval(key);

                }
                //apex
                else if (this instanceof ApexKeyboardLayout && (string.contains(context.getString(R.string.dl_keylabel_blank_space)) || string.equalsIgnoreCase(context.getString(R.string.dl_keylabel_shift)))) {
                    KeyboardBackgrounds.setBackgroundAsKeyOval(key);
                } else if (this instanceof ApexKeyboardLayout && string.equalsIgnoreCase(context.getString(R.string.dl_keylabel_tab))) {

                    KeyboardBackgrounds.setBackgroundAsEsc(key);
                }
                //守望先锋
                else if (this instanceof OverwatchKeyboardView && string.equalsIgnoreCase(context.getString(R.string.dl_keylabel_shift))) {
                    KeyboardBackgrounds.setBackgroundAsKeyOval(key);
                } else {
                    key.setBackground(string);

                }

            } else if (view instanceof CheckBox) {

                // Toggle keys that match no layout rule fall back to setBackground with both the
                // trimmed label and the trimmed hint.
                if (view instanceof CustomCheckKeyView) {

                    CustomCheckKeyView customCheckKeyView = (CustomCheckKeyView) view;
                    string = (customCheckKeyView.getText() == null) ? "" : customCheckKeyView.getText().toString().trim();
                    if (this instanceof MobaKeyboardView && context.getString(R.string.dl_keylabel_tab).equalsIgnoreCase(string))
                        KeyboardBackgrounds.setBackgroundAsEsc(customCheckKeyView);
                    //fps
                    else if (this instanceof FpsKeyboardView && context.getString(R.string.dl_keylabel_ctrl).equalsIgnoreCase(string))
                        KeyboardBackgrounds.setBackgroundAsKeyOval(customCheckKeyView);
                    //守望先锋
                    else if (this instanceof OverwatchKeyboardView && string.equalsIgnoreCase(context.getString(R.string.dl_keylabel_ctrl))) {
                        // this key keeps its current background
                    } else if (this instanceof ApexKeyboardLayout && context.getString(R.string.dl_keylabel_ctrl).equalsIgnoreCase(string)) {
                        KeyboardBackgrounds.setBackgroundAsKeyOval(customCheckKeyView);
                    } else {
                        customCheckKeyView.setBackground(string, ((customCheckKeyView.getHint() == null) ? "" : customCheckKeyView.getHint().toString().trim()));
                    }
                } else {
                    // A plain CheckBox is restyled only in BattlegroundsKeyboardView and only when
                    // its label contains the fixed text; otherwise its background is left as it
                    // is.
                    CheckBox customctrlKeyView = (CheckBox) view;
                    string = (customctrlKeyView.getText() == null) ? "" : customctrlKeyView.getText().toString().trim();
                    if (this instanceof BattlegroundsKeyboardView && string.contains("瞄准")) {
                        KeyboardBackgrounds.setBackgroundAsKeyOval(customctrlKeyView);

                    }
                }
            } else if (view instanceof CustomMousekeyView) {

                // Mouse buttons are always restyled from their label and hint, whatever the
                // layout.
                CustomMousekeyView key = (CustomMousekeyView) view;
                key.setBackground((key.getText() == null) ? "" : key.getText().toString().trim(),
                        ((key.getHint() == null) ? "" : key.getHint().toString().trim()));
            } else if (view instanceof CustomMouseScrollView) {
            }


        }


    }

    /**
     * Walks the tree depth-first and adds only views that are not ViewGroups, in child order; a
     * ViewGroup is searched but never added. For a container holding a row with keys A and B and
     * then key C, the list becomes A, B, C. A root that is not a ViewGroup is added as is.
     */
    private void collectChildViews(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    collectChildViews((ViewGroup) child);
                } else {
                    keyViews.add(child);
                }
            }
        } else {
            keyViews.add(root);
        }
    }


}
