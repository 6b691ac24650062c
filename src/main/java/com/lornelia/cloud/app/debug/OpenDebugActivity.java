/*
 * Screen with a text field and a button that submits a debug activation code. initData creates
 * ActivationPresenterImpl, and its constructor calls setPresenter to hand itself back. Clicks go
 * to presenter.activate, and onDestroy calls unbind to cancel any pending request. The screen
 * opens and closes with vertical slide animations.
 */
package com.lornelia.cloud.app.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloud.R;
import com.lornelia.cloud.core.base.BaseAcitivity;

/**
 * 日志输入激活码开启调试日志
 */

public class OpenDebugActivity extends BaseAcitivity implements View.OnClickListener,
        ActivationContract.ActivationView {

    @BindView(R.id.et_activation_code)
    EditText mEtActivationCode;

    @BindView(R.id.btn_open_debug)
    Button mBtnOpenDebug;
    private ActivationContract.ActivationPresenter presenter;

    @Override
    protected View getLoadingTarget() {
        return null;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, OpenDebugActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_debug;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so that the vertical enter animation replaces the default
        // transition for this launch.
        overridePendingTransition(R.anim.anim_vertical_enter, R.anim.anim_vertical_pop_exit);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so the exit animation also applies when the presenter closes
        // the screen after a successful activation.
        overridePendingTransition(R.anim.anim_vertical_pop_enter, R.anim.anim_vertical_exit);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

        mBtnOpenDebug.setOnClickListener(this);
        // The local is not kept; the presenter field is filled through setPresenter during
        // construction.
        ActivationPresenterImpl activationPresenter = new ActivationPresenterImpl(this);
        activationPresenter.bind();
    }
    @Override
    public void onDataRefresh(int type) {

    }
    @Override
    public void setPresenter(ActivationContract.ActivationPresenter presenter) {
        this.presenter = presenter;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the screen being destroyed before initData ran.
        if (presenter != null) {

            presenter.unbind();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.equals(mBtnOpenDebug)) {

            // An empty field shows a snackbar instead of sending a request.
            if (!TextUtils.isEmpty(mEtActivationCode.getText())) {

                presenter.activate(mEtActivationCode.getText().toString());

            } else {

                DLSnackbar.make(getWindow().getDecorView(), v.getResources().getString(R.string.please_enter_the_activation_code), -1).setPreDefinedStyle(2).show();
            }
        }
    }
}
