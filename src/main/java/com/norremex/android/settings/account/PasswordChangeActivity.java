/*
 * Lets a signed-in user replace their password. Three masked fields are checked locally by
 * validateInput, and only when every rule passes does submitPasswordChange post the current and
 * new passwords, run through CryptoUtils, along with the user number from LoginInfo. onCreate
 * binds the views and reads the account email from the launching Intent, then relogin wires the
 * listeners; the email feeds validation's ID check. Focus handling and validation share the three
 * fields' backgrounds and error labels, and the field that last gained focus is remembered for the
 * show-password toggle. A successful reply stores any new user token, shows the result area and
 * closes the screen three seconds later.
 */
package com.norremex.android.settings.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AppConfig;
import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.PasswordResetResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * The activity is the click and focus listener for its own views, so onClick and onFocusChange
 * dispatch on the view id.
 */
public class PasswordChangeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Set by onFocusChange whenever one of the three inputs gains focus; the visibility toggle
     * uses it to move the caret to the end of that field.
     */
    private EditText focusedEditText;
    // UI references.
    private ComponentTitleArea titleArea;
    private RelativeLayout currentPasswordArea;
    private LinearLayout newPasswordArea, newPasswordAgainArea, passwordChangeArea, completeArea;

    private TextView currentPasswordErrorMessage, newPasswordErrorMessage,newPasswordAgainErrorMessage;
    private EditText currentPasswordInput, newPasswordInput, newPasswordAgainInput;
    private ImageView currentPasswordViewImg;
    private FrameLayout btnFrame;
    private LinearLayout resultArea;
    /**
     * email comes from the "email" Intent extra and is used only for the four-letter ID check.
     * currentPassword and newPassword are captured from the inputs when the change button is
     * pressed, and they are what submitPasswordChange sends.
     */
    private String email, currentPassword, newPassword;
    private View networkErrorView;
    private FrameLayout networkErrorBtnFrame;

    private LoadingDialog loadingDialog;
    private final String tag = "PasswordChangeActivity";
    /**
     * True while the three fields mask their text; flipped by the eye icon, which switches all
     * three fields together.
     */
    private boolean passwordHidden = true;
    private HttpRequest apiRequest = null;
    /**
     * Length of the new password after its latest edit, updated by the new-password watcher.
     */
    int inputLength = 0;
    boolean passwordChanged = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_change);
        titleArea = (ComponentTitleArea) findViewById(R.id.password_change_title_area);
        passwordChangeArea = (LinearLayout) findViewById(R.id.password_change_area);
        currentPasswordInput = (EditText) findViewById(R.id.current_password_input);
        newPasswordInput = (EditText) findViewById(R.id.new_password_input);
        newPasswordAgainInput = (EditText) findViewById(R.id.new_password_again_input);
        currentPasswordArea = (RelativeLayout) findViewById(R.id.current_password_area);
        newPasswordAgainArea = (LinearLayout) findViewById(R.id.new_password_again_area);
        newPasswordArea = (LinearLayout) findViewById(R.id.new_password_area);
        currentPasswordErrorMessage = (TextView) findViewById(R.id.current_password_change_error_message);
        newPasswordErrorMessage = (TextView) findViewById(R.id.new_password_change_error_message);
        newPasswordAgainErrorMessage = (TextView) findViewById(R.id.new_password_again_change_error_message);
        currentPasswordViewImg = (ImageView) findViewById(R.id.current_password_view_img);
        completeArea = (LinearLayout) findViewById(R.id.password_change_complete_area);
        btnFrame = (FrameLayout) findViewById(R.id.password_change_btn_frame);

        networkErrorView = findViewById(R.id.password_change_network_error_view);
        networkErrorBtnFrame = (FrameLayout) networkErrorView.findViewById(R.id.network_error_btn_frame);
        networkErrorView.setVisibility(View.GONE);

        resultArea = (LinearLayout)findViewById(R.id.password_change_result_area);

        Intent resultIntent = getIntent();
        email = resultIntent.getStringExtra("email");

        relogin();
    }

    /**
     * Wires listeners and input styling. It is called from onCreate after every view reference is
     * bound, since it dereferences them all.
     */
    public void relogin() {
        currentPasswordViewImg.setOnClickListener(this);
        btnFrame.setOnClickListener(this);

        currentPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // The eye icon appears only while the current password field has text, so an empty
                // field shows no toggle.
                if (s.toString().equals("")) {
                    currentPasswordViewImg.setVisibility(View.GONE);
                } else {
                    currentPasswordViewImg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                try {
                    // Encodes the text as UTF-8 and discards the bytes; the catch only prints the
                    // stack trace, and the length goes to the debug log.
                    s.toString().getBytes("UTF-8");
                    CommonUtils.logDebug("입력한 글자 : ", String.valueOf(s.length()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                inputLength = s.length();
            }
        });


        currentPasswordInput.setOnFocusChangeListener(this);
        newPasswordInput.setOnFocusChangeListener(this);
        newPasswordAgainInput.setOnFocusChangeListener(this);
        networkErrorBtnFrame.setOnClickListener(this);

        // Each field gets the default typeface and a fresh PasswordTransformationMethod, so all
        // three start masked, matching passwordHidden's initial true.
        currentPasswordInput.setTypeface(Typeface.DEFAULT);
        currentPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
        newPasswordInput.setTypeface(Typeface.DEFAULT);
        newPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
        newPasswordAgainInput.setTypeface(Typeface.DEFAULT);
        newPasswordAgainInput.setTransformationMethod(new PasswordTransformationMethod());

        // Raises the title area above its siblings in the parent so it draws on top of them.
        titleArea.bringToFront();

        PublicFunction.attachPressEffect(btnFrame);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_password_view_img:
                // HideReturnsTransformationMethod shows the text plainly while
                // PasswordTransformationMethod masks it; the icon background swaps to match the
                // new state.
                if (passwordHidden) {
                    currentPasswordViewImg.setBackgroundResource(R.drawable.btn_textfield_view);
                    currentPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPasswordAgainInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordHidden = false;
                } else {
                    currentPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPasswordAgainInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    currentPasswordViewImg.setBackgroundResource(R.drawable.btn_textfield_not_view);
                    passwordHidden = true;
                }
                // After the transformation change, the caret of the field that last held focus is
                // placed at the end of its text.
                focusedEditText.setSelection(focusedEditText.length());
                break;
            case R.id.password_change_btn_frame:
                // Clearing focus first lets onFocusChange reset the backgrounds to unfocused
                // before validateInput runs, so the error background validation may set is not
                // overwritten by a later focus-loss callback.
                currentPasswordInput.clearFocus();
                newPasswordInput.clearFocus();
                newPasswordAgainInput.clearFocus();
                // These captured values, not the live field text, are what the request sends.
                currentPassword = currentPasswordInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                // Hides the soft keyboard using the pressed view's window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (validateInput() == true) { //계정 변경 API
                    submitPasswordChange();
                }
                break;
            case R.id.network_error_btn_frame:  //네트워크 에러 시 버튼
                // A retry re-runs validation on the current field text but submits the
                // currentPassword and newPassword captured at the last press of the change button.
                if (validateInput() == true) {
                    submitPasswordChange();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus, that field becomes the only one with the focused background and its
        // own error label is hidden; the other fields' error labels stay as they were.
        if (hasFocus == true) {
            //현재 Focus 된 EditText의 참조값 복사
            focusedEditText = (EditText) v;

            switch (v.getId()) {
                case R.id.current_password_input:
                    CommonUtils.logDebug("current", "focused");
                    currentPasswordInput.setBackgroundResource(R.drawable.edittext_focused);
                    newPasswordInput.setBackgroundResource(R.drawable.edittext_no_focused);
                    newPasswordAgainInput.setBackgroundResource(R.drawable.edittext_no_focused);
                    currentPasswordErrorMessage.setVisibility(View.GONE);
                    break;
                case R.id.new_password_input:
                    CommonUtils.logDebug("newpassword", "focused");
                    newPasswordInput.setBackgroundResource(R.drawable.edittext_focused);
                    currentPasswordInput.setBackgroundResource(R.drawable.edittext_no_focused);
                    newPasswordAgainInput.setBackgroundResource(R.drawable.edittext_no_focused);
                    newPasswordErrorMessage.setVisibility(View.GONE);
                    break;
                case R.id.new_password_again_input:
                    CommonUtils.logDebug("again", "focused");
                    newPasswordAgainInput.setBackgroundResource(R.drawable.edittext_focused);
                    currentPasswordInput.setBackgroundResource(R.drawable.edittext_no_focused);
                    newPasswordInput.setBackgroundResource(R.drawable.edittext_no_focused);
                    newPasswordAgainErrorMessage.setVisibility(View.GONE);
                    break;
            }
        } else {
            // On losing focus only that field's background is reset; error labels are left alone.
            switch (v.getId()) {
                case R.id.current_password_input:
                    currentPasswordInput.setBackgroundResource(R.drawable.edittext_no_focused);
                    break;
                case R.id.new_password_input:
                    newPasswordInput.setBackgroundResource(R.drawable.edittext_no_focused);
                    break;
                case R.id.new_password_again_input:
                    newPasswordAgainInput.setBackgroundResource(R.drawable.edittext_no_focused);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one message under
     * the offending field and giving it the error background; returns true only when every check
     * passes. The order is: current empty, new empty, confirmation empty, new and confirmation
     * differ, new length outside 10 to 16, four letters of the email ID inside the password,
     * missing letter or digit, disallowed characters, and finally runs of repeated or ascending
     * characters.
     */
    private boolean validateInput() {
        boolean validate = false;
        if (currentPasswordInput.getText().toString().length()==0) {
            currentPasswordErrorMessage.setText(R.string.current_password_empty_text);
            currentPasswordErrorMessage.setVisibility(View.VISIBLE);
            currentPasswordInput.setBackgroundResource(R.drawable.edittext_error);
        } else if (newPasswordInput.getText().toString().length()==0) {
            newPasswordErrorMessage.setText(R.string.no_input_new_password_empty_text);
            newPasswordErrorMessage.setVisibility(View.VISIBLE);
            newPasswordInput.setBackgroundResource(R.drawable.edittext_error);
        } else if (newPasswordAgainInput.getText().toString().length()==0) {
            newPasswordAgainErrorMessage.setText(R.string.no_input_new_password_again_empty_text);
            newPasswordAgainErrorMessage.setVisibility(View.VISIBLE);
            newPasswordAgainInput.setBackgroundResource(R.drawable.edittext_error);
        } else if (!(newPasswordInput.getText().toString().equals(newPasswordAgainInput.getText().toString()))) {
            newPasswordErrorMessage.setText(R.string.no_match_new_password_wrong_text);
            newPasswordErrorMessage.setVisibility(View.VISIBLE);
            newPasswordInput.setBackgroundResource(R.drawable.edittext_error);
        } else if (newPasswordInput.getText().toString().length() < 10 || newPasswordInput.getText().toString().length() > 16) { //10-16자
            newPasswordErrorMessage.setText(R.string.password_input_cnt_wrong_text);
            newPasswordErrorMessage.setVisibility(View.VISIBLE);
            newPasswordInput.setBackgroundResource(R.drawable.edittext_error);
        } else { //4자 연속
            try {
                // The ID is the text before the first '@', or the whole email when it has none.
                // Each 4-character window of the ID is searched for in the password. For the ID
                // "abcdef" the windows are abcd, bcde and cdef, so s runs from 0 to 2. An ID of 3
                // or fewer characters skips this check.
                final String checkId = email.split("@")[0];
                final String checkPassword = newPasswordInput.getText().toString();

                if(checkId.length()>3) {
                    for (int s = 0; s < checkId.length() - 3; s++){
                        if(checkPassword.contains(checkId.substring(s,s+4))){
                            newPasswordErrorMessage.setText(R.string.password_input_4letter_in_id);
                            newPasswordErrorMessage.setVisibility(View.VISIBLE);
                            newPasswordInput.setBackgroundResource(R.drawable.edittext_error);
                            return validate;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lookaheads require at least one ASCII letter and at least one digit, each
            // appearing before any whitespace, and the final character must be non-whitespace;
            // failing this shows the password-condition message.
            Pattern validationRegex = Pattern.compile("^((?=\\S*?[a-zA-Z])(?=\\S*?[0-9])([!\\\"#$%&'()*+,\\-.\\/:;<=>?@\\[＼\\]^_`{|}~\\\\]?).{0,})\\S$"); //영문 숫자 필수 검사
            if (validationRegex.matcher(newPasswordInput.getText().toString()).matches()) { //해당 정규식과 매칭되면 true
                // Allows only ASCII letters, digits and the listed punctuation, so any other
                // character, including a space, fails with the special-character message.
                Pattern commonRegex = Pattern.compile("^([a-zA-Z0-9!\\\"#$%&'()*+,\\-.\\/:;<=>?@\\[＼\\]^_`{|}~\\\\]){0,}$"); //영문, 숫자, 특수문자만 허용 검사
                if(commonRegex.matcher(newPasswordInput.getText().toString()).matches()) { //해당 정규식과 매칭되면 true
                    char password[] = newPasswordInput.getText().toString().toCharArray();
                    int sameCharCnt = 0;
                    int increaseCharNum = 0;
                    int a = 0;
                    // Walks adjacent pairs by char difference. A difference of 0 extends a run of
                    // equal chars, 1 extends an ascending run, and anything else resets both; each
                    // kind of step also resets the other counter. Three steps mean four chars, so
                    // "aaaa" or "1234" fails while "aaa" or "123" passes. For "xx1234" the count
                    // reaches three at the last pair. A descending run such as "4321" gives -1 and
                    // passes.
                    for(int i = 0; i<password.length -1; i++) {
                        a = password[i+1] - password[i];
                        if (a == 0) {
                            sameCharCnt++;
                            increaseCharNum = 0;
                            if(sameCharCnt >= 3) {
                                newPasswordErrorMessage.setText(R.string.sign_up_error_password_not_safe);
                                newPasswordErrorMessage.setVisibility(View.VISIBLE);
                                newPasswordInput.setBackgroundResource(R.drawable.edittext_error);
                                break;
                            }
                        } else if(a == 1){
                            increaseCharNum++;
                            sameCharCnt = 0;
                            if(increaseCharNum >= 3) {
                                newPasswordErrorMessage.setText(R.string.sign_up_error_password_not_safe);
                                newPasswordErrorMessage.setVisibility(View.VISIBLE);
                                newPasswordInput.setBackgroundResource(R.drawable.edittext_error);
                                break;
                            }
                        } else {
                            sameCharCnt = 0;
                            increaseCharNum = 0;
                        }

                    }
                    // Reached when the loop ends or breaks. A break leaves its counter at 3, so
                    // this test both detects a clean pass and keeps the error shown after a break.
                    if(sameCharCnt < 3 && increaseCharNum < 3) {
                        newPasswordErrorMessage.setVisibility(View.GONE);
                        validate = true;
                    }
                } else {
                    newPasswordErrorMessage.setText(getString(R.string.password_error_message_special_character));
                    newPasswordErrorMessage.setVisibility(View.VISIBLE);
                    newPasswordInput.setBackgroundResource(R.drawable.edittext_error);
                }
            } else {
                newPasswordErrorMessage.setText(R.string.sign_up_error_password_condition);
                newPasswordErrorMessage.setVisibility(View.VISIBLE);
                newPasswordInput.setBackgroundResource(R.drawable.edittext_error);
            }
        }

        return validate;
    }

    /**
     * Shows a loading dialog and posts the user number from LoginInfo, the current password
     * through CryptoUtils.sha256Hex and the new password through CryptoUtils.encrypt; the handler
     * callbacks update the screen and dismiss the dialog.
     */
    private void submitPasswordChange(){
        loadingDialog = new LoadingDialog(PasswordChangeActivity.this);
        loadingDialog.show();

        CommonUtils.logDebug("데이터 확인", LoginInfo.getInstance().uno);

        apiRequest = new HttpRequest(this);
        apiRequest.addParam("uno", LoginInfo.getInstance().uno);
        apiRequest.addParam("password", CryptoUtils.sha256Hex(currentPassword));
        apiRequest.addParam("newPassword", CryptoUtils.encrypt(newPassword));

        apiRequest.start("https://api.service.example/api/v1/password/reset", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                PasswordResetResponse result = VGsonParser.parse(response, PasswordResetResponse.class);

                // A null parse result skips both branches, so only the loading dialog is dismissed
                // and the form stays as it was.
                if (result != null) {
                    if (VGsonParser.checkResult(result) == true) {
                        networkErrorView.setVisibility(View.GONE);
                        currentPasswordErrorMessage.setVisibility(View.GONE);
                        newPasswordErrorMessage.setVisibility(View.GONE);
                        newPasswordAgainErrorMessage.setVisibility(View.GONE);
                        // Detaching the button's listener stops a second submission during the
                        // three-second wait before finish.
                        btnFrame.setOnClickListener(null);

                        // The stored user token is replaced only when the reply carries a
                        // non-empty one.
                        if (result.resultData.userToken != null && !TextUtils.isEmpty(result.resultData.userToken)) {
                            AppConfig.getInstance().setUserToken(result.resultData.userToken);
                        }

                        //비밀번호 변경 결과 화면 보여주는 곳.
                        resultArea.setVisibility(View.VISIBLE);

                        //비밀번호 변경 완료되면 3초 후에 뒤로 이동
                        Handler handler = new Handler();    // Offset 시간 적용을 위한 핸들러 사용
                        // Closes the activity 3000 ms after success, so the result area stays
                        // visible for that long.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 3000);    // 3000 Offset 시간 만큼 postDelayed 발생
                    } else {
                        // A reply that fails checkResult shows the server message in an alert and
                        // keeps the form visible for another try.
                        CommonUtils.logDebug(tag, "패스워드 변경 에러 : " + result.code + ", " + result.message);
                        networkErrorView.setVisibility(View.GONE);
                        passwordChangeArea.setVisibility(View.VISIBLE);
                        DialogHelper.showAlert(PasswordChangeActivity.this, "", result.message, getString(R.string.alert_ok), null);
                    }
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                super.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                CommonUtils.logDebug(tag, "비밀번호 변경 onFailure : " + message);

                // A transport failure swaps the form for the network error view, whose button
                // retries through onClick.
                networkErrorView.setVisibility(View.VISIBLE);
                passwordChangeArea.setVisibility(View.GONE);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                super.onError(message);
            }
        });
    }
}
