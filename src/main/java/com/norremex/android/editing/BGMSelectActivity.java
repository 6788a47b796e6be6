/*
 * Shows server-supplied audio tracks grouped into category tabs, lets the user preview, download
 * and select one, and hands the choice back to the caller as an activity result. onCreate wires
 * the views in relogin and then calls loadBgmList, whose success callback builds one pager page
 * per category, each with its own BgmSelectAdapter that is given the shared handler. The handler
 * acts on MSG_* codes whose arg1 is a row index on the current page, driving the single
 * MediaPlayer, starting downloads and recording the selection. The page and row fields index into
 * bgmInfoList and into trackListAdapters, which are kept the same length.
 */
package com.norremex.android.editing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.editing.download.AssetDownloader;
import com.norremex.android.editing.view.adapter.BgmSelectAdapter;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BGM;
import com.norremex.android.parser.BGMInfo;
import com.norremex.android.parser.BGMResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.CustomTabLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BGMSelectActivity extends BaseActivity {

    private final String TAG = "BGMSelectActivity";
    private CustomTabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private PagerAdapter pagerAdapter = null;
    private ArrayList<BGMInfo> bgmInfoList = new ArrayList<>();
    private LoadingDialog loadingDialog = null;
    private Context context = null;
    /**
     * One slot per category page, created in the API success callback and filled in
     * instantiateItem, so a slot stays null until its page has been built; every loop over it
     * checks for null.
     */
    private BgmSelectAdapter[] trackListAdapters = null;

    private ImageView titleLeftButton;
    private TextView titleRightButton;

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    /**
     * Message codes for the handler; in each case arg1 is the row index within the list of the
     * page currently shown by viewPager.
     */
    public static final int MSG_PLAY = 1;
    public static final int MSG_PAUSE = 2;
    public static final int MSG_DOWNLOAD = 3;
    public static final int MSG_SELECT_TRACK = 4;

    /**
     * A value of -1 means nothing is playing or selected. The playing pair is stored because
     * onPrepared runs later, after asynchronous preparation, and must mark the row that was
     * requested even if the user has swiped to another page meanwhile.
     */
    private int playingPage = -1;
    private int playingIndex = -1;
    private int selectedPage = -1;
    private int selectedIndex = -1;
    /**
     * Row of the most recent download; the completion callback reads this field together with the
     * page current at completion time, not the message that started it.
     */
    private int downloadIndex = -1;

    /**
     * Built with the no-argument constructor while the activity's fields are initialised, so it
     * binds to that thread's looper and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY: {
                    if (trackListAdapters != null) {
                        // Clears the marker on every page first, so that once onPrepared sets it
                        // again only the newly started row carries it.
                        for (int i = 0; i < trackListAdapters.length; i++) {
                            if (trackListAdapters[i] != null) {
                                trackListAdapters[i].setPausedPosition(-1);
                            }
                        }
                    }

                    // The player is null after onPause or a focus loss released it, so it is
                    // rebuilt with the same listeners; otherwise reset returns it to the idle
                    // state, which setDataSource requires.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnCompletionListener(completionListener);
                        mediaPlayer.setOnErrorListener(errorListener);
                        mediaPlayer.setOnPreparedListener(preparedListener);
                    } else {
                        mediaPlayer.reset();
                    }

                    try {
                        playingPage = viewPager.getCurrentItem();
                        playingIndex = msg.arg1;

                        // Transient focus is requested before each play; losing it sends control
                        // to audioFocusListener, which releases the player.
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                        // bgmPath holds the server-supplied path until the track is found or
                        // downloaded locally, after which it is the local file path. prepareAsync
                        // returns at once and playback begins in preparedListener.
                        mediaPlayer.setDataSource(bgmInfoList.get(viewPager.getCurrentItem()).bgms.get(msg.arg1).bgmPath);
                        mediaPlayer.prepareAsync();

                    } catch (Exception e) {
                        // Failures here, such as a bad path or an out-of-range index, are only
                        // logged; the markers stay cleared and nothing plays.
                        e.printStackTrace();
                    }
                    break;
                }

                case MSG_PAUSE: {
                    if (trackListAdapters != null) {
                        for (int i = 0; i < trackListAdapters.length; i++) {
                            if (trackListAdapters[i] != null) {
                                trackListAdapters[i].setPausedPosition(-1);
                            }
                        }
                    }

                    // Only pauses; a later MSG_PLAY resets the player and prepares the track
                    // again, so playback restarts from the beginning rather than resuming.
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    break;
                }

                case MSG_DOWNLOAD: {

                    // Entry at row arg1 of the page currently shown.
                    BGM _BGMData = bgmInfoList.get(viewPager.getCurrentItem()).bgms.get(msg.arg1);
                    downloadIndex = msg.arg1;

                    final AssetDownloader assetDownloader = new AssetDownloader();
                    assetDownloader.startDownload(BGMSelectActivity.this, _BGMData.title, _BGMData.bgmPath, 0, new AssetDownloader.DownloadListener() {

                        @Override
                        public void onDownloadComplete(String filePath) {
                            // A download counts as successful only if the reported file exists on
                            // disk; otherwise the failure toast is shown.
                            File file = new File(filePath);
                            if (file.exists()) {
                                BGM _BGMData = bgmInfoList.get(viewPager.getCurrentItem()).bgms.get(downloadIndex);
                                // Pointing bgmPath at the local file makes later previews and the
                                // returned result use the local copy, and isDownloaded is what
                                // lets the confirm button accept this row.
                                _BGMData.bgmPath = filePath;
                                _BGMData.isDownloaded = true;
                                trackListAdapters[viewPager.getCurrentItem()].notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(BGMSelectActivity.this, getResources().getString(R.string.editing_bgmselect_fail_download));
                            }
                        }

                        @Override
                        public void onDownloadAborted(String filePath) {
                            ToastUtil.showToast(BGMSelectActivity.this, getResources().getString(R.string.editing_bgmselect_cancel_download));
                        }

                        @Override
                        public void onDialogCancel() {
                            // Cancelling the download dialog shows the same failure message as a
                            // missing file, while an aborted download shows the cancel message.
                            ToastUtil.showToast(BGMSelectActivity.this, getResources().getString(R.string.editing_bgmselect_fail_download));
                        }
                    });

                    break;
                }

                // Selection uses setPlayingPosition as its marker: all pages are cleared and only
                // the current page's row is set. For example, selecting row 2 on page 1 clears an
                // earlier pick on page 0 and stores selectedPage 1, selectedIndex 2.
                case MSG_SELECT_TRACK: {
                    if (trackListAdapters != null) {
                        for (int i = 0; i < trackListAdapters.length; i++) {
                            if (trackListAdapters[i] != null) {
                                trackListAdapters[i].setPlayingPosition(-1);
                            }
                        }
                    }

                    trackListAdapters[viewPager.getCurrentItem()].setPlayingPosition(msg.arg1);
                    selectedPage = viewPager.getCurrentItem();
                    selectedIndex = msg.arg1;
                    break;
                }

            }
        }
    };


    // Called when a track has finished playing
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Reset rather than release keeps the same instance for the next MSG_PLAY, which only
            // resets it again.
            if (mediaPlayer != null) {

                // Reset the player and clear the playing state
                mediaPlayer.reset();

                if (trackListAdapters != null) {
                    for (int i = 0; i < trackListAdapters.length; i++) {
                        if (trackListAdapters[i] != null) {
                            trackListAdapters[i].setPausedPosition(-1);
                        }
                    }
                }
            }
        }
    };

    // Called once the player is prepared
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                // Uses the remembered page rather than the current one, so the marker lands on the
                // adapter of the page where play was requested.
                trackListAdapters[playingPage].setPausedPosition(playingIndex);
            }
        }
    };

    // Called if a playback error occurs
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            CommonUtils.logDebug("MultiPlayer", "Error: " + what + "," + extra);
            // Returning false tells MediaPlayer the error was not handled, so it then calls
            // completionListener, which resets the player and clears every marker.
            return false;
        }
    };

    // Called when audio focus changes
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    CommonUtils.logVerbose(getClass().getSimpleName(), "AudioFocus: received AUDIOFOCUS_GAIN");
                    break;
                // Both permanent and transient loss release the player and null the field; the
                // next MSG_PLAY builds a fresh one. The ducking case below only logs and leaves
                // playback running.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    CommonUtils.logVerbose(getClass().getSimpleName(), "AudioFocus: received AUDIOFOCUS_LOSS");
                    if (trackListAdapters != null) {
                        for (int i = 0; i < trackListAdapters.length; i++) {
                            if (trackListAdapters[i] != null) {
                                trackListAdapters[i].setPausedPosition(-1);
                            }
                        }
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    CommonUtils.logVerbose(getClass().getSimpleName(), "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;

                default:
                    CommonUtils.logVerbose(getClass().getSimpleName(), "Unknown audio focus change code");
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bgmselect);
        context = this;

        // Created up front with its listeners; onPause releases it, after which MSG_PLAY creates
        // it again on demand.
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnPreparedListener(preparedListener);

        if (context != null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        // relogin must run first because loadBgmList uses loadingDialog, viewPager and tabLayout,
        // which are only assigned there.
        relogin();
        loadBgmList();
    }

    @Override
    protected void onPause() {
        // Focus is abandoned, markers on all pages are cleared and the player is stopped and
        // released; the selection fields are kept, so a choice made before pausing can still be
        // confirmed.
        super.onPause();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        if (trackListAdapters != null) {
            for (int i = 0; i < trackListAdapters.length; i++) {
                if (trackListAdapters[i] != null) {
                    trackListAdapters[i].setPausedPosition(-1);
                }
            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Looks up the title buttons, tab layout and pager, attaches the back and confirm actions, and
     * creates the loading dialog.
     */
    public void relogin() {
        titleLeftButton = (ImageView) findViewById(R.id.bgmselect_title_left_imgbtn);
        titleRightButton = (TextView) findViewById(R.id.bgmselect_title_right_txtbtn);

        // Back button
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Select Confirmation Button
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: no selection shows a toast; a selected row that is not yet
                // downloaded is ignored without feedback; otherwise the entry's id, title, path,
                // duration and category id are returned with RESULT_OK.
                if (selectedIndex != -1) {
                    if (!bgmInfoList.get(selectedPage).bgms.get(selectedIndex).isDownloaded) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("bgmId", bgmInfoList.get(selectedPage).bgms.get(selectedIndex).bgmId);
                    intent.putExtra("bgmName", bgmInfoList.get(selectedPage).bgms.get(selectedIndex).title);
                    intent.putExtra("bgmPath", bgmInfoList.get(selectedPage).bgms.get(selectedIndex).bgmPath);
                    intent.putExtra("bgmDuration", bgmInfoList.get(selectedPage).bgms.get(selectedIndex).durationMilliseconds);
                    intent.putExtra("bgmCategoryId", bgmInfoList.get(selectedPage).bgmCategoryId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(BGMSelectActivity.this, getString(R.string.editing_bgmselect_no_selected));
                }
            }
        });

        tabLayout = (CustomTabLayout) findViewById(R.id.bgmselect_tab);
        // 0: scrollable tab mode
        tabLayout.setTabMode(0);
        tabLayout.setBackgroundColor(Color.WHITE);

        viewPager = (ViewPager) findViewById(R.id.bgmselect_viewpager);
        loadingDialog = new LoadingDialog(this);
    }

    // Load List of BGM by calling API
    public void loadBgmList() {
        CommonUtils.logDebug("BGMSelectActivity", "requestApi");
        // Cleared before the request so the pager sees no stale categories; on success the field
        // is replaced by the parsed list rather than refilled.
        bgmInfoList.clear();
        loadingDialog.show();
        new HttpRequest(this).start("https://api.service.example/api/v1/bgm/list", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonUtils.logDebug("BGMSelectActivity", "onSucess : " + response);
                BGMResponse resp = VGsonParser.parse(response, BGMResponse.class);

                if (resp != null) {
                    if (VGsonParser.checkResult(resp)) {
                        bgmInfoList = resp.resultData.bgmInfo;

                        for (int i = 0; i < bgmInfoList.size(); i++) {
                            for (int j = 0; j < bgmInfoList.get(i).bgms.size(); j++) {
                                // A track counts as already downloaded when
                                // <filesDir>/bgm/<title>.mp3 exists; for a title "Rain" that is
                                // <filesDir>/bgm/Rain.mp3, and bgmPath is switched to it.
                                String bgmTitle = context.getFilesDir().getAbsolutePath() + "/bgm/" + bgmInfoList.get(i).bgms.get(j).title + ".mp3";
                                File file = new File(bgmTitle);
                                if (file.exists()) {
                                    bgmInfoList.get(i).bgms.get(j).isDownloaded = true;
                                    bgmInfoList.get(i).bgms.get(j).bgmPath = bgmTitle;
                                }
                            }
                        }
                        // The adapter array is sized to the category count before the pager
                        // adapter is set, because instantiateItem writes into it by position as
                        // soon as pages are built.
                        trackListAdapters = new BgmSelectAdapter[bgmInfoList.size()];
                        pagerAdapter = new PageAdapter(BGMSelectActivity.this);
                        viewPager.setAdapter(pagerAdapter);
                        tabLayout.setupWithViewPager(viewPager);

                    } else {
                        // The server answered but reported a failure, so its message is shown; an
                        // unparseable response shows nothing, and in both cases the dialog is
                        // still dismissed below.
                        DialogHelper.showAlert(context, "", resp.message, "", null);
                    }
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                CommonUtils.logDebug("BGMSelectActivity", "onFailure : " + error);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds one page per category, each holding a RecyclerView of that category's entries plus a
     * tappable license area that opens the operation policy page.
     */
    public class PageAdapter extends PagerAdapter {

        protected transient Context context;
        private LayoutInflater inflater;
        private View currentView;
        /**
         * Page views by position, added in instantiateItem and removed in destroyItem.
         */
        private HashMap<Integer, View> pageViews = new HashMap<>();

        public PageAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public CharSequence getPageTitle(int position) { // Title of each category tab
            return bgmInfoList.get(position).bgmCategoryName;
        }

        @Override
        public int getCount() {
            return bgmInfoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view = inflater.inflate(R.layout.viewpager_bgmselect, null);

            LinearLayout licenseArea = (LinearLayout) view.findViewById(R.id.viewpager_bgmselect_license_area);
            licenseArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("language", CommonUtils.getLocaleString());
                    PublicFunction.openWebPage(BGMSelectActivity.this, "https://api.service.example/web/policy/operation", getString(R.string.settings_operation_policy), params, HttpRequest.RequestMethod.SEND_GET, false, false);
                }
            });

            final ArrayList<BGM> bgmItems = bgmInfoList.get(position).bgms;

            RecyclerView bgmListView = (RecyclerView) view.findViewById(R.id.bgmselect_listview);
            bgmListView.setLayoutManager(new LinearLayoutManager(context));
            BgmSelectAdapter bgmSelectAdapter = new BgmSelectAdapter(context, bgmItems);
            bgmSelectAdapter.setActionHandler(handler);
            // Rebuilding a page replaces its slot, so the handler's lookup by current page reaches
            // the adapter that is actually displayed.
            trackListAdapters[position] = bgmSelectAdapter;
            bgmListView.setAdapter(bgmSelectAdapter);

            // Add the page view to the pager
            ((ViewPager) collection).addView(view, 0);

            pageViews.put(position, view);

            return view;

        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
            // Only the view and its map entry are dropped; the adapter slot in trackListAdapters
            // keeps its last adapter.
            pageViews.remove(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is keyed by its own root view, the object instantiateItem returns.
            return arg0 == ((View) arg1);
        }

        @Override
        public void startUpdate(View container) {
        }


        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the root view of the page the pager currently treats as primary.
            currentView = (View) object;
            ViewPager pager = (ViewPager) container;
            PagerAdapter adapter = pager.getAdapter();
            adapter.getItemPosition(Integer.valueOf(position));
        }
    }
}
