/*
 * Lists the user's video editing projects in date groups and starts a new edit from videos picked
 * in the gallery. ProjectLoadTask loads projects on a background thread, splits them into
 * ProjectGroup runs by creation day and hands the groups to a ProjectGridView; the same grouping
 * is rebuilt inline when the editing screen returns. The grid reports an opened project through
 * the handler, which records its id in pendingProjectIndex so onActivityResult can reload just
 * that project. The projects and projectGroups fields are shared by the task, the click handler
 * and the result handler, and the title's right button toggles a delete mode.
 */
package com.norremex.android.editing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.AppConfig;
import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.editing.encoder.format.VideoFormatChecker;
import com.norremex.android.editing.view.adapter.ProjectGridView;
import com.norremex.android.list.recordvideo.RecordedVideoInfo;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Shows the editing projects grouped by date.
 *
 * Displays edit buttons and guide view.
 */
public class ProjectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the editing screen; onActivityResult matches it to refresh the project
	 * whose id is in pendingProjectIndex.
	 */
	public static final int REQUEST_EDIT_PROJECT = 10005;

	/**
	 * Request code for the system video picker opened by the my-albums button.
	 */
	private static final int REQUEST_PICK_VIDEO = 10003;

	private ImageView titleLeftButton;
	private TextView titleRightButton;
	private LinearLayout projectListLayout;
	/**
	 * Loaded projects in provider order; null until ProjectLoadTask runs, and entries without
	 * clips are removed while grouping.
	 */
	private ArrayList<VideoProject> projects = null;
	/**
	 * Runs of same-day projects, rebuilt in place by the load task and by the editing result;
	 * delete mode can only be entered while this is non-empty.
	 */
	private ArrayList<ProjectGroup> projectGroups = new ArrayList<ProjectGroup>();
	private LoadingDialog loadingDialog;
	/**
	 * Grid built from projectGroups; a new instance replaces it on every reload, so edit-mode
	 * state lives on the current instance only.
	 */
	private ProjectGridView listAdapter = null;
	/**
	 * True while the title's right button acts as a delete button.
	 */
	private boolean editMode = false;
	private LinearLayout coachmarkLayout;
	private LinearLayout coachmarkMoviesLayout;
	private TextView coachmarkSectionTitle;
	private TextView coachmarkSectionCount;
	private TextView coachmarkTitleText;
	private ImageView coachmarkThumbnail;
	private RelativeLayout coachmarkThumbLayout;
	private LinearLayout coachmarkGuideLayout;
	private LinearLayout myAlbumsButton;
	/**
	 * Thumbnail size computed in onCreate before relogin, which copies it into the my-albums
	 * button and the coachmark thumbnail layout params.
	 */
	private int thumbWidth = 0;
	private int thumbHeight = 0;
	/**
	 * Id of the project being edited, compared against VideoProject.id rather than a list
	 * position; -1 means none is pending.
	 */
	private int pendingProjectIndex = -1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 1001 carries the opened project's id in arg1; keeping it lets the
				// editing result reload that one project.
				case 1001:
					// Remembers the project opened from the list
					pendingProjectIndex = msg.arg1;

					AnalyticsTracker.getInstance().sendEvent(getApplication(), "camera", "button_press",
							"project_edit");

					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Two thumbnails per row: screen width minus 44dp of margins, halved. For example, a
		// 1080px screen with dpToPx returning 132 gives (1080 - 132) / 2 = 474px.
		thumbWidth = (outMetrics.widthPixels - CommonUtils.dpToPx(this, 44)) / 2;
		// Height is 0.5625 of the width, a 16:9 shape: round(474 * 0.5625) = round(266.625) =
		// 267px.
		thumbHeight = Math.round((float) thumbWidth * 0.5625f);

		// Must run after the thumbnail size is set, because it copies thumbWidth and thumbHeight
		// into layout params.
		relogin();

		// Loads projects off the UI thread; the list and coachmark are filled in onPostExecute.
		new ProjectLoadTask(this).execute();
	}

	private void relogin() {
		// Looks up the views and wires click listeners; every later method assumes these fields
		// are already set.
		myAlbumsButton = (LinearLayout) findViewById(com.norremex.android.R.id.project_btn_myalbums);
		// The button's parent must be a RelativeLayout for this cast; only the width is
		// overridden, to match one thumbnail column.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myAlbumsButton.getLayoutParams();
		layoutParams.width = thumbWidth;
		myAlbumsButton.setLayoutParams(layoutParams);

		projectListLayout = (LinearLayout) findViewById(com.norremex.android.R.id.project_list_layout);

		titleLeftButton = (ImageView) findViewById(com.norremex.android.R.id.project_title_left_imgbtn);
		titleRightButton = (TextView) findViewById(com.norremex.android.R.id.project_title_right_txtbtn);
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);

		myAlbumsButton.setOnClickListener(this);

		coachmarkLayout = (LinearLayout) findViewById(com.norremex.android.R.id.project_coachmark_layout);
		coachmarkMoviesLayout = (LinearLayout) findViewById(com.norremex.android.R.id.project_coachmark_project_movies_layout);
		coachmarkSectionTitle = (TextView) findViewById(com.norremex.android.R.id.project_coachmark_section_txt_title);
		coachmarkSectionCount = (TextView) findViewById(com.norremex.android.R.id.project_coachmark_section_txt_count);
		coachmarkThumbLayout = (RelativeLayout) findViewById(com.norremex.android.R.id.project_coachmark_layout_thumb);

		// The coachmark thumbnail takes the same size as a grid thumbnail.
		LinearLayout.LayoutParams coachLayoutParams = (LinearLayout.LayoutParams) coachmarkThumbLayout.getLayoutParams();
		coachLayoutParams.width = thumbWidth;
		coachLayoutParams.height = thumbHeight;
		coachmarkThumbLayout.setLayoutParams(coachLayoutParams);

		coachmarkTitleText = (TextView) findViewById(com.norremex.android.R.id.project_coachmark_txt_title);
		coachmarkThumbnail = (ImageView) findViewById(com.norremex.android.R.id.project_coachmark_img_thumbnail);
		coachmarkGuideLayout = (LinearLayout) findViewById(com.norremex.android.R.id.project_coachmark_guide2);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case com.norremex.android.R.id.project_title_left_imgbtn:
				finish();
				break;

			case com.norremex.android.R.id.project_title_right_txtbtn:

				// In delete mode the button deletes every selected project through the provider,
				// then leaves delete mode.
				if (this.editMode) {
					if (listAdapter != null) {
						ArrayList<Integer> selectedIds = listAdapter.getSelectedProjectId();
						for (int i = 0; i < selectedIds.size(); i++) {
							int projNo = selectedIds.get(i);
							EditProjectProvider.deleteProject(projNo);
						}

						this.editMode = !this.editMode;
						// The list is reloaded only when something was deleted; otherwise the
						// existing grid just leaves edit mode.
						if (selectedIds.size() > 0) {
							new ProjectLoadTask(ProjectActivity.this).execute();
						} else {
							listAdapter.setEditMode(this.editMode);
						}

						titleRightButton.setText(getString(com.norremex.android.R.string.camera_edit));
					}
				} else {
					// Entering delete mode requires at least one group, so an empty list never
					// switches into it.
					if (this.projectGroups != null && this.projectGroups.size() > 0) {
						this.editMode = !this.editMode;
						listAdapter.setEditMode(this.editMode);

						titleRightButton.setText(getString(com.norremex.android.R.string.preview_delete));
					}
				}
				break;

			case com.norremex.android.R.id.project_btn_myalbums:

				// Storage is checked first; when space is short an alert is shown instead of the
				// picker.
				if (!CommonUtils.hasEnoughFreeSpace()) {
					String errorTitle = getString(com.norremex.android.R.string.alert_title);
					String errorMessage = getResources().getString(com.norremex.android.R.string.editing_noti_lack_of_available_capacity);
					DialogHelper.showAlert(ProjectActivity.this, errorTitle, errorMessage,
							getResources().getString(com.norremex.android.R.string.alert_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				} else {
					// Opens the system content picker for local videos with multiple selection;
					// the result comes back to onActivityResult under REQUEST_PICK_VIDEO.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

					intent.setType("video/*");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

					startActivityForResult(intent, REQUEST_PICK_VIDEO);

					AnalyticsTracker.getInstance().sendEvent(getApplication(), "camera", "button_press",
							"project_gallery");
				}
				break;

			case com.norremex.android.R.id.project_coachmark_layout:
				AppConfig.getInstance().setFirstProject(false);
				coachmarkLayout.setVisibility(View.GONE);
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_VIDEO) {
			if (resultCode == RESULT_OK) {
				ArrayList<RecordedVideoInfo> videos = new ArrayList<RecordedVideoInfo>();
				try {
					// A single pick arrives in getData(); several picks arrive in ClipData
					// instead.
					if (data.getData() != null) {
						Uri uri = data.getData();
						RecordedVideoInfo videoInfo = new RecordedVideoInfo();
						// Converts the content URI to a file path, then reads the video's duration
						// in milliseconds from its metadata.
						videoInfo.setPath(CommonUtils.getFilePath(this, uri));

						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						try {
							retriever.setDataSource(this, Uri.parse(videoInfo.getPath()));
							// extractMetadata can return null, and Long.parseLong then throws;
							// that or any other failure reaches the outer catch, which aborts the
							// whole import.
							videoInfo.setTime(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
						} finally {
							// Released in finally so the retriever is freed even when reading
							// fails.
							retriever.release();
						}
						videos.add(videoInfo);
					} else {
						int i = 0;
						ClipData clip = data.getClipData();
						for (i = 0; i < clip.getItemCount(); i++) {
							Uri uri = clip.getItemAt(i).getUri();
							RecordedVideoInfo videoInfo = new RecordedVideoInfo();
							videoInfo.setPath(CommonUtils.getFilePath(this, uri));

							MediaMetadataRetriever retriever = new MediaMetadataRetriever();
							try {
								retriever.setDataSource(this, Uri.parse(videoInfo.getPath()));
								videoInfo.setTime(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
							} finally {
								retriever.release();
							}
							videos.add(videoInfo);
						}
					}
				} catch (Exception e) {
					// A failure on any one video rejects the whole selection with the format
					// toast, not just that video.
					e.printStackTrace();
					ToastUtil.showToast(this, getString(com.norremex.android.R.string.editing_noti_format_unavailable));
					return;
				}

				String errorTitle = "", errorMessage = "";
				int selectedCount = videos.size();
				int errorPriority = 0;
				int availableCount = 0;
				/**
				 * Check video codec; keeps the error code of the last rejected video
				 */
				for (int i = 0; i < videos.size(); i++) {
					// checkFormat returns 0 for a usable file and a nonzero error code otherwise.
					int code = VideoFormatChecker.checkFormat(videos.get(i).getPath());
					if (code != 0) {
						// Removing shifts the next video into index i, so i is stepped back to
						// check it too. errorPriority ends with the last rejected code: codes [0,
						// 1006, 1003] leave one video and errorPriority 1003.
						videos.remove(i);
						i--;
						errorPriority = code;
					} else {
						availableCount++;
					}
				}

				if (availableCount > 0) {

					// Some videos were dropped: a toast warns, but the import continues with the
					// usable ones.
					if (availableCount != selectedCount) {
						errorMessage = getString(com.norremex.android.R.string.editing_noti_format_unavailable);
						ToastUtil.showToast(ProjectActivity.this, errorMessage);
					}

					/**
					 * Check video time and capacity
					 */
					ArrayList<String> videosPath = new ArrayList<String>();
					for (int i = 0; i < videos.size(); i++) {
						videosPath.add(videos.get(i).getPath());
					}

					// checkLimits judges the remaining videos together; 0 passes and 1008 to 1011
					// each lead to one alert below. Any other code matches no case and shows
					// nothing.
					int code = VideoFormatChecker.checkLimits(videosPath);

					switch (code) {
						case 0:
							// Creates the project and records its id so the editing result reloads
							// it. The project reaches EditingActivity through its static
							// currentProject field before the activity starts.
							VideoProject newProject = EditProjectProvider.createProject(ProjectActivity.this);
							this.pendingProjectIndex = newProject.id;
							newProject.videos = videos;
							EditingActivity.currentProject = newProject;

							Intent editIntent = new Intent(ProjectActivity.this, EditingActivity.class);

							startActivityForResult(editIntent, REQUEST_EDIT_PROJECT);

							break;

						case 1008:
							errorTitle = getString(com.norremex.android.R.string.alert_title);
							errorMessage = getResources().getString(com.norremex.android.R.string.editing_noti_video_time_over);
							DialogHelper.showAlert(ProjectActivity.this, errorTitle, errorMessage,
									getResources().getString(com.norremex.android.R.string.alert_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							break;

						case 1009:
							errorTitle = getString(com.norremex.android.R.string.alert_title);
							errorMessage = getResources().getString(com.norremex.android.R.string.editing_noti_video_capa_over);
							DialogHelper.showAlert(ProjectActivity.this, errorTitle, errorMessage,
									getResources().getString(com.norremex.android.R.string.alert_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

							break;

						case 1010:
							errorTitle = getString(com.norremex.android.R.string.alert_title);
							errorMessage = getResources().getString(com.norremex.android.R.string.editing_noti_video_time_lack);
							DialogHelper.showAlert(ProjectActivity.this, errorTitle, errorMessage,
									getResources().getString(com.norremex.android.R.string.alert_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							break;

						case 1011:
							errorTitle = getString(com.norremex.android.R.string.alert_title);
							errorMessage =
									getResources().getString(com.norremex.android.R.string.editing_noti_video_capa_lack);
							DialogHelper.showAlert(ProjectActivity.this, errorTitle, errorMessage,
									getResources().getString(com.norremex.android.R.string.alert_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							break;
					}
				} else if (selectedCount > 1) {
					errorTitle = getString(com.norremex.android.R.string.alert_title);
					errorMessage = getResources().getString(com.norremex.android.R.string.editing_noti_format_not_supported);
					DialogHelper.showAlert(ProjectActivity.this, errorTitle, errorMessage,
							getResources().getString(com.norremex.android.R.string.alert_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				} else {

					// A single rejected pick gets a specific message for codes 1006 and 1003 and
					// the generic one otherwise; selectedCount 0 also lands here, with
					// errorPriority 0.
					String message = getString(com.norremex.android.R.string.editing_noti_format_not_supported);
					if (errorPriority == 1006) {
						message = getString(com.norremex.android.R.string.editing_noti_format_not_supported_channel);
					} else if (errorPriority == 1003) {
						message = getString(com.norremex.android.R.string.editing_noti_format_not_supported_mp4);
					}

					errorTitle = getString(com.norremex.android.R.string.alert_title);
					errorMessage = message;
					DialogHelper.showAlert(ProjectActivity.this, errorTitle, errorMessage,
							getResources().getString(com.norremex.android.R.string.alert_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				}
			}
		} else {
			try {

				// Any result code takes this path, so the project is refreshed even when editing
				// was cancelled.
				if (requestCode == REQUEST_EDIT_PROJECT) {
					if (this.pendingProjectIndex != -1) {

						// Rereads the edited project from the provider. It is swapped into
						// projects at its old position, or put first if it is not in the list yet.
						VideoProject onceProject = EditProjectProvider.getProject(this.pendingProjectIndex);

						if (this.projects == null) {
							this.projects = new ArrayList<VideoProject>();
						}

						boolean isExist = false;
						for (int i = 0; i < this.projects.size(); i++) {
							if (this.projects.get(i).id == this.pendingProjectIndex) {
								this.projects.remove(i);
								this.projects.add(i, onceProject);

								isExist = true;
								break;
							}
						}

						if (!isExist) {
							this.projects.add(0, onceProject);
						}

						if (this.projectGroups == null) {
							this.projectGroups = new ArrayList<>();
						}

						// Rebuilds projectGroups from scratch using the same grouping as
						// ProjectLoadTask.doInBackground; changing one requires the same change in
						// the other.
						this.projectGroups.clear();

						SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
						String prevDate = "";
						int cnt = 0;
						ArrayList<VideoProject> groupItems = null;
						ProjectGroup projectGroup = null;
						for (int i = 0; i < this.projects.size(); i++) {
							// Projects without clips are removed from projects here, so a newly
							// created project left empty drops out of the list.
							if (this.projects.get(i).clips != null && this.projects.get(i).clips.size() > 0) {
								java.util.Calendar cal = java.util.Calendar.getInstance();
								cal.setTimeInMillis(this.projects.get(i).createDate);
								String currentDate = formatter.format(cal.getTime());
								if ("".equals(prevDate)) {
									groupItems = new ArrayList<VideoProject>();
									projectGroup = new ProjectGroup();
									projectGroup.setDate(currentDate);
									this.projects.get(i).isLeft = true;
									groupItems.add(this.projects.get(i));
									prevDate = currentDate;
									cnt++;
								} else if (prevDate.equals(currentDate)) {
									if (cnt % 2 == 0) {
										this.projects.get(i).isLeft = true;
									} else {
										this.projects.get(i).isLeft = false;
									}
									groupItems.add(this.projects.get(i));
									cnt++;
								} else {
									projectGroup.setProjects(groupItems);
									this.projectGroups.add(projectGroup);

									projectGroup = new ProjectGroup();
									groupItems = new ArrayList<VideoProject>();
									projectGroup.setDate(currentDate);
									this.projects.get(i).isLeft = true;
									groupItems.add(this.projects.get(i));
									cnt = 1;
									prevDate = currentDate;
								}
							} else {
								this.projects.remove(i);
								i--;
							}
						}
						// Closes the last open group; projectGroup stays null when no project has
						// clips, which leaves projectGroups empty.
						if (projectGroup != null) {
							projectGroup.setProjects(groupItems);
							this.projectGroups.add(projectGroup);
						}

						if (this.projectGroups != null && this.projectGroups.size() > 0) {
							titleRightButton.setTextColor(ContextCompat.getColor(this,
									com.norremex.android.R.color.color_color10));
						} else {
							titleRightButton.setTextColor(ContextCompat.getColor(this,
									com.norremex.android.R.color.color_33000000));
						}

						// A fresh grid replaces the old view; it gets the handler so that opening
						// a project reports back through message 1001.
						listAdapter = new ProjectGridView(this);
						listAdapter.setListData(this.projectGroups);
						listAdapter.setProjectHandler(handler);

						projectListLayout.removeAllViews();
						projectListLayout.addView(listAdapter);

						// Cleared so that a later editing result with no new pending project skips
						// the refresh.
						this.pendingProjectIndex = -1;

					}
				}
			} catch (Exception e) {
				// Errors during the refresh are printed and otherwise ignored.
				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateCoachmark() {

		// The first-run guide overlay appears only while AppConfig's first-project flag is set;
		// tapping it clears the flag in onClick.
		if (AppConfig.getInstance().isFirstProject()) {
			coachmarkLayout.setVisibility(View.VISIBLE);
			coachmarkLayout.setOnClickListener(this);

			// With projects, the overlay mirrors the first group's date, its count and its first
			// project. projects.get(0) matches that entry because grouping removed every project
			// without clips.
			if (this.projectGroups != null && this.projectGroups.size() > 0) {
				coachmarkMoviesLayout.setVisibility(View.VISIBLE);
				coachmarkGuideLayout.setVisibility(View.VISIBLE);

				coachmarkSectionTitle.setText(this.projectGroups.get(0).getDate());
				coachmarkSectionCount.setText("(" + this.projectGroups.get(0).getProjects().size() + ")");
				coachmarkThumbnail.setImageBitmap(projects.get(0).thumbnail);

				String title = "";
				// Projects are numbered id + 1, padded to two digits through id 98: id 4 shows
				// "05" and id 99 shows "100".
				if (projects.get(0).id > 98) {
					title = String.format(getString(com.norremex.android.R.string.editing_project) + " %d", projects.get(0).id + 1);
				} else {
					title = String.format(getString(com.norremex.android.R.string.editing_project) + " %02d", projects.get(0).id + 1);
				}

				coachmarkTitleText.setText(title);
				// This formatted text, combining the title and the clip count, replaces the plain
				// title and is what stays on screen.
				coachmarkTitleText.setText(String.format(getString(com.norremex.android.R.string.editing_project_title_format),
						title, projects.get(0).clips.size()));

				coachmarkSectionTitle.setVisibility(View.VISIBLE);
				coachmarkSectionCount.setVisibility(View.VISIBLE);
				coachmarkThumbnail.setVisibility(View.VISIBLE);
				coachmarkTitleText.setVisibility(View.VISIBLE);

			} else {
				coachmarkSectionTitle.setVisibility(View.GONE);
				coachmarkSectionCount.setVisibility(View.GONE);
				coachmarkThumbnail.setVisibility(View.GONE);
				coachmarkTitleText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads and groups all projects off the UI thread while a loading dialog is shown. It writes
	 * the activity's projects and projectGroups fields directly, and the grid is built from them
	 * only in onPostExecute.
	 */
	private class ProjectLoadTask extends AsyncTask<Void, Void, Void> {

		private Activity activity;

		public ProjectLoadTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread. One LoadingDialog is reused across reloads, and the groups
			// are emptied before the background pass refills them.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(activity);
			}
			loadingDialog.show();

			if (projectGroups != null) {
				projectGroups.clear();
			} else {
				projectGroups = new ArrayList<ProjectGroup>();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Provider order decides the grouping: only consecutive projects with the same
			// creation day merge into one group.
			projects = EditProjectProvider.getProjects();

			if (projects != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				String prevDate = "";
				int cnt = 0;
				ArrayList<VideoProject> groupItems = null;
				ProjectGroup projectGroup = null;
				for (int i = 0; i < projects.size(); i++) {
					if (projects.get(i).clips != null && projects.get(i).clips.size() > 0) {
						java.util.Calendar cal = java.util.Calendar.getInstance();
						cal.setTimeInMillis(projects.get(i).createDate);
						String currentDate = formatter.format(cal.getTime());
						// The first project with clips opens the first group. Within a group
						// isLeft alternates by position, starting on the left: days A, A, A, B
						// give A[left, right, left] and B[left].
						if ("".equals(prevDate)) {
							groupItems = new ArrayList<VideoProject>();
							projectGroup = new ProjectGroup();
							projectGroup.setDate(currentDate);
							projects.get(i).isLeft = true;
							groupItems.add(projects.get(i));
							prevDate = currentDate;
							cnt++;
						} else if (prevDate.equals(currentDate)) {
							// cnt is the number of entries already in the current group, so an
							// even count places the next one in the left column.
							if (cnt % 2 == 0) {
								projects.get(i).isLeft = true;
							} else {
								projects.get(i).isLeft = false;
							}
							groupItems.add(projects.get(i));
							cnt++;
						} else {
							// A new day closes the current group and starts the next one with cnt
							// reset to 1.
							projectGroup.setProjects(groupItems);
							projectGroups.add(projectGroup);

							projectGroup = new ProjectGroup();
							groupItems = new ArrayList<VideoProject>();
							projectGroup.setDate(currentDate);
							projects.get(i).isLeft = true;
							groupItems.add(projects.get(i));
							cnt = 1;
							prevDate = currentDate;
						}
					} else {
						// Projects without clips are dropped; i is stepped back so the entry
						// shifted into this index is still checked.
						projects.remove(i);
						i--;
					}
				}
				if (projectGroup != null) {
					projectGroup.setProjects(groupItems);
					projectGroups.add(projectGroup);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			// The right button's colour shows whether there is anything to delete.
			if (projectGroups != null && projectGroups.size() > 0) {
				titleRightButton.setTextColor(ContextCompat.getColor(ProjectActivity.this,
						com.norremex.android.R.color.color_color10));
			} else {
				titleRightButton.setTextColor(ContextCompat.getColor(ProjectActivity.this,
						com.norremex.android.R.color.color_33000000));
			}

			listAdapter = new ProjectGridView(ProjectActivity.this);
			listAdapter.setListData(projectGroups);
			listAdapter.setProjectHandler(handler);

			projectListLayout.removeAllViews();
			projectListLayout.addView(listAdapter);

			// Runs after the grid is attached, so the overlay reads the freshly grouped data.
			updateCoachmark();
		}

		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
		}

	}

}
