/*
 * Shows a full-screen, non-cancelable paged guide whose pages come from GameStreamGuideVpAdapter,
 * with a PageIndicatorView bound to the ViewPager. A page-change listener tracks whether the user
 * is dragging and dismisses the dialog when a drag continues past the last page. show() stretches
 * the window to match its parent once it is showing.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.adapter.GameStreamGuideVpAdapter;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.widget.pageindicatorview.PageIndicatorView;
import com.lornelia.gamestream.core.widget.pageindicatorview.animation.type.AnimationType;

public class GameStreamGuideDialog extends Dialog {
    /**
     * isDragging mirrors whether the pager's scroll state is DRAGGING; currentPage starts at 0 and
     * is not reassigned anywhere in this class.
     */
    private boolean isDragging;
    private int currentPage;

    public GameStreamGuideDialog(@NonNull Context context) {
        super(context, R.style.dl_style_game_stream_guide_dialog);
        this.isDragging = false;
        this.currentPage = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_game_stream_guide);
        if(getWindow()!=null){
            getWindow().setWindowAnimations(R.style.dl_style_game_stream_guide_dialog);
        }
        setupViewPager();
        setCancelable(false);
    }

    private void setupViewPager() {
        final ViewPager viewPager = findViewById(R.id.vp_game_stream_guide_dialog);
        PageIndicatorView indicatorView = findViewById(R.id.piv_game_stream_guide_dialog);
        final GameStreamGuideVpAdapter adapter = new GameStreamGuideVpAdapter();
        viewPager.setAdapter(adapter);
        indicatorView.setViewPager(viewPager);
        indicatorView.setAnimationType(AnimationType.SLIDE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, an offset of 0 pixels on the last page, when it is not the first,
                // counts as swiping on, so the guide closes.
                boolean swipeToNext = GameStreamGuideDialog.this.isDragging && positionOffsetPixels == 0 && position > 0 && position == adapter.getCount() - 1;
                // Because currentPage stays 0, this term holds only when the adapter has exactly
                // one page and a drag moves it almost fully, with the offset above 0.9999.
                boolean swipeToMain = GameStreamGuideDialog.this.isDragging && currentPage == adapter.getCount() - 1 && positionOffset > 0.9999;
                if (swipeToNext || swipeToMain) {
                    GameStreamGuideDialog.this.dismiss();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Settling or idle states clear the flag, so dismissal needs an active finger
                // drag.
                GameStreamGuideDialog.this.isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
    }

    @Override
    public void show() {
        try {
            super.show();
            // Attributes are applied after super.show(); MATCH_PARENT on both axes plus zero decor
            // padding lets the guide fill the window's parent area.
            if (getWindow() != null) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            // Any exception from showing is only logged, so callers never see it and the dialog
            // may stay hidden.
            GSLog.info("GameStreamGuideDialog e: " + e.getMessage());
        }
    }
}
