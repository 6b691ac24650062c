/*
 * Pairs views and presenters for two screens. The first is a product list fetched by service code,
 * which shows either the products or an empty state. The second is a server delay test, where the
 * presenter tests one server or starts a full run, reports results and delays to the view, and can
 * save the list it is given.
 */
package com.lornelia.cloud.contract;

import com.fennevia.basemvp.BaseView;
import com.lornelia.cloud.bean.Products;
import com.lornelia.cloud.bean.TestDelayServerData;
import com.lornelia.cloud.bean.TestServerInfo;

import java.util.List;

/**
 * The product list of a service kind, and the server (machine room) delay test.
 */
public interface TestContract {

    interface ProductView extends BaseView {
        void showProducts(List<Products> products);

        void showEmpty();
    }

    interface ProductPresenter {
        void fetchProducts(String serviceCode);
    }

    interface ServerView extends BaseView {
        void onServerChanged(String serverId);

        void showDelayResult(TestDelayServerData result);

        void showServerInfo(String title, String delay);

        List<TestServerInfo> getServerList();

        void sortServerList();

        void showError(String msg);
    }

    interface ServerPresenter {
        void testSingleServer(TestServerInfo server);

        void startTest();

        void saveServerList(List<TestServerInfo> list);
    }
}
