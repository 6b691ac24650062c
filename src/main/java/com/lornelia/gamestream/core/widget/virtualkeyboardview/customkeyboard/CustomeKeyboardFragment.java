/*
 * Shows paged keyboard search results in a two-column grid. The host calls getData with a keyword
 * and type. A new search saves those terms, resets to page 1 and clears the list, and each
 * load-more repeats the saved terms. SearchKeyboardPresenter answers through setData, loadMoreFail
 * and the loading callbacks. setData replaces the list on page 1, otherwise appends, and then
 * advances page. Taps highlight the row and post a shared KeyboardEvent with type 4, which is
 * re-posted whenever the fragment becomes visible. refreshSelected copies like and collect state
 * from a changed config into its matching row.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import com.lornelia.dlbaselib.adapter.BaseQuickAdapter;
import com.lornelia.dlbaselib.adapter.BaseQuickAdapter.OnItemClickListener;
import com.lornelia.dlbaselib.adapter.BaseQuickAdapter.OnLoadMoreListener;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyboardEvent;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract.KeyboardContract;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.SpaceItemDecoration;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.VirtualKeyboardMainAdapter;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.upload.SearchKeyboardPresenter;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.LoadMoreView;

import java.util.List;

/**
 * des:自定义键盘列表页面fragment
 */

public class CustomeKeyboardFragment extends Fragment implements KeyboardContract.SearchView {

    private VirtualKeyboardMainAdapter adapter;
    private RecyclerView recyclerView;
    private SearchKeyboardPresenter presenter;
    private View loadingView;
    private View rootView;
    private KeyboardEvent event;
    /**
     * Also the cutoff for paging: a later page returning fewer than 8 results ends load-more.
     */
    private final int PAGE_SIZE = 8;//分页时每页8条
    private int page = 1;
    /**
     * Saved by the last new search so loadMore can repeat the query. Both are null until getData
     * runs with isSearch true.
     */
    private String searchKeyword, searchType;


    /**
     * The arguments bundle is empty, since this fragment takes no parameters.
     */
    public static CustomeKeyboardFragment newInstance() {
        Bundle args = new Bundle();
        CustomeKeyboardFragment mFragment = new CustomeKeyboardFragment();
        mFragment.setArguments(args);
        return mFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, and released in onDestroy.
        presenter = new SearchKeyboardPresenter(getContext(), this);
        presenter.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached in rootView and reused. A reused view is first removed from its old
        // parent so it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dl_virtual_keyboard_recyclerview, container, false);
            initViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }


    private void initViews(View view) {

        loadingView = view.findViewById(R.id.dl_virtual_keyboard_loading);
        initRecyclerView();
        event = new KeyboardEvent();
        // Stays -1 until a result is tapped, and that is the value setUserVisibleHint posts before
        // any tap.
        event.setType(-1);
    }


    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.dl_virtual_keyboard_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.px5)));
        adapter = new VirtualKeyboardMainAdapter();
        adapter.setLovedDrawable(getResources().getDrawable(R.mipmap.dl_keyboard_love));
        adapter.setUnlovedDrawable(getResources().getDrawable(R.mipmap.dl_keyboard_unlove));
        adapter.setLoadMoreView(new LoadMoreView(), PAGE_SIZE);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter instanceof VirtualKeyboardMainAdapter) {
                    ((VirtualKeyboardMainAdapter) adapter).setSelectedPosition(position);
                }
                // Type 4 marks a pick from the search results. The same number is passed to
                // setNewData.
                event.setType(4);
                event.setObject(adapter.getItem(position));
                event.setPosition(position);
                EventBus.getDefault().post(event);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * With isSearch true, a new query starts: its terms are saved, page returns to 1, the grid is
     * emptied, and the presenter is told to show loading. With false, the current page is fetched
     * using the given terms, without the loading view.
     */
    public void getData(String keyWord, String type, boolean isSearch) {
        if (isSearch) {
            page = 1;
            searchKeyword = keyWord;
            searchType = type;
            // Clears old results at once so they are not shown while the new search runs.
            adapter.setNewData(4, null);
            presenter.getSearchData(keyWord, type, page, true);
        } else {
            // setData has already advanced page, so this fetches the next page.
            presenter.getSearchData(keyWord, type, page, false);
        }
    }

    @Override
    public void setData(List<KeyboardConfigNew> data) {
        if (page == 1) {
            adapter.setNewData(4, data);
            // Clears the highlight, because the old positions now hold different results.
            adapter.setSelectedPosition(-1);
            adapter.disableLoadMoreIfNotFullPage();
        } else {
            adapter.addData(data);
            // For example, 8 results keep load-more on, while 3 results, or null, end it.
            if (data != null && data.size() >= PAGE_SIZE) {
                adapter.loadMoreComplete();
            } else {
                adapter.loadMoreEnd();
            }
        }
        page++;
    }

    @Override
    public void loadMoreFail() {
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void refreshSelected(KeyboardConfigNew config) {
        // Nothing to update when there is no config or no rows.
        if (config == null || adapter.getData() == null || adapter.getData().size() < 1) {
            return;
        }
        List<KeyboardConfigNew> data = BaseQuickAdapter.cast(adapter.getData());
        for (int i = 0; i < data.size(); i++) {
            KeyboardConfigNew configNew = data.get(i);
            if (configNew.getKey_id() == config.getKey_id()) {
                // The like count is copied only when the like flag differs. The collect flag is
                // compared and copied separately.
                if (configNew.getIs_like() != config.getIs_like()) {
                    configNew.setIs_like(config.getIs_like());
                    configNew.setZan_num(config.getZan_num());
                }
                if (configNew.getIs_collect() != config.getIs_collect()) {
                    configNew.setIs_collect(config.getIs_collect());
                }
                // Redraws only the first row with the same key id.
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-posts the latest event when shown, with type -1 if nothing has been tapped yet.
        if (isVisibleToUser && event != null) {
            EventBus.getDefault().post(event);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * adapter的上拉加载更多监听事件响应
     */
    public void loadMore() {
        // Repeats the saved query for the next page.
        getData(searchKeyword, searchType, false);
    }


}
