/*
 * Shows one product code's products as a two-column grid. The first time the fragment is visible
 * with a presenter and an empty cache, it asks the presenter to load; after that it redraws from
 * the in-memory list. showProducts fills that list and the adapter, and showEmpty brings up an
 * error page whose button retries. The inflated root view is reused across onCreateView calls.
 * While resumed, a network change triggers a reload unless the error page exists and is hidden,
 * and each list shown resizes the parent container to fit the rows.
 */
package com.lornelia.cloud.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.serviceinfo.ServiceInfoActivity;
import com.lornelia.cloud.bean.Products;
import com.lornelia.cloud.contract.TestContract;
import com.lornelia.cloud.presenter.ProductsPresenter;
import com.lornelia.cloud.receiver.AppStateObserver;
import com.lornelia.cloud.receiver.NetworkChangeManager;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.wiget.adapter.ProductAdapter;
import com.fennevia.basemvp.BaseFragment;
import com.fennevia.util.Logger;
import com.fennevia.util.NetUtil;
import com.fennevia.util.DensityUtil;
import com.fennevia.util.ScreenUtil;
import com.fennevia.view.adapter.HeaderFooterRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页左侧有关服务的Fragment.
 * 参数为 products 的code.
 */
public class ServiceListFragment extends BaseFragment<TestContract.ProductView, ProductsPresenter> implements TestContract.ProductView, AppStateObserver, HeaderFooterRecyclerAdapter.OnRecyclerItemClickListener {

    private ProductAdapter adapter;
    private View errPageView;
    @BindView(R.id.serviceListFrgment_errpage_layout_stub)
    ViewStub mErrPageViewStub;
    @BindView(R.id.serviceListFragment_RecyclerView)
    RecyclerView mServicelistRv;
    private ViewGroup container;
    private List<Products> products = new ArrayList<>();

    private View rootView;//沿用rootView的策略。
    private final String productCodeKey = "keyProductCodeArgs";

    public ServiceListFragment() {
    }

    /**
     * Stores the code in a new arguments Bundle and returns this for chaining; call it before any
     * load, since getProductCodeArg dereferences getArguments() and throws a NullPointerException
     * when none were set.
     */
    public ServiceListFragment withProductCode(String arrayList) {
        Bundle bundle = new Bundle();
        bundle.putString(productCodeKey, arrayList);
        setArguments(bundle);
        return this;
    }

    private String getProductCodeArg() {
        Bundle arguments = getArguments();
        return arguments.getString(productCodeKey);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_servicelist, container, false);
            ButterKnife.bind(this, rootView);
            initAdapter();
        } else {
            // A View can have only one parent, so the cached root is detached from the container
            // it was last added to before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // setUserVisibleHint may run before presenter or the view exists, so the load is repeated
        // here once the view is ready.
        showData(getUserVisibleHint());
        return rootView;
    }

    /**
     * The two columns here must match updateContainerHeight, which counts rows as half the item
     * count rounded up.
     */
    private void initAdapter() {
        adapter = new ProductAdapter(getActivity(), mServicelistRv);
        adapter.setGridMode(true,2);
        adapter.setOnItemClickListener(this);
        mServicelistRv.setAdapter(adapter);
    }




    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        showData(isVisibleToUser);
    }

    private void showData(boolean isVisibleToUser) {
        // When the fragment is hidden or the presenter does not exist yet, nothing happens; with a
        // filled cache, any error page is hidden and the list is redrawn without a request.
        if (isVisibleToUser && presenter != null && products.size() == 0) {//productsList为空才加载
            presenter.loadProducts(getProductCodeArg());
            Logger.debug("BY", "[ServiceListFragment--showData--from net]");
        } else if (isVisibleToUser && presenter != null&& products.size() != 0){
            Logger.debug("BY", "[ServiceListFragment--showData--memory]");
            if (errPageView != null) {
                errPageView.setVisibility(View.GONE);
            }
            adapter.setData(products);
            updateContainerHeight(products.size());
        }
    }


    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // The clicked view's tag is read as a Products item; a missing tag or product code ignores
        // the click, and a missing extra_configure passes an empty title colour.
        Products item = (Products) view.getTag();
        if (item == null || item.getProductcode() == null) {
            return;
        }

        ServiceInfoActivity.start(getActivity(), item.getProductcode(), item.getExtra_configure() != null ? item.getExtra_configure().getTitle_color() : "");
    }

    @Override
    public void showProducts(List<Products> serviceList) {
        // A null list leaves the cached products untouched and skips the height update, but it is
        // still handed to the adapter.
        if (serviceList != null) {
            products.clear();
            products.addAll(serviceList);
        }
        if (errPageView != null) {
            errPageView.setVisibility(View.GONE);
        }
        adapter.setData(serviceList);
        if (serviceList != null) {
            updateContainerHeight(serviceList.size());
        }
    }

    @Override
    public void showEmpty() {
        // ViewStub.inflate works once and then throws, so the first call builds the error page and
        // wires its retry button, and later calls land in the catch and only make the existing
        // page visible again.
        try {
            mErrPageViewStub.inflate();
            errPageView = rootView.findViewById(R.id.serviceListFrgment_errpage_layout);
            rootView.findViewById(R.id.view_errpage_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
        } catch (Exception e) {
            errPageView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 根据列表条数调整容器高度.
     */
    private void updateContainerHeight(int listSize) {
        // Resizes the parent container stored by onCreateView, not the RecyclerView; it does
        // nothing while that container is null, and getContext() must be an Activity for the
        // screen-width cast.
        if (container != null) {

            // Example, with dp2px giving 180 for 60, 270 for 90 and 60 for 20 on a 1080-pixel
            // screen: containerWidth 900, itemWidth 450, itemHeight 450/1.426 ≈ 315.6, so a row is
            // 270 + 315 = 585; five items make 5/2 + 5%2 = 3 rows, or 1755, and with the 60 margin
            // the result is 1815.
            int containerWidth = ScreenUtil.getScreenWidth((Activity) getContext()) - DensityUtil.dp2px(getContext(), 60);
            int itemWidth = containerWidth / 2;
            float itemHeight = itemWidth / 1.426f;

            int rv_hei = DensityUtil.dp2px(getContext(), 90) + (int) itemHeight;
            int container_hei = (listSize / 2 + listSize % 2) * rv_hei;
            container_hei += DensityUtil.dp2px(getContext(), 20);//container marginTop
            ViewGroup.LayoutParams params = container.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, container_hei);
            }
            params.height = container_hei;
            container.setLayoutParams(params);
        }
    }

    /**
     * 重新加载。
     */
    private void retryLoad() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (!NetUtil.isNetworkAvailable(getContext())) {
            showToast(getString(R.string.net_err));
            return;
        }
        presenter.loadProducts(getProductCodeArg());
    }


    @Override
    public void onResume() {
        super.onResume();
        NetworkChangeManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkChangeManager.getInstance().removeListener(this);
    }

    @Override
    public void onDataRefresh(int newType) {
        // Skips the reload when the error page exists but is hidden, as after showProducts; when
        // no error page was ever inflated, or it is visible, it checks the network and reloads.
        if (errPageView != null && errPageView.getVisibility() == View.GONE) {
            return;
        }
        if (!NetUtil.isNetworkAvailable(getContext())) {
            showToast(getString(R.string.net_err));
            return;
        }
        presenter.loadProducts(getProductCodeArg());
    }
}
