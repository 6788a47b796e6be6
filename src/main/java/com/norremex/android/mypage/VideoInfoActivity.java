/*
 * Lets the user edit an existing video's title, description, tags, two-level category and
 * thumbnail, then send all edits back in one multipart request. onCreate binds the views through
 * relogin, reads the video id from the intent and fetches the current details. Those details fill
 * shared fields (title, description, tags, privacyPolicy, category ids and names), and
 * refreshViews copies them onto the screen. Text edits come back from a popup activity through
 * onActivityResult; a new thumbnail is picked, copied to a temp file, cropped at 16:9 and
 * previewed. Picking a parent category clears the child state and fetches that parent's children,
 * and saving is refused until the required levels are chosen.
 */
package com.norremex.android.mypage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.editing.view.AspectRatioFrameLayout;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.network.MultipartRequest;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.CategoryInfo;
import com.norremex.android.parser.CategoryResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.parser.VideoDetailResponse;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import eu.janmuller.android.simplecropimage.CropUploadImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 동영상 정보 수정
 */
public class VideoInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag used for the debug logging in every request callback of this screen.
	 */
	private static final String LOG_TAG = "UploadActivity";
	/**
	 * Request code sent with the bulk permission request from requestPermissionsCompat.
	 */
	private static final int REQUEST_CODE_PERMISSIONS = 1;
	/**
	 * Request codes routed in onActivityResult: 42 is the gallery pick and 1005 is the crop
	 * screen.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 42;
	private static final int REQUEST_CODE_CROP_IMAGE = 1005;
	/**
	 * Request code for the storage-only permission request made after the explanation dialog.
	 */
	private static final int REQUEST_CODE_STORAGE_PERMISSION = 52;

	/**
	 * Video being edited, read from the "video_id" extra. -1 means it was absent and the activity
	 * closes. The same id is used for both loading and saving.
	 */
	private long videoId;
	private String uno;

	/**
	 * All three must be granted, as checked by hasPermissions, before the thumbnail picker can
	 * open.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private TextView titleRightButton;
	private ImageView titleLeftButton;

	private AspectRatioFrameLayout thumbLayout;
	private SimpleDraweeView thumbImage;
	private LinearLayout titleLayout, tagsLayout, descriptionLayout;
	private ImageView thumbBitmapView;

	private TextView titleText, tagsText, descriptionText;
	private ImageView changeThumbButton;

	/**
	 * Parallel to parentCategoryNames: parentCategoryNames[i] is the name of
	 * parentCategories.get(i), so a dialog's clicked index maps straight back to a list entry.
	 */
	private ArrayList<CategoryInfo> parentCategories = new ArrayList<>();
	/**
	 * Null until a parent fetch succeeds; a null or empty value makes a category tap fetch the
	 * list first.
	 */
	private CharSequence[] parentCategoryNames = null;

	private ArrayList<CategoryInfo> childCategories = new ArrayList<>();
	/**
	 * Stays null when the chosen parent has no children; the save check reads a non-null value as
	 * "a child must be chosen".
	 */
	private CharSequence[] childCategoryNames = null;

	private RelativeLayout parentCategoryArea, childCategoryArea;
	private EditText parentCategoryEditText, childCategoryEditText;

	/**
	 * Dialog positions of the current picks; -1 means nothing was picked through a dialog yet.
	 */
	private int parentSelectedIndex = -1;
	private int childSelectedIndex = -1;

	/**
	 * Ids sent on save. -1 means unset: the parent must be set to save, and the child must be set
	 * whenever a child list is loaded.
	 */
	private int parentCategoryId = -1;
	private int childCategoryId = -1;

	/**
	 * Created in relogin; shown by loadVideoInfo and updateVideo and dismissed in every response
	 * callback.
	 */
	private LoadingDialog progressHelper = null;

	/**
	 * Working copies of the editable values. loadVideoInfo fills them, popup results replace them,
	 * and updateVideo sends them.
	 */
	private String title = "";
	/**
	 * Comma-separated tag names, for example "a,b"; refreshViews displays them as hashtags.
	 */
	private String tags = "";
	private String description = "";
	private String privacyPolicy = "";
	private String parentCategoryName = "";
	private String childCategoryName = "";
	/**
	 * Path of the cropped thumbnail. While it is empty, updateVideo attaches no file and the
	 * thumbnail on the server stays as it is.
	 */
	private String thumbPath = "";
	/**
	 * Temp file created just before the picker opens; the picked image is copied here and handed
	 * to the crop screen.
	 */
	private String tempImagePath = "";

	/**
	 * Decoded from the cropped file only to preview it in thumbBitmapView.
	 */
	private Bitmap thumbBitmap = null;

	/**
	 * Also passed to the popup as the "requestCode" extra, so it knows which field it is editing.
	 */
	public static final int REQUEST_CODE_TITLE = 50001;
	public static final int REQUEST_CODE_DESCRIPTION = 50002;
	public static final int REQUEST_CODE_TAGS = 50003;
	public static final int REQUEST_CODE_SPARE = 50004;

	/**
	 * Set when a category tap finds no parent list loaded, so the parent dialog opens as soon as
	 * the fetch succeeds; cleared afterwards.
	 */
	private boolean showParentDialogOnLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norremex.android.R.layout.activity_video_info);
		// Must run before loadVideoInfo, which shows progressHelper; relogin is what creates it.
		relogin();

		// -1 is the default when the extra is missing and is checked just below.
		videoId = getIntent().getLongExtra("video_id", -1);
		uno = getIntent().getStringExtra("uno");

		if (videoId == -1) {
			ToastUtil.showToast(this, "error data");
			finish();
			return;
		}

		loadVideoInfo(videoId);
	}

	/**
	 * Binds every view, creates the loading dialog and routes all taps to onClick; it makes no
	 * network call.
	 */
	public void relogin()
	{
		progressHelper = new LoadingDialog(this);
		titleRightButton = (TextView) findViewById(com.norremex.android.R.id.video_info_title_right_txtbtn);
		titleLeftButton = (ImageView) findViewById(com.norremex.android.R.id.video_info_title_left_imgbtn);

		thumbLayout = (AspectRatioFrameLayout) findViewById(com.norremex.android.R.id.video_info_thumb_layout);
		// 1.777 is about 16/9, the same ratio startCropActivity asks the crop screen for, so a
		// cropped thumbnail fills the frame.
		thumbLayout.setAspectRatio(1.777f);
		thumbImage = (SimpleDraweeView) findViewById(com.norremex.android.R.id.video_info_img_thumb);
		thumbBitmapView = (ImageView) findViewById(com.norremex.android.R.id.video_info_img_thumb_bitmap);
		// The network thumbnail view shows by default; the bitmap view takes its place only after
		// a crop.
		thumbImage.setVisibility(View.VISIBLE);
		thumbBitmapView.setVisibility(View.GONE);

		titleText = (TextView) findViewById(com.norremex.android.R.id.video_info_txt_title);
		tagsText = (TextView) findViewById(com.norremex.android.R.id.video_info_txt_tags);
		descriptionText = (TextView) findViewById(com.norremex.android.R.id.video_info_txt_description);

		titleLayout = (LinearLayout) findViewById(com.norremex.android.R.id.video_info_layout_title);
		tagsLayout = (LinearLayout) findViewById(com.norremex.android.R.id.video_info_layout_tags);
		descriptionLayout = (LinearLayout) findViewById(com.norremex.android.R.id.video_info_layout_description);
		changeThumbButton = (ImageView) findViewById(com.norremex.android.R.id.video_info_btn_change_thumb);

		parentCategoryArea = (RelativeLayout) findViewById(com.norremex.android.R.id.video_info_category_area1);
		parentCategoryEditText = (EditText) findViewById(com.norremex.android.R.id.video_info_edit_category1);
		childCategoryArea = (RelativeLayout) findViewById(com.norremex.android.R.id.video_info_category_area2);
		childCategoryEditText = (EditText) findViewById(com.norremex.android.R.id.video_info_edit_category2);

		changeThumbButton.setOnClickListener(this);
		parentCategoryEditText.setOnClickListener(this);
		childCategoryEditText.setOnClickListener(this);

		titleRightButton.setOnClickListener(this);
		titleLeftButton.setOnClickListener(this);

		titleLayout.setOnClickListener(this);
		tagsLayout.setOnClickListener(this);
		descriptionLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case com.norremex.android.R.id.video_info_title_left_imgbtn:
				finish();
				break;
			case com.norremex.android.R.id.video_info_title_right_txtbtn:
				// Example: the chosen parent has children (childCategoryNames is non-null) but no
				// child was picked, so the alert shows. If the parent has no children, the names
				// stay null and the parent alone is enough.
				if (parentCategoryId == -1 || (childCategoryNames != null && childCategoryId == -1)) {	// 부모 카테고리가 선택되지 않았을 때 or 자식 카테고리가 있을 때 자식 카테고리가 선택되지 않았을 때
					String message = getResources().getString(com.norremex.android.R.string.editing_upload_noti_need_category);
					DialogHelper.showAlert(VideoInfoActivity.this, getString(com.norremex.android.R.string.alert_title), message, getResources().getString(com.norremex.android.R.string.alert_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
				} else if (titleText.getText().toString().trim().equals("")) {
					// trim() makes a title of only spaces count as empty.
					String message = getResources().getString(com.norremex.android.R.string.editing_upload_noti_need_title);
					DialogHelper.showAlert(VideoInfoActivity.this, getString(com.norremex.android.R.string.alert_title), message, getResources().getString(com.norremex.android.R.string.alert_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
				} else {
					String message = getResources().getString(com.norremex.android.R.string.confirm_save_caption);
					DialogHelper.showConfirm(VideoInfoActivity.this, getString(com.norremex.android.R.string.alert_title), message, getResources().getString(com.norremex.android.R.string.alert_ok), getResources().getString(com.norremex.android.R.string.alert_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The save request runs only when the user confirms; the cancel button
							// has no listener.
							updateVideo(videoId);
							dialog.dismiss();
						}
					}, null);
				}
				break;
			case com.norremex.android.R.id.video_info_btn_change_thumb:
				// Nothing happens here unless checkAuthorization passes.
				if (PublicFunction.checkAuthorization(VideoInfoActivity.this)) {
					// If any of the three permissions is missing, all are requested and the picker
					// does not open on this tap; the user taps again once they are granted.
					if (!hasPermissions(PERMISSIONS)) {
						requestPermissionsCompat(PERMISSIONS, REQUEST_CODE_PERMISSIONS); // Check permissions
					} else {
						// -1 is PackageManager.PERMISSION_DENIED. Read access gets its own
						// explanation dialog, and ACCEPT asks for that one permission under code
						// 52.
						if (ContextCompat.checkSelfPermission(VideoInfoActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == -1) {
							DialogHelper.showConfirm(this, getString(com.norremex.android.R.string.library_permission_title), getString(com.norremex.android.R.string.library_permission_request), "ACCEPT", "DECLINE", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									ActivityCompat.requestPermissions(VideoInfoActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_PERMISSION);
								}
							}, null);
							return;
						}
						try {
							// The temp file is made in the app's external files directory before
							// picking, so onActivityResult has a target path. If creation throws,
							// the error is only printed and the picker still opens.
							File tempImageFile = File.createTempFile("tmp", ".png", VideoInfoActivity.this.getExternalFilesDir(null));
							tempImagePath = tempImageFile.getAbsolutePath();
							tempImageFile.deleteOnExit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Gallery pick limited to images; the result arrives under
						// REQUEST_CODE_PICK_IMAGE.
						Intent i = new Intent(Intent.ACTION_PICK);
						i.setType("vnd.android.cursor.dir/image");
						startActivityForResult(i, REQUEST_CODE_PICK_IMAGE);
					}
				}
				break;
			case com.norremex.android.R.id.video_info_edit_category1:
				// With no parent names loaded, fetch them and let the flag open the dialog when
				// they arrive.
				if (parentCategoryNames == null || parentCategoryNames.length == 0) {
					showParentDialogOnLoad = true;
					requestParentCategories();
				} else {
					showParentCategoryDialog();
				}
				break;
			case com.norremex.android.R.id.video_info_edit_category2:
				// With no child names, fetch children for the chosen parent. With no parent
				// chosen, fall back to the same parent flow as the first field.
				if (childCategoryNames == null || childCategoryNames.length == 0) {
					if (parentCategoryId != -1) {
						requestChildCategories(parentCategoryId);
					} else if (parentCategoryNames == null || parentCategoryNames.length == 0){
						showParentDialogOnLoad = true;
						requestParentCategories();
					} else {
						showParentCategoryDialog();
					}
				} else {
					showChildCategoryDialog();
				}

				break;
			case com.norremex.android.R.id.video_info_layout_title:
				// Each text row opens the popup with the current value; the edited text comes back
				// under "txt" in onActivityResult.
				Intent i = new Intent(this, VideoInfoPopupActivity.class);
				i.putExtra("txt", title);
				i.putExtra("requestCode", VideoInfoActivity.REQUEST_CODE_TITLE);
				startActivityForResult(i, VideoInfoActivity.REQUEST_CODE_TITLE);
				break;
			case com.norremex.android.R.id.video_info_layout_tags:
				Intent i1 = new Intent(this, VideoInfoPopupActivity.class);
				i1.putExtra("txt", tags);
				i1.putExtra("requestCode", VideoInfoActivity.REQUEST_CODE_TAGS);
				startActivityForResult(i1, VideoInfoActivity.REQUEST_CODE_TAGS);
				break;
			case com.norremex.android.R.id.video_info_layout_description:
				Intent i2 = new Intent(this, VideoInfoPopupActivity.class);
				i2.putExtra("txt", description);
				i2.putExtra("requestCode", VideoInfoActivity.REQUEST_CODE_DESCRIPTION);
				startActivityForResult(i2, VideoInfoActivity.REQUEST_CODE_DESCRIPTION);
				break;
			default:
				break;
		}
	}

	// 상위 CATEGORY 설정 dialog
	private Dialog showParentCategoryDialog()
	{
		// Builds a list dialog over parentCategoryNames but shows it only when the names are
		// non-empty. Otherwise it returns null and shows nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(VideoInfoActivity.this);
		builder.setItems(parentCategoryNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 이전에 선택한 것과 틀린 경우
				if (parentSelectedIndex != which) {

					// A new parent resets all child state so that no child id from the old parent
					// can be sent. It then fetches the new parent's children, and a successful
					// fetch opens the child dialog.
					parentSelectedIndex = which;
					parentCategoryId = (int) parentCategories.get(which).videoCategoryId;
					parentCategoryEditText.setText(parentCategories.get(which).videoCategoryName);
					childCategoryNames = null;
					childCategoryId = -1;
					childSelectedIndex = -1;
					if (childCategories != null) {
						childCategories.clear();
					}

					requestChildCategories(parentCategories.get(which).videoCategoryId);

				} else {

					// Same parent tapped again: reuse the loaded children if there are any,
					// otherwise fetch them again.
					if (childCategoryNames == null || childCategoryNames.length == 0) {
						requestChildCategories(parentCategories.get(which).videoCategoryId);
					} else {
						showChildCategoryDialog();
					}

				}
			}
		});

		Dialog dialog = builder.create();

		if (parentCategoryNames != null && parentCategoryNames.length != 0) {
			dialog.show();
			return dialog;
		} else {
			return null;
		}
	}

	// 하위 CATEGORY 설정 dialog
	private Dialog showChildCategoryDialog()
	{
		// Same pattern as the parent dialog. Tapping the already-picked index changes nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(VideoInfoActivity.this);
		builder.setItems(childCategoryNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 이전에 선택한 것과 틀린 경우
				if (childSelectedIndex != which) {

					childSelectedIndex = which;
					// The long category id is narrowed to int, matching the sentinel-based id
					// fields.
					childCategoryId = (int) childCategories.get(which).videoCategoryId;
					childCategoryEditText.setText(childCategories.get(which).videoCategoryName);
				}
			}
		});

		Dialog dialog = builder.create();
		if (childCategoryNames != null && childCategoryNames.length != 0) {
			dialog.show();
			return dialog;
		} else {
			return null;
		}
	}

	/**
	 * Rebuilds the display array from parentCategories in list order, keeping index i the same in
	 * both.
	 */
	private void buildParentCategoryNames()
	{
		if (parentCategories != null) {
			parentCategoryNames = new CharSequence[parentCategories.size()];
			for (int i = 0; i < parentCategories.size(); i++) {
				parentCategoryNames[i] = parentCategories.get(i).videoCategoryName;
			}
		}
	}

	/**
	 * Builds childCategoryNames from childCategories. Once this runs, the array is non-null, so
	 * the save check demands a child pick.
	 */
	private void buildChildCategoryNames()
	{
		if (parentCategories != null) {
			childCategoryNames = new CharSequence[childCategories.size()];

			for (int i = 0; i < childCategories.size(); i++) {
				childCategoryNames[i] = childCategories.get(i).videoCategoryName;
			}
		}
	}

	/**
	 * 부모 카테고리 가져오기
	 */
	private void requestParentCategories()
	{
		// POSTs with no parameters; failures while building or starting the request are only
		// printed.
		try {
			HttpRequest httpRequest = new HttpRequest(this);
			httpRequest.start("https://api.videoservice.example/api/v2/category/parent", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler()
			{
				@Override
				public void onSuccess(String responseText)
				{
					super.onSuccess(responseText);

					CommonUtils.logDebug(LOG_TAG, "onSucess : " + responseText);

					// A null parse result skips all list handling; only the loading dialog is
					// dismissed.
					CategoryResponse result = VGsonParser.parse(responseText, CategoryResponse.class);

					if (result != null) {
						if (VGsonParser.checkResult(result)) {
							// A successful response replaces the list instead of appending to it,
							// and the old selection is reset with it.
							if (parentCategories != null) {
								parentCategories.clear();
							}

							parentCategoryNames = null;
							parentSelectedIndex = -1;
							parentSelectedIndex = -1;

							// If the response has no categories, the names stay null and
							// showParentDialogOnLoad stays set for the next successful fetch.
							if (result.resultData != null && result.resultData.categories != null) {
								for (int i = 0; i < result.resultData.categories.size(); i++) {
									parentCategories.add(result.resultData.categories.get(i));
								}

								buildParentCategoryNames();
								if (showParentDialogOnLoad) {
									showParentCategoryDialog();
								}
								showParentDialogOnLoad = false;
							}
						} else {
							// The server reported failure; its message is shown in an alert.
							DialogHelper.showAlert(VideoInfoActivity.this, "", result.message, "", null);
						}
					}
					if (progressHelper != null) {
						progressHelper.dismiss();
					}
				}

				@Override
				public void onError(String responseText)
				{
					super.onError(responseText);

					CommonUtils.logDebug(LOG_TAG, "onFailure : " + responseText);

					if (progressHelper != null) {
						progressHelper.dismiss();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 자식 카테고리 가져오기
	 */
	private void requestChildCategories(long parentCategoryId)
	{
		try {
			HttpRequest httpRequest = new HttpRequest(this);
			// The parent id is sent as a decimal string parameter.
			httpRequest.addParam("parentCategoryId", "" + parentCategoryId);
			httpRequest.start("https://api.videoservice.example/api/v2/category/child", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler()
			{
				@Override
				public void onSuccess(String responseText)
				{
					super.onSuccess(responseText);

					CommonUtils.logDebug(LOG_TAG, "onSucess : " + responseText);

					CategoryResponse result = VGsonParser.parse(responseText, CategoryResponse.class);

					if (result != null) {
						if (VGsonParser.checkResult(result)) {
							// Child state is cleared before the new list is filled, so an earlier
							// child pick never carries over to another parent.
							if (childCategories != null) {
								childCategories.clear();
							}

							childCategoryNames = null;

							childCategoryId = -1;
							childSelectedIndex = -1;

							if (result.resultData != null && result.resultData.categories != null) {
								for (int i = 0; i < result.resultData.categories.size(); i++) {
									childCategories.add(result.resultData.categories.get(i));
								}

								// An empty child list hides the second field and leaves
								// childCategoryNames null, so saving needs only the parent. A
								// non-empty list shows the field, builds the names and opens the
								// child dialog at once.
								if (childCategories == null || childCategories.size() == 0) {
									childCategoryArea.setVisibility(View.INVISIBLE);
								} else {
									childCategoryArea.setVisibility(View.VISIBLE);
									buildChildCategoryNames();
									showChildCategoryDialog();
								}
							} else {
								// A response without categories is treated like an empty list.
								childCategoryArea.setVisibility(View.INVISIBLE);
							}
						} else {
							DialogHelper.showAlert(VideoInfoActivity.this, "", result.message, "", null);
						}
					}

					if (progressHelper != null) {
						progressHelper.dismiss();
					}
				}

				@Override
				public void onError(String responseText)
				{
					super.onError(responseText);

					CommonUtils.logDebug(LOG_TAG, "onFailure : " + responseText);

					if (progressHelper != null) {
						progressHelper.dismiss();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode) {
			// 썸네일 이미지 관련 requestCode
			case REQUEST_CODE_PICK_IMAGE:
				if (resultCode == RESULT_OK) {
					try {
						// The picked content is copied into the temp file because the crop screen
						// is given a file path. Both streams are closed before the crop starts; on
						// any exception the crop is skipped.
						final InputStream imageStream = getContentResolver().openInputStream(intent.getData());
						final File tempFile = new File(tempImagePath);
						FileOutputStream fos = new FileOutputStream(tempFile, false);
						copyStream(imageStream, fos);
						fos.close();
						imageStream.close();

						startCropActivity(tempImagePath);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case REQUEST_CODE_CROP_IMAGE:
				if (resultCode == RESULT_OK) {
					// The crop screen returns the cropped file path under "image-path". Storing it
					// in thumbPath is what makes updateVideo upload a thumbnail.
					CommonUtils.logDebug("data", intent.getExtras().getString("image-path"));
					thumbPath = intent.getExtras().getString("image-path");
					File file = new File(thumbPath);

					thumbBitmap = BitmapFactory.decodeFile(thumbPath);

					// Switch from the network thumbnail to the local preview.
					thumbImage.setVisibility(View.GONE);
					thumbBitmapView.setVisibility(View.VISIBLE);
					thumbBitmapView.setImageBitmap(thumbBitmap);

					CommonUtils.logDebug(LOG_TAG, "프로필 파일 용량 : " + file.length());
					CommonUtils.logDebug(LOG_TAG, "프로필 파일 가로 : " + thumbBitmap.getWidth());
					CommonUtils.logDebug(LOG_TAG, "프로필 파일 세로 : " + thumbBitmap.getHeight());
				}
				else {
					// A cancelled crop deletes the temp file; thumbPath keeps any earlier crop.
					File file = new File(tempImagePath);
					if (file != null && file.exists()) {
						file.delete();
					}
				}
				break;
			case REQUEST_CODE_TITLE:
				if (resultCode == RESULT_OK) {
					// Each popup returns its edited text under "txt"; the screen is then redrawn
					// from the fields.
					title = intent.getStringExtra("txt");
					refreshViews();
				}
				break;
			case REQUEST_CODE_DESCRIPTION:
				if (resultCode == RESULT_OK) {
					description = intent.getStringExtra("txt");
					refreshViews();
				}
				break;
			case REQUEST_CODE_TAGS:
				if (resultCode == RESULT_OK) {
					tags = intent.getStringExtra("txt");
					refreshViews();
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Copies the working fields onto the views; it is called after loading and after each popup
	 * edit.
	 */
	private void refreshViews()
	{
		titleText.setText(title);
		descriptionText.setText(description);

		// Each comma-separated token gets a "#" and a space between tokens: "a,b" becomes "#a #b".
		// Spaces are kept, so "a, b" becomes "#a # b".
		if (!"".equals(tags)) {
			String result = "";
			String[] tokens = tags.split(",");
			for (int i = 0; i < tokens.length; i++) {
				if (i != 0) {
					result = result + " ";
				}
				result = result + String.format("#%s", tokens[i]);
			}
			tagsText.setText(result);
		} else {
			tagsText.setText("");
		}

		// Category text comes from the name fields, and only when the matching id is set.
		if (parentCategoryId != -1) {
			parentCategoryEditText.setText(parentCategoryName);
		}

		// The child field is visible only while a child id is set; otherwise it is hidden.
		if (childCategoryId != -1) {
			childCategoryEditText.setText(childCategoryName);
			childCategoryArea.setVisibility(View.VISIBLE);
		} else {
			childCategoryArea.setVisibility(View.INVISIBLE);
		}
	}

	private void loadVideoInfo(long videoCode)
	{
		// Shown here and dismissed in both the success and the error callback.
		progressHelper.show();

		HttpRequest httpRequest = new HttpRequest(this);
		// POST with the video id in the path and no body parameters.
		httpRequest.start("https://api.videoservice.example/api/v1/video/" + String.valueOf(videoCode), HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler()
		{
			@Override
			public void onSuccess(String responseText)
			{
				super.onSuccess(responseText);

				CommonUtils.logDebug(LOG_TAG, "onSucess : " + responseText);
				VideoDetailResponse result = VGsonParser.parse(responseText, VideoDetailResponse.class);

				if (result != null) {
					if (VGsonParser.checkResult(result)) {
						Video video = result.resultData.videoInfo;
						if (video != null) {
							title = video.title;
							description = video.videoDescription;
							privacyPolicy = video.privacyPolicy;
							// A category whose parentCategoryId is not -1 is a child: the parent
							// comes from parentVideoCategory and the child from videoCategory.
							// Otherwise videoCategory is itself the top level and no child is set.
							if (video.videoCategory.parentCategoryId != -1) {
								parentCategoryName = video.parentVideoCategory.videoCategoryName;
								childCategoryName = video.videoCategory.videoCategoryName;

								parentCategoryId = (int) video.parentVideoCategory.videoCategoryId;
								childCategoryId = (int) video.videoCategory.videoCategoryId;
							} else {
								parentCategoryName = video.videoCategory.videoCategoryName;
								childCategoryName = "";

								parentCategoryId = (int) video.videoCategory.videoCategoryId;
								childCategoryId = -1;
							}

							// Tag names are joined with commas and added to the current tags
							// value; names "x" and "y" give "x,y" when tags starts empty.
							for (int i = 0; i < video.tags.size(); i++) {
								if (i != 0) {
									tags = tags + ",";
								}
								tags = tags + video.tags.get(i).tagName;
							}

							// Only the first thumbnail is loaded into the network image view.
							if (video.thumbnails != null && !video.thumbnails.isEmpty()) {
								thumbImage.setVisibility(View.VISIBLE);
								thumbBitmapView.setVisibility(View.GONE);
								PublicFunction.loadImage(thumbImage, video.thumbnails.get(0).attachUrl);
							}
							refreshViews();
						}
					} else {
						// The server's failure message is shown with a listener that does nothing.
						DialogHelper.showAlert(VideoInfoActivity.this, "", result.message, "", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						});
					}
				}
				if (progressHelper != null) {
					progressHelper.dismiss();
				}
			}

			@Override
			public void onError(String responseText)
			{
				super.onError(responseText);

				if (progressHelper != null) {
					progressHelper.dismiss();
				}
			}
		});
	}

	private void updateVideo(long videoCode)
	{
		progressHelper.show();

		try {
			MultipartRequest multipartRequest = new MultipartRequest(VideoInfoActivity.this, "https://api.videoservice.example/api/v1/video/update", "UTF-8");
			// A thumbnail file is attached only when a crop has set thumbPath.
			if (thumbPath != null && !"".equals(thumbPath)) {
				multipartRequest.setFile("thumbnails", new File(thumbPath));
			}

			multipartRequest.addParam("videoId", videoCode + "");
			// The user number comes from the logged-in session, not from the intent extra.
			multipartRequest.addParam("uno", LoginInfo.getInstance().uno);
			multipartRequest.addParam("title", title);
			multipartRequest.addParam("videoDescription", description);
			multipartRequest.addParam("tags", tags);
			// The privacyPolicy field loaded from the server is sent back; "PUBLIC" is sent only
			// when none was loaded.
			multipartRequest.addParam("privacyPolicy", (privacyPolicy != null && !"".equals(privacyPolicy)) ? privacyPolicy : "PUBLIC");
			// The most specific category is sent: the child id when set, otherwise the parent id.
			// If neither is set, no videoCategoryId is sent.
			if (childCategoryId != -1) {
				multipartRequest.addParam("videoCategoryId", childCategoryId + "");
			} else if (parentCategoryId != -1) {
				multipartRequest.addParam("videoCategoryId", parentCategoryId + "");
			}

			// On success a toast confirms the edit; on a server failure its message is shown. The
			// loading dialog is dismissed before the base handler runs.
			multipartRequest.start(new HttpResponseHandler()
			{
				@Override
				public void onSuccess(String responseText)
				{
					CommonUtils.logDebug(LOG_TAG, "onSucess : " + responseText);

					BaseResponse result = VGsonParser.parse(responseText, BaseResponse.class);
					if (result != null) {
						if (VGsonParser.checkResult(result)) {
							ToastUtil.showToast(VideoInfoActivity.this, VideoInfoActivity.this.getString(com.norremex.android.R.string.video_info_message_modity_complete));
						} else {
							DialogHelper.showAlert(VideoInfoActivity.this, "", result.message, "", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
						}
					}

					if (progressHelper != null) {
						progressHelper.dismiss();
					}

					super.onSuccess(responseText);
				}

				@Override
				public void onError(String responseText)
				{
					if (progressHelper != null) {
						progressHelper.dismiss();
					}

					CommonUtils.logDebug(LOG_TAG, "FAIL" + responseText);

					super.onError(responseText);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean hasPermissions(String[] permissions)
	{
		// Stays 0 if the package lookup fails, which sends the check down the PermissionChecker
		// branch.
		int targetSdkVersion = 0;
		try {
			final PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		for (String permission : permissions) {
			// Below API 23, permissions are granted at install, so the loop checks nothing and
			// returns true. From API 23, apps targeting 23+ use ContextCompat and older targets
			// use PermissionChecker; the first permission not granted returns false.
			if (Build.VERSION.SDK_INT >= 23) {
				// Verify that all required permissions have been granted.
				if (targetSdkVersion >= 23) {
					CommonUtils.logDebug("Permissions", permission + "  " + ContextCompat.checkSelfPermission(this, permission));
					if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
						return false;
					}
				} else {
					CommonUtils.logDebug("Permissions", permission + "  " + PermissionChecker.checkSelfPermission(this, permission));
					if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Activity.requestPermissions exists only from API 23. It is reached only after hasPermissions
	 * returned false, which can happen only on API 23 or higher.
	 */
	@TargetApi(23)
	private void requestPermissionsCompat(String[] permissions, int requestCode)
	{
		this.requestPermissions(permissions, requestCode);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only bytesRead bytes so a short
	 * final chunk is not padded. Neither stream is closed here; the caller closes both.
	 */
	private void copyStream(InputStream input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Opens the crop screen on the given file with scaling on and a fixed 16:9 aspect. The cropped
	 * path comes back under "image-path" with REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropActivity(String imageFile)
	{
		Intent cropPhotoIntent = new Intent(this, CropUploadImage.class);
		cropPhotoIntent.putExtra("image-path", imageFile);
		cropPhotoIntent.putExtra("scale", true);
		cropPhotoIntent.putExtra("aspectX", 16);
		cropPhotoIntent.putExtra("aspectY", 9);
		startActivityForResult(cropPhotoIntent, REQUEST_CODE_CROP_IMAGE);
	}
}
