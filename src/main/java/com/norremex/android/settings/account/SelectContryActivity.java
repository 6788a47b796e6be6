/*
 * Lets the user pick a country from a list fetched from the server and returns the choice to the
 * caller as an activity result. onCreate hides the network error view and wires its retry frame to
 * reload. relogin then builds the RecyclerView in code, attaches the adapter and the row click
 * handler, and starts the first load. A failing or unparsable response shows the error view in
 * place of the list, while a transport error shows an alert whose button closes the screen.
 */
package com.norremex.android.settings.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.list.adapter3.LineDividerItemDecoration;
import com.norremex.android.list.adapter3.SelectCountryAdapter;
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

public class SelectContryActivity extends BaseActivity {

    private final String logTag = "SelectContryActivity";

    private ComponentTitleArea titleArea;

    /**
     * Backs the click lookups: a non-empty successful load replaces it with the server list, and
     * row positions index into it.
     */
    ArrayList<LocaleInfo> countries = new ArrayList<>();
    private HttpRequest requestClient = null;
    private RecyclerView countryList;
    private LinearLayout listArea = null;
    private LinearLayoutManager layoutManager;
    private LoadingDialog loadingDialog;
    SelectCountryAdapter countryAdapter = null;
    private View networkErrorView;
    private FrameLayout retryFrame;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contry);
        titleArea = (ComponentTitleArea)findViewById(R.id.select_country_title_area);
        networkErrorView = findViewById(R.id.select_country_network_error_view);
        retryFrame = networkErrorView.findViewById(R.id.network_error_btn_frame);

        // The error view stays hidden until a load fails; its retry frame reruns loadCountries.
        networkErrorView.setVisibility(View.GONE);

        retryFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCountries();
            }
        });
        relogin();
    }

    private void relogin() {
        // The list view is created here and added to listArea, not inflated from the layout.
        listArea = (LinearLayout) findViewById(R.id.select_country_list_area);
        layoutManager = new LinearLayoutManager(this);
        countryList = new RecyclerView(this);
        countryList.setLayoutManager(layoutManager);
        countryList.setHasFixedSize(true);


        countryAdapter = new SelectCountryAdapter(this);
        countryList.addItemDecoration(new LineDividerItemDecoration(this));
        countryList.setAdapter(countryAdapter);
        listArea.addView(countryList);
        countryAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's position is read back from its tag under key -1. The chosen code and
                // name return as CountryCode and CountryName with RESULT_OK, and the screen
                // closes.
                int pos = (int)view.getTag(-1);
                LocaleInfo ci = countries.get(pos);
                Intent result = new Intent();
                result.putExtra("CountryCode", ci.code);
                result.putExtra("CountryName", ci.name);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        loadCountries();

    }

    /**
     * 서버에서 국가 목록을 조회한다.
     */
    private void loadCountries() {
        // A new dialog is created and shown on every call, retries included, before the request
        // starts.
        loadingDialog = new LoadingDialog(SelectContryActivity.this);
        if(loadingDialog != null) {
            loadingDialog.show();
        }
        requestClient = new HttpRequest(SelectContryActivity.this);

        requestClient.start("https://api.backend.example/api/v1/user/getLocaleInfo", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                // Dismissed first, so every branch below, including the error-view branches, runs
                // with the dialog already closed.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                GetLocaleInfoResponse data = VGsonParser.parse(responseBody, GetLocaleInfoResponse.class);
                if (data != null) {
                    if (VGsonParser.checkResult(data)) {
                        networkErrorView.setVisibility(View.GONE);
                        listArea.setVisibility(View.VISIBLE);
                        CommonUtils.logDebug(logTag, "국가 목록 조회");
                        CommonUtils.logDebug(logTag, String.valueOf(data.resultData.localeInfo));

                        // A null or empty list leaves countries and the adapter unchanged while
                        // the list area is still made visible.
                        if (data.resultData.localeInfo != null && !data.resultData.localeInfo.isEmpty()) {
                            countries = data.resultData.localeInfo;
                            countryAdapter.addCountries(countries);
                        }
                    } else { // 그 외 코드 처리
                        // A failing result code shows the retry view in place of the list; a null
                        // parse takes the same path below.
                        networkErrorView.setVisibility(View.VISIBLE);
                        listArea.setVisibility(View.GONE);
                        CommonUtils.logDebug(logTag, "국가 목록 조회 에러 : " + data.code + ", " + data.message);
                    }
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                    listArea.setVisibility(View.GONE);
                }
                super.onSuccess(responseBody);

            }

            @Override
            public void onError(String errorMessage) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Transport failures offer no retry: dismissing the alert finishes the screen
                // without setResult, so the caller receives RESULT_CANCELED.
                DialogHelper.showAlert(SelectContryActivity.this, "", errorMessage, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                CommonUtils.logDebug(logTag, "국가목록 조회 onFailure : " + errorMessage);
                super.onError(errorMessage);
            }
        });

    }
}
