/*
 * Shows the videos related to one video id and handles the header actions for that video: pick,
 * fan, profile, share and category. Related videos load in two network steps: requestRelatedIds
 * fetches groups of related ids, then requestRelatedVideos fetches the details of the group chosen
 * by the current page and passes them to the adapter. In parallel, loadVideo fetches the main
 * video and hands it to the adapter and the info fragment through setVideo. onResume and
 * setVideoId both reset paging and restart both loads, and the endless scroll listener advances
 * page to fetch more. Scroll state is shared with VideoDetailActivity and CommonUtils through
 * static fields, so the activity knows when this list has reached its top.
 */
package com.norremex.android.vplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter.RelationAdapter;
import com.norremex.android.list.listener.EndlessScrollListener;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.RelatedVideoIds;
import com.norremex.android.parser.RelatedVideosResponse;
import com.norremex.android.parser.SaveFanResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.parser.VideoDetailResponse;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.ToastUtil;

import java.util.ArrayList;

/**
 * Implements VideoIdListener, so setVideoId is the entry point a host uses to switch this list to
 * another video.
 */
public class RelationRecyclerViewFragment extends Fragment implements VideoIdListener
{
    final private String TAG = "RelationRecylerViewFragment";
    /**
     * Static, so every instance shares it; it is reset to 0 on resume, in initViews and after each
     * page of related videos arrives.
     */
    public static int scrollOffset = 0;

    private Context context;
    private RecyclerView recyclerView;
    private RelativeLayout recyclerLayout;
    private LinearLayoutManager layoutManager;
    private RelationAdapter adapter;
    private LoadingDialog loadingDialog;
    private EndlessScrollListener scrollListener;

    // views
    private VideoDetailInfoViewFragment infoFragment;

    // datas
    private long videoId;
    /**
     * The same list object is given to RelationAdapter in initViews and is emptied by resetList.
     */
    private ArrayList<Video> videos;
    /**
     * The main video whose header actions are handled; it stays null until loadVideo succeeds, so
     * each header action checks it before use.
     */
    private Video currentVideo;
    public long selectedId;
    public  int position = 0;

    public static int relationCounter = 0;

    /**
     * A 1-based page of related id groups; page n reads the group at index n-1 of the fetched id
     * list.
     */
    private int page = 1;
    /**
     * Starts at 1 so that, before any scroll event, scrollToPosition treats the list as not being
     * at its top.
     */
    int firstVisiblePosition = 1;
    /**
     * Mirrors the last value passed to setScrollEnabled; only the scroll log reads it.
     */
    private boolean scrolled = false;

    public RelationRecyclerViewFragment()
    {
        // -1 means no video has been set yet; loadVideo returns early on it.
        videoId = -1;
        videos = new ArrayList<>();
        currentVideo = null;
        selectedId = -1;
        position = 0;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_relation_recyclerview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        context = getContext();

        // The argument id is read here, but onViewStateRestored runs after this and overwrites it
        // with the saved id when the fragment is recreated, so onResume loads the restored id.
        if(getArguments() != null)
        {
            videoId = getArguments().getLong("videoId");
            CommonUtils.logDebug(TAG, "Relation video : " + videoId);
        }

        // initViews calls getView(), which is available because onCreateView has already returned
        // the inflated layout.
        initViews();
        CommonUtils.logDebug(TAG, "onActivityCreated");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        CommonUtils.logDebug(TAG, "onSaveInstanceState");

        // Saved so that a recreated fragment resumes the video last set through setVideoId rather
        // than the original argument.
        outState.putLong("videoId", videoId);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        CommonUtils.logDebug(TAG, "onViewStateRestored");

        if(savedInstanceState != null)
        {
            videoId = savedInstanceState.getLong("videoId");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        CommonUtils.logDebug(TAG, "onResume");

        // Each resume rebuilds the list from page 1 and refetches both the main video and the
        // related ids, so pages loaded earlier are dropped.
        scrollOffset = 0;
        resetList();
        loadVideo(videoId);
        requestRelatedIds();
        // Redraws at once with the just-cleared list; the fetched data arrives later through the
        // response handlers.
        adapter.notifyDataSetChanged();


    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismissed here so that a dialog left showing by a pending request does not outlive the
        // fragment.
        if(loadingDialog != null)
            loadingDialog.dismiss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Performs the same reload as onResume, but does not call notifyDataSetChanged itself.
     */
    @Override
    public void setVideoId(long videoId)
    {
        this.videoId = videoId;
        resetList();
        loadVideo(videoId);
        requestRelatedIds();
    }

    private void resetList()
    {
        // Paging is reset in two places, this field and the listener's own state; the listener is
        // null only before initViews has run.
        page = 1;
        if(scrollListener != null)
            scrollListener.reset(0, true);

        videos.clear();
    }

    private void initViews()
    {
        loadingDialog = new LoadingDialog(context);

        recyclerLayout = (RelativeLayout)getView().findViewById(R.id.recycler_relative_layout);
        recyclerView = (RecyclerView)getView().findViewById(R.id.relation_recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // setScrollEnabled later toggles this on API levels above 19.
        recyclerView.setHasFixedSize(true);

        // A new info fragment that is never attached here; this fragment only feeds it through
        // setVideo and addVideos.
        infoFragment = new VideoDetailInfoViewFragment();

        adapter = new RelationAdapter(getActivity(), videos);
        adapter.setOnItemClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The adapter tags each clicked view with its position: Integer.MIN_VALUE marks
                // the header, -1 means no position, and any other value indexes videos.
                int pos = (Integer)v.getTag(-1);
                if(Integer.MIN_VALUE == pos)
                {
                    CommonUtils.logDebug(TAG, "onclick pos : Header");
                }
                else if(-1 != pos)
                {
                    if(!videos.isEmpty())
                    {
                        if(videos.get(pos) != null)
                        {
                            // Asks the detail screen, through a permission-protected broadcast, to
                            // play the clicked video; callRelation marks that the request came
                            // from this list.
                            Intent intentt = new Intent("video_refresh_views");
                            intentt.putExtra("video_refresh_views", videos.get(pos).videoId);
                            intentt.putExtra("callRelation", true);
                            context.sendBroadcast(intentt, "com.norremex.android.permission.VIDEO_BROADCAST");

                            // 상세페이지-전체영상-관련영상재생
                            AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "detail", "play", "detail_relatedVideo_play");

                    }
                    }
                }
            }
        });

        adapter.setHandler(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                CommonUtils.logDebug(TAG, "msg : " + msg.what);

                // Header buttons post messages whose what is Integer.MIN_VALUE and whose arg1
                // names the action: -1 pick, -2 fan, -3 profile, -4 share, -5 category.
                if(Integer.MIN_VALUE == msg.what)
                {
                    int pos = msg.arg2;
                    // pick
                    if(-1 == msg.arg1)
                    {
                        // Pick and fan need a logged-in user; otherwise a confirm dialog offers to
                        // open the login screen.
                        if(!LoginInfo.getInstance().isLoggedIn())
                        {
                            DialogHelper.showConfirm(getContext(), null,
                                getContext().getResources().getString(R.string.login_request),
                                getContext().getResources().getString(R.string.alert_login),
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)  {
                                        PublicFunction.requireLogin(getContext());
                                    }
                                },
                                null);
                        }
                        else
                        {
                            // The user cannot pick their own video: the uploader's uno is compared
                            // with the logged-in uno, ignoring case, and a match stops with an
                            // alert.
                            if(currentVideo != null)
                            {
                                // 내영상인지 확인
                                if(LoginInfo.getInstance().uno.equalsIgnoreCase(currentVideo.user.uno))
                                {
                                    // 본인 영상은 찜할 수 없습니다.
                                    DialogHelper.showAlert(context, "", getString(R.string.detail_comment_my_not_pick), "", null);
                                    return;
                                }
                                // togglePick reads currentVideo.isPick to choose between save and
                                // delete.
                                togglePick(""+currentVideo.videoId);
                            }
                        }
                    }
                    // fan
                    else if(-2 == msg.arg1)
                    {
                        if(!LoginInfo.getInstance().isLoggedIn())
                        {
                            DialogHelper.showConfirm(getContext(), null,
                                getContext().getResources().getString(R.string.login_request),
                                getContext().getResources().getString(R.string.alert_login),
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)  {
                                        PublicFunction.requireLogin(getContext());
                                    }
                                },
                                null);
                        }
                        else
                        {
                            // Same ownership rule as for pick, but here a match is reported with a
                            // toast.
                            if(currentVideo != null)
                            {
                                // 내영상인지 확인
                                if(LoginInfo.getInstance().uno.equalsIgnoreCase(currentVideo.user.uno))
                                {
                                    // 본인 영상은 MY FAN 할 수 없습니다.
                                    ToastUtil.showToast(context, getString(R.string.detail_comment_my_not_fan));
                                    return;
                                }
                                toggleFan(currentVideo.user.uno);
                            }
                        }
                    }
                    else if(-3 == msg.arg1)
                    {
                        // The profile opens only once the video is loaded, but the finish
                        // broadcast below is sent in every case and closes the detail screen.
                        if(currentVideo != null)
                        {
                            // 프로필
                            PublicFunction.openOthersPage(context, currentVideo.user.uno);
                        }

                        // VideoDetailActivity 종료 Intent
                        Intent intentFinish = new Intent("video_finish");
                        context.sendBroadcast(intentFinish, "com.norremex.android.permission.VIDEO_BROADCAST");
                    }
                    // share
                    else if(-4 == msg.arg1)
                    {
                        if(currentVideo != null)
                        {
                            // Only the first thumbnail's URL is shared, so the thumbnail list must
                            // not be empty.
                            PublicFunction.shareVideo(context,  videoId, currentVideo.thumbnails.get(0).attachUrl, currentVideo.title, currentVideo.videoDescription);
                        }
                    }
                    else if(-5 == msg.arg1)
                    {
                        if(currentVideo != null)
                        {
                            // 카테고리
                            PublicFunction.openCategoryPageById(context,  String.valueOf(currentVideo.videoCategory.videoCategoryId));
                        }

                        // VideoDetailActivity 종료 Intent
                        Intent intentFinish = new Intent("video_finish");
                        // The category flag lets the receiver tell this close apart from the one
                        // sent by the profile action.
                        intentFinish.putExtra("category", true);
                        context.sendBroadcast(intentFinish, "com.norremex.android.permission.VIDEO_BROADCAST");
                    }

                }
            }
        });
        recyclerView.setAdapter(adapter);

        // onLoadMore passes in the next page number; requestRelatedIds then refetches the id
        // groups and loads the group at index nextPage-1.
        scrollListener = new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int nextPage)
            {
                page = nextPage;
                requestRelatedIds();
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy)
            {
                super.onScrolled(rv, dx, dy);

                // A running vertical offset kept in CommonUtils; subtracting dy means scrolling
                // down by 30 pixels lowers it by 30.
                CommonUtils.relationScrollY -=dy;

                firstVisiblePosition = RelationRecyclerViewFragment.this.layoutManager.findFirstVisibleItemPosition();
                // When position 0 is the first visible item, the list is at its top, so the
                // activity gets touch scrolling back and, above API 19, nested scrolling is
                // switched off here.
                if (firstVisiblePosition == 0)
                {
                    VideoDetailActivity.touchScrollEnabled = true;

                    if(Build.VERSION.SDK_INT > 19)
                    {
                        setScrollEnabled(false);
                    }

                    // TAG here is the scroll listener's own tag
                    CommonUtils.logDebug(TAG, "test1234 : Relation : ");
                }
                else
                {
                    // Away from the top the list keeps the gestures, so the activity's touch
                    // scrolling is turned off.
                    VideoDetailActivity.touchScrollEnabled = false;
                }

                CommonUtils.logDebug(TAG, "firstVisible : " + firstVisiblePosition + " \ntest1234 : Relation scroll : " +  CommonUtils.relationScrollY +
                "  nTabScroll "+VideoDetailActivity.scrollPosition +
                " mIsScrolled : " + scrolled
                + " dy : " + dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView v, int scroll)
            {
                super.onScrollStateChanged(v, scroll);
                CommonUtils.logDebug("TAG", "test1234 : " + v.getScrollY() + " scroll state ; " + scroll);
            }
        };
        // The list starts with scrolling disabled; scrollToPosition is what turns it on.
        scrollOffset = 0;
        setScrollEnabled(false);
        recyclerView.addOnScrollListener(scrollListener);
    }


    /**
     * dy is a pixel distance for smoothScrollBy, not an item index. Scrolling is enabled first so
     * the list can move; activity touch scrolling then stays on except when scrolling upward while
     * the top item is not the first visible one.
     */
    public void scrollToPosition(int dy) {
        setScrollEnabled(true);
        recyclerView.smoothScrollBy(0, dy);
        VideoDetailActivity.touchScrollEnabled = true;
        if(dy < 0 && firstVisiblePosition != 0)
        {
            VideoDetailActivity.touchScrollEnabled = false;
        }

    }
    /**
     * Switches the list's part in scrolling on or off: focusability of the wrapping layout on
     * every API level, and nested scrolling and fixed size only above API 19.
     */
    public void setScrollEnabled(boolean enabled)
    {
        recyclerLayout.setFocusableInTouchMode(enabled);
        recyclerLayout.setFocusable(enabled);

        if(Build.VERSION.SDK_INT > 19)
        {
            recyclerView.setNestedScrollingEnabled(enabled);
            recyclerView.setHasFixedSize(enabled);
        }

        scrolled = enabled;
    }
    /**
     * 관련영상 비디오아이디 요청
     */
    private void requestRelatedIds()
    {
        CommonUtils.logDebug(TAG, "requestApi page : " + page);

        // The dialog is shown once per request and dismissed in both the success and the error
        // handler.
        if(loadingDialog != null)
            loadingDialog.show();

        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.addParam("videoId", "" + videoId);
        // Asks the server for a display count of 20.
        httpRequest.addParam("displayCount", String.valueOf(20));

        httpRequest.start("https://api.service.example/api/v1/video/relatedVideoIds",
            HttpRequest.RequestMethod.SEND_POST,
            new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    if(loadingDialog != null)
                        loadingDialog.dismiss();

                    RelatedVideoIds relatedVideoIds = VGsonParser.parse(content, RelatedVideoIds.class);
                    // A body that cannot be parsed returns silently; the dialog has already been
                    // dismissed above.
                    if(relatedVideoIds == null)
                        return;

                    if(VGsonParser.checkResult(relatedVideoIds))
                    {
                        ArrayList<String> videoIds = relatedVideoIds.resultData.videoInfo;
                        if(videoIds != null && videoIds.size() > 0)
                        {
                            if(adapter != null)
                            {
                                adapter.setVideoIds(videoIds);

                                // The whole id list is replaced on every page, and page selects
                                // one entry from it: page 1 reads entry 0 and page 3 reads entry
                                // 2. When page exceeds the list size, ids stays empty and the
                                // empty string is still sent.
                                String ids = "";
                                if(page-1 < videoIds.size())
                                    ids = adapter.videoIds.get(page-1);
                                requestRelatedVideos(ids);
                            }
                        }
                    }
                    else
                    {
                        ToastUtil.showToast(context, relatedVideoIds.message);
                    }
                }

                @Override
                public void onError(String content) {
                    super.onError(content);
                    if(loadingDialog != null)
                        loadingDialog.dismiss();
                    CommonUtils.logDebug(TAG, "onFailure : " + content);
                }
            });
    }


    /**
     * 관련영상 정보 요청
     */
    private void requestRelatedVideos(String videoIds)
    {
        if(loadingDialog != null)
            loadingDialog.show();

        HttpRequest httpRequest = new HttpRequest(context);
        // videoIds is one entry of the related id list, sent unchanged.
        httpRequest.addParam("videoIds", videoIds);

        httpRequest.start("https://api.service.example/api/v1/video/relatedVideoList",
                HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler()
                {
                    @Override
                    public void onSuccess(String content)
                    {
                        super.onSuccess(content);
                        if(loadingDialog != null)
                            loadingDialog.dismiss();

                        CommonUtils.logDebug(TAG, "onSucess : " + content);
                        RelatedVideosResponse relatedVideosResponse = VGsonParser.parse(content, RelatedVideosResponse.class);
                        if(relatedVideosResponse == null)
                            return;

                        if(VGsonParser.checkResult(relatedVideosResponse))
                        {
                            ArrayList<Video> video = relatedVideosResponse.resultData.videoInfo;
                            if(video != null && video.size() > 0)
                            {
                                // New videos go both to the list adapter and to the info fragment.
                                if(adapter != null)
                                    adapter.addVideos(video);
                                if(infoFragment != null)
                                    infoFragment.addVideos(video);

                                // After each page, the first related video is announced as the
                                // next to play, together with its title, the decrypted uploader
                                // name and the adapter's current video count.
                                Intent intent = new Intent("video_next_refresh_views");

                                intent.putExtra("video_next_refresh_views", videos.get(0).videoId);
                                intent.putExtra("nexttitle", videos.get(0).title);
                                intent.putExtra("nextname", CryptoUtils.decrypt(videos.get(0).user.name));
                                intent.putExtra("relationsize", adapter.videos.size());
                                context.sendBroadcast(intent, "com.norremex.android.permission.VIDEO_BROADCAST");
                                scrollOffset = 0;
                            }
                        }
                        else
                        {
                            ToastUtil.showToast(context, relatedVideosResponse.message);
                        }
                    }

                    @Override
                    public void onError(String content)
                    {
                        super.onError(content);
                        if(loadingDialog != null)
                            loadingDialog.dismiss();

                        CommonUtils.logDebug(TAG, "onFailure : " + content);
                    }
                }
        );
    }


    private void togglePick(String videoId)
    {
        if(loadingDialog != null)
            loadingDialog.show();

        // isPick chooses the endpoint: a picked video is deleted, and any other video is saved.
        String apiName = "/api/v1/pick/save";
        if(currentVideo.isPick)
            apiName = "/api/v1/pick/delete";

        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.addParam("uno", LoginInfo.getInstance().uno);
        httpRequest.addParam("videoId", videoId);
        httpRequest.start("https://api.service.example" + apiName,
                HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if(loadingDialog != null)
                            loadingDialog.dismiss();

                        CommonUtils.logDebug(TAG, "onSucess : " + content);
                        BaseResponse baseResponse = VGsonParser.parse(content, BaseResponse.class);
                        if(baseResponse == null)
                            return;

                        if(VGsonParser.checkResult(baseResponse))
                        {
                            // The local flag flips only after the server confirms, and the adapter
                            // then redraws to show it.
                            if(currentVideo.isPick)
                            {
                                currentVideo.isPick = false;
                            }
                            else
                            {
                                currentVideo.isPick = true;
                            }

                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String content) {
                        super.onError(content);
                        if(loadingDialog != null)
                            loadingDialog.dismiss();

                        CommonUtils.logDebug(TAG, "onFailure : " + content);
                    }
                }
        );
    }

    private void toggleFan(String uno)
    {
        if(loadingDialog != null)
            loadingDialog.show();

        String apiName = "/api/v1/fan/save";
        // Follows the same toggle pattern as togglePick, keyed on isFan; the logged-in user is
        // sent as subscriber and the uploader as publisher.
        if(currentVideo.isFan)
            apiName = "/api/v1/fan/delete";

        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.addParam("subscriberUno", LoginInfo.getInstance().uno);
        httpRequest.addParam("publisherUno", uno);
        httpRequest.start("https://api.service.example" + apiName,
                HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if(loadingDialog != null)
                            loadingDialog.dismiss();

                        CommonUtils.logDebug(TAG, "onSucess : " + content);
                        SaveFanResponse saveFanResponse = VGsonParser.parse(content, SaveFanResponse.class);
                        if(saveFanResponse == null)
                            return;

                        if(VGsonParser.checkResult(saveFanResponse))
                        {
                            if(currentVideo.isFan)
                            {
                                currentVideo.isFan = false;
                            }
                            else
                            {
                                currentVideo.isFan = true;
                            }

                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            // A failed result is only logged here, whereas the related-list
                            // requests show a toast.
                            CommonUtils.logDebug(TAG, "requestSaveFan() : " + saveFanResponse.code + "-" + saveFanResponse.message);
                        }
                    }

                    @Override
                    public void onError(String content) {
                        super.onError(content);
                        if(loadingDialog != null)
                            loadingDialog.dismiss();

                        CommonUtils.logDebug(TAG, "onFailure : " + content);
                    }
                }
        );
    }

    /**
     * 단건상세조회 요청
     */
    private void loadVideo(long videoId)
    {
        // 네트워크 연결 체크
        if(!NetworkStatus.getInstance().isNetworkConnected(context))
        {
            // Without a connection, an alert joining the two network error texts with a newline is
            // shown, and no request is made.
            String main = getResources().getString(R.string.network_error_main_text);
            String sub = getResources().getString(R.string.network_error_sub_text);
            String message = main+"\n"+sub;
            DialogHelper.showAlert(context, "", message, "", null);
            return;
        }

        // 비디오 아이디 체크
        if(-1 == videoId)
        {
            // -1 is the unset id assigned in the constructor.
            CommonUtils.logDebug(TAG, "VideoId Null");
            return;
        }

        HttpRequest httpRequest = new HttpRequest(context);
        // The id goes into the path, and no parameters are added.
        httpRequest.start("https://api.service.example/api/v1/video/" + String.valueOf(videoId),
            HttpRequest.RequestMethod.SEND_POST,
            new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    VideoDetailResponse videoDetailResponse = VGsonParser.parse(content, VideoDetailResponse.class);
                    if(videoDetailResponse == null)
                        return;

                    if(VGsonParser.checkResult(videoDetailResponse))
                    {
                        Video video = videoDetailResponse.resultData.videoInfo;
                        if(video != null)
                        {
                            setVideo(video);
                        }
                        else
                        {
                            CommonUtils.logDebug(TAG, "videinfo is null");
                        }
                    }
                    else
                    {
                        // A server-side failure is shown as an alert; a transport error below
                        // shows a toast with the raw content instead.
                        DialogHelper.showAlert(context, "", videoDetailResponse.message, "", null);
                    }
                }

                @Override
                public void onError(String content)
                {
                    super.onError(content);
                    CommonUtils.logInfo(TAG, "onFailure : " + content);
                    ToastUtil.showToast(context, content);
                }
            }
        );
    }

    private void setVideo(Video video)
    {
        // Stored first so that later header actions and toggles see it, then forwarded to the
        // adapter and the info fragment.
        currentVideo = video;

        if(adapter != null)
            adapter.setVideo(currentVideo);

        if(infoFragment != null)
            infoFragment.setVideo(currentVideo);
    }

}
