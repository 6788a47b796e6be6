/*
 * Overlays playback controls on a video player and drives a MediaController.MediaPlayerControl
 * through play/pause, 15-second skips and a seek bar with 1000 steps. setAnchorView inflates the
 * controller layout into this FrameLayout and attaches it to the anchor. show() fades the overlay
 * in and posts messages to an inner Handler, which refreshes progress every 500 ms while playing
 * and fades the overlay out after a timeout. updatePlayState chooses among the play, pause, replay
 * and auto-play "next video" panels from static flags on VideoDetailActivity, and it casts the
 * view's context to that activity. Prev, next, orientation, close and "more" taps are sent as
 * broadcasts that only receivers holding the given permission get.
 */
package com.norremex.android.vplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.util.AudioHelper;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.PublicFunction;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Formatter;
import java.util.Locale;

/**
 * A view containing controls for a MediaPlayer. Typically contains the
 * buttons like "Play, Pause", a progress slider, and some text saying how much.
 */
public class VideoControllerView extends FrameLayout {
	private static final String TAG = "VideoControllerView";

	/**
	 * Set by setMediaPlayer. Only the first non-null player is stored. Every control path checks
	 * this for null before it touches the player.
	 */
	private MediaController.MediaPlayerControl mediaPlayer;
	/**
	 * Comes only from the boolean constructor. bindViews uses it to show or hide the fast-forward
	 * and rewind buttons, but only when buttonsHidden is false.
	 */
	private boolean showSkipButtons;

	/**
	 * Holds the inflated controller layout. It stays null until inflateView runs, so methods that
	 * guard on it do nothing before setAnchorView.
	 */
	private View rootView; 
	private ImageButton pauseButton;
	private TextView nextVideoTitleView;
	private TextView nextVideoCreatorView;
	private SimpleDraweeView loadingView;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageButton ffwdButton;
	private ImageButton rewButton;

	private ImageButton rotationButton=null;
	private ImageButton closeButton;
	private ImageButton extraButton;
	private ImageButton moreButton;
	private TextView cancelView;

	private SeekBar progressBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private RelativeLayout topArea;
	private RelativeLayout topAreaNext;
	private TextView titleView;
	private TextView thumbView=null;

	private AudioHelper audioFocusHelper;

	/**
	 * Reusable buffer behind formatter. stringForTime clears it on each call, so each call returns
	 * its own String from toString().
	 */
	StringBuilder formatBuilder;

	Formatter formatter;
	private ViewGroup anchorView;

	private Context context;
	/**
	 * Set to true by the XML constructor. When true, bindViews and setNavigationListeners leave
	 * the skip and navigation buttons at the visibility the layout gives them. The boolean
	 * constructor leaves it false.
	 */
	private boolean buttonsHidden;

	private View.OnClickListener nextListener;
	private View.OnClickListener prevListener;

	/**
	 * Gates the prev/next broadcasts. It is cleared while the auto-play next panel is shown, and
	 * the replay and stopped branches of updatePlayState set it back to true.
	 */
	private boolean nextEnabled= true;
	private String videoTitle="";

	private boolean hasClickListeners;

	/**
	 * Set by resetProgress and cleared once the player is seen playing. While it is true and the
	 * player is stopped, updatePlayState treats the stop as the end of the video instead of a
	 * plain pause.
	 */
	private boolean pendingReset = false;

	/**
	 * The no-argument Handler constructor binds this to the looper of the thread that builds the
	 * view, so every fade and progress message runs on that thread.
	 */
	private Handler handler = new ControllerHandler();
	/**
	 * Optional external handler. It gets an empty message on every fade-out, whether from the
	 * timeout or from hide().
	 */
	private Handler visibilityHandler=null;

	private Animation fadeInAnim = null;
	private Animation fadeOutAnim = null;

	/**
	 * What the pause button currently offers: a play icon (PAUSE_STOP), a pause icon (PAUSE_PLAY)
	 * or a replay icon (PAUSE_END).
	 */
	public enum PauseState {
		PAUSE_STOP,
		PAUSE_PLAY,
		PAUSE_END
	};
	private PauseState playState;


	/**
	 * Static, so all instances share it. It holds the last duration written to the total-time
	 * view, and updateProgress falls back to it near the end of the video.
	 */
	public static int lastDuration=0;

	/**
	 * On permanent or transient focus loss, playback pauses. If the activity has audioFocusPending
	 * set, playback restarts, focus is requested again and the flag is cleared. Ducking and focus
	 * gain only log. The cast requires this view to live inside VideoDetailActivity.
	 */
	public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			CommonUtils.logDebug(TAG, "onAudioFocusChangeListeneronAudioFocusChange focusChange");
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					CommonUtils.logDebug(TAG, "onAudioFocusChangeListeneronAudioFocusChange focusChange AUDIOMANAGER_AUDIOFOCUS_GAIN 1");

					CommonUtils.logDebug(TAG, "onAudioFocusChangeAUDIOFOCUS_GAIN");

					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					break;

				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Pause on focus loss; resume right away if the activity asked for it.
					CommonUtils.logDebug(TAG,"LOSSLOSS1");
					doPauseResume(true);
					VideoDetailActivity context = (VideoDetailActivity)VideoControllerView.this.getContext();
					if(context.audioFocusPending) {
						doPauseResume(false);
						audioFocusHelper.requestFocus(audioFocusListener);
						context = (VideoDetailActivity) VideoControllerView.this.getContext();
						context.audioFocusPending = false;
					}

					break;
			}
		}
	};

	/**
	 * Ignores every message while no player is set. MSG_FADE_OUT fades out only if the overlay is
	 * showing, but it notifies visibilityHandler either way. MSG_SHOW_PROGRESS refreshes the UI
	 * and posts itself again every 500 ms while the overlay is visible, the video is playing and
	 * no drag is in progress. Once that loop stops, only show() restarts it.
	 */
	private class ControllerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer == null) {
				return;
			}

			switch(msg.what) {
				case MSG_FADE_OUT:
					// isShowing is cleared before the animation starts, so a second fade-out
					// message does not run the animation again.
					if(fadeOutAnim != null && isShowing) {
						isShowing = false;
						startAnimation(fadeOutAnim);
					}
					if(visibilityHandler != null) {
						visibilityHandler.sendEmptyMessage(0);
					}
					break;
				case MSG_SHOW_PROGRESS:
					updateProgress();
					if (!userSeeking && isShowing && mediaPlayer.isPlaying()) {
						msg = obtainMessage(MSG_SHOW_PROGRESS);
						sendMessageDelayed(msg, 500);
					}
					break;
			}
		}
	}

	/**
	 * Milliseconds before the overlay fades out on its own after an interaction.
	 */
	private final static int DEFAULT_TIMEOUT = 2000;
	private boolean isShowing = false;
	private static final int MSG_FADE_OUT = 1;
	private static final int MSG_SHOW_PROGRESS = 2;
	/**
	 * Static and written only by setLargeLayout. It selects the large (landscape) or small
	 * drawables and text sizes in every method that styles the controls.
	 */
	private static boolean isLandscape = false;

	/**
	 * Toggles playback and restarts the 2-second hide countdown.
	 */
	private View.OnClickListener pauseClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			togglePlayPause();
			show(DEFAULT_TIMEOUT);
		}
	};

	private View.OnClickListener playClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			onPlayClicked();
			show(DEFAULT_TIMEOUT);
		}
	};
	/**
	 * True from the start of a seek-bar drag until its end. While true, progress polling and
	 * updateProgress writes are suspended so the thumb does not jump under the finger.
	 */
	private boolean userSeeking;

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() 
	{
		public void onStartTrackingTouch(SeekBar bar) 
		{
			// Keep the controller visible while the user is interacting
			show(3600000);
			userSeeking = true;
			// show() has just queued a progress refresh. This removes it, so polling stays stopped
			// until the drag ends.
			handler.removeMessages(MSG_SHOW_PROGRESS);

		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) 
		{
			if (mediaPlayer == null || !fromuser || !isNetworkAllowed()) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			// Progress is in per-mille of the duration. For example, a duration of 200000 ms and
			// progress 250 gives 50000 ms. The long arithmetic avoids int overflow, which would
			// start at durations of about 35.8 minutes (2147483 ms × 1000).
			long newposition = ((long)mediaPlayer.getDuration() * progress) / 1000L;
			mediaPlayer.seekTo((int) newposition);
			if (currentTimeView != null) currentTimeView.setText(stringForTime((int) newposition));

			// Only drags move the floating time label. Programmatic changes were already filtered
			// out above.
			if (userSeeking) updateThumbPosition();
		}

		public void onStopTrackingTouch(SeekBar bar) 
		{
			// Clearing the flag before show() lets show() restart progress polling and the
			// 2-second countdown.
			userSeeking = false;
			show(DEFAULT_TIMEOUT);

		}
	};
	private View.OnClickListener rewindListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Skips are refused when isNetworkAllowed reports false, the same as seek-bar drags.
			if (mediaPlayer == null || !isNetworkAllowed()) {
				return;
			}

			int pos = mediaPlayer.getCurrentPosition();
			pos -= 15000; // milliseconds
			mediaPlayer.seekTo(pos);
			updateProgress();

			show(DEFAULT_TIMEOUT);
		}
	};

	private View.OnClickListener ffwdListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			if (mediaPlayer == null || !isNetworkAllowed()) {
				return;
			}

			int pos = mediaPlayer.getCurrentPosition();
			pos += 15000; // milliseconds
			mediaPlayer.seekTo(pos);
			updateProgress();

			show(DEFAULT_TIMEOUT);
		}
	};

	/**
	 * Get the MoreImageButton Instance.
	 */
	public ImageButton getMoreBtnInstance(){
		return moreButton;
	}

	/**
	 * Starts GONE; setLargeLayout shows it only in the large layout. A tap sends
	 * "video_more_click" to receivers holding the permission.
	 */
	private void initMoreButton(View parent) {
		moreButton = (ImageButton) parent.findViewById(R.id.player_more_button);
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent("video_more_click");
				context.sendBroadcast(i, "com.norremex.android.permission.VIDEO_BROADCAST");
			}
		});
		moreButton.setVisibility(GONE);
	}
	/**
	 * Get the PrevButton Instance.
	 */
	public ImageButton getPrevButton(){
		return prevButton;
	}

	/**
	 * The broadcast is sent only while nextEnabled is true, so it is blocked during the auto-play
	 * countdown. The button is visible only if the play history has at least one entry, and that
	 * check runs once, when the views are bound.
	 */
	private void initPrevButton(View parent) {
		prevButton = (ImageButton) parent.findViewById(R.id.prev);
		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nextEnabled) {
					Intent i = new Intent("video_prev_play");
					context.sendBroadcast(i, "com.norremex.android.permission.VIDEO_BROADCAST");
				}
			}
		});
		if(VideoDetailActivity.playHistory.size() < 1){
			prevButton.setVisibility(View.INVISIBLE);
		}else{
			prevButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Get the NextButton Instance.
	 */
	public ImageButton getNextButton(){
		return nextButton;
	}

	/**
	 * Works like the prev button but sends "video_next_play". It has no history-based visibility
	 * check.
	 */
	private void initNextButton(View parent) {
		nextButton = (ImageButton) parent.findViewById(R.id.next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nextEnabled) {
					Intent i = new Intent("video_next_play");
					context.sendBroadcast(i, "com.norremex.android.permission.VIDEO_BROADCAST");
				}
			}
		});
	}

	/**
	 * XML constructor. rootView is null here, so onFinishInflate does not bind; binding happens
	 * later in setAnchorView. The skip and nav buttons keep their layout visibility.
	 */
	public VideoControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = null;
		this.context = context;
		this.showSkipButtons = false;
		this.buttonsHidden = true;
		Log.i(TAG, "VideoControllerView");
	}

	/**
	 * Programmatic constructor. useFastForward decides whether the rewind and fast-forward buttons
	 * are shown once the views are bound.
	 */
	public VideoControllerView(Context context, boolean useFastForward) {
		super(context);
		this.context = context;
		this.showSkipButtons = useFastForward;
		Log.i(TAG, "VideoControllerView");

	}

	public VideoControllerView(Context context) {
		this(context, false);
		Log.i(TAG, "VideoControllerView");
	}

	/**
	 * Binds child views only if a layout was inflated earlier. Otherwise it just finishes normal
	 * inflation.
	 */
	@Override
	public void onFinishInflate() {
		if (rootView != null) bindViews(rootView);
		super.onFinishInflate();
	}

	/**
	 * A later call with a different player keeps the first one, but still refreshes the button
	 * state and starts the stored player.
	 */
	public void setMediaPlayer(MediaController.MediaPlayerControl player) {
		if (mediaPlayer == null) {
			mediaPlayer = player;
		}
		updatePlayState();
		updateNavButtons();
		mediaPlayer.start();
	}

	/**
	 * Each call inflates a fresh controller layout and replaces this view's children, keeping the
	 * root invisible until show(). The view is removed from the anchor before it is added, so
	 * repeated calls do not attach it twice. The audio helper is also initialised here, which
	 * togglePlayPause needs.
	 */
	public void setAnchorView(ViewGroup view) {
		anchorView = view;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		removeAllViews();
		addView(inflateView(), frameParams);
		if (rootView != null) {
			rootView.setVisibility(View.INVISIBLE);
		}
		AudioHelper.init(context);
		audioFocusHelper = AudioHelper.getInstance();
		anchorView.removeView(this);
		anchorView.addView(this, frameParams);
		anchorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates with no parent, so the layout's root LayoutParams are dropped and the caller's
	 * MATCH_PARENT params apply instead.
	 */
	protected View inflateView() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflate.inflate(R.layout.video_controller, null);
		bindViews(rootView);
		return rootView;
	}

	/**
	 * Looks up the child views and wires their listeners, builds both fade animations and sets up
	 * the prev/next/more/close buttons. The layout must contain the seek bar, cancel text and
	 * close button, because these are used without a null check.
	 */
	private void bindViews(View parent) {
		topArea = (RelativeLayout)parent.findViewById(R.id.top_area);
		topAreaNext = (RelativeLayout)parent.findViewById(R.id.top_area_next);
		loadingView = (SimpleDraweeView)parent.findViewById(R.id.auto_play_loading);
		pauseButton = (ImageButton) parent.findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseClickListener);
		}
		ffwdButton = (ImageButton) parent.findViewById(R.id.ffwd);
		if (ffwdButton != null) {
			ffwdButton.setOnClickListener(ffwdListener);
			if(!buttonsHidden) {
				ffwdButton.setVisibility(showSkipButtons ? View.VISIBLE : View.GONE);
			}
		}
		rewButton = (ImageButton) parent.findViewById(R.id.rew);
		if (rewButton != null) {
			rewButton.setOnClickListener(rewindListener);
			if(!buttonsHidden) {
				rewButton.setVisibility(showSkipButtons ? View.VISIBLE : View.GONE);
			}
		}
		progressBar = (SeekBar) parent.findViewById(R.id.mediacontroller_progress);
		if (progressBar != null) 
		{
			if(progressBar instanceof SeekBar) 
			{
				SeekBar seeker = progressBar;
				seeker.setOnSeekBarChangeListener(seekBarListener);
			}
			// 1000 steps give per-mille resolution, which both onProgressChanged and
			// updateProgress assume.
			progressBar.setMax(1000);
		}
		progressBar.setPadding(0, 0, 0, 0);
        rotationButton = (ImageButton)parent.findViewById(R.id.change_rotation_button);
        if(rotationButton!=null){
            rotationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// Asks for an orientation change, hides the overlay and shows it again 500 ms
					// later, after the layout has had time to switch.
					Intent i = new Intent("video_orientation_change");
					context.sendBroadcast(i, "com.norremex.android.permission.VIDEO_BROADCAST");
					hide();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							show(DEFAULT_TIMEOUT);
						}
					}, 500);
                }

            });
        }

		 
		totalTimeView = (TextView) parent.findViewById(R.id.time);
		currentTimeView = (TextView) parent.findViewById(R.id.time_current);
		formatBuilder = new StringBuilder();
		// stringForTime writes through this formatter into formatBuilder, using the default
		// locale's digits.
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		thumbView = (TextView) parent.findViewById(R.id.thumb);
		titleView = (TextView) parent.findViewById(R.id.title);
		nextVideoTitleView = (TextView) parent.findViewById(R.id.next_video_title);
		nextVideoCreatorView = (TextView) parent.findViewById(R.id.next_video_creator);
		cancelView = (TextView) parent.findViewById(R.id.video_controller_cancel);
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancels the auto-play countdown. The static finishing flag makes later
				// updatePlayState calls take the replay branch instead of rebuilding the
				// next-video panel. The button shows replay and the normal top area returns.
				VideoDetailActivity context = (VideoDetailActivity)VideoControllerView.this.getContext();
				VideoDetailActivity.finishing = true;


				if(isLandscape){
					pauseButton.setBackground(ContextCompat.getDrawable(VideoControllerView.this.context,R.drawable.btn_video_replay));
				}else{
					pauseButton.setBackground(ContextCompat.getDrawable(VideoControllerView.this.context,R.drawable.btn_video_replay_s));
				}
				playState = PauseState.PAUSE_END;
				setLoadingVisible(false);
				topAreaNext.setVisibility(View.INVISIBLE);
				topArea.setVisibility(View.VISIBLE);
				cancelView.setVisibility(View.GONE);

			}
		});


		// Its listener keeps the view INVISIBLE while the fade runs and makes it VISIBLE when the
		// fade ends.
		fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setDuration(300);
		fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);
			}
		});

		// Ends INVISIBLE, so the hidden overlay stops receiving touches while staying in the
		// layout.
		fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setDuration(300);
		fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation){}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.INVISIBLE);
			}
		});

		// Set Up Buttons
		initMoreButton(parent);
		initPrevButton(parent);
		initNextButton(parent);


		// close
		closeButton = (ImageButton) parent.findViewById(R.id.player_more_close);
		// Sends "video_finish" to receivers holding the same permission as the other controller
		// broadcasts.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent("video_finish");
				context.sendBroadcast(i, "com.norremex.android.permission.VIDEO_BROADCAST");
			}
		});
	}

	/**
	 * Show the controller on screen. It will go away
	 * automatically after the default timeout.
	 */
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

    public void setVisibilityHandler(Handler handler) {
	    // Shows the overlay first, then stores the handler, so the handler is notified from the
	    // next fade-out on.
	    show(DEFAULT_TIMEOUT);
	    visibilityHandler = handler;
    }

	/**
	 * Only disables buttons that the player says it cannot handle. Nothing here turns them back
	 * on.
	 */
	private void updateButtonStates()
	{
		if (mediaPlayer != null)
		{
			try
			{
				if (pauseButton != null && !mediaPlayer.canPause()) {
					pauseButton.setEnabled(false);
				}
				if (rewButton != null && !mediaPlayer.canSeekBackward()) {
					rewButton.setEnabled(false);
				}
				if (ffwdButton != null && !mediaPlayer.canSeekForward()) {
					ffwdButton.setEnabled(false);
				}
			}
			catch (IncompatibleClassChangeError ex)
			{
				// We were given an old version of the interface, that doesn't have
				// the canPause/canSeekXYZ methods. This is OK, it just means we
				// assume the media can be paused and seeked, and so we don't disable
				// the buttons.
			}
		}
	}

	/**
	 * Hides the controller and shows it again after a short delay.
	 */
	public void refresh()
	{
		hide();
		// new Handler() binds to the calling thread's looper, so this must be called on a thread
		// that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				show(DEFAULT_TIMEOUT);
			}
		}, 500);
	}

	/**
	 * Show the controller on screen. It will go away
	 * automatically after 'timeout' milliseconds of inactivity.
	 * @param timeout The timeout in milliseconds. Use 0 to show
	 * the controller until hide() is called.
	 */
	public void show(int timeout) {
		// The fade-in runs only when the overlay is not already showing and an anchor exists. The
		// play state, nav buttons and progress polling are refreshed on every call.
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}

		if (!isShowing && anchorView != null) {
			updateProgress();
			if (pauseButton != null) {
				pauseButton.requestFocus();
			}

			// Both branches start the fade-in. On API levels below 15 the view is also made
			// visible first.
			if (android.os.Build.VERSION.SDK_INT >= 15)	{

				startAnimation(fadeInAnim);
			}else {

				setVisibility(View.VISIBLE);
				startAnimation(fadeInAnim);
			}
			isShowing = true;
		}
		// else already visible

		updatePlayState();
		updateNavButtons();

		// Starts the polling loop right away. ControllerHandler keeps it going while playback
		// runs.
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

		Message msg = handler.obtainMessage(MSG_FADE_OUT);
		// A nonzero timeout replaces any pending fade-out, so each call restarts the countdown
		// from the full timeout.
		if (timeout != 0) {
			handler.removeMessages(MSG_FADE_OUT);
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * Removes the controller from the screen.
	 */
	public void hide() {
		// Without an anchor the controller was never attached, so there is nothing to hide.
		if (anchorView == null) return;

		try {
			// Any pending fade-out message is left in place. When it fires later it skips the
			// animation, because isShowing is false, but it notifies visibilityHandler again.
			startAnimation(fadeOutAnim);
			handler.removeMessages(MSG_SHOW_PROGRESS);
			if(visibilityHandler != null) {
				visibilityHandler.sendEmptyMessage(0);
			}
			isShowing = false;
		} catch (IllegalArgumentException ex) {
			Log.w("MediaController", "already removed");
		}
	}

	public String stringForTime(int timeMs) {
		// Integer division truncates toward zero. For example, 3725000 ms gives 1 h 2 m 5 s,
		// formatted as "1:02:05", and 65000 ms gives "01:05". Inputs from -999 to 999, including
		// the -1 from updateProgress, give "00:00".
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;

		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Besides zeroing the bar, this sets pendingReset so the next stop is treated as end-of-video.
	 * Nothing happens if the views are not bound.
	 */
	public void resetProgress() {
		if (progressBar != null) {
			progressBar.setProgress(0);
			pendingReset = true;
		}
	}


	/**
	 * Update the video progress UI.
	 * @return the current video position.
	 */
	private int updateProgress() {
		// Returns 0 without touching the UI while no player is set or a drag is in progress, so
		// the user's thumb position is not overwritten.
		if (mediaPlayer == null || userSeeking) return 0;

		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		int videoEndTime = duration - position;
		// Near the end: fall back to the last known duration.
		if(videoEndTime<500){
            CommonUtils.logDebug("tag","test1234 play null endTime : "+ stringForTime(duration)+ " end duration : " + duration + " curTime : "+stringForTime(position)+" cur duration : "+position);
			duration = lastDuration;
			position=-1;
		}
		if (progressBar != null) {
			if (duration > 0) {
				// For example, position 30000 and duration 120000 give 250 of 1000. A duration of
				// 0 or less leaves the bar unchanged.
				long pos = 1000L * position / duration;
				progressBar.setProgress((int) pos);
			}
		}

		if (totalTimeView != null) {
			totalTimeView.setText(stringForTime(duration));
			// Saves whatever duration was displayed. In the near-end case that is the old
			// lastDuration, so it carries over unchanged.
			lastDuration = duration;
			CommonUtils.logDebug("tag","test1234 endTime: "+ stringForTime(duration)+"duration : "+duration);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(stringForTime(position));
			CommonUtils.logDebug("tag","test1234 mCurrentTime: "+ stringForTime(position)+"duration : "+ mediaPlayer.getCurrentPosition());
		}

		return position;
	}
	/**
	 * Hiding null-checks the loading view but not the pause button or cancel text. Showing reveals
	 * the loading image and cancel text but leaves the pause button as it is.
	 */
	public void setLoadingVisible(boolean visible){
		if(visible == false){
			if(loadingView != null)
			{
				loadingView.setVisibility(View.GONE);
				loadingView.setBackground(null);
			}
			pauseButton.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
		}else{
			loadingView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Update the play button state: play, pause or replay.
	 */
	public void updatePlayState() {
		if (rootView == null || pauseButton == null || mediaPlayer == null) return;

		// Applies the orientation-specific sizes and visibility again on every state refresh, so a
		// layout change is picked up here.
		setLargeLayout(isLandscape);
		topAreaNext.setVisibility(View.INVISIBLE);
		if (mediaPlayer.isPlaying()) { // Playing state.
			if(isLandscape){
				pauseButton.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_video_pause2));
				titleView.setVisibility(View.VISIBLE);
			}else{
				pauseButton.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_video_pause2_s));
				titleView.setVisibility(View.GONE);
			}
			playState = PauseState.PAUSE_PLAY;
			topAreaNext.setVisibility(View.GONE);
			topArea.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			// Clearing the static finishing flag once playback runs lets the next end of a video
			// show the auto-play panel again.
			VideoDetailActivity context = (VideoDetailActivity)VideoControllerView.this.getContext();
			VideoDetailActivity.finishing = false;
			pendingReset = false;
		} else if (pendingReset && !((VideoDetailActivity) getContext()).videoFragment.isLoading){
			// Paused state.

			if(VideoDetailActivity.autoPlay&&playState!=PauseState.PAUSE_END&&!mediaPlayer.isPlaying()) {

				// This branch is reached only when playback has stopped after resetProgress, the
				// fragment is not loading, auto-play is on and replay is not already shown. In
				// that case it shows the next-video panel with the loading indicator.
				topAreaNext.setVisibility(View.VISIBLE);
				String str;
				loadingView.setVisibility(View.VISIBLE);
				if(!VideoDetailActivity.finishing) {
					if(isLandscape){

						nextVideoCreatorView.setText("by "+VideoDetailActivity.nextName);
						nextVideoTitleView.setText("["+this.context.getString(R.string.next_video)+"]"+VideoDetailActivity.nextTitle);
						nextVideoCreatorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
						nextVideoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
						titleView.setVisibility(View.INVISIBLE);

						loadingView.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_play_next));
						PublicFunction.loadResourceImage(loadingView,R.drawable.btn_play_next_line);
					}else{

						nextVideoCreatorView.setText("by "+VideoDetailActivity.nextName);
						nextVideoTitleView.setText("["+this.context.getString(R.string.next_video)+"]"+VideoDetailActivity.nextTitle);
						nextVideoCreatorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
						nextVideoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
						loadingView.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_play_next_s));
						PublicFunction.loadResourceImage(loadingView,R.drawable.btn_play_next_line_s);
						titleView.setVisibility(View.GONE);
					}
					// The text starts with "[", so nFrom is 1 and nEnd is the index of "]". For
					// "[Label]Title", only "Label" is bolded.
					str = nextVideoTitleView.getText().toString();
					int nFrom = str.indexOf("[")+1;
					int nEnd = str.indexOf("]");
					SpannableStringBuilder styled = new SpannableStringBuilder(str);
					styled.setSpan(new StyleSpan(Typeface.BOLD), nFrom, nEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					nextVideoTitleView.setText(styled);

					topArea.setVisibility(View.INVISIBLE);
					cancelView.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					// Blocks prev/next broadcasts while the next-video countdown is on screen.
					nextEnabled = false;
				}else{
					// Finished: show the replay state.
					if(isLandscape){
						pauseButton.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_video_replay));
						titleView.setVisibility(View.VISIBLE);
					}else{
						pauseButton.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_video_replay_s));
						titleView.setVisibility(View.GONE);
					}
					playState = PauseState.PAUSE_END;
					topAreaNext.setVisibility(View.INVISIBLE);
					topArea.setVisibility(View.VISIBLE);
					cancelView.setVisibility(View.GONE);
					VideoDetailActivity context = (VideoDetailActivity)VideoControllerView.this.getContext();
					// finishing stays true until playback starts again, which keeps the replay
					// state through later refreshes.
					VideoDetailActivity.finishing = true;
					nextEnabled = true;

				}
			} else {
				// Handles an end of video with auto-play off, or with replay already shown. Both
				// lead to the replay button.
				topAreaNext.setVisibility(View.INVISIBLE);
				cancelView.setVisibility(View.GONE);
				if (isLandscape) {
					pauseButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_video_replay));
					titleView.setVisibility(View.VISIBLE);
				}else {
					pauseButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_video_replay_s));
				}
				playState = PauseState.PAUSE_END;
				nextEnabled = true;
			}

		} else {
			// A stop without pendingReset, or while the fragment is loading, counts as an ordinary
			// pause: play icon, PAUSE_STOP, and navigation allowed.
			if(isLandscape){
				pauseButton.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_video_play2));
				titleView.setVisibility(View.VISIBLE);
			}else {
				pauseButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_video_play2_s));
			}
			topAreaNext.setVisibility(View.INVISIBLE);
			topArea.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);

			playState = PauseState.PAUSE_STOP;
			nextEnabled = true;
		}
	}

	/**
	 * Update the next/previous button backgrounds.
	 */
	public void updateNavButtons() {
		// Does nothing until the views are bound. Once topArea exists, both nav buttons are
		// assumed to exist too.
		if(topArea != null) {
			if (isLandscape) {
				nextButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_video_next));
				prevButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_video_back));
				topArea.setVisibility(View.VISIBLE);
			} else {
				nextButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_video_next_s));
				prevButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_video_back_s));
				topArea.setVisibility(View.VISIBLE);
			}
		}

		if (rootView == null || extraButton == null || mediaPlayer == null) return;
	}

	/**
	 * Unlike togglePlayPause, this does not touch audio focus, which is why the focus listener
	 * uses it from inside the focus callback.
	 */
	public void doPauseResume(boolean pause) {
		if (mediaPlayer != null) {
			if (pause) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
			}
			updatePlayState();
		}
	}

	/**
	 * Pausing gives up audio focus and playing requests it. audioFocusHelper is set in
	 * setAnchorView, so that call must come first.
	 */
	private void togglePlayPause() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				audioFocusHelper.abandonFocus(audioFocusListener);
			} else {
				mediaPlayer.start();
				audioFocusHelper.requestFocus(audioFocusListener);
			}
			updatePlayState();
		}
	}

	private void onPlayClicked() {
		if (mediaPlayer == null) return;

	}

	public void updateThumbPosition() {
		// For example, max 1000, progress 250 and a bar width of 800 px give posx 200. The label's
		// left margin is then 200 px plus 1 dp. The label must sit in a RelativeLayout for the
		// params cast to work.
		if (progressBar == null || thumbView == null || currentTimeView == null) return;

		int max = progressBar.getMax();
		float ratio = max > 0 ? (float) progressBar.getProgress() / (float) max : 0;
		int posx = (int) (ratio * (float) progressBar.getWidth());

		int offsetDp = 1;
		float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDp, getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
		params.leftMargin = (int) offset + posx;
		thumbView.setLayoutParams(params);

		thumbView.setText(currentTimeView.getText());
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (ffwdButton != null) {
			ffwdButton.setEnabled(enabled);
		}
		if (rewButton != null) {
			rewButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			// Next and prev stay disabled unless setNavigationListeners supplied a non-null
			// listener for them.
			nextButton.setEnabled(enabled && nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setEnabled(enabled && prevListener != null);
		}
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	/**
	 * Replaces the broadcast listeners that initNextButton and initPrevButton installed. A null
	 * listener also disables its button.
	 */
	private void updateNavListeners()
	{
		if (nextButton != null)
		{
			nextButton.setOnClickListener(nextListener);
			nextButton.setEnabled(nextListener != null);
		}
		if (prevButton != null)
		{
			prevButton.setOnClickListener(prevListener);
			prevButton.setEnabled(prevListener != null);
		}
	}

	/**
	 * Set the next/previous listeners and show the buttons.
	 */
	public void setNavigationListeners(View.OnClickListener next, View.OnClickListener prev)
	{
		// Before the views exist, the listeners are only stored. bindViews does not apply them,
		// but setEnabled still uses them.
		nextListener = next;
		prevListener = prev;
		hasClickListeners = true;

		if (rootView != null)
		{
			updateNavListeners();
			if (nextButton != null && !buttonsHidden) {
				nextButton.setVisibility(View.VISIBLE);
			}
			if (prevButton != null && !buttonsHidden) {
				prevButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * @return false when the current network type is cellular (2).
	 */
	public boolean isNetworkAllowed() {
		// Queries the network type fresh on every call. Seeks and skips are refused when it
		// returns 2.
		return NetworkStatus.getInstance().refreshNetworkType(context)!=2;
	}

	/**
	 * Set controller title, shown in the large layout.
	 */
	public void setVideoTitle(String vTitle) {
		// Stored only. The title appears the next time setLargeLayout(true) runs, which
		// updatePlayState triggers.
		videoTitle = vTitle;
	}

	/**
	 * Switches the controller between the large and small layouts.
	 */
	public void setLargeLayout(boolean largeLayout) {
		// Without a rotation button, nothing changes, and isLandscape is not recorded either. The
		// large layout uses 16 dip times, 22 dip cancel text and a 60 dp top margin; the small
		// layout uses 12, 13 and 46.
		if(rotationButton!=null) {
			isLandscape = largeLayout;
			if (isLandscape) {
				rotationButton.setBackgroundResource(R.drawable.mv_large_to_small_button);
				closeButton.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
				moreButton.setVisibility(View.VISIBLE);
				titleView.setText(videoTitle);
				currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				totalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
				RelativeLayout.LayoutParams layoutParams4= (RelativeLayout.LayoutParams)cancelView.getLayoutParams();
				layoutParams4.topMargin = CommonUtils.dpToPx(context,60);
				cancelView.setLayoutParams(layoutParams4);
			} else {
				rotationButton.setBackgroundResource(R.drawable.mv_small_to_large_button);
				closeButton.setVisibility(View.GONE);
				moreButton.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
				totalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				RelativeLayout.LayoutParams layoutParams4= (RelativeLayout.LayoutParams)cancelView.getLayoutParams();
				layoutParams4.topMargin = CommonUtils.dpToPx(context,46);
				cancelView.setLayoutParams(layoutParams4);
			}
		}
	}
}
