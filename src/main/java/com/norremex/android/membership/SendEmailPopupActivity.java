/*
 * A popup that sends a confirmation email for the account given by the "uno" and "joinType"
 * extras, starting from the address in the "email" extra. OK re-reads the edited address, checks
 * connectivity, validates it with relogin, then posts it through CryptoUtils.encrypt together with
 * the user number and join type. An accepted reply shows a toast, returns the address to the
 * caller under RESULT_OK and closes the popup. A rejected reply shows the server message inline
 * for the listed codes and as a toast otherwise. The email field is shared state: it holds the
 * intent value until the first OK tap, then whatever the user typed.
 */
package com.norremex.android.membership;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.SendConfirmEmailResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendEmailPopupActivity extends BaseActivity
{
    private final String TAG = this.getClass().getSimpleName();

    private EditText emailInput;
    private TextView errorText;
    private TextView okButton;
    private TextView cancelButton;

    private LoadingDialog loadingDialog;

    /**
     * Copied from the launching intent in onCreate; email is replaced from the input on every OK
     * tap.
     */
    private String uno;
    private String joinType;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_email_send);

        uno = getIntent().getStringExtra("uno");
        joinType = getIntent().getStringExtra("joinType");
        email = getIntent().getStringExtra("email");

        initViews();
    }

    private void initViews()
    {
        emailInput = (EditText) findViewById(R.id.dialog_email_email);
        errorText = (TextView) findViewById(R.id.dialog_email_error);
        okButton = (TextView) findViewById(R.id.dialog_email_ok);
        cancelButton = (TextView) findViewById(R.id.dialog_email_cancel);

        emailInput.setText(email);
        // Places the cursor at the end of the prefilled address.
        emailInput.setSelection(emailInput.getText().length());

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 수정된 이메일이있을수있으므로 체크한다
                email = emailInput.getText().toString();

                // Without a connection only an alert is shown; the address is neither validated
                // nor sent.
                if (!NetworkStatus.getInstance().isNetworkConnected(SendEmailPopupActivity.this))
                {
                    String networkErrortext = getResources().getString(R.string.network_error_main_text) + "\n"
                            + getResources().getString(R.string.network_error_sub_text);
                    DialogHelper.showAlert(SendEmailPopupActivity.this, "", networkErrortext, "", null);
                }
                else
                {
                    // relogin validates the email field that was refreshed just above, so it never
                    // sees null here. It has already shown any error, so the click just stops.
                    if (!relogin())
                        return;

                    sendConfirmEmail();
                }
            }
        });

        // Cancel closes without calling setResult, so the caller receives the default canceled
        // result.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    private void sendConfirmEmail()
    {
        HttpRequest request = new HttpRequest(SendEmailPopupActivity.this);

        request.addParam("uno", uno);
        // Only the address passes through CryptoUtils.encrypt; uno and joinType are sent
        // unchanged.
        request.addParam("email", CryptoUtils.encrypt(email));
        request.addParam("joinType", joinType);

        // There is no refresh listener or error layout here: failures appear as toasts or inline
        // text, and the popup stays open.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(SendEmailPopupActivity.this);
        loadingDialog.show();

        request.start("https://api.appservice.example/api/v1/email/sendConfirmEmail", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                CommonUtils.logDebug(TAG, "{response}: " + response);

                SendConfirmEmailResponse resultResponse = VGsonParser.parse(response, SendConfirmEmailResponse.class);

                // A null parse result skips every branch; only the loading dialog is dismissed.
                if (resultResponse != null)
                {
                    if (VGsonParser.checkResult(resultResponse))
                    {
                        CommonUtils.logDebug(TAG, "이메일 요청 성공");
                        ToastUtil.showToast(SendEmailPopupActivity.this, getString(R.string.email_confirmation_resend_complete));
                        // The caller reads the possibly edited address back from the "email" extra
                        // of this result.
                        Intent intent = new Intent();
                        intent.putExtra("email", email);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    else if (resultResponse.code.equals("4050"))
                    {
                        errorText.setText(resultResponse.message);
                        errorText.setVisibility(View.VISIBLE);
                        emailInput.setBackgroundResource(R.drawable.edittext_error);

                        CommonUtils.logDebug(TAG, "이메일 요청 실패 : " + resultResponse.code + " : " + resultResponse.message);
                    }
                    else if (resultResponse.code.equals("4051"))
                    {
                        errorText.setText(resultResponse.message);
                        errorText.setVisibility(View.VISIBLE);
                        emailInput.setBackgroundResource(R.drawable.edittext_error);

                        CommonUtils.logDebug(TAG, "이메일 요청 실패 : " + resultResponse.code + " : " + resultResponse.message);
                    }
                    else if (resultResponse.code.equals("4088") || resultResponse.code.equals("4090"))
                    {
                        errorText.setText(resultResponse.message);
                        errorText.setVisibility(View.VISIBLE);
                        emailInput.setBackgroundResource(R.drawable.edittext_error);

                        CommonUtils.logDebug(TAG, "이메일 요청 실패 : " + resultResponse.code + " : " + resultResponse.message);
                    }
                    else
                    {
                        ToastUtil.showToast(SendEmailPopupActivity.this, resultResponse.message);
                    }
                }

                if (loadingDialog != null)
                    loadingDialog.dismiss();

                super.onSuccess(response);
            }

            @Override
            public void onError(String errorMsg)
            {
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                CommonUtils.logDebug(TAG, "이메일 요청 에러 : " + errorMsg);
                // A transport error shows its raw message as a toast and leaves the popup open for
                // another try.
                ToastUtil.showToast(SendEmailPopupActivity.this, errorMsg);

                super.onError(errorMsg);
            }
        });
    }

    public boolean relogin()
    {
        boolean returnValue = false;

        // Email 빈값 검증
        if (email.length() == 0)
        {
            errorText.setText(getString(R.string.login_error_empty));
            errorText.setVisibility(View.VISIBLE);
            emailInput.setBackgroundResource(R.drawable.edittext_error);
        }
        else
        {
            // Email regex 검증
            String emailRegex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
            Pattern emailPattern = Pattern.compile(emailRegex);
            Matcher emailMatcher = emailPattern.matcher(email);

            if (!emailMatcher.matches())
            {
                errorText.setText(getString(R.string.login_sign_up_error_not_email));
                errorText.setVisibility(View.VISIBLE);
                emailInput.setBackgroundResource(R.drawable.edittext_error);
            }
            else
            {
                emailInput.setBackgroundResource(R.drawable.login_edittext_bg);
                errorText.setVisibility(View.INVISIBLE);
                returnValue = true;
            }
        }

        return returnValue;
    }
}
