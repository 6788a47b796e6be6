/*
 * Shows themes in a horizontal list backed by a FilterAdapter2 built from a copy of the given
 * list. The action handler and the selected position are kept in fields and forwarded to the
 * adapter whenever one exists.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norremex.android.parser.ThemeInfo;

import java.util.ArrayList;

public class ThemeListView extends RecyclerView {
	private LinearLayoutManager layoutManager = null;
	private Context context = null;
	private Handler actionHandler = null;
	private FilterAdapter2 themeAdapter;
	private ArrayList<ThemeInfo> themes;
	private int selectedPosition = -1;

	public ThemeListView(Context context) {
		super(context);
		this.context = context;
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.setVerticalFadingEdgeEnabled(false);
		
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayout.HORIZONTAL);
		layoutManager.scrollToPosition(0);
		this.setLayoutManager(layoutManager);
	}

	public ThemeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.setVerticalFadingEdgeEnabled(false);
		
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayout.HORIZONTAL);
		layoutManager.scrollToPosition(0);
		this.setLayoutManager(layoutManager);
	}

	public void setListData(ArrayList<ThemeInfo> themeInfos) {
		if (themeInfos != null) {
			// Copies the entries, so later changes to the caller's list do not reach the adapter.
			themes = new ArrayList<ThemeInfo>();

			for(int i=0; i<themeInfos.size(); i++)
			{
				themes.add(themeInfos.get(i));
			}
			
			themeAdapter = new FilterAdapter2(this.context, themes);
			// A handler given before the data arrived is applied here to the new adapter.
			if(actionHandler != null)
			{
				themeAdapter.setHandler(actionHandler);
			}
			
			this.setAdapter(themeAdapter);
		}
	}
	
	/**
	 * Stored so a later setListData can pass it on, and forwarded at once if an adapter already
	 * exists.
	 */
	public void setActionHandler(Handler handler)
	{
		actionHandler = handler;
		if(themeAdapter != null)
		{
			themeAdapter.setHandler(actionHandler);
		}
	}
	
	/**
	 * Forwarded only when an adapter exists; setListData does not pass the stored value to a new
	 * adapter.
	 */
	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
		
		if(themeAdapter != null)
		{
			themeAdapter.setSelectedPosition(position);
		}
	}
}
