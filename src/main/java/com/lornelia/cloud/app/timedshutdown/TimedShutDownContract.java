/*
 * View and presenter pair for the timed-shutdown screen. The presenter loads a user's setting and
 * saves it as type and value strings; the view redraws the selected row and the custom value.
 */
package com.lornelia.cloud.app.timedshutdown;

import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.View2;

public interface TimedShutDownContract {

    interface TimedShutDownPresenter extends Presenter {

        void loadTimeOff(String userName);
        void saveTimeOff(String userName, String type, String value);
    }

    interface TimedShutDownView extends View2<TimedShutDownPresenter> {

        void showTimeOff(int type, int value);
        void setCustomValue(int value);
        /**
         * Receives the saved value after a successful save.
         */
        void updateCustomTime(int value);
    }
}
