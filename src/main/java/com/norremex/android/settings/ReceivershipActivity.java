/*
 * Shows a logged-in user's earnings screen: expected income, balance, latest payment, payout
 * account and an ad-exposure switch. onCreate binds the views and click handlers through relogin,
 * and onResume, which always follows it, fetches the profit data, stores it in profitInfo and
 * renders it. A failed fetch swaps the content for a retry view. The ad switch and the
 * payout-account row each post to the server and share one lazily created LoadingDialog, while the
 * payment history and account authentication pages open with the user's uno and locale. profitInfo
 * stays null until the first successful fetch, and the payout-account row checks for that before
 * using it.
 */
package com.norremex.android.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.ProfitInfo;
import com.norremex.android.parser.ProfitResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.ToastUtil;

import java.util.HashMap;

public class ReceivershipActivity extends BaseActivity {
	/**
	 * Log tag for this class, taken from its simple class name.
	 */
	private final String tag = this.getClass().getSimpleName();

	private TextView warningText;
	private RelativeLayout adsSettingArea;
	private Switch adsSwitch;
	private boolean suppressAdChange = false;
	private RelativeLayout predictIncomeArea;
	private TextView predictIncomeText;
	private RelativeLayout currentBalanceArea;
	private TextView currentBalanceText;
	private RelativeLayout recentPaymentsArea;
	private TextView recentPaymentsText;
	private RelativeLayout paymentsInfoArea;
	private TextView paymentsInfoText;
	private TextView recentPaymentsDateText;
	
	/**
	 * Data from the last successful loadProfit; it is replaced on each success and kept as it was
	 * when a load fails or the server rejects it.
	 */
	private ProfitInfo profitInfo;
	
	/**
	 * One dialog serves all three requests; it is created on first use and then reused, so
	 * overlapping requests show and dismiss the same instance.
	 */
	private LoadingDialog loadingIndicator;
	
	private LinearLayout contentLayout;
	private ComponentNetworkErrLayout networkErrorLayout;

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again every time the activity returns to the foreground, for example after one
		// of the web pages opened from here is closed.
		loadProfit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receivership);
		// Must run before onResume calls loadProfit, which uses networkErrorLayout and the text
		// views bound here.
		relogin();
	}
	
	/**
	 * Binds every view, sets the starting visibility and attaches the click handlers; it sends no
	 * request itself.
	 */
	private void relogin() {
		warningText = (TextView) findViewById(R.id.receivership_warning);
		adsSettingArea = (RelativeLayout) findViewById(R.id.receivership_ads_setting_area);
		adsSwitch = (Switch) findViewById(R.id.receivership_ads_switch);
		predictIncomeArea = (RelativeLayout) findViewById(R.id.receivership_predict_income_area);
		predictIncomeText = (TextView) findViewById(R.id.receivership_predict_income_txt);
		currentBalanceArea = (RelativeLayout) findViewById(R.id.receivership_current_balance_area);
		currentBalanceText = (TextView) findViewById(R.id.receivership_current_balance_txt);
		recentPaymentsArea = (RelativeLayout) findViewById(R.id.receivership_recent_payments_area);
		recentPaymentsText = (TextView) findViewById(R.id.receivership_recent_payments_txt);
		paymentsInfoArea = (RelativeLayout) findViewById(R.id.receivership_payments_info_area);
		paymentsInfoText = (TextView) findViewById(R.id.receivership_payments_info_txt);
		recentPaymentsDateText = (TextView) findViewById(R.id.receivership_recent_payments_date_txt);
		
		contentLayout = (LinearLayout) findViewById(R.id.receivership_content);
		networkErrorLayout = (ComponentNetworkErrLayout) findViewById(R.id.receivership_network_error_view);
		
		// Content starts visible; from then on, loadProfit's callbacks switch between the content
		// and the error view.
		contentLayout.setVisibility(View.VISIBLE);
		networkErrorLayout.setVisibility(View.GONE);
		
		networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadProfit();
			}
		});
		
		warningText.setVisibility(View.GONE);
		
		adsSettingArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkStatus.getInstance().isNetworkConnected(ReceivershipActivity.this)) {
					String message = "";
					// The message describes the change the user would make: an unchecked switch
					// asks to turn ads on, and a checked one asks to turn them off.
					if (!adsSwitch.isChecked()) {
						message = getString(R.string.receivership_advertising_confirm_on);
					} else {
						message = getString(R.string.receivership_advertising_confirm_off);
					}
					
					DialogHelper.showConfirm(ReceivershipActivity.this, "", message,
							getString(R.string.alert_ok), getString(R.string.alert_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The switch is flipped first because updateAdExposure reads
									// its new state to choose "Y" or "N"; if the server refuses,
									// updateAdExposure flips it back.
									adsSwitch.setChecked(!adsSwitch.isChecked());
									updateAdExposure();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {	
								}
							});
					// This runs as soon as the dialog is shown, before the user answers, so it
					// logs the state before any change.
					CommonUtils.logDebug(tag, "광고 설정 : " + adsSwitch.isChecked());
				} else {
					// When offline, each of the three rows shows this same two-line alert and
					// sends nothing.
					String message = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
					DialogHelper.showAlert(ReceivershipActivity.this, "", message, "", null);
				}
			}
		});
		
		recentPaymentsArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkStatus.getInstance().isNetworkConnected(ReceivershipActivity.this)) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("uno", LoginInfo.getInstance().uno);
					param.put("language", CommonUtils.getLocaleString());
					// Opens the payment history page by GET with the user's uno and locale; no
					// HttpRequest is made from here.
					PublicFunction.openWebPage(ReceivershipActivity.this, "https://api.sample-service.example/web/payment/paymentLog", getString(R.string.receivership_recent_payments), param, HttpRequest.RequestMethod.SEND_GET, false, false);
				} else {
					String message = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
					DialogHelper.showAlert(ReceivershipActivity.this, "", message, "", null);
				}
			}
		});
		
		paymentsInfoArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkStatus.getInstance().isNetworkConnected(ReceivershipActivity.this)) {
					// Only "N", or no profit info loaded yet, goes through the server availability
					// check first. Any other value, including null, opens the authentication page directly.
					if (profitInfo == null || "N".equalsIgnoreCase(profitInfo.paymentSettingYn)) {
						checkPaymentSetting();
					} else {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("uno", LoginInfo.getInstance().uno);
						param.put("language", CommonUtils.getLocaleString());
						PublicFunction.openWebPage(ReceivershipActivity.this, "https://api.sample-service.example/web/payment/authentication", getString(R.string.receivership_payments_info), param, HttpRequest.RequestMethod.SEND_GET, false, false);
					}
				} else {
					String message = getResources().getString(R.string.network_error_main_text) + "\n" + getResources().getString(R.string.network_error_sub_text);
					DialogHelper.showAlert(ReceivershipActivity.this, "", message, "", null);
				}
			}
		});
		
		PublicFunction.applyShadow(adsSettingArea); 
		PublicFunction.applyShadow(predictIncomeArea); 
		PublicFunction.applyShadow(currentBalanceArea); 
		PublicFunction.applyShadow(recentPaymentsArea); 
		PublicFunction.applyShadow(paymentsInfoArea); 
	}
	
	private void bindProfitInfo() {
		
		// The server notice is shown only when it is non-null and non-empty; otherwise it is
		// hidden, so a notice from an earlier load disappears.
		if (profitInfo.notificationMessage != null && !"".equals(profitInfo.notificationMessage)) {
			warningText.setText(profitInfo.notificationMessage);
			warningText.setVisibility(View.VISIBLE);
		} else {
			warningText.setVisibility(View.GONE);
		}
		
		suppressAdChange = false;
		
		// Only "Y", in any letter case, checks the switch, and "N", null or any other value leaves
		// it off. No change listener is set in this class, so this does not post anything to the
		// server.
		if ("Y".equalsIgnoreCase(profitInfo.adExposureYn)) {
			adsSwitch.setChecked(true);
		} else {
			adsSwitch.setChecked(false);
		}
		
		// Each amount is shown after the currency label with two decimals, so 12.5 becomes
		// "12.50"; String.format uses the default locale, so the decimal separator may be a comma.
		predictIncomeText.setText(getString(R.string.receivership_currency_usd) + " " + String.format("%.2f", Double.valueOf(profitInfo.expectedAmount)));
		currentBalanceText.setText(getString(R.string.receivership_currency_usd) + " " + String.format("%.2f", Double.valueOf(profitInfo.balance)));
		recentPaymentsText.setText(getString(R.string.receivership_currency_usd) + " " + String.format("%.2f", Double.valueOf(profitInfo.paymentAmount)));

		if ("Y".equalsIgnoreCase(profitInfo.paymentSettingYn)) {
			// Bank name and account number are decrypted for display only when paymentSettingYn is
			// "Y"; otherwise a not-set label is shown.
			paymentsInfoText.setText(CryptoUtils.decrypt(profitInfo.bankName) + " " + CryptoUtils.decrypt(profitInfo.accountNumber));
		} else {
			paymentsInfoText.setText(getString(R.string.receivership_payments_info_not_set));
		}
		
		// The payday line appears only when paymentYn is "Y" and is hidden otherwise.
		if ("Y".equalsIgnoreCase(profitInfo.paymentYn)) {
			recentPaymentsDateText.setVisibility(View.VISIBLE);
			recentPaymentsDateText.setText(getString(R.string.receivership_payday) + " " + profitInfo.paymentDateDisplay);
		} else {
			recentPaymentsDateText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * http request
	 */
	private void loadProfit() {
		// Every request from this screen sends the user's uno from LoginInfo.
		HttpRequest request = new HttpRequest(ReceivershipActivity.this);
		request.addParam("uno", LoginInfo.getInstance().uno);
		
		if (loadingIndicator == null)
			loadingIndicator = new LoadingDialog(ReceivershipActivity.this);
		loadingIndicator.show();
		
		// Re-attaches the retry behaviour set in relogin, so the error view's refresh button keeps
		// calling loadProfit again.
		networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadProfit();
			}
		});
		
		String url = "https://api.sample-service.example/api/v1/profit";

		request.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				ProfitResponse res = VGsonParser.parse(result,
						ProfitResponse.class);
				// If the body cannot be parsed, res is null: nothing is bound and no alert
				// appears, but the lines below still show the content area and close the dialog.
				if (res != null) {
					if (VGsonParser.checkResult(res)) {
						CommonUtils.logDebug(tag, "수익관리 조회 성공");
						profitInfo = res.resultData.profitInfo;
						bindProfitInfo();
					} else {
						// When the server reports failure, the previous profitInfo and views stay
						// as they were and the server's message is shown.
						DialogHelper.showAlert(ReceivershipActivity.this, "", res.message, getString(R.string.alert_ok), null);
					}
				}
				
				contentLayout.setVisibility(View.VISIBLE);
				networkErrorLayout.setVisibility(View.GONE);
				
				if (loadingIndicator != null)
					loadingIndicator.dismiss();
				super.onSuccess(result);
			}

			@Override
			public void onError(String error) {
				CommonUtils.logDebug(tag, "수익관리 조회 실패");
				
				// A transport failure hides the content and shows the error view, whose refresh
				// button calls loadProfit again.
				contentLayout.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.VISIBLE);
				
				if (loadingIndicator != null)
					loadingIndicator.dismiss();
				super.onError(error);
			}
		});
	}
	
	private void updateAdExposure() {
		HttpRequest request = new HttpRequest(ReceivershipActivity.this);
		request.addParam("uno", LoginInfo.getInstance().uno);
		// The requested state is captured before the request so both callbacks can restore its
		// opposite; for example, a failed request for "Y" turns the switch back off.
		final boolean requested = adsSwitch.isChecked();
		if (adsSwitch.isChecked()) {
			request.addParam("adExposureYn", "Y");
		} else {
			request.addParam("adExposureYn", "N");
		}
		
		if (loadingIndicator == null)
			loadingIndicator = new LoadingDialog(ReceivershipActivity.this);
		loadingIndicator.show();
		
		String url = "https://api.sample-service.example/api/v1/profit/updateAdExposureYn";

		request.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				BaseResponse res = VGsonParser.parse(result, BaseResponse.class);
				// If the body cannot be parsed, the switch keeps the new state and no message is
				// shown.
				if (res != null) {
					if (VGsonParser.checkResult(res)) {
						CommonUtils.logDebug(tag, "광고노출설정 저장 성공");
					} else {
						// A rejection from the server restores the switch without a message;
						// onError also shows the error as a toast.
						adsSwitch.setChecked(!requested);
					}
				}
				
				if (loadingIndicator != null)
					loadingIndicator.dismiss();
				super.onSuccess(result);
			}

			@Override
			public void onError(String error) {
				CommonUtils.logDebug(tag, "광고노출설정 저장 실패");
				adsSwitch.setChecked(!requested);
				ToastUtil.showToast(ReceivershipActivity.this, error);
				
				if (loadingIndicator != null)
					loadingIndicator.dismiss();
				super.onError(error);
			}
		});
	}
	
	/**
	 * Called only from the payout-account row, when profitInfo is still null or paymentSettingYn
	 * is "N"; the authentication page opens only if the server accepts the check.
	 */
	private void checkPaymentSetting() {
		HttpRequest request = new HttpRequest(ReceivershipActivity.this);
		request.addParam("uno", LoginInfo.getInstance().uno);
		
		if (loadingIndicator == null)
			loadingIndicator = new LoadingDialog(ReceivershipActivity.this);
		loadingIndicator.show();
		
		String url = "https://api.sample-service.example/api/v1/profit/checkSettingAvailability";

		request.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				BaseResponse res = VGsonParser.parse(result, BaseResponse.class);
				if (res != null) {
					if (VGsonParser.checkResult(res)) {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("uno", LoginInfo.getInstance().uno);
						param.put("language", CommonUtils.getLocaleString());
						PublicFunction.openWebPage(ReceivershipActivity.this, "https://api.sample-service.example/web/payment/authentication", getString(R.string.receivership_payments_info), param, HttpRequest.RequestMethod.SEND_GET, false, false);
					} else {
						// Only codes "4210" and "4211" show the server's message; any other
						// failing code just closes the dialog with no feedback.
						if ("4210".equals(res.code)) {
							DialogHelper.showAlert(ReceivershipActivity.this, "", res.message, getString(R.string.alert_ok), null);
						} else if ("4211".equals(res.code)) {
							DialogHelper.showAlert(ReceivershipActivity.this, "", res.message, getString(R.string.alert_ok), null);
						}
					}
				}
				
				if (loadingIndicator != null)
					loadingIndicator.dismiss();
				super.onSuccess(result);
			}

			@Override
			public void onError(String error) {
				// A transport failure shows the error text as a toast and leaves the screen as it
				// was.
				ToastUtil.showToast(ReceivershipActivity.this, error);
				
				if (loadingIndicator != null)
					loadingIndicator.dismiss();
				super.onError(error);
			}
		});
	}


}
