/*
 * Declares the presenter and view contracts for the two-tab message screen. The presenter fetches
 * and sorts messages and reaches the tabs through the view's adapter. The view shows unread
 * markers.
 */
package com.lornelia.cloud.app.message;

public class MessageContract {

    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {

        void fetchMessages();

        void onTabChanged(int position);

        void loadPushMessages();

        boolean isViewAttached();

        void showLatestPush();
    }

    interface View2 extends com.lornelia.cloud.core.mvp.View2<Presenter>{

        /**
         * Returns the pager adapter so the presenter can reach the tab
         * fragments.
         */
        MessageViewPagerAdapter getAdapter();

        void showTabDot(int position);

        /**
         * The presenter passes a width in dp and a height of 0.
         */
        void showTabMsg(int position, float width, float height);

        void retryLoad(int flag);

    }
}
