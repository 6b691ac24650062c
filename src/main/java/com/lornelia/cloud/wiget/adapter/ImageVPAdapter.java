/*
 * Supplies a pager with one page per guide image, three in all. instantiateItem inflates a layout
 * around a Fresco SimpleDraweeView, points it at the image resource for that position, adds the
 * layout to the container and returns the layout itself as the page key. isViewFromObject
 * therefore compares by identity, and destroyItem casts the key back and removes it.
 */
package com.lornelia.cloud.wiget.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lornelia.cloud.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageVPAdapter extends PagerAdapter {

    /**
     * Page order and page count both come from this array, so getCount and instantiateItem stay in
     * step when an entry is added.
     */
    private static final int[] guideImages = {R.mipmap.guide_01, R.mipmap.guide_02, R.mipmap.guide_03};


    @Override
    public int getCount() {
        return guideImages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.layout_first_start_image, null);
        SimpleDraweeView draweeView = (SimpleDraweeView) linearLayout.findViewById(R.id.sdv_first_start);

        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(guideImages[position]).
                        build();
        draweeView.setImageRequest(request);
        container.addView(linearLayout);
        return linearLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LinearLayout linearLayout = (LinearLayout) object;
        container.removeView(linearLayout);
    }
}
