/*
 * Shows a permission consent screen with one required switch (cell) and three optional switches
 * (storage, camera, mic), each bound directly to a flag in AppConfig. The "first" intent extra
 * picks the mode: the first-run mode shows the agree and close buttons and lets the required
 * switch change, while the settings mode hides both buttons and locks the required switch. Views
 * and listeners are rebuilt in onResume, so the switches always reflect the stored flags when the
 * screen returns. IntroActivity launches this screen for a result and then reads the cell flag
 * itself, so the flag, not a result code, carries the user's choice back.
 */
package com.norremex.android;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.DisplayUtil;

/**
 * @file AuthAgreeActivity.java
 * @brief 권한 활성 동의 창
 */
public class AuthAgreeActivity extends android.support.v7.app.AppCompatActivity {

    private final String logTag = AuthAgreeActivity.class.getSimpleName();

    private ComponentTitleArea titleArea;
    private RelativeLayout agreeButton, closeButton;

    private TextView requiredTitle, requiredContent;
    private Switch cellSwitch;
    private TextView optionalTitle, optionalContent;
    private Switch storageSwitch;
    private Switch cameraSwitch;
    private Switch micSwitch;
    /**
     * Stays false unless the launching intent sets "first" to true, so any other launch opens in
     * settings mode.
     */
    private boolean firstRun = false;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);

        if (getIntent() != null) {
            firstRun = getIntent().getBooleanExtra("first", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once, so a return to this screen re-reads AppConfig into
        // the switches. On the second pass setChecked fires the listener left from the first pass,
        // which only writes the same value back to AppConfig.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {

        titleArea = (ComponentTitleArea) findViewById(R.id.auth_title_area);
        agreeButton = (RelativeLayout) findViewById(R.id.auth_ok_btn);
        closeButton = (RelativeLayout) findViewById(R.id.auth_ok_btn2);
        requiredTitle = (TextView) findViewById(R.id.auth_req_title);
        requiredContent = (TextView) findViewById(R.id.auth_req_content);
        cellSwitch = (Switch) findViewById(R.id.auth_cell_switch);
        optionalTitle = (TextView) findViewById(R.id.auth_select_title);
        optionalContent = (TextView) findViewById(R.id.auth_select_content);
        storageSwitch = (Switch) findViewById(R.id.auth_storage_switch);
        cameraSwitch = (Switch) findViewById(R.id.auth_camera_switch);
        micSwitch = (Switch) findViewById(R.id.auth_mic_switch);

        // The close button gets new layout params in code: half the screen width and 50dp high.
        // For example, a 1080 px wide screen gives a 540 px wide button. These params replace
        // whatever the XML layout gave it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( DisplayUtil.getScreenWidth(this)/2, CommonUtils.dpToPx(this, 50));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.auth_ok_btn2);
        closeButton.setLayoutParams(params);

        // 첫 구동과 설정 메뉴에서 들어왔을 때 분리 처리

        if (firstRun) {
            // setType only records the mode; updateLayout must follow for the title area to show
            // it.
            titleArea.setType(4);
            titleArea.updateLayout();
            requiredContent.setText(getString(R.string.auth_popup_msg1));

            agreeButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            // Only first-run mode lets the required switch change. In settings mode it shows the
            // saved value but can't be toggled, so the cell flag can't be turned off from here.
            cellSwitch.setEnabled(true);

        } else {
            titleArea.setType(0);
            titleArea.updateLayout();
            requiredContent.setText(getString(R.string.auth_page_msg1));

            agreeButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            cellSwitch.setEnabled(false);
        }

        // Both titles are built as HTML so the required or optional marker after the shared
        // subtitle is drawn in its own font color.
        requiredTitle.setText(Html.fromHtml(getString(R.string.auth_sub_title) + " <font color=#eb374b>" + getString(R.string.auth_page_req_msg) + "</font>"));
        optionalTitle.setText(Html.fromHtml(getString(R.string.auth_sub_title) + " <font color=#eb374b>" + getString(R.string.auth_page_not_req_msg) + "</font>"));

        // Each switch starts from its AppConfig flag, and every toggle is written back at once.
        // Nothing is held until the agree button, so a choice is already stored even if the user
        // leaves with close.
        cellSwitch.setChecked(AppConfig.getInstance().isAuthCell());
        cellSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.getInstance().setAuthCell(isChecked);
            }
        });

        storageSwitch.setChecked(AppConfig.getInstance().isAuthStorage());
        storageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.getInstance().setAuthStorage(isChecked);
            }
        });

        cameraSwitch.setChecked(AppConfig.getInstance().isAuthCamera());
        cameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.getInstance().setAuthCamera(isChecked);
            }
        });

        micSwitch.setChecked(AppConfig.getInstance().isAuthMic());
        micSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.getInstance().setAuthMic(isChecked);
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree refuses to leave while the required switch is off: it shows an alert and
                // stays on the screen.
                if(!cellSwitch.isChecked()) {
                    DialogHelper.showAlert(AuthAgreeActivity.this, "", getString(R.string.auth_page_req_alert_msg), getString(R.string.alert_ok), null);
                }else {
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close leaves with any switch state. IntroActivity.onActivityResult then checks
                // the cell flag and ends the intro if it is still off.
                finish();
            }
        });
    }


}
