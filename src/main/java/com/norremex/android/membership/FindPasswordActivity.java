/*
 * Lets a user request a password email. The OK button checks connectivity, validates the typed
 * address against a regex, and posts it to the server after passing it through
 * CryptoUtils.encrypt. The reply decides the screen state. A result accepted by
 * VGsonParser.checkResult sets emailSent and switches to a completion message. A rejected result
 * shows the server message under the field. A transport error swaps the form for a network error
 * layout whose refresh action repeats the request. The emailSent flag is shared state that turns
 * the same OK button from sending into closing.
 */
package com.norremex.android.membership;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends BaseActivity
{
    private final String TAG = this.getClass().getSimpleName();

    private LinearLayout contentLayout;
    private ComponentNetworkErrLayout networkErrorLayout;

    private EditText emailInput;
    private TextView errorText;
    private TextView okButton;
    private TextView guideText;
    private RelativeLayout emailArea;

    private LoadingDialog loadingDialog;

    /**
     * Set only after a successful send; once it is true, the OK button finishes the activity
     * instead of sending again.
     */
    private boolean emailSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        // Must run after setContentView, because every findViewById inside it needs the inflated
        // layout.
        relogin();
    }

    /**
     * Looks up the views and wires the OK button; it sends no request itself.
     */
    private void relogin()
    {
        contentLayout = (LinearLayout) findViewById(R.id.find_password_content);
        networkErrorLayout = (ComponentNetworkErrLayout) findViewById(R.id.find_password_network_error_layout);

        emailInput = (EditText) findViewById(R.id.find_password_email);
        errorText = (TextView) findViewById(R.id.find_password_error);
        okButton = (TextView) findViewById(R.id.find_password_ok);
        guideText = (TextView) findViewById(R.id.find_password_guide);
        emailArea = (RelativeLayout) findViewById(R.id.find_password_email_area);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (emailSent)
                {
                    finish();
                }
                else
                {
                    // Clears any earlier error text and error background before this attempt.
                    // isValidEmail only sets them and never clears them, so without this a past
                    // error would stay visible even when the new input passes.
                    errorText.setVisibility(View.INVISIBLE);
                    emailInput.setBackgroundResource(R.drawable.edittext_undeline_selector);

                    // With no connection only an alert is shown, and the input is neither
                    // validated nor sent.
                    if (!NetworkStatus.getInstance().isNetworkConnected(FindPasswordActivity.this))
                    {
                        String networkErrortext = getResources().getString(R.string.network_error_main_text) + "\n"
                                + getResources().getString(R.string.network_error_sub_text);
                        DialogHelper.showAlert(FindPasswordActivity.this, "", networkErrortext, "", null);
                    }
                    else
                    {
                        // isValidEmail has already shown its own error text, so the click just
                        // stops here.
                        if (!isValidEmail(emailInput.getText().toString()))
                            return;

                        sendPasswordEmail();
                    }
                }
            }
        });
    }

    private void sendPasswordEmail()
    {
        HttpRequest request = new HttpRequest(this);
        // The address goes out only in the form returned by CryptoUtils.encrypt, under the "email"
        // parameter.
        request.addParam("email", CryptoUtils.encrypt(emailInput.getText().toString()));

        // The dialog is created once and reused, so repeated sends and retries show the same
        // instance.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // Each send re-registers the refresh listener, so tapping refresh on the network error
        // layout repeats this request with whatever is currently in the field.
        networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendPasswordEmail();
            }
        });

        request.start("https://api.appservice.example/api/v1/password/sendEmail", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                BaseResponse emailResponse = VGsonParser.parse(response, BaseResponse.class);
                // A null parse result skips both branches: no message is shown, but the layout is
                // still restored and the dialog dismissed below.
                if (emailResponse != null)
                {
                    if (VGsonParser.checkResult(emailResponse))
                    {
                        CommonUtils.logDebug(TAG, "이메일 발송 성공");
                        // emailSent is set before the view changes so that the next OK tap
                        // finishes the activity.
                        emailSent = true;
                        showCompleteState();
                    }
                    else
                    {
                        CommonUtils.logDebug(TAG, "이메일 발송 실패 : " + emailResponse.code + " : " + emailResponse.message);
                        errorText.setText(emailResponse.message);
                        errorText.setVisibility(View.VISIBLE);
                    }
                }

                // Any reply that reaches onSuccess, accepted or not, brings the form back in case
                // an earlier transport error had replaced it with the network error layout.
                contentLayout.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);

                if (loadingDialog != null)
                    loadingDialog.dismiss();

                super.onSuccess(response);
            }

            @Override
            public void onError(String errorMsg)
            {
                CommonUtils.logDebug(TAG, "이메일 발송 에러 : " + errorMsg);

                if (loadingDialog != null)
                    loadingDialog.dismiss();

                // A transport failure hides the whole form; the user recovers through the refresh
                // listener registered above.
                contentLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.VISIBLE);

                super.onError(errorMsg);
            }
        });
    }

    /**
     * Replaces the guide with the completion text and hides the input area and error line; the OK
     * button now follows the emailSent branch.
     */
    private void showCompleteState()
    {
        guideText.setText(R.string.find_password_complete);
        emailArea.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }

    public boolean isValidEmail(String email)
    {
        // Email 빈값 검증
        if (email.length() == 0)
        {
            errorText.setText(getString(R.string.login_error_empty));
            errorText.setVisibility(View.VISIBLE);
            emailInput.setBackgroundResource(R.drawable.edittext_error);
            return false;
        }
        else
        {
            // Email regex 검증
            String emailRegex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
            Pattern emailPattern = Pattern.compile(emailRegex);
            Matcher emailMatcher = emailPattern.matcher(email);

            if (!emailMatcher.matches())
            {
                errorText.setText(getString(R.string.login_error_not_email));
                errorText.setVisibility(View.VISIBLE);
                emailInput.setBackgroundResource(R.drawable.edittext_error);
                return false;
            }
        }

        return true;
    }
}
