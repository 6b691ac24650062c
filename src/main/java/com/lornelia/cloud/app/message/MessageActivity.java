package com.lornelia.cloud.app.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.R;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fennevia.util.NetUtil;

/**
 * Hosts two message tabs in a ViewPager; the tab strip and pager stay in sync and each report tab
 * changes to the presenter.
 */
public class MessageActivity extends BaseAcitivity
        implements ViewPager.OnPageChangeListener, MessageContract.View2, OnTabSelectListener {

    public static final int REQUEST_CODE = 1000;

    private MessageContract.Presenter mPresenter;

    @BindView(R.id.message_tab)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.message_viewpager)
    ViewPager mViewPager;

    /**
     * Read when the instance is built, so the title array fixes the page count for the adapter and
     * tab strip.
     */
    private String[] mTitles = AppInfo.getContext().getResources().getStringArray(R.array.message_title);
    private MessageViewPagerAdapter mAdapter;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same action string that initData registers for, so only that broadcast
            // refreshes the list.
            if (intent.getAction().equals("com.lornelia.cloud.MESSAGE_RECEIVED_ACTION")) {
                mPresenter.showLatestPush();
                setMessagesChangedResult();
            }
        }
    };

    private void setMessagesChangedResult() {
        // Result code handed back to the caller that started this screen with REQUEST_CODE.
        setResult(1001);
    }

    @Override
    protected View getLoadingTarget() {
        return mViewPager;
    }

    @Override
    public void retryLoad(int flag) {
        // With no network, only a prompt is shown and no request is made.
        if (!NetUtil.isNetworkAvailable(this)) {
            setPromptTitle(getString(R.string.net_err));
            return;
        }
        mPresenter.fetchMessages();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The presenter's constructor calls attachPresenter, so mPresenter is set before the next
        // lines use it.
        new MessageListPresenter(this).bind();
        registerReceiver(mReceiver, new IntentFilter("com.lornelia.cloud.MESSAGE_RECEIVED_ACTION"));
        // Cached push messages are loaded before the fetch so they land in the first list ahead of
        // server data.
        mPresenter.loadPushMessages();

        mAdapter = new MessageViewPagerAdapter(getSupportFragmentManager(), mTitles);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);

        mTabLayout.setViewPager(mViewPager, mTitles);
        // Starts on tab 0; onPageSelected fires only on later page changes.
        mTabLayout.setCurrentTab(0);
        mTabLayout.setOnTabSelectListener(this);
        // Kept last: the callback's refreshTabs reads the adapter, which must already be set.
        mPresenter.fetchMessages();
    }

    @Override
    public void setPresenter(MessageContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onTabSelect(int position) {
        // Tab 1 is the tab that gets an unread dot, and it is cleared once the user opens it.
        if(position==1){
            mTabLayout.hideMsg(1);
        }
        mPresenter.onTabChanged(position);
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if(position==1){
            mTabLayout.hideMsg(1);
        }
        mPresenter.onTabChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public MessageViewPagerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void showTabDot(int position) {
        mTabLayout.showDot(position);
    }

    @Override
    public void showTabMsg(int position, float width, float height) {
        mTabLayout.setMsgMargin(position, width, height);
    }

    @Override
    protected void onDestroy() {
        // Unbinding sends the read ids and cancels the request; unregisterReceiver needs the
        // registration made in initData.
        super.onDestroy();

        if (mPresenter != null) {
            mPresenter.unbind();
        }
        unregisterReceiver(mReceiver);
    }
}
