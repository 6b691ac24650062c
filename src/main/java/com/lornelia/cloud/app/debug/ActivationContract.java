/*
 * Defines the presenter that submits an activation code, which turns on debug logging, and the
 * view that the presenter attaches itself to.
 */
package com.lornelia.cloud.app.debug;

import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.View2;

/**
 * 日志输入激活码开启调试日志
 */

public interface ActivationContract {
    interface ActivationPresenter extends Presenter {

        void activate(String activationCode);
    }

    interface ActivationView extends View2<ActivationPresenter> {

    }
}
