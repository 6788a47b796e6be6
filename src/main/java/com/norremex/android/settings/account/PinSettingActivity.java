/*
 * Runs a four-digit PIN screen that either checks the current PIN with the server or sets a new
 * PIN using a second, confirming entry. The "state" extra picks the starting mode. The mode field
 * then moves from pinchangechk to pinsetting to pinsettingchk as each step succeeds. Text watchers
 * move focus from field to field, and when the fourth digit arrives they hand off to collectPin or
 * verifyPin; key listeners move focus back on delete. Each response updates the PIN flag in
 * LoginInfo, closes the screen and may open AccountActivity or SettingsActivity.
 */
package com.norremex.android.settings.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.Password;
import com.norremex.android.parser.PinCheck;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.settings.SettingsActivity;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.StyledToastUtil;

public class PinSettingActivity extends BaseActivity {

	private final String logTag = "PinSettingActivity";
	private String mode;  // 1. pin설정 pinsetting 2. 입력pinchk
	
	private TextView infoText;
	private EditText[] pinFields = new EditText[4];

	private ImageButton resendButton;
	/**
	 * Set from the "activity" extra; when true, a successful reset closes this screen without
	 * reopening SettingsActivity.
	 */
	private boolean fromActivity;

	private ImageButton[] keypadButtons = new ImageButton[10];

	private LoadingDialog loadingDialog;
	/**
	 * onCreate replaces this initial value with the "account" extra, which defaults to false; when
	 * true, a saved PIN opens AccountActivity after this screen closes.
	 */
	private boolean fromAccount = true;
	private boolean pinChanged = false;  // 기존 핀번호 있어서 바꾼 경우 true, 아니면 false
	/**
	 * Holds the first entry while a PIN is being set, one digit string per field; verifyPin
	 * compares the confirming entry against it position by position, and relogin resets every slot
	 * to an empty string.
	 */
	private String[] enteredPin = new String[4];

	
	/**
	 * 암호 다시 설정 성공 콜백 처리
	 */
	private HttpResponseHandler resetCallback = new HttpResponseHandler() {
		@Override
		public void onSuccess(String responseBody) {
			// A passing result clears the PIN flag to "N" and closes the screen; unless the
			// "activity" extra was set, SettingsActivity is started with CLEAR_TOP, so a running
			// instance is brought forward over anything above it.
			CommonUtils.logDebug(logTag, "RESPONSE : " + responseBody);

			Password data = VGsonParser.parse(responseBody, Password.class);
			if(data != null) {
				if (VGsonParser.checkResult(data)) { // 요청 성공 처리
					StyledToastUtil.showStyledToast(getApplicationContext(), getString(R.string.success_reset_pin));
					LoginInfo.getInstance().setPinYn("N");
					finish();
					if( !fromActivity ) {
						Intent intent = new Intent(PinSettingActivity.this, SettingsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} else { // 그 외 코드 처리
					CommonUtils.logDebug(logTag, "기타 에러 (" + data.code + ") : " + data.message);
				}
			}
			// Dismissed on every success path, including unparsable or failing results, because
			// requestPinInitialize showed it before sending.
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
			super.onSuccess(responseBody);
		}

		@Override
		public void onError(String errorMessage) {
			CommonUtils.logDebug(logTag, "PIN 초기화 실패 : " + errorMessage);
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
			DialogHelper.showAlert(PinSettingActivity.this, "", errorMessage, "", null);
			super.onError(errorMessage);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinsetting);
		infoText = findViewById(R.id.pinInfo);
		pinFields[0] = findViewById(R.id.pinNumText1);
		pinFields[1] = findViewById(R.id.pinNumText2);
		pinFields[2] = findViewById(R.id.pinNumText3);
		pinFields[3] = findViewById(R.id.pinNumText4);

		// Focus starts on the first field; each watcher below passes focus to the next field once
		// its own field gets a character.
		pinFields[0].requestFocus();
		pinFields[0].setCursorVisible(true);

		pinFields[0].addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if(editable.length() > 0) {
					pinFields[1].requestFocus();
					pinFields[1].setCursorVisible(true);
				}

			}
		});

		pinFields[1].addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					pinFields[2].requestFocus();
					pinFields[2].setCursorVisible(true);
				}

			}
		});

		pinFields[2].addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if(editable.length() > 0) {
					pinFields[3].requestFocus();
					pinFields[3].setCursorVisible(true);
				}

			}
		});

		pinFields[3].addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Acts only when the fourth field gets text and the first three are non-empty. In
				// pinsetting mode the entry is stored for confirmation. In other modes it is
				// verified if a first entry exists (confirmation) or if LoginInfo says a PIN is
				// set (pinchk, pinchangechk), because relogin leaves enteredPin empty in those
				// modes.
				if(editable.length() > 0 &&
					(!pinFields[0].getText().toString().equals("")
						&& !pinFields[1].getText().toString().equals("")
						&& !pinFields[2].getText().toString().equals(""))) {
					if(mode.equals("pinsetting")) {
						collectPin();
					}
					else if(!enteredPin[0].equals("") || LoginInfo.getInstance().pinYn.equalsIgnoreCase("Y")){
						verifyPin();
					}
				}

			}
		});

		// Delete on fields two to four clears that field and moves focus back one; returning false
		// leaves the key to the field's own handling, and the first field has no such listener.
		pinFields[3].setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					pinFields[3].setText("");
					pinFields[2].requestFocus();
					pinFields[2].setCursorVisible(true);
				}
				return false;
			}
		});

		pinFields[2].setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					pinFields[2].setText("");
					pinFields[1].requestFocus();
					pinFields[1].setCursorVisible(true);
				}
				return false;
			}
		});

		pinFields[1].setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					pinFields[1].setText("");
					pinFields[0].requestFocus();
					pinFields[0].setCursorVisible(true);
				}
				return false;
			}
		});

		// mode must be read before relogin, which branches on it to choose the prompt.
		Intent intent = getIntent();
		mode = intent.getStringExtra("state");

		fromActivity = getIntent().getBooleanExtra("activity", false);
		fromAccount = getIntent().getBooleanExtra("account", false);
		relogin();
	}

	
	private void relogin() {
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		// Clearing with setText fires the watchers with empty text, so they neither move focus nor
		// submit.
		for(int i = 0; i < 4; i++) {
			pinFields[i].setText("");
			enteredPin[i] = "";
		}
		// A mode outside these three leaves infoText unchanged.
		if(this.mode.equals("pinchk")) {
			infoText.setText(R.string.enter_current_pin);
		}
		else if(this.mode.equals("pinchangechk")) {
			infoText.setText(R.string.enter_current_pin);
		}
		else if(this.mode.equals("pinsetting")) {
			infoText.setText(R.string.setting_security_pin);
		}
	}

	/**
	 * Checks fields 0 to 3 in order and returns the index of the first field whose check fails, or
	 * -1 when all four checks pass.
	 */
	private int firstEmptyIndex() {
		int idx = -1;
		if(!pinFields[0].getText().equals("")) {
			if(!pinFields[1].getText().equals("")) {
				if(!pinFields[2].getText().equals("")) {
					if(!pinFields[3].getText().equals("")) {
						idx = -1;
					}
					else {
						idx = 3;
					}
				}
				else {
					idx = 2;
				}
			}
			else {
				idx = 1;
			}
		}
		else {
			idx = 0;
		}
		return idx;
	}
	
	/**
	 * Copies the first entry into enteredPin, then startPinConfirm clears the fields and switches
	 * to pinsettingchk, so the next four digits count as the confirmation.
	 */
	private void collectPin() {
		for(int i = 0; i < 4; i++) {
			enteredPin[i] = pinFields[i].getText().toString();
		}
		if(mode.equals("pinsetting")) {
			startPinConfirm();
		}
	}
	private void startPinConfirm() {
		for(int i = 0; i < 4; i++) {
			pinFields[i].setText("");
		}
		pinFields[0].requestFocus();
		pinFields[0].setCursorVisible(true);
		infoText.setText(R.string.enter_again_pin);
		// From here the fourth-field watcher routes to verifyPin, because enteredPin[0] is now
		// non-empty.
		mode = "pinsettingchk";
	}

	private void verifyPin() {
		// The existing-PIN modes join the four digits and send them for a server check; the result
		// is handled inside requestPinCheck's own handler.
		if(mode.equals("pinchk") || mode.equals("pinchangechk")) {
			String pin = "";
			for(int i = 0; i < 4; i++) {
				pin += pinFields[i].getText().toString();
			}
			requestPinCheck(pin, null);

		}
		else if(mode.equals("pinsettingchk")) {
			// Counts matching positions. For example, a first entry of 1234 and a confirmation of
			// 1243 give checked = 2, so the fields are cleared and the alert is shown. The mode
			// stays pinsettingchk and enteredPin keeps 1234, so only the confirmation is retried.
			int checked = 0;
			for(int i = 0; i < 4; i++) {
				if(!enteredPin[i].equals(pinFields[i].getText().toString())) {
					CommonUtils.logDebug("test", "test1234 : PIN 일치 안함");

				}
				else {
					checked++;
				}
			}
			if(checked==4) { // pin 설정 완료
				String pinStr="";
				for(int i = 0; i < 4; i++) {
					pinStr += enteredPin[i];
				}
				requestPinInput(pinStr, null);
			}
			else {
				for(int j = 0; j < 4; j++) {
					pinFields[j].setText("");
				}
				pinFields[0].requestFocus();
				DialogHelper.showAlert(this, "", getString(R.string.wrong_pin), getString(R.string.alert_ok), null);
			}
		}
	}

	public void requestPinCheck(String pinStr, final HttpResponseHandler callback) {
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		CommonUtils.logDebug(logTag, "requestPinCheck()");
		HttpRequest request = new HttpRequest(PinSettingActivity.this);
		// The pinNo parameter carries the value CryptoUtils.sha256Hex returns for the four-digit
		// string, not the digits themselves.
		String pinSha256 = CryptoUtils.sha256Hex(pinStr);
		request.addParam("pinNo", pinSha256);
		request.start("https://api.backend.example/api/v1/user/authPin", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {
				CommonUtils.logDebug(logTag, "RESPONSE : " + responseBody);

				Password data = VGsonParser.parse(responseBody, Password.class);
				if(data != null) {
					if (VGsonParser.checkResult(data)) { // 요청 성공 처리
						// In pinchk mode the check ends by opening AccountActivity. In
						// pinchangechk mode entry restarts in pinsetting mode with pinChanged set,
						// so the later success toast reports a change.
						if(mode.equalsIgnoreCase("pinchk")) {
							finish();
							Intent intent = new Intent(PinSettingActivity.this, AccountActivity.class);
							startActivity(intent);
						}
						else {
							for(int i = 0; i < 4; i++) {
								pinFields[i].setText("");
							}
							pinFields[0].requestFocus();
							pinFields[0].setCursorVisible(true);
							pinChanged = true;
							mode = "pinsetting";
							infoText.setText(R.string.setting_security_pin);

						}
					} else { // 그 외 코드 처리
						CommonUtils.logDebug(logTag, "기타 에러 (" + data.code + ") : " + data.message);
						// On a rejected PIN the fields are cleared for a new attempt and the mode
						// is left unchanged.
						for (int i = 0; i < 4; i++) {
							pinFields[i].setText("");
						}
						pinFields[0].requestFocus();
						pinFields[0].setCursorVisible(true);

						// At 5 or more failed attempts, the only choice offered is a server-side
						// PIN reset. The dialog's button starts it; a successful answer closes this screen.
						if (data.resultData.userInfo != null && data.resultData.userInfo.failPinCount >= 5) {

							DialogHelper.showAlert(PinSettingActivity.this, "", getString(R.string.fail_reset_pin), "",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
                                                requestPinInitialize(resetCallback);

											}catch (Exception e) {
												e.printStackTrace();
											}
											dialog.dismiss();
										}
									});

						} else {
							DialogHelper.showAlert(PinSettingActivity.this, "", getString(R.string.wrong_pin), getString(R.string.alert_ok), null);

						}



					}
				}
				// Dismissed whatever the result, as on the error path.
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
				super.onSuccess(responseBody);
			}

			@Override
			public void onError(String errorMessage) {
				CommonUtils.logDebug(logTag, "PIN 초기화 실패 : " + errorMessage);
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
				DialogHelper.showAlert(PinSettingActivity.this, "", errorMessage, "", null);
				super.onError(errorMessage);
			}
		});
	}


	/**
	 * Shows the loading dialog, then posts a reset request with no parameters; the callback given,
	 * resetCallback from the lockout dialog, is responsible for dismissing it.
	 */
	public void requestPinInitialize(final HttpResponseHandler callback) {
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();

		CommonUtils.logDebug(logTag, "requestPinInitialize()");
		HttpRequest request = new HttpRequest(PinSettingActivity.this);
		request.start("https://api.backend.example/api/v1/user/initializePin", HttpRequest.RequestMethod.SEND_POST, callback);
	}


	/**
	 * Saves the confirmed PIN, sent as pinNo in the same hashed form as in requestPinCheck.
	 */
	public void requestPinInput(String pinStr, final HttpResponseHandler callback) {
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		CommonUtils.logDebug(logTag, "requestPinInput()");
		HttpRequest request = new HttpRequest(PinSettingActivity.this);
		String pinSha256 = CryptoUtils.sha256Hex(pinStr);
		request.addParam("pinNo", pinSha256);
		request.start("https://api.backend.example/api/v1/user/inputPin", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {
				CommonUtils.logDebug(logTag, "RESPONSE : " + responseBody);

				PinCheck data = VGsonParser.parse(responseBody, PinCheck.class);
				if(data != null) {
					if (VGsonParser.checkResult(data)) { // 요청 성공 처리
						// A passing result marks the PIN as set in LoginInfo before the screen
						// closes.
						LoginInfo.getInstance().setPinYn("Y");
						if(pinChanged) {
							StyledToastUtil.showStyledToast(PinSettingActivity.this, getString(R.string.change_success_pin));
						}
						else {
							StyledToastUtil.showStyledToast(PinSettingActivity.this, getString(R.string.set_pin));
						}
						finish();
						if(fromAccount) {
							Intent intent = new Intent(PinSettingActivity.this, AccountActivity.class);
							startActivity(intent);
						}
					} else { // 그 외 코드 처리
						// A failing result is only logged: the fields keep the confirmation digits
						// and the mode stays pinsettingchk.
						CommonUtils.logDebug(logTag, "기타 에러 (" + data.code + ") : " + data.message);
					}
				}
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
				super.onSuccess(responseBody);
			}

			@Override
			public void onError(String errorMessage) {
				CommonUtils.logDebug(logTag, "PIN 설정 실패 : " + errorMessage);
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
				DialogHelper.showAlert(PinSettingActivity.this, "", errorMessage, "", null);
				super.onError(errorMessage);
			}
		});
	}

}
