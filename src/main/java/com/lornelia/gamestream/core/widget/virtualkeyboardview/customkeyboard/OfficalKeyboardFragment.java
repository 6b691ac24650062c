/*
 * Lists the official keyboard names from a string-array resource in a two-column grid and reports
 * taps through EventBus. initialize creates a single KeyboardEvent with type -1, and every post
 * sends that same object. A tap sets it to type 3 with the tapped item and position. onStart
 * reloads the names into the adapter on each start, and onHiddenChanged posts the event again
 * whenever the fragment becomes visible, so receivers get the latest selection once more.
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
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.SpaceItemDecoration;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.VirtualKeyboardMainAdapter;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyboardEvent;

import java.util.Arrays;
import java.util.List;

public class OfficalKeyboardFragment extends Fragment {

    /**
     * EventBus event instance
     */
    private KeyboardEvent keyboardEvent;
    /**
     * Cached so the grid and its adapter are built only once, on the first onCreateView.
     */
    private View rootView;
    private String[] officeKeyboardNames;
    private List<String> officeKeyboardList;
    private RecyclerView recyclerView;
    private VirtualKeyboardMainAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {

            rootView = inflater.inflate(R.layout.dl_virtual_keyboard_recyclerview, container,false);
            initialize();

        } else {

            // Reuse the cached view, detaching it from its previous parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initialize() {

        setupRecyclerView();

        // Created before any tap so onHiddenChanged has an event to post; it keeps type -1 until
        // the first tap.
        keyboardEvent = new KeyboardEvent();
        keyboardEvent.setType(-1);
    }

    private void setupRecyclerView() {

        recyclerView = rootView.findViewById(R.id.dl_virtual_keyboard_recycler);
        // Two columns, spaced by the px5 dimension converted to pixels.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.px5)));

        adapter = new VirtualKeyboardMainAdapter();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The selection highlight changes only for the main adapter type, but the event
                // below is posted in every case.
                if (adapter instanceof VirtualKeyboardMainAdapter) {
                    ((VirtualKeyboardMainAdapter) adapter).setSelectedPosition(position);
                }

                // The shared event is changed in place, so for example tapping position 2 posts
                // type 3 with item 2 and position 2, and later re-posts repeat those values.
                keyboardEvent.setType(3);
                keyboardEvent.setObject(adapter.getItem(position));
                keyboardEvent.setPosition(position);
                EventBus.getDefault().post(keyboardEvent);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, after onCreateView has created the adapter, so the list is rebuilt
        // and handed over again each time.
        officeKeyboardNames = getContext().getResources().getStringArray(R.array.dl_virtual_keyboard_office);
        // Arrays.asList returns a fixed-size list backed by the array.
        officeKeyboardList = Arrays.asList(officeKeyboardNames);

        adapter.setNewData(3, officeKeyboardList);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // keyboardEvent stays null until initialize runs, so no event is posted before the view is
        // first built.
        if (!hidden && keyboardEvent != null) {

            EventBus.getDefault().post(keyboardEvent);
        }
    }
}
