/*
 * Drives a BaseQuickAdapter inside a real RecyclerView under Robolectric and counts how often it
 * asks for more data. adapter() builds the list with a footer and a listener that adds to
 * requests. layout() lays the list out and runs queued main-thread work so the footer gets bound.
 * Each test alternates adapter calls with layout() and checks the request count, the item count
 * and the load status.
 */
package com.lornelia.dlbaselib.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyboard lists page through BaseQuickAdapter: the footer asks for the next page when shown,
 * a short first page has no footer, and a failed page is asked again after a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseQuickAdapterTest {

    /**
     * Load-more requests seen so far; JUnit makes a new instance for each test, so each test
     * starts at zero.
     */
    private int requests;
    /**
     * Set by adapter() and used by layout(), so adapter() must be called first.
     */
    private RecyclerView rv;

    /**
     * All four states point at the one text1 view of simple_list_item_1, so the footer row is a
     * single TextView whatever its status.
     */
    private static class Footer extends BaseQuickAdapter.LoadMoreView {
        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public int getLoadingViewId() {
            return android.R.id.text1;
        }

        @Override
        public int getLoadFailViewId() {
            return android.R.id.text1;
        }

        @Override
        public int getLoadEndViewId() {
            return android.R.id.text1;
        }
    }

    private BaseQuickAdapter<String, BaseViewHolder> adapter(List<String> page) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = rv = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder holder, String item) {
            }
        };
        // Three is what the tests treat as a full page: three items keep the footer, two lose it.
        adapter.setLoadMoreView(new Footer(), 3);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requests++;
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Copied because Arrays.asList gives a fixed-size list and the first test later adds data.
        adapter.setNewData(new ArrayList<>(page));
        // Must follow setNewData: with two items the second test finds no footer row, with three
        // the first test finds one.
        adapter.disableLoadMoreIfNotFullPage();
        return adapter;
    }

    private void layout() {
        // Zero specs mean an unspecified size; the fixed 1000 by 5000 bounds then leave room for
        // every row, footer included.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        // Runs what the main looper has queued, so posted work finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullPageAsksForTheNextWhenTheFooterShows() {
        BaseQuickAdapter<String, BaseViewHolder> adapter = adapter(Arrays.asList("a", "b", "c"));
        // Three items plus the footer row.
        assertEquals(4, adapter.getItemCount());
        layout();
        assertEquals(1, requests);

        adapter.loadMoreFail();
        layout();
        assertEquals(1, requests);
        // Child 3 is the fourth row, the footer, which is now in its failed state.
        rv.getChildAt(3).performClick();
        layout();
        assertEquals(2, requests);

        adapter.addData(Arrays.asList("d"));
        adapter.loadMoreEnd();
        layout();
        // Adding a page and ending the load leaves the count at two, because the ended footer asks
        // for nothing.
        assertEquals(BaseQuickAdapter.STATUS_END, adapter.getLoadMoreStatus());
        assertEquals(2, requests);
    }

    @Test
    public void shortFirstPageHasNoFooter() {
        BaseQuickAdapter<String, BaseViewHolder> adapter = adapter(Arrays.asList("a", "b"));
        assertEquals(2, adapter.getItemCount());
    }
}
