/*
 * Settings screen that toggles a queue-assist option for the current user. The starting on/off
 * state arrives as an intent extra and is shown as the icon's selected state. A click asks the
 * presenter for the opposite state, and the icon changes only once onSetQueueAssistResult reports
 * success. Custom vertical animations play on open and close, and the presenter is unbound in
 * onDestroy.
 */
package com.lornelia.cloud.app.ququeassist;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloud.R;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.data.io.user.DLUserManager;
import com.lornelia.cloud.data.io.user.SetQueueAssistRes;

public class QueueAssistActivity extends BaseAcitivity implements View.OnClickListener, QueueAssistContract.QueueAssistView {
    /**
     * Extra key shared by start() and initData; initData defaults to false when the extra is
     * missing.
     */
    private static final String QUEUE_ASSIST_STATUS_KEY = "KEY_QUQUE_ASSIST_STATUS";
    @BindView(R.id.iv_auxiliary_queue)
    ImageView mIvQueueAssist;
    @BindView(R.id.jtv_queue_assist_tip)
    TextView mJtvQueueAssistTip;
    @BindView(R.id.ll_auxiliary_queue)
    LinearLayout mLLQueueAssist;
    private QueueAssistContract.QueueAssistPresenter presenter;
    private String userName;
    /**
     * Holds the state asked for by the latest click so a successful result can apply it; it is not
     * reset on failure.
     */
    private boolean mRequestedQueueAssist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The enter transition is set before super.onCreate and the exit transition right after
        // super.finish, so each replaces the default window animation.
        overridePendingTransition(R.anim.anim_vertical_enter, R.anim.anim_vertical_pop_exit);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_vertical_pop_enter, R.anim.anim_vertical_exit);
    }

    @Override
    protected View getLoadingTarget() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_queue_assist;
    }


    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The fromHtml overload that takes flags exists only from API 24. Older devices use the
        // single-argument form with the same markup, which colours three phrases red.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0以上
            mJtvQueueAssistTip.setText(Html.fromHtml("开启此功能排队获得机器时，会" + "<font color='#FF0000'" + ">自动同意" + "</font>" + "使用分配到的机器并开始计费。若超过设置的定时关机时间（" + "<font color='#FF0000'" + ">默认15分钟" + "</font>" + "）未连接进入云电脑，机器" + "<font color='#FF0000'" + ">会被注销" + "</font>" + "。关机时间可以在【定时关机】处修改。", Html.FROM_HTML_MODE_COMPACT));
        } else {
            mJtvQueueAssistTip.setText(Html.fromHtml("开启此功能排队获得机器时，会" + "<font color='#FF0000'" + ">自动同意" + "</font>" + "使用分配到的机器并开始计费。若超过设置的定时关机时间（" + "<font color='#FF0000'" + ">默认15分钟" + "</font>" + "）未连接进入云电脑，机器" + "<font color='#FF0000'" + ">会被注销" + "</font>" + "。关机时间可以在【定时关机】处修改。"));
        }
        // Concatenating with "" always yields a String, so a null user name becomes the text
        // "null".
        userName = DLUserManager.getUserInfo().getUserName() + "";

        mLLQueueAssist.setOnClickListener(this);
        // Creates the presenter, which fills the presenter field through setPresenter before
        // onClick can use it.
        new QueueAssistPresenterImpl(this).bind();
        boolean currentQueueAssistStatus = getIntent().getBooleanExtra(QUEUE_ASSIST_STATUS_KEY, false);
        mIvQueueAssist.setSelected(currentQueueAssistStatus);


    }

    public static void start(Context context, boolean currentQueueAssistStatus) {
        Intent intent = new Intent(context, QueueAssistActivity.class);
        intent.putExtra(QUEUE_ASSIST_STATUS_KEY, currentQueueAssistStatus);
        context.startActivity(intent);
    }

    @Override
    public void showTip(int msg) {

    }

    @Override
    public void setPresenter(QueueAssistContract.QueueAssistPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unbind();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mLLQueueAssist)) {
            // Asks for the inverse of what is shown: a selected icon requests off, and an
            // unselected one requests on.
            mRequestedQueueAssist = !mIvQueueAssist.isSelected();
            presenter.setQueueAssist(userName, mRequestedQueueAssist);
        }
    }

    @Override
    public void onSetQueueAssistResult(boolean success, SetQueueAssistRes res, String totast) {
        if (success) {
            // On success the selection is set to the state that was requested.
            mIvQueueAssist.setSelected(mRequestedQueueAssist);
            DLSnackbar.make(getWindow().getDecorView(), getString(R.string.setting_succ), -1).setPreDefinedStyle(1).show();
        } else {
            DLSnackbar.make(getWindow().getDecorView(), totast, -1).setPreDefinedStyle(2).show();
        }
    }


}
