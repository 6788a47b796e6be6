/*
 * Resets the signed-in user's PIN after re-checking their account password, using two chained POST
 * requests. Tapping the OK button hashes the typed password and posts it. pinCheckCallback handles
 * that reply and, only when the server accepts it, posts the reset request, whose reply goes to
 * pinInitCallback. Both steps share one LoadingDialog: each request method shows it, and the
 * callbacks dismiss it on every outcome except a password check that succeeds, where it stays up
 * until the reset reply arrives. On success the screen closes and returns to the settings screen.
 */
package com.norremex.android.settings.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.Password;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.settings.SettingsActivity;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.StyledToastUtil;

public class PinInitActivity extends BaseActivity{
    /**
     * Log tag passed to every CommonUtils.logDebug call in this class.
     */
    private final String tag = "PinInitActivity";

    private TextView okButton;
    private EditText passwordField;
    // 요청 중 다이얼로그
    private LoadingDialog progressDialog;

    // 초기화 활성화 서버 인증 요청 콜백
    private HttpResponseHandler pinCheckCallback = new HttpResponseHandler() {
        // Handles the password-check reply. A parsed result that passes checkResult chains
        // straight into the reset request. Any other parsed result is reported or logged and
        // closes the dialog. An unparseable body, where parse returns null, only closes the dialog
        // and shows no message.
        @Override
        public void onSuccess(String response) {
            CommonUtils.logDebug(tag, "RESPONSE : " + response);
            Password pwResult = VGsonParser.parse(response, Password.class);
            if (pwResult != null) {
                if (VGsonParser.checkResult(pwResult)) {

                    //PIN 초기화 요청
                    requestPinInitialize2(pinInitCallback);
                } else {
                    // 서버 4085 에러 (비밀번호 틀림) 처리
                    if (pwResult.code.equals("4085")) {
                        // For code 4085, userInfo.failLoginCount decides the message. At 5 or more
                        // failures, for example a count of 5, the temporary_password_mail string
                        // is shown instead of the server's own message.
                        CommonUtils.logDebug(tag, "비밀번호 틀림 : " + pwResult.message);
                        if (pwResult.resultData.userInfo.failLoginCount >= 5) {
                            // 비밀번호 입력 5회 이상 메일발송 안내창 띄움
                            DialogHelper.showAlert(PinInitActivity.this, "", getString(R.string.temporary_password_mail), "", null);
                        }
                        else {
                            // 기본 에러창 출력
                            DialogHelper.showAlert(PinInitActivity.this, "", pwResult.message, "", null);
                        }
                    } else {
                        // Codes other than 4085 produce no alert, only this log line.
                        CommonUtils.logDebug(tag, "기타 에러 (" + pwResult.code + ") : " + pwResult.message);
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onSuccess(response);
        }

        @Override
        public void onError(String error) {
            // On a transport or request failure, the raw error text is shown to the user as-is.
            CommonUtils.logDebug(tag, " 비밀번호 인증 실패: "+error);
            // 다이얼로그 취소
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            DialogHelper.showAlert(PinInitActivity.this, "", error, "", null);
            super.onError(error);
        }
    };

    // PIN 초기화 요청 콜백
    private HttpResponseHandler pinInitCallback = new HttpResponseHandler() {
        @Override
        public void onSuccess(String response) {
            // Handles the reset reply. A parsed result that fails checkResult is only logged, so
            // the user sees the dialog close with no message. The dialog is dismissed on every
            // path.
            CommonUtils.logDebug(tag, "RESPONSE : " + response);
            Password pwResult = VGsonParser.parse(response, Password.class);
            if (pwResult != null) {
                if (VGsonParser.checkResult(pwResult)) {
                    StyledToastUtil.showStyledToast(getApplicationContext(), getString(R.string.success_reset_pin));
                    // Sets the PinYn flag in the LoginInfo singleton to "N" before leaving, so
                    // later screens see the reset.
                    LoginInfo.getInstance().setPinYn("N");
                    PinInitActivity.this.finish();
                    Intent intent = new Intent(PinInitActivity.this, SettingsActivity.class);
                    // CLEAR_TOP closes the activities above an existing SettingsActivity in the
                    // task, so the PIN screens do not stay in the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    CommonUtils.logDebug(tag, "기타 에러 (" + pwResult.code + ") : " + pwResult.message);
                }
            }
            // 다이얼로그 취소
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onSuccess(response);
        }

        @Override
        public void onError(String error) {
            CommonUtils.logDebug(tag, "PIN 초기화 실패 : "+error);
            // 다이얼로그 취소
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            DialogHelper.showAlert(PinInitActivity.this, "", error, "", null);
            super.onError(error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pininit);
        okButton=(TextView) findViewById(R.id.pin_InitOkBtn);
        passwordField=(EditText) findViewById(R.id.pin_InitPassword);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is read at tap time, and an empty field is still sent, hashed like
                // any other input.
                requestPasswordCheck2(passwordField.getText().toString(), pinCheckCallback);
            }
        });
        // 요청 중 다이얼로그 생성
        if (progressDialog == null) {
            // Created once here; both request methods also create it lazily if it is still null.
            progressDialog = new LoadingDialog(PinInitActivity.this);
        }

    }

    // 초기화 활성화 서버에 비밀번호 인증 요청
    public void requestPasswordCheck2(String password, HttpResponseHandler callback) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(PinInitActivity.this);
        }
        progressDialog.show();
        CommonUtils.logDebug(tag, "requestPasswordCheck()");
        HttpRequest req = new HttpRequest(PinInitActivity.this);
        // Only the SHA-256 hex digest of the password goes into the password parameter, never the
        // typed text.
        String encPw = CryptoUtils.sha256Hex(password);
        req.addParam("password", encPw);
        String mainUrl = "https://api.service.example/api/v1/user/authPassword";
        // The reply arrives asynchronously at the given callback, which is responsible for
        // dismissing the dialog.
        req.start(mainUrl, HttpRequest.RequestMethod.SEND_POST, callback);
    }
    // PIN 초기화 서버에 요청
    public void requestPinInitialize2(HttpResponseHandler callback) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(PinInitActivity.this);
        }
        progressDialog.show();

        CommonUtils.logDebug(tag, "requestPinInitialize()");
        // No parameters are added to this request. It is called only after the password check
        // succeeds, so the dialog is normally already showing.
        HttpRequest req = new HttpRequest(PinInitActivity.this);
        String mainUrl = "https://api.service.example/api/v1/user/initializePin";
        req.start(mainUrl, HttpRequest.RequestMethod.SEND_POST, callback);
    }
}
