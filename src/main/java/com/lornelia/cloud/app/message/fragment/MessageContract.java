package com.lornelia.cloud.app.message.fragment;

import com.lornelia.cloud.bean.MessageBean;
import com.lornelia.cloud.core.mvp.View2;
import com.lornelia.cloud.wiget.adapter.MessageItemAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * The interface Message contract.
 */
public interface MessageContract {


    /**
     * Deletion receives the adapter and list so the presenter can update the shown rows itself.
     */
    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {


        /**
         * 删除一个对应position的消息。
         *
         * @param position the position
         * @param map      the map
         * @param adapter  the adapter
         * @param messages the messages
         */
        void deleteMessage(int position, HashMap<Integer, MessageBean.DataBeanX> map, MessageItemAdapter adapter, List<MessageBean.DataBeanX> messages);

        /**
         * 上报点击事件。
         *
         * @param data the data
         */
        void reportClick(MessageBean.DataBeanX.DataBean data);

        /**
         * Is view attached boolean.
         *
         * @return the boolean
         */
        boolean isViewAttached();
    }

    /**
     * The interface Message view.
     */
    interface MessageView extends View2<Presenter> {


    }


}
