/*
 * Builds a signed request for several products by code, sends it asynchronously through the Yun
 * API and turns the outcome into either a product list or an error string for one callback. The
 * Call is returned to the caller, for example so it can be cancelled.
 */
package com.lornelia.cloud.mode;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.Products;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 按产品编码 (逗号分隔) 批量取产品详情.
 */
public class ProductDetailLoader {

    public static Call loadDetails(String productCodes, final ProductDetailCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("op_type", "get_productsByCode");
        map.put("productcodes", productCodes);
        // The signature is computed over the two fields already in the map, so auth has to be
        // added last; any new request field must be put in before this line.
        map.put("auth", SignUtil.sign(ParamSigner.join(map)));
        Call<ApiResponse<List<Products>>> call = ApiFactory.getYunApi().getProductsByCode(map);
        // enqueue returns at once; the callback runs later, on Retrofit's callback thread.
        call.enqueue(new Callback<ApiResponse<List<Products>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Products>>> call, Response<ApiResponse<List<Products>>> response) {
                ApiResponse<List<Products>> body = response.body();
                // A non-null body with isSuccess true hands over getData as it is, which may still
                // be null.
                if (body != null && body.isSuccess()) {
                    callback.onProducts(body.getData());
                } else {
                    // The server's message is used when it is non-empty; otherwise the generic
                    // server_err string. A null body, as Retrofit gives for a non-2xx reply, also
                    // falls back to server_err.
                    callback.onError(body != null && !TextUtils.isEmpty(body.getMsg()) ? body.getMsg()
                            : AppInfo.getContext().getString(R.string.server_err));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Products>>> call, Throwable t) {
                // Network and conversion failures land here, and DLException turns the Throwable
                // into a display message.
                callback.onError(DLException.getException(AppInfo.getContext(), t).getExceptionMsg());
            }
        });
        return call;
    }

    public interface ProductDetailCallback {
        void onProducts(List<Products> data);

        void onError(String msg);
    }
}
