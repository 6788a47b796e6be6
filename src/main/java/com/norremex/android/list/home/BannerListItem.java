/*
 * Holds the BannerVideoInfo list for one list item, stored by reference as passed, with inherited
 * position and visibility-percentage tracking.
 */
package com.norremex.android.list.home;

import com.norremex.android.parser.BannerVideoInfo;

import java.util.ArrayList;

public class BannerListItem extends VisibilityTracker {
    private final String tag = "HomeInvenItem";

    private ArrayList<BannerVideoInfo> banners = null;

    public BannerListItem(ArrayList<BannerVideoInfo> _banners)
    {
        banners = _banners;
    }

    public ArrayList<BannerVideoInfo> getBanners() {
        return banners;
    }
}
