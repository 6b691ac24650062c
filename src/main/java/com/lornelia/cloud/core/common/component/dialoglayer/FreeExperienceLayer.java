/*
 * Compound view that inflates the free-experience layout into itself and turns taps on its two
 * images into calls on one FreeExperienceListener. Every constructor runs initView, so both images
 * exist and are wired before any setter is called. Until a listener is registered, taps are
 * ignored.
 */
package com.lornelia.cloud.core.common.component.dialoglayer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lornelia.cloud.R;

public class FreeExperienceLayer extends LinearLayout implements View.OnClickListener {

    private ImageView freeExperienceImage, closeImage;
    private FreeExperienceListener listener;

    public FreeExperienceLayer(Context context) {
        super(context);
        initView(context);
    }

    public FreeExperienceLayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FreeExperienceLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_free_experience, this);

        freeExperienceImage = findViewById(R.id.iv_free_experience);
        closeImage = findViewById(R.id.iv_close_dialog);
        closeImage.setOnClickListener(this);
        freeExperienceImage.setOnClickListener(this);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to the close
     * image only.
     */
    public void setCloseVisible( int visible ) {
        closeImage.setVisibility(visible);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one, and passing null makes both
     * images ignore taps again.
     */
    public void setOnFreeExperienceLayerListener(FreeExperienceListener listener) {
        this.listener = listener;
    }

    /**
     * Matches the tapped view by identity: the experience image fires onExperienceClicked and the
     * close image fires onCloseClicked.
     */
    @Override
    public void onClick(View v) {
        if ( listener == null ) {
            return;
        }
        if ( v.equals(freeExperienceImage) ) {
            listener.onExperienceClicked();
        } else if ( v.equals(closeImage) ) {
            listener.onCloseClicked();
        }
    }

    public interface FreeExperienceListener {
        void onExperienceClicked();
        void onCloseClicked();

    }
}
