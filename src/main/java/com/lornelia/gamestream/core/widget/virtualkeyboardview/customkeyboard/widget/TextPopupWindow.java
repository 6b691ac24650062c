/*
 * Popup that shows a single key's label above the virtual keyboard. The superclass inflates the
 * layout at the given size, initViews caches its text view for setText, and calculatePopWindowPos
 * returns screen coordinates that place the popup above a key.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

/**
 * 键盘上方显示的具体按键文字显示popupwindow
 */

public class TextPopupWindow extends KeyboardPopupWindow {

    private TextView textView;

    private Context context;

    private View popupView;

    public TextPopupWindow(Context context, int width, int height) {//宽高要动态指定
        super(context, R.layout.dl_pop_keyboard_text, width, height);
        this.context = context;
        initViews();
    }

    /**
     * Runs from the constructor after super() has set the content view, so textView is ready for
     * setText from then on.
     */
    protected void initViews() {
        popupView = getContentView();
        textView = (TextView) popupView.findViewById(R.id.dl_pop_text);
    }

    /**
     * 设置显示文字
     *
     * @param text
     */
    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * The left edge matches the anchor. The top is the anchor top minus the popup's measured
     * height, px20 and px40. Example: anchor top 800, measured height 60, px20 20 and px40 40 give
     * 800 - 80 - 40 = 680.
     */
    public int[] calculatePopWindowPos(View anchorView) {//根据锚点位置等信息，计算popwindow坐标，param anchorView: 锚点
        int windowPos[] = new int[2];
        int anchorLoc[] = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 计算控件的宽，高
        popupView.measure(anchorView.getWidth(), anchorHeight);
        int px20 = popupView.getResources().getDimensionPixelOffset(R.dimen.px20);
        int y = popupView.getMeasuredHeight() + px20;

        windowPos[0] = anchorLoc[0];
        int px40 = popupView.getResources().getDimensionPixelOffset(R.dimen.px40);
        windowPos[1] = anchorLoc[1] - y - px40;
        return windowPos;
    }
}
