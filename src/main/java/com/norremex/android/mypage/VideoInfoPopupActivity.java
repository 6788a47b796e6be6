/*
 * Small edit dialog that prefills text from the txt extra and limits its length according to the
 * requestCode extra. On OK it returns the edited text to the caller under the same txt key.
 */
package com.norremex.android.mypage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;

public class VideoInfoPopupActivity extends BaseActivity {


    private final String tag = getClass().getSimpleName();


    private EditText inputView;
    private TextView okButton, cancelButton;

    private String text = "";

    private int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_video_info);

        text = getIntent().getStringExtra("txt");
        requestCode = getIntent().getIntExtra("requestCode", 0);

        relogin();
    }

    private void relogin() {

        inputView = (EditText) findViewById(R.id.dialog_video_info_txt);
        okButton = (TextView) findViewById(R.id.dialog_video_info_ok);
        cancelButton = (TextView) findViewById(R.id.dialog_video_info_cancel);

        inputView.setText(text);

        // Code 50001 allows 50 characters, and 50002 and 50003 allow 500; any other code adds no
        // length filter. The text is set before the filter, which applies only to later edits, so
        // prefilled text over the limit is kept.
        if (requestCode == 50001) {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        } else if (requestCode == 50002) {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

        } else if (requestCode == 50003) {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("txt", inputView.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets no result, so the caller receives RESULT_CANCELED with no data.
                finish();
            }
        });
    }
}
