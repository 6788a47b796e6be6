/*
 * Popup that lets the user set a volume from 0 to 100 percent and returns it to the caller. The
 * starting value comes from the "volume" intent extra, and a SeekBar edits it. A bubble showing
 * the percentage is moved along the label row by relogin. Pressing OK sends the value back under
 * the same extra with RESULT_OK.
 */
package com.norremex.android.editing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;

public class VolumeControlPopupActivity extends BaseActivity {

	private final String tag = getClass().getSimpleName();

	/**
	 * Current volume in percent; it stays 50 when the caller passes no extra.
	 */
	private int volume = 50;
	private RelativeLayout labelLayout;
	private RelativeLayout bubbleLayout;
	private TextView percentText;
	private SeekBar seekBar;
	private TextView okButton; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_volume_control);
		
		volume = getIntent().getIntExtra("volume", 50);

		initViews();

	}

	private void initViews() {
		labelLayout = (RelativeLayout) findViewById(R.id.dialog_volume_control_label_layout);
		
		bubbleLayout = (RelativeLayout) findViewById(R.id.dialog_volume_control_bubble);
		percentText = (TextView) findViewById(R.id.dialog_volume_control_percent);
		seekBar = (SeekBar) findViewById(R.id.dialog_volume_control_seekbar);
		okButton = (TextView) findViewById(R.id.dialog_edit_caption_ok);

		percentText.setText(volume + "%");
		seekBar.setMax(100);
		seekBar.setProgress(volume);
		
		bubbleLayout.setVisibility(View.GONE);

		// Places the bubble after 500 ms, because labelLayout has no width until it has been laid
		// out, and getWidth() returns 0 before then.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				relogin();
			}
		}, 500);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				bubbleLayout.setVisibility(View.GONE);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The bubble shows only while the thumb is being dragged.
				bubbleLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				volume = progress;
				percentText.setText(volume + "%");
				// Keeps the bubble over the current value as the progress changes.
				relogin();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("volume",volume);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}
	
	public void relogin(){
		// Moves the bubble to follow the volume position
		int offset = (int) (labelLayout.getWidth() * volume / 100.0f);
		// The bubble's parent must be a LinearLayout for this cast to succeed.
		LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) bubbleLayout.getLayoutParams();
		lparam.leftMargin = offset;
		bubbleLayout.setLayoutParams(lparam);
		
	}


}
