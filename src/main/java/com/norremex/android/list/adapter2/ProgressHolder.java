/*
 * Holds the progress bar and its footer container from the progress layout; InstantVideoAdapter
 * makes the bar indeterminate and shows the footer when it binds a progress row.
 */
package com.norremex.android.list.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norremex.android.R;

public class ProgressHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;
    public RelativeLayout footer;

    public ProgressHolder(View itemView) {
        super(itemView);

        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        footer = (RelativeLayout) itemView.findViewById(R.id.progress_bar_footer);
    }
}
