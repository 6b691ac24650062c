/*
 * Binds each product to a row inflated from item_home_product, a layout handed to the base
 * adapter.
 */
package com.lornelia.cloud.app.home.adapter;

import android.widget.TextView;

import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.Products;
import com.lornelia.dlbaselib.adapter.BaseQuickAdapter;
import com.lornelia.dlbaselib.adapter.BaseViewHolder;

/**
 * The home tab's row of often-used products: one chip per product.
 */
public class ProductAdapter extends BaseQuickAdapter<Products, BaseViewHolder> {

    public ProductAdapter() {
        super(R.layout.item_home_product);
    }

    /**
     * Shows only the product code; the item must be non-null and the layout must hold
     * home_product_name.
     */
    @Override
    protected void convert(BaseViewHolder holder, Products item) {
        ((TextView) holder.getView(R.id.home_product_name)).setText(item.getProductcode());
    }
}
