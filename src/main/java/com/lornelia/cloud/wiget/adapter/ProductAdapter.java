/*
 * Lists products in a RecyclerView whose layout manager the caller picks with setGridMode. setData
 * hands the list to setItems, and bindItem shows each product's code.
 */
package com.lornelia.cloud.wiget.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.fennevia.view.adapter.HeaderFooterRecyclerAdapter;
import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.Products;

import java.util.List;

/**
 * The service list's products, in a grid or a list; each row's view carries its product as tag.
 */
public class ProductAdapter extends HeaderFooterRecyclerAdapter<Products> {

    public ProductAdapter(Activity activity, RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_service_product);
    }

    /**
     * Grid mode uses spanCount columns. List mode ignores spanCount, so the caller can pass any
     * value for it.
     */
    public void setGridMode(boolean grid, int spanCount) {
        if (grid) {
            createGridLayoutManager(true, spanCount);
        } else {
            createLinearLayoutManager(true);
        }
    }

    public void setData(List<Products> products) {
        setItems(products);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, Products item, int position) {
        // Tags the row's root view with its product so that a click handler can read the product
        // back from the view.
        holder.getRootView().setTag(item);
        holder.findTextView(R.id.service_product_name).setText(item.getProductcode());
    }
}
