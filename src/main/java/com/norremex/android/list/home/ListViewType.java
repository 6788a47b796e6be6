package com.norremex.android.list.home;

/**
 * View types of the home list rows. A row's VisibilityTracker position holds one of them; an
 * unset position (-1) is the empty row.
 */
public class ListViewType {
    public interface I {
        int TYPE_HOME_EMPTY = -1;
        int TYPE_HOME_BANNER = 0;
        int TYPE_HOME_VIDEO = 1;
        int TYPE_HOME_INVEN = 2;
        int TYPE_HOME_CREATOR = 3;
        int TYPE_HOME_TAG = 4;
        int TYPE_HOME_WEEKLY = 5;
    }
}
