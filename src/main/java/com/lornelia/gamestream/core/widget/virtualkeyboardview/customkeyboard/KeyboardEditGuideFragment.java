/*
 * Runs a five-page guide for editing the custom keyboard and shows one page at a time. Each step
 * button hides its page, frees that page's background bitmap and then decodes the next page's
 * background, so guide bitmaps are made one at a time as the user reaches each page. The view is
 * inflated once and cached in rootView, so setupViews runs only on the first onCreateView. The
 * fifth step clears the first-edit preference when the fragment was created with the "editGuide"
 * tag, then calls the listener given to setGuideExitListener.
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
import android.widget.RelativeLayout;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.GuideExitListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.BitmapDecoder;

public class KeyboardEditGuideFragment extends Fragment implements View.OnClickListener{

    /**
     * Cached inflated view; because the same view objects are reused, page visibility and
     * backgrounds carry over when the fragment's view is requested again.
     */
    private View rootView;

    private RelativeLayout page1Layout;
    private RelativeLayout page2Layout;
    private RelativeLayout page3Layout;
    private RelativeLayout page4Layout;
    private RelativeLayout page5Layout;

    private GuideExitListener exitListener;

    /**
     * Decode options built in setupViews; every later createBackground call depends on this being
     * set first.
     */
    private BitmapFactory.Options decodeOptions;

    /**
     * The tag is stored under "editArgTag" and read back by the fifth step; only the value
     * "editGuide" makes that step clear the first-edit flag.
     */
    public static KeyboardEditGuideFragment newInstance(String tag){

        Bundle bundle = new Bundle();
        bundle.putString("editArgTag", tag);
        KeyboardEditGuideFragment keyboardEditGuideFragment = new KeyboardEditGuideFragment();
        keyboardEditGuideFragment.setArguments(bundle);

        return keyboardEditGuideFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The first call inflates the view and wires it up; later calls hand back the same view,
        // which must be detached because a view can have only one parent.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.dl_gkeyboard_edit_introduce, container,false);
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

        // Options are fetched before any decode, since createBackground passes them to each bitmap
        // it decodes.
        decodeOptions = BitmapDecoder.getInstence()
                .getOptions(AppConfig.decodeWidth, AppConfig.decodeHeight);

        page1Layout = rootView.findViewById(R.id.dl_gkeyboard_edit_introduce_1);
        page2Layout = rootView.findViewById(R.id.dl_gkeyboard_edit_introduce_2);
        page3Layout = rootView.findViewById(R.id.dl_gkeyboard_edit_introduce_3);
        page4Layout = rootView.findViewById(R.id.dl_gkeyboard_edit_introduce_4);
        page5Layout = rootView.findViewById(R.id.dl_gkeyboard_edit_introduce_5);

        // Only page 1 is decoded up front; each later page is decoded by the click that shows it.
        page1Layout.setBackground(createBackground(page1Layout, R.mipmap.dl_gkeyboard_course_5));
        page1Layout.setVisibility(View.VISIBLE);

        // Each button id matches one branch in onClick and advances from its own page.
        rootView.findViewById(R.id.dl_gkeyboard_edit_step_1).setOnClickListener(this);
        rootView.findViewById(R.id.dl_gkeyboard_edit_step_2).setOnClickListener(this);
        rootView.findViewById(R.id.dl_gkeyboard_edit_step_3).setOnClickListener(this);
        rootView.findViewById(R.id.dl_gkeyboard_edit_step_4).setOnClickListener(this);
        rootView.findViewById(R.id.dl_gkeyboard_edit_step_5).setOnClickListener(this);
    }

    public void setGuideExitListener(GuideExitListener listener) {
        this.exitListener = listener;
    }

    /**
     * Decodes the resource with the shared options and wraps it in a BitmapDrawable tied to the
     * container's resources; recycleBackground later releases that bitmap.
     */
    private Drawable createBackground(ViewGroup container, int resourceID) {

        return new BitmapDrawable(container.getResources(),
                BitmapDecoder.getInstence().decodeBitmapResource(container.getResources(), resourceID, decodeOptions));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dl_gkeyboard_edit_step_1) {

                // The page is hidden first so its bitmap is recycled only once it is no longer
                // drawn, and it is freed before the next page's bitmap is decoded.
                page1Layout.setVisibility(View.GONE);
                page2Layout.setVisibility(View.VISIBLE);
                recycleBackground(page1Layout);
                page2Layout.setBackground(createBackground(page2Layout, R.mipmap.dl_gkeyboard_course_6));

        } else if (id == R.id.dl_gkeyboard_edit_step_2) {

                page2Layout.setVisibility(View.GONE);
                page3Layout.setVisibility(View.VISIBLE);
                recycleBackground(page2Layout);
                page3Layout.setBackground(createBackground(page3Layout, R.mipmap.dl_gkeyboard_course_7));

        } else if (id == R.id.dl_gkeyboard_edit_step_3) {

                page3Layout.setVisibility(View.GONE);
                page4Layout.setVisibility(View.VISIBLE);
                recycleBackground(page3Layout);
                page4Layout.setBackground(createBackground(page4Layout, R.mipmap.dl_gkeyboard_course_8));

        } else if (id == R.id.dl_gkeyboard_edit_step_4) {

                page4Layout.setVisibility(View.GONE);
                page5Layout.setVisibility(View.VISIBLE);
                recycleBackground(page4Layout);
                page5Layout.setBackground(createBackground(page5Layout, R.mipmap.dl_gkeyboard_course_9));

        } else if (id == R.id.dl_gkeyboard_edit_step_5) {

                // Reads the arguments set by newInstance; for example, tag "editGuide" sets
                // key_is_first_edit_gkeyboard to false, while any other value, including null,
                // leaves it unchanged.
                String fromWhere = getArguments().getString("editArgTag");
                if ("editGuide".equals(fromWhere))
                    SPController.getInstance().setBooleanValue("key_is_first_edit_gkeyboard", false);

                // The last page's bitmap is freed whether or not an exit listener is set.
                recycleBackground(page5Layout);
                page5Layout.setVisibility(View.GONE);

                if (exitListener != null)
                    exitListener.onGuideExit();

        }
    }

    // Frees the bitmap behind the layout's background and clears the background
    private void recycleBackground(ViewGroup layout) {

        // With no layout or no background there is nothing to free, so calling this again on a
        // cleared page does nothing.
        if (layout == null || layout.getBackground() == null) {
            return;
        }

        // Only bitmap-backed drawables are recycled; any other drawable is just detached below.
        if (layout.getBackground() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) layout.getBackground();
            bitmapDrawable.getBitmap().recycle();
        }

        // Detaching the background drops the view's reference to the recycled bitmap so the view
        // never draws it again.
        layout.setBackground(null);
    }
}
