/*
 * Drives the hang-up time list: it sets up the toolbar and RecyclerView, fetches the user's
 * current time-off setting through SiteApi and renders rows built from a string array, where the
 * last row stands for a custom time chosen in a dialog. Picking a fixed row or confirming a custom
 * value sends the choice through setTimeOff, and the loading dialog then switches to success or
 * failure. The shared items list, selectedIndex, customValue and pendingTime carry the selection
 * between the click handler, the network callbacks and buildItems. onDestory cancels outstanding
 * requests using each listener's toString() as the tag.
 */
package com.lornelia.gamestream.core.ui.selecthunguptime;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.lornelia.base.LifecyclePresenter;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.adapter.SelectHungUpTimeAdapter;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnGetTimeOffListener;
import com.lornelia.gamestream.core.api.listener.OnSetTimeOffListener;
import com.lornelia.gamestream.core.io.selecthunguptime.SelectHungUpTimeBean;
import com.lornelia.gamestream.core.io.sessionapp.GetTimeOffRes;
import com.lornelia.gamestream.core.io.sessionapp.SetTimeOffRes;
import com.lornelia.gamestream.core.ui.dialog.SelectCustomHungUpTimeDialog;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.utils.CommonUtils;
import com.lornelia.gamestream.core.widget.CustomRecyclerViewDivider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectHungUpTimePresenter
        implements
        LifecyclePresenter {


    public static final String KEY_USER_NAME = "com.lornelia.gamestream.core.ui.selecthunguptim.KEY_USER_NAME";

    private final SelectHungUpTimeActivity activity;

    private final SelectHungUpTimeView view;

    private SelectHungUpTimeAdapter adapter;

    /**
     * Rebuilt in place by buildItems, which returns this same list object to adapter.setData; its
     * size decides which position counts as the custom row.
     */
    private List<SelectHungUpTimeBean> items;

    private String userName;

    private OnGetTimeOffListener listener;
    private OnSetTimeOffListener setTimeOffListener;

    /**
     * Set only by clicks on a fixed row; updateAdapter and buildItems take their own parameters of
     * the same name, so the server response does not change this field.
     */
    private int selectedIndex = 0;

    private SelectCustomHungUpTimeDialog dialog;

    SelectHungUpTimePresenter(SelectHungUpTimeActivity activity, SelectHungUpTimeView view) {
        this.activity = activity;
        this.view = view;
        items = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        view.initToobar();
        adapter =
                new SelectHungUpTimeAdapter(activity, view.getRV(),
                            new SelectHungUpTimeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The last position opens the custom dialog, which is created once and
                            // reused and is seeded with customValue; its callback passes isClosed
                            // as selectTime's custom flag and then stores the value. Any lower
                            // position resets customValue to 0, remembers the row and sends that
                            // fixed choice with value 0.
                            if (position == items.size() - 1) {
                                if (dialog == null) {
                                    dialog = new SelectCustomHungUpTimeDialog();
                                }
                                dialog
                                        .showSelectCHUTDialog(activity.getSupportFragmentManager(),
                                                customValue,
                                                new SelectCustomHungUpTimeDialog.OnSelectTimeListener() {
                                                    @Override
                                                    public void onValue(boolean isClosed, int value) {
                                                        selectTime(isClosed, value);
                                                        customValue = value;
                                                    }
                                                });
                            } else {
                                if (position < items.size() - 1) {
                                    customValue = 0;
                                    selectedIndex = position;
                                    selectTime(false, 0);
                                }
                            }
                        }
                    });
        // The list is wired in order: divider, linear layout, then the adapter built above.
        view.getRV().addItemDecoration(new CustomRecyclerViewDivider(activity,
                1,
                R.drawable.dl_shape_select_hung_up_divider));
        view.getRV().setLayoutManager(new LinearLayoutManager(activity));
        view.getRV().setAdapter(adapter);
        // userName comes only from the intent extra written by launchForSelectHUTActvity; every
        // request in this class uses it.
        userName = activity.getIntent().getStringExtra(KEY_USER_NAME);
        listener = new OnGetTimeOffListener() {
            @Override
            public void onGetTimeOffSuccess(GetTimeOffRes res) {
                // The response type is used directly as the selected row index and its value as
                // custom minutes; type 4 is also stored in customValue so the custom dialog
                // reopens on it. Loading is hidden only on success; an unsuccessful or null
                // response shows an error whose click retries loadTimeOff.
                if (res != null && res.isSuccess()) {
                    updateAdapter(res.getType(), res.getValue());
                    if (res.getType() == 4) {
                       customValue = res.getValue();
                    }
                    view.hideloading();
                } else {
                    activity.showError("", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            loadTimeOff();
                        }
                    });
                }
            }

            @Override
            public void onGetTimeOffFailed(DLFailLog log) {
                // Network and timeout failures show the network error view, and server and parse
                // failures show the generic error view, both with a retry; any other exception
                // type leaves the screen as it is.
                DLException exception = DLException.getException(activity, log.getThrowable());
                if (exception.getExceptionType() == DLException.TYPE_NETWORK
                        || exception.getExceptionType() == DLException.TYPE_TIMEOUT) {
                    activity.showNetError("", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            loadTimeOff();
                        }
                    });
                } else if (exception.getExceptionType() == DLException.TYPE_SERVER
                        || exception.getExceptionType() == DLException.TYPE_PARSE) {
                    activity.showError("", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            loadTimeOff();
                        }
                    });
                }
            }
        };
        setTimeOffListener = new OnSetTimeOffListener() {
            @Override
            public void onSetTimeOffSuccess(SetTimeOffRes res) {
                if (res != null && res.isSuccess()) {
                    // The result is reported only through the loading dialog opened in setTimeOff
                    // and only when it still exists; on success updateCustomTip(pendingTime)
                    // redraws the rows for the saved value, so with no dialog the rows are not
                    // refreshed.
                    if (activity.getLoadingDialog() != null) {
                        String content = activity.getString(R.string.dl_set_up_successfully);
                        activity.getLoadingDialog().setContentText(content);
                        activity.getLoadingDialog().changePromptType(PromptDialog.SUCCESS_TYPE);
                        updateCustomTip(pendingTime);
                    }
                } else {
                    if (activity.getLoadingDialog() != null) {
                        String content = activity.getString(R.string.dl_setup_failed);
                        activity.getLoadingDialog().setContentText(content);
                        activity.getLoadingDialog().changePromptType(PromptDialog.ERROR_TYPE);
                    }
                }
            }

            @Override
            public void onSetTimeOffFaild(DLFailLog log) {
                if (activity.getLoadingDialog() != null) {
                    String content = activity.getString(R.string.dl_setup_failed);
                    activity.getLoadingDialog().setContentText(content);
                    activity.getLoadingDialog().changePromptType(PromptDialog.ERROR_TYPE);
                }
            }
        };
        loadTimeOff();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestory() {
        // Each pending request is cancelled by its listener's tag, and the field is then nulled so
        // a second call does nothing.
        if (listener != null) {
            SiteApi.getInstance().cancelRequestByTag(listener.toString());
            listener = null;
        }
        if (setTimeOffListener != null) {
            SiteApi.getInstance().cancelRequestByTag(setTimeOffListener.toString());
            setTimeOffListener = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Also used as the retry action of both error views, so every retry shows the loading view
     * again before it requests.
     */
    private void loadTimeOff() {
        view.showloading(null);
        SiteApi.getInstance().getTimeOff(userName, listener);
    }

    /**
     * The loading dialog shown here is the one setTimeOffListener later switches to the success or
     * error type.
     */
    private void setTimeOff(String type, String value) {
        String content = activity.getResources().getString(R.string.dl_loading);
        view.showLoadingDialog(content);
        SiteApi.getInstance().setTimeOff(userName, type, value, setTimeOffListener);
    }

    private void updateAdapter(int selectedIndex, int customValue) {
        List<SelectHungUpTimeBean> items = buildItems(selectedIndex, customValue);
        adapter.setData(items);
    }

    /**
     * pendingTime holds the value of the last request and is applied only when setTimeOff
     * succeeds; customValue holds the last custom minutes and is reset to 0 when a fixed row is
     * picked.
     */
    private int pendingTime;
    private int customValue = 0;

    private void selectTime(boolean custom, int value) {
        // A value of 0 means a fixed row, so the type sent is selectedIndex; any other value sends
        // the last row's index, e.g. with 5 rows a confirmed custom value of 90 sends type "4" and
        // value "90". When custom is true nothing is sent and the rows are only redrawn.
        int position = value == 0 ? selectedIndex : (items.size() - 1);
        pendingTime = value;
        if (!custom) {
            setTimeOff(String.valueOf(position), String.valueOf(value));
        } else {
            updateCustomTip(value);
        }
    }

    /**
     * A value of 0 reselects the remembered fixed row with no custom tip; any other value selects
     * the custom row and shows that value.
     */
    private void updateCustomTip(int value) {
        if (value == 0) {
            adapter.setData(buildItems(selectedIndex, 0));
        }  else {
            // Rebuilds the rows with only the last (custom) row selected.
            int size = items.size();
            adapter.setData(buildItems(size - 1, value));
        }
    }

    /**
     * Refills the shared items list from the dl_hung_up_time array: the first row gets the default
     * tip, only the row at selectedIndex is flagged, and an index outside the array leaves every
     * row unselected.
     */
    private List<SelectHungUpTimeBean> buildItems(int selectedIndex, int customValue) {
        items.clear();
        Resources resources = activity.getResources();
        String[] tips = resources.getStringArray(R.array.dl_hung_up_time);
        String tip = activity.getResources().getString(R.string.dl_tip_default);
        List<String> originDatas = Arrays.asList(tips);
        int length = originDatas.size();
        for (int i = 0; i < length; i++) {
            String item = originDatas.get(i);
            SelectHungUpTimeBean bean = new SelectHungUpTimeBean();
            bean.setContent(item);
            if (i == 0) {
                bean.setTip(tip);
            } else {
                bean.setTip("");
            }
            if (i == selectedIndex) {
                bean.setSelected(true);
            } else {
                bean.setSelected(false);
            }
            // The custom row's tip is set only while it is selected, e.g. selected with 90 it
            // reads as 1 hour 30 minutes from getCustomTime; with a one-row array this replaces
            // the default tip on row 0.
            if (i == length - 1 && i == selectedIndex) {
                bean.setTip(CommonUtils.getCustomTime(activity, customValue));
            }
            items.add(bean);
        }
        return items;
    }
}
