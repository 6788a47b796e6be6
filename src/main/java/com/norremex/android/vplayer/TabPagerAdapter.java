package com.norremex.android.vplayer;

import android.support.v4.app.Fragment;
import android.support.v4.app.ag;
import android.support.v4.app.ak;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are served from two parallel lists, fragments and titles, indexed by position.
 */
public class TabPagerAdapter extends ak {

    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabPagerAdapter(ag fm) {
        super(fm);
    }

    /**
     * Appends to both lists together so index i keeps its fragment and title paired.
     */
    public void addFragment(String title, Fragment fragment) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    /**
     * Replaces an existing title only. A pos outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public void updateTitle(int pos, String title){

        titles.set(pos,title);

    }

}
