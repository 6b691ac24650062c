/*
 * Supplies three guide pages, each a new ImageView showing one mipmap scaled to fit; the page view
 * itself is the key object that ViewPager tracks.
 */
package com.lornelia.gamestream.core.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lornelia.gamestream.core.R;

/**
 * The pages of the stream screen's guide: one picture each.
 */
public class GameStreamGuideVpAdapter extends PagerAdapter {
    private static final int[] PAGES = {R.mipmap.dl_guide_game_stream_1, R.mipmap.dl_guide_game_stream_2,
            R.mipmap.dl_guide_game_stream_3};

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(container.getContext());
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setImageResource(PAGES[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that ViewPager passes back, undoing addView, so pages that leave the
        // cached range are not kept.
        container.removeView((View) object);
    }
}
