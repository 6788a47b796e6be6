/*
 * Loads the signed-in member's profile from the server, shows it in masked labels, lets the user
 * change fields in place, in dialogs or in child activities, and uploads the result as one
 * multipart request. Edits go into String fields that saveProfile reads, and nameValid, emailValid
 * and birthdayValid together enable the title bar's save button. A photo is captured or picked
 * into a temp file, cropped square and kept as imagePath. Static isActive and needsRefresh let
 * onResume tell a return from this screen's own child screens from other returns, which close it.
 */
package com.norremex.android.settings.account;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AppConfig;
import com.norremex.android.BaseActivity;
import com.norremex.android.FragmentStackManager;
import com.norremex.android.MainHomeFragment;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.network.MultipartRequest;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.GetProfileResponse;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.ProfileInfoResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.settings.report.ReportProblemActivity;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * One onClick switches on the view id to serve every tappable area, the retry button and the
 * birthday request link. One onFocusChange serves both inline inputs: gaining focus opens the
 * editor and losing focus commits the text.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String LOG_TAG = "AccountActivity";

    /**
     * Request codes for the country, phone and favorite picker activities. Only the country and
     * phone codes have a case in onActivityResult.
     */
    private static final int REQUEST_COUNTRY = 4;
    private static final int REQUEST_PHONE = 5;
    private static final int REQUEST_FAVORITE = 6;

    /**
     * Request codes for the image intents and the crop screen, all matched in onActivityResult.
     * The PERMISSION_ codes are matched in onRequestPermissionsResult, and each one resumes the
     * step that was waiting for that permission.
     */
    private static final int REQUEST_PICK_IMAGE = 42;
    private static final int REQUEST_CAPTURE_IMAGE = 43;
    private static final int PERMISSION_CAMERA = 50;
    private static final int PERMISSION_READ_STORAGE_CROP = 51;
    private static final int PERMISSION_PICK_IMAGE = 52;
    private static final int REQUEST_CROP_IMAGE = 1005;

    /**
     * Used only for the bulk request made when the photo frame is tapped. Its result opens the
     * photo dialog no matter what was granted.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Checked together by hasPermissions before the photo dialog opens. Missing any one of the
     * three triggers a request for all three.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Evaluated once when the class loads. Every temp and crop file path in this class is built
     * under this directory, through getTempFilePath or getTempFileUri.
     */
    private static File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	/**
	 * Static, so it is shared by every instance. onStop clears it, and the image result handlers
	 * and onResume set it again. If it is still false on resume and needsRefresh is not set, the
	 * screen closes.
	 */
	public static boolean isActive = true;
    /**
     * Set at the end of onClick and before the permission-driven photo dialog. It marks the next
     * resume as a return from this screen's own flow, so onResume keeps the screen open.
     */
    public static boolean needsRefresh = false;

    private ComponentTitleArea titleArea;
    private LoadingDialog loadingDialog;

    private RelativeLayout nameArea;
    private RelativeLayout emailArea;
    private RelativeLayout birthArea;
    private RelativeLayout genderArea;
    private RelativeLayout locationArea;
    private RelativeLayout phoneArea;
    private RelativeLayout favoriteArea;
    private RelativeLayout passwordArea;
    private RelativeLayout deleteArea;

    private RelativeLayout photoFrame;
    private SimpleDraweeView photoView;

    private TextView nameText;
    private TextView emailText;
    private TextView birthText;
    private TextView genderText;
    private TextView nameErrorText;
    private TextView emailErrorText;
    private TextView phoneText;
    private TextView birthdayErrorText;
    private TextView birthdayRequestText;
    private TextView locationText;

    private RelativeLayout emailErrorArea;
    private RelativeLayout nameErrorArea;
    private RelativeLayout birthdayErrorArea;

    private ArrayList<String> selectedItems = null;
    /**
     * One shared field reused for every outgoing intent: the picker activities, the camera and the
     * gallery.
     */
    Intent intent = null;

    private EditText nameInput;
    private EditText emailInput;
    private String placeholderText;

    private String userNo;
    private String userName;
    private String userEmail;
    private String newEmail;
    private String userBirthday;
    private String userGender;
    private String countryCode;
    private String mobileNo;
    private String phoneLocale;
    private String thumbnailUrl;
    /**
     * Absolute path of the cropped photo, set only by a successful crop result. saveProfile
     * attaches a file only when this is non-null.
     */
    private String imagePath = null;
    /**
     * Name of the camera output or gallery copy under pictureDir, chosen as tmp_ plus the current
     * milliseconds plus .png just before the intent is launched. The result handlers rebuild the
     * same path from this name.
     */
    private String tempImageName = "";
    /**
     * Name of the copy that is handed to the crop screen after a camera capture. It is set when
     * the capture result arrives.
     */
    private String cropImageName = "";
    private String joinType = "EMAIL";

    /**
     * Unmasked birthday in yyyy.MM.dd form. showBirthdayDialog splits it on dots to prefill the
     * fields, because the label itself holds ** in place of some digits.
     */
    private String rawBirthday;
    private String cachedText;
    /**
     * Unmasked email. The email input is refilled from it on focus, because emailText only holds
     * the masked form.
     */
    private String rawEmail;
    private String countryName;
    private boolean isLoading = false;
    private boolean isSaving = false;
    /**
     * Gates the OK button of the birthday dialog. The three TextWatchers update it as the user
     * types.
     */
    private boolean birthdayDialogValid = true; // 생년월일 다이얼로그 전용 체크
	
	private View networkErrorView;
    private NestedScrollView scrollView;
    private FrameLayout errorRetryButton;
    /**
     * Chooses between reload and re-save when the retry button is handled by onClick.
     */
    private int retryCount = 0;
	
	private HttpRequest apiRequest = null;
    /**
     * Profile from the last successful load. validateBirthday reads its birthdayChangeYn flag.
     */
    private Profile profile;
    private boolean emailFailed = false;

    /**
     * All three start true, so the save button is enabled until some check fails. updateSaveButton
     * combines them.
     */
    private boolean nameValid = true;
    private boolean emailValid = true;
    private boolean birthdayValid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
		isActive = true;

        titleArea = (ComponentTitleArea) findViewById(R.id.settings_account_title_area);
        titleArea.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));

        photoFrame = (RelativeLayout) findViewById(R.id.account_photo_frame);

        nameArea = (RelativeLayout) findViewById(R.id.account_name_area);

        nameText = (TextView) findViewById(R.id.account_name_text);
        emailText = (TextView) findViewById(R.id.account_email_text);
        birthText = (TextView) findViewById(R.id.account_birth_text);
        genderText = (TextView) findViewById(R.id.account_gender_text);

        nameErrorText = (TextView) findViewById(R.id.account_edit_name_error_text);
        emailErrorText = (TextView) findViewById(R.id.account_edit_email_error_text);
        birthdayErrorText = (TextView) findViewById(R.id.account_edit_birthday_error_text);
        birthdayRequestText = (TextView) findViewById(R.id.account_edit_birthday_error_request_text);

        phoneText = (TextView) findViewById(R.id.account_phone_text);

        emailArea = (RelativeLayout) findViewById(R.id.account_email_area);
        birthArea = (RelativeLayout) findViewById(R.id.account_birth_area);
        genderArea = (RelativeLayout) findViewById(R.id.account_gender_area);
        locationArea = (RelativeLayout) findViewById(R.id.account_location_area);
        locationText = (TextView) findViewById(R.id.account_location_text);
        phoneArea = (RelativeLayout) findViewById(R.id.account_phone_area);
        favoriteArea = (RelativeLayout) findViewById(R.id.account_favority_area);
        passwordArea = (RelativeLayout) findViewById(R.id.account_password_area);
        deleteArea = (RelativeLayout) findViewById(R.id.account_delete_area);

        photoView = (SimpleDraweeView) findViewById(R.id.account_photo_view);

        nameErrorArea = (RelativeLayout) findViewById(R.id.account_edit_name_error_area);
        emailErrorArea = (RelativeLayout) findViewById(R.id.account_edit_email_error_area);
        birthdayErrorArea = (RelativeLayout) findViewById(R.id.account_edit_bithday_error_area);

        nameInput = (EditText) findViewById(R.id.account_edit_name_input);
        emailInput = (EditText) findViewById(R.id.account_edit_email_input);

        networkErrorView = findViewById(R.id.account_network_error_view);
		errorRetryButton = (FrameLayout) networkErrorView.findViewById(R.id.network_error_btn_frame);
		
		scrollView = (NestedScrollView) findViewById(R.id.account_scrollview);
		// The form stays hidden until the profile request answers. Both outcomes of loadProfile's
		// onSuccess make it visible.
		scrollView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.GONE);

        // 뷰 구성
        setupViews();

        // Shadows are applied here to the fixed rows. The password row gets its shadow in
        // setupViews, and only when it is shown.
        PublicFunction.applyShadow(birthArea);
        PublicFunction.applyShadow(genderArea);
        PublicFunction.applyShadow(locationArea);
        PublicFunction.applyShadow(phoneArea);
        PublicFunction.applyShadow(favoriteArea);
        PublicFunction.applyShadow(deleteArea);
    }

    @Override
    protected void onStart() {
        // Registered in onStart and unregistered in onStop, so relogin broadcasts reach this
        // screen only while it is started.
        super.onStart();
        
		// 브로드캐스트 리시버 등록
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("relogin_success");
        intentFilter.addAction("relogin_failed");
        registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on every stop. The next onResume finishes the screen unless needsRefresh or an
        // image result has marked the return as expected.
        isActive = false;
        
        // 리시버 등록 해제
        unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
		// A return that was expected, because onClick set needsRefresh, restores isActive and
		// consumes the flag, so the check below does nothing.
		if (needsRefresh && !isActive) {
            isActive = true;
            needsRefresh = false;
        }
        
        // Any other return after onStop ends the screen. If the member has a PIN set (pinYn is Y),
        // PinSettingActivity is opened with state pinchk.
        if (!isActive) {
            finish();
            if (LoginInfo.getInstance().pinYn.equalsIgnoreCase("Y")) {
                Intent intent = new Intent(AccountActivity.this, PinSettingActivity.class);
                intent.putExtra("state", "pinchk");
                startActivity(intent);

                CommonUtils.logDebug(LOG_TAG, "PinSettingActivity");
            }

            isActive = true;
        }

        // While PublicFunction.openingMyPage is set, this screen closes on every resume.
        if (PublicFunction.openingMyPage) {
            finish();
        }
    }

    /**
     * Called once from onCreate. It starts the profile load or waits for a relogin broadcast, then
     * wires every listener.
     */
    private void setupViews() {
        // 계정설정 진입시 스테이터스바 색상 변경
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_7f7f7f));
        }

        // When not logged in, only the loading dialog is shown. loginReceiver then calls
        // loadProfile on relogin_success or finishes on relogin_failed.
        if (LoginInfo.getInstance().isLoggedIn()) {
            loadProfile();
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        }

        Calendar calendar = Calendar.getInstance();
        // 비밀번호 영역 : 소셜 로그인이면 미노출
        if ("EMAIL".equalsIgnoreCase(LoginInfo.getInstance().joinType)) {
            passwordArea.setVisibility(View.VISIBLE);
            PublicFunction.applyShadow(passwordArea);
        } else {
            passwordArea.setVisibility(View.GONE);
        }

        selectedItems = new ArrayList<String>();

        // Clearing focus first runs onFocusChange's commit branch for each input. That copies the
        // typed text into the fields and flags before onSaveClicked reads them.
        titleArea.setOnTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.clearFocus();
                emailInput.clearFocus();
                onSaveClicked();
            }
        });

        nameArea.setOnClickListener(this);
        emailArea.setOnClickListener(this);
        birthArea.setOnClickListener(this);
        genderArea.setOnClickListener(this);
        locationArea.setOnClickListener(this);
        phoneArea.setOnClickListener(this);
        favoriteArea.setOnClickListener(this);
        passwordArea.setOnClickListener(this);
        deleteArea.setOnClickListener(this);
        photoFrame.setOnClickListener(this);

        errorRetryButton.setOnClickListener(this);

        nameInput.setOnFocusChangeListener(this);
        emailInput.setOnFocusChangeListener(this);

        birthdayRequestText.setOnClickListener(this);

        // IME Done on the name field clears focus, which commits and validates the name through
        // onFocusChange.
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nameInput.clearFocus();

                    handled = true;
                }

                return handled;
            }
        });

        // IME Done on the email field only hides the keyboard. The email is committed later, when
        // the field loses focus.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    handled = true;
                }

                return handled;
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus copies the current value into the input and hides the old error. Losing
        // focus copies the input back to its label, hides the input and re-runs validation, which
        // also refreshes the save button.
        switch (view.getId()) {
            case R.id.account_edit_name_input:
                if (hasFocus) {
                    // The cursor is moved to the end so that typing continues after the existing
                    // name.
                    nameInput.setText(nameText.getText().toString());
                    nameInput.setSelection(nameInput.length());
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);

                    nameErrorArea.setVisibility(View.GONE);
                } else {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    nameText.setVisibility(View.VISIBLE);
                    // userName is not set here. validateName reads it from nameInput right after.
                    nameText.setText(nameInput.getText().toString());
                    nameInput.setVisibility(View.GONE);
                    validateName();
                }

                break;
            case R.id.account_edit_email_input:
                if (hasFocus) {
                    // The input is refilled with the unmasked address, because the label shows a
                    // masked one.
                    emailInput.setText(rawEmail);
                    emailInput.setSelection(emailInput.length());
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);

                    emailErrorArea.setVisibility(View.GONE);
                } else {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // newEmail holds the typed address. onSaveClicked compares it with userEmail
                    // and asks for confirmation when they differ.
                    newEmail = emailInput.getText().toString();

                    String[] anchor = emailInput.getText().toString().split("@");
                    StringBuffer mailString = new StringBuffer(emailInput.getText().toString());
                    mailString.replace(Math.max(0, anchor[0].length() - 3), anchor[0].length(), "***");

                    rawEmail = emailInput.getText().toString();
                    emailText.setText(mailString);
                    emailInput.setVisibility(View.GONE);
                    emailText.setVisibility(View.VISIBLE);

                    validateEmail();
                }

                break;

            default:
                break;
        }
    }

    /**
     * 이메일 수정을 위한 이메일 인증 API
     */
    private void sendConfirmEmail() {
        loadingDialog = new LoadingDialog(this);
        if (loadingDialog != null)
            loadingDialog.show();

        apiRequest = new HttpRequest(this);
        apiRequest.addParam("email", CryptoUtils.encrypt(userEmail));
        apiRequest.addParam("uno", LoginInfo.getInstance().uno);
        apiRequest.addParam("joinType", LoginInfo.getInstance().joinType);

        apiRequest.start("https://api.service.example/api/v1/email/sendConfirmEmail",
                HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        BaseResponse base = VGsonParser.parse(response, BaseResponse.class);
                        if (base != null) {
                            if (VGsonParser.checkResult(base)) {
                                String message = String.format(getResources().getString(R.string.email_edit_complete_message), emailInput.getText().toString());
                                DialogHelper.showAlert(AccountActivity.this, "",
                                        message, getString(R.string.email_edit_confirm_done),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // 자동 로그아웃
                                                LoginInfo.clear();
                                                LoginInfo.getInstance().logout();
                                                AppConfig.getInstance().setAutoLogin(false);

                                                finish();
                                            }
                                        });
                            } else {
                                emailErrorText.setText(base.message);
                                emailErrorArea.setVisibility(View.VISIBLE);
                            }
                        }
                        CommonUtils.logDebug("이메일 인증 성공", "success");
                        CommonUtils.logDebug("response ", response.toString());

						emailFailed = false;

						emailInput.clearFocus();
                        
						if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        super.onSuccess(response);
                    }

                    @Override
                    public void onError(String response) {
                        CommonUtils.logDebug("이메일 인증 실패", "fail");
						emailFailed = true;

						emailInput.clearFocus();
                        
						if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        super.onError(response);
                    }
                }
        );

    }

    /**
     * Most rows first check the network and show an alert instead when offline. Each return skips
     * the needsRefresh assignment at the end, so an early exit does not count as an expected
     * return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_photo_frame:
                // PublicFunction.checkAuthorization decides whether the photo flow may start at
                // all. If it returns false, the tap does nothing here.
                if (!PublicFunction.checkAuthorization(AccountActivity.this)) {
                    return;
                }
                // This request uses REQUEST_PERMISSIONS. Its result in onRequestPermissionsResult
                // opens the dialog whatever was granted, since each item asks for its own
                // permission.
                if (!hasPermissions(REQUIRED_PERMISSIONS)) {
                    requestAppPermissions(REQUIRED_PERMISSIONS, REQUEST_PERMISSIONS);
                    return;
                }
            	showPhotoDialog();
                break;
            case R.id.account_name_area:
                // Switches the name row into edit mode. requestFocus triggers onFocusChange, which
                // fills the input and shows the keyboard.
                nameText.setVisibility(View.GONE);
                nameInput.setVisibility(View.VISIBLE);
                nameInput.requestFocus();
                break;
            case R.id.account_email_area:
                emailText.setVisibility(View.GONE);
                emailInput.setVisibility(View.VISIBLE);
                emailInput.requestFocus();
                break;
            case R.id.account_birth_area:
                // Clearing both inputs commits any pending inline edit before the dialog opens.
                nameInput.clearFocus();
                emailInput.clearFocus();
                birthdayErrorArea.setVisibility(View.GONE);

                Calendar calendar = Calendar.getInstance();
                if (!birthText.getText().toString().equals("")) {
                    parseBirthday(birthText.getText().toString());
                }

                showBirthdayDialog();
                break;
            case R.id.account_gender_area:
                nameInput.clearFocus();
                emailInput.clearFocus();
                showGenderDialog();
                break;
            case R.id.account_location_area:
                nameInput.clearFocus();
                emailInput.clearFocus();

                // Country selection opens SelectContryActivity. Its result arrives in
                // onActivityResult under REQUEST_COUNTRY.
                if (!NetworkStatus.getInstance().isNetworkConnected(this)) {
                    DialogHelper.showAlert(this, "",
                            getResources().getString(R.string.network_error_main_text) + "\n"
                                    + getResources().getString(R.string.network_error_sub_text)
                            , "", null);
                    return;
                } else {
                    intent = new Intent(AccountActivity.this, SelectContryActivity.class);
                    startActivityForResult(intent, REQUEST_COUNTRY);
                }
                break;
            case R.id.account_phone_area:
                if (!NetworkStatus.getInstance().isNetworkConnected(this)) {
                    DialogHelper.showAlert(this, "",
                            getResources().getString(R.string.network_error_main_text) + "\n"
                                    + getResources().getString(R.string.network_error_sub_text)
                            , "", null);
                    return;
                } else {
                    intent = new Intent(AccountActivity.this, PhoneNumberEditActivity.class);
                    // The current number and locale go to the editor. The edited values come back
                    // as phoneNumData and mobileLocale.
                    intent.putExtra("mobileNo", mobileNo);
                    intent.putExtra("code", phoneLocale);

                    startActivityForResult(intent, REQUEST_PHONE);
                }
                break;
            case R.id.account_favority_area:
                if (!NetworkStatus.getInstance().isNetworkConnected(this)) {
                    DialogHelper.showAlert(this, "",
                            getResources().getString(R.string.network_error_main_text) + "\n"
                                    + getResources().getString(R.string.network_error_sub_text)
                            , "", null);
                    return;
                } else {
                    intent = new Intent(AccountActivity.this, FavoriteSelectActivity.class);

                    startActivityForResult(intent, REQUEST_FAVORITE);
                }
                break;
            case R.id.account_password_area:
                if (!NetworkStatus.getInstance().isNetworkConnected(this)) {
                    DialogHelper.showAlert(this, "",
                            getResources().getString(R.string.network_error_main_text) + "\n"
                                    + getResources().getString(R.string.network_error_sub_text)
                            , "", null);
                    return;
                } else {
                    intent = new Intent(AccountActivity.this, PasswordChangeActivity.class);
                    // The unmasked address is passed on, from userEmail, which only changes once a
                    // new email is confirmed in onSaveClicked.
                    intent.putExtra("email", userEmail); // 이메일 전달
                    startActivity(intent);
                }
                break;
            case R.id.account_delete_area:
                if (!NetworkStatus.getInstance().isNetworkConnected(this)) {
                    DialogHelper.showAlert(this, "",
                            getResources().getString(R.string.network_error_main_text) + "\n"
                                    + getResources().getString(R.string.network_error_sub_text)
                            , "", null);
                    return;
                } else {
                    intent = new Intent(AccountActivity.this, AccountDeleteActivity.class);
                    startActivity(intent);
                }
                break;
			case R.id.network_error_btn_frame:
                // retryCount is not changed in this class, so this case reloads the profile. After
                // saveProfile has run, the button has its own listener that retries the save, so
                // this case is no longer reached.
                if (retryCount == 0)
                    loadProfile();
                else
                    saveProfile();
                break;
            case R.id.account_edit_birthday_error_request_text:
                if (!NetworkStatus.getInstance().isNetworkConnected(this)) {
                    DialogHelper.showAlert(this, "",
                            getResources().getString(R.string.network_error_main_text) + "\n"
                                    + getResources().getString(R.string.network_error_sub_text)
                            , "", null);
                    return;
                } else {
                    startActivity(new Intent(this, ReportProblemActivity.class));
                }
                break;
            default:
                break;
        }
        // Reached only by paths that did not return early. It tells the next onResume that leaving
        // the screen was intended.
        needsRefresh = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_COUNTRY:
                if (resultCode == RESULT_OK) {
                    // Only the code and the name are kept. countryCode is sent on save, and the
                    // name is only shown.
                    countryCode = data.getExtras().getString("CountryCode");
                    countryName = data.getExtras().getString("CountryName");

                    locationText.setText(countryName);
                }
                break;

            case REQUEST_PHONE:
                if (resultCode == RESULT_OK) {
                    mobileNo = data.getExtras().getString("phoneNumData");
                    phoneLocale = data.getExtras().getString("mobileLocale");

                    // mask 처리에 앞서 기존에 전화번호가 없었을 경우 phoneNumData가 있는지 여부 확인
                    if (mobileNo != null && !"".equals(mobileNo)) {
                        phoneText.setText(maskPhone(mobileNo));
                    } else {
                        phoneText.setText(getString(R.string.editing_txtbtn_none));
                    }
                }
                break;

            // 갤러리에서 사진 가져오기 위함
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        // The picked content is streamed into pictureDir/tempImageName,
                        // overwriting it, so the crop screen gets a plain file path. The output
                        // stream is closed before the input, each in its own finally block.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        String fileName = tempImageName;
                        File tempFile = new File(getTempFilePath(fileName));
                        try {
                            FileOutputStream fos = new FileOutputStream(tempFile, false);
                            try {
                                copyStream(inputStream, fos);
                            } finally {
                                fos.close();
                            }
                        } finally {
                            inputStream.close();
                        }

                        startCropImage(getTempFilePath(fileName));

                        // Marks the coming resume as expected, so onResume does not close the
                        // screen after the gallery and crop round trip.
                        isActive = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // 사진 촬영을 위함
            case REQUEST_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        // A fresh crop file name is chosen for every capture. The permission
                        // branch below depends on this name being set before it leaves.
                        cropImageName = "tmp_" + String.valueOf(System.currentTimeMillis()) + "_crop.png";

                        // Without read permission the copy is put off. The confirm dialog requests
                        // it, and onRequestPermissionsResult under PERMISSION_READ_STORAGE_CROP
                        // then performs the same copy and crop.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            DialogHelper.showConfirm(this,
                                    getString(R.string.library_permission_title),
                                    getString(R.string.library_permission_request),
                                    "ACCEPT", "DECLINE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                                            ActivityCompat.requestPermissions(AccountActivity.this, permissions, PERMISSION_READ_STORAGE_CROP);
                                        }
                                    }, null);

                            break;
                        }

                        // The camera wrote to pictureDir/tempImageName through the Uri given in
                        // EXTRA_OUTPUT. It is read back through the matching path from
                        // getTempFilePath.
                        File tempFile = new File(getTempFilePath(tempImageName));
                        FileInputStream fis = new FileInputStream(tempFile);
                        try {
                            File originFile = new File(getTempFilePath(cropImageName));
                            FileOutputStream fos = new FileOutputStream(originFile, false);
                            try {
                                copyStream(fis, fos);
                            } finally {
                                fos.close();
                            }
                        } finally {
                            fis.close();
                        }
                        tempFile.delete(); // 전에 찍은 사진 삭제

                        // The crop screen starts from the copy, because the camera file was
                        // deleted just above.
                        startCropImage(getTempFilePath(cropImageName));

                        isActive = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case REQUEST_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    CommonUtils.logDebug("data", data.getExtras().getString("image-path"));
                    // The crop screen returns its output path in the same image-path extra it was
                    // given. That path becomes the file that saveProfile uploads.
                    imagePath = data.getExtras().getString("image-path");
                    photoView.setImageURI(Uri.parse("file://" + imagePath));

                    isActive = true;

                    // 회원 이미지 용량 및 크기 로그
                    File files = new File(imagePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    CommonUtils.logDebug(LOG_TAG, "프로필 파일 용량 : " + files.length());
                    CommonUtils.logDebug(LOG_TAG, "프로필 파일 가로 : " + bitmap.getWidth());
                    CommonUtils.logDebug(LOG_TAG, "프로필 파일 세로 : " + bitmap.getHeight());
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Item 0 maps to MAN and item 1 to WOMAN. The label shows the localized item text, while
     * userGender holds the code that saveProfile sends.
     */
    private Dialog showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final CharSequence[] items = {getString(R.string.sign_up_male), getString(R.string.sign_up_female)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                genderText.setText(items[item]);

                if (item == 0) {
                    userGender = "MAN";
                } else if (item == 1) {
                    userGender = "WOMAN";
                }
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private String getTempFilePath(String fileName) {
        // Joins pictureDir and the name with a slash. getTempFileUri builds the same location as a
        // file Uri, so the two must always receive the same name.
        return pictureDir.getPath() + "/" + fileName;
    }

    // 카메라 촬영과 갤러리 선택 모두 출력된 이미지를 끌어와 임시 캐시 파일로 만들기 위함
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is closed
        // here; every caller closes both in finally blocks.
        byte[] bytes = new byte[1024];
        for (int count = 0; (count = is.read(bytes)) != -1; os.write(bytes, 0, count));
    }

    private void startCropImage(String imagePath) {
        // The CropImage activity receives the source path, scale set to true and a 1:1 aspect. Its
        // result comes back under REQUEST_CROP_IMAGE.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", imagePath);
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    // 카메라 촬영 후 사진을 가져오기 위함
    private Uri getTempFileUri(String fileName) {
        // Gives the camera app a file Uri under pictureDir to write its capture to, using the same
        // name as tempImageName.
        return Uri.fromFile(new File(pictureDir, fileName));
    }

    /**
     * Parses the birthday strictly as yyyy.MM.dd and compares it with a cutoff 18 years before
     * today. Younger dates are rejected only when the profile's birthdayChangeYn is N. Sets
     * birthdayValid and refreshes the save button. On a parse failure it returns false without
     * touching the flag or the error views.
     */
    private boolean validateBirthday(String birthday) {
        Calendar calendar;
        SimpleDateFormat simpleDateFormat = null;

        simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        calendar = Calendar.getInstance();

        // 정확한 날짜를 체크하기 위한 라인
        simpleDateFormat.setLenient(false);

        try {
            Date date1 = simpleDateFormat.parse(birthday);
            // Formatting today and parsing it back drops the time of day, so the cutoff falls at
            // midnight and a birthday on the cutoff day itself counts as old enough.
            calendar.setTime(simpleDateFormat.parse(simpleDateFormat.format(new Date())));
            // Moves the cutoff 18 years back. A birthday after it means the member is under 18.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 18);

            // 18세 제한 설정, birthdayValid에 따라서 다음으로 이동 가능 여부 판단
            if (date1.after(calendar.getTime())) {
                // 실제 param명 birthdayChangeYn
                if ("N".equalsIgnoreCase(profile.birthdayChangeYn)) {
                    // This is the only path that leaves birthdayValid false. It shows the change
                    // error together with the request link, which opens ReportProblemActivity.
                    birthdayValid = false;
                    birthdayErrorText.setText(getString(R.string.account_bday_change_error));
                    birthdayRequestText.setVisibility(View.VISIBLE);
                    birthdayErrorArea.setVisibility(View.VISIBLE);
                } else {
                    // An under-18 date is still accepted when birthdayChangeYn is anything other
                    // than N. The error views are left as they were.
                    birthdayValid = true;
                }
            } else {
                birthdayValid = true;
                birthdayRequestText.setVisibility(View.GONE);
                birthdayErrorArea.setVisibility(View.GONE);

            }

            updateSaveButton();

            return birthdayValid;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    // 입력한 생년월일이 실제 존재하는 날짜인지 확인
    private boolean isValidDate(String y, String m, String d) {
        // With lenient parsing off, SimpleDateFormat rejects dates that do not exist. For example,
        // month 02 with day 30 throws ParseException, so false is returned.
        boolean isValid = false;

        String pattern = "yyyy.MM.dd";
        SimpleDateFormat sdfParser = new SimpleDateFormat(pattern);
        sdfParser.setLenient(false);

        Calendar cal = Calendar.getInstance();
        String inputDate = String.format("%s.%s.%s", y, m, d);
        try {
            Date date = sdfParser.parse(inputDate);

            isValid = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isValid;
    }

    private Calendar parseBirthday(String birthday) {
        // Parses leniently and falls back to the current time when parsing fails, because the
        // Calendar keeps its initial value.
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        try {
            calendar.setTime(simpleDateFormat.parse(birthday));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    private boolean validateName() {
        // userName is updated before validation, so a later save sends the typed name even when
        // validation fails.
        userName = nameInput.getText().toString();
        // Empty input gets its own message. Otherwise lengths from 2 to 20 characters are
        // accepted: for example 1 or 21 characters show the condition error and clear nameValid.
        if (nameInput.getText().toString().length() == 0) {
            nameErrorText.setText(R.string.sign_up_error_name_empty);

            nameErrorArea.setVisibility(View.VISIBLE);

            nameValid = false;
            updateSaveButton();
            return nameValid;
        } else if (nameInput.getText().toString().length() < 2 || nameInput.getText().toString().length() > 20) {
            nameErrorText.setText(R.string.sign_up_error_name_condition);

            nameErrorArea.setVisibility(View.VISIBLE);

            nameValid = false;
            updateSaveButton();
            return nameValid;
        } else if (nameInput.getText().toString().length() >= 2 && nameInput.getText().toString().length() <= 20) {
            nameErrorArea.setVisibility(View.GONE);

            nameValid = true;
            updateSaveButton();
            return nameValid;
        }

        updateSaveButton();
        return nameValid;
    }

    public boolean validateEmail() {
        // Reads emailInput directly, not newEmail. An empty field gets the empty-input message,
        // and anything else must match the pattern below.
        if (emailInput.getText().length() == 0) {
            emailErrorText.setText(getString(R.string.login_error_empty));
            emailErrorArea.setVisibility(View.VISIBLE);

            emailValid = false;
            updateSaveButton();

            return emailValid;
        } else if (Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$")
                .matcher(emailInput.getText().toString()).matches()) {
            emailErrorArea.setVisibility(View.GONE);

            emailValid = true;
            updateSaveButton();

            return emailValid;
        } else {
            emailErrorText.setText(getString(R.string.login_sign_up_error_not_email));
            emailErrorArea.setVisibility(View.VISIBLE);

            emailValid = false;
            updateSaveButton();

            return emailValid;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 사진 촬영
            case PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts the same camera capture that showPhotoDialog starts when the
                    // permission is already held.
                    tempImageName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri(tempImageName));
                    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                }
                break;

            // 촬영한 사진을 크롭용 파일로 복사
            case PERMISSION_READ_STORAGE_CROP:
                // Performs the copy, delete and crop that the REQUEST_CAPTURE_IMAGE result put
                // off. tempImageName and cropImageName were both set before that result left.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        File tempFile = new File(getTempFilePath(tempImageName));
                        FileInputStream fis = new FileInputStream(tempFile);
                        try {
                            File originFile = new File(getTempFilePath(cropImageName));
                            FileOutputStream fos = new FileOutputStream(originFile, false);
                            try {
                                copyStream(fis, fos);
                            } finally {
                                fos.close();
                            }
                        } finally {
                            fis.close();
                        }
                        tempFile.delete(); // 전에 찍은 사진 삭제

                        startCropImage(getTempFilePath(cropImageName));
                    } catch (Exception e) {
                    }
                }
                break;

            // The photo list opens whatever was granted, because each of its items asks for its
            // own permission.
            case REQUEST_PERMISSIONS:
                // Sets needsRefresh first, because closing the system permission dialog resumes
                // the activity and the photo dialog must not be dismissed by onResume.
                needsRefresh = true;
                showPhotoDialog();
                break;

            case PERMISSION_PICK_IMAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts the same gallery pick that showPhotoDialog starts when read access is
                    // already held.
                    tempImageName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
                break;
        }
    }

    /**
     * 회원정보 조회
     */
    private void loadProfile() {
        // Reuses the loading dialog if one exists. Every response path below dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

        apiRequest = new HttpRequest(this);
        apiRequest.addParam("uno", LoginInfo.getInstance().uno);

        apiRequest.start("https://api.service.example/api/v1/user/getProfileInfo",
                HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        // A null parse result skips both branches, so only the loading dialog is
                        // dismissed and the form stays hidden.
                        GetProfileResponse base = VGsonParser.parse(response, GetProfileResponse.class);

                        if (base != null) {
                            if (VGsonParser.checkResult(base)) {
                                // 정상적으로 조회되었을 경우에만 데이터 셋팅
                                CommonUtils.logDebug(LOG_TAG, "프로필 조회");
                                CommonUtils.logDebug("response", response.toString());

                                // The parsed profile is kept for the birthdayChangeYn check in
                                // validateBirthday.
                                profile = base.resultData.profileInfo;
                                if (base.resultData.profileInfo == null) {
                                    CommonUtils.logDebug(LOG_TAG, "profileInfo is NULL");
                                }

                                // The labels below are read back from LoginInfo after setProfile.
                                // The String fields that saveProfile sends come from the decrypted
                                // response.
                                LoginInfo.getInstance().setProfile(base.resultData.profileInfo);

                                // 비밀번호 영역 : 소셜 로그인이면 미노출
                                if ("EMAIL".equalsIgnoreCase(LoginInfo.getInstance().joinType)) {
                                    passwordArea.setVisibility(View.VISIBLE);
                                } else {
                                    passwordArea.setVisibility(View.GONE);
                                }

                                // The first thumbnail URL is loaded into the photo view. Without
                                // thumbnails, thumbnailUrl becomes empty and the view keeps its
                                // current image.
                                if (LoginInfo.getInstance().thumbnails != null && LoginInfo.getInstance().thumbnails.size() > 0) {
                                    PublicFunction.loadImage(photoView, LoginInfo.getInstance().thumbnails.get(0).attachUrl);
                                    thumbnailUrl = base.resultData.profileInfo.thumbnails.get(0).attachUrl;
                                } else {
                                    thumbnailUrl = "";
                                }

                                // newEmail starts equal to userEmail, so onSaveClicked only asks
                                // for confirmation after the address is actually edited.
                                userNo = base.resultData.profileInfo.uno;
                                userName = CryptoUtils.decrypt(base.resultData.profileInfo.name);
                                userEmail = CryptoUtils.decrypt(base.resultData.profileInfo.email);
                                newEmail = userEmail;
                                userBirthday = CryptoUtils.decrypt(base.resultData.profileInfo.birthday);
                                countryCode = base.resultData.profileInfo.countryLocale.code; // 회원설정에서 사용하기 위함
								mobileNo = CryptoUtils.decrypt(base.resultData.profileInfo.mobileNo);
								phoneLocale = base.resultData.profileInfo.phoneLocale.code;
                                userGender = CryptoUtils.decrypt(base.resultData.profileInfo.gender);
                                countryName = base.resultData.profileInfo.countryLocale.name; // 회원설정에서 표시를 위함
								
                                // 생년월일 (yyyyMMdd -> yyyy.MM.dd)
                                StringBuffer birthBuffer = new StringBuffer(LoginInfo.getInstance().birthday);
                                // The stored birthday must have at least 7 characters for these
                                // inserts. Each insert shifts the later ones, so with the letters
                                // abcdefgh as digits the buffer becomes abcd.ef.gh.
                                birthBuffer.insert(4, ".");
                                birthBuffer.insert(7, ".");
                                rawEmail = LoginInfo.getInstance().email;
								
								// 닉네임
                                nameText.setText(LoginInfo.getInstance().name);
                                nameInput.setText(LoginInfo.getInstance().name);
								
                                // 이메일
                                emailText.setText(maskEmail(LoginInfo.getInstance().email));
                                emailInput.setText(LoginInfo.getInstance().email);
								// rawBirthday is taken before the masking below, because replace
								// changes birthBuffer in place.
								rawBirthday = birthBuffer.toString();
								
								// Masks positions 2 to 3 and the last two characters. Continuing
								// the example, abcd.ef.gh is displayed as ab**.ef.**.
								StringBuilder modifiedBirthday = new StringBuilder(birthBuffer.replace(2, 4, "**").toString());
								modifiedBirthday = modifiedBirthday.replace(modifiedBirthday.length() - 2, modifiedBirthday.length(), "**");
                                birthText.setText(modifiedBirthday);
								
								// Any gender other than MAN, empty included, is shown with the
								// female label.
								if ("MAN".equalsIgnoreCase(LoginInfo.getInstance().gender)) {
                                    genderText.setText(getString(R.string.sign_up_male));
                                } else {
                                    genderText.setText(getString(R.string.sign_up_female));
                                }

                                locationText.setText(LoginInfo.getInstance().countryLocale.name);
								
                                // An absent or empty number shows the none label instead of
                                // calling maskPhone.
                                if (mobileNo != null && !"".equals(mobileNo)) {
                                    phoneText.setText(maskPhone(mobileNo));
                                } else {
                                    phoneText.setText(getString(R.string.editing_txtbtn_none));
                                }
								
								// Showing the form and hiding the error view here undoes any
								// earlier failed save that left the error view visible.
								scrollView.setVisibility(View.VISIBLE);
								networkErrorView.setVisibility(View.GONE);
                            } else {
                                // On a result error the form is still shown, with the server
                                // message in an alert.
                                photoView.setImageURI(Uri.parse(""));
								scrollView.setVisibility(View.VISIBLE);
								networkErrorView.setVisibility(View.GONE);
								
								CommonUtils.logDebug(LOG_TAG, "프로필 조회 에러 : " + base.code + ", " + base.message);
                                DialogHelper.showAlert(AccountActivity.this, "", base.message, getString(R.string.alert_ok), null);
                            }

                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        super.onSuccess(response);
                    }

                    @Override
                    public void onError(String response) {
                        // A transport error closes the screen once the user taps the alert.
                        DialogHelper.showAlert(AccountActivity.this, "", response, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        CommonUtils.logDebug(LOG_TAG, "프로필 조회 에러 : " + response);
                        super.onError(response);
                    }
                }
        );
    }

    public String maskEmail(String email) {
        String[] anchor = email.split("@");
        StringBuffer mailString = new StringBuffer(email);
        mailString.replace(Math.max(0, anchor[0].length() - 3), anchor[0].length(), "***");
        return mailString.toString();
    }

    public String maskPhone(String phone) {
        // Replaces characters 6 to 8 with ***. For example, 0101234567 becomes 010123***7. The
        // number must have at least six characters, since StringBuffer.replace throws when the
        // start is past the end.
        StringBuffer phoneString = new StringBuffer(phone);
        phoneString.replace(6, 9, "***");
        return phoneString.toString();
    }

    /**
     * Uploads every edited field in one multipart request, after logging the values it will send.
     */
    private void saveProfile() {
        CommonUtils.logDebug(LOG_TAG, "userInfo : " + userNo + ", "
                + userEmail + ", " + userName + ", " + userBirthday + ", " + userGender
                + ", " + countryCode + ", " + imagePath);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

		// From here on the retry button re-runs the save, whatever the onClick switch would have
		// done.
		errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        CommonUtils.logDebug("multipart", "start");
        try {
            MultipartRequest multi = new MultipartRequest(this, "https://api.service.example/api/v1/user/setProfileInfo", "UTF-8");
            // 사진 파일이 있을 경우에만 파일 전송
            if (imagePath != null) {
                multi.setFile("profileImg", new File(imagePath));
            }

            // Name, email, gender and birthday are encrypted with CryptoUtils, while uno and
            // countryLocale are sent as they are. userBirthday is in yyyyMMdd form.
            multi.addParam("uno", userNo);
            multi.addParam("email", CryptoUtils.encrypt(userEmail)); // 이메일
            multi.addParam("name", CryptoUtils.encrypt(userName)); // 실제이름
            multi.addParam("gender", CryptoUtils.encrypt(userGender)); // 성별
            multi.addParam("countryLocale", countryCode); // 사용자의 위치
            multi.addParam("birthday", CryptoUtils.encrypt(userBirthday)); // yyyyMMdd
            // phoneLocale이 없으면 국가 코드로 대체
            if (phoneLocale == null || "".equals(phoneLocale)) {
                multi.addParam("phoneLocale", countryCode);
            } else {
                multi.addParam("phoneLocale", phoneLocale);
            }
            // 전화번호가 null이 아닐 경우에만 파라미터에 추가한다
            if (mobileNo != null && !"".equals(mobileNo)) {
            	multi.addParam("mobileNo", CryptoUtils.encrypt(mobileNo));
            }

            multi.start(new HttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
					CommonUtils.logDebug("성공", response.toString());
                    // Three outcomes: a result that passes checkResult stores the new profile and
                    // closes the screen; result code 4091 signs the member out; any other result
                    // shows the server message and keeps the screen open.
                    ProfileInfoResponse base = VGsonParser.parse(response, ProfileInfoResponse.class);
                    
					if (base != null) {
                        if (VGsonParser.checkResult(base)) {
                            CommonUtils.logDebug(LOG_TAG, "프로필 설정 성공");
                            // 데이터 갱신
                            LoginInfo.getInstance().setProfile(base.resultData.profileInfo);

                            finish();
                        }else if ("4091".equals(base.code)){
                            // 로그인 정보 초기화 및 자동 로그인 해제
                            LoginInfo.clear();
                            // The login is cleared, the member logged out and auto login turned
                            // off before the home fragment is shown and this screen finishes.
                            LoginInfo.getInstance().logout();
                            AppConfig.getInstance().setAutoLogin(false);
                            
                            FragmentStackManager.INSTANCE.showFragment(MainHomeFragment.class, null, false);
                            finish();
                        } else {
                            DialogHelper.showAlert(AccountActivity.this, "", base.message, getString(R.string.alert_ok), null);
                        }

                    }
                    // Runs for every parsed or unparsed response, so the loading dialog goes away
                    // and the form is visible again even after a failed result.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    networkErrorView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    super.onSuccess(response);
                }

                @Override
                public void onError(String response) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    // A transport failure swaps the form for the network error view. Its retry
                    // button now calls saveProfile.
                    networkErrorView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    CommonUtils.logDebug(LOG_TAG, "FAIL" + response);
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a year, month and day dialog prefilled from rawBirthday. It checks input as it is
     * typed and commits a valid date to rawBirthday, the masked label and userBirthday.
     */
    private void showBirthdayDialog() {
        // 생년월일 커스텀 다이얼로그
        final View birthdayView = getLayoutInflater().inflate(R.layout.dialog_birthday, null);
        // 다이얼로그 셋팅
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.settings_account_birthday));
        builder.setView(birthdayView);

        final EditText yearEdit = (EditText) birthdayView.findViewById(R.id.dialog_birthday_year);
        final EditText monthEdit = (EditText) birthdayView.findViewById(R.id.dialog_birthday_month);
        final EditText dayEdit = (EditText) birthdayView.findViewById(R.id.dialog_birthday_day);

        // (기존 생일 데이터 파싱 작업)
        int[] births = new int[]{0, 0, 0};
        // Prefilling relies on rawBirthday holding three dot-separated numbers whenever the label
        // is not empty. Zero parts leave their field blank.
        if (birthText.getText().length() != 0) {
            StringTokenizer tokenizer = new StringTokenizer(rawBirthday, ".");
            for (int i = 0; i < 3; i++) {
                births[i] = Integer.valueOf(tokenizer.nextToken()).intValue();
            }

            if (births[0] != 0)
                yearEdit.setText(String.format("%04d", births[0]));
            if (births[1] != 0)
                monthEdit.setText(String.format("%02d", births[1]));
            if (births[2] != 0)
                dayEdit.setText(String.format("%02d", births[2]));
        }

        // The fields now hold either nothing or the stored valid date, so the state left by an
        // earlier dialog does not apply.
        birthdayDialogValid = true;

        // The empty listener only makes the builder create the positive button. Its real handler
        // is set after show().
        builder.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 확인 버튼 색상 설정
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_color10));
            }
        });
        dialog.show();
        // getButton returns the button only after show(). A View.OnClickListener on it replaces
        // the default handler, so the dialog stays open until dismiss is called.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 생년월일 다이얼로그의 버튼(확인) 클릭 시
                // 옳바른 생년월일을 입력하지 않은 상태면 입력 불가
                if (!birthdayDialogValid || yearEdit.getText().length() == 0 || monthEdit.getText().length() == 0 || dayEdit.getText().length() == 0) {
                    return;
                }

                int year = Integer.parseInt(yearEdit.getText().toString());
                int month = Integer.parseInt(monthEdit.getText().toString());
                int day = Integer.parseInt(dayEdit.getText().toString());

                // Pads each part, so for example 5 in the month field becomes 05 in the yyyy.MM.dd
                // string.
                String bDayStr = String.format("%04d", year) + "." + String.format("%02d", month) + "." + String.format("%02d", day);

                Calendar c = Calendar.getInstance();
                int thisYear = c.get(Calendar.YEAR);

                // 연도 체크
                if (Integer.valueOf(yearEdit.getText().toString()).intValue() <= 1900 || Integer.valueOf(yearEdit.getText().toString()).intValue() > thisYear) {
                    ToastUtil.showToast(AccountActivity.this, getString(R.string.invalid_date));
                    return;
                }

                // 18세 체크
                boolean bValid = validateBirthday(bDayStr);
                rawBirthday = bDayStr;

                // Masks the same positions as loadProfile, the last two characters first and then
                // positions 2 to 3.
                StringBuilder displayStr = new StringBuilder(bDayStr);
                displayStr = displayStr.replace(displayStr.length() - 2, displayStr.length(), "**");
                displayStr = displayStr.replace(2, 4, "**");
                birthText.setText(displayStr);

                dialog.dismiss();

                // The yyyyMMdd form, without dots, is what saveProfile encrypts and sends.
                userBirthday = String.format("%04d", year) + String.format("%02d", month) + String.format("%02d", day);
            }
        });

        // All three watchers run the same checks: every field filled, a year from 1901 to the
        // current year, and a real calendar date. They set birthdayDialogValid and show the OK
        // button in the normal or the greyed colour.
        yearEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The edited field being empty is caught first. The next three checks cover the
                // other fields.
                if (editable.toString().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                if (yearEdit.getText().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                if (monthEdit.getText().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }
                if (dayEdit.getText().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                // Integer.parseInt runs only once all three fields are non-empty.
                int year = Integer.parseInt(yearEdit.getText().toString());
                int month = Integer.parseInt(monthEdit.getText().toString());
                int day = Integer.parseInt(dayEdit.getText().toString());

                // 연도 체크
                Calendar c = Calendar.getInstance();
                int thisYear = c.get(Calendar.YEAR);
                if (Integer.valueOf(yearEdit.getText().toString()).intValue() <= 1900 || Integer.valueOf(yearEdit.getText().toString()).intValue() > thisYear) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                // Zero padding gives isValidDate the exact yyyy.MM.dd shape its strict parser
                // expects.
                if (isValidDate(String.format("%04d", year), String.format("%02d", month), String.format("%02d", day))) {
                    birthdayDialogValid = true;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_color10));
                } else {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                }
            }
        });

        // Same checks as the year watcher, triggered by month edits.
        monthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                if (yearEdit.getText().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                if (monthEdit.getText().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }
                if (dayEdit.getText().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                int year = Integer.parseInt(yearEdit.getText().toString());
                int month = Integer.parseInt(monthEdit.getText().toString());
                int day = Integer.parseInt(dayEdit.getText().toString());

                // 연도 체크
                Calendar c = Calendar.getInstance();
                int thisYear = c.get(Calendar.YEAR);
                if (Integer.valueOf(yearEdit.getText().toString()).intValue() <= 1900 || Integer.valueOf(yearEdit.getText().toString()).intValue() > thisYear) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                if (isValidDate(String.format("%04d", year), String.format("%02d", month), String.format("%02d", day))) {
                    birthdayDialogValid = true;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_color10));
                } else {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                }
            }
        });

        // Same checks as the year watcher, triggered by day edits.
        dayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                if (yearEdit.getText().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                if (monthEdit.getText().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }
                if (dayEdit.getText().length() == 0) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                int year = Integer.parseInt(yearEdit.getText().toString());
                int month = Integer.parseInt(monthEdit.getText().toString());
                int day = Integer.parseInt(dayEdit.getText().toString());

                // 연도 체크
                Calendar c = Calendar.getInstance();
                int thisYear = c.get(Calendar.YEAR);
                if (Integer.valueOf(yearEdit.getText().toString()).intValue() <= 1900 || Integer.valueOf(yearEdit.getText().toString()).intValue() > thisYear) {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                    return;
                }

                if (isValidDate(String.format("%04d", year), String.format("%02d", month), String.format("%02d", day))) {
                    birthdayDialogValid = true;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_color10));
                } else {
                    birthdayDialogValid = false;
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.color_33000000));
                }
            }
        });
    }

    /**
     * Offers camera, gallery or cancel. Each item checks its own permission and either starts its
     * intent or asks first, with the request's result resuming the same intent in
     * onRequestPermissionsResult. Choosing cancel matches no case, and the list closes on the tap.
     */
    private Dialog showPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final CharSequence[] items = {getString(R.string.account_take_photo), getString(R.string.account_select_from_library), getString(R.string.alert_cancel)};
        // set alert dialog and list view
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 사진 촬영
                        // A denied camera permission shows an explanation first. Only ACCEPT sends
                        // the request, under PERMISSION_CAMERA.
                        if (ContextCompat.checkSelfPermission(AccountActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                            DialogHelper.showConfirm(AccountActivity.this,
                                    getString(R.string.camera_permission_title),
                                    getString(R.string.permission_request),
                                    "ACCEPT", "DECLINE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String[] permissions = {Manifest.permission.CAMERA};
                                            ActivityCompat.requestPermissions(AccountActivity.this, permissions, PERMISSION_CAMERA);
                                        }
                                    }, null);
                        } else {
                            // A new temp name per capture. The result handler reads the capture
                            // back under this same name.
                            tempImageName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            CommonUtils.logDebug("make file", tempImageName);
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri(tempImageName));
                            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                        }
                        break;
                    case 1: // 앨범에서 선택
                        // Gallery access needs read permission. After ACCEPT the request goes out
                        // under PERMISSION_PICK_IMAGE.
                        if (ContextCompat.checkSelfPermission(AccountActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            DialogHelper.showConfirm(AccountActivity.this,
                                    getString(R.string.library_permission_title),
                                    getString(R.string.library_permission_request),
                                    "ACCEPT", "DECLINE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                                            ActivityCompat.requestPermissions(AccountActivity.this, permissions, PERMISSION_PICK_IMAGE);
                                        }
                                    }, null);
                        } else {
                            // The picked image is later copied into a file with this name, in
                            // onActivityResult under REQUEST_PICK_IMAGE.
                            tempImageName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            intent = new Intent(Intent.ACTION_PICK);
                            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                            startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        }
                        break;
                }

            }
        });

        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * The save button is enabled only while all three flags are true.
     */
    private void updateSaveButton() {
        if (nameValid && birthdayValid && emailValid) {
            titleArea.setTextBtnEnabled(true);
        } else {
            titleArea.setTextBtnEnabled(false);
        }
    }

    private void onSaveClicked() {
		// Name and email are checked again here, while birthdayValid keeps the value from the last
		// birthday commit.
		validateName();
        validateEmail();

		// When any flag is false nothing is saved, and the validators have already shown their
		// errors.
		if (nameValid && birthdayValid && emailValid) {
            // 기존 이메일 주소와 비교
            if (!userEmail.equals(newEmail)) { // 기존 값이랑 다를경우
                DialogHelper.showConfirm(this,
                        "",
                        getString(R.string.email_edit_confirm_message),
                        getString(R.string.email_edit_confirm_done),
                        getString(R.string.email_edit_confirm_again_input),
                        new DialogInterface.OnClickListener() { // 이메일 주소 변경 확인 click
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The edited address is adopted only after confirmation.
                                // saveProfile runs once the member closes the following alert.
                                userEmail = newEmail;

								String dialogMessage =
										String.format(getResources().getString(R.string.email_edit_complete_message),
												emailInput.getText().toString());

								DialogHelper.showAlert(AccountActivity.this,
										"",
										dialogMessage,
										getString(R.string.email_edit_confirm_done),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												saveProfile();
											}
										});
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The cancel choice reopens the email editor so the member can
                                // type again. Nothing is saved.
                                emailText.setVisibility(View.GONE);
                                emailInput.setVisibility(View.VISIBLE);
                                emailInput.requestFocus();

                                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                mgr.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);

                                CommonUtils.logDebug("AccountActivity", "again input....");
                            }
                        });
                return;
            } else {
                saveProfile();
            }

        }
    }

	/**
	 * Reacts to the relogin_success and relogin_failed broadcasts registered in onStart. Success
	 * reloads the profile, failure closes the screen, and other actions are ignored.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CommonUtils.logInfo("AccountActivity", "[BroadcastReceiver] ============================");
            CommonUtils.logInfo("AccountActivity", "action: " + action);

            if (action.equalsIgnoreCase("relogin_success")) {
                // 로그인 성공시에만 프로필 리로드
                loadProfile();
            } else if (action.equalsIgnoreCase("relogin_failed")) {
                // 자동로그인 실패하면 종료
                finish();
            }
        }
    };

    /**
     * 입력 중인 포커스를 삭제해준다.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Hiding the keyboard also clears focus, which commits an open inline edit through
        // onFocusChange before the screen goes to the background.
        hideKeyboard();
    }

    /**
     * Hide virtual keyboard if a view is currently focused
     */
    private void hideKeyboard(){
        // clearFocus on the focused input runs its lost-focus branch in onFocusChange.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            getCurrentFocus().clearFocus();
        }
    }

    /* Permission check methods */
    private boolean hasPermissions(String[] permissions) {
        // Returns false at the first permission that is not granted. Below Android M the loop
        // checks nothing, so true is returned. If the package lookup fails, targetSdkVersion stays
        // 0 and PermissionChecker is used.
        int targetSdkVersion = 0;

        try {
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        for (String perm : permissions) {
            // ContextCompat is used when the app targets M or later, PermissionChecker otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    CommonUtils.logDebug("Permissions", perm + "  " + ContextCompat.checkSelfPermission(this, perm));
                    if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }

                } else {
                    CommonUtils.logDebug("Permissions", perm + "  " + PermissionChecker.checkSelfPermission(this, perm));
                    if (PermissionChecker.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                        return false;

                    }
                }
            }
        }

        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestAppPermissions(final String[] requestedPermissions,
                                       final int stringId) {
        // Activity.requestPermissions exists only from API 23. It is reached only after
        // hasPermissions returned false, which happens only on M or later. The second argument is
        // the request code echoed back to onRequestPermissionsResult.
        requestPermissions(requestedPermissions, stringId);
    }
}
