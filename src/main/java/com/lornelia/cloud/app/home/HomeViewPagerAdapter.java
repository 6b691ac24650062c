/*
 * Supplies one tab fragment per HomeTabInfo to a ViewPager and caches the fragments by tab key.
 * The constructor creates every fragment up front, and getItem reuses the cached one or creates it
 * if missing. instantiateItem overwrites the cache entry with the fragment the FragmentManager
 * actually attaches, so getFragmentAt returns the live instance.
 */
package com.lornelia.cloud.app.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lornelia.cloud.app.home.foundtab.FoundTabFragment;
import com.lornelia.cloud.app.home.hometab.HomeTabFragment;
import com.lornelia.cloud.app.home.minetab.MineTabFragment;
import com.lornelia.cloud.core.base.BaseImmersionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页viewpager适配器
 *
 */

public class HomeViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<HomeTabInfo> tabs;
    /**
     * Keyed by tab key, not position; duplicate keys keep only the last fragment.
     */
    private Map<Integer, BaseImmersionFragment> fragmentCache = new HashMap<>();

    public HomeViewPagerAdapter(FragmentManager fm, ArrayList<HomeTabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
        final int size = tabs.size();
        for (int i = 0; i < size; i++) {
            fragmentCache.put(tabs.get(i).getKey(), createFragment(i));
        }
    }

    @Override
    public Fragment getItem(int position) {
        BaseImmersionFragment baseImmersionFragment = fragmentCache.get(tabs.get(position).getKey());
        if (baseImmersionFragment == null) {
            baseImmersionFragment = createFragment(position);
            fragmentCache.put(tabs.get(position).getKey(), baseImmersionFragment);
        }
        return baseImmersionFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter can hand back an already attached fragment without calling getItem,
        // so the cache is synced from the returned item.
        Object item = super.instantiateItem(container, position);
        if (item instanceof BaseImmersionFragment) {
            fragmentCache.put(tabs.get(position).getKey(), (BaseImmersionFragment) item);
        }
        return item;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    private BaseImmersionFragment createFragment(int position) {
        // With more than two tabs, position 2 maps to the mine tab; with two or fewer, only
        // positions 0 and 1 exist. Any other position throws.
        if (tabs.size() > 2) {
            switch (position) {
                case 0:
                    return HomeTabFragment.newInstance();
                case 1:
                    return FoundTabFragment.newInstance();
                case 2:
                    return MineTabFragment.newInstance();
                default:
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    return HomeTabFragment.newInstance();
                case 1:
                    return FoundTabFragment.newInstance();
                default:
                    break;
            }
        }
        throw new RuntimeException("Do not specify type fragment");
    }

    public BaseImmersionFragment getFragmentAt(int i) {
        // Returns null when i is at or past the cache size, which equals the tab count only when
        // tab keys are distinct.
        return i >= fragmentCache.size() ? null : fragmentCache.get(tabs.get(i).getKey());
    }
}
