/*
 * Shows keyboard categories in a two-column grid and posts a KeyboardEvent on the EventBus when
 * one is tapped. The root view is inflated once and then reused. On first build, initViews reads
 * the type argument, creates a ClassifyPresenter and asks it for categories. The presenter answers
 * through setData, showLoding and hideLoading. setData puts two built-in entries ahead of whatever
 * the presenter returns. Becoming visible again repeats the request, passing false instead of
 * true.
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
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ClassifyData;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyboardEvent;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract.KeyboardContract;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.SpaceItemDecoration;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.VirtualKeyboardMainAdapter;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.upload.ClassifyPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * des:键盘分类列表fragment
 */

public class ConfigListFragment extends Fragment implements KeyboardContract.ClassifyView {


    private VirtualKeyboardMainAdapter adapter;
    private RecyclerView recyclerView;
    private ClassifyPresenter presenter;
    private View loadingView;
    private View rootView;
    /**
     * A single event object is reused for every tap. It starts with type -1 and is mutated and
     * re-posted on each click.
     */
    private KeyboardEvent event;
    /**
     * Read from the "type" argument and handed to the adapter with every new list.
     */
    private int type;
    private String keyboardType = "keyboard";
    /**
     * Rebuilt from scratch by each setData call, and this same list object is passed to the
     * adapter.
     */
    private List<ClassifyData> classifyList = new ArrayList<>();


    /**
     * Stores type in the arguments bundle so it is restored when the system recreates the
     * fragment.
     */
    public static ConfigListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        ConfigListFragment mFragment = new ConfigListFragment();
        mFragment.setArguments(args);
        return mFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached in rootView. When the fragment's view is rebuilt, the old view is
        // detached from its previous parent, because a view that still has a parent cannot be
        // added to another container.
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
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        // The presenter exists only after the first onCreateView. setUserVisibleHint checks
        // rootView to know the presenter is there.
        presenter = new ClassifyPresenter(getContext(), this);
        presenter.onCreate();

        loadingView = view.findViewById(R.id.dl_virtual_keyboard_loading);
        // The adapter must exist before any setData callback from the presenter arrives, so the
        // grid is set up before the request.
        initRecyclerView();
        presenter.getClassifyData(true);

        event = new KeyboardEvent();
        // Stays -1 until an item is tapped.
        event.setType(-1);
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.dl_virtual_keyboard_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.px5)));
        adapter = new VirtualKeyboardMainAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {


                // Type 0 marks a pick from this list. Because the same instance is re-posted,
                // subscribers that kept the earlier reference see the new values.
                event.setType(0);
                event.setPosition(position);
                event.setObject(adapter.getItem(position));
                EventBus.getDefault().post(event);

            }
        });
        recyclerView.setAdapter(adapter);

        // Fills the grid with the two built-in entries right away, before the presenter responds.
        setData(null);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView. The rootView check keeps the
        // request from running before the presenter is created.
        if (isVisibleToUser && rootView != null) {
            presenter.getClassifyData(false);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void setData(List<ClassifyData> data) {

        // Returns when the fragment is detached, since the built-in entry names come from string
        // resources.
        if (getContext() == null){
            return;
        }
        classifyList.clear();

        ClassifyData office = new ClassifyData("-1", getContext().getString(R.string.dl_keyboard_office_keyboard), "10");
        classifyList.add(0, office);

        // Both entries are inserted at index 0, so the one added second comes first. The resulting
        // order is word, office, then any fetched categories.
        ClassifyData word = new ClassifyData("-2", getContext().getString(R.string.dl_keyboard_word_keyboard), "-1");
        classifyList.add(0, word);

        // Null or empty data leaves only the two built-in entries.
        if (data != null && !data.isEmpty()) {
            classifyList.addAll(data);
        }
        adapter.setNewData(type, classifyList);
    }


    @Override
    public void showToast(String msg) {
        ToastUtil.getInstance().show(msg);
    }

    @Override
    public void showLoding() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }


}
