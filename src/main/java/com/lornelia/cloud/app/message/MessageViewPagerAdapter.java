/*
 * Supplies one MessageTabFragment per title, created on first request and cached by position, so
 * repeated getItem calls return the same instance. The presenter relies on this to reach tabs 0
 * and 1 and push lists into them.
 */
package com.lornelia.cloud.app.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lornelia.cloud.app.message.fragment.MessageTabFragment;

import java.util.HashMap;

public class MessageViewPagerAdapter extends FragmentPagerAdapter {

    private HashMap<Integer, Fragment> fragments;
    private String[] titles;

    public MessageViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
        fragments = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position) == null) {
            MessageTabFragment fragment = new MessageTabFragment();
            fragments.put(position, fragment);
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the titles array alone.
        return titles.length;
    }

}
