/*
 * Screen for an account in one of three states, sleep, leave or suspend, chosen by the
 * suspension_type extra, together with the user number, dates and email passed in the Intent.
 * onCreate reads the extras, and relogin binds the views, fills them for that state and wires the
 * main button to the matching action: a sleep account asks the server to send a confirmation
 * email, a leave account asks it to restore the account, and a suspend account hands over to
 * ReportProblemActivity. Each server call shares one lazily created LoadingDialog and points the
 * network error layout's refresh button at itself, so a retry repeats the last call made. After a
 * sleep email is sent, the screen switches to a second panel where the user can check confirmation
 * or change the address through SendEmailPopupActivity, whose result returns through
 * onActivityResult.
 */
package com.norremex.android.membership;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.LoginRestoreResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.settings.report.ReportProblemActivity;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.ToastUtil;

public class AccountSuspensionActivity extends BaseActivity {
	public static final int REQUEST_CODE_SUSPENSION = 0x9001;
	public static final String KEY_SUSPENSION_TYPE = "suspension_type";
	public static final String VALUE_LEAVE = "leave";
	public static final String VALUE_SUSPEND = "suspend";
	public static final String VALUE_SLEEP = "sleep";

	private final String TAG = getClass().getSimpleName();
	/**
	 * Request code for the SendEmailPopupActivity launch; onActivityResult compares against this
	 * field, not its parameter of the same name.
	 */
	private final int requestCode = 0x9002;

	private LoadingDialog progressHelper;

	private RelativeLayout contentLayout;
	private ComponentNetworkErrLayout networkErrorLayout;
	
	private LinearLayout firstLayout, secondLayout;
	
	private TextView restoreButton, logoutButton, okButton, sleepOkButton, resendEmailButton, sleepGuideText;
	private String userNo;
	private String suspensionType, requestDate, dueDate, email;
	private LinearLayout requestDateArea, dueDateArea, buttonArea;
	private TextView guideText, warningText, deleteText, deleteListText;
	private TextView requestDateText, dueDateText;
	
	private boolean restored = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_suspension);
		// userNo is sent as the uno parameter of each server call here except requestReport, and
		// passed on to ReportProblemActivity and SendEmailPopupActivity.
		this.userNo = getIntent().getStringExtra("uno");
		this.requestDate = getIntent().getStringExtra("reqDate");
		this.dueDate = getIntent().getStringExtra("dueDate");
		this.suspensionType = getIntent().getStringExtra(KEY_SUSPENSION_TYPE);
		this.email = getIntent().getStringExtra("email");

		relogin();
	}

	private void relogin() {
		// Views are looked up once and kept in fields that the request callbacks and show methods
		// change later; this must run after setContentView, since findViewById searches the
		// inflated layout.
		contentLayout = (RelativeLayout) findViewById(R.id.account_suspension_content);
		networkErrorLayout = (ComponentNetworkErrLayout) findViewById(R.id.account_suspension_network_error_layout);

		firstLayout = (LinearLayout)findViewById(R.id.account_suspension_first_layout);
		secondLayout = (LinearLayout)findViewById(R.id.account_suspension_second_layout);
		buttonArea = (LinearLayout)findViewById(R.id.account_suspension_btn_area);
		
		//sleep 계정용
		sleepGuideText = (TextView)findViewById(R.id.account_suspension_second_guide2);
		resendEmailButton = (TextView)findViewById(R.id.account_suspension_resend_sleep_email);
		sleepOkButton = (TextView)findViewById(R.id.account_suspension_sleep_ok_btn);
		
		requestDateText = (TextView)findViewById(R.id.account_suspension_request_date);
		dueDateText = (TextView)findViewById(R.id.account_suspension_due_date);
		
		restoreButton = (TextView)findViewById(R.id.account_suspension_restore_btn);
		logoutButton = (TextView)findViewById(R.id.account_suspension_logout_btn);
		okButton = (TextView)findViewById(R.id.account_suspension_ok_btn);
		
		guideText = (TextView)findViewById(R.id.account_suspension_guide);
		requestDateArea = (LinearLayout)findViewById(R.id.account_suspension_request_date_area);
		dueDateArea = (LinearLayout)findViewById(R.id.account_suspension_due_date_area);
		warningText = (TextView)findViewById(R.id.account_suspension_warning);
		deleteText = (TextView)findViewById(R.id.account_suspension_delete);
		deleteListText = (TextView)findViewById(R.id.account_suspension_delete_list);
		
		// Switching on a String needs suspensionType to be non-null, so the Intent must carry
		// KEY_SUSPENSION_TYPE; a value other than the three constants matches no case, the layout
		// keeps its own texts, and the main button then does nothing when tapped.
		switch (suspensionType) {
			// A sleep account shows no dates or deletion notes; its guide ends with the email
			// address and its main button requests an email.
			case VALUE_SLEEP : 
				//sleep account
				requestDateArea.setVisibility(View.GONE);
				dueDateArea.setVisibility(View.GONE);
				warningText.setVisibility(View.GONE);
				deleteText.setVisibility(View.GONE);
				deleteListText.setVisibility(View.GONE);
				guideText.setText(getString(R.string.account_suspension_guide2) + " " + this.email);
				restoreButton.setText(getString(R.string.account_suspension_send_email_request));
				break;
				
			// Leave and suspend both show the request and due dates as received and differ only in
			// guide, warning and button texts.
			case VALUE_LEAVE : 
				//탈퇴 유예 계정
				requestDateText.setText(requestDate);
				dueDateText.setText(dueDate);
				guideText.setText(getString(R.string.account_suspension_guide));
				warningText.setText(getString(R.string.account_suspension_warning1));
				restoreButton.setText(getString(R.string.account_suspension_restore_request));
				break;
				
			case VALUE_SUSPEND :
				//사용제한 계정
				requestDateText.setText(requestDate);
				dueDateText.setText(dueDate);
				guideText.setText(getString(R.string.account_suspension_guide3));
				warningText.setText(getString(R.string.account_suspension_warning2));
				restoreButton.setText(getString(R.string.account_suspension_objection_request));
				break;
		}

		restoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connection is checked before any request, so an offline tap only shows an
				// alert and leaves the screen as it is.
				if (!NetworkStatus.getInstance().isNetworkConnected(AccountSuspensionActivity.this)) {
					String appendMsg = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
					DialogHelper.showAlert(AccountSuspensionActivity.this, "", appendMsg, "", null);
				}else{
					switch (suspensionType) {
						case VALUE_SLEEP :
							requestSleepEmail();
							break;
						case VALUE_LEAVE :
							requestRestore();
							break;
						case VALUE_SUSPEND :
							Intent intent = new Intent(AccountSuspensionActivity.this, ReportProblemActivity.class);
							intent.putExtra("uno", userNo);
							startActivity(intent);
							// The screen closes right after starting the report screen, so leaving
							// that screen does not return here.
							finish();
							break;
					}	
				}
			}
		});

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout is the only path here that sets RESULT_OK; every other exit finishes
				// without setResult, which gives RESULT_CANCELED to a caller that started this
				// screen for a result.
				AccountSuspensionActivity.this.setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Posts the user number to the server's restore call. A parsed success sets restored and
	 * switches to the completion view, a parsed failure shows the server's message in an alert,
	 * and an unparsable body shows nothing; a transport error swaps the content for the network
	 * error layout.
	 */
	private void requestRestore() {
		HttpRequest request = new HttpRequest(this);
		request.addParam("uno", this.userNo);
		
		// Created on first use and reused by every request, so all calls show and dismiss the same
		// dialog instance.
		if(progressHelper == null) {
			progressHelper = new LoadingDialog(this);
		}
		progressHelper.show();
		
		// Rebinding the refresh button on each call makes a retry repeat this request rather than
		// whichever request set it before.
		networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRestore();
			}
		});
		
		request.start("https://api.service.example/api/v1/auth/loginRestore", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				// Content is shown again first because an earlier error may have hidden it.
				contentLayout.setVisibility(View.VISIBLE);
				networkErrorLayout.setVisibility(View.GONE);
				
				LoginRestoreResponse result = VGsonParser.parse(data, LoginRestoreResponse.class);				
				if (result != null) {
					if (VGsonParser.checkResult(result)) {
						CommonUtils.logDebug(TAG, "계정 복구 성공");
						restored = true;
						//성공 처리
						showRestoreComplete();
					} else {
						//에러 처리
						CommonUtils.logDebug(TAG, "계정 복구 실패 : " + result.code + " : " + result.message);
						DialogHelper.showAlert(AccountSuspensionActivity.this, "", result.message, getString(R.string.alert_ok), null);
					}
				}

				// Dismissed after handling whatever the parse outcome, including a null result.
				if (progressHelper != null) {
					progressHelper.dismiss();
				}
				
				super.onSuccess(data);
			}

			@Override
			public void onError(String errorData) {
				CommonUtils.logDebug(TAG, "계정 복구 에러 : " + errorData);
				
				if (progressHelper != null) {
					progressHelper.dismiss();
				}
				
				contentLayout.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.VISIBLE);
				
				super.onError(errorData);
			}
		});
	}

	/**
	 * Posts a fixed problem report for the user in LoginInfo rather than the userNo extra. On
	 * success an alert closes the screen once acknowledged; on failure the server message appears
	 * as a toast. Unlike the other calls it dismisses the dialog before parsing.
	 */
	private void requestReport() {
		HttpRequest request = new HttpRequest(this);
		
		if(progressHelper == null) {
			progressHelper = new LoadingDialog(this);
		}
		progressHelper.show();
		
		request.addParam("uno", LoginInfo.getInstance().uno);
		request.addParam("problemType", "COMMON");
		request.addParam("content", "Ban 계정 이의신청");
		
		networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestReport();
			}
		});
		
		request.start("https://api.service.example/api/v1/report/reportProblem", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				if (progressHelper != null) {
					progressHelper.dismiss();
				}

				contentLayout.setVisibility(View.VISIBLE);
				networkErrorLayout.setVisibility(View.GONE);
				
				BaseResponse result = VGsonParser.parse(data, BaseResponse.class);
				if (result != null) {
					if (VGsonParser.checkResult(result)) {
						// 이의신청 완료 알림
						DialogHelper.showAlert(AccountSuspensionActivity.this, "", "이의신청이 완료되었습니다.", getString(R.string.alert_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
					} else {
						// 에러 처리
						CommonUtils.logDebug(TAG, "이의신청 실패 : " + result.message + result.code);
						ToastUtil.showToast(AccountSuspensionActivity.this, result.message);
					}
				}

				super.onSuccess(data);
			}

			@Override
			public void onError(String errorData) {
				if (progressHelper != null) {
					progressHelper.dismiss();
				}

				contentLayout.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.VISIBLE);
				
				super.onError(errorData);
			}
		});
	}
	
	/**
	 * Asks the server to email the user; a success reply switches to the confirmation panel
	 * through showSleepEmailSent, and a failure reply shows the server message in an alert.
	 */
	private void requestSleepEmail() {
		HttpRequest request = new HttpRequest(this);
		request.addParam("uno", userNo);
		
		if(progressHelper == null) {
			progressHelper = new LoadingDialog(this);
		}
		progressHelper.show();
		
		networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSleepEmail();
			}
		});
		
		request.start("https://api.service.example/api/v1/email/sendSleepEmail", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				contentLayout.setVisibility(View.VISIBLE);
				networkErrorLayout.setVisibility(View.GONE);
				
				BaseResponse result = VGsonParser.parse(data, BaseResponse.class);				
				if (result != null) {
					if (VGsonParser.checkResult(result)) {
						CommonUtils.logDebug(TAG, "휴면계정 인증 메일 발송 성공");
						showSleepEmailSent();
					} else {
						//에러 처리
						CommonUtils.logDebug(TAG, "휴면계정 인증 메일 발송 실패 : " + result.message + result.code);
						DialogHelper.showAlert(AccountSuspensionActivity.this, "", result.message, getString(R.string.alert_ok), null);
					}
				}

				if (progressHelper != null) {
					progressHelper.dismiss();
				}
				
				super.onSuccess(data);
			}

			@Override
			public void onError(String errorData) {
				CommonUtils.logDebug(TAG, "휴면계정 인증 메일 발송 오류 : " + errorData);
				
				if (progressHelper != null) {
					progressHelper.dismiss();
				}
				
				contentLayout.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.VISIBLE);
				super.onError(errorData);
			}
		});
	}
	
	/**
	 * The guide and delete-list texts are reused for completion messages, the dates, warning and
	 * main button row are hidden, and only the OK button stays, which closes the screen.
	 */
	private void showRestoreComplete() {
		guideText.setText(R.string.account_suspension_complete_restore);
		deleteListText.setText(R.string.account_suspension_complete_restore_guide);
		requestDateArea.setVisibility(View.GONE);
		dueDateArea.setVisibility(View.GONE);
		warningText.setVisibility(View.GONE);
		deleteText.setVisibility(View.GONE);
		buttonArea.setVisibility(View.GONE);
		
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Swaps the first panel for the second, hides the main button row and wires the second panel's
	 * two buttons; the guide line is built from the email field, which onActivityResult rebuilds
	 * the same way after a change.
	 */
	private void showSleepEmailSent() {
		firstLayout.setVisibility(View.GONE);
		secondLayout.setVisibility(View.VISIBLE);
		buttonArea.setVisibility(View.GONE);
		
		sleepGuideText.setText(email + "\n" + getString(R.string.account_suspension_complete_sleep_guide2));
		
		sleepOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether the address was confirmed is decided by the server reply in
				// checkConfirmEmail.
				checkConfirmEmail();
			}
		});
		
		resendEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkStatus.getInstance().isNetworkConnected(AccountSuspensionActivity.this)) {
					String appendMsg = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
					DialogHelper.showAlert(AccountSuspensionActivity.this, "", appendMsg, "", null);
				}
				else {
					// The popup gets the user number, current email and the shared login join
					// type; its result comes back under requestCode with a new email extra.
					Intent sleepIntent = new Intent(AccountSuspensionActivity.this, SendEmailPopupActivity.class);
					sleepIntent.putExtra("uno", userNo);
					sleepIntent.putExtra("email", email);
					sleepIntent.putExtra("joinType", LoginInfo.getInstance().joinType);
					startActivityForResult(sleepIntent, requestCode);
				}
			}
		});
	}

	/**
	 * Asks the server whether the email was confirmed. A success reply shows the restored notice
	 * and closes the screen once acknowledged; a failure reply shows the fixed not-confirmed
	 * message instead of the server's text, and the screen stays for another try.
	 */
	private void checkConfirmEmail() {
		HttpRequest request = new HttpRequest(this);
		request.addParam("uno", userNo);
		
		if(progressHelper == null) {
			progressHelper = new LoadingDialog(this);
		}
		progressHelper.show();
		
		networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkConfirmEmail();
			}
		});
		
		request.start("https://api.service.example/api/v1/email/checkConfirmEmail", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				contentLayout.setVisibility(View.VISIBLE);
				networkErrorLayout.setVisibility(View.GONE);
				
				BaseResponse result = VGsonParser.parse(data, BaseResponse.class);

				if (result != null) {
					if (VGsonParser.checkResult(result)) {
						CommonUtils.logDebug(TAG, "이메일 인증 완료!");
						DialogHelper.showAlert(
								AccountSuspensionActivity.this, 
								"", 
								getString(R.string.account_suspension_restore_sleep), 
								getString(R.string.alert_ok), 
								(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
						}));
					} else {
						//에러처리
						CommonUtils.logDebug(TAG, "Email 인증 전, 얼럿 팝업");
						CommonUtils.logDebug(TAG, "Email 인증 오류 : " + result.message + "(" + result.code + ")");
						DialogHelper.showAlert(AccountSuspensionActivity.this, "", getString(R.string.confirm_email_not_confirm), getString(R.string.alert_ok), null);
					}
				}

				if (progressHelper != null) {
					progressHelper.dismiss();
				}
				
				super.onSuccess(data);
			}

			@Override
			public void onError(String errorData) {
				if (progressHelper != null) {
					progressHelper.dismiss();
				}
				
				contentLayout.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.VISIBLE);
				
				super.onError(errorData);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK from the email popup is used; the returned address replaces the local
		// email, the shared LoginInfo copy and the guide line, so a later resend starts from it.
		if (requestCode == this.requestCode) {
			if (resultCode == RESULT_OK) {
				email = data.getStringExtra("email");
				LoginInfo.getInstance().email = email;
				sleepGuideText.setText(email + "\n" + getString(R.string.account_suspension_complete_sleep_guide2));
			}
		}
	}
}
