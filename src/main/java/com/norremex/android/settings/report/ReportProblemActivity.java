/*
 * Lets a user pick a problem category from a server-supplied list and send a free-text report
 * about it. onCreate binds the views, hides the form and the error view, then calls relogin, which
 * starts loading the categories and wires the submit button and the category field. A successful
 * load fills the parallel problems and problemNames lists and preselects the first category.
 * showProblemDialog can change that choice, and submitReport sends the chosen problemType with the
 * typed content. The form area is made visible only after a non-empty category list arrives.
 */
package com.norremex.android.settings.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.norremex.android.BaseActivity;
import com.norremex.android.MainActivity;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.FindProblemResponse;
import com.norremex.android.parser.Problem;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;

import java.util.ArrayList;

public class ReportProblemActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "ReportProblemActivity";
    private final int defaultIndex = 0;
    private ComponentTitleArea titleArea;
    private LinearLayout problemArea;
    private RelativeLayout spinnerArea;
    private EditText spinnerText;
    private EditText contentInput;
    private HttpRequest request = null;
    private LoadingDialog progressDialog;

    /**
     * problems and problemNames run in parallel: problemNames[i] is problems.get(i).problemName,
     * so an index picked in the dialog maps back to the same Problem.
     */
    private ArrayList<Problem> problems = null;
    CharSequence[] problemNames = null;
    private boolean hasProblems = false;

    private Spinner problemSpinner;
    private ArrayList<String> problemTypes;
    /**
     * 선택된 문제 유형
     */
    private String problemType;
    /**
     * 선택된 index
     */
    private int selectedIndex = 0;

    /**
     * Taken from the launching intent's "uno" extra and sent with the report only when no user is
     * logged in.
     */
    private String uno;
    /**
     * Captured from the input when submit is tapped and read later by submitReport.
     */
    private String content;

    private View networkErrorView;
    private FrameLayout networkErrorButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_problem);

        Intent i = getIntent();
        if (i != null) {
            uno = i.getStringExtra("uno");
        }

        titleArea = (ComponentTitleArea) findViewById(R.id.report_problem_title_area);
        problemArea = (LinearLayout) findViewById(R.id.report_problem_area);
        spinnerArea = (RelativeLayout) findViewById(R.id.report_problem_spinner_area);
        spinnerText = (EditText) findViewById(R.id.report_problem_spinner_text);
        contentInput = (EditText) findViewById(R.id.report_problem_input);
        networkErrorView = findViewById(R.id.report_problem_network_error_view);
        // This retry button gets its listener in loadProblemTypes.
        networkErrorButton = (FrameLayout) networkErrorView.findViewById(R.id.network_error_btn_frame);
        problemArea.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        progressDialog = new LoadingDialog(this);

        relogin();
    }

    public void relogin() {
        loadProblemTypes();

        titleArea.setOnTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden in both outcomes. TextUtils.isEmpty is true only for null
                // or zero length, so text made only of spaces still counts as filled and is
                // submitted.
                content = contentInput.getText().toString();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (content != null && !TextUtils.isEmpty(content)) {
                    submitReport();
                } else {
                    ToastUtil.showToast(ReportProblemActivity.this, getString(R.string.report_problem_edittext_hint));
                }
            }
        });

        spinnerText.setOnClickListener(this);
    }

    /**
     * 스피너에 보여줄 문제 유형 입력.
     */
    private void fillProblemNames() {
        // Precondition: problems is non-empty, which loadProblemTypes checks before calling;
        // otherwise problemNames[0] would be out of range.
        problemNames = new CharSequence[problems.size()];
        for (int i = 0; i < problems.size(); i++) {
            problemNames[i] = problems.get(i).problemName;
        }

        // Defaults the choice to the first category, so a report can be sent without ever opening
        // the picker.
        spinnerText.setText(problemNames[0].toString());
        problemType = problems.get(0).problemType;
    }


    /**
     * 문제 유형 조회
     */
    private void loadProblemTypes() {
        // onCreate already creates the dialog, but submitReport replaces this field with a new
        // one; the check keeps a usable instance either way.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.show();

        // Re-registered on every call; a retry tap reruns the whole load, including showing the
        // loading dialog.
        networkErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProblemTypes();
            }
        });

        request = new HttpRequest(this);
        request.start("https://api.streamhub.example/api/v1/report/findProblem", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                FindProblemResponse response = VGsonParser.parse(content, FindProblemResponse.class);
                // When the response is null or checkResult fails, neither branch runs: visibility
                // stays as it was and only the dialog is dismissed.
                if (response != null && VGsonParser.checkResult(response)) {
                    if (response.resultData.problem != null && !response.resultData.problem.isEmpty()) {
                        problems = response.resultData.problem;
                        fillProblemNames();
                        hasProblems = true;
                        problemArea.setVisibility(View.VISIBLE);
                        networkErrorView.setVisibility(View.GONE);
                    } else {
                        // A valid response with no categories hides the form and shows the error
                        // view, whose button retries the load.
                        CommonUtils.logDebug(TAG, "문제 유형 조회 실패 : " + response.message + response.code);
                        problemArea.setVisibility(View.GONE);
                        networkErrorView.setVisibility(View.VISIBLE);
                    }
                }

                if (progressDialog != null) progressDialog.dismiss();

                super.onSuccess(content);
            }

            @Override
            public void onError(String reason) {
                if (progressDialog != null) progressDialog.dismiss();
                // A transport failure instead shows an alert whose button closes the activity,
                // with no retry.
                DialogHelper.showAlert(ReportProblemActivity.this, "", reason, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                CommonUtils.logDebug(TAG, "문제 유형 전체 조회 onFailure : " + reason);
                super.onError(reason);
            }
        });
    }

    /**
     * 신고 서브밋
     */
    private void submitReport() {
        progressDialog = new LoadingDialog(this);
        if (progressDialog != null) {
            progressDialog.show();
        }

        request = new HttpRequest(this);
        // A logged-in user's uno takes precedence over the one passed in the intent.
        if (LoginInfo.getInstance().isLoggedIn()) {
            request.addParam("uno", LoginInfo.getInstance().uno);
        } else {
            request.addParam("uno", uno);
        }
        request.addParam("problemType", problemType);
        request.addParam("content", content);

        request.start("https://api.streamhub.example/api/v1/report/reportProblem", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                BaseResponse response = VGsonParser.parse(content, BaseResponse.class);
                if (response != null) {
                    if (VGsonParser.checkResult(response)) {
                        CommonUtils.logDebug(TAG, "문제 신고 성공");

                        // For a user who is not logged in, stored login info is cleared and logged
                        // out, and MainActivity is started with CLEAR_TOP, which removes
                        // activities above an existing MainActivity in the task. A logged-in user
                        // just returns by finishing; the toast is shown in both cases.
                        if (!LoginInfo.getInstance().isLoggedIn()){
                            Intent i = new Intent(ReportProblemActivity.this, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            LoginInfo.clear();
                            LoginInfo.getInstance().logout();
                            startActivity(i);
                        }else{
                            finish();
                        }

                        ToastUtil.showToast(ReportProblemActivity.this,getString(R.string.report_complete));
                    } else {
                        CommonUtils.logDebug(TAG, "문제 신고 실패 : " + response.message + response.code);
                        // A server rejection shows its message and keeps the screen open, so the
                        // text can be edited and sent again.
                        DialogHelper.showAlert(ReportProblemActivity.this, "", response.message, "",null);
                    }
                }

                if (progressDialog != null) progressDialog.dismiss();

                super.onSuccess(content);
            }

            @Override
            public void onError(String reason) {
                if (progressDialog != null) progressDialog.dismiss();

                CommonUtils.logDebug(TAG, "문제 신고 onFailure : " + reason);
                DialogHelper.showAlert(ReportProblemActivity.this, "", reason, "",null);
                super.onError(reason);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the category field is registered with this listener.
        switch (v.getId()) {
            case R.id.report_problem_spinner_text :
                showProblemDialog();
                break;
        }
    }

    private Dialog showProblemDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // which is the position in problemNames; because the lists run in parallel, the same index
        // selects the matching problemType.
        builder.setItems(problemNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                spinnerText.setText(problemNames[which]);
                problemType = problems.get(which).problemType;
            }
        });
        Dialog dialog = builder.create();
        dialog.show();

        return dialog;

    }
}
