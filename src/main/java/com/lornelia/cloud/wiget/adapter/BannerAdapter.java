/*
 * Shows picture URLs in a list, loading each one with Glide. Auto play posts a Runnable on the
 * RecyclerView; it scrolls to the next index and posts itself again every 3 s. current is the
 * shared index: setBanners resets it to 0, and restartPlay removes any pending runnable before
 * posting one, so only one chain runs.
 */
package com.lornelia.cloud.wiget.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennevia.view.adapter.HeaderFooterRecyclerAdapter;
import com.lornelia.cloud.R;

import java.util.List;

/**
 * A service page's pictures in a row; with auto play the row moves on to the next picture every
 * few seconds and starts over after the last.
 */
public class BannerAdapter extends HeaderFooterRecyclerAdapter<String> {

    private static final int PLAY_INTERVAL_MS = 3000;

    private final Activity activity;
    private final RecyclerView recyclerView;
    private boolean autoPlay = true;
    private int current;

    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            // With auto play off, or with fewer than two pictures, the chain ends without posting
            // again; setBanners or setAutoPlay starts it again.
            if (autoPlay && getDataCount() > 1) {
                // With 3 pictures the index steps 0, 1, 2, then back to 0.
                current = (current + 1) % getDataCount();
                // current counts only auto-play steps; it is not read back from the scroll
                // position.
                recyclerView.smoothScrollToPosition(current);
                recyclerView.postDelayed(this, PLAY_INTERVAL_MS);
            }
        }
    };

    public BannerAdapter(Activity activity, RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_service_banner);
        this.activity = activity;
        this.recyclerView = recyclerView;
        createLinearLayoutManager(false);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        restartPlay();
    }

    public void setBanners(List<String> banners) {
        setItems(banners);
        current = 0;
        restartPlay();
    }

    private void restartPlay() {
        // removeCallbacks drops every pending post of playNext, so a restart never leaves two
        // chains running.
        recyclerView.removeCallbacks(playNext);
        if (autoPlay) {
            recyclerView.postDelayed(playNext, PLAY_INTERVAL_MS);
        }
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, String item, int position) {
        Glide.with(activity).load(item).into(holder.findImageView(R.id.service_banner_image));
    }
}
