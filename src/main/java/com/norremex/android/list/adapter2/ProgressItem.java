/*
 * A list entry typed VIEW_TYPE_PROGRESS, so InstantVideoAdapter renders it as a loading row; it
 * can also inflate the progress layout itself.
 */
package com.norremex.android.list.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norremex.android.R;

public class ProgressItem extends ListItem {

    public ProgressItem() {
        setViewType(ListItem.VIEW_TYPE_PROGRESS);
    }

    public View createProgressView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
    }
}
