/*
 * Shows the screen where a user picks a hang-up time; the activity only finds its toolbar, list
 * and loading area and exposes them through the SelectHungUpTimeView methods to
 * SelectHungUpTimePresenter, which loads, shows and saves the choice. It is started through
 * launchForSelectHUTActvity, which passes along the user name that the presenter later reads from
 * the intent. On creation it also tints the status bar according to the Android version and the
 * ROM.
 */
package com.lornelia.gamestream.core.ui.selecthunguptime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.lornelia.base.activity.BaseActivity;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.tools.OSTools;
import com.lornelia.gamestream.core.utils.SystemBarHelper;
import com.lornelia.gamestream.core.utils.ToastUtil;

public class SelectHungUpTimeActivity
        extends
        BaseActivity
        implements SelectHungUpTimeView {


    private Toolbar toolbar;

    private RecyclerView recyclerView;

    private View loadingTargetView;

    SelectHungUpTimePresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is built before super.onCreate, but presenter.onCreate runs after it;
        // presenter.onCreate reads the toolbar and RecyclerView, so findViews must have filled
        // those fields first.
        presenter = new SelectHungUpTimePresenter(this, this);
        super.onCreate(savedInstanceState);
        presenter.onCreate(savedInstanceState);
        // On KitKat and later, MIUI 6+, Flyme 4+ and Android M+ get dark status bar icons over a
        // light tint; other versions get a different tint without dark mode.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (OSTools.isMIUI6Later() || OSTools.isFlymeOS4Later() || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                SystemBarHelper.setStatusBarDarkMode(this);
                SystemBarHelper.tintStatusBar(this, Color.parseColor("#FFFFFFFF"), 0.0f);
            } else {
                SystemBarHelper.tintStatusBar(this, Color.parseColor("#bbbbbb"), 0.0f);
            }
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return loadingTargetView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initToobar arrives as android.R.id.home and is handled exactly
        // like a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dl_activity_select_hung_up_time;
    }

    @Override
    protected void findViews() {
        loadingTargetView = findViewById(R.id.ll_loading_target);
        toolbar = (Toolbar) findViewById(R.id.toobar_hung_up_time);
        recyclerView = (RecyclerView) findViewById(R.id.rv_select_hung_up_time);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    public void initToobar() {
        // The title is cleared before the toolbar becomes the support action bar, and the action
        // bar is null-checked before the up arrow is enabled.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public RecyclerView getRV() {
        return recyclerView;
    }

    public static void launchForSelectHUTActvity(@NonNull Activity activity, @NonNull String userName) {
        // A null or empty user name only shows a missing-parameters toast and starts nothing;
        // otherwise the intent carries a transition-mode extra under the base activity's key plus
        // the user name under the presenter's key.
        if (TextUtils.isEmpty(userName)){
            ToastUtil.getInstance().show(activity.getResources().getString(R.string.dl_exception_missing_parameters));
            return;
        }
        Intent intent = new Intent(activity, SelectHungUpTimeActivity.class)
                .putExtra("com.lornelia.base.activity.KEY_TRANSITION_MODE", 10)
                .putExtra(SelectHungUpTimePresenter.KEY_USER_NAME, userName);
        activity.startActivity(intent);
    }
}
