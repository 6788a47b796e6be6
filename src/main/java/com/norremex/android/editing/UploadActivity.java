/*
 * Runs the publish screen for one edited video project: it pulls five random frames from the
 * rendered video as thumbnail candidates, lets the user swap in a cropped gallery image, pick a
 * two-level category, and enter a title, tags and description. onCreate loads the project named by
 * EditingActivity.currentProject, binds the views in relogin and starts FrameLoadTask to fill
 * frameBitmaps. The upload button runs an optional Wi-Fi check, then onUploadClicked, which
 * validates the form, writes the chosen thumbnail and builds the subtitle and product JSON, then
 * calls startUpload. startUpload first posts the metadata as a multipart request to get a videoId,
 * then sends the video file through the uploader on a worker thread, posting each progress outcome
 * to the main-thread handler. On completion notifyUploadFinished tells the server and leaves for
 * the category page and MainActivity, while the failureShown and uploadCancelled flags ensure a
 * failed or cancelled transfer produces one alert at most.
 */
package com.norremex.android.editing;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.norremex.android.AppConfig;
import com.norremex.android.AnalyticsTracker;
import com.norremex.android.BaseActivity;
import com.norremex.android.MainActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.editing.upload.AwsVideoUploader;
import com.norremex.android.editing.upload.VideoUploader;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.network.MultipartRequest;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.CategoryInfo;
import com.norremex.android.parser.CategoryResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.VideoUploadResponse;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.ToastUtil;

import eu.janmuller.android.simplecropimage.CropUploadImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the five thumbnail cells, both category fields and the reload
 * icon; the title buttons and the gallery cell use anonymous listeners set up in relogin.
 */
public class UploadActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "UploadActivity";
	/**
	 * Request codes that keep the results apart: the pick and crop codes are matched in
	 * onActivityResult, and the read-storage code is passed to the single-permission request.
	 */
	private static final int REQUEST_PICK_IMAGE = 42;
	private static final int REQUEST_READ_STORAGE = 52;

	private static final int REQUEST_CROP_IMAGE = 1005;

	/// 컨트롤들
	private LinearLayout   titleLeftArea;
	private RelativeLayout titleRightArea;
	private TextView       titleText;

	/**
	 * Tapping this cell opens the gallery picker, whose image is cropped and shown as an extra
	 * thumbnail candidate.
	 */
	private RelativeLayout addLibraryLayout;
	private ImageView reloadImage;
	/**
	 * Cell N (1 to 5) shows frameBitmaps entry N-1 in thumbImageN, and its selectedLayoutN overlay
	 * is visible only while selectedThumbIndex equals N.
	 */
	private RelativeLayout thumbLayout1;
	private RelativeLayout thumbLayout2;
	private RelativeLayout thumbLayout3;
	private RelativeLayout thumbLayout4;
	private RelativeLayout thumbLayout5;
	private ImageView thumbImage1;
	private ImageView thumbImage2;
	private ImageView thumbImage3;
	private ImageView thumbImage4;
	private ImageView thumbImage5;
	private FrameLayout selectedLayout1;
	private FrameLayout selectedLayout2;
	private FrameLayout selectedLayout3;
	private FrameLayout selectedLayout4;
	private FrameLayout selectedLayout5;

	/**
	 * The second category row is made invisible when the chosen parent has no child categories.
	 */
	private RelativeLayout categoryArea1;
	private EditText categoryEdit1;
	private RelativeLayout categoryArea2;
	private EditText categoryEdit2;
	private EditText titleEdit;
	private EditText tagEdit;
	private EditText descriptionEdit;

	// 데이터들
	private VideoProject editProject = null;
	/**
	 * One loading dialog shared by frame loading, both category fetches and the upload request;
	 * several callbacks dismiss it, so each null-checks it first.
	 */
	private LoadingDialog loadingDialog = null;

	private static final int PERMISSION_REQUEST_CODE = 1;
	/**
	 * All three must be granted, as judged by hasPermissions, before the gallery picker is opened.
	 */
	private static final String[] REQUIRED_PERMISSIONS = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Thumbnail candidates in display order; FrameLoadTask puts five here, and a cropped gallery
	 * image is inserted at index 0, so the list can hold up to six while only the first five are
	 * shown.
	 */
	private ArrayList<Bitmap> frameBitmaps = new ArrayList<Bitmap>();
	/**
	 * Parent categories from the server; categoryNames1 is a parallel array of display names, so a
	 * dialog position "which" maps straight back to categories1.get(which). A null or empty names
	 * array means the list still has to be fetched.
	 */
	private ArrayList<CategoryInfo> categories1 = new ArrayList<CategoryInfo>();
	private CharSequence [] categoryNames1 = null;
	/**
	 * Child categories of the selected parent, with categoryNames2 as the parallel name array; a
	 * null categoryNames2 also tells onUploadClicked that no child choice is required.
	 */
	private ArrayList<CategoryInfo> categories2 = new ArrayList<CategoryInfo>();
	private CharSequence [] categoryNames2 = null;

	/**
	 * Positions in categories1 and categories2, with -1 meaning nothing is chosen; picking a
	 * different parent resets the child index to -1.
	 */
	private int selectedCategory1Index = -1;
	private int selectedCategory2Index = -1;
	/**
	 * 0 means no thumbnail is chosen and 1 to 5 name a cell; prepareUploadPaths reads frameBitmaps
	 * at this value minus one.
	 */
	private int selectedThumbIndex = 0;

	/**
	 * Remote object key built in prepareUploadPaths; the same value is sent in the metadata
	 * request and handed to the uploader, so both sides refer to one file.
	 */
	private String uploadPath = "";
	/**
	 * Local file the chosen thumbnail is written to before being attached to the metadata request.
	 */
	private String thumbnailPath = "";
	/**
	 * Assigned from the metadata response and sent back in notifyUploadFinished once the file
	 * transfer completes.
	 */
	private long   videoId = 0;
	/**
	 * Size in bytes of the rendered video, measured by FrameLoadTask and used only for the
	 * percentage in the progress log.
	 */
	private long   fileLength = 0;
	/**
	 * Built just before upload from the project, trimmed to videoDuration; stays empty when the
	 * project has no items of that kind.
	 */
	private String subtitlesJson = "";
	private String productsJson = "";

	/**
	 * Created in onCreate on the main thread; upload progress callbacks post every dialog change
	 * through it.
	 */
	private Handler handler = null;
	private VideoUploader uploader = new AwsVideoUploader(this);

	private AlertDialog uploadingDialog = null;

	/**
	 * Length of the rendered video in milliseconds; stays 0 if the metadata read in onCreate
	 * fails, in which case only subtitles and products starting at time 0 are sent.
	 */
	private int videoDuration = 0;

	/**
	 * Running total of the per-event byte counts from the uploader; reset to 0 in
	 * prepareUploadPaths before each upload.
	 */
	private int bytesTransferred = 0;
	/**
	 * Set by cancelUpload so the failure event caused by cancelling shows no alert; the failure
	 * handler clears it again.
	 */
	private boolean uploadCancelled = false;
	/**
	 * Ensures one failure alert at most per failed upload: the first failure event sets it, and it
	 * is cleared when an upload starts and when the failure alert is dismissed.
	 */
	private boolean failureShown = false;

	/**
	 * Path passed in by the caller; that file is deleted in onDestroy.
	 */
	private String outputVideoPath = null;

	private Bitmap thumbBitmap = null;
	/**
	 * File in the app's external files directory that the picked gallery image is copied into and
	 * that the cropper then reads.
	 */
	private String tempImagePath = "";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Views must be bound by relogin before the title text and thumbnail overlays are touched
		// further down.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upload);

		relogin();

		handler = new Handler();

		// The project to publish is found through EditingActivity's static current project;
		// without one there is nothing to upload, so the screen closes at once.
		if (EditingActivity.currentProject == null)
		{
			finish();
			return;
		}

		// A fresh copy is loaded from the provider by id; an unknown id also closes the screen.
		editProject = EditProjectProvider.getProject(EditingActivity.currentProject.id);
		if (editProject == null)
		{
			finish();
			return;
		}

		outputVideoPath = getIntent().getStringExtra("outputVideoPath");

		// The title shows the project id plus one, zero-padded to two digits up to 99: id 4 gives
		// "... 05", id 98 gives "... 99", id 99 gives "... 100".
		String title = "";

		// 타이틀
		if (editProject.id > 98)
			title = String.format(getString(R.string.editing_project) + " %d", editProject.id + 1);
		else
			title = String.format(getString(R.string.editing_project) + " %02d", editProject.id + 1);
		titleText.setText(title);

		// Index 0 hides all five selection overlays.
		updateSelectedThumb(selectedThumbIndex);

		// Frames are extracted off the main thread; the loading dialog stays up until they are
		// shown.
		FrameLoadTask task = new FrameLoadTask(this);
		task.execute();


		// The duration is read here as well, for trimming subtitles and products; any failure
		// leaves videoDuration at 0.
		try
		{
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(editProject.resultFilePath);
			String timeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			videoDuration = Integer.parseInt(timeStr);
			retriever.release();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Binds every view and attaches its listener, and creates the shared loading dialog; onCreate
	 * calls it before any view is used.
	 */
	public void relogin()
	{
		loadingDialog = new LoadingDialog(this);

		// 타이틀
		titleLeftArea = (LinearLayout)findViewById(R.id.upload_title_left_area);
		titleRightArea = (RelativeLayout)findViewById(R.id.upload_title_right_area);
		titleText = (TextView)findViewById(R.id.upload_title_middle_title);
		// With the Wi-Fi-only setting on and a non-Wi-Fi connection, a confirm dialog is shown;
		// accepting switches the setting off for good before uploading, and declining does
		// nothing.
		titleRightArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppConfig.getInstance().isWifiOnly())
				{
					if (NetworkStatus.getInstance().refreshNetworkType(UploadActivity.this) != ConnectivityManager.TYPE_WIFI)
					{
						String msg = getResources().getString(R.string.editing_noti_wifi_only);
						DialogHelper.showConfirm(UploadActivity.this, getString(R.string.alert_title), msg, getResources().getString(R.string.alert_use), getResources().getString(R.string.alert_dontuse), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppConfig.getInstance().setWifiOnly(false);
								onUploadClicked();
								dialog.dismiss();
							}
						}, null);
					} else {
						onUploadClicked();
					}
				}
				else
					onUploadClicked();
			}
		});
		// Closes this screen and reopens the project screen, the same path onBackPressed takes.
		titleLeftArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				PublicFunction.openProject(UploadActivity.this);
			}
		});

		addLibraryLayout = (RelativeLayout)findViewById(R.id.upload_layout_add_library);
		// Order of checks: account authorization, then all REQUIRED_PERMISSIONS (requested
		// together if any is missing), then a separate read-storage check that explains and asks
		// for that permission alone before the picker can open.
		addLibraryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PublicFunction.checkAuthorization(UploadActivity.this) == false) return;

				// 권한을 획득하지 못한 경우, 권한 획득 요청
				if (hasPermissions(REQUIRED_PERMISSIONS) == false) {
					requestPermissionsCompat(REQUIRED_PERMISSIONS,
							PERMISSION_REQUEST_CODE);
				} else {

					if (ContextCompat.checkSelfPermission(UploadActivity.this,
							Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
					{
						DialogHelper.showConfirm(UploadActivity.this,
								getString(R.string.library_permission_title),
								getString(R.string.library_permission_request), "ACCEPT", "DECLINE", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ActivityCompat.requestPermissions(UploadActivity.this,
												new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
									}
								}, null);

						return;
					} else {
						try
						{
							// 임시 이미지 패스 지정
							File temp =
								File.createTempFile("tmp", ".png", getExternalFilesDir(null));
							tempImagePath = temp.getAbsolutePath();
							temp.deleteOnExit();	// 정상 자동삭제를 위해서

						} catch (Exception e)
						{
							e.printStackTrace();
						}

						// 인앱갤러리 띄우기
						Intent pickIntent = new Intent(Intent.ACTION_PICK);
			            pickIntent.setType("vnd.android.cursor.dir/image");
			            startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
					}

				}
			}
		});
		thumbLayout1 = (RelativeLayout)findViewById(R.id.upload_layout_thumb_1);
		thumbLayout2 = (RelativeLayout)findViewById(R.id.upload_layout_thumb_2);
		thumbLayout3 = (RelativeLayout)findViewById(R.id.upload_layout_thumb_3);
		thumbLayout4 = (RelativeLayout)findViewById(R.id.upload_layout_thumb_4);
		thumbLayout5 = (RelativeLayout)findViewById(R.id.upload_layout_thumb_5);
		thumbImage1 = (ImageView)findViewById(R.id.upload_img_thumb_1);
		thumbImage2 = (ImageView)findViewById(R.id.upload_img_thumb_2);
		thumbImage3 = (ImageView)findViewById(R.id.upload_img_thumb_3);
		thumbImage4 = (ImageView)findViewById(R.id.upload_img_thumb_4);
		thumbImage5 = (ImageView)findViewById(R.id.upload_img_thumb_5);
		selectedLayout1 = (FrameLayout)findViewById(R.id.upload_layout_selected_1);
		selectedLayout2 = (FrameLayout)findViewById(R.id.upload_layout_selected_2);
		selectedLayout3 = (FrameLayout)findViewById(R.id.upload_layout_selected_3);
		selectedLayout4 = (FrameLayout)findViewById(R.id.upload_layout_selected_4);
		selectedLayout5 = (FrameLayout)findViewById(R.id.upload_layout_selected_5);
		thumbLayout1.setOnClickListener(this);
		thumbLayout2.setOnClickListener(this);
		thumbLayout3.setOnClickListener(this);
		thumbLayout4.setOnClickListener(this);
		thumbLayout5.setOnClickListener(this);

		categoryArea1 = (RelativeLayout)findViewById(R.id.upload_category_area1);
		categoryEdit1 = (EditText)findViewById(R.id.upload_edit_category1);
		categoryArea2 = (RelativeLayout)findViewById(R.id.upload_category_area2);
		categoryEdit2 = (EditText)findViewById(R.id.upload_edit_category2);
		titleEdit = (EditText)findViewById(R.id.upload_edit_title);
		tagEdit = (EditText)findViewById(R.id.upload_edit_tag);
		descriptionEdit = (EditText)findViewById(R.id.upload_edit_description);
		categoryEdit1.setOnClickListener(this);
		categoryEdit2.setOnClickListener(this);
		titleEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				if (value.length() == 0) {

				}
			}
		});
		tagEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				s.toString();
			}
		});
		descriptionEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				s.toString();
			}
		});

		// Tapping reload draws five new random frames.
		reloadImage = (ImageView)findViewById(R.id.upload_img_reload);
		reloadImage.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.upload_img_reload: {
				// The selection is cleared and the image views emptied before FrameLoadTask
				// recycles the old bitmaps, so no view is left holding a recycled bitmap.
				selectedThumbIndex = 0;
				updateSelectedThumb(selectedThumbIndex);

				thumbImage1.setImageBitmap(null);
				thumbImage2.setImageBitmap(null);
				thumbImage3.setImageBitmap(null);
				thumbImage4.setImageBitmap(null);
				thumbImage5.setImageBitmap(null);
				FrameLoadTask task = new FrameLoadTask(this);
				task.execute();
			} break;

			// Tapping the selected cell deselects it and tapping any other cell selects that one:
			// tapping cell 1 twice moves the index 0, 1, 0.
			case R.id.upload_layout_thumb_1: {
				if (this.selectedThumbIndex == 1)
				{
					selectedThumbIndex = 0;
					updateSelectedThumb(selectedThumbIndex);
				} else {
					selectedThumbIndex = 1;
					updateSelectedThumb(selectedThumbIndex);
				}
			} break;

			case R.id.upload_layout_thumb_2: {
				if (this.selectedThumbIndex == 2)
				{
					selectedThumbIndex = 0;
					updateSelectedThumb(selectedThumbIndex);
				} else {
					selectedThumbIndex = 2;
					updateSelectedThumb(selectedThumbIndex);
				}
			} break;

			case R.id.upload_layout_thumb_3: {
				if (this.selectedThumbIndex == 3)
				{
					selectedThumbIndex = 0;
					updateSelectedThumb(selectedThumbIndex);
				} else {
					selectedThumbIndex = 3;
					updateSelectedThumb(selectedThumbIndex);
				}
			} break;

			case R.id.upload_layout_thumb_4: {
				if (this.selectedThumbIndex == 4)
				{
					selectedThumbIndex = 0;
					updateSelectedThumb(selectedThumbIndex);
				} else {
					selectedThumbIndex = 4;
					updateSelectedThumb(selectedThumbIndex);
				}
			} break;

			case R.id.upload_layout_thumb_5: {
				if (this.selectedThumbIndex == 5)
				{
					selectedThumbIndex = 0;
					updateSelectedThumb(selectedThumbIndex);
				} else {
					selectedThumbIndex = 5;
					updateSelectedThumb(selectedThumbIndex);
				}
			} break;

			// When the parent list is not loaded yet, pendingCategoryFetch makes the fetch
			// callback open the dialog, so the user still sees the list after one tap.
			case R.id.upload_edit_category1: {
				if (categoryNames1 == null || categoryNames1.length == 0)
				{
					// 서버로부터 받아와야 함
					pendingCategoryFetch = true;
					fetchParentCategories();
				} else {
					// 다이얼렉트 표시
					showCategoryDialog1();
				}
			} break;

			case R.id.upload_edit_category2:
			{
				// With no child list, this fetches the children of the chosen parent; with no
				// parent chosen it falls back to the parent picker, loading it first if needed.
				if (categoryNames2 == null || categoryNames2.length == 0)
				{
					// 서버로부터 받아와야 함
					if (this.selectedCategory1Index != -1)
					{
						fetchChildCategories(categories1.get(selectedCategory1Index).videoCategoryId);
					} else {
						if (categoryNames1 == null || categoryNames1.length == 0)
						{
							pendingCategoryFetch = true;
							fetchParentCategories();

						} else
							showCategoryDialog1();
					}
				} else {
					// 다이얼렉트 표시
					showCategoryDialog2();
				}
			}
			break;

			default:
				break;
		}
	}
	
	/**
	 * Fills the five cells from the first five frames; if the list is shorter, the index error is
	 * caught, so earlier cells are set and later ones keep their old image (three frames set cells
	 * 1 to 3 only).
	 */
	private void showThumbnails()
	{
		try
		{
			thumbImage1.setImageBitmap(frameBitmaps.get(0));
			thumbImage2.setImageBitmap(frameBitmaps.get(1));
			thumbImage3.setImageBitmap(frameBitmaps.get(2));
			thumbImage4.setImageBitmap(frameBitmaps.get(3));
			thumbImage5.setImageBitmap(frameBitmaps.get(4));

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides all five overlays, then shows the one for index 1 to 5; any other value, such as 0,
	 * leaves all hidden.
	 */
	private void updateSelectedThumb(int index)
	{
		selectedLayout1.setVisibility(View.GONE);
		selectedLayout2.setVisibility(View.GONE);
		selectedLayout3.setVisibility(View.GONE);
		selectedLayout4.setVisibility(View.GONE);
		selectedLayout5.setVisibility(View.GONE);
		
		if (index == 1)
			selectedLayout1.setVisibility(View.VISIBLE);
		else if (index == 2)
			selectedLayout2.setVisibility(View.VISIBLE);
		else if (index == 3)
			selectedLayout3.setVisibility(View.VISIBLE);
		else if (index == 4)
			selectedLayout4.setVisibility(View.VISIBLE);
		else if (index == 5)
			selectedLayout5.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Builds a list dialog over categoryNames1 and shows it only when names exist; otherwise
	 * returns null without showing anything. An exception from show is printed and the dialog is
	 * still returned.
	 */
	private Dialog showCategoryDialog1(){
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		
		ab.setItems(categoryNames1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Picking a different parent drops the old child list and the child selection and
				// fetches a new list. Picking the same parent reuses a child list that is already
				// loaded.
				if (selectedCategory1Index != which)
				{
					selectedCategory1Index = which;
					selectedCategory2Index = -1;
					categoryEdit1.setText(categories1.get(which).videoCategoryName);
					
					categoryNames2 = null;
					if (categories2 != null)
					{
						categories2.clear();
					}
					
					// 서버로부터 받아와야 함
					fetchChildCategories(categories1.get(which).videoCategoryId);

				} else {
					// 서버로부터 받아와야 함
					if (categoryNames2 == null || categoryNames2.length == 0)
					{
						fetchChildCategories(categories1.get(which).videoCategoryId);
					} else {
						showCategoryDialog2();
					}
				}
				
			}
		});
		
		
		Dialog dialog = ab.create();

		if (categoryNames1 == null || categoryNames1.length == 0)
			dialog = null;
		else {
			try
			{
				dialog.show();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return dialog;
	}
	
	/**
	 * Same dialog pattern for child categories; choosing the already selected child changes
	 * nothing, and choosing another records its index and writes its name into the field.
	 */
	private Dialog showCategoryDialog2(){
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		
		ab.setItems(categoryNames2, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (selectedCategory2Index != which)
				{
					selectedCategory2Index = which;
					categoryEdit2.setText(categories2.get(which).videoCategoryName);
				}
			}

		});
		
		
		Dialog dialog = ab.create();
		if (categoryNames2 == null || categoryNames2.length == 0)
			dialog = null;
		else {
			try
			{
				dialog.show();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return dialog;
	}
	/**
	 * Rebuilds the name array in the same order as categories1, which the dialog position mapping
	 * depends on.
	 */
	private void buildCategoryNames1()
	{
		if (categories1 != null)
		{
			categoryNames1 = new CharSequence[categories1.size()];
			for (int i = 0 ; i < categories1.size() ; i++)
			{
				categoryNames1[i] = categories1.get(i).videoCategoryName;
			}
		}
	}

	/**
	 * Rebuilds categoryNames2 in categories2 order so a dialog position indexes categories2
	 * directly.
	 */
	private void buildCategoryNames2()
	{
		if (categories1 != null)
		{
			categoryNames2 = new CharSequence[categories2.size()];
			for (int i = 0 ; i < categories2.size() ; i++)
			{
				categoryNames2[i] = categories2.get(i).videoCategoryName;
			}
		}
	}

	/**
	 * Set only by user taps that need the parent list; the success path clears it once a list has
	 * arrived, so a later background fetch does not pop up the dialog.
	 */
	private boolean pendingCategoryFetch = false;
	/**
	 * POSTs without parameters; on a good result it replaces categories1, clears the parent
	 * selection and rebuilds the names, and opens the dialog if a tap is waiting.
	 */
	private void fetchParentCategories()
	{
		try
		{
			HttpRequest webRequest = new HttpRequest(this);
			String url = "https://api.videoshare.example/api/v2/category/parent";
			
			webRequest.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {

				@Override
				public void onSuccess(String content)
				{
					super.onSuccess(content);

					CommonUtils.logDebug(TAG, "onSucess : " + content);

					// 서버에서 파싱해주어야 함
					CategoryResponse res = VGsonParser.parse(content, CategoryResponse.class);

					if (res != null)
					{
						if (VGsonParser.checkResult(res))
						{
							if (categories1 != null)
								categories1.clear();

							categoryNames1 = null;
							selectedCategory1Index = -1;

							// With no category data in the result, categories1 stays empty and
							// categoryNames1 null, so the next tap fetches again.
							if (res.resultData != null && res.resultData.categories != null)
							{
								for (int i = 0 ; i < res.resultData.categories.size() ; i++)
								{
									categories1.add(res.resultData.categories.get(i));
								}

								buildCategoryNames1();

								if (pendingCategoryFetch)
								{
									// 다이얼렉트를 표시함
									showCategoryDialog1();
								}
								pendingCategoryFetch = false;
							}

						}
						else
							DialogHelper.showAlert(UploadActivity.this, "", res.message, "", null);
					}	// if (res != null)

					// Reached for every parsed or unparsed success reply, so the loading dialog
					// never outlives the request.
					if (loadingDialog != null)
						loadingDialog.dismiss();
				}

				@Override
				public void onError(String content)
				{
					super.onError(content);

					CommonUtils.logDebug(TAG, "onFailure : " + content);
					if (loadingDialog != null)
						loadingDialog.dismiss();
				}

			});
	
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * POSTs the parent id and replaces categories2 on a good result; an empty or missing child
	 * list hides the second row and leaves categoryNames2 null, so no child choice is then
	 * required, while a non-empty list shows the row and opens the child dialog at once.
	 */
	private void fetchChildCategories(long parentCategoryId)
	{
		try
		{
			HttpRequest webRequest = new HttpRequest(this);
			webRequest.addParam("parentCategoryId", "" + parentCategoryId);
			String url = "https://api.videoshare.example/api/v2/category/child";
			
			webRequest.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {

				@Override
				public void onSuccess(String content)
				{
					super.onSuccess(content);

					CommonUtils.logDebug(TAG, "onSucess : " + content);

					// 서버에서 파싱해주어야 함
					CategoryResponse res = VGsonParser.parse(content, CategoryResponse.class);

					if (res != null)
					{
						if (VGsonParser.checkResult(res))
						{
							if (categories2 != null)
								categories2.clear();

							categoryNames2 = null;
							selectedCategory2Index = -1;

							if (res.resultData != null && res.resultData.categories != null)
							{
								for (int i = 0 ; i < res.resultData.categories.size() ; i++)
								{
									categories2.add(res.resultData.categories.get(i));
								}


								if (categories2 == null || categories2.size() == 0)
									categoryArea2.setVisibility(View.INVISIBLE);
								else {
									categoryArea2.setVisibility(View.VISIBLE);
									buildCategoryNames2();
									
									// 다이얼렉트를 표시함
									showCategoryDialog2();
								}
									
									
							} else {
								categoryArea2.setVisibility(View.INVISIBLE);
							}
						}
						else
							DialogHelper.showAlert(UploadActivity.this, "", res.message, "", null);
					}	// if (res != null)

					if (loadingDialog != null)
						loadingDialog.dismiss();
				}

				@Override
				public void onError(String content)
				{
					super.onError(content);

					CommonUtils.logDebug(TAG, "onFailure : " + content);
					if (loadingDialog != null)
						loadingDialog.dismiss();
				}

			});
	
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the remote key "upload/original_video/<yyyyMMdd>/<decrypted
	 * uno>_<yyyyMMddHHmmss>.mp4" from one Date, so the day folder always matches the timestamp,
	 * and a local thumbnail path from the project id: id 2 gives
	 * ".../project_3temp_upload_thumb.png".
	 */
	private void prepareUploadPaths()
	{
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());

		String dateStr = transFormat.format(date);
		String timeStr = timeFormat.format(date);
		uploadPath = String.format("upload/original_video/%s/%s_%s.mp4", dateStr, CryptoUtils.decrypt(LoginInfo.getInstance().uno) , timeStr);

		thumbnailPath = getFilesDir().getAbsolutePath() + "/project_"+  (editProject.id + 1) +"temp_upload_thumb.png";

		try
		{
			// Cell N maps to frame N-1; onUploadClicked has already required a cell from 1 to 5
			// and at least five frames. A write failure is printed and thumbnailPath is still
			// attached later.
			CommonUtils.saveBitmapAsJpeg(frameBitmaps.get(selectedThumbIndex -1), thumbnailPath);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Progress is counted from zero for each new upload.
		bytesTransferred = 0;

		// Built here because trimming uses videoDuration, read in onCreate.
		this.subtitlesJson = buildSubtitlesJson();
		this.productsJson = buildProductsJson();

	}
	
	/**
	 * Validates in order: logged in, categories, non-blank title, chosen thumbnail, five frames
	 * loaded; each failure shows an alert and stops, except missing frames, which returns
	 * silently. A child category is required only when a child list is loaded: parent chosen and
	 * categoryNames2 null passes, parent chosen with children loaded but none picked fails.
	 */
	private void onUploadClicked()
	{
		if (LoginInfo.getInstance().isLoggedIn() == false)
		{
			String msg = getResources().getString(R.string.login_request);
			DialogHelper.showAlert(this, getString(R.string.alert_title), msg, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PublicFunction.requireLogin(UploadActivity.this);
					dialog.dismiss();
				}
			});
			return;
		}
		
		if (selectedCategory1Index == -1 || (categoryNames2 != null && selectedCategory2Index == -1))
		{
			String msg = getResources().getString(R.string.editing_upload_noti_need_category);
			DialogHelper.showAlert(this, getString(R.string.alert_title), msg, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			return;
		}

		if (titleEdit.getText().toString().trim().equals(""))
		{
			String msg = getResources().getString(R.string.editing_upload_noti_need_title);
			DialogHelper.showAlert(this, getString(R.string.alert_title), msg, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			return;
			
		}

		if (selectedThumbIndex == 0)
		{
			String msg = getResources().getString(R.string.editing_upload_noti_need_thumb);
			DialogHelper.showAlert(this, getString(R.string.alert_title), msg, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			return;
			
		}

		if (frameBitmaps == null || frameBitmaps.size() < 5)
			return;


		// 파일 업로드 처리를 해야 함
		prepareUploadPaths();

		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.show();

		logEditEvents();

		startUpload();

	}


	/**
	 * First phase of a two-phase upload: the metadata request returns a videoId, then the file
	 * itself goes through the uploader to uploadPath, and completion is reported by
	 * notifyUploadFinished.
	 */
	private void startUpload()

	{
			CommonUtils.logDebug("multipart", "start");


			try
			{
				// 멀티파트 오브젝트를 생성
				MultipartRequest multipart = new MultipartRequest(UploadActivity.this, "https://api.videoshare.example/api/v1/video/upload", "UTF-8");

				if (thumbnailPath != null)
					multipart.setFile("thumbnails", new File(thumbnailPath));

                // The stored uno is sent as is here, while uploadPath embeds its decrypted form.
                multipart.addParam("uno", LoginInfo.getInstance().uno);
				multipart.addParam("title", titleEdit.getText().toString());
				multipart.addParam("videoDescription", descriptionEdit.getText().toString());
				multipart.addParam("tags", tagEdit.getText().toString().trim());

				multipart.addParam("uploadPath", uploadPath);
				multipart.addParam("privacyPolicy", "PUBLIC");  // 공개처리

				multipart.addParam("subtitles", subtitlesJson);
				multipart.addParam("products", productsJson);

				// The child category is sent when chosen, otherwise the parent; onUploadClicked
				// has ensured the parent is set.
				if (selectedCategory2Index != -1)
					multipart.addParam("videoCategoryId", "" + categories2.get(selectedCategory2Index).videoCategoryId);
				else if (selectedCategory1Index != -1)
					multipart.addParam("videoCategoryId", "" + categories1.get(selectedCategory1Index).videoCategoryId);

                // Locale codes go through unchanged except zh_CN, which is sent as "zh";
                // buildSubtitlesJson applies the same mapping.
                String localCode = CommonUtils.getLocaleString();
                // 중국어간체만 따로 처리해줌
                if ("zh_CN".equalsIgnoreCase(localCode))
                    multipart.addParam("language", "zh");
                else
					multipart.addParam("language", localCode);

				// 서버로부터 결과를 받을 HttpResponseHandler 객체를 설정
				// 파일 업로드를 시작시킨다.
				multipart.start(new HttpResponseHandler()
				{

					@Override
					public void onSuccess(String content)
					{
						CommonUtils.logDebug("성공", content.toString());

						VideoUploadResponse res = VGsonParser.parse(content, VideoUploadResponse.class);
						if (res != null)
						{
							if (VGsonParser.checkResult(res))
							{
								// Kept for notifyUploadFinished, which identifies the finished
								// upload by this id.
								videoId = res.resultData.videoInfo.videoId; // 영상 Id 값 설정 ( 업로드 완료시 필요 )

								CommonUtils.logDebug(TAG, "업로드 시작 성공");

								// 업로드 시작
								showUploadingDialog();
								failureShown = false;
								// The uploader call runs on its own thread; every UI change from
								// its progress callbacks is posted through handler to the main
								// thread.
								new Thread(new Runnable() {

									@Override
									public void run() {
										uploader.upload(uploadPath, editProject.resultFilePath, new ProgressListener() {
											@Override
											public void progressChanged(final ProgressEvent progressEvent) {

												// Event byte counts are deltas, so they are summed:
												// with fileLength 10,000,000 and a total of
												// 2,500,000 the log shows 25.0 percent.
												bytesTransferred += progressEvent.getBytesTransferred();

												CommonUtils.logError("UPLOADER", "fileLength : " + fileLength
														+ "  fileLengthTransferred : "
														+ bytesTransferred
														+ " percent : " + ((float)bytesTransferred / fileLength * 100)
														+ "  event code = " + progressEvent.getEventCode()
														+ "error occur : "
														+ uploader.hasError());


												// Event code 4 is handled as completion: the dialog
												// closes and the server is told the upload is
												// finished.
												if (4 == progressEvent.getEventCode())
												{
													handler.post(new Runnable() {
														@Override
														public void run() {
															// 서버에 업로드 완료를 알려야 함

															if (uploadingDialog != null)
																uploadingDialog.dismiss();

															notifyUploadFinished();
														}
													});

												} else if (8 == progressEvent.getEventCode())
												{
													// Codes 8 and 16, and any other event while
													// uploader.hasError() is true, take this same
													// failure path: only the first such event sets
													// failureShown and posts the alert, and after a
													// cancel the alert is skipped and uploadCancelled is
													// cleared instead.
													if (failureShown == false)
													{
														// 업로드 실패
														failureShown = true;

														handler.post(new Runnable() {
															@Override
															public void run() {
																if (uploadingDialog != null)
																	uploadingDialog.dismiss();

																if (uploadCancelled == false) {
																	String msg = getResources().getString(R.string.editing_upload_noti_upload_failed);
																	DialogHelper.showAlert(UploadActivity.this, getString(R.string.alert_title), msg, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			dialog.dismiss();
																			failureShown = false;
																		}
																	});
																} else {
																	uploadCancelled = false;
																}



															}
														});
													}

												} else if (16 == progressEvent.getEventCode())
												{
													if (failureShown == false)
													{
														// 업로드 실패
														failureShown = true;

														handler.post(new Runnable() {
															@Override
															public void run() {
																if (uploadingDialog != null)
																	uploadingDialog.dismiss();

																if (uploadCancelled == false) {
																	String msg = getResources().getString(R.string.editing_upload_noti_upload_failed);
																	DialogHelper.showAlert(UploadActivity.this, getString(R.string.alert_title), msg, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			dialog.dismiss();
																			failureShown = false;
																		}
																	});
																} else {
																	uploadCancelled = false;
																}



															}
														});
													}
												} else {

													// Other event codes count as failure only when the
													// uploader reports an error; otherwise they just add
													// to the progress total.
													if (uploader.hasError() && failureShown == false)
													{
														// 업로드 실패
														failureShown = true;

														handler.post(new Runnable() {
															@Override
															public void run() {
																if (uploadingDialog != null)
																	uploadingDialog.dismiss();

																if (uploadCancelled == false) {
																	String msg = getResources().getString(R.string.editing_upload_noti_upload_failed);
																	DialogHelper.showAlert(UploadActivity.this, getString(R.string.alert_title), msg, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			dialog.dismiss();
																			failureShown = false;
																		}
																	});
																} else {
																	uploadCancelled = false;
																}



															}
														});
													}

												}
											}
										});
									}
								}).start();



							} else {
								// 실패
								ToastUtil.showToast(UploadActivity.this, res.message+res.code);
							}

							// Dismissed on both server outcomes once the reply parses; an unparsed
							// reply leaves the loading dialog as it is.
							if (loadingDialog != null)
								loadingDialog.dismiss();
						}
	
						super.onSuccess(content);
					}

					// 오류가 난 경우
					@Override
					public void onError(String content)
					{
						// Transport errors end here: the loading dialog is closed and no transfer
						// starts.
						if (loadingDialog != null)
							loadingDialog.dismiss();


						CommonUtils.logDebug(TAG, "FAIL"+content);
						super.onError(content);
					}


				});
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		
	}


	
	/**
	 * POSTs uno and videoId; on a good reply it records an analytics event, closes this screen,
	 * opens the page for the child category or else the parent, and brings MainActivity forward
	 * with REORDER_TO_FRONT. A server-side failure shows its message and keeps the screen open.
	 */
	private void notifyUploadFinished()
	{
		try
		{
            HttpRequest webRequest = new HttpRequest(this);
            webRequest.addParam("uno", LoginInfo.getInstance().uno);
            webRequest.addParam("videoId", "" + videoId);
            String url = "https://api.videoshare.example/api/v1/video/uploaded";
            webRequest.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler()
			{

                @Override
                public void onSuccess(String content)
				{
                    super.onSuccess(content);

                    CommonUtils.logDebug(TAG, "onSucess : " + content);

                    // 서버에서 파싱해주어야 함
                    BaseResponse res = VGsonParser.parse(content, BaseResponse.class);

                    if (res != null)
					{
					    if (!VGsonParser.checkResult(res))
							DialogHelper.showAlert(UploadActivity.this, "", res.message, "", null);
						else
						{
                            CommonUtils.logDebug(TAG, "업로드 완료 성공");
					        AnalyticsTracker.getInstance().sendEvent(getApplication(), "upload", "success", "upload_contents");
							finish();
			
							Intent intent = null;
							
							// The parent index is always set when the child index is -1, because
							// onUploadClicked refused to upload without a parent.
							if (selectedCategory2Index != -1)
								PublicFunction.openCategoryPageById(UploadActivity.this, "" + categories2.get(selectedCategory2Index).videoCategoryId);
							else
								PublicFunction.openCategoryPageById(UploadActivity.this, "" + categories1.get(selectedCategory1Index).videoCategoryId);

							intent = new Intent(UploadActivity.this, MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					}   // if (res != null)

                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }

                @Override
                public void onError(String content)
				{
                    super.onError(content);

                    CommonUtils.logDebug(TAG, "onFailure : " + content);
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }

            });
	
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Not cancelable by back or outside taps, so its Cancel button is the only way to stop; it is
	 * kept in uploadingDialog so the progress handlers can close it.
	 */
	private void showUploadingDialog()
	{
		View view = getLayoutInflater().inflate(R.layout.dialog_uploading, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.editing_upload_noti_uploading));
		builder.setView(view);
		builder.setCancelable(false);

		builder.setPositiveButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelUpload();
			}
		});

		uploadingDialog = builder.create();
		uploadingDialog.show();
	}

	/**
	 * The flag is set before the uploader is cancelled so the failure event raised by the cancel
	 * is recognized and shows no alert.
	 */
	private void cancelUpload()
	{
		uploadCancelled = true;

		uploadingDialog.dismiss();
		uploader.cancel();
	}

	///
	/// 자막 정보 오브젝트에 삽입
	///
	public String buildSubtitlesJson()
	{
		String result = "";

		try
		{
			if (editProject.subtitleItems != null)
			{
				JSONArray sudtitles = new JSONArray();

				for (int i = 0 ; i < editProject.subtitleItems.size() ; i++)
				{
					if (editProject.subtitleItems.get(i).getStartTime() <= videoDuration)
					{
						JSONObject object = new JSONObject();
						object.put("subtitleType", editProject.subtitleItems.get(i).getStyleIndex());
						object.put("body", editProject.subtitleItems.get(i).getText());
						object.put("startTime", editProject.subtitleItems.get(i).getStartTime());
						if (editProject.subtitleItems.get(i).getEndTime() > videoDuration)
							object.put("endTime", videoDuration);
						else
							object.put("endTime", editProject.subtitleItems.get(i).getEndTime());

                        String localCode = CommonUtils.getLocaleString();
                        // 중국어간체만 따로 처리해줌
                        if ("zh_CN".equalsIgnoreCase(localCode))
                        	object.put("language", "zh");
                        else
							object.put("language", localCode);


						sudtitles.put(object);
					}
				}

				result = sudtitles.toString();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		CommonUtils.logDebug(TAG, "subtitles : " + result);

		return result;
	}

	///
	/// 상품 정보 오브젝트에 삽입
	///
	public String buildProductsJson()
	{
		String result = "";

		try
		{
			if (editProject.productItems != null)
			{
				JSONArray products = new JSONArray();

				for (int i = 0 ; i < editProject.productItems.size() ; i++)
				{
					if (editProject.productItems.get(i).getProductId() != -1 &&
							editProject.productItems.get(i).getStartTime() <= videoDuration)
					{
						JSONObject object = new JSONObject();
						object.put("productType", editProject.productItems.get(i).getLayerIndex());
						object.put("startTime", editProject.productItems.get(i).getStartTime());
						if (editProject.productItems.get(i).getEndTime() > videoDuration)
							object.put("endTime", videoDuration);
						else
							object.put("endTime", editProject.productItems.get(i).getEndTime());
						object.put("productId", editProject.productItems.get(i).getProductId());
						object.put("productSku", editProject.productItems.get(i).getProduct().sku);
						
						products.put(object);
					}
				}

				result = products.toString();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		CommonUtils.logDebug(TAG, "products : " + result);

		return result;
	}

	/**
	 * Logs one event with theme, filter and first BGM name where set, then one transition event
	 * per clip except the last; thumbIndex 0 to 4 map to the names below and other values log
	 * nothing. Three clips give two transition events, and an empty clip list gives none.
	 */
	public void logEditEvents()
	{
		CustomEvent event = new CustomEvent("Edit Item");
		if (editProject.themeId != -1)
			event.putCustomAttribute("Theme", editProject.themeName);
		if (editProject.filtergroupId != -1)
			event.putCustomAttribute("Filter", editProject.filtergroupName);
		if (editProject.audioClips != null && editProject.audioClips.size() > 0)
			event.putCustomAttribute("BGM", editProject.audioClips.get(0).getName());
		Answers.getInstance().logCustom(event);

		for (int i  = 0 ; i < editProject.clips.size() - 1 ; i++)
		{
			if (editProject.clips.get(i).getThumbIndex() == 0)
			{
				Answers.getInstance().logCustom(new CustomEvent("Edit Item").putCustomAttribute("Transition", "None"));
			} else if (editProject.clips.get(i).getThumbIndex() == 1)
			{
				Answers.getInstance().logCustom(new CustomEvent("Edit Item").putCustomAttribute("Transition", "Dissolve"));
			} else if (editProject.clips.get(i).getThumbIndex() == 2)
			{
				Answers.getInstance().logCustom(new CustomEvent("Edit Item").putCustomAttribute("Transition", "Slide"));
			} else if (editProject.clips.get(i).getThumbIndex() == 3)
			{
				Answers.getInstance().logCustom(new CustomEvent("Edit Item").putCustomAttribute("Transition", "Fade B"));
			} else if (editProject.clips.get(i).getThumbIndex() == 4)
			{
				Answers.getInstance().logCustom(new CustomEvent("Edit Item").putCustomAttribute("Transition", "Fade W"));
			}
		}
	}

	/**
	 * After the default back handling closes this screen, the project screen is reopened, as the
	 * title's left button does.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		PublicFunction.openProject(UploadActivity.this);
	}

	/**
	 * The rendered file passed in by the caller is removed when this screen is destroyed, whether
	 * or not an upload happened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (outputVideoPath != null) {
			File file = new File(outputVideoPath);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Runtime checks happen only on Android M and later; older devices always get true. The target
	 * SDK chooses between ContextCompat and PermissionChecker, a failed lookup counts as target 0,
	 * and the first permission not granted ends the loop with false.
	 */
	private boolean hasPermissions(String[] permissions) {
		boolean result = true;

		int targetSdkVersion = 0;

		try {
			final PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			final int version = info.applicationInfo.targetSdkVersion;
			targetSdkVersion = version;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			targetSdkVersion = 0;
		}

		for (String perms : permissions){
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (targetSdkVersion >= Build.VERSION_CODES.M) {
					// targetSdkVersion >= 23
					CommonUtils.logDebug("Permissions", perms + "  " + ContextCompat.checkSelfPermission(UploadActivity.this, perms));

					if (ContextCompat.checkSelfPermission(UploadActivity.this, perms) != PackageManager.PERMISSION_GRANTED){
						result = false;
						break;
					}
				} else {
					CommonUtils.logDebug("Permissions", perms + "  " + PermissionChecker.checkSelfPermission(UploadActivity.this, perms));
					if (PermissionChecker.checkSelfPermission(UploadActivity.this, perms) != PackageManager.PERMISSION_GRANTED) {
						result = false;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Calls the platform request, which exists from M on; it is reached only when hasPermissions
	 * returned false, which happens only on M and later.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissionsCompat(String[] permissions, int requestCode) {
		requestPermissions(permissions, requestCode);
	}

	/**
	 * The crop result is decoded and made the first candidate: with five frames it is inserted at
	 * 0 (six total, the last one not shown), and a later crop recycles and replaces entry 0.
	 * selectedThumbIndex is not changed, so a selected cell keeps its position but now shows the
	 * shifted frame.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode)
		{
			case 	REQUEST_CROP_IMAGE: {
				if (resultCode == RESULT_OK)
				{

					// 크롭된결과 파일을 내부로 전해옴 / 절대 경로로 전송받음

					CommonUtils.logDebug("data", data.getExtras().getString("image-path"));

					String path = data.getExtras().getString("image-path");

					File file = new File(path);

					thumbBitmap = BitmapFactory.decodeFile(path);

					if (frameBitmaps.size() < 6)
						frameBitmaps.add(0, thumbBitmap);
					else {
						frameBitmaps.get(0).recycle();
						frameBitmaps.set(0, thumbBitmap);
					}

					// 모든 장면을 다시 표시
					showThumbnails();


					CommonUtils.logDebug(TAG, "프로필 파일 용량 : " + file.length());



					CommonUtils.logDebug(TAG, "프로필 파일 가로 : " + thumbBitmap.getWidth());
					CommonUtils.logDebug(TAG, "프로필 파일 세로 : " + thumbBitmap.getHeight());


				} else {
					// 크롭실패 혹은 취소
					File f = new File(tempImagePath);
					if (f != null && f.exists())
						f.delete();
				}

			}
			break;

			// The picked image is copied from its content URI into tempImagePath so the cropper
			// gets a plain file path; any failure is printed and no crop starts.
			case REQUEST_PICK_IMAGE: {
				// 인앱 갤러리에서 선택하고 돌아온 경우
				if (resultCode == RESULT_OK)
				{
					try
					{
					    // 선택한 이미지를 임시 파일에 씀
					    InputStream in = getContentResolver().openInputStream(data.getData());
					    FileOutputStream out = new FileOutputStream(new File(tempImagePath), false);

                        copyStream(in, out);

                        out.close();
                        in.close();


                        // 파일을 기준으로 이미지 수정으로 넘어가기
						startCrop(tempImagePath);



					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}
		}


		// Every request code, handled here or not, is passed on to the base class afterwards.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; closing both streams is left to the caller.
	 */
	private void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Asks the cropper for a scaled 16:9 crop of the file; it returns under REQUEST_CROP_IMAGE
	 * with the result path in the "image-path" extra.
	 */
	private void startCrop(String path){
		Intent intent = new Intent(this, CropUploadImage.class);
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 9);

		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}



	/**
	 * onPreExecute runs on the main thread and recycles and clears the previous frames before
	 * doInBackground adds new ones to the shared frameBitmaps, and onPostExecute shows them; this
	 * order keeps old and new bitmaps from mixing.
	 */
	private class FrameLoadTask extends AsyncTask<Void, Void, Void>
	{
		private Activity hostActivity;
		/**
		 * Holds the duration in milliseconds read from the video metadata, which bounds the random
		 * frame times.
		 */
		private int frameCount = 0;

		public FrameLoadTask(Activity activity)
		{
			this.hostActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (loadingDialog == null)
				loadingDialog = new LoadingDialog(hostActivity);
			loadingDialog.show();

			if (frameBitmaps != null)
			{
				try
				{
					for (int i = 0 ; i < frameBitmaps.size() ; i++)
					{
						frameBitmaps.get(i).recycle();
					}


				} catch (Exception e)
				{
					e.printStackTrace();
				}

				frameBitmaps.clear();
			}

		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try
			{
				// Measured here so the upload progress log has a total to divide by.
				fileLength = new File(editProject.resultFilePath).length();

				retriever.setDataSource(editProject.resultFilePath);
				String timeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				frameCount = Integer.parseInt(timeStr);

				Random random = new Random();

				// 임의의 위치에서 썸네일 후보 5장을 추출
				for (int i = 0 ; i < 5 ; i++)
				{
					// A random millisecond below the duration times 1000 gives the microsecond
					// time getFrameAtTime expects: 12345 ms becomes 12,345,000 µs, and the nearest
					// sync frame is taken. A duration of 0 makes nextInt throw, which is caught,
					// leaving the list empty.
					Bitmap frame = retriever.getFrameAtTime(random.nextInt(frameCount) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					frameBitmaps.add(frame);
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				// Released in finally so the retriever is freed even when parsing or frame grabs
				// fail.
				try
				{
					retriever.release();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// The loading dialog comes down before the new frames are drawn into the cells.
			if (loadingDialog != null)
				loadingDialog.dismiss();

			showThumbnails();
			
		}

		@Override
		protected void onCancelled(Void result)
		{
			super.onCancelled(result);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		
	}


	
}
