/*
 * Keeps an ordered set of fragments with tab titles for a pager, serving page n as the n-th
 * fragment added along with its title. Titles can be changed later with updateTitle and then shown
 * with refreshTabs.
 */
package com.norremex.android.vplayer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * fragments and titles are parallel lists; addFragment keeps them the same length, so one
     * position indexes both.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(String title, Fragment fragment) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount()-1; any other value throws from the list.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * pos must index an existing tab; the new title appears only after refreshTabs.
     */
    public void updateTitle(int pos, String title){

        titles.set(pos,title);

    }

    /** Redraws the tab titles after updateTitle. */
    public void refreshTabs() {
        notifyDataSetChanged();
    }

}
