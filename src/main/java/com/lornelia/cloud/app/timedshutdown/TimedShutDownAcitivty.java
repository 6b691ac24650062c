/*
 * Screen that lists shutdown-time choices and saves the chosen one for a user through its
 * presenter. initData builds the list, creates the presenter and loads the current setting for the
 * user name from the intent. Tapping a preset row saves that row index with value 0. Tapping the
 * last row opens a custom-time dialog, and its result is routed through onTimeSelected. Every
 * presenter callback that redraws rebuilds the whole list through buildTimeList.
 */
package com.lornelia.cloud.app.timedshutdown;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.gamestream.core.adapter.SelectHungUpTimeAdapter;
import com.lornelia.gamestream.core.io.selecthunguptime.SelectHungUpTimeBean;
import com.lornelia.gamestream.core.ui.dialog.SelectCustomHungUpTimeDialog;
import com.lornelia.gamestream.core.utils.CommonUtils;
import com.lornelia.gamestream.core.widget.CustomRecyclerViewDivider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 定时关机
 */
public class TimedShutDownAcitivty extends BaseAcitivity implements TimedShutDownContract.TimedShutDownView {


    /**
     * Intent extra holding the user name; written by start and read in initData.
     */
    public static final String KEY_USER_NAME = "com.lornelia.gamestream.core.ui.selecthunguptim.KEY_USER_NAME";
    private TimedShutDownContract.TimedShutDownPresenter presenter;

    @BindView(R.id.rv_timed_shutdown)
    RecyclerView mRvTimedShutdown;
    @BindView(R.id.ll_loading_target)
    LinearLayout mTargetView;

    /**
     * Debounce window, in milliseconds, for opening the custom-time dialog.
     */
    private static final int MIN_CLICK_INTERVAL = 500;
    private long lastClickTime;
    private SelectHungUpTimeAdapter adapter;
    private List<SelectHungUpTimeBean> timeList;
    /**
     * Index of the last preset tapped; reselected when the custom row is reset with value 0.
     */
    private int selectedPosition = 0;
    private SelectCustomHungUpTimeDialog customDialog;

    /**
     * Last custom value; it is the dialog's initial value and is reset to 0 when a preset is
     * tapped.
     */
    private int customValue = 0;
    private String userName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(R.anim.anim_vertical_enter, R.anim.anim_vertical_pop_exit);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the screen leaves with the vertical pop animation.
        overridePendingTransition(R.anim.anim_vertical_pop_enter, R.anim.anim_vertical_exit);
    }

    @Override
    protected View getLoadingTarget() {
        return mTargetView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timed_shutdown;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        timeList = new ArrayList<>();
        adapter = new SelectHungUpTimeAdapter(this, mRvTimedShutdown, new SelectHungUpTimeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The last row is the custom entry; a position past it falls through both branches
                // and is ignored.
                if (position == timeList.size() - 1) {// 自定义
                    if (customDialog == null) {
                        customDialog = new SelectCustomHungUpTimeDialog();
                    }

                    // Example: a tap at 1000 ms opens the dialog, a tap at 1300 ms is ignored, and
                    // a tap at 1500 ms opens it again.
                    if (System.currentTimeMillis() - lastClickTime >= MIN_CLICK_INTERVAL) {
                       //防止快速点击
                        lastClickTime = System.currentTimeMillis();
                        customDialog.showSelectCHUTDialog(getSupportFragmentManager(), customValue, new SelectCustomHungUpTimeDialog.OnSelectTimeListener() {
                            @Override
                            public void onValue(boolean isCustom, int value) {
                                onTimeSelected(isCustom, value);
                                customValue = value;
                            }
                        });
                    }
                } else if (position < timeList.size() - 1) {
                    // A preset clears the custom value and saves with value 0, which makes
                    // onTimeSelected use selectedPosition as the type.
                    customValue = 0;
                    selectedPosition = position;
                    onTimeSelected(false, 0);
                }
            }
        });
        mRvTimedShutdown.addItemDecoration(new CustomRecyclerViewDivider(this, 1, R.drawable.dl_shape_select_hung_up_divider));
        mRvTimedShutdown.setLayoutManager(new LinearLayoutManager(this));
        mRvTimedShutdown.setAdapter(adapter);

        // The constructor calls setPresenter on this screen, so presenter is set before the next
        // lines use it.
        new TimedShutDownPresenterImpl(this);
        userName = getIntent().getStringExtra(KEY_USER_NAME);
        // The result arrives later through showTimeOff and setCustomValue.
        presenter.loadTimeOff(userName);
        presenter.bind();
    }

    private void onTimeSelected(boolean isCustom, int value) {
        // Value 0 picks the preset index; any other value picks the last index. With 5 rows and
        // value 30, the save sends type "4" and value "30".
        int position = value == 0 ? selectedPosition : timeList.size() - 1;
        if (!isCustom) {
            presenter.saveTimeOff(userName, String.valueOf(position), String.valueOf(value));
        } else {
            // The custom path only redraws the last row; nothing is saved from this branch.
            updateCustomItem(value);
        }
    }

    /**
     * 更新最后一项的自定义时间值
     * @param value
     */
    private void updateCustomItem(int value) {
        // Value 0 reselects selectedPosition, so the last row loses its custom tip.
        if (value == 0) {// 还原最后一项，更新最后一项的状态
            adapter.setData(buildTimeList(selectedPosition, 0));
        } else {
            // Rebuilds the list with only the last (custom) item selected.
            adapter.setData(buildTimeList(timeList.size() - 1, value));
        }
    }

    /**
     * Refills the shared timeList in place and returns it, so timeList.size() in the click
     * listener always matches the shown rows. The parameter selectedPosition shadows the field of
     * the same name.
     */
    private List<SelectHungUpTimeBean> buildTimeList(int selectedPosition, int customValue) {
        timeList.clear();
        // The row count comes from this resource array; its last entry is treated as the custom
        // row.
        List<String> strTimeList = Arrays.asList(getResources().getStringArray(R.array.dl_hung_up_time));
        int length = strTimeList.size();
        for (int i = 0; i < length; i++) {
            SelectHungUpTimeBean bean = new SelectHungUpTimeBean();
            bean.setContent(strTimeList.get(i));
            if (i == 0) bean.setTip(getResources().getString(R.string.dl_tip_default));
            else bean.setTip("");

            if (i == selectedPosition) {
                bean.setSelected(true);
            } else {
                bean.setSelected(false);
            }

            // The last row shows the formatted custom time only when it is selected. In a one-row
            // list, index 0 is also the last row, so this replaces the default tip.
            if (i == length - 1) {
                if (i == selectedPosition) {
                    bean.setTip(CommonUtils.getCustomTime(this, customValue));
                }
            }

            timeList.add(bean);
        }

        return timeList;
    }

    @Override
    public void onDataRefresh(int type) {

    }

    @Override
    public void showTimeOff(int type, int value) {
        // type is the row index to select; value becomes the custom tip only when that row is the
        // last one.
        adapter.setData(buildTimeList(type, value));
    }

    @Override
    public void setCustomValue(int value) {
        // Kept so the custom dialog opens with the server's value.
        customValue = value;
    }

    public static void start(Context context, String userName) {
        Intent intent = new Intent(context, TimedShutDownAcitivty.class);
        intent.putExtra(KEY_USER_NAME, userName);
        context.startActivity(intent);
    }

    @Override
    public void updateCustomTime(int value) {
        // Called by the presenter after a successful save. A preset was saved with value 0, so
        // that preset is reselected.
        updateCustomItem(value);
    }

    @Override
    public void setPresenter(TimedShutDownContract.TimedShutDownPresenter timedShutDownPresenter) {
        this.presenter = timedShutDownPresenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's pending requests when the screen is destroyed.
        presenter.unbind();
    }
}
