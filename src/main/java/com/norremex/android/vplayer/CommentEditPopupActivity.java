/*
 * Lets the user edit one comment in a dialog-style screen. The text arrives in the "comment" extra
 * and goes into an edit field that is capped at maxLength characters, and a counter below it shows
 * the current length against that cap after every change. OK returns the edited text under the
 * same "comment" key with RESULT_OK. Cancel, or switching to landscape, finishes without setting a
 * result here.
 */
package com.norremex.android.vplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norremex.android.R;

/**
 * 댓글 수정
 */
public class CommentEditPopupActivity extends Activity {

	private final String tag = getClass().getSimpleName();
	private EditText subtitleEdit;
	private TextView limitationText, okButton, cancelButton;
	/**
	 * Replaced in onCreate by the caller's "comment" extra before initViews copies it into the
	 * field.
	 */
	private String comment = "";
	/**
	 * Used both by the LengthFilter and as the second number in the counter text, so the limit and
	 * the counter always agree.
	 */
	private int maxLength = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.dialog_edit_caption);
		// Must be read before initViews, which puts this value into the edit field.
		comment = getIntent().getStringExtra("comment");
		initViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only landscape closes the popup; returning to portrait leaves it open.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			finish();
		}
	}

	/**
	 * 뷰 초기화
	 */
	private void initViews() {
		subtitleEdit = (EditText) findViewById(R.id.dialog_edit_caption_subtitle);
		limitationText = (TextView) findViewById(R.id.dialog_edit_caption_limitation);
		okButton = (TextView) findViewById(R.id.dialog_edit_caption_ok);
		cancelButton = (TextView) findViewById(R.id.dialog_edit_caption_cancel);

		// The filter is installed before setText, so the filter also applies to the incoming
		// comment: a 70-character comment is cut to 60 in the field.
		subtitleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

		subtitleEdit.setText(comment);
		// The length comes from the field after filtering, so the 70-character example shows 60 of
		// 60.
		limitationText.setText(String.format(getString(R.string.edit_caption_limitation), subtitleEdit.getText().length(), maxLength));

		subtitleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				// s holds the whole new text, so s.length() is the current length after this edit.
				limitationText.setText(String.format(getString(R.string.edit_caption_limitation), s.length(), maxLength));
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("comment", subtitleEdit.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Focus and a cursor at the end let the user append to the existing comment right away.
		subtitleEdit.requestFocus();
		subtitleEdit.setSelection(subtitleEdit.getText().length());
	}
}
