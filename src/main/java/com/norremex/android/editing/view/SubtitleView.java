/*
 * Builds one on-screen subtitle from a style type and a SubtitleItem. The constructor stores both,
 * and initViews inflates the layout chosen for the type, finds its text, edit, background and
 * side-image children, and fills them with the item's text. Each commit, whether from the keyboard
 * DONE action or from losing focus, copies the EditText's text to the TextView and the item, saves
 * it through EditProjectProvider when EditingActivity.currentProject is set, and refreshes the
 * activity's subtitle bar when hosted there. setSubtitleOrientation, applySmallStyle and
 * setInputEnabled resize heights, margins, side images, backgrounds and text size per type group,
 * and they need initViews to have run because they read root and textLayout. The two static remap
 * methods are each other's inverse.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.clip.SubtitleItem;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.android.util.CommonUtils;

/**
 * Subtitle view
 */
public class SubtitleView extends LinearLayout {

	/** Subtitle style types */
	public static final int TYPE_0 = 0;
	/**
	 * Types fall into four groups used by the sizing methods: 0 and 1, 5 to 7, 2 to 4, and 8 to
	 * 10. Types up to TYPE_7 allow 60 characters and the rest allow 20.
	 */
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;
	public static final int TYPE_10 = 10;

	// Root layout
	private RelativeLayout root;

	// Subtitle text view & edit text & background image view & side image view
	private RelativeLayout textLayout;
	private TextView textView;
	private EditText editText;
	private ImageView backgroundImage;
	private ImageView leftSideImage;
	private ImageView rightSideImage;

	// Subtitle style type
	private int type = -1;

	// Edit mode, TextView or EditText using
	private boolean editMode = true;

	// Subtitle item
	private SubtitleItem subtitleItem = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param type
	 * @param subtitleItem
	 */
	public SubtitleView(Context context, int type, SubtitleItem subtitleItem) {
		super(context);

		// Set layout params
		setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Init
		this.type = type;
		// Both fields must be set before initViews, because layout choice, text limits and
		// listeners all read type and subtitleItem. subtitleItem must be non-null, since initViews
		// calls getText on it at once.
		this.subtitleItem = subtitleItem;

		// Init views
		initViews();
	}

	/**
	 * Initialize views
	 */
	public void initViews() {
		// Get layout id
		int layoutId = type == TYPE_0 ? R.layout.subtitle_type1_layout
				: type == TYPE_1 ? R.layout.subtitle_type2_layout : type == TYPE_5 ? R.layout.subtitle_type3_layout
						: type == TYPE_6 ? R.layout.subtitle_type5_layout : type == TYPE_7 ? R.layout.subtitle_type4_layout
								: type == TYPE_2 ? R.layout.subtitle_type6_layout : type == TYPE_3 ? R.layout.subtitle_type7_layout
										: type == TYPE_8 ? R.layout.subtitle_type8_layout
												: type == TYPE_4 ? R.layout.subtitle_type9_layout : type == TYPE_9 ? R.layout.subtitle_type10_layout
														: type == TYPE_10 ? R.layout.subtitle_type11_layout : R.layout.subtitle_type1_layout;

		// Inflate layout
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout number is not simply the type plus one: TYPE_5 uses subtitle_type3_layout and
		// TYPE_2 uses subtitle_type6_layout. Any type outside 0 to 10, including the initial -1,
		// falls back to subtitle_type1_layout. Inflating with attachToRoot true places the layout
		// directly under this view, so the findViewById calls below search it.
		layoutInflater.inflate(layoutId, this, true);

		// Get root layout
		root = (RelativeLayout) findViewById(R.id.subtitle_layout);

		// Get children views
		textLayout = (RelativeLayout) findViewById(R.id.subtitle_txt_layout1);
		// Each of these is null when the inflated layout has no view with that id, which is why
		// many uses below are guarded. root and textLayout are used without checks by the sizing
		// methods.
		textView = (TextView) findViewById(R.id.subtitle_txt1);
		editText = (EditText) findViewById(R.id.subtitle_edittxt1);
		backgroundImage = (ImageView) findViewById(R.id.subtitle_img_background);
		leftSideImage = (ImageView) findViewById(R.id.subtitle_img_side1);
		rightSideImage = (ImageView) findViewById(R.id.subtitle_img_side2);

		// Init text view and edit text
		String text = subtitleItem.getText();
		// The TextView receives the item's text as it is, and only the copy given to the EditText
		// is shortened below.
		if (textView != null)
			textView.setText(text);

		// Limit text length - types up to 7
		if (type <= TYPE_7) {
			// These limits match the LengthFilter attached at the end of this method. Types up to
			// TYPE_7, which also covers -1, keep 60 characters and the others keep 20. For
			// example, a 75-character text keeps its first 60 on TYPE_3 but only its first 20 on
			// TYPE_9.
			if (text.length() > 60)
				text = text.substring(0, 60);
		// Limit text length - other types
		} else {
			if (text.length() > 20)
				text = text.substring(0, 20);
		}
		if (editText != null)
			editText.setText(text);

		// Edit mode setting
		setEditMode(editMode);

		// editMode still holds its initial true at this point, so a new view shows the EditText
		// and hides the TextView. Listeners and the length filter are attached only when the
		// layout provides an EditText.
		if (editText != null) {
			// On Editor Action Listener
			// Responds to the keyboard DONE action
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				// Returning false leaves the action unconsumed, so the IME's default handling of
				// DONE still runs after the text is committed.
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// On DONE, save the subtitle text
					if (actionId == EditorInfo.IME_ACTION_DONE
							&& editText != null) {
						// The commit goes TextView, then item, then project storage, then timeline
						// bar, so the saved item and the bar both carry the new text.
						String text = editText.getText().toString(); // get
																		// text
																		// from
																		// EditText
						setSubtitle1(text); // set to TextView
						subtitleItem.setText(text); // set to subtitle item
						// With no open project, the change stays only on the in-memory item.
						if (EditingActivity.currentProject != null)
							EditProjectProvider.updateSubtitleLayer(
									EditingActivity.currentProject.id, subtitleItem); // save to project
						if (getContext() instanceof EditingActivity) // the player's captions have no bar
							((EditingActivity) getContext()).refreshSubtitleBar(subtitleItem); // show on its timeline bar
					}
					return false;
				}
			});

			// On Focus Change Listener
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus commits exactly as DONE does, so leaving the field without
					// pressing DONE still saves the text.
					if (!hasFocus) { // Focus lost
						if (editText != null) {
							String text = editText.getText().toString(); // get
																			// text
																			// from
																			// EditText
							setSubtitle1(text); // set to TextView
							subtitleItem.setText(text); // set to subtitle item
							if (EditingActivity.currentProject != null)
								EditProjectProvider.updateSubtitleLayer(
										EditingActivity.currentProject.id,
										subtitleItem); // save to project
							if (getContext() instanceof EditingActivity)
								((EditingActivity) getContext()).refreshSubtitleBar(subtitleItem);
						}
					} else { // Focus gained
						if (editText != null) {
							// If the field still holds the default placeholder from resources, it
							// is cleared in the EditText, the TextView and the item, and the empty
							// text is saved, so typing starts on an empty field. Any other text is
							// left as it is.
							String text = editText.getText().toString(); // get
																			// text
																			// from
																			// EditText
							if (getContext().getString(R.string.editing_txt_subtitle_default).equals(text)) {	// clear default text
								editText.setText("");
								setSubtitle1("");
								subtitleItem.setText("");
								if (EditingActivity.currentProject != null)
									EditProjectProvider.updateSubtitleLayer(
											EditingActivity.currentProject.id,
											subtitleItem); // save to project
							}
						}
					}
				}
			});
			
			// Set filter - types up to 7
			if (type <= TYPE_7)
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
			// other types
			else
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		}
	}

	/**
	 * Set subtitle text to TextView
	 * 
	 * @param subtitle1
	 */
	public void setSubtitle1(String subtitle1) {
		// Truncation applies only while editMode is true and uses the same 60 and 20 limits as the
		// EditText; outside edit mode the text is shown whole. For example, with editMode false, a
		// 30-character text on TYPE_9 is displayed in full.
		if (textView != null) {
			if (editMode) {
				// Limit text length - types up to 7
				if (type <= TYPE_7) {
					if (subtitle1.length() > 60) {
						subtitle1 = subtitle1.substring(0, 60);
					}
				// other types
				} else {
					if (subtitle1.length() > 20) {
						subtitle1 = subtitle1.substring(0, 20);
					}
				}
			}
			textView.setText(subtitle1);
		}
	}

	/**
	 * Set edit mode
	 * 
	 * @param mode
	 */
	public void setEditMode(boolean mode) {
		// Only one of the two text views is visible at a time: true shows the EditText and false
		// shows the TextView. GONE also removes the hidden one from layout.
		editMode = mode;

		if (editMode) {
			// TextView
			if (textView != null)
				textView.setVisibility(View.GONE);
			
			// EditText
			if (editText != null)
				editText.setVisibility(View.VISIBLE);
		} else {
			// TextView
			if (textView != null)
				textView.setVisibility(View.VISIBLE);
			
			// EditText
			if (editText != null)
				editText.setVisibility(View.GONE);
		}
	}

	/**
	 * Set subtitle orientation & layout
	 * 
	 * @param orientation
	 */
	public void setSubtitleOrientation(int orientation) {
		// Portrait mode
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Any value other than ORIENTATION_PORTRAIT takes the landscape branch. holderLp is
			// changed in place by each group branch and applied once after the branches.
			RelativeLayout.LayoutParams holderLp = (RelativeLayout.LayoutParams) root.getLayoutParams();
			
			// TYPE_0 TYPE_1 Bar
			if (type == TYPE_0 || type == TYPE_1) {
				// Types 0 and 1 keep a wrapped height and change only the bottom margin and the 16
				// dp side margins around the text.
				holderLp.height = LayoutParams.WRAP_CONTENT;
				holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 4);
				RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
				txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 16);
				txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 16);
				textLayout.setLayoutParams(txtLp);
			// TYPE_5 TYPE_6 TYPE_7 Bar
			} else if (type == TYPE_5 || type == TYPE_6 || type == TYPE_7) {
				// Types 5 to 7 let the text run edge to edge and make both side images 24 dp
				// squares. TYPE_5 also swaps in its portrait side drawables.
				holderLp.height = LayoutParams.WRAP_CONTENT;
				holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 1);
				RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
				txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 0);
				txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 0);
				textLayout.setLayoutParams(txtLp);
				// Change ImageView params
				if (leftSideImage != null) {
					RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) leftSideImage.getLayoutParams();
					ivLp.width = CommonUtils.dpToPx(this.getContext(), 24);
					ivLp.height = CommonUtils.dpToPx(this.getContext(), 24);
					leftSideImage.setLayoutParams(ivLp);
				}
				if (rightSideImage != null) {
					RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) rightSideImage.getLayoutParams();
					ivLp.width = CommonUtils.dpToPx(this.getContext(), 24);
					ivLp.height = CommonUtils.dpToPx(this.getContext(), 24);
					rightSideImage.setLayoutParams(ivLp);
				}
				// TYPE_5 Bar ImageView params
				if (type == TYPE_5) {
					leftSideImage.setBackgroundResource(R.drawable.subtitles_bar_st_01_left_p); // Change ImageView background
					rightSideImage.setBackgroundResource(R.drawable.subtitles_bar_st_01_right_p); // Change ImageView background
				}
			// TYPE_2 TYPE_3 TYPE_4 Bar
			} else if (type == TYPE_2 || type == TYPE_3 || type == TYPE_4) {
				// Types 2 to 4 get a fixed 60 dp height and a 72 dp left text margin, and each one
				// picks its own portrait image for backgroundImage.
				holderLp.height = CommonUtils.dpToPx(this.getContext(), 60);
				holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 0);
				RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
				txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 72);
				txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 16);
				textLayout.setLayoutParams(txtLp);
				
				// TYPE_2 Banner Bar
				if (type == TYPE_2) {
					if (backgroundImage != null)
						backgroundImage.setImageResource(R.drawable.subtitles_bar_tip1_p);
				// TYPE_3 Banner Bar
				} else if (type == TYPE_3) {
					if (backgroundImage != null)
						backgroundImage.setImageResource(R.drawable.subtitles_bar_tip2_p);
				// TYPE_4 Bar
				} else if (type == TYPE_4) {
					if (backgroundImage != null)
						backgroundImage.setImageResource(R.drawable.subtitles_bar_step1_p);
				}
			// TYPE_8 TYPE_9 TYPE_10 Bar
			} else {
				// This branch catches every type not matched above, not just 8 to 10. Its
				// background is set on textLayout rather than on backgroundImage.
				holderLp.height = CommonUtils.dpToPx(this.getContext(), 60);
				holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 0);
				RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
				txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 0);
				txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 0);
				textLayout.setLayoutParams(txtLp);
				
				// TYPE_8 Banner Bar
				if (type == TYPE_8) {
					if (textLayout != null)
						textLayout.setBackgroundResource(R.drawable.subtitles_bar_tip3_p);
				// TYPE_9 Banner Bar
				} else if (type == TYPE_9) {
					if (textLayout != null)
						textLayout.setBackgroundResource(R.drawable.subtitles_bar_step2_p);
				// TYPE_10 Banner Bar
				} else if (type == TYPE_10) {
					if (textLayout != null)
						textLayout.setBackgroundResource(R.drawable.subtitles_bar_step3_p);
				}
			}
			// Applying holderLp after the group branch requests a re-layout with the new height
			// and bottom margin.
			root.setLayoutParams(holderLp);
			
			// Text
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			// Both views get the same size, so switching edit mode keeps the text size. DIP units
			// follow screen density but not the user's font-scale setting.
			editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		// Landscape mode
		} else {
			// Landscape repeats the portrait branch group by group with larger values: bottom
			// margins of 8, 4 and 0 dp, 30 dp side images, a 71 dp banner height with an 86 dp
			// left margin, and the _l drawables.
			RelativeLayout.LayoutParams holderLp = (RelativeLayout.LayoutParams) root.getLayoutParams();
			
			// TYPE_0 TYPE_1 Bar
			if (type == TYPE_0 || type == TYPE_1) {
				holderLp.height = LayoutParams.WRAP_CONTENT;
				holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 8);
				RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
				txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 30);
				txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 30);
				textLayout.setLayoutParams(txtLp);
			// TYPE_5 TYPE_6 TYPE_7 Bar
			} else if (type == TYPE_5 || type == TYPE_6 || type == TYPE_7) {
				holderLp.height = LayoutParams.WRAP_CONTENT;
				holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 4);
				RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
				txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 0);
				txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 0);
				textLayout.setLayoutParams(txtLp);
				// Change ImageView params
				if (leftSideImage != null) {
					RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) leftSideImage.getLayoutParams();
					ivLp.width = CommonUtils.dpToPx(this.getContext(), 30);
					ivLp.height = CommonUtils.dpToPx(this.getContext(), 30);
					leftSideImage.setLayoutParams(ivLp);
				}
				if (rightSideImage != null) {
					RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) rightSideImage.getLayoutParams();
					ivLp.width = CommonUtils.dpToPx(this.getContext(), 30);
					ivLp.height = CommonUtils.dpToPx(this.getContext(), 30);
					rightSideImage.setLayoutParams(ivLp);
				}
				// TYPE_5 Bar ImageView params
				if (type == TYPE_5) {
					leftSideImage.setBackgroundResource(R.drawable.subtitles_bar_st_01_left_l); // change background
					rightSideImage.setBackgroundResource(R.drawable.subtitles_bar_st_01_right_l); // change background
				}
			// TYPE_2 TYPE_3 TYPE_4 Bar
			} else if (type == TYPE_2 || type == TYPE_3 || type == TYPE_4) {
				// For example, TYPE_3 in landscape becomes 71 dp tall, with the text 86 dp from
				// the left and 30 dp from the right over subtitles_bar_tip2_l.
				holderLp.height = CommonUtils.dpToPx(this.getContext(), 71);
				holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 0);
				RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
				txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 86);
				txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 30);
				textLayout.setLayoutParams(txtLp);
				
				// TYPE_2 Banner Bar
				if (type == TYPE_2) {
					if (backgroundImage != null)
						backgroundImage.setImageResource(R.drawable.subtitles_bar_tip1_l);
				// TYPE_3 Banner Bar
				} else if (type == TYPE_3) {
					if (backgroundImage != null)
						backgroundImage.setImageResource(R.drawable.subtitles_bar_tip2_l);
				// TYPE_4 Bar
				} else if (type == TYPE_4) {
					if (backgroundImage != null)
						backgroundImage.setImageResource(R.drawable.subtitles_bar_step1_l);
				}
			// TYPE_8 TYPE_9 TYPE_10 Bar
			} else {
				holderLp.height = CommonUtils.dpToPx(this.getContext(), 71);
				holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 0);
				RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
				txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 0);
				txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 0);
				textLayout.setLayoutParams(txtLp);
				
				// TYPE_8 Banner Bar
				if (type == TYPE_8) {
					if (textLayout != null)
						textLayout.setBackgroundResource(R.drawable.subtitles_bar_tip3_l);
				// TYPE_9 Banner Bar
				} else if (type == TYPE_9) {
					if (textLayout != null)
						textLayout.setBackgroundResource(R.drawable.subtitles_bar_step2_l);
				// TYPE_10 Banner Bar
				} else if (type == TYPE_10) {
					if (textLayout != null)
						textLayout.setBackgroundResource(R.drawable.subtitles_bar_step3_l);
				}
			}
			root.setLayoutParams(holderLp);
			
			// Text
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}
	}

	/**
	 * All text : small size
	 */
	public void applySmallStyle() {
		// Uses smaller values than portrait: 40 dp banner height, 17 dp side images, 9 dp text and
		// the _e drawables. It ignores orientation, and a later setSubtitleOrientation call
		// overwrites every value it sets.
		RelativeLayout.LayoutParams holderLp = (RelativeLayout.LayoutParams) root.getLayoutParams();
		
		// TYPE_0 TYPE_1 Bar
		if (type == TYPE_0 || type == TYPE_1) {
			holderLp.height = LayoutParams.WRAP_CONTENT;
			holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 3);
			RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
			txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 16);
			txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 16);
			textLayout.setLayoutParams(txtLp);
		// TYPE_5 TYPE_6 TYPE_7 Bar
		} else if (type == TYPE_5 || type == TYPE_6 || type == TYPE_7) {
			holderLp.height = LayoutParams.WRAP_CONTENT;
			holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 1);
			RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
			txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 0);
			txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 0);
			textLayout.setLayoutParams(txtLp);
			if (leftSideImage != null) {
				RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) leftSideImage.getLayoutParams();
				ivLp.width = CommonUtils.dpToPx(this.getContext(), 17);
				ivLp.height = CommonUtils.dpToPx(this.getContext(), 17);
				leftSideImage.setLayoutParams(ivLp); // Change ImageView params
			}
			if (rightSideImage != null) {
				RelativeLayout.LayoutParams ivLp = (RelativeLayout.LayoutParams) rightSideImage.getLayoutParams();
				ivLp.width = CommonUtils.dpToPx(this.getContext(), 17);
				ivLp.height = CommonUtils.dpToPx(this.getContext(), 17);
				rightSideImage.setLayoutParams(ivLp); // Change ImageView params
			}
			// TYPE_5 Bar ImageView params
			if (type == TYPE_5) {
				leftSideImage.setBackgroundResource(R.drawable.subtitles_bar_st_01_left_e); // Change ImageView background
				rightSideImage.setBackgroundResource(R.drawable.subtitles_bar_st_01_right_e); // Change ImageView background
			}
		// TYPE_2 TYPE_3 TYPE_4 Bar
		} else if (type == TYPE_2 || type == TYPE_3 || type == TYPE_4) {
			// TYPE_2, for example, becomes 40 dp tall with a 48 dp left text margin, which is two
			// thirds of the portrait 60 and 72.
			holderLp.height = CommonUtils.dpToPx(this.getContext(), 40);
			holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 0);
			RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
			txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 48);
			txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 16);
			textLayout.setLayoutParams(txtLp);
			
			// TYPE_2 Banner Bar
			if (type == TYPE_2) {
				if (backgroundImage != null)
					backgroundImage.setImageResource(R.drawable.subtitles_bar_tip1_e);
			// TYPE_3 Banner Bar
			} else if (type == TYPE_3) {
				if (backgroundImage != null)
					backgroundImage.setImageResource(R.drawable.subtitles_bar_tip2_e);
			// TYPE_4 Bar
			} else if (type == TYPE_4) {
				if (backgroundImage != null)
					backgroundImage.setImageResource(R.drawable.subtitles_bar_step1_e);
			}
		// TYPE_8 TYPE_9 TYPE_10 Bar
		} else {
			holderLp.height = CommonUtils.dpToPx(this.getContext(), 40);
			holderLp.bottomMargin = CommonUtils.dpToPx(this.getContext(), 0);
			RelativeLayout.LayoutParams txtLp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
			txtLp.leftMargin = CommonUtils.dpToPx(this.getContext(), 0);
			txtLp.rightMargin = CommonUtils.dpToPx(this.getContext(), 0);
			textLayout.setLayoutParams(txtLp);
			
			// TYPE_8 Banner Bar
			if (type == TYPE_8) {
				if (textLayout != null)
					textLayout.setBackgroundResource(R.drawable.subtitles_bar_tip3_e);
			// TYPE_9 Banner Bar
			} else if (type == TYPE_9) {
				if (textLayout != null)
					textLayout.setBackgroundResource(R.drawable.subtitles_bar_step2_e);
			// TYPE_10 Banner Bar
			} else if (type == TYPE_10) {
				if (textLayout != null)
					textLayout.setBackgroundResource(R.drawable.subtitles_bar_step3_e);
			}
		}
		// As in setSubtitleOrientation, the root's params are applied once after the group branch.
		root.setLayoutParams(holderLp);

		// Text
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
	}

	/**
	 * Set subtitle input enabled
	 * 
	 * @param enabled
	 */
	public void setInputEnabled(boolean enabled) {
		// Focusability is switched along with the enabled state, so a disabled field cannot take
		// focus by touch and fire the focus listener's placeholder-clearing and commit paths.
		editText.setEnabled(enabled); // Enables / Disables EditText
		editText.setFocusable(enabled); // Set Focusable on / off for EditText
		editText.setFocusableInTouchMode(enabled); // Set Focusable on / off for
													// EditText in touch action
		setEditMode(false); // Leave edit mode
		// Either way the view leaves edit mode and shows the TextView. The enabled case always
		// restores the portrait sizing, whatever the device orientation.
		if (!enabled) { // Input disabled: small style
			applySmallStyle();
		} else { // Input enabled: portrait layout
			setSubtitleOrientation(Configuration.ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Maps a subtitle type to another type
	 * 
	 * @param type
	 * @return mapped type
	 */
	public static int remapTypeForward(int type) {
		// Swaps 2 with 5 and 3 with 6, and rotates 4 to 7, 7 to 8 and 8 to 4; any other value
		// comes back unchanged. The else-if chain tests each input once; without it, 2 would
		// become 5 and then be mapped back to 2.
		if (type == SubtitleView.TYPE_2)
			type = SubtitleView.TYPE_5;
		else if (type == SubtitleView.TYPE_3)
			type = SubtitleView.TYPE_6;
		else if (type == SubtitleView.TYPE_4)
			type = SubtitleView.TYPE_7;
		else if (type == SubtitleView.TYPE_5)
			type = SubtitleView.TYPE_2;
		else if (type == SubtitleView.TYPE_6)
			type = SubtitleView.TYPE_3;
		else if (type == SubtitleView.TYPE_7)
			type = SubtitleView.TYPE_8;
		else if (type == SubtitleView.TYPE_8)
			type = SubtitleView.TYPE_4;
		
		return type;
	}
	
	/**
	 * Reverse mapping of remapTypeForward
	 * 
	 * @param type
	 * @return mapped type
	 */
	public static int remapTypeBackward(int type) {
		// The swaps are the same as in remapTypeForward, but the rotation runs the other way: 4 to
		// 8, 8 to 7 and 7 to 4. So remapTypeBackward(remapTypeForward(t)) equals t for every int
		// t; for example, 7 goes forward to 8 and back to 7.
		if (type == SubtitleView.TYPE_2)
			type = SubtitleView.TYPE_5;
		else if (type == SubtitleView.TYPE_3)
			type = SubtitleView.TYPE_6;
		else if (type == SubtitleView.TYPE_4)
			type = SubtitleView.TYPE_8;
		else if (type == SubtitleView.TYPE_5)
			type = SubtitleView.TYPE_2;
		else if (type == SubtitleView.TYPE_6)
			type = SubtitleView.TYPE_3;
		else if (type == SubtitleView.TYPE_7)
			type = SubtitleView.TYPE_4;
		else if (type == SubtitleView.TYPE_8)
			type = SubtitleView.TYPE_7;
		
		return type;
	}
	
}
