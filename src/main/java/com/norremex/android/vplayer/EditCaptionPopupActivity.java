/*
 * Edits a single subtitle line in the same dialog layout used for comments. The line arrives in
 * the "subtitle" extra, and OK returns the edited text under that key with RESULT_OK, which
 * EditCaptionActivity writes back into its list. Cancel finishes without a result. The counter
 * shows the current length against 20.
 */
package com.norremex.android.vplayer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;

public class EditCaptionPopupActivity extends BaseActivity {

	private final String TAG = getClass().getSimpleName();

	private TextView limitationText, okButton, cancelButton;
	private EditText subtitleEdit;

	private String subtitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.dialog_edit_caption);

		// Read before relogin, which puts this value into the field.
		subtitle = getIntent().getStringExtra("subtitle");

		relogin();
	}

	/**
	 * Binds the views, fills the field and counter, and attaches the listeners; it must run after
	 * setContentView.
	 */
	private void relogin() {
		subtitleEdit = (EditText) findViewById(R.id.dialog_edit_caption_subtitle);
		limitationText = (TextView) findViewById(R.id.dialog_edit_caption_limitation);
		okButton = (TextView) findViewById(R.id.dialog_edit_caption_ok);
		cancelButton = (TextView) findViewById(R.id.dialog_edit_caption_cancel);

		subtitleEdit.setText(subtitle);
		// The caller must always send the "subtitle" extra, since its length is read here
		// directly.
		limitationText.setText(String.format(getString(R.string.edit_caption_limitation), subtitle.length(), 20));

		subtitleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				limitationText.setText(String.format(getString(R.string.edit_caption_limitation), s.length(), 20));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returned under the same "subtitle" key that EditCaptionActivity reads in
				// onActivityResult.
				intent.putExtra("subtitle", subtitleEdit.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
