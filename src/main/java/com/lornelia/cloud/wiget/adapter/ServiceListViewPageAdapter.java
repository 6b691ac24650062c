/*
 * Pages one ServiceListFragment per service type, each built with that type's service code.
 * getItem asks a provider for the fragment and builds one directly only if the provider gives
 * none. setServiceTypes replaces the list, and because getItemPosition always answers
 * POSITION_NONE, the pager drops and rebuilds every page.
 */
package com.lornelia.cloud.wiget.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lornelia.cloud.bean.ServiceType;
import com.lornelia.cloud.fragment.ServiceListFragment;
import com.lornelia.cloud.fragment.provider.FragmentProvider;
import com.lornelia.cloud.fragment.provider.SimpleFragmentProvider;
import com.fennevia.basemvp.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  装载不同类型的服务列表
 */

public class ServiceListViewPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by service code. A lookup that misses builds a fresh provider holding a new fragment
     * rather than reading a stored one.
     */
    private Map<String, FragmentProvider> fragmentCache = new HashMap<>();
    private List<ServiceType> serviceTypes = new ArrayList<>();

    public ServiceListViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        FragmentProvider provider = getCachedProvider(position);
        Fragment fragment = null;
        if (provider != null) {
            fragment = provider.getFragment();
        }

        if (fragment == null) {
            fragment = createFragment(getServiceCode(position));
        }
        return fragment;
    }

    private Fragment createFragment(String serviceCode) {
        return new ServiceListFragment().withProductCode(serviceCode);
    }

    @Override
    public int getCount() {
        return serviceTypes.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }



    private FragmentProvider getCachedProvider(int position) {
        String serviceCode = getServiceCode(position);
        return fragmentCache.containsKey(serviceCode) ? fragmentCache.get(serviceCode) : createProvider(serviceCode);
    }

    private FragmentProvider createProvider(String serviceCode) {
        FragmentProvider<BaseFragment> provider = new SimpleFragmentProvider();
        provider.setFragment(new ServiceListFragment().withProductCode(serviceCode));
        return provider;
    }

    private String getServiceCode(int position) {
        // position must lie within serviceTypes, or List.get throws.
        return serviceTypes.get(position).getService_code();
    }

    public void setServiceTypes(List<ServiceType> serviceTypes) {
        // Null is ignored and keeps the current pages. Otherwise the entries are copied into this
        // adapter's own list, so later changes to the caller's list have no effect until this is
        // called again.
        if(serviceTypes != null) {
            this.serviceTypes.clear();
            this.serviceTypes.addAll(serviceTypes);
            notifyDataSetChanged();
        }
    }
}
