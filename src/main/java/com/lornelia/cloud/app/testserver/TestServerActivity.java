/*
 * Screen that implements the test-server view and keeps the presenter handed to it through
 * setPresenter. Its base-class hooks give no loading target, layout id 0, and do nothing on data
 * init or refresh.
 */
package com.lornelia.cloud.app.testserver;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lornelia.cloud.core.base.BaseAcitivity;

public class TestServerActivity extends BaseAcitivity implements TestServerContract.TestServerView {

    private TestServerContract.TestServerPresenter presenter;
    @Override
    protected View getLoadingTarget() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onDataRefresh(int state) {

    }

    @Override
    public void setPresenter(TestServerContract.TestServerPresenter testServerPresenter) {
        // A presenter passes itself in here from its own constructor, as TestServerPresenterImpl
        // does.
        this.presenter = testServerPresenter;
    }
}
