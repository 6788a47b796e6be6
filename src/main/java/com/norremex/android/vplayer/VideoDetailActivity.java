/*
 * Runs the video detail screen: reads the video id, builds the player, its controller overlay, an
 * info fragment and three tab fragments, then fetches the video's details and hands its URL to a
 * VideoPlayerController, which handles ads and playback. Every switch of video goes through
 * playVideo, which cancels pending auto-play, replaces the controller, points the fragments at the
 * new id and reloads. Static fields such as playHistory, finishing and the next-video text share
 * state with the screen's parts, which drive it through permission-guarded broadcasts. Product and
 * caption overlays are rebuilt for each loaded video and timed to playback by their managers.
 */
package com.norremex.android.vplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.editing.clip.ProductItem;
import com.norremex.android.editing.clip.SubtitleItem;
import com.norremex.android.editing.view.ProductView;
import com.norremex.android.editing.view.SubtitleView;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.Product;
import com.norremex.android.parser.Subtitle;
import com.norremex.android.parser.SubtitleList;
import com.norremex.android.parser.SubtitleResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.parser.VideoDetailResponse;
import com.norremex.android.util.BackPressEditText;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The player screen: the video with its controller on top, the info header below it and the
 * related / products / comments tabs. Its parts talk to it through VIDEO_BROADCAST broadcasts.
 */
public class VideoDetailActivity extends BaseActivity {
    private static final String TAG = "VideoDetailActivity";
    /**
     * The receiver registered in onCreate only accepts broadcasts from senders holding this
     * permission.
     */
    private static final String PERMISSION = "com.norremex.android.permission.VIDEO_BROADCAST";

    /** Where the screen was opened from (extra inflow_route). */
    public enum PlaybackSection { Main, Now, Search, Recent, Push, PICK, My }

    /** Videos played before the current one, the latest last; "prev" plays the last. */
    public static ArrayList<Long> playHistory = new ArrayList<>();
    /** True once the user has ended the auto-play countdown or the screen is closing. */
    public static boolean finishing = false;
    /** Plays the next related video when one ends. */
    public static boolean autoPlay = true;
    /**
     * Title and name of the next video, taken from a video_next_refresh_views broadcast and
     * cleared in onCreate; static, so other parts can read them.
     */
    public static String nextName = "";
    public static String nextTitle = "";
    public static boolean isCommentListTop = true;
    public static boolean touchScrollEnabled = true;
    public static int scrollPosition = 0;

    /** Set to resume playback right after a passing loss of audio focus. */
    public boolean audioFocusPending = false;
    /** State of the player part; isLoading is true while the next video's info loads. */
    public final PlayerPart videoFragment = new PlayerPart();

    /**
     * Exposed as videoFragment; loadVideo sets isLoading before its request and clears it on error
     * or when the response for the current id arrives.
     */
    public static class PlayerPart {
        public boolean isLoading = false;
    }

    /**
     * -1 means no video; playVideo and loadVideo return early on it.
     */
    private long videoId = -1;
    /**
     * Stays -1 until a video_next_refresh_views broadcast names the next video, and playVideo
     * resets it, so auto-play waits until the next video is known for the current one.
     */
    private long nextVideoId = -1;
    /**
     * Null until the first successful load, which keeps the menu, the ad log and onResume from
     * acting; during a switch it still holds the previous video until the new one loads.
     */
    private Video video;

    private VideoPlayer videoPlayer;
    private VideoControllerView controllerView;
    private VideoPlayerController playerController;
    private VideoDetailInfoViewFragment infoFragment;
    private RelationRecyclerViewFragment relationFragment;
    private ProductListFragment productFragment;
    private CommentRecyclerViewFragment commentFragment;
    private TabPagerAdapter tabAdapter;
    /**
     * Replaced on each showOverlays and nulled by stopOverlays; the caption response compares its
     * own copy against it.
     */
    private CaptionManager captionManager;
    private ProductSyncManager productManager;
    /**
     * Created while the activity is built on the main thread; it only schedules and cancels
     * autoPlayNext.
     */
    private final Handler handler = new Handler();

    private final Runnable autoPlayNext = new Runnable() {
        @Override
        public void run() {
            // Both flags are checked again when the delayed run fires, since the user may end the
            // countdown or close the screen during the 3-second wait.
            if (!finishing && autoPlay) playNext();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CommonUtils.logDebug(TAG, "action : " + action);
            if ("video_more_click".equals(action)) {
                // The popup menu is anchored to the controller's more button.
                showMenu(controllerView.getMoreBtnInstance());
            } else if ("video_prev_play".equals(action)) {
                // Pops the latest id and plays it without remembering the current one, so pressing
                // prev again walks further back; with an empty history nothing happens.
                if (!playHistory.isEmpty()) playVideo(playHistory.remove(playHistory.size() - 1), false);
            } else if ("video_next_play".equals(action)) {
                playNext();
            } else if ("video_orientation_change".equals(action)) {
                // True when not yet in sensor landscape, so each broadcast toggles: to sensor
                // landscape with the bottom area hidden and the large controller layout, or back
                // to portrait with the area shown.
                boolean landscape = getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                findViewById(R.id.video_detail_bottom).setVisibility(landscape ? View.GONE : View.VISIBLE);
                controllerView.setLargeLayout(landscape);
            } else if ("video_finish".equals(action)) {
                // Set before finish so that a pending or later auto-play run does nothing.
                finishing = true;
                finish();
            } else if ("video_refresh_views".equals(action)) {
                // The id comes from the extra of the same name and the current video is remembered
                // for prev; a missing extra gives -1, which playVideo ignores.
                playVideo(intent.getLongExtra("video_refresh_views", -1), true);
            } else if ("video_next_refresh_views".equals(action)) {
                // Only records the next video; it plays when the current one ends (3 s later, if
                // autoPlay is on) or on video_next_play.
                nextVideoId = intent.getLongExtra("video_next_refresh_views", -1);
                nextTitle = intent.getStringExtra("nexttitle");
                nextName = intent.getStringExtra("nextname");
            } else if ("video_comment_count".equals(action)) {
                // The comment count is only logged.
                CommonUtils.logDebug(TAG, "comments : " + intent.getIntExtra("commentcount", 0));
            } else if ("send_calc_msg".equals(action)) {
                sendAdLog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        videoId = getIntent().getLongExtra("video_id", -1);
        String landing = getIntent().getStringExtra("landing");
        // Static state left by an earlier instance of this screen is reset, so history and
        // next-video text start empty.
        finishing = false;
        playHistory.clear();
        nextTitle = "";
        nextName = "";

        videoPlayer = (VideoPlayer) findViewById(R.id.video_detail_player);
        controllerView = new VideoControllerView(this, true);
        controllerView.setAnchorView((ViewGroup) findViewById(R.id.video_detail_controller_frame));
        findViewById(R.id.video_detail_player_area).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) controllerView.show();
                // Returning true consumes the whole gesture, so views under the player area don't
                // receive it.
                return true;
            }
        });

        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player starts right after this returns; the controls follow it then.
                controllerView.post(new Runnable() {
                    @Override
                    public void run() {
                        controllerView.show();
                    }
                });
            }
        });
        // Has to run before loadVideo, which uses playerController.
        newPlayerController();

        // One Bundle is shared by all four fragments, so each starts with the same videoId.
        Bundle args = new Bundle();
        args.putLong("videoId", videoId);
        infoFragment = new VideoDetailInfoViewFragment();
        infoFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.video_detail_info_frame, infoFragment).commit();

        relationFragment = new RelationRecyclerViewFragment();
        relationFragment.setArguments(args);
        productFragment = new ProductListFragment();
        productFragment.setArguments(args);
        commentFragment = new CommentRecyclerViewFragment();
        commentFragment.setArguments(args);

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The first tab title is fixed text; the other two come from resources.
        tabAdapter.addFragment("Videos", relationFragment);
        tabAdapter.addFragment(getString(R.string.detail_vv_tab_product), productFragment);
        tabAdapter.addFragment(getString(R.string.detail_vv_tab_comment), commentFragment);
        productFragment.setTabListener(tabAdapter);
        commentFragment.setTabCallback(tabAdapter);

        ViewPager pager = (ViewPager) findViewById(R.id.video_detail_pager);
        // With three pages a limit of 2 keeps every fragment alive whichever tab is shown, so
        // switching tabs keeps their state.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(tabAdapter);
        ((TabLayout) findViewById(R.id.video_detail_tabs)).setupWithViewPager(pager);
        // The landing extra picks the first tab: "product" gives 1, "comment" gives 2, anything
        // else or a missing extra gives 0.
        pager.setCurrentItem("product".equals(landing) ? 1 : "comment".equals(landing) ? 2 : 0);

        final BackPressEditText commentInput = (BackPressEditText) findViewById(R.id.video_detail_comment_input);
        commentFragment.setCommentInput(commentInput);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; the fragment's submit result decides whether
                // the event counts as consumed.
                return actionId == EditorInfo.IME_ACTION_DONE && commentFragment.onCommentSubmit(commentInput);
            }
        });

        IntentFilter filter = new IntentFilter();
        // The receiver only gets actions listed here, so a new action needs an entry both here and
        // in onReceive.
        for (String action : new String[]{"video_more_click", "video_prev_play", "video_next_play", "video_orientation_change",
                "video_finish", "video_refresh_views", "video_next_refresh_views", "video_comment_count", "send_calc_msg"}) {
            filter.addAction(action);
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter, PERMISSION, null);

        loadVideo();
    }

    /** A controller plays one video: its 30-second settlement monitor ends with that video's ads. */
    private void newPlayerController() {
        // Ads are shown in the ad frame laid over the player.
        playerController = new VideoPlayerController(this, videoPlayer, (ViewGroup) findViewById(R.id.video_detail_ad_frame));
        playerController.setCallback(new VideoPlayerController.PlaybackCallback() {
            @Override
            public void onContentResume() {
                // The controls are attached to the player again whenever content resumes, such as
                // after an ad.
                controllerView.setMediaPlayer(videoPlayer);
                controllerView.show();
            }

            @Override
            public void onContentComplete() {
                controllerView.resetProgress();
                controllerView.show(0);
                // Queues the next video 3 seconds after the end, only when auto-play is on, the
                // screen isn't ending and a next id is known; playVideo and onDestroy cancel it.
                if (autoPlay && !finishing && nextVideoId != -1) handler.postDelayed(autoPlayNext, 3000);
            }
        });
    }

    /** Switches to another video; the current one goes to the history when remember is set. */
    private void playVideo(long id, boolean remember) {
        // -1 comes from a missing extra or an unknown next video and is ignored.
        if (id == -1) return;
        // Drops a pending auto-play so it can't switch a second time after this switch.
        handler.removeCallbacks(autoPlayNext);
        // The old id is pushed only when remember is set, so prev (which passes false) doesn't
        // push back the id it just popped.
        if (remember && videoId != -1) playHistory.add(videoId);
        videoId = id;
        nextVideoId = -1;
        // A new video undoes an earlier video_finish.
        finishing = false;
        // Playback, the old controller and the player's callbacks are torn down before a fresh
        // controller is made, so the old video's ad handling ends with it.
        videoPlayer.stopPlayback();
        playerController.release();
        videoPlayer.clearCallbacks();
        newPlayerController();
        // The tab fragments follow the new id before its details load.
        relationFragment.setVideoId(id);
        productFragment.setVideoId(id);
        commentFragment.setVideoId(id);
        loadVideo();
    }

    private void playNext() {
        // With nextVideoId still -1 this does nothing.
        playVideo(nextVideoId, true);
    }

    private void loadVideo() {
        if (videoId == -1) return;
        // Kept so that a response arriving after the user has switched videos can be dropped.
        final long requestedId = videoId;
        videoFragment.isLoading = true;
        HttpRequest http = new HttpRequest(this);
        http.start("https://api.service.example/api/v1/video/" + videoId, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A stale response leaves isLoading alone, since the newer request set it and will
                // clear it.
                if (requestedId != videoId) return;
                videoFragment.isLoading = false;
                VideoDetailResponse r = VGsonParser.parse(result, VideoDetailResponse.class);
                // A body that can't be parsed is dropped without a message.
                if (r == null) return;
                if (!VGsonParser.checkResult(r) || r.resultData == null || r.resultData.videoInfo == null) {
                    // A failed result or missing video info shows the server message in an alert
                    // and keeps the previous video state.
                    DialogHelper.showAlert(VideoDetailActivity.this, "", r.message, "", null);
                    return;
                }
                video = r.resultData.videoInfo;
                infoFragment.setVideoId(videoId);
                controllerView.setVideoTitle(video.title);
                // Prev is visible only when there is history to go back to.
                controllerView.getPrevButton().setVisibility(playHistory.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                productFragment.setProducts(video.products);
                commentFragment.setVideo(video);
                // Ads only when adExposureYn is "Y", in either case.
                playerController.setAdsEnabled("Y".equalsIgnoreCase(video.adExposureYn));
                playerController.setContentVideo(video.fullVideoUrl);
                playerController.play();
                // Overlays are built after play is called; their managers follow the player's
                // position.
                showOverlays();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                videoFragment.isLoading = false;
                ToastUtil.showToast(VideoDetailActivity.this, error);
            }
        });
    }

    /**
     * Lays the video's products and captions (in the device language, else the first) over the
     * player; their managers show each while the playback position is inside its span.
     */
    private void showOverlays() {
        // The previous video's managers and overlay views are removed first, so items from two
        // videos don't mix.
        stopOverlays();
        final ViewGroup overlay = (ViewGroup) findViewById(R.id.video_detail_overlay_frame);
        productManager = new ProductSyncManager(this);
        productManager.setPlayer(videoPlayer);
        if (video.products != null) {
            for (Product product : video.products) {
                ProductItem item = new ProductItem(product.name, 0);
                // Product times arrive in whole seconds and are scaled to milliseconds: 12 becomes
                // 12000.
                item.setStartTime(product.startTime * 1000); // seconds
                item.setEndTime(product.endTime * 1000);
                item.setProduct(product);
                ProductView view = new ProductView(this, ProductView.TYPE_1);
                // Each overlay view starts hidden until its manager shows it.
                view.setVisibility(View.GONE);
                item.setView(view);
                item.updateProductView();
                overlay.addView(view);
                productManager.addSegment(item);
            }
        }
        // Started only when at least one product was added; with none it stays idle but is still
        // kept for stopOverlays.
        if (!productManager.segments.isEmpty()) productManager.start();
        captionManager = new CaptionManager(this);
        captionManager.setPlayer(videoPlayer);
        // Captured so the response can tell whether a later showOverlays or stopOverlays has
        // replaced captionManager; on a mismatch the response is dropped.
        final CaptionManager captions = captionManager;
        HttpRequest http = new HttpRequest(this);
        http.addParam("videoId", String.valueOf(videoId));
        http.start("https://api.service.example/api/v1/subtitle/list", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                SubtitleResponse r = VGsonParser.parse(result, SubtitleResponse.class);
                if (r == null || !VGsonParser.checkResult(r) || r.resultData == null || r.resultData.subtitleList == null
                        || r.resultData.subtitleList.isEmpty() || captions != captionManager) return;
                SubtitleList list = null; // the device's language, else the first list that has captions
                for (SubtitleList l : r.resultData.subtitleList) {
                    if (l.subtitles == null || l.subtitles.isEmpty()) continue;
                    // The first list with captions is taken, then replaced by any later one in the
                    // device language: lists en, ko, ja on a ko device give ko, on a de device en.
                    if (list == null || l.language.equalsIgnoreCase(Locale.getDefault().getLanguage())) list = l;
                }
                if (list == null) return;
                for (Subtitle subtitle : list.subtitles) {
                    SubtitleItem item = new SubtitleItem(subtitle.body, SubtitleView.TYPE_0);
                    item.setSubtitle(subtitle.body);
                    // Unlike product times, caption times are passed on unchanged.
                    item.setStartTime(subtitle.startTime);
                    item.setEndTime(subtitle.endTime);
                    SubtitleView view = new SubtitleView(VideoDetailActivity.this, SubtitleView.TYPE_0, item);
                    view.setVisibility(View.GONE);
                    item.setView(view);
                    item.refreshSubtitle();
                    overlay.addView(view);
                    captions.addSubtitle(item);
                }
                // Started only after all of the chosen list's items are added.
                captions.start();
            }
        });
    }

    private void stopOverlays() {
        // The null checks let this run before any overlay exists, as in the first showOverlays or
        // an early onDestroy.
        if (productManager != null) productManager.stop();
        if (captionManager != null) captionManager.stop();
        // Nulling the managers also makes a late caption response fail the check in showOverlays.
        productManager = null;
        captionManager = null;
        ((ViewGroup) findViewById(R.id.video_detail_overlay_frame)).removeAllViews();
    }

    /** Reports a finished ad (the 30-second settlement signal) for the current video. */
    private void sendAdLog() {
        // There is nothing to report before the first video has loaded.
        if (video == null) return;
        HttpRequest http = new HttpRequest(this);
        // Uses the loaded video's id, which during a switch is still the previous video's.
        http.addParam("videoId", String.valueOf(video.videoId));
        http.addParam("uno", LoginInfo.getInstance().uno);
        http.addParam("advertisementLog", video.advertisementLog);
        // A plain HttpResponseHandler is passed, so the result isn't acted on here.
        http.start("https://api.service.example/api/v1/advertisement/log", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler());
    }

    private void showMenu(View anchor) {
        if (video == null) return;
        // Owner only when logged in and the uploader's uno matches the user's, ignoring case;
        // owners get delete and caption editing, other users get report.
        final boolean mine = LoginInfo.getInstance().isLoggedIn() && video.user != null
                && LoginInfo.getInstance().uno.equalsIgnoreCase(video.user.uno);
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenu().add(0, 0, 0, R.string.video_detail_menu_share);
        if (mine) {
            menu.getMenu().add(0, 2, 1, R.string.video_detail_menu_delete);
            menu.getMenu().add(0, 3, 2, "Edit captions");
        } else {
            menu.getMenu().add(0, 1, 1, R.string.video_detail_menu_report);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        // Shares the first thumbnail's URL, or "" when there are no thumbnails.
                        String thumb = video.thumbnails != null && !video.thumbnails.isEmpty() ? video.thumbnails.get(0).attachUrl : "";
                        PublicFunction.shareVideo(VideoDetailActivity.this, videoId, thumb, video.title, video.videoDescription);
                        break;
                    case 1:
                        // Reporting needs login; without it the login flow starts instead.
                        if (!LoginInfo.getInstance().isLoggedIn()) PublicFunction.requireLogin(VideoDetailActivity.this);
                        else sendVideoRequest("https://api.videoservice.example/api/v1/report/reportVideo", false);
                        break;
                    case 2:
                        // Deletion is sent only after the user confirms.
                        DialogHelper.showConfirm(VideoDetailActivity.this, "", getString(R.string.confirm_delete),
                                getString(R.string.video_detail_menu_delete), "", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendVideoRequest("https://api.videoservice.example/api/v1/video/delete", true);
                                    }
                                }, null);
                        break;
                    case 3:
                        PublicFunction.openEditCaption(VideoDetailActivity.this, videoId);
                        break;
                }
                // Every item counts as handled.
                return true;
            }
        });
        menu.show();
    }

    /** Reports or deletes the current video; a deleted video closes the screen with "DELETE". */
    private void sendVideoRequest(String url, final boolean delete) {
        HttpRequest http = new HttpRequest(this);
        http.addParam("uno", LoginInfo.getInstance().uno);
        http.addParam("videoId", String.valueOf(videoId));
        http.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                BaseResponse r = VGsonParser.parse(result, BaseResponse.class);
                if (r == null) return;
                // A failed result shows the server message for both report and delete.
                if (!VGsonParser.checkResult(r)) {
                    ToastUtil.showToast(VideoDetailActivity.this, r.message);
                } else if (delete) {
                    ToastUtil.showToast(VideoDetailActivity.this, getString(R.string.My_Video_Delete_Successed_Message));
                    // The caller receives RESULT_OK with an intent whose action is "DELETE", then
                    // the screen closes.
                    setResult(RESULT_OK, new Intent("DELETE"));
                    finish();
                } else {
                    ToastUtil.showToast(VideoDetailActivity.this, getString(R.string.report_complete));
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                ToastUtil.showToast(VideoDetailActivity.this, error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment fragment starts its edit popup through this activity.
        if (requestCode == CommentRecyclerViewFragment.REQUEST_EDIT_COMMENT) {
            commentFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 36865 && resultCode == RESULT_OK) {
            // Logged in: pick and fan states are read again.
            infoFragment.setVideoId(videoId);
            relationFragment.setVideoId(videoId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses through the controller each time the screen leaves the foreground.
        playerController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before a video has loaded there is nothing to resume; the load itself starts playback.
        if (video != null) playerController.resume();
    }

    @Override
    protected void onDestroy() {
        // Pending auto-play is cancelled and the receiver unregistered before teardown, so neither
        // can start a video on a screen being destroyed.
        handler.removeCallbacks(autoPlayNext);
        unregisterReceiver(receiver);
        // Overlay managers are stopped before the controller and player they follow are released.
        stopOverlays();
        playerController.release();
        videoPlayer.stopPlayback();
        super.onDestroy();
    }
}
