/*
 * Shows a swipeable full-screen pager of images whose addresses come from the launching intent's
 * "image_urls" list. The first page shown is the "image_index" extra, or, after the activity is
 * recreated, the index saved in the instance state. A FragmentStatePagerAdapter builds one
 * ImageDetailFragment per address when it is needed. A text indicator shows the 1-based page
 * number over the total and is refreshed by the page-change listener.
 */
package com.kf5.sdk.system.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.system.fragment.ImageDetailFragment;

import java.util.List;

/**
 * 显示大图
 */
public class ImageActivity extends FragmentActivity {

    private static final String STATE_POSITION_KEY = "STATE_POSITION";

    private ViewPager viewPager;
    private int currentPosition;
    private List<String> imageUrls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kf5_image_detail_pager);

        if (savedInstanceState != null) {
            // A restored index takes priority over the intent extra, so recreation keeps the page
            // the user was on.
            currentPosition = savedInstanceState.getInt(STATE_POSITION_KEY);
        } else {
            currentPosition = getIntent().getIntExtra("image_index",0);
        }
        imageUrls = getIntent().getStringArrayListExtra("image_urls");

        viewPager = (ViewPager) findViewById(R.id.kf5_pager);
        indicator = (TextView) findViewById(R.id.kf5_indicator);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls.toArray(new String[imageUrls.size()]));
        viewPager.setAdapter(pagerAdapter);
        indicator.setText(getString(R.string.kf5_viewpager_indicator, 1, viewPager.getAdapter().getCount()));

        // Update the indicator when the page changes
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based, so the third of five pages shows 3 over 5.
                indicator.setText(getString(R.string.kf5_viewpager_indicator, position + 1, viewPager.getAdapter().getCount()));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Called after the listener is registered, so a start index other than 0 fires
        // onPageSelected and replaces the initial 1 in the indicator.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's live index because currentPosition is not updated as pages change.
        outState.putInt(STATE_POSITION_KEY, viewPager.getCurrentItem());
    }

    /**
     * Static, so it holds no reference to the activity.
     */
    private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final String[] urls;

        private ImagePagerAdapter(FragmentManager fm, String[] urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A null array yields an empty pager instead of failing.
            return urls == null ? 0 : urls.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount(), so the index stays inside the
            // array.
            return ImageDetailFragment.newInstance(urls[position]);
        }
    }
}
