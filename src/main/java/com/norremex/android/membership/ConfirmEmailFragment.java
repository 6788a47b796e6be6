/*
 * Shows the user's name and email, lets them check whether the email has been confirmed by posting
 * their uno to the server, and opens a popup to resend the confirmation mail. onActivityCreated
 * reads the arguments and then binds the views, so fields and views are filled only once the
 * activity exists. A successful check logs login stats and registers push through LoginManager2,
 * marks the shared LoginInfo as logged in, turns on auto login and sets RESULT_OK on the host
 * activity. After the user closes the alert, it either opens MainActivity and
 * SelectInterestActivity when reached from signup, or just finishes.
 */
package com.norremex.android.membership;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norremex.android.AppConfig;
import com.norremex.android.MainActivity;
import com.norremex.android.R;
import com.norremex.android.KeyEventListener;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;

public class ConfirmEmailFragment extends Fragment implements KeyEventListener {


	/**
	 * Taken from the runtime class name and used as the tag for every debug log line here.
	 */
	private final String tag = getClass().getSimpleName();

	private TextView nameView;
	private TextView emailView;
	private TextView confirmButton;
	private TextView resendButton;

	private String userName;
	private String email;
	private String joinType;
	private String uno;

	private LoadingDialog progressDialog;

	/**
	 * Marks the resend popup's result so onActivityResult reacts to that popup only.
	 */
	private final int requestCode = 0x9000; // 이메일 재전송 창
	/**
	 * Read from the arguments; decides where the user goes after a successful confirmation.
	 */
	private boolean fromSignup = false;
	/**
	 * Becomes true only on a successful check and is returned to the host activity as the "result"
	 * extra.
	 */
	private boolean confirmed = false;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_confirm_email, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments must not be null here. A missing string key leaves its field null, and
		// fromSignup falls back to false.
		Bundle bundle = getArguments();
		joinType = bundle.getString("joinType");
		userName = bundle.getString("name");
		email = bundle.getString("email");
		uno = bundle.getString("uno");
		fromSignup = bundle.getBoolean("fromSignup", false);

		CommonUtils.logDebug(tag, "uno : " + uno);

		// bindViews relies on getView(), which is available here because onCreateView has already
		// returned the inflated layout.
		bindViews();
	}

	private void bindViews(){
		nameView = (TextView)getView().findViewById(R.id.confirm_email_name);
		emailView = (TextView)getView().findViewById(R.id.confirm_email_email);
		confirmButton = (TextView)getView().findViewById(R.id.confirm_email_btn);
		resendButton = (TextView)getView().findViewById(R.id.confirm_email_request);

		nameView.setText(String.format(getString(R.string.confirm_email_name), userName));
		emailView.setText(email);

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, the two network error strings are joined with a newline and shown,
				// and no request is sent.
				if(!NetworkStatus.getInstance().isNetworkConnected(getActivity())){
					String mainText = getResources().getString(R.string.network_error_main_text);
					String subText = getResources().getString(R.string.network_error_sub_text);
					String message = mainText + "\n" + subText;
					DialogHelper.showAlert(getActivity(), "", message, "", null);
				}else{
					sendConfirmationRequest();
				}
			}

		});
		resendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup gets uno, email and joinType, and may hand back a changed email
				// through onActivityResult.
				Intent intent = new Intent(getActivity(), SendEmailPopupActivity.class);
				intent.putExtra("uno", uno);
				intent.putExtra("email", email);
				intent.putExtra("joinType", joinType);
				startActivityForResult(intent, requestCode);

			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other request code are left to the super call only.
		if(requestCode == this.requestCode) {
			if (resultCode == getActivity().RESULT_OK) {
				// On RESULT_OK the returned email replaces the local field, the shared LoginInfo
				// email and the shown text, so all three agree.
				email = data.getStringExtra("email");
				LoginInfo.getInstance().email = email;
				emailView.setText(email);
			}
		}
	}

	private void sendConfirmationRequest(){
		HttpRequest httpRequest = new HttpRequest(getActivity());
		httpRequest.addParam("uno", uno);

		// A single loading dialog is created on first use and reused on later taps.
		if(progressDialog == null){
			progressDialog = new LoadingDialog(getActivity());
		}
		progressDialog.show();

		httpRequest.start("https://api.app.example/api/v1/email/checkConfirmEmail", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// If the fragment was detached before the response arrived, the dialog is
				// dismissed and nothing is parsed or shown.
				if(getActivity() == null){
					if(progressDialog != null) progressDialog.dismiss();
					super.onSuccess(response);
					return;
				}
				BaseResponse baseResponse = VGsonParser.parse(response, BaseResponse.class);
				CommonUtils.logDebug(tag, "{response} : " + response);

				// A response that parses to null shows no alert and only reaches the dismissal
				// below.
				if(baseResponse != null) {
					if (VGsonParser.checkResult(baseResponse)) {
						CommonUtils.logDebug(tag, "이메일 인증 완료!");

						// Both calls read the shared LoginInfo, so its joinType, gender,
						// countryLocale and uno must already be set.
						LoginManager2 loginManager = new LoginManager2(getActivity());
						loginManager.logLoginStats();
						loginManager.requestPushOn2();

						confirmed = true;
						AppConfig.getInstance().setAutoLogin(true);
						LoginInfo.getInstance().markLoggedIn();

						Intent intent = new Intent();
						intent.putExtra("result", confirmed);
						// The result is set before the alert, so the host activity receives
						// RESULT_OK with result true whichever way it finishes.
						getActivity().setResult(getActivity().RESULT_OK, intent);

						DialogHelper.showAlert(getActivity(), "", getString(R.string.confirm_email_complete_message), getString(R.string.alert_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// From signup, CLEAR_TOP brings back an existing MainActivity and
								// closes the screens above it, SelectInterestActivity opens on top
								// of it, and this activity finishes. Otherwise the activity simply
								// finishes.
								if (fromSignup) {
									Intent intent;
									intent = new Intent(getActivity(), MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									startActivity(intent);

									intent = new Intent(getActivity(), SelectInterestActivity.class);
									intent.putExtra("uno", uno);
									startActivity(intent);
									getActivity().finish();
								} else {
									getActivity().finish();
								}
							}
						});


					} else {
						// Only code "4094" gets the fixed not-confirmed message; any other failure
						// code shows the server's own message.
						if ("4094".equals(baseResponse.code)) { // 인증이 안된 경우

							CommonUtils.logDebug(tag, "Email 인증 오류 : " + baseResponse.message + "(" + baseResponse.code + ")");

							DialogHelper.showAlert(getActivity(), "", getString(R.string.confirm_email_not_confirm), getString(R.string.alert_ok), null);

						}else{
							DialogHelper.showAlert(getActivity(), "", baseResponse.message, getString(R.string.alert_ok), null);
						}
					}
				}

				// Reached on every path after the detached check, including a null parse, so the
				// dialog never stays open.
				if(progressDialog != null) progressDialog.dismiss();
				super.onSuccess(response);
			}

			@Override
			public void onError(String message) {
				// The dialog is dismissed first, and the error alert appears only while still
				// attached.
				if(progressDialog != null) progressDialog.dismiss();
				CommonUtils.logDebug(tag, "이메일 인증 에러 : " + message);
				if(getActivity() != null){
					DialogHelper.showAlert(getActivity(), "", message, "", null);
				}
				super.onError(message);
			}
		});
	}

	/**
	 * None of the key callbacks consume or react to input: both key methods return false, and the
	 * event and back handlers do nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onKeyEvent(int keyCode, KeyEvent event) {

	}

	@Override
	public void onBackPressed() {

	}
}
