/*
 * Shows an event popup image from a PopupInfo passed in the launching Intent. Tapping the image
 * dispatches its landing action and closes the screen. The close button can record today's date
 * through AppConfig so the popup is suppressed for that day. onCreate reads the extras first, then
 * relogin binds the views and loads the image using the values it read.
 */
package com.norremex.android.util;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norremex.android.AppConfig;
import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.parser.PopupInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventPopupActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = getClass().getSimpleName();
    /**
     * The Intent extra key under which the Serializable PopupInfo is expected.
     */
    private final String extraKey = "popupInfo";
    private SimpleDraweeView popupImage;
    private LinearLayout imgFrame;
    private String imageUrl = "";
    private String landingType = "";
    private String landingTarget = "";
    private CheckBox dontShowAgainBox;
    private RelativeLayout closeButton;
    private PopupInfo popupInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_event_popup);

        // When the extra is absent, the landing fields and image URL keep their initial values.
        if (getIntent().getExtras().getSerializable(extraKey) != null) {
            popupInfo = (PopupInfo) getIntent().getExtras().getSerializable(extraKey);

            landingType = popupInfo.landingType;
            landingTarget = popupInfo.landingTarget;
            imageUrl = popupInfo.popupImgUrl;

        }

        relogin();
    }

    private void relogin() {
        // init ui.
        imgFrame = (LinearLayout) findViewById(R.id.event_popup_img_frame);
        popupImage = (SimpleDraweeView) findViewById(R.id.event_popup_img);
        dontShowAgainBox = (CheckBox) findViewById(R.id.event_popup_checkbox);
        closeButton = (RelativeLayout) findViewById(R.id.event_popup_close_btn);

        // Uses the URL read in onCreate, so this must run after the extras are parsed.
        PublicFunction.loadImage(popupImage, imageUrl);

        // event.
        setFinishOnTouchOutside(false);

        closeButton.setOnClickListener(this);
        imgFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_popup_img_frame:
                // The landing type and target come straight from PopupInfo and are handed to the
                // shared dispatcher. The popup closes afterward.
                PublicFunction.dispatchAction(this, landingType, landingTarget);
                finish();
                break;

            case R.id.event_popup_close_btn:
                // when "don't show again" is checked, store today's date.
                if (dontShowAgainBox.isChecked()) {
                    // The date is formatted in the device's default time zone as an eight-digit
                    // year, month and day string. A tap on the image does not save it, even when
                    // the box is checked.
                    String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    AppConfig.getInstance().setEventPopupVisibleDate(today);
                }
                finish();
                break;
        }
    }
}
