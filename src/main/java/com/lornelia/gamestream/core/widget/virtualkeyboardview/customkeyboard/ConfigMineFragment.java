/*
 * Lists keyboard configs in a paged two-column grid, loading them with getMyKeyboards when type is
 * 1 and getCollectKeyboards when type is 2. requestData asks MyKeyboardPresenter for a page.
 * setData then replaces the list for page 1, or appends for later pages, and advances page. A tap
 * highlights the row, fills a shared KeyboardEvent and posts it on the EventBus. That event is
 * re-posted when the fragment becomes visible and after each non-empty load, so subscribers get
 * the current selection. refreshSelected redraws the matching row, or drops it from the collected
 * list.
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
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.upload.MyKeyboardPresenter;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.LoadMoreView;

import java.util.List;

/**
 * des:我的配置、收藏配置列表fragment
 */

public class ConfigMineFragment extends Fragment implements KeyboardContract.MineView {


    private RecyclerView recyclerView;
    private MyKeyboardPresenter presenter;
    private View loadingView;
    private View rootView;
    private int type;
    private KeyboardEvent event;
    /**
     * Also the cutoff for paging: a later page returning fewer than 8 items ends load-more.
     */
    private final int PAGE_SIZE = 8;//分页时每页8条
    /**
     * The next page to request. setData increments it after every response, so it is 1 only until
     * the first page has been shown.
     */
    private int page = 1;
    private VirtualKeyboardMainAdapter adapter;


    public static ConfigMineFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ConfigMineFragment mFragment = new ConfigMineFragment();
        mFragment.setArguments(args);
        return mFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dl_virtual_keyboard_recyclerview, container, false);
            initViews(rootView);
            // setUserVisibleHint may have run before rootView existed and skipped its request, so
            // the first build fetches data itself when already visible.
            if (getUserVisibleHint()) {
                requestData(false);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initViews(View view) {
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        presenter = new MyKeyboardPresenter(getContext(), this);
        presenter.onCreate();

        loadingView = view.findViewById(R.id.dl_virtual_keyboard_loading);
        initRecyclerView();
        // Unlike the other list fragments, no type is set here. The first tap gives it this
        // fragment's type.
        event = new KeyboardEvent();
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
                // Highlights the tapped row before the event is posted.
                if (adapter instanceof VirtualKeyboardMainAdapter) {
                    ((VirtualKeyboardMainAdapter) adapter).setSelectedPosition(position);
                }
                // The event carries this fragment's type, 1 or 2, rather than a fixed value.
                event.setType(type);
                event.setObject(adapter.getItem(position));
                event.setPosition(position);
                EventBus.getDefault().post(event);
            }
        });
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rootView != null) {
            requestData(false);

        }
        // Re-posts the last event on every visibility gain, even before any tap, so the subscriber
        // learns this tab's selection.
        if (isVisibleToUser&&event!=null){
            EventBus.getDefault().post(event);
        }
    }

    private void requestData(boolean isLoadMore) {

        // A fresh request restarts at page 1. Load-more keeps the current page, which setData has
        // already advanced.
        if (!isLoadMore) {
            page = 1;
        }
        // The loading view is shown only for the first page. For example, after page 1 arrives
        // page is 2, so a load-more passes false.
        boolean showLoading = page == 1;
        // A type other than 1 or 2 sends no request.
        if (type == 1) {
            presenter.getMyKeyboards(page, showLoading);
        } else if (type == 2) {
            presenter.getCollectKeyboards(page, showLoading);
        }
    }


    @Override
    public void setData(List<KeyboardConfigNew> data) {

        // A fresh load replaces the list and turns off load-more if the items do not fill the
        // screen.
        if (page == 1) {
            adapter.setNewData(type,data);
            adapter.disableLoadMoreIfNotFullPage();
        } else {
            adapter.addData(data);
            // For example, a page of 8 keeps load-more enabled, while a page of 5, or null, ends
            // it.
            if (data != null && data.size() >= PAGE_SIZE) {
                adapter.loadMoreComplete();
            } else {
                adapter.loadMoreEnd();
            }
        }
        page++;

        // After a non-empty load, if a row has been tapped (type not -1), the event's object is
        // taken again from the saved position and re-posted, so the subscriber gets the reloaded
        // config. This is skipped if the list is now shorter than that position.
        if (data != null&&data.size()>0){
            if (event!=null&&event.getType()!=-1){
                if (adapter.getData().size()>event.getPosition()){
                    event.setObject(adapter.getData().get(event.getPosition()));
                    EventBus.getDefault().post(event);
                }
            }
        }

    }

    @Override
    public void refreshSelected(KeyboardConfigNew config) {
        if (config==null||adapter.getData()==null||adapter.getData().size()<=0){
            return;
        }
        List<KeyboardConfigNew> data = BaseQuickAdapter.cast(adapter.getData());
        for (int i = 0; i <data.size() ; i++) {
            KeyboardConfigNew configNew = data.get(i);
            // Rows are matched by key id, and only the first match is handled.
            if (configNew.getKey_id()==config.getKey_id()){
                // In the collected list, a matching row whose collect flag equals the config's and
                // is 0 is removed. The selection is then cleared by posting the event with type
                // -1.
                if (type==2&&configNew.getIs_collect()==config.getIs_collect()&&config.getIs_collect()==0){
                    data.remove(configNew);
                    adapter.notifyItemRemoved(i);
                    event.setType(-1);
                    EventBus.getDefault().post(event);
                    return;
                }
                // Any other match is only redrawn.
                adapter.notifyItemChanged(i);
                return;
            }
        }

    }

    @Override
    public void loadMoreFail() {
        if (adapter!=null){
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
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * adapter的上拉加载更多监听事件响应
     */
    public void loadMore() {
        // Requests the next page without resetting page.
        requestData(true);
    }

}
