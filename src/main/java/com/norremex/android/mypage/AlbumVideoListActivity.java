/*
 * Shows the videos of one album, chosen by the albumId intent extra, under a collapsing header
 * with a wrapping tag filter bar and owner actions for the album and its videos. onCreate binds
 * views and listeners, then calls requestVideoList2. On success that load stores the album, owner
 * and videos, rebuilds the tag bar only when needsReload is set, decides ownership, and rebuilds
 * the header and adapter. Tag clicks rewrite tagSelection and selectedTags and reload. Owner
 * actions post to the server and on success set needsReload before reloading, which clears the
 * filter and rebuilds the bar. Per-video actions read selectedPosition, which the item click
 * listener sets first.
 */
package com.norremex.android.mypage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.video.VideoListAdapter;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.Album;
import com.norremex.android.parser.AlbumListResponse;
import com.norremex.android.parser.AlbumVideoListResponse;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.Tag;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.DisplayUtil;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ToastUtil;
import com.norremex.android.vplayer.VideoDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Implements the app bar offset listener so the activity itself receives collapse progress,
 * registered in relogin.
 */
public class AlbumVideoListActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Runtime simple class name, used as the debug log tag in every request method.
     */
    private final String logTag = this.getClass().getSimpleName();

    private ComponentNetworkErrLayout networkErrorLayout;                       // 네트워크 에러 (재시도 하기)
    private RecyclerView recyclerView;

    private SimpleDraweeView profileImage;
    private TextView nameView;
    private TextView countView;

    // List Title
    private Toolbar toolbar;

    // 태그 영역
    private RelativeLayout tagArea;
    private ImageView tagArrow;
    private LinearLayout tagWrapper;
    /**
     * Comma-joined tag names sent as the tags parameter; an empty string means no filter.
     * onTagClicked rebuilds it from tagSelection, and requestVideoList2 clears it whenever
     * needsReload is set.
     */
    private String selectedTags = "";
    /**
     * Tags from the last rebuild: at most nine server tags plus the "all" entry buildTagViews puts
     * at index 0. Index i here matches key i in tagSelection and index i in tagWidths and
     * tagViews.
     */
    private ArrayList<Tag> popularTags = new ArrayList<>();
    /**
     * Pixel width of each tag, in popularTags order, filled by the measure pass and read by the
     * posted line-wrapping runnable.
     */
    private ArrayList<Integer> tagWidths = new ArrayList<>();
    /**
     * Tag views actually placed in line rows, in popularTags order, so updateTagColors can repaint
     * them by index.
     */
    private ArrayList<TextView> tagViews = new ArrayList<>();

    private AppBarLayout appBarLayout;
    private TextView titleView;
    private ImageView backButton, menuButton;                      // Navigation 버튼

    // List에 표시할 데이터
    private Album album;                // 앨범 상세
    private Profile owner;              // 앨범 주인 프로필
    /**
     * Replaced by the album's list on each successful load; delete, unpick and move requests read
     * videos.get(selectedPosition).
     */
    private ArrayList<Video> videos = new ArrayList<>();

    /**
     * Recreated on every setupVideoList call, so it always reflects the latest videos, albumType
     * and isOwner.
     */
    private VideoListAdapter videoAdapter;

    /**
     * Holds -1 when the intent has no albumId extra; that value is still sent to the server
     * unchanged.
     */
    private long albumId;
    /**
     * Overwritten from the album on each successful load. "PICK" hides item 1 of the video menu,
     * turns delete into unpick, and picks the PICK playback section.
     */
    private String albumType = "PICK";
    private boolean tagsExpanded = false;           // 태그 펼침 여부
    private boolean isOwner = false;                // 주인인 여부
    /**
     * When true, the next load sends no tag filter and, on success with an album, rebuilds the tag
     * bar and resets this to false. Starts true so the first load builds the bar.
     */
    private boolean needsReload = true;

    private LoadingDialog loadingDialog;

    /**
     * Starts at -1 in onCreate and is set by the item click listener before any per-video menu
     * action reads it.
     */
    private int selectedPosition;      // 선택한 아이템 Position
    /**
     * Keys are popularTags indices, true when selected. Key 0 is the "all" tag; onTagClicked never
     * leaves it selected together with any other key.
     */
    private SparseBooleanArray tagSelection = new SparseBooleanArray();

    /**
     * Tracks where the last title fade went, so fades run only when the collapse ratio crosses the
     * threshold and not on every offset event.
     */
    private boolean titleVisible = false;
    /**
     * Used both as the animation length and as the delay before fadeView applies the final
     * visibility.
     */
    private static final int FADE_DURATION_MS = 200;
    /**
     * Collapse ratio at which the title fades in; with a 400 px scroll range, an offset of -20
     * gives 0.05, enough to show it.
     */
    private static final float TITLE_FADE_THRESHOLD = 0.05f;


    /**
     * Reads the album id, binds the screen, then starts the first load with needsReload still
     * true, so the tag bar is built from that response.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_video_list);

        // No list item is chosen yet; per-video actions become reachable only after a click sets
        // this.
        selectedPosition = -1;

        albumId = getIntent().getLongExtra("albumId", -1);
        // Clears the shared flag before this screen's first onResume, so a value left from earlier
        // doesn't close the screen straight away.
        PublicFunction.pendingFlag = false;

        CommonUtils.logDebug(logTag, "Album Id : " + albumId);

        // Must run before requestVideoList2, which uses networkErrorLayout and, on success, the
        // header and list views found here.
        relogin();

        // 동영상 목록 요청
        requestVideoList2();
    }

    /**
     * Closes the screen on every resume while the shared openingMyPage flag is set, and closes it
     * once when pendingFlag is set, clearing that flag first so it acts only once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (PublicFunction.openingMyPage) {
            finish();
            return;
        } else if(PublicFunction.pendingFlag) {
            PublicFunction.pendingFlag = false;
            finish();
        }
    }

    /**
     * Finds every view, registers the offset listener and the back and album-menu handlers, and
     * starts with the list shown and the error layout hidden. It sends no request itself.
     */
    private void relogin() {

        networkErrorLayout = (ComponentNetworkErrLayout) findViewById(R.id.album_video_list_network_error_layout);
        recyclerView = (RecyclerView) findViewById(R.id.album_video_list_list);

        appBarLayout = (AppBarLayout) findViewById(R.id.album_video_list_appbar);

        profileImage = (SimpleDraweeView) findViewById(R.id.album_video_list_profile_img);
        nameView = (TextView) findViewById(R.id.album_video_list_name);
        countView = (TextView) findViewById(R.id.album_video_count);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tagArea = (RelativeLayout) findViewById(R.id.album_video_list_tag_area);
        tagArrow = (ImageView) findViewById(R.id.album_video_list_tag_arr);
        tagWrapper = (LinearLayout) findViewById(R.id.album_video_list_tag_wrapper);

        appBarLayout = (AppBarLayout) findViewById(R.id.album_video_list_appbar);
        titleView = (TextView) findViewById(R.id.album_video_list_title);
        backButton = (ImageView) findViewById(R.id.album_video_list_back_btn);
        menuButton = (ImageView) findViewById(R.id.album_video_list_menu_btn);

        // 스크롤 오프셋 변화를 받기 위한 등록
        appBarLayout.addOnOffsetChangedListener(this);

        // Returns RESULT_OK to the caller, the same result onBackPressed sends.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // bindAlbumInfo shows this button only when isOwner is true. Its popup edits or deletes
        // the whole album and so reads album as set by the last successful load.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 팝업 메뉴 열기
                PopupMenu menu = new PopupMenu(AlbumVideoListActivity.this, v);
                MenuInflater inflater = menu.getMenuInflater();
                inflater.inflate(R.menu.album_list_menu, menu.getMenu());
                // Forces the first two items visible, whatever the menu resource declares.
                menu.getMenu().getItem(0).setVisible(true);
                menu.getMenu().getItem(1).setVisible(true);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        CommonUtils.logDebug(logTag, "item : " + item.getTitle());
                        switch (item.getItemId()) {
                            case R.id.album_list_menu_edit:
                                // Opens the folder screen in edit mode with the current id and
                                // name; onActivityResult reloads when request code 36864 returns
                                // RESULT_OK.
                                Intent intent = new Intent(AlbumVideoListActivity.this, AddFolderActivity.class);
                                intent.putExtra("isEdit", true);
                                intent.putExtra("albumId", album.albumId);
                                intent.putExtra("albumName", album.albumName);
                                startActivityForResult(intent, 36864);
                                break;
                            case R.id.album_list_menu_delete:
                                // Only the OK button deletes; the cancel listener is null, so
                                // cancel just closes the dialog.
                                DialogHelper.showConfirm(AlbumVideoListActivity.this, "",
                                        getString(R.string.album_confirm_delete_album),
                                        getString(R.string.alert_ok),
                                        getString(R.string.alert_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                requestDeleteAlbum2();
                                            }
                                        },
                                        null);
                                break;
                        }
                        // Returns true for any item, so the click counts as handled even for ids
                        // not listed.
                        return true;
                    }
                });
                menu.show();
            }
        });

        // Starting state; requestVideoList2 switches between list and error layout from then on.
        networkErrorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * After the edit screen returns OK, it reloads without touching needsReload, so an already
     * built tag bar and the current filter are kept. Request code 50004 with any result forces an
     * unfiltered reload and a tag bar rebuild.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent intent) {
        super.onActivityResult(reqCode, resCode, intent);

        if (reqCode == 36864 && resCode == RESULT_OK) {
            requestVideoList2();
        }

        if(reqCode == 50004){
            needsReload = true;
            requestVideoList2();
        }
    }

    /**
     * Fills the header from album and owner as set by the last successful load; the profile image
     * loads only when the owner has at least one thumbnail, and the first one is used.
     */
    private void bindAlbumInfo() {
        nameView.setText(album.albumName);
        titleView.setText(album.albumName);
        countView.setText(album.videoCountDisplay);
        if (owner.thumbnails != null && owner.thumbnails.size() > 0)
            PublicFunction.loadImage(profileImage, owner.thumbnails.get(0).attachUrl);

        // isOwner must already be computed for this load, which requestVideoList2 does before
        // calling here.
        if (isOwner) {
            menuButton.setVisibility(View.VISIBLE);
        } else {
            menuButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter and layout manager over the current videos list, so every load
     * re-reads albumType and isOwner and registers the click listener again.
     */
    private void setupVideoList() {
        videoAdapter = new VideoListAdapter(this, videos, albumType, isOwner);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(videoAdapter);

        videoAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reads the row position the adapter stored under view tag key -1 and keeps it in
                // selectedPosition for the menu actions and requests below.
                final int position = (int) v.getTag(-1);
                selectedPosition = position;

                // The more button opens the per-video menu; a click on any other reported view
                // starts playback.
                if (v.getId() == R.id.type5_more_btn) {
                    // 팝업 메뉴 열기
                    PopupMenu menu = new PopupMenu(AlbumVideoListActivity.this, v);
                    MenuInflater inflater = menu.getMenuInflater();
                    inflater.inflate(R.menu.album_item_menu, menu.getMenu());
                    // Items 0 and 2 are always shown; item 1 is hidden for PICK albums and shown
                    // for all other types.
                    menu.getMenu().getItem(0).setVisible(true);

                    if ("PICK".equals(albumType)) {
                        menu.getMenu().getItem(1).setVisible(false);
                    } else {
                        menu.getMenu().getItem(1).setVisible(true);
                    }

                    menu.getMenu().getItem(2).setVisible(true);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            CommonUtils.logDebug(logTag, "item : " + item.getTitle());
                            switch (item.getItemId()) {
                                // 앨범 이동
                                case R.id.album_item_menu_move:
                                    // Fetches the album list first; the move request is sent only
                                    // after the user picks a different album in showAlbumPicker.
                                    requestAlbumList2();
                                    break;
                                // 동영상 정보 편집
                                case R.id.album_item_menu_edit:
                                    // Opens the info screen for the video at the stored position.
                                    PublicFunction.openVideoInfo(AlbumVideoListActivity.this, videos.get(selectedPosition).videoId);
                                    break;
                                // 동영상 삭제 (Pick 앨범이면 Pick 해제)
                                case R.id.album_item_menu_delete:
                                    // Confirms before removing. In a PICK album, OK sends the
                                    // unpick request plus an analytics event; in any other type it
                                    // deletes the video.
                                    DialogHelper.showConfirm(AlbumVideoListActivity.this, "",
                                            getString(R.string.album_confirm_delete_video),
                                            getString(R.string.alert_ok),
                                            getString(R.string.alert_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if ("PICK".equals(albumType)) {
                                                        requestDeletePick2();
                                                        AnalyticsTracker.getInstance().sendEvent(getApplication(), "detail", "button_press", "pick_off");
                                                    } else {
                                                        requestDeleteVideo2();
                                                    }
                                                }
                                            },
                                            null);
                                    break;
                            }
                            return true;
                        }
                    });
                    menu.show();
                } else {
                    // Plays the tapped video with this album's id, using the PICK playback section
                    // for PICK albums and My for every other type, then logs a play event.
                    PublicFunction.openVideoRelation(AlbumVideoListActivity.this, album.videos.get(selectedPosition).videoId, albumId, ("PICK".equals(albumType)) ? VideoDetailActivity.PlaybackSection.PICK : VideoDetailActivity.PlaybackSection.My);
                    AnalyticsTracker.getInstance().sendEvent(getApplication(), "my_pick","play","my_pick_play");
                }
            }
        });
    }

    /**
     * Loads the album and its videos, with the tag filter when one is set, and redraws the header,
     * tag bar and list from the response. Each response dismisses the loading dialog. A failed
     * result code, a null album or a transport error shows the retry layout in place of the list;
     * a response that doesn't parse changes no views.
     */
    private void requestVideoList2() {
        HttpRequest request = new HttpRequest(this);
        request.addParam("albumId", String.valueOf(albumId));
        // 로그인 여부 전송
        if( LoginInfo.getInstance().isLoggedIn() ){
            // uno is sent only when logged in; the ownership check below still reads LoginInfo's
            // uno either way.
            request.addParam("uno", LoginInfo.getInstance().uno);
        }

        // A load that rebuilds the tag bar starts unfiltered, matching the bar's "all" selection.
        if (needsReload) selectedTags = "";

        // An empty or null filter still sends the tags parameter, as an empty string.
        if(selectedTags != null && !"".equals(selectedTags)){
            request.addParam("tags", selectedTags);
        }else{
            request.addParam("tags", "");
        }

        // One dialog is created lazily and shared by every request in this activity, so each
        // handler's dismiss closes the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

        // Retry re-runs this same load with whatever needsReload and selectedTags hold at that
        // time; the listener is set again on each call.
        networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVideoList2();
            }
        });

        request.start("https://api.videoservice.example/api/v1/album/videoList", HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        // JSON 파싱
                        AlbumVideoListResponse obj = VGsonParser.parse(response, AlbumVideoListResponse.class);

                        if (obj != null) {
                            if (VGsonParser.checkResult(obj)) {
                                CommonUtils.logDebug(logTag, "requestVideoList() 성공!");

                                album = obj.resultData.albumInfo;

                                if (album != null) {

                                    owner = album.user;
                                    // The list now references the album's own list, which the
                                    // per-video requests index with selectedPosition.
                                    videos = album.videos;

                                    // albumType 설정
                                    albumType = album.albumType;

                                    // 태그 추가
                                    if (needsReload) {
                                        popularTags.clear();

                                        popularTags = album.popularTags;
                                        if (popularTags.size() > 9) {
                                            popularTags.subList(9, popularTags.size()).clear();
                                        }

                                        buildTagViews();
                                        // Reset only after a successful load with an album, so a
                                        // failed load leaves it true and the next attempt again
                                        // clears the filter and rebuilds the bar.
                                        needsReload = false;
                                    }


                                    // 주인 여부 판별
                                    if (CryptoUtils.decrypt(owner.uno).equals(CryptoUtils.decrypt(LoginInfo.getInstance().uno))) {
                                        isOwner = true;
                                    } else {
                                        isOwner = false;
                                    }

                                    bindAlbumInfo();
                                    setupVideoList();

                                    networkErrorLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    // 앨범 정보가 없음 (에러 화면 띄우기)
                                    CommonUtils.logDebug(logTag, "Album 정보 없음");
                                    // Empties the current list and rebuilds the adapter over it,
                                    // so no stale rows remain behind the error layout.
                                    videos.clear();
                                    setupVideoList();

                                    networkErrorLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                // A parsed response with a failing result logs its code and
                                // message and shows the retry layout.
                                CommonUtils.logDebug(logTag, "requestVideoList() 실패 : " + obj.code + "," + obj.message);

                                networkErrorLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }

                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        // The base handler runs only after the views have been updated.
                        super.onSuccess(response);
                    }

                    @Override
                    public void onError(String error) {
                        CommonUtils.logDebug(logTag, "requestVideoList() failed : " + error);

                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        networkErrorLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                        super.onError(error);
                    }
                });
    }

    /**
     * Deletes the current album. On success it returns RESULT_OK and closes the screen; otherwise
     * it shows the server message or the transport error as a toast. Needs album from an earlier
     * successful load.
     */
    private void requestDeleteAlbum2() {
        CommonUtils.logDebug(logTag, "requestDeleteAlbum()");
        HttpRequest request = new HttpRequest(this);
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.addParam("albumId", String.valueOf(album.albumId));

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

        request.start("https://api.videoservice.example/api/v1/album/delete",
                HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        BaseResponse obj = VGsonParser.parse(response, BaseResponse.class);
                        if (obj != null) {
                            if (VGsonParser.checkResult(obj)) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showToast(AlbumVideoListActivity.this, obj.message);
                            }
                        }

                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        super.onSuccess(response);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.showToast(AlbumVideoListActivity.this, error);
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        super.onError(error);
                    }
                });
    }

    /**
     * Deletes the video at selectedPosition. On success it sets needsReload, so the reload clears
     * the tag filter and rebuilds the bar, then shows a success toast.
     */
    private void requestDeleteVideo2() {
        CommonUtils.logDebug(logTag, "requestDeleteVideo()");
        HttpRequest request = new HttpRequest(this);
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.addParam("videoId", String.valueOf(videos.get(selectedPosition).videoId));

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

        request.start("https://api.videoservice.example/api/v1/video/delete", HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        BaseResponse obj = VGsonParser.parse(response, BaseResponse.class);
                        // Dismisses before the reload below calls show on the same shared dialog,
                        // so this handler doesn't close the dialog of the new request.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        if (obj != null) {
                            if (VGsonParser.checkResult(obj)) {
                                CommonUtils.logDebug(logTag, "비디오 삭제 성공");
                                needsReload = true;
                                requestVideoList2();
                                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.My_Video_Delete_Successed_Message));
                            } else {
                                ToastUtil.showToast(AlbumVideoListActivity.this, obj.message);
                            }
                        }

                        super.onSuccess(response);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.showToast(AlbumVideoListActivity.this, error);
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        super.onError(error);
                    }
                });
    }

    /**
     * Removes the pick for the video at selectedPosition. On success it reloads with a tag bar
     * rebuild, the same way a deletion does, but shows no toast.
     */
    private void requestDeletePick2() {
        CommonUtils.logDebug(logTag, "requestDeletePick()");
        HttpRequest request = new HttpRequest(this);
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.addParam("videoId", String.valueOf(videos.get(selectedPosition).videoId));

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

        request.start("https://api.videoservice.example/api/v1/pick/delete", HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        BaseResponse obj = VGsonParser.parse(response, BaseResponse.class);
                        // Dismissed first for the same reason as in requestDeleteVideo2: the
                        // reload reshows the shared dialog.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        if (obj != null) {
                            if (VGsonParser.checkResult(obj)) {
                                CommonUtils.logDebug(logTag, "Pick 해제 성공");
                                needsReload = true;
                                requestVideoList2();
                            } else {
                                ToastUtil.showToast(AlbumVideoListActivity.this, obj.message);
                            }
                        }

                        super.onSuccess(response);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.showToast(AlbumVideoListActivity.this, error);
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        super.onError(error);
                    }
                });
    }

    /**
     * Requests the albums of the current type, passing the current album id, and opens the picker
     * on success. The dialog is dismissed after the picker is shown.
     */
    private void requestAlbumList2() {
        CommonUtils.logDebug(logTag, "requestAlbumList()");
        HttpRequest request = new HttpRequest(this);
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.addParam("albumId", String.valueOf(album.albumId));
        request.addParam("albumType", (albumType));

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

        request.start("https://api.videoservice.example/api/v1/album/albumList", HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        AlbumListResponse obj = VGsonParser.parse(response, AlbumListResponse.class);
                        if (obj != null) {
                            if (VGsonParser.checkResult(obj)) {
                                CommonUtils.logDebug(logTag, "requestAlbumList() 성공 리스트 팝업 생성");
                                // The picker keeps the server's order, so a tapped row index maps
                                // straight to this list.
                                ArrayList<Album> albumList = obj.resultData.albumSimpleList;
                                showAlbumPicker(albumList);
                            } else {
                                ToastUtil.showToast(AlbumVideoListActivity.this, obj.message);
                            }
                        }

                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        super.onSuccess(response);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.showToast(AlbumVideoListActivity.this, error);
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        super.onError(error);
                    }
                });
    }

    /**
     * Moves the video at selectedPosition into targetAlbumId, sending the current album id and
     * type as well. On success it reloads with a tag bar rebuild.
     */
    private void requestMoveVideo2(long targetAlbumId) {
        CommonUtils.logDebug(logTag, "requestMoveVideo()");
        HttpRequest request = new HttpRequest(this);
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.addParam("videoId", String.valueOf(videos.get(selectedPosition).videoId));
        request.addParam("albumId", String.valueOf(targetAlbumId));
        request.addParam("albumType", album.albumType);
        request.addParam("nowAlbumId", String.valueOf(album.albumId));

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

        request.start("https://api.videoservice.example/api/v1/video/move", HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        BaseResponse obj = VGsonParser.parse(response, BaseResponse.class);
                        // Dismissed before the reload reshows the shared dialog, as in the other
                        // per-video requests.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        if (obj != null) {
                            if (VGsonParser.checkResult(obj)) {
                                CommonUtils.logDebug(logTag, "requestMoveVideo 성공");
                                needsReload = true;
                                requestVideoList2();
                            } else {
                                ToastUtil.showToast(AlbumVideoListActivity.this, obj.message);
                            }
                        }

                        super.onSuccess(response);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.showToast(AlbumVideoListActivity.this, error);
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                        super.onError(error);
                    }
                });
    }


    // 동영상 앨범 이동
    private Dialog showAlbumPicker(final ArrayList<Album> albums) {
        // Lists album names in server order; the tapped row index selects the same album entry.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] items = new CharSequence[albums.size()];
        for (int i = 0; i < albums.size(); i++) {
            items[i] = albums.get(i).albumName;
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // 다른 앨범을 선택했을 때만 이동 요청
                if (albums.get(item).albumId != album.albumId) {
                    requestMoveVideo2(albums.get(item).albumId);
                } else {
                    CommonUtils.logDebug(logTag, "같은 앨범으로 이동 불가");
                }
            }
        });
        AlertDialog alert = builder.create();

        // An empty list shows a toast in place of the dialog; the built dialog is returned shown
        // or not.
        if (albums.size() != 0) {
            alert.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.album_no_album));
        }
        return alert;
    }

    /**
     * 태그 버튼 표시
     * 순서 : 전체 태그 + 상위 태그
     */
    private void buildTagViews() {
        // Clears the rows, widths, selection and placed views, and returns the arrow to its
        // collapsed state, so a rebuild never mixes with the previous bar.
        tagWrapper.removeAllViews();
        tagWidths.clear();
        tagSelection.clear();
        tagViews.clear();
        tagsExpanded = false;
        tagArrow.setImageResource(R.drawable.btn_tag_open);

        // With no tags the whole tag area is hidden and no rows are built.
        if (popularTags == null || popularTags.isEmpty()) {
            tagArea.setVisibility(View.GONE);
            return;
        }

        final Tag allTag = new Tag();
        allTag.tagName = getString(R.string.tag_all);

        // 전체 보기 태그가 없으면
        if (!popularTags.get(0).tagName.equals(allTag.tagName)) {
            popularTags.add(0, allTag);
        }

        // A rebuild always starts with only "all" selected; the load that rebuilds the bar was
        // sent with the tag filter cleared.
        tagSelection.put(0, true);

        // 먼저 태그 추가하고 너비를 측정함
        final LinearLayout wrapper = new LinearLayout(this);
        wrapper.setPadding(0, 0, (int) DisplayUtil.dpToPx(this, 22), 0);
        tagWrapper.addView(wrapper, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < popularTags.size(); i++) {
            final TextView tagView = createTagView(popularTags.get(i).tagName, i);
            wrapper.addView(tagView);

            // measure(0, 0) passes UNSPECIFIED specs, so each tag reports its natural width
            // whatever the screen size; it is measured after being added, so its layout params
            // apply.
            wrapper.measure(0, 0);
            tagWidths.add(tagView.getMeasuredWidth());
        }

        // Row building is posted to run after the current layout pass, and it reads the widths
        // collected above.
        wrapper.post(new Runnable() {
            @Override
            public void run() {
                // The first real row keeps the same 22dp right padding as the measuring row.
                LinearLayout lineWrapper = new LinearLayout(AlbumVideoListActivity.this);
                lineWrapper.setPadding(0, 0, (int) DisplayUtil.dpToPx(AlbumVideoListActivity.this, 22), 0);
                lineWrapper.setOrientation(LinearLayout.HORIZONTAL);
                tagWrapper.addView(lineWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Usable first-row width is the screen width minus 28dp and 22dp. If those come to
                // 84 and 66 px on a 1080 px screen, the first row gets 930 px.
                int screenWidth = DisplayUtil.getScreenWidth(AlbumVideoListActivity.this) - (int) DisplayUtil.dpToPx(AlbumVideoListActivity.this, 28) - ((int) DisplayUtil.dpToPx(AlbumVideoListActivity.this, 22));
                int remainWidth = screenWidth;
                int extraLineCount = 0;
                for (int i = 0; i < tagWidths.size(); i++) {
                    // Each tag costs its width plus the 6dp gap. With 930 px, an 18 px gap and
                    // three 300 px tags, the budget goes 612, then 294, then -24, so the third tag
                    // opens a new row.
                    remainWidth -= (tagWidths.get(i) + (int) DisplayUtil.dpToPx(AlbumVideoListActivity.this, 6));
                    if (remainWidth < 0) {
                        extraLineCount++;
                        lineWrapper = new LinearLayout(AlbumVideoListActivity.this);
                        lineWrapper.setPadding(0, 0, 0, 0);
                        lineWrapper.setOrientation(LinearLayout.HORIZONTAL);
                        // Every row added here is hidden by default and gets an 8dp top margin.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (extraLineCount != 0) {
                            lp.topMargin = (int) DisplayUtil.dpToPx(AlbumVideoListActivity.this, 8);
                        }
                        tagWrapper.addView(lineWrapper, lp);

                        // 두 번째 줄부터는 오른쪽 여백이 없으므로 사용 가능한 너비가 늘어남
                        if (extraLineCount == 1) {
                            screenWidth = screenWidth + ((int) DisplayUtil.dpToPx(AlbumVideoListActivity.this, 22));
                        }

                        // The new row's budget restarts from the full width minus the tag that
                        // overflowed. Continuing the example, 996 - 300 - 18 leaves 678 px.
                        remainWidth = screenWidth - tagWidths.get(i) - ((int) DisplayUtil.dpToPx(AlbumVideoListActivity.this, 6));
                    }

                    // A fresh view is built for the real row because the measured one still
                    // belongs to the temporary row, and a view with a parent can't be added again.
                    // createTagView colors it from tagSelection, so "all" starts highlighted.
                    final TextView tagView = createTagView(popularTags.get(i).tagName, i);

                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tagView.getLayoutParams();
                    // Keeps the params createTagView made and sets the 6dp gap again, matching the
                    // cost used in the width budget.
                    llp.rightMargin = (int) DisplayUtil.dpToPx(AlbumVideoListActivity.this, 6);
                    lineWrapper.addView(tagView, llp);
                    // createTagView returns views INVISIBLE; a tag becomes visible only once it is
                    // placed in a row.
                    tagView.setVisibility(View.VISIBLE);
                    // Tags are added in index order, so tagViews index i matches popularTags index
                    // i for updateTagColors.
                    tagViews.add(tagView);

                    // Every row after the first starts hidden, so the bar opens collapsed,
                    // matching tagsExpanded being false.
                    if (extraLineCount != 0) lineWrapper.setVisibility(View.GONE);

                    // Captures the loop index so each click listener passes its own tag index.
                    final int index = i;
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTagClicked(index);
                        }
                    });
                }

                // The arrow is shown only when wrapping made extra rows; a single-row bar hides
                // it.
                if (extraLineCount > 0) {
                    // 필요하면 tagArrow 표시
                    tagArrow.setVisibility(View.VISIBLE);
                    tagArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tagsExpanded) {
                                collapseTags();
                            } else {
                                expandTags();
                            }
                        }
                    });
                } else {
                    // 필요 없으면 안 보이게 처리
                    tagArrow.setVisibility(View.GONE);
                }

                // Removed last, after the real rows are added, so the bar keeps its content while
                // the rows are built.
                tagWrapper.removeView(wrapper);

            }
        });

    }

    /**
     * Hides every row after the first; once buildTagViews has finished, child 0 is the first line
     * row. With a single row the loop does nothing.
     */
    private void collapseTags() {
        tagsExpanded = false;
        tagArrow.setImageResource(R.drawable.btn_tag_open);
        for (int i = 1; i < tagWrapper.getChildCount(); i++) {
            tagWrapper.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Shows every row after the first and switches the arrow to its close image.
     */
    private void expandTags() {
        tagsExpanded = true;
        tagArrow.setImageResource(R.drawable.btn_tag_close);
        for (int i = 1; i < tagWrapper.getChildCount(); i++) {
            tagWrapper.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repaints each placed tag from tagSelection: selected tags use color01 and the selected
     * background, and all others use color03 and the normal one.
     */
    private void updateTagColors() {
        for (int i = 0; i < tagViews.size(); i++) {
            if (tagSelection.get(i)) {
                tagViews.get(i).setTextColor(ContextCompat.getColor(this, R.color.color_color01));
                tagViews.get(i).setBackgroundResource(R.drawable.bg_btn_tag_sel);
            } else {
                tagViews.get(i).setTextColor(ContextCompat.getColor(this, R.color.color_color03));
                tagViews.get(i).setBackgroundResource(R.drawable.bg_btn_tag_nor);
            }
        }
    }


    /**
     * Builds one tag pill showing "#" plus the name, with 12dp side padding, 12dip text and a 22dp
     * minimum height. The view's tag is the name without "#". Colors come from tagSelection for
     * this index when the view is created.
     */
    private TextView createTagView(String tag, int index) {
        TextView tagView = new TextView(this);
        tagView.setPadding((int) DisplayUtil.dpToPx(this, 12), 0, (int) DisplayUtil.dpToPx(this, 12), 0);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tagView.setText("#" + tag);
        tagView.setVisibility(View.INVISIBLE);
        tagView.setTag(tag);
        tagView.setMinHeight((int) DisplayUtil.dpToPx(this, 22));

        if (!tagSelection.get(index)) {
            tagView.setTextColor(ContextCompat.getColor(this, R.color.color_color03));
            tagView.setBackgroundResource(R.drawable.bg_btn_tag_nor);
        } else {
            tagView.setTextColor(ContextCompat.getColor(this, R.color.color_color01));
            tagView.setBackgroundResource(R.drawable.bg_btn_tag_sel);
        }

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.rightMargin = (int) DisplayUtil.dpToPx(this, 6);

        tagView.setLayoutParams(tvParams);

        return tagView;
    }

    /**
     * Index 0 ("all") becomes the only selection and reloads only if it wasn't already selected.
     * Any other index toggles itself and drops "all"; if nothing is left, "all" is selected again.
     * needsReload isn't set, so the reload keeps the current bar.
     */
    private void onTagClicked(int index) {
        boolean needsRefresh = false;
        // Cleared at the start, so the reload sends only the filter this click builds.
        selectedTags = "";

        if(tagSelection == null){
            tagSelection = new SparseBooleanArray();
        }

        if (index == 0) {
            // 첫번째 항목일 경우
            if (!tagSelection.get(index, false)) {
                tagSelection.clear();
                tagSelection.put(index, true);
                selectedTags = "";

                needsRefresh = true;
            }
        } else {
            tagSelection.delete(0);
            if (!tagSelection.get(index, false)) {
                // 선택됨
                tagSelection.put(index, true);
            } else {
                // 해제됨
                tagSelection.delete(index);
            }

            if (tagSelection.size() == 0) {
                // 전체 해제되었을 때는 다시 전체 선택으로 이동
                tagSelection.clear();
                tagSelection.put(0, true);
                selectedTags = "";
            } else {
                // Joins names by walking popularTags, so the filter follows bar order, not click
                // order. With tags at indices 2 and 5 named x and y selected, this builds "x,y,"
                // and then "x,y".
                for (int i = 0; i < popularTags.size(); i++) {
                    if (tagSelection.get(i, false)) selectedTags += popularTags.get(i).tagName + ",";
                }
                // 마지막 "," 제거
                selectedTags = selectedTags.substring(0, selectedTags.length() - 1);

            }
            needsRefresh = true;
        }

        // Repaints before the reload, so the bar shows the new selection while the request runs.
        if (needsRefresh) {
            updateTagColors();
            requestVideoList2();
        }
    }


    /**
     * The ratio runs from 0 fully expanded to 1 fully collapsed; a 300 px range at offset -150
     * gives 0.5. Full collapse also folds the tag bar. With a zero range the ratio is NaN, which
     * fails the threshold test and leaves the title hidden.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        float titleFadeRatio = Math.abs(verticalOffset) / (float) totalScrollRange;
        updateTitleAlpha(titleFadeRatio);

        if(titleFadeRatio == 1) collapseTags();

    }

    /**
     * Fades only when the ratio crosses the threshold in either direction; titleVisible stops the
     * same fade from restarting on every offset event.
     */
    private void updateTitleAlpha(float ratio) {
        if (ratio >= TITLE_FADE_THRESHOLD) {
            if (!titleVisible) {
                fadeView(titleView, FADE_DURATION_MS, View.VISIBLE);
                titleVisible = true;
            }
        } else {
            if (titleVisible) {
                fadeView(titleView, FADE_DURATION_MS, View.INVISIBLE);
                titleVisible = false;
            }
        }
    }

    /**
     * Animates alpha from 0 to 1 for VISIBLE and from 1 to 0 for any other value, keeping the end
     * alpha. The requested visibility is applied only after the animation's duration, through a
     * Handler on the calling thread's looper.
     */
    public static void fadeView(final View view, final long fadeTime, final int visibility) {
        AlphaAnimation fadeAnim;
        if (visibility == View.VISIBLE) {
            fadeAnim = new AlphaAnimation(0f, 1f);
        } else {
            fadeAnim = new AlphaAnimation(1f, 0f);
        }
        fadeAnim.setDuration(fadeTime);
        fadeAnim.setFillAfter(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        }, fadeAnim.getDuration());
        view.startAnimation(fadeAnim);
    }

    /**
     * Returns RESULT_OK like the back button, so the caller gets OK whichever way the user leaves.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
