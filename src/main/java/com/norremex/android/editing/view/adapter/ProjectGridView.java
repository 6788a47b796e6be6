/*
 * Hosts project tiles in a vertical two-column grid, grouped under one header per group.
 * setListData flattens the groups into one project list, builds one GridSectionItem per group at
 * the running project count, and wraps a new ProjectAdapter in a GridSectionAdapter that it sets
 * on this view. Edit mode and the selection handler are forwarded to the current ProjectAdapter,
 * and selected ids are read back from the flattened list.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norremex.android.editing.ProjectGroup;
import com.norremex.android.editing.VideoProject;
import com.norremex.android.editing.view.adapter.GridSectionAdapter.GridSectionItem;

import java.util.ArrayList;
import java.util.List;

public class ProjectGridView extends RecyclerView {
	private GridLayoutManager layoutManager = null;
	private Context context = null;

	private ProjectAdapter projectAdapter;
	private ArrayList<ProjectGroup> sections;
	private ArrayList<VideoProject> projects;
	
	public ProjectGridView(Context context) {
		super(context);
		this.context = context;
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.setVerticalFadingEdgeEnabled(false);
		
		// The grid layout manager has to be set before setListData, because GridSectionAdapter
		// casts getLayoutManager() to install its span lookup.
		layoutManager = new GridLayoutManager(context, 2);
		layoutManager.setOrientation(LinearLayout.VERTICAL);
		layoutManager.scrollToPosition(0);
		this.setLayoutManager(layoutManager);
	}

	public ProjectGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.setVerticalFadingEdgeEnabled(false);
		
		layoutManager = new GridLayoutManager(context, 2);
		layoutManager.setOrientation(LinearLayout.VERTICAL);
		layoutManager.scrollToPosition(0);
		this.setLayoutManager(layoutManager);
	}

	public void setListData(ArrayList<ProjectGroup> sectionList) {
		if (sectionList != null) {
			sections = new ArrayList<ProjectGroup>();
			projects = new ArrayList<VideoProject>();

			for(int i=0; i<sectionList.size(); i++)
			{
				sections.add(sectionList.get(i));
			}
			
			int sectionIdx = 0;
			List<GridSectionItem> items = new ArrayList<GridSectionAdapter.GridSectionItem>();
			
			for(int i=0; i<sections.size(); i++)
			{
				// Each section starts at the total of the projects before it: groups of 3 and 2
				// give sections at items 0 and 3 with counts 3 and 2, each titled by its group's
				// date.
				items.add(new GridSectionItem(sectionIdx, sections.get(i).getDate(), sections.get(i).getProjects().size()));
				sectionIdx += sections.get(i).getProjects().size();
				projects.addAll(sections.get(i).getProjects());
			}

			// A new adapter is created on each call, so a handler set earlier through
			// setProjectHandler is not carried over.
			projectAdapter = new ProjectAdapter(context, projects);

			GridSectionItem[] dummy = new GridSectionItem[items.size()];
			GridSectionAdapter sectionAdapter = new GridSectionAdapter(
					this.context, this, projectAdapter);
			// toArray fills the pre-sized array.
			sectionAdapter.setSections(items.toArray(dummy));

			this.setAdapter(sectionAdapter);
		}
	}
	
	public void setEditMode(boolean isEditMode)
	{
		// Does nothing until setListData has created the adapter.
		if(projectAdapter != null)
		{
			projectAdapter.setEditMode(isEditMode);			
		}
	}

	/**
	 * Needs setListData to have run with a non-null list; ids come back in flattened list order.
	 */
	public ArrayList<Integer> getSelectedProjectId()
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		
		for(int i=0; i<projects.size(); i++)
		{
			if(projects.get(i).selected)
			{
				result.add(projects.get(i).id);
			}
		}
		
		return result;
	}
	
	public void setProjectHandler(Handler handler)
	{
		// Ignored before setListData, and has to be called again after each setListData.
		if(projectAdapter != null)
		{
			projectAdapter.setActionHandler(handler);
		}
	}
}
