/*
 * Shows video projects as two-column tiles, each with a thumbnail, a numbered title with its clip
 * count, an optional selection check and an error badge. The constructor computes the tile size
 * once from the screen width, and bindProject places each tile against the left or right edge
 * according to the project's isLeft flag. In edit mode a tap toggles selection. Otherwise the tap
 * checks the project's error flag, its clip files on disk and the free space before opening
 * EditingActivity with the project in the static currentProject field and posting
 * MSG_PROJECT_SELECTED to an optional handler. A project found with missing files is flagged,
 * redrawn and passed to EditProjectProvider.
 */
package com.norremex.android.editing.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.analytics.AnalyticsEvents;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.VideoProject;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;

import java.io.File;
import java.util.List;

public class ProjectAdapter extends RecyclerView.Adapter {
	private static final String TAG = "ProjectRecyclerViewAdapter";

	private Context context = null;
	private List<VideoProject> projects = null;

	private long lastUpdateTime = 0;
	/**
	 * When true, tiles show a check mark and taps toggle selection instead of opening the project.
	 */
	private boolean editMode = false;

	/**
	 * Tile size in pixels, fixed at construction.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;

	/**
	 * The what value of the Message sent to actionHandler when a project is opened; arg1 carries
	 * the project id.
	 */
	public static final int MSG_PROJECT_SELECTED = 1001;

	/**
	 * Optional; when it is null, opening a project sends no message.
	 */
	private Handler actionHandler = null;

	public static class ProjectViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnailView;
		private TextView titleView;
		private ImageView checkView;
		private RelativeLayout mainLayout;
		private FrameLayout strokeLayout;
		private ImageView errorView;

		public ProjectViewHolder(View v) {
			super(v);
			mainLayout = (RelativeLayout) v
					.findViewById(R.id.project_list_main_layout);
			thumbnailView = (ImageView) v
					.findViewById(R.id.project_img_thumbnail);
			titleView = (TextView) v.findViewById(R.id.project_txt_title);
			checkView = (ImageView) v.findViewById(R.id.project_btn_check);
			strokeLayout = (FrameLayout) v
					.findViewById(R.id.project_layout_selected_stroke);
			errorView = (ImageView) v.findViewById(R.id.project_img_error);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindProject((ProjectViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createProjectHolder(parent, viewType);
	}

	/**
	 * The context is cast to Activity to read the display size, so a non-Activity context throws
	 * ClassCastException here.
	 */
	public ProjectAdapter(Context context, List<VideoProject> projects) {
		super();

		this.context = context;
		this.projects = projects;

		DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Two tiles share the width left after 44dp of margins, and the height is 9/16 of the
        // width. For example, a 1080px screen with 132px of margin gives 474 wide and
        // round(266.625) = 267 high.
        itemWidth = (metrics.widthPixels - CommonUtils.dpToPx(this.context, 44)) / 2;
        itemHeight = Math.round((float)itemWidth * 0.5625f);
	}

	public void setActionHandler(Handler handler)
	{
		actionHandler = handler;
	}
	
	public void setEditMode(boolean isEditMode) {
		// Redraws every tile so that check marks appear or disappear.
		editMode = isEditMode;
		notifyDataSetChanged();
	}

	public ProjectViewHolder createProjectHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.project_listview_layout, parent, false);
		ProjectViewHolder vh = new ProjectViewHolder(v);

		return vh;
	}

	public void bindProject(ProjectViewHolder holder, int position) {

		// The position indexes projects directly; under GridSectionAdapter it arrives already
		// converted from the adapter position.
		VideoProject project = projects.get(position);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mainLayout
				.getLayoutParams();

		params.width = itemWidth;
		params.height = itemHeight;

		// Each branch clears the opposite alignment rule with addRule(verb, 0), because a recycled
		// holder may still carry the other side's rule.
		if (project.isLeft) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin = 0;
			params.rightMargin = CommonUtils.dpToPx(context, 8);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.leftMargin = CommonUtils.dpToPx(context, 8);
			params.rightMargin = 0;
		}

		holder.mainLayout.setLayoutParams(params);

		holder.thumbnailView.setImageBitmap(project.thumbnail);

		String titleString = "";

		// Titles show id + 1, padded to two digits below 99: id 4 gives 05 and id 99 gives 100.
		if (project.id > 98) {
			titleString = String.format(context
					.getString(R.string.editing_project) + " %d", project.id + 1);
		} else {
			titleString = String.format(context
					.getString(R.string.editing_project) + " %02d", project.id + 1);
		}

		// The clip count in the title falls back to 0 when clips is null.
		if (project.clips != null) {
			holder.titleView.setText(String.format(
					context.getString(R.string.editing_project_title_format),
					titleString, project.clips.size()));
		} else {
			holder.titleView.setText(String.format(
					context.getString(R.string.editing_project_title_format),
					titleString, 0));
		}

		// Stores the bound position under key -1 so the click listener can read it back.
		holder.thumbnailView.setTag(-1, position);
		holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(-1);
				VideoProject project = projects.get(position);

				// Selection toggles in place, and notifyDataSetChanged redraws the check and the
				// stroke.
				if (editMode) {
					project.selected = !project.selected;
					notifyDataSetChanged();
				} else {
					// A project already flagged as broken only gets an alert.
					if(project.error)
					{
						String msg = context.getResources().getString(
								R.string.editing_message_project_error);
						DialogHelper.showAlert(context,
								context.getString(R.string.alert_title),
								msg,
								context.getResources().getString(
										R.string.alert_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});						
					} else {
						// Editing starts only when every clip file exists and there is enough free
						// space; each failure shows its own alert.
						if(hasAllFiles(project))
						{
							if(CommonUtils.hasEnoughFreeSpace())
							{
								AnalyticsEvents.logCreateProject("Edit");
								// The project is handed over through this static field; the Intent
								// carries no extras.
								EditingActivity.currentProject = project;
								Intent intent = new Intent(context,
										EditingActivity.class);
								((Activity) context).startActivityForResult(intent, 10005);
	
								if(actionHandler != null)
								{
									// arg1 is the project id and arg2 is 0.
									Message reply = actionHandler.obtainMessage(MSG_PROJECT_SELECTED, project.id, 0);
									actionHandler.sendMessage(reply);
								}
							} else {
								String msg = context.getResources().getString(
										R.string.editing_noti_lack_of_available_capacity);
								DialogHelper.showAlert(context,
										context.getString(R.string.alert_title),
										msg,
										context.getResources().getString(
												R.string.alert_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});						
							}
						} else {
							String msg = context.getResources().getString(
									R.string.editing_message_project_error);
							DialogHelper.showAlert(context,
									context.getString(R.string.alert_title),
									msg,
									context.getResources().getString(
											R.string.alert_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
							// Marks the project broken and redraws it to show the error badge,
							// then stamps the time and passes the project to
							// EditProjectProvider.updateProject.
							project.error = true;
							notifyDataSetChanged();
							
							project.lastErrorTime = System.currentTimeMillis();
							EditProjectProvider.updateProject(project);
						}						
					}
				}
			}
		});

		// The check mark and the selected stroke follow editMode and selected. Outside edit mode
		// both are set to GONE, because holders are recycled.
		if (editMode) {
			holder.checkView.setVisibility(View.VISIBLE);
			if (project.selected) {
				holder.checkView.setBackgroundResource(R.drawable.img_check);
				holder.strokeLayout.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setBackgroundResource(R.drawable.img_check_off);
				holder.strokeLayout.setVisibility(View.GONE);
			}
		} else {
			holder.checkView.setVisibility(View.GONE);
			holder.strokeLayout.setVisibility(View.GONE);
		}

		if(project.error == true)
		{
			holder.errorView.setVisibility(View.VISIBLE);
		} else {
			holder.errorView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return (projects == null) ? 0 : projects.size();
	}

	/**
	 * Returns Integer.MAX_VALUE. GridSectionAdapter adds 1, which wraps to Integer.MIN_VALUE, and
	 * its onCreateViewHolder subtracts 1, which wraps back, so the type never equals the header's
	 * 0.
	 */
	@Override
	public int getItemViewType(int position) {
		// offset keeps the type clear of the section header type
		return getBaseViewType(position) + 2;
	}

	public int getBaseViewType(int position) {
		// a single fixed view type for all projects
		return Integer.MAX_VALUE - 2;
	}

	/**
	 * Returns false for a null project or a null clip list and false at the first clip whose file
	 * is missing; otherwise it returns true, including for an empty clip list.
	 */
	private boolean hasAllFiles(VideoProject project)
	{
		boolean result = false;
		
		if(project != null && project.clips != null)
		{
			for(int i=0; i<project.clips.size(); i++)
			{
				File f0 = new File(project.clips.get(i).getPath());
				if(!f0.exists())
				{
					return result;
				}
			}
			
			result = true;
		}
			
		return result;
	}
}
