package com.norremex.android;

import android.support.v4.app.FragmentManager;

import com.norremex.android.vplayer.TabPagerAdapter;

/**
 * Pages of the home top banner slider: one MainHomeInvenFragment per banner, with its title.
 */
public class MainHomeInvenPagerAdapter extends TabPagerAdapter {

    public MainHomeInvenPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
