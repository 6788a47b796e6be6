/*
 * Shows the home feed. It fetches a page of main videos, modules and banner videos from the main
 * API, merges them into one ordered batch, and appends that batch to the list that a
 * HomeRecyclerViewAdapter renders. onActivityCreated must run initViews before the first
 * loadMainData, because loading and resetting use the views and the scroll listener that initViews
 * creates. Every full refresh (pull-to-refresh, the network-error retry and the two handled
 * activity results) runs the same sequence of resetList, adapter.clear and loadMainData, while
 * EndlessScrollListener raises page and calls loadMainData to append the next page. Row clicks
 * arrive in one listener that reads the payload from view tag -2 and the row index from tag -1,
 * then opens detail screens, other users' pages, banner actions or a popup menu, and a logo tap
 * counter toggles the app mode between debug and release.
 */
package com.norremex.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norremex.android.analytics.AnalyticsEvents;
import com.norremex.android.list.home.AnotherItem;
import com.norremex.android.list.home.BannerListItem;
import com.norremex.android.list.home.HomeRecyclerViewAdapter;
import com.norremex.android.list.home.HomeVideoItem;
import com.norremex.android.list.home.VisibilityTracker;
import com.norremex.android.list.listener.EndlessScrollListener;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.HomeMainVideos;
import com.norremex.android.parser.HomeModules;
import com.norremex.android.parser.MainHomeResponse;
import com.norremex.android.parser.ModuleBannerInfo;
import com.norremex.android.parser.ModuleBannerList;
import com.norremex.android.parser.ModuleCreatorList;
import com.norremex.android.parser.ModuleSearchList;
import com.norremex.android.parser.ModuleVideoList;
import com.norremex.android.parser.PageInfo;
import com.norremex.android.parser.Profile;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.settings.SettingsActivity;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentBitmapButton;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.CustomSwipeRefreshLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.ToastUtil;
import com.norremex.android.vplayer.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class MainHomeFragment extends Fragment {

    /**
     * Log tag passed to CommonUtils.logDebug by the lifecycle callbacks, the click handling and
     * the network error paths.
     */
    private final String TAG = "MainHomeFragment";
    /**
     * 상위 모듈에서 요청하는 REQUEST CODE
     *
     */
    public final static int REQUEST_REFRESH = 0x0600;

    /**
     * Set to the host activity in onActivityCreated, so it is null until then; every dialog,
     * toast, request, intent and analytics call in this class uses it.
     */
    private Context context = null;						//context

    /**
     * Shown only while a pick request runs, and dismissed by that request's success handler, its
     * error handler, or onPause.
     */
    private LoadingDialog loadingDialog;					// loading dialog
    /**
     * Pull-to-refresh container; it is hidden while offline, and both the success and the error
     * handler of the main request stop its spinner.
     */
    private CustomSwipeRefreshLayout swipeRefresh;		//swipereflash layout
    /**
     * Replaces the list when the network check in loadMainData fails; its refresh button runs the
     * full reload sequence.
     */
    private ComponentNetworkErrLayout networkErrLayout;	//network error layout

    /**
     * Header row that onScrolled hides while the list scrolls toward the end and shows again
     * otherwise.
     */
    private RelativeLayout topArea;						//top area
    /**
     * Opens SettingsActivity directly, without checking the login state.
     */
    private ComponentBitmapButton searchMenuButton;		//top_area search&menu button

    private RecyclerView recyclerView;					//recyclerview
    private LinearLayoutManager layoutManager;			//recyclerview linearlayoutmanager
    /**
     * Built in initViews; the lifecycle and reload paths check it for null because it stays null
     * when the fragment has no view.
     */
    private HomeRecyclerViewAdapter adapter = null;		//recyclerview adapter

    /**
     * Every row currently displayed across all loaded pages; showItems appends each new batch and
     * hands this same list to the adapter, and the click handlers index it with the position
     * stored in tag -1.
     */
    private ArrayList<VisibilityTracker> items; 		//datas
    /**
     * Paging data from the latest main response, set in addMainVideos and passed to the adapter in
     * showItems; resetList sets it back to null.
     */
    private PageInfo pagingInfo = null;
    /**
     * Page number sent to the main API; it is 0 after resetList and otherwise holds the value last
     * given to onLoadMore.
     */
    private int page = 0;								//page number
    /**
     * Created in initViews; resetList calls its reset, so resetList must not run before initViews.
     */
    private EndlessScrollListener scrollListener;		//recyclerview scrollistener

    // logo tap count for switching the app mode
    private int tapCount = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up later in initViews through getView,
        // which returns this view once it has been created.
        return inflater.inflate(R.layout.fragment_mainhome, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context
        context = getActivity();

        // The dialog is built first, then initViews creates the views and the scroll listener, and
        // only then does loadMainData fetch page 0, because loading touches networkErrLayout and
        // swipeRefresh without null checks.
        loadingDialog = new LoadingDialog(context);

        // init
        initViews();

        // load data
        loadMainData();
    }

    @Override
    public void onResume() {
        super.onResume();

        CommonUtils.logDebug(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        CommonUtils.logDebug(TAG, "onPause");

        // Dismisses the dialog of a running pick request when the fragment leaves the foreground.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the adapter's automatic scrolling when the fragment is destroyed; the adapter is
        // null only if initViews found no view.
        if (null != adapter) {
            adapter.stopAutoScroll();
        }

        CommonUtils.logDebug(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 4101 reloads the feed only if it came back RESULT_OK with an
        // intent whose action equals DELETE, ignoring case; REQUEST_REFRESH (0x0600, which is
        // 1536) reloads whatever the result code is.
        if(4101 == requestCode) {
            // 삭제된 경우
            if(Activity.RESULT_OK == resultCode) {
                if(data != null) {
                    if("DELETE".equalsIgnoreCase(data.getAction())) {
                        // Full reload: resetList returns paging to page 0 and empties items,
                        // adapter.clear empties the adapter, and loadMainData fetches page 0
                        // again.
                        resetList();

                        if(null != adapter) {
                            adapter.clear();
                        }
                        loadMainData();
                    }
                }
            }
        }
        else if(REQUEST_REFRESH == requestCode) {
            resetList();

            if(null != adapter) {
                adapter.clear();
            }
            loadMainData();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        CommonUtils.logDebug(TAG, "Warn : Low Memory");
    }

    private void initViews() {
        // Everything below runs only when the fragment has a view.
        if (null != getView()) {
            // network error component
            networkErrLayout = (ComponentNetworkErrLayout)getView().findViewById(R.id.home_network_error_area);
            networkErrLayout.setVisibility(View.GONE);
            networkErrLayout.setOnClickRefreshListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetList();

                    if (null != adapter) {
                        adapter.clear();
                    }
                    loadMainData();
                }
            });

            // swipe refresh
            swipeRefresh = (CustomSwipeRefreshLayout)getView().findViewById(R.id.home_pull_to_refresh);
            // Pull-to-refresh runs the same full reload; when the network is available, the
            // response handlers in loadMainData turn the spinner off.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    resetList();

                    if (null != adapter) {
                        adapter.clear();
                    }
                    loadMainData();
                }
            });

            // Logo taps drive the app-mode toggle; tapCount starts at -1 and is reset to -1, so
            // the sixth tap brings it to 5 and flips the mode.
            ImageView iv = (ImageView)getView().findViewById(R.id.home_log_img);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: taps raise tapCount from -1 to 0, 1, 2, 3, 4 and then 5; on the
                    // sixth tap the check passes, the mode flips between debug and release with a
                    // toast, and the counter returns to -1.
                    tapCount++;

                    if(tapCount >= 5) {
                        if(AppConfig.getInstance().isDebugMode() == false) {
                            AppConfig.getInstance().setAppMode("debug");
                            ToastUtil.showToast(context,"setting dev");
                        }
                        else {
                            AppConfig.getInstance().setAppMode("release");
                            ToastUtil.showToast(context,"setting rel");
                        }

                        tapCount = -1;
                    }

                    // Each tap queues message 100 for three seconds later, and this code never
                    // removes queued messages, so the first tap's message resets the count three
                    // seconds after it; all six taps must land within that window.
                    handler.sendEmptyMessageDelayed(100, 3000);
                }
            });

            // top area
            topArea = (RelativeLayout)getView().findViewById(R.id.home_top_area);

            // top_area menu
            searchMenuButton = (ComponentBitmapButton)getView().findViewById(R.id.home_search_btn_menu);
            searchMenuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //without login
                    Intent intent = new Intent(context, SettingsActivity.class);
                    startActivity(intent);
                }
            });

            // main contents
            items = new ArrayList<VisibilityTracker>();

            // items is created once above and is only cleared later, so showItems always passes
            // this same instance to setItems.
            layoutManager = new LinearLayoutManager(context);

            recyclerView = (RecyclerView)getView().findViewById(R.id.home_recylerview);
            // setHasFixedSize tells RecyclerView that changes in adapter content do not change the
            // RecyclerView's own size, so it can skip relayout of itself on such changes.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            // adapter setting : list, button click
            adapter = new HomeRecyclerViewAdapter(context);
            // One listener serves every clickable view in the rows; it dispatches on the view id,
            // takes the payload object from tag -2 and the row index from tag -1, and treats -1 as
            // no position.
            adapter.setItemClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // Recommended-area views carry a video id as a Long in tag -2, and that id
                        // opens the related-video screen; the main_module_play event is sent even
                        // when the tag holds no Long.
                        case R.id.home_type_recom_area:
                        case R.id.home_type_recom_area2:
                        case R.id.home_type_recom_area3:
                        case R.id.home_type_recom_area4: {
                            Object obj = v.getTag(-2);
                            if ((null != obj) && (obj instanceof Long)) {
                                AnalyticsEvents.logMainArea("Weekly topic");        // GA

                                long videoId = (Long) obj;
                                PublicFunction.openVideoRelation(context, videoId, -1, VideoDetailActivity.PlaybackSection.Main);
                            }

                            AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "main", "play", "main_module_play");
                            break;
                        }

                        // Banner images carry a ModuleBannerInfo whose landing type and target go
                        // to PublicFunction.dispatchAction; both analytics calls happen only when
                        // that payload is present.
                        case R.id.home_type_banner_img: {
                            Object obj = v.getTag(-2);
                            if((null != obj) && (obj instanceof ModuleBannerInfo)) {

                                // GA로깅
                                AnalyticsEvents.logMainArea("Banner");
                                AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "main", "button_press", "main_eventBanner");

                                PublicFunction.dispatchAction(context, ((ModuleBannerInfo)obj).landingType, ((ModuleBannerInfo)obj).landingTarget);
                            }

                            break;
                        }

                        // The profile image and the profile name both open the other user's page
                        // for the Profile's uno.
                        case R.id.list_instant_video_profile_img:
                        case R.id.list_instant_video_profile_name: {
                            Object obj = v.getTag(-2);
                            if((null != obj) && (obj instanceof Profile)) {
                                String uno = ((Profile)obj).uno;

                                PublicFunction.openOthersPage(context, uno);

                            }
                            break;
                        }

                        // A product area holds a video id, and -1 means no video; that case still
                        // sends the detail_product_list event but opens nothing.
                        case R.id.list_instant_video_product_area: {

                            Object obj = v.getTag(-2);
                            if((null != obj) && (obj instanceof Long)) {
                                long product_videoId = (long)((Long)obj);

                                if((long)-1 != product_videoId) {
                                    AnalyticsEvents.logMainArea("Popular Video");

                                    PublicFunction.openVideoDetail(context, product_videoId, (long)-1, "product", VideoDetailActivity.PlaybackSection.Main);
                                }

                                AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "detail", "page_view", "detail_product_list");
                            }
                            break;
                        }

                        // The more button builds a popup only for HomeVideoItem rows; the popup's
                        // first menu item is visible only when logged in and its second is always
                        // visible.
                        case R.id.list_instant_video_more_btn_frame: {
                            // position is final so that the menu callback, which runs later, can
                            // capture it; the callback looks up items again at that time.
                            final int position = (int)v.getTag(-1);
                            if(-1 != position) {

                                if(items.get(position) instanceof HomeVideoItem) {

                                    PopupMenu popup = new PopupMenu(context, v);
                                    popup.getMenuInflater().inflate(R.menu.now_list_menu, popup.getMenu());

                                    if(LoginInfo.getInstance().isLoggedIn()) {
                                        popup.getMenu().getItem(0).setVisible(true);
                                    }
                                    else {
                                        popup.getMenu().getItem(0).setVisible(false);
                                    }
                                    popup.getMenu().getItem(1).setVisible(true);

                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            CommonUtils.logDebug(TAG, "item : " + item.getTitle());

                                            switch(item.getItemId()) {

                                                // 픽 하기
                                                case R.id.now_item_menu_pick: {
                                                    // Picking one's own video, detected by comparing the
                                                    // logged-in uno with the uploader's uno while
                                                    // ignoring case, shows an alert instead of calling
                                                    // pickVideo.
                                                    Video video = ((HomeVideoItem)items.get(position)).getVideo();
                                                    if(null != video) {

                                                        if(LoginInfo.getInstance().uno.equalsIgnoreCase(video.user.uno)) {
                                                            DialogHelper.showAlert(context, "", getString(R.string.detail_comment_my_not_pick), "", null);
                                                        }
                                                        else {

                                                            // call pick api
                                                            pickVideo(video);
                                                        }
                                                    }
                                                    break;
                                                }

                                                // 공유하기
                                                case R.id.now_item_menu_share: {
                                                    // Share only shows the service-end alert, and its OK
                                                    // button dismisses it.
                                                    String errMsg = getResources().getString(R.string.service_end);

                                                    // service end message
                                                    DialogHelper.showAlert(context, getString(R.string.alert_title), errMsg, getResources().getString(R.string.alert_ok),
                                                            new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    dialog.dismiss();
                                                                }
                                                            });

                                                    break;
                                                }
                                            }

                                            return true;
                                        }
                                    });

                                    popup.show();
                                }
                            }
                            break;
                        }

                        default: {

                            // Any other clicked view is treated as a row tap. A HomeVideoItem with
                            // a video opens the related-video screen; a HomeVideoItem whose video
                            // is null leaves the switch at the break below without logging.
                            int position = (int)v.getTag(-1);
                            CommonUtils.logDebug(TAG, "onclick pos : " + position);

                            if(-1 != position) {
                                // Taps are ignored while items is empty.
                                if(items.size() > 0) {
                                    if(items.get(position) instanceof HomeVideoItem) {
                                        Video video = ((HomeVideoItem)items.get(position)).getVideo();
                                        if(null == video) {
                                            break;
                                        }

                                        // ga event
                                        AnalyticsEvents.logMainArea("Popular Video");

                                        PublicFunction.openVideoRelation(context, video.videoId, (long)-1, VideoDetailActivity.PlaybackSection.Main);
                                    }


                                    // 최상단 메인 배너 로그 남지 않도록 처리
                                    if(0 != position) {
                                        // The main_post_play event is skipped for position 0 and
                                        // sent for any other row, whether or not that row holds a
                                        // video.
                                        AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "main", "play", "main_post_play");
                                    }
                                }
                            }
                        }
                    }
                }
            });

            // The adapter receives a handler that accepts messages without acting on them.
            adapter.setExternalHandler(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                }
            });


            recyclerView.setAdapter(adapter);

            // paging scroll listener
            scrollListener = new EndlessScrollListener(layoutManager) {

                @Override
                public void onLoadMore(int current_page) {
                    // The listener supplies the next page number. Storing it in page before
                    // loadMainData makes the request ask for that page, and the response is
                    // appended to items instead of replacing them.
                    page = current_page;

                    CommonUtils.logDebug(TAG, "페이지 : " + page);

                    loadMainData();
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // 탑영영 등장 처리
                    if(null != topArea) {
                        // dy is positive while the content scrolls toward the end, which hides the
                        // header; scrolling back or a zero dy shows it again.
                        if(dy > 0) {
                            topArea.setVisibility(View.GONE);
                        }
                        else {
                            topArea.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }

    }

    /**
     * Created with the no-argument Handler constructor while the fragment is constructed, so it is
     * bound to that thread's looper; it acts only on message 100 from the logo listener.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                // reset logo tap count
                case 100:
                    tapCount = -1;
                    break;

            }
        }
    };

    /**
     * reset list
     *
     */
    private void resetList() {
        // Returns paging to its starting state: page 0, no paging info, the scroll listener reset
        // with 0, and an empty items list; the callers clear the adapter and reload afterwards.
        page = 0;
        pagingInfo = null;

        scrollListener.reset(0, true);

        if(null != items) {
            items.clear();
        }
    }

    /**
     * Video PICK
     *
     * @param video
     */
    private void pickVideo(Video video) {

        // The loading dialog covers the request and is dismissed in both onSuccess and onError.
        if(null != loadingDialog) {
            loadingDialog.show();
        }

        HttpRequest request = new HttpRequest(context);

        // Posts the logged-in user's uno and the video id as strings.
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.addParam("videoId", String.valueOf(video.videoId));
        request.start("https://api.shortclip.example/api/v1/pick/save", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {

            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);

                if(null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                // A null parse result gives no feedback beyond the dismissed dialog.
                BaseResponse response = VGsonParser.parse(arg0, BaseResponse.class);
                if(null != response) {
                    // The pick analytics event fires only when checkResult accepts the response.
                    // The toast below is the overlap message for "5013" and the success message for an accepted pick.
                    if(VGsonParser.checkResult(response)) {
                        // ga 적용
                        AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "detail", "button_press", "pick_on");
                    }

                    // 중복 픽 처리
                    if(response.code.equalsIgnoreCase("5013")) {
                        // Because the 5013 branch is tested first, that code gets the overlap
                        // toast even if checkResult would also accept it; a response that matches
                        // neither branch shows no toast.
                        ToastUtil.showToast(context, context.getString(R.string.category_pick_overlap_error_message));
                    }
                    else if(VGsonParser.checkResult(response)) {
                        ToastUtil.showToast(context, context.getString(R.string.category_pick_success_message));
                    }

                }
            }

            @Override
            public void onError(String arg0) {
                super.onError(arg0);

                if(null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                // A network failure only dismisses the dialog and logs; the user gets no message.
                CommonUtils.logDebug(TAG, "onFailure : " + arg0);
            }
        });
    }

    /**
     * main data request<br>
     * check network state
     *
     */
    private void loadMainData() {

        // Offline, the network error layout replaces the list and no request is sent; online, the
        // error layout is hidden and the current page is requested.
        boolean isConnected = false;
        isConnected = NetworkStatus.getInstance().isNetworkConnected(context);

        if(false == isConnected) {

            networkErrLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
        }
        else {

            networkErrLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);

            HttpRequest request = new HttpRequest(context);

            request.addParam("page", String.valueOf(page));
            // The uno is sent only for a logged-in user, so anonymous requests carry just the page
            // number.
            if(LoginInfo.getInstance().isLoggedIn()) {
                request.addParam("uno", LoginInfo.getInstance().uno);
            }

            request.start("https://api.shortclip.example/api/v2/main", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {

                @Override
                public void onSuccess(String arg0) {
                    super.onSuccess(arg0);

                    if(swipeRefresh != null) {
                        // The refresh spinner is stopped before parsing, so it stops whether the
                        // result is valid or not.
                        swipeRefresh.setRefreshing(false);
                    }

                    MainHomeResponse resultResponse = (MainHomeResponse)VGsonParser.parse(arg0, MainHomeResponse.class);
                    if(null != resultResponse) {
                        if(VGsonParser.checkResult(resultResponse)) {

                            // The batch is built in a fixed order: main videos are appended first,
                            // modules are then inserted at their moduleIndex, and the banner list
                            // goes to the front last, shifting everything by one. Example: 10
                            // videos and one module with index 3 give video0 to video2, the
                            // module, then video3 to video9; with banners, the module ends up at
                            // index 4.
                            LinkedList<VisibilityTracker> bufferedItems = new LinkedList<VisibilityTracker>();

                            // main videos
                            addMainVideos(resultResponse.resultData.mainVideos, bufferedItems);

                            // modules
                            addModules(resultResponse.resultData.modules, bufferedItems);

                            // banner videos
                            addBannerVideos(resultResponse.resultData, bufferedItems);

                            // Only a fully built batch is appended; on any failure, items stays as
                            // it was.
                            showItems(bufferedItems);
                        }
                        else {
                            // A rejected result shows the server message and hides the adapter's
                            // progress row; nothing is appended.
                            DialogHelper.showAlert(context, "", resultResponse.message, "", null);

                            if(null != adapter) {
                                adapter.setProgressVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        ToastUtil.showToast(context, "result error");

                        if(null != adapter) {
                            adapter.setProgressVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(String arg0) {
                    super.onError(arg0);

                    if(swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }

                    // On a network error, the error text is shown as a toast and the list is left
                    // unchanged.
                    ToastUtil.showToast(context, arg0);
                }

            });
        }
    }

    /**
     *  Display items
     *
     * @param bufferedItems
     */
    private void showItems(LinkedList<VisibilityTracker> bufferedItems) {

        // Appends the batch to items in order, then gives the adapter the whole list and the
        // latest paging info.
        for(int i=0; i<bufferedItems.size(); i++) {
            items.add(bufferedItems.get(i));
        }

        adapter.setItems(items);
        adapter.setPageInfo(pagingInfo);
    }

    /**
     *  배너 비디오 합침.<br>
     *  규칙 : 맨 앞에 삽입 함.
     *
     * @param resultData
     * @param bufferedItems
     */
    private void addBannerVideos(MainHomeResponse.ResultData resultData, LinkedList<VisibilityTracker> bufferedItems) {
        // Banner videos become one BannerListItem with position value 2 at index 0 of the batch,
        // so on each page that returns banners they come before that page's rows; a null or empty
        // list adds nothing.
        if(null != resultData.bannerVideos) {
            if(false == resultData.bannerVideos.isEmpty()) {

                BannerListItem item = new BannerListItem(resultData.bannerVideos);
                item.setPosition(2);
                bufferedItems.add(0, item);
            }
        }
    }

    /**
     *  서브 베너 모듈 합침.<br>
     *  규칙 : ModuleIndex 번째에 삽입 함.
     *
     * @param modules
     * @param bufferedItems
     */
    private void addBannerModules(HomeModules modules, LinkedList<VisibilityTracker> bufferedItems) {
        // Inserts each banner module before the main video item (position value 1) whose count
        // among such items equals the module's moduleIndex; items with other position values are
        // skipped in the count. Example: with [banner, v, v, v] and moduleIndex 2, the module
        // lands at index 3, before the third v. If moduleIndex is not below the number of main
        // videos, the module is not inserted.
        if(null != modules) {
            if(null != modules.moduleBannerList) {
                for(int i=0; i<modules.moduleBannerList.size(); i++) {

                    ModuleBannerList mbl = modules.moduleBannerList.get(i);
                    if(null != mbl) {
                        AnotherItem item = new AnotherItem(mbl);
                        item.setPosition(0);

                        int existTotal = 0;
                        for(int j=0; j<bufferedItems.size(); j++) {

                            if(1 == bufferedItems.get(j).getPosition()) {       // main

                                if(mbl.moduleIndex == existTotal) {
                                    bufferedItems.add(j, item);			// Module Index 위치에 삽입
                                    break;
                                }

                                existTotal++;		// item exist total number
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * search sub module 합침.<br>
     * 규칙 : ModuleIndex 번째에 삽입 함.
     *
     * @param modules
     * @param bufferedItems
     */
    private void addSearchModules(HomeModules modules, LinkedList<VisibilityTracker> bufferedItems) {
        // Uses the same counting insertion as the banner module helper, with position value 4 for
        // each new item.
        if(null != modules) {
            if(null != modules.moduleSearchList) {
                for(int i=0; i<modules.moduleSearchList.size(); i++) {

                    ModuleSearchList info = modules.moduleSearchList.get(i);
                    if(null != info) {
                        AnotherItem item = new AnotherItem(info);
                        item.setPosition(4);

                        int existTotal = 0;

                        for(int j=0; j<bufferedItems.size(); j++) {

                            if(1 == bufferedItems.get(j).getPosition()) {       // main

                                if(info.moduleIndex == existTotal) {
                                    bufferedItems.add(j, item);
                                    break;
                                }

                                existTotal++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * creator sub module 합침.<br>
     * 규칙 : ModuleIndex 번째에 삽입 함.
     *
     * @param modules
     * @param bufferedItems
     */
    private void addCreatorModules(HomeModules modules, LinkedList<VisibilityTracker> bufferedItems) {
        // Uses the same counting insertion as the banner module helper, with position value 3 for
        // each new item.
        if(null != modules) {
            if(null != modules.moduleCreatorList) {
                for(int i=0; i<modules.moduleCreatorList.size(); i++) {

                    ModuleCreatorList info = modules.moduleCreatorList.get(i);
                    if(null != info) {
                        AnotherItem item = new AnotherItem(info);
                        item.setPosition(3);

                        int existTotal = 0;

                        for(int j=0; j<bufferedItems.size(); j++) {

                            if(1 == bufferedItems.get(j).getPosition()) {       // main

                                if(info.moduleIndex == existTotal) {
                                    bufferedItems.add(j, item);
                                    break;
                                }

                                existTotal++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * video sub module 합침.<br>
     * 규칙 : ModuleIndex 번째에 삽입 함.
     *
     * @param modules
     * @param bufferedItems
     */
    private void addVideoModules(HomeModules modules, LinkedList<VisibilityTracker> bufferedItems) {
        // Uses the same counting insertion as the banner module helper, with position value 5 for
        // each new item.
        if(null != modules) {
            if(null != modules.moduleVideoList) {

                if(null != modules.moduleVideoList) {
                    for(int i=0; i<modules.moduleVideoList.size(); i++) {

                        ModuleVideoList info = modules.moduleVideoList.get(i);
                        if(null != info) {
                            AnotherItem item = new AnotherItem(info);
                            item.setPosition(5);

                            int existTotal = 0;

                            for(int j=0; j<bufferedItems.size(); j++) {

                                if(1 == bufferedItems.get(j).getPosition()) {       // main

                                    if(info.moduleIndex == existTotal) {
                                        bufferedItems.add(j, item);
                                        break;
                                    }

                                    existTotal++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * main video 합침.<br>
     * 규칙 : 목록 끝에 추가 함.
     *
     * @param mainVideos
     * @param bufferedItems
     */
    private void addMainVideos(HomeMainVideos mainVideos, LinkedList<VisibilityTracker> bufferedItems) {
        // Records this response's paging info, then appends one HomeVideoItem with position value
        // 1 per video, in list order. A null mainVideos adds nothing and leaves pagingInfo at its
        // previous value.
        if(null != mainVideos) {
            pagingInfo = mainVideos.pagingInfo;

            // main
            if(null != mainVideos.mainVideoList) {

                for(int i=0; i<mainVideos.mainVideoList.size(); i++) {
                    Video video = mainVideos.mainVideoList.get(i);

                    HomeVideoItem item = new HomeVideoItem(video);
                    item.setPosition(1);

                    bufferedItems.add(item);
                }
            }
        }
    }

    /**
     * modules 합침.<br>
     * 규칙 : ModuleIndex 번째에 삽입 함.
     *
     * @param modules
     * @param bufferedItems
     */
    private void addModules(HomeModules modules, LinkedList<VisibilityTracker> bufferedItems) {
        // Collects all four module lists into one list, sorts it by moduleIndex, and inserts each
        // module directly at that index of the batch, counting every item already there, including
        // modules inserted earlier.
        if(null != modules) {
            ArrayList<com.norremex.android.parser.Module> bufferedModules = new ArrayList<com.norremex.android.parser.Module>();

            // 비디오 모듈
            if(null != modules.moduleVideoList) {
                // The addAll order sets the order of ties: Collections.sort is stable, so modules
                // with equal moduleIndex stay in the order video, creator, banner, search.
                bufferedModules.addAll(modules.moduleVideoList);
            }

            // 크리에이터 모듈
            if(null != modules.moduleCreatorList) {
                bufferedModules.addAll(modules.moduleCreatorList);
            }

            // 배너
            if(null != modules.moduleBannerList) {
                bufferedModules.addAll(modules.moduleBannerList);
            }

            // 검색 모듈
            if(null != modules.moduleSearchList) {
                bufferedModules.addAll(modules.moduleSearchList);
            }

            //sort comparator
            Comparator<com.norremex.android.parser.Module> comparator = new Comparator<com.norremex.android.parser.Module>() {

                @Override
                public int compare(com.norremex.android.parser.Module m1, com.norremex.android.parser.Module m2) {
                    // Returns -1, 0 or 1 by moduleIndex alone, so equal indexes compare as 0.
                    int iReturn = 0;

                    if(m1.moduleIndex < m2.moduleIndex) {
                        iReturn = -1;
                    }
                    else if(m1.moduleIndex > m2.moduleIndex) {
                        iReturn = 1;
                    }

                    return  iReturn;
                }
            };

            if(false == bufferedModules.isEmpty()) {
                try {
                    // Ascending order makes each index refer to the final list. Example: with 5
                    // videos and modules at 1 and 3, the first goes to index 1 and the second to
                    // index 3, after one shifted video. For equal indexes the later insert lands
                    // in front, so a creator module at 2 ends up before a video module at 2.
                    Collections.sort(bufferedModules, comparator);		// module index 로 비교하여 sorting 함
                    for(int i=0; i<bufferedModules.size(); i++) {
                        com.norremex.android.parser.Module mInfo = bufferedModules.get(i);

                        /* 모듈 별 처리 하기 */
                        if(mInfo instanceof ModuleVideoList) {
                            AnotherItem item = new AnotherItem(mInfo);
                            item.setPosition(5);

                            // LinkedList.add throws IndexOutOfBoundsException when moduleIndex is
                            // negative or larger than the batch size; the catch below then stops
                            // insertion of this module and all later ones, while modules already
                            // inserted stay.
                            bufferedItems.add(mInfo.moduleIndex, item);
                        }
                        else if(mInfo instanceof ModuleCreatorList) {
                            AnotherItem item = new AnotherItem(mInfo);
                            item.setPosition(3);

                            bufferedItems.add(mInfo.moduleIndex, item);
                        }
                        else if(mInfo instanceof ModuleBannerList) {
                            AnotherItem item = new AnotherItem(mInfo);
                            item.setPosition(0);

                            bufferedItems.add(mInfo.moduleIndex, item);
                        }
                        else if(mInfo instanceof ModuleSearchList) {
                            AnotherItem item = new AnotherItem(mInfo);
                            item.setPosition(4);

                            bufferedItems.add(mInfo.moduleIndex, item);
                        }
                    }
                } catch(Exception e) {
                    // The exception is only printed; the batch still reaches showItems with
                    // whatever was inserted before it.
                    e.printStackTrace();
                }
            }
        }
    }

}
