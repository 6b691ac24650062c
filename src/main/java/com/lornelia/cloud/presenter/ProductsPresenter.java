/*
 * Presenter for a product list keyed by a service code. loadProducts shows the locally cached
 * list, then either shows an empty state (offline with nothing cached) or asks the server through
 * fetchProducts. A successful reply with status 100 replaces the shown list and is saved back
 * through AppCacheHelper; other outcomes show a toast. The pending request is kept so detach can
 * cancel it.
 */
package com.lornelia.cloud.presenter;

import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.Products;
import com.lornelia.cloud.contract.TestContract;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.fennevia.basemvp.BasePresenter;
import com.fennevia.util.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsPresenter extends BasePresenter<TestContract.ProductView> implements TestContract.ProductPresenter {
    /**
     * Holds only the most recent request; a second fetchProducts overwrites it, so detach cancels
     * just the latest.
     */
    private Call<ApiResponse<List<Products>>> productsCall;

    @Override
    public void onAttached() {
        super.onAttached();
    }

    // Shows the cached list first, then refreshes it from the server when the network is available
    public void loadProducts(String serviceCode) {
        // A null service code does nothing, not even an empty state.
        if (serviceCode != null) {
            List<Products> productsList = AppCacheHelper.getServiceList(serviceCode);
            // Called even when the cache returns null, so the view has to accept a null list here.
            view.showProducts(productsList);
            if (!NetUtil.isNetworkAvailable(view.getContext())) {
                if (productsList == null) {
                    view.showEmpty();
                }
            } else {
                fetchProducts(serviceCode);
            }
        }
    }

    @Override
    public void fetchProducts(final String serviceCode) {
        Map<String, String> map = new HashMap<>();
        map.put("op_type", "get_productsList");
        map.put("service_code", serviceCode);
        map.put("source", "1");
        map.put("device", "2");
        map.put("get_whole", "1");
        map.put("last_modify_time", AppCacheHelper.getLastModifyTime(AppCacheHelper.getServiceListKey(serviceCode)));
        // Only members send username, read from the stored phone number, which defaults to an
        // empty string.
        if ("member".equals(UserUtil.getUserType())) {
            String username = (String) SpUtil.get(view.getContext(), "UserPhoneNum", "");
            map.put("username", username);
        }
        // The signature covers every parameter put so far, and auth is added afterwards, so auth
        // is not part of the signed text; a new parameter must be put before this line to be
        // signed.
        String sign = ParamSigner.join(map);
        String auth = SignUtil.sign(sign);
        map.put("auth", auth);
        productsCall = ApiFactory.getYunApi().getServiceList(map);
        productsCall.enqueue(new Callback<ApiResponse<List<Products>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Products>>> call, Response<ApiResponse<List<Products>>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    view.showToast(getStringRes(R.string.server_err));
                    return;
                }
                ApiResponse<List<Products>> body = response.body();
                if (body.isSuccess()) {
                    // A successful body with any status other than 100 changes nothing and shows
                    // no message.
                    if (body.getStatus() == 100) {
                        view.showProducts(body.getData());
                        AppCacheHelper.saveServiceList(serviceCode, body);
                    }
                } else {
                    view.showToast(body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Products>>> call, Throwable t) {
                // Only detach cancels this call, so a cancelled request shows nothing to the
                // detached view.
                if (call.isCanceled()) {
                    return;
                }
                view.showToast(getStringRes(R.string.server_err));
                // The empty state appears only when no cached list exists, because loadProducts
                // has already displayed any cached one.
                if (AppCacheHelper.getServiceList(serviceCode) == null) {
                    view.showEmpty();
                }
            }
        });
    }

    @Override
    public void detach() {
        super.detach();
        if (productsCall != null) {
            productsCall.cancel();
        }
    }
}
