/*
 * Edits the user's mobile number and its country, then hands both back to the caller as an
 * activity result. onCreate reads the "code" and "mobileNo" extras, treating missing ones as
 * empty, and takes the device's system locale country when no number was passed. relogin then
 * starts the country-list request and wires the input and buttons. The country list arrives
 * asynchronously into localeInfoList and countryItems, which both the country dialog and the
 * displayed code depend on. The title button is enabled only for an empty number or one of at
 * least seven characters; pressing it returns "phoneNumData" and "mobileLocale" with RESULT_OK and
 * finishes after three seconds.
 */
package com.norremex.android.settings.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.GetLocaleInfoResponse;
import com.norremex.android.parser.LocaleInfo;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;

import java.util.ArrayList;
import java.util.Locale;

public class PhoneNumberEditActivity extends BaseActivity implements View.OnClickListener {
    private ComponentTitleArea titleArea;
    private RelativeLayout countryCodeArea;
    private TextView countryCodeText;
    private EditText phoneNumberInput;
    private LinearLayout editArea, numberModifyArea;
    /**
     * Holds the launching Intent at first and is replaced by a new result Intent when the title
     * button is pressed.
     */
    Intent resultIntent;
    Bundle resultExtras;

    private HttpRequest apiRequest;
    private LoadingDialog loadingDialog;
    private View networkErrorView;
    private FrameLayout networkErrorBtnFrame;

    private final String tag = "PhoneNumberEditActivity";
    /**
     * mobileNumber is made non-null in onCreate, and an empty value leaves the input field blank.
     */
    private String mobileNumber = "", selectedCountryText = "";
    private int selectedIndex = 0;
    /**
     * Mirrors the title button's enabled state; it starts true, so an untouched empty field is
     * accepted.
     */
    private boolean validNumber = true;
    private ArrayList<LocaleInfo> localeInfoList = null;
    /**
     * Display labels built by updateCountryCodeText in the same order as localeInfoList, so a
     * dialog index selects the matching LocaleInfo.
     */
    CharSequence countryItems[] = null;
    private boolean localeLoaded = false;

    /**
     * Made non-null in onCreate and later overwritten by the country-list lookup and by the
     * country code dialog.
     */
    String countryCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonenumber_edit);

        titleArea = (ComponentTitleArea) findViewById(R.id.phonenumber_edit_title_area);
        numberModifyArea = (LinearLayout)findViewById(R.id.number_modify_area);
        editArea = (LinearLayout) findViewById(R.id.phonenumber_edit_area);
        countryCodeArea = (RelativeLayout) findViewById(R.id.country_code_spinner_area);
        countryCodeText = (TextView) findViewById(R.id.country_code_text);
        phoneNumberInput = (EditText) findViewById(R.id.phonenumber_input);

        networkErrorView = findViewById(R.id.phonenumber_edit_network_error_view);
        networkErrorBtnFrame = (FrameLayout) networkErrorView.findViewById(R.id.network_error_btn_frame);
        networkErrorView.setVisibility(View.GONE);
        editArea.setVisibility(View.VISIBLE);

        resultExtras = new Bundle();

        resultIntent = getIntent();
        countryCode = resultIntent.getStringExtra("code");
        mobileNumber = resultIntent.getStringExtra("mobileNo");

        if (mobileNumber == null) {
            mobileNumber = "";
        }
        if (countryCode == null) {
            countryCode = "";
        }

        // With no stored number, the system locale's country replaces any passed code; for
        // example, a device locale of en_US gives "US".
        if (TextUtils.isEmpty(mobileNumber)) { //최초 (휴대폰 번호 없을때) 폰 설정값 country code 로 셋팅
            Locale locale = Resources.getSystem().getConfiguration().locale;
            if (locale != null) {
                countryCode = locale.getCountry();
            }
        }

        relogin();
    }

    /**
     * The country-list request completes asynchronously, so the listeners and initial text below
     * are set up before any reply arrives.
     */
    public void relogin() {
        //국가 목록 조회
        requestLocaleInfo();

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                // Only the length is checked, not the characters. Lengths 1 to 6 disable the title
                // button, 0 is allowed so the number can be cleared, and 7 or more passes; for
                // example, 5 digits disable it and 7 enable it.
                int numberLength = s.toString().length();
                if (numberLength >= 7) {
                    validNumber = true;
                } else if (numberLength == 0) {
                    validNumber = true;
                } else {
                    validNumber = false;
                }
                titleArea.setTextBtnEnabled(validNumber);
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        titleArea.setOnTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // An invalid number does nothing beyond hiding the keyboard.
                if (validNumber){
                    numberModifyArea.setVisibility(View.VISIBLE);
                    mobileNumber = phoneNumberInput.getText().toString();
                    // The caller reads the number under "phoneNumData" and the country code under
                    // "mobileLocale"; the code is whatever countryCode holds at the moment of the
                    // press.
                    resultExtras.putString("phoneNumData", mobileNumber);
                    resultExtras.putString("mobileLocale", countryCode);
                    resultIntent = new Intent();
                    resultIntent.putExtras(resultExtras);
                    setResult(RESULT_OK, resultIntent);

                    Handler handler = new Handler();    // Offset 시간 적용을 위한 핸들러 사용
                    // The activity closes 3000 ms after the result is set, while numberModifyArea
                    // stays visible.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 3000);    // 3000 Offset 시간 만큼 postDelayed 발생
                }
            }
        });

        // Prefills the field only when the stored number parses as a double, such as "01012345678"
        // or "+1234567"; an empty string fails to parse, so the field stays blank. Because the
        // watcher is already attached, setText also runs the length check and sets the button
        // state.
        if(isNumeric(mobileNumber)) {
            phoneNumberInput.setText(mobileNumber);
        }

        countryCodeArea.setOnClickListener(this);
        networkErrorBtnFrame.setOnClickListener(this);


    }

    /**
     * Uses Double.parseDouble, so besides plain digits it also accepts forms such as "-5", "1e3"
     * or "3.5".
     */
    private boolean isNumeric(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_code_spinner_area:  //국가 선택
                showCountryCodeDialog();
                break;
            case R.id.network_error_btn_frame:  //네트워크 에러 시 버튼
                requestLocaleInfo();
                break;
        }
    }

    private void updateCountryCodeText() {
        // Must run only with a non-null, non-empty localeInfoList, which the success handler
        // ensures. Each label is the code followed by the international number; for example, code
        // "AB" with internationalNum "12" gives "AB12".
        countryItems = new CharSequence[localeInfoList.size()];
        int findCodeIndex = 0;
        for (int i = 0; i < localeInfoList.size(); i++) {
            countryItems[i] = localeInfoList.get(i).code + localeInfoList.get(i).internationalNum;
            // When codes repeat, the last match wins. When nothing matches, entry 0 is displayed
            // and countryCode takes its code.
            if(countryCode.equals(localeInfoList.get(i).code)) {
                findCodeIndex = i;
            }
        }
        // The displayed label and countryCode now both come from the same list entry.
        countryCode = localeInfoList.get(findCodeIndex).code;
        countryCodeText.setText(countryItems[findCodeIndex].toString());
    }

    /**
     * Lists countryItems and, on a pick, updates both the displayed label and countryCode from the
     * same index.
     */
    private Dialog showCountryCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(countryItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                countryCodeText.setText(countryItems[index]);
                countryCode = localeInfoList.get(index).code;
            }
        });
        Dialog dlg = builder.create();
        dlg.show();
        return dlg;
    }

    /**
     * On a pick, updates only the displayed label and selectedCountryText, leaving countryCode
     * unchanged.
     */
    private Dialog showCountryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(countryItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                countryCodeText.setText(countryItems[index]);
                selectedCountryText = countryItems[index].toString();
            }
        });
        Dialog dlg = builder.create();
        dlg.show();
        return dlg;
    }

    /**
     * Creates a new loading dialog and HttpRequest on every call, including each retry from the
     * network error button.
     */
    private void requestLocaleInfo() {
        loadingDialog = new LoadingDialog(PhoneNumberEditActivity.this);
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        apiRequest = new HttpRequest(this);

        apiRequest.start("https://api.service.example/api/v1/user/getLocaleInfo", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                GetLocaleInfoResponse result = VGsonParser.parse(response, GetLocaleInfoResponse.class);

                if (result != null) {
                    if (VGsonParser.checkResult(result) == true) {

                        // A missing or empty list still counts as success: the form is shown, but
                        // the country label and countryCode are left untouched.
                        if (result.resultData.localeInfo != null && !result.resultData.localeInfo.isEmpty()) {
                            localeInfoList = result.resultData.localeInfo;
                            updateCountryCodeText();
                            //에러 처리 완려되면 보여지는 화면
                            editArea.setVisibility(View.VISIBLE);
                            networkErrorView.setVisibility(View.GONE);
                            localeLoaded = true;
                        }
                        networkErrorView.setVisibility(View.GONE);
                        editArea.setVisibility(View.VISIBLE);
                    } else {
                        // A failed result code or an unparseable reply hides the form behind the
                        // network error view, whose button calls this method again.
                        CommonUtils.logDebug(tag, "국가 목록 조회 에러 : " + result.code + ", " + result.message);
                        networkErrorView.setVisibility(View.VISIBLE);
                        editArea.setVisibility(View.GONE);
                    }
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                    editArea.setVisibility(View.GONE);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                super.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                CommonUtils.logDebug(tag, "국가목록 조회 onFailure : " + message);
                // A transport error shows the message in an alert whose button closes the
                // activity, instead of showing the retry view.
                DialogHelper.showAlert(PhoneNumberEditActivity.this, "", message, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                super.onError(message);
            }
        });

    }
}
