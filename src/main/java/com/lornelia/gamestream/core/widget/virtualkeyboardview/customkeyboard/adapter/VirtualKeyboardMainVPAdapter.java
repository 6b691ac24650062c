/*
 * Builds ViewPager pages from a list of tab titles, turning each recognised title into a new
 * fragment. Each setData call removes the previous fragments from the FragmentManager and runs the
 * removal at once, then rebuilds the list and notifies. Because getItemPosition returns
 * POSITION_NONE, the pager discards every existing page on that notify and picks up the new
 * fragments. A title that matches none of the three known strings produces no page.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.ConfigListFragment;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.ConfigMineFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * title : 自定义虚拟键盘主ViewPager适配器
 */
public class VirtualKeyboardMainVPAdapter extends FragmentPagerAdapter {
    /**
     * This is the same manager given to super, kept so old fragments can be removed directly.
     */
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private Context context;

    public VirtualKeyboardMainVPAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // fragments stays null until the first setData, so the count is 0 until then.
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * 返回 POSITION_NONE，使 notifyDataSetChanged 后所有页面重新创建
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * 设置ViewPager数据
     *
     * @param sortCount 页签标题列表
     */
    public void setData(List<String> sortCount) {
        if (null == fragments) {
            fragments = new ArrayList<>();
        } else {
            // FragmentPagerAdapter reattaches fragments it finds already added under its tags, so
            // without this removal the old pages would come back instead of the new ones.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
            // State loss is allowed so this can run after state is saved. The pending removal is
            // then executed at once so it completes before the pager instantiates pages again.
            transaction.commitAllowingStateLoss();
            // 强制执行提交操作
            fragmentManager.executePendingTransactions();
        }

        fragments.clear();
        if (sortCount == null) {
            sortCount = new ArrayList<>();
        }
        // Title order sets page order. For example, [mine, configlist] gives ConfigMineFragment(1)
        // at page 0 and ConfigListFragment(0) at page 1. Unmatched titles are skipped, which
        // shifts the indices of the pages after them.
        for (String aSortCount : sortCount) {
            Fragment fragment = null;
            // 配置列表
            if (aSortCount.equals(context.getString(R.string.dl_virtual_keyboard_configlist))) {
                fragment = ConfigListFragment.newInstance(0);
            }
            // 收藏列表
            else if (aSortCount.equals(context.getString(R.string.dl_virtual_keyboard_collectlist))) {
                fragment = ConfigMineFragment.newInstance(2); // 2收藏列表
            }
            // 我的键盘
            else if (aSortCount.equals(context.getString(R.string.dl_virtual_keyboard_mine))) {
                fragment = ConfigMineFragment.newInstance(1); // 1我的键盘
            }
            if (null != fragment) {
                fragments.add(fragment);
            }
        }
        notifyDataSetChanged();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }
}
