/*
 * Runs a four-page guide for using the custom keyboard and moves forward one page per step button.
 * The view is inflated once and cached. setupViews runs only on the first onCreateView: it decodes
 * page 1's background and points the four step buttons at onClick. Each step hides its page,
 * recycles that page's bitmap and decodes the next page's background. The last step clears the
 * first-use preference, frees the final bitmap and calls the exit listener if one was set.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.GuideExitListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.BitmapDecoder;

public class KeyboardUseGuideFragment extends Fragment implements View.OnClickListener{

    private View rootView;

    private ViewGroup page1Layout;
    private ViewGroup page2Layout;
    private ViewGroup page3Layout;
    private ViewGroup page4Layout;

    private GuideExitListener exitListener;
    private BitmapFactory.Options decodeOptions;

    /**
     * The same drawable that setupViews sets on page 1; its bitmap is recycled by the first step's
     * recycleBackground call.
     */
    private Drawable firstBackground;

    /**
     * Takes no arguments because the last step clears the first-use flag however the fragment was
     * created.
     */
    public static KeyboardUseGuideFragment newInstance(){

        KeyboardUseGuideFragment keyboardUseFragment = new KeyboardUseGuideFragment();

        return keyboardUseFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The first call inflates and sets up the view; later calls reuse it and detach it from
        // its old parent, since a view can have only one parent.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.dl_gkeyboard_use_introduce, container, false);

            setupViews(rootView);

        } else {

            // Reuse the cached view, detaching it from its previous parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void setupViews(View rootView) {

        // Must be set before createBackground runs, because every decode passes these options.
        decodeOptions = BitmapDecoder.getInstence()
                .getOptions(AppConfig.decodeWidth, AppConfig.decodeHeight);

        page1Layout = rootView.findViewById(R.id.dl_gkeyboard_course_use_1);
        page2Layout = rootView.findViewById(R.id.dl_gkeyboard_course_use_2);
        page3Layout = rootView.findViewById(R.id.dl_gkeyboard_course_use_3);
        page4Layout = rootView.findViewById(R.id.dl_gkeyboard_course_use_4);

        firstBackground = createBackground(page1Layout, R.mipmap.dl_gkeyboard_course_1);
        page1Layout.setBackground(firstBackground);
        page1Layout.setVisibility(View.VISIBLE);

        // Each step id maps to one branch in onClick, which advances from that page.
        rootView.findViewById(R.id.dl_gkeyboard_use_step_1).setOnClickListener(this);
        rootView.findViewById(R.id.dl_gkeyboard_use_step_2).setOnClickListener(this);
        rootView.findViewById(R.id.dl_gkeyboard_use_step_3).setOnClickListener(this);
        rootView.findViewById(R.id.dl_gkeyboard_use_step_4).setOnClickListener(this);
    }

    public void setGuideExitListener(GuideExitListener listener) {
        this.exitListener = listener;
    }

    /**
     * Decodes the resource with the shared options into a BitmapDrawable; recycleBackground frees
     * the bitmap when its page is left.
     */
    private Drawable createBackground(ViewGroup container, int resourceID) {

        return new BitmapDrawable(container.getResources(),
                BitmapDecoder.getInstence().decodeBitmapResource(container.getResources(), resourceID, decodeOptions));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dl_gkeyboard_use_step_1) {

                // The page is hidden before its bitmap is recycled so the freed bitmap is not
                // drawn, and the old bitmap is released before the next one is decoded.
                page1Layout.setVisibility(View.GONE);

                page2Layout.setVisibility(View.VISIBLE);

                recycleBackground(page1Layout);
                page2Layout.setBackground(createBackground(page2Layout, R.mipmap.dl_gkeyboard_course_2));

        } else if (id == R.id.dl_gkeyboard_use_step_2) {

                page2Layout.setVisibility(View.GONE);
                page3Layout.setVisibility(View.VISIBLE);

                recycleBackground(page2Layout);
                page3Layout.setBackground(createBackground(page3Layout, R.mipmap.dl_gkeyboard_course_3));

        } else if (id == R.id.dl_gkeyboard_use_step_3) {

                page3Layout.setVisibility(View.GONE);
                page4Layout.setVisibility(View.VISIBLE);

                recycleBackground(page3Layout);
                page4Layout.setBackground(createBackground(page4Layout, R.mipmap.dl_gkeyboard_course_4));

        } else if (id == R.id.dl_gkeyboard_use_step_4) {

                //保存第一次使用已展示的标识
                SPController.getInstance().setBooleanValue("key_is_first_use_gkeyboard", false);

                // Frees page 4's bitmap even if no exit listener is set.
                recycleBackground(page4Layout);
                page4Layout.setVisibility(View.GONE);

                if (exitListener != null)
                    exitListener.onGuideExit();

        }
    }

    // Frees the bitmap behind the layout's background and clears the background
    private void recycleBackground(ViewGroup layout) {

        // A missing layout or background means nothing to free, so repeated calls do nothing.
        if (layout == null || layout.getBackground() == null) {
            return;
        }

        // Only BitmapDrawable backgrounds are recycled; any other drawable is just cleared.
        if (layout.getBackground() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) layout.getBackground();
            bitmapDrawable.getBitmap().recycle();
        }

        // Removing the background drops the view's reference to the recycled bitmap.
        layout.setBackground(null);
    }
}
