/*
 * Declares what the stream screen hands to the code that drives it: getters for its drawing
 * surface, cursor view, marquee line, keyboards, keyboard manager, fragment manager, the app being
 * streamed and the speed view, and calls that switch the keyboard layers, show or hide loading,
 * and push status text, messages, delay figures and cursor images to the screen.
 */
package com.lornelia.gamestream.core.ui.gamestream;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lornelia.base.BaseView;
import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.widget.CustomKeyboard;
import com.lornelia.gamestream.core.widget.CustomMarqueeTextView;
import com.lornelia.gamestream.core.widget.NetworkSpeedView;
import com.lornelia.gamestream.core.widget.StreamView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.CustomGameKeyboard;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards.KeyboardViewManager;

/**
 * The stream screen as GameStreamFlags drives it. The connection calls these from its own
 * threads, so the screen runs them on its UI thread.
 */
public interface GameStreamView extends BaseView {
    StreamView getStreamView();

    View getMouseCursor();

    CustomMarqueeTextView getCMTView();

    CustomKeyboard getCustomKeyboard();

    CustomGameKeyboard getCustomGameboard();

    KeyboardViewManager getVirtualKeyboardViewHelper();

    FragmentManager getGsFragmentManager();

    GStreamApp getGStreamApp();

    NetworkSpeedView getNetSpeedView();

    /**
     * Each of the three visibility setters takes an int visibility value for one keyboard layer,
     * and the implementing screen maps it onto its own views.
     */
    void setVirtualKeyboardVisibility(int visibility);

    void setCustomKeyboardVisibility(int visibility);

    void setVirtualKeyboardMainVisibility(int visibility);

    void showLoadingView();

    void hideLoadingView();

    void setStartConnectedInfo(String info);

    void showNotifyMsg(String msg);

    void setNetDelay(int delay);

    /**
     * The cursor arrives as a bitmap with two coordinates and a type; how they are drawn is left
     * to the implementing screen.
     */
    void notifyMouseCursor(Bitmap cursor, int hotX, int hotY, int type);
}
