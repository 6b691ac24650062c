/*
 * Declares the queue-assist view and presenter pair. The presenter sends a user's on/off request,
 * and the view gets back the success flag, the response object and a message.
 */
package com.lornelia.cloud.app.ququeassist;

import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.View2;
import com.lornelia.cloud.data.io.user.SetQueueAssistRes;

public interface QueueAssistContract {
    interface QueueAssistView extends View2<QueueAssistPresenter> {
        /**
         * @param success 是否设置排队辅助成功
         * @param totast  提示信息
         */
        void onSetQueueAssistResult(boolean success, SetQueueAssistRes res, String totast);

        void showTip(int msg);
    }

    interface QueueAssistPresenter extends Presenter {
        void setQueueAssist(String userName, boolean isOpen);
    }
}
