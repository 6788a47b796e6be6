/*
 * Shows the user's recently watched videos in a paged list and lets the user clear that history.
 * onCreate binds the title and delete button, builds the list in relogin and requests page 0.
 * Scrolling to the end loads the next page; each successful reply is appended by showVideos to the
 * videos list that the adapter displays, and pageIndex is then advanced. A trailing null entry
 * marks that more pages may follow, and an empty page removes it. The delete button asks for
 * confirmation, clears the list on screen and then asks the server to delete the history.
 */
package com.norremex.android.settings.recentvideo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter3.RecentVideoAdapter;
import com.norremex.android.list.listener.EndlessScrollListener;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.RecentWatchedVideoResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.vplayer.VideoDetailActivity;

import java.util.ArrayList;

public class RecentVideoActivity extends BaseActivity implements View.OnClickListener {

    // Member values
    private final String tag = this.getClass().getSimpleName();
    private LinearLayout listArea = null;
    /**
     * The adapter uses this same list instance; it may end with a null marker added by showVideos.
     */
    private ArrayList<Video> videos = new ArrayList<>();
    private RecentVideoAdapter adapter = null;
    /**
     * Zero-based page number sent as pageNum; it rises only after a successful reply, and a retry
     * from the error layout resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Sent as pageSize and also the size at which showVideos starts appending a null marker.
     */
    private int pageSize = 10;
    /**
     * Takes the scroll listener's page number; the request uses pageIndex instead.
     */
    private int currentPage = 1;

    // UI component
    private ComponentTitleArea titleArea;
    private TextView emptyView, deleteButton;
    private LoadingDialog loadingDialog;
    private ComponentNetworkErrLayout networkErrorLayout;
    private RecyclerView recyclerView;
    private RelativeLayout contentLayout;
    private EndlessScrollListener scrollListener;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_video);

        // These two are bound before relogin, which attaches the click listener and shadow to
        // deleteButton.
        titleArea = (ComponentTitleArea) findViewById(R.id.settings_recent_video_title_area);
        deleteButton = (TextView) findViewById(R.id.recent_video_delete);

        // Must run before loadVideos, whose callbacks use networkErrorLayout, emptyView and
        // contentLayout.
        relogin();
        loadVideos(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While PublicFunction.openingMyPage is set, this screen closes itself each time it comes
        // to the foreground.
        if (PublicFunction.openingMyPage) {
            finish();
        }
    }

    /**
     * 화면 구성 요소 초기화
     */
    public void relogin() {
        // Linear layout
        listArea = (LinearLayout) findViewById(R.id.rencent_video_listarea);
        contentLayout = (RelativeLayout) findViewById(R.id.recent_video_content);

        // TextView
        emptyView = (TextView) findViewById(R.id.recent_video_list_empty);

        // networkErrorLayout
        networkErrorLayout = (ComponentNetworkErrLayout) findViewById(R.id.recent_video_network_error_layout);

        // The RecyclerView is created in code and added to listArea, not taken from the layout
        // file.
        layoutManager = new LinearLayoutManager(this);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new RecentVideoAdapter(this, videos);
        recyclerView.setAdapter(adapter);
        listArea.addView(recyclerView);

        deleteButton.setOnClickListener(this);

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position stored on the clicked view as its tag, then opens that video
                // and logs a play event.
                int position = (int) v.getTag(-1);
                Video info = videos.get(position);

                PublicFunction.openVideoRelation(RecentVideoActivity.this, info.videoId, -1L, VideoDetailActivity.PlaybackSection.Recent);
                AnalyticsTracker.getInstance().sendEvent(getApplication(), "setting", "play", "setting_recentlyVideo_play");
            }
        });

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Loads the next page without a dialog; the page requested is pageIndex, not the
                // page number given here.
                currentPage = page;
                loadVideos(false);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        PublicFunction.applyShadow(deleteButton);
    }

    /**
     * 일정 지역 Click 시 발생하는 명령
     *
     * @param v (View) - view component
     */
    @Override
    public void onClick(View v) {
        // 지역 눌렀을 때

        switch (v.getId()) {
            // Only the delete button is wired to this listener.
            case R.id.recent_video_delete:
                DialogHelper.showConfirm(
                        this,
                        "",
                        getString(R.string.recent_video_delete_message),
                        getString(R.string.alert_ok),
                        getString(R.string.alert_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the rows on screen before the server replies, so they
                                // stay hidden even if the delete request fails.
                                adapter.removeFirstItems(videos.size());
                                emptyView.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.GONE);
                                // Sends only the user's uno, so the whole history is deleted, not
                                // single items.
                                deleteWatchedVideos();
                            }
                        },
                        null
                );
                break;
        }
    }

    /**
     * 최근 영상 가져오기 COD
     */
    public void loadVideos(final boolean showDialog) {
        // Requests page pageIndex of the watch history and routes the reply to showVideos or to
        // the error layout.
        HttpRequest httpRequest = new HttpRequest(this);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (showDialog) {
            loadingDialog.show();
        }

        // Retry starts over: page 0, an empty list and a reset scroll listener, so pages are not
        // appended twice.
        networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                videos.clear();
                adapter.notifyDataSetChanged();
                if (scrollListener != null) {
                    scrollListener.reset(0, true);
                }
                loadVideos(showDialog);
            }
        });

        httpRequest.addParam("uno", LoginInfo.getInstance().uno);
        httpRequest.addParam("pageNum", String.valueOf(pageIndex));
        httpRequest.addParam("pageSize", String.valueOf(pageSize));
        httpRequest.start("https://api.videoapp.example/api/v1/video/recentWatchedVideos", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String value) {
                RecentWatchedVideoResponse recentVideosResponse = VGsonParser.parse(value, RecentWatchedVideoResponse.class);
                if (recentVideosResponse != null) {
                    if (VGsonParser.checkResult(recentVideosResponse)) {
                        // 최근 영상 조회성공
                        CommonUtils.logDebug(tag, "최근 영상 조회성공");

                        // The empty view appears only when the first page is empty; an empty later
                        // page just ends the list.
                        if (pageIndex == 0 && (recentVideosResponse.resultData.videoInfo == null || recentVideosResponse.resultData.videoInfo.isEmpty())) {
                            emptyView.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        }

                        // Example with pageSize 10: page 0 returns 10 videos, giving 11 entries
                        // with a trailing null, and pageIndex becomes 1.
                        showVideos(recentVideosResponse.resultData.videoInfo);

                        // 페이지 인덱스 증가
                        pageIndex++;
                        // Any earlier error layout is hidden once a page arrives.
                        networkErrorLayout.setVisibility(View.GONE);
                    } else {
                        // A server-side failure shows its message; pageIndex is not advanced, and
                        // the list and error layout keep their state.
                        DialogHelper.showAlert(RecentVideoActivity.this, "", recentVideosResponse.message, "", null);
                    }
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onSuccess(value);
            }

            @Override
            public void onError(String message) {
                CommonUtils.logDebug(tag, "최근 영상 조회 실패 : " + message);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Transport failure replaces the content with the error layout, whose refresh
                // listener restarts at page 0.
                contentLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.VISIBLE);
                super.onError(message);
            }
        });
    }

    /**
     * 최근 영상 삭제 COD
     */
    public void deleteWatchedVideos() {
        // Asks the server to delete the user's whole watch history behind the loading dialog; on
        // success, only a log line is written.
        HttpRequest httpRequest = new HttpRequest(this);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

        httpRequest.addParam("uno", LoginInfo.getInstance().uno);

        httpRequest.start("https://api.videoapp.example/api/v1/video/deleteWatchedVideos", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String value) {
                BaseResponse loadResponse = VGsonParser.parse(value, BaseResponse.class);
                if (loadResponse != null) {
                    if (VGsonParser.checkResult(loadResponse)) {
                        // 최근 영상 삭제성공
                        CommonUtils.logDebug(tag, "동영상 삭제 성공");
                    } else {
                        // The list was already cleared on screen, so a failure is reported only by
                        // this alert.
                        DialogHelper.showAlert(RecentVideoActivity.this, "", loadResponse.message, "", null);
                    }
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onSuccess(value);
            }

            @Override
            public void onError(String message) {
                CommonUtils.logDebug(tag, "동영상 삭제 실패 : " + message);
                // Shows the transport error message in an alert; the cleared list is not restored.
                DialogHelper.showAlert(RecentVideoActivity.this, "", message, "", null);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onError(message);
            }
        });
    }

    /**
     * 불러온 최근 영상 리스트 보여줌
     *
     * @param videos (ArrayList) - 최근 영상 list
     */
    private void showVideos(final ArrayList<Video> videos) {
        // An empty page marks the end of the list. The trailing null is removed when one was
        // added.
        if (videos == null || videos.size() == 0) { // SCROLL 끝.
            // Removes the first null, which is the trailing marker, so the end of the list stops
            // showing one.
            if (this.videos != null && !this.videos.isEmpty()) {
                this.videos.remove(null);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // 가장 하단에 있는 null값을 제거해줌
        if (this.videos != null && !this.videos.isEmpty() && this.videos.get(this.videos.size() - 1) == null) {
            // Removes the trailing null, if there is one, before the new page is appended.
            this.videos.remove(this.videos.size() - 1);
        }

        // Appends in server order after the last real video.
        for (Video video : videos) {
            this.videos.add(video);
        }

        // 마지막에 null 아이템 추가
        if (this.videos.size() >= pageSize) {
            // Example with pageSize 10: after a page of 4 on top of 10 videos, the old marker is
            // dropped, 14 remain, and since 14 ≥ 10 a new null is appended.
            this.videos.add(null);
        }

        // 리스트 갱신
        if (adapter != null) {
            // Redraws the whole list so the appended page and marker change appear.
            adapter.notifyDataSetChanged();
        }
    }
}
