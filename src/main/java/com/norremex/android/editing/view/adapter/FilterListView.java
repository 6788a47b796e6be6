/*
 * Horizontal RecyclerView of filters that builds its own FilterAdapter from a list handed to it.
 * The action handler and selected position can be set before or after setListData. Both are stored
 * here and applied to the current adapter, and to each new adapter that setListData creates.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norremex.android.parser.FilterInfo;

import java.util.ArrayList;

public class FilterListView extends RecyclerView {

    private LinearLayoutManager layoutManager = null;
    private FilterAdapter filterAdapter;
    private Context context = null;
    private ArrayList<FilterInfo> filters;
    private Handler actionHandler = null;
    private int selectedPosition = -1;

    public FilterListView(Context context) {
        super(context);

        this.context = context;

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setVerticalFadingEdgeEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        setLayoutManager(layoutManager);
    }

    public FilterListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;


        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setVerticalFadingEdgeEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        setLayoutManager(layoutManager);
    }

    public void setListData(ArrayList<FilterInfo> filters) {
        // A null list is ignored, so the current adapter and its data stay.
        if (filters == null) {
            return;
        }
        // The new ArrayList holds the same FilterInfo objects, so adding or removing items in the
        // caller's list later does not change this one.
        this.filters = new ArrayList<FilterInfo>();
        for (int i = 0; i < filters.size(); i++) {
            this.filters.add(filters.get(i));
        }

        this.filterAdapter = new FilterAdapter(context, this.filters);
        if (actionHandler != null) {
            this.filterAdapter.setActionHandler(actionHandler);
        }
        setAdapter(filterAdapter);
        // Applied after setAdapter so a selection made earlier carries over to the new adapter.
        this.filterAdapter.setSelectedIndex(selectedPosition);
    }

    public void setActionHandler(Handler handler) {
        actionHandler = handler;
        if (filterAdapter != null) {
            filterAdapter.setActionHandler(handler);
        }
    }

    /**
     * With no adapter yet, the position is only stored until setListData builds one.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        if (filterAdapter != null) {
            filterAdapter.setSelectedIndex(position);
        }
    }


}
