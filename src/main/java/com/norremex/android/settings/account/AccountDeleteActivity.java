/*
 * Runs the account withdrawal screen. On create it shows or hides the password area by the login's
 * join type and fetches the user's profit balance for display. The delete button checks that an
 * EMAIL member typed a password and that the agreement box is ticked, then asks for confirmation
 * before requestWithdrawal posts the user number (plus the SHA-256 hex of the password for EMAIL
 * members) to the leave endpoint. A successful reply sets isWithdrawn, shows the completion area
 * and clears stored login and auto-login. From then on, back navigation and the complete button
 * send the user to MainActivity instead of simply finishing.
 */
package com.norremex.android.settings.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norremex.android.AppConfig;
import com.norremex.android.BaseActivity;
import com.norremex.android.MainActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.ProfitResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;

/**
 * 회원 탈퇴 Activity
 */

public class AccountDeleteActivity extends BaseActivity implements View.OnClickListener {

	// UI
	private LinearLayout
			backButton,			// 뒤로 가기 버튼
			splitLine,			// 구분선
			completeArea,		// 회원 탈퇴 완료 후 화면
			noCompleteArea,		// 회원 탈퇴 전 화면
			passwordArea;      //비밀번호 입력 Layout
	private FrameLayout
			deleteButtonFrame, 	    // 회원 삭제 버튼 프레임
			completeButtonFrame, 	// 재가입 하기 > 완료 버튼 프레임
			networkErrorBtnFrame;   // 네트워크 오류 화면의 "재시도" 버튼 프레임

	private TextView
			passwordWrongMessage;    // 비밀번호 오류 표시 텍스트 (EMAIL 회원)
	private EditText
			passwordInput;       // 비밀번호 입력 창

	private ImageView
			passwordViewImage; // 패스워드 보기
	/**
	 * True while the password is masked; each eye-image click reads it to pick the next icon and
	 * input type, then flips it.
	 */
	private boolean
			passwordHidden = true;       // 패스워드 숨김 (눈 이미지 표시)

	private View
			networkErrorView; // 네트워크 오류 화면

	// Network
	private HttpRequest
			apiRequest = null;
	/**
	 * userNo is copied from LoginInfo in relogin and sent as "uno" by requestWithdrawal.
	 */
	private String
			userNo,
			loginType;

	private ScrollView scrollView;
	/**
	 * Shared by the profit lookup and the withdrawal request; loadProfit reuses an existing
	 * dialog, while requestWithdrawal always replaces it with a new one.
	 */
	private LoadingDialog loadingDialog;

	private TextView incomeText;  // 수익

	private CheckBox agreeCheckBox;

	private final String
			logTag = "AccountDeleteActivity";

	/**
	 * Reused by the three paths that return to MainActivity after a withdrawal.
	 */
	Intent mainIntent = null;

	/**
	 * Set only when the leave request succeeds; the back button and onBackPressed read it to
	 * choose between going to MainActivity and a plain finish.
	 */
	private boolean isWithdrawn = false; // 회원탈퇴 처리 여부

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_delete);

		backButton = (LinearLayout) findViewById(R.id.account_delete_back_btn);

		passwordViewImage = (ImageView) findViewById(R.id.account_delete_password_view_image);        //비밀번호 보기 이미지
		passwordInput = (EditText) findViewById(R.id.account_delete_input_password);            //비밀번호 입력 창
		deleteButtonFrame = (FrameLayout) findViewById(R.id.account_delete_btn_frame);      //회원 탈퇴 버튼 프레임
		completeButtonFrame = (FrameLayout) findViewById(R.id.account_del_complete_btn_frame);  //회원 탈퇴 완료 후 완료 버튼 프레임
		splitLine = (LinearLayout) findViewById(R.id.account_delete_split_line);                 //구분선
		completeArea = (LinearLayout) findViewById(R.id.account_delete_complete_area);          //회원 탈퇴 완료 후 화면
		noCompleteArea = (LinearLayout) findViewById(R.id.account_delete_no_complete_area);     //회원 탈퇴 전 화면
		passwordWrongMessage = (TextView) findViewById(R.id.password_wrong_message);            //비밀번호 오류 안내 문구(EMAIL 로그인 사용자)

		networkErrorView = this.findViewById(R.id.account_delete_network_error_view);       //네트워크 에러 화면
		networkErrorBtnFrame = (FrameLayout) networkErrorView.findViewById(R.id.network_error_btn_frame);

		passwordArea = (LinearLayout) findViewById(R.id.account_delete_password_area);
		scrollView = (ScrollView) findViewById(R.id.account_delete_scrollview);

		incomeText = (TextView)findViewById(R.id.account_delete_income);    // 수익
		agreeCheckBox = (CheckBox)findViewById(R.id.account_delete_checkbox);

		// Stays hidden until a withdrawal request fails at the network level.
		networkErrorView.setVisibility(View.GONE);

		// relogin wires the views and listeners first; loadProfit then starts the balance request,
		// which shows a loading dialog until it answers.
		relogin();
		loadProfit();
	}

	/**
	 * Sets up the screen for the current login and attaches every listener; it adds a new
	 * TextWatcher each time it runs.
	 */
	public void relogin() {

		// Only the EMAIL join type (any case) shows the password field; every other join type
		// hides it, and the withdrawal request then carries no password.
		if ("EMAIL".equalsIgnoreCase(LoginInfo.getInstance().joinType)) {
			splitLine.setVisibility(View.VISIBLE);
			passwordArea.setVisibility(View.VISIBLE);
		} else { //소셜 로그인일 경우
			splitLine.setVisibility(View.GONE);
			passwordArea.setVisibility(View.GONE);
		}

		userNo = LoginInfo.getInstance().uno;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_7f7f7f));
		}

		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The eye icon is visible only while the field has text, so an empty field has no
				// show/hide toggle.
				if (s.toString().equals("")) {
					passwordViewImage.setVisibility(View.GONE);
				} else {
					passwordViewImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Gaining focus hides any earlier wrong-password message, so the error disappears
				// as soon as the user goes back to the field.
				if (b) {
					passwordInput.setBackgroundResource(R.drawable.edittext_focused);
					passwordWrongMessage.setVisibility(View.GONE);
				} else {
					passwordInput.setBackgroundResource(R.drawable.edittext_no_focused);

				}
			}
		});

		deleteButtonFrame.setOnClickListener(this);
		passwordViewImage.setOnClickListener(this);
		completeButtonFrame.setOnClickListener(this);
		networkErrorBtnFrame.setOnClickListener(this);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in
				// the task; login data is cleared again before leaving.
				if (isWithdrawn) { // 회원탈퇴 처리된 경우 메인으로 이동
					mainIntent = new Intent(AccountDeleteActivity.this, MainActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// 로그인 정보 삭제
					LoginInfo.clear();
					LoginInfo.getInstance().clear();
					AppConfig.getInstance().setAutoLogin(false);

					startActivity(mainIntent);

				} else {
					finish();
				}
			}
		});

		passwordInput.setTypeface(Typeface.DEFAULT);
		passwordInput.setTransformationMethod(new PasswordTransformationMethod());

		PublicFunction.attachPressEffect(deleteButtonFrame);

	}

	@Override
	public void onClick(View v) {

		String input;
		switch (v.getId()) {
			//패스워드 보기 이미지 button
			case R.id.account_delete_password_view_image:
				CommonUtils.log("state", String.valueOf(passwordHidden));
				BitmapDrawable bitmapDrawable;
				if (passwordHidden) { //숨겨져 있는 상태 -> 보여주는 눈 이미지로 바꾸기
					bitmapDrawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.btn_textfield_view);
					passwordViewImage.setBackground(bitmapDrawable);
					// Plain TYPE_CLASS_TEXT shows the characters; masking them again needs both
					// the password variation and a transformation method, as set in the else
					// branch.
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
					passwordHidden = false;
				} else { //안 숨겨져 있는 상태 -> 안 보여주는 눈 이미지로 바꾸기
					bitmapDrawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.btn_textfield_not_view);
					passwordViewImage.setBackground(bitmapDrawable);
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordHidden = true;
				}
				break;

			case R.id.account_delete_btn_frame:
				// INVISIBLE rather than GONE keeps the message's layout space, so the form does
				// not shift between attempts.
				passwordWrongMessage.setVisibility(View.INVISIBLE);
				passwordInput.clearFocus();
				input = passwordInput.getText().toString();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before any check, so an error message or toast is not
				// covered by it.
				imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

				// For an EMAIL member an empty field stops here with an error; a social member
				// with an empty field goes on to the agreement check.
				if ("EMAIL".equalsIgnoreCase(LoginInfo.getInstance().joinType) && input.equals("")) { //email회원이고 비밀번호 입력을 안했을때
					passwordWrongMessage.setVisibility(View.VISIBLE);
					passwordWrongMessage.setText(R.string.no_input_password_message);
					passwordInput.setBackgroundResource(R.drawable.edittext_error);
					return;
				}
				// 회원탈퇴 동의 체크 확인
				if(!agreeCheckBox.isChecked()){
					// Only when both checks pass is the confirm dialog shown; requestWithdrawal
					// runs only from its OK callback, and cancel passes no listener.
					ToastUtil.showToast(AccountDeleteActivity.this, getString(R.string.account_delete_error_agree));
					return;
				}

				//회원 탈퇴 confirm alertDialog
				DialogHelper.showConfirm(AccountDeleteActivity.this, "",
						getString(R.string.account_delete_confirm_message),
						getString(R.string.alert_ok),
						getString(R.string.alert_cancel), (dialog, which) -> requestWithdrawal(),
						null);
				break;

			case R.id.account_del_complete_btn_frame: //회원 탈퇴 후 완료 버튼

				// Does the same cleanup and navigation as the back button does after a withdrawal.
				mainIntent = new Intent(AccountDeleteActivity.this, MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// 로그인 정보 삭제
				LoginInfo.clear();
				LoginInfo.getInstance().clear();
				AppConfig.getInstance().setAutoLogin(false);

				startActivity(mainIntent);
				break;
			case R.id.network_error_btn_frame: // 네트워크 오류 화면 > 재시도 버튼
				// Retry sends the request again with whatever the password field holds now.
				requestWithdrawal();
				break;
		}


	}

	/**
	 * 수익 조회
	 */
	private void loadProfit(){
		HttpRequest httpRequest = new HttpRequest(this);

		// The existing dialog is reused if one was already created.
		if(loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		httpRequest.addParam("uno", LoginInfo.getInstance().uno);

		httpRequest.start("https://api.service.example/api/v1/profit", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				ProfitResponse responseData = VGsonParser.parse(response, ProfitResponse.class);
				// If the reply cannot be parsed, no alert is shown; the loading dialog is still
				// dismissed below.
				if (null != responseData) {
					if (VGsonParser.checkResult(responseData)) {
						CommonUtils.log(logTag, "수익관리 조회 성공");

						showBalance(responseData.resultData.profitInfo.balance);
					} else {
						DialogHelper.showAlert(AccountDeleteActivity.this, "", responseData.message,
								getString(R.string.alert_ok), null);
					}
				}
				if(loadingDialog != null) loadingDialog.dismiss();
				super.onSuccess(response);
			}

			@Override
			public void onError(String error) {
				CommonUtils.log(logTag, "수익관리 조회 실패");
				// The alert's button closes the screen, so the user cannot withdraw without a
				// loaded balance.
				DialogHelper.showAlert(AccountDeleteActivity.this, "", error, "", (dialog, which) -> finish());
				if(loadingDialog != null) loadingDialog.dismiss();
				super.onError(error);
			}
		});
	}

	/**
	 * 수익 잔액 보여주기
	 * @param balance
	 */
	private void showBalance(double balance) {
		// String.format uses the default locale; for example, a balance of 12.5 becomes "12.50"
		// after the currency label and a space, and a comma locale gives "12,50".
		incomeText.setText(getString(R.string.receivership_currency_usd) + " " + String.format("%.2f", balance));
	}

	private void requestWithdrawal() {
		// A new dialog is created on every call, including retries from the error view.
		loadingDialog = new LoadingDialog(this);
		if(loadingDialog != null)  loadingDialog.show();

		apiRequest = new HttpRequest(this);
		apiRequest.addParam("uno", userNo);
		if ("EMAIL".equalsIgnoreCase(LoginInfo.getInstance().joinType)) { //소셜로그인이 아닐경우
			// The password is sent as the SHA-256 hex digest of the typed text.
			apiRequest.addParam("password", CryptoUtils.sha256Hex(passwordInput.getText().toString()));
		}

		apiRequest.start("https://api.service.example/api/v1/user/leave",
				HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
					@Override
					public void onSuccess(String response) {

						BaseResponse infoResponse = VGsonParser.parse(response, BaseResponse.class);

						if (infoResponse != null) {
							if (VGsonParser.checkResult(infoResponse)) {
								isWithdrawn = true; // 회원탈퇴 처리됨: 뒤로가기 버튼 클릭시 메인으로 이동
								//성공
								completeArea.setVisibility(View.VISIBLE);
								// The form and scroll area are replaced by the completion area.
								scrollView.setVisibility(View.GONE);
								noCompleteArea.setVisibility(View.GONE);
								networkErrorView.setVisibility(View.GONE);

								// 로그인 정보 삭제
								LoginInfo.clear();
								// Login data is cleared here at once, and again when the user
								// leaves through back or complete.
								LoginInfo.getInstance().clear();
								AppConfig.getInstance().setAutoLogin(false);

							} else {
								// 오류 메시지는 토스트로 표시
								networkErrorView.setVisibility(View.GONE);
								// A rejected request keeps the form visible and shows the server
								// message as a toast, so the user can correct the password and try
								// again.
								scrollView.setVisibility(View.VISIBLE);
								ToastUtil.showToast(AccountDeleteActivity.this, infoResponse.message);
							}
						}
						// Dismissed in every success case, including an unparseable reply.
						if(loadingDialog != null)  loadingDialog.dismiss();
						super.onSuccess(response);
					}

					@Override
					public void onError(String error) {
						// A network failure swaps the form for the error view, whose retry button
						// calls requestWithdrawal again.
						networkErrorView.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
						completeArea.setVisibility(View.GONE);

						CommonUtils.log(logTag, "회원 탈퇴 onFailure : " + error);
						if(loadingDialog != null)  loadingDialog.dismiss();
						super.onError(error);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Mirrors the on-screen back button, so both back paths behave the same after a
		// withdrawal.
		if (isWithdrawn) { // 회원탈퇴 처리된 경우 메인으로 이동
			mainIntent = new Intent(AccountDeleteActivity.this, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// 로그인 정보 삭제
			LoginInfo.clear();
			LoginInfo.getInstance().clear();
			AppConfig.getInstance().setAutoLogin(false);

			startActivity(mainIntent);
		} else {
			finish();
		}
	}
}
