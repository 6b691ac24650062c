/*
 * Offers start and finish notifications, a state-and-message result, and separate deliveries of
 * Products and ProductCode lists.
 */
package com.lornelia.cloud.api.callback;

import com.lornelia.cloud.bean.ProductCode;
import com.lornelia.cloud.bean.Products;

import java.util.List;

public interface ProductsCallback {

    void onStart();

    void onResult(boolean state, String msg);

    void onFinish();

    void onProducts(List<Products> list);

    void onProductCodes(List<ProductCode> list);
}
