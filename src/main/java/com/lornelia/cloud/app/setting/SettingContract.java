/*
 * Declares the settings screen's presenter and view contracts. The presenter loads and changes the
 * settings, and the view shows the results and supplies the sampling-network labels.
 */
package com.lornelia.cloud.app.setting;

import java.util.List;

public interface SettingContract {

    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {

        void stopSampling();

        /**
         * SettingActivity passes the stored phone number here, or an empty string when there is
         * none.
         */
        void loadSettings(String phone);

        void setAutoSelectIdc(boolean enabled);

        /**
         * SettingActivity calls this only after it has already saved the root flag locally.
         */
        void setRootEnabled(boolean enabled);
        
        /**
         * Reports whether the view is still attached.
         */
        boolean isViewAttached();

        void onSamplingNetworkClicked();
    }

    interface View2 extends com.lornelia.cloud.core.mvp.View2<Presenter> {

        void setRootHintVisible(boolean enable);

        void showSnackbar(String msg,int type, int color);
        /** 显示排队助手状态*/
        void setQueueAssistState(boolean enabled);

        void showAutoSelectIdcState();
        /** 采样网络*/
        List<String> getSamplingNetworkItems();

    }
}
