/*
 * Loads the list of video categories from the server, builds one scrollable tab and one ViewPager
 * page per category, and fills each page with a paged RecyclerView of videos. Control runs from
 * onActivityCreated to bindViews and loadCategories, whose success calls setupTabs to create the
 * CategoryPagerAdapter; each instantiated page calls loadVideos for its first page, and that
 * response either builds the page's list through setupRecyclerView or, on a swipe refresh, makes
 * the pager rebuild the current page. Scrolling to the end calls loadVideoPage, which appends the
 * next page using the token saved in nextPageInfos. The maps videosByCategory, nextPageInfos and
 * adapters are shared by all pages, a trailing Video("P") marks a progress row, and needsRefresh
 * decides whether a first-page load shows the blocking loading dialog.
 */
package com.norremex.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.analytics.AnalyticsEvents;
import com.norremex.android.list.listener.EndlessScrollListener;
import com.norremex.android.list.video2.VideoListAdapter;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.CategoryInfo;
import com.norremex.android.parser.CategoryResponse;
import com.norremex.android.parser.CategoryVideoResponse;
import com.norremex.android.parser.NextPageInfo;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.CustomSwipeRefreshLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;
import com.norremex.android.vplayer.VideoDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryFragment extends Fragment {


    /**
     * Id of the category whose tab is selected first, read from the arguments; setupTabs parses it
     * as a long, and null or empty keeps the first tab.
     */
    private String categoryId = "";
    /**
     * Static, so it is shared by every instance of this fragment; bindViews resets it,
     * onTabSelected updates it, and item clicks read it to name the play event.
     */
    private static int selectedTab = 0;

    private Context context;

    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private ComponentNetworkErrLayout networkErrorView; // 탭아래 네트워크 끊김 화면
    /**
     * Reassigned by each instantiateItem call, so it holds the error view of the most recently
     * created page; loadVideos looks up its own page's error view instead.
     */
    private ComponentNetworkErrLayout pagerNetworkErrorView; // 미디어안의 네트워크 끊김 화면
    /**
     * This field, recyclerView, layoutManager and scrollListener are overwritten by every
     * setupRecyclerView call, so they refer to the page set up last, not necessarily the visible
     * one.
     */
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private EndlessScrollListener scrollListener;

    private final String tag = getClass().getSimpleName(); // Tag
    private ArrayList<Video> videos = new ArrayList<Video>();
    /**
     * Created lazily by loadCategories or loadVideos; submitPick only shows it when it already
     * exists.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Sent with every video request and also the list length at which a "P" progress row is
     * appended.
     */
    private int pageSize = 20;
    /**
     * Written from onLoadMore; the request itself pages by token, not by this number.
     */
    private int page = 1;
    private boolean initialLoad = true;

    /**
     * Keyed by pager position, not by category id; filled in setupRecyclerView and looked up by
     * loadVideoPage with the same position.
     */
    private HashMap<Integer, VideoListAdapter> adapters = new HashMap<>(); // 카테고리 모음집
    /**
     * Keyed by the String form of videoCategoryId; a list may end with a "P" placeholder row.
     */
    private HashMap<String, ArrayList<Video>> videosByCategory = new HashMap<>(); // 카테고리별 비디오 모음집
    /**
     * Token for the next request per category; a missing entry makes loadVideoPage send an empty
     * token.
     */
    private HashMap<String, NextPageInfo> nextPageInfos = new HashMap<>(); // 다음 페이지 정보
    /**
     * Stays null until loadCategories succeeds; index i is tab i and pager page i.
     */
    private ArrayList<CategoryInfo> categories = null; // 네트워크로 불러온 카테고리
    private CategoryPagerAdapter pagerAdapter;

    // 새로고침을 할 필요가 있는가?
    private boolean needsRefresh = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up later in bindViews, once getView() returns
        // this view.
        return inflater.inflate(R.layout.fragment_now, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigned first because every later step uses it for inflation, colors and requests.
        context = getActivity();

        // arguments 가 있으면
        if (getArguments() != null) {
            // May be null when the key is absent; setupTabs checks for null before parsing it.
            categoryId = getArguments().getString("categoryId");
        }

        // init view
        bindViews();

        // load categories
        loadCategories();
    }

    /**
     * Must run before loadCategories, which registers its retry listener on networkErrorView.
     */
    private void bindViews() {

        // Needed because the static value would otherwise carry over from an earlier instance.
        selectedTab = 0; // intialize

        // assign views
        appBarLayout = (AppBarLayout) getView().findViewById(R.id.now_app_bar_area);
        tabLayout = (TabLayout) getView().findViewById(R.id.now_tab_bar);
        networkErrorView = (ComponentNetworkErrLayout) getView().findViewById(R.id.now_network_error_view);
        viewPager = (ViewPager) getView().findViewById(R.id.now_list_view_pager);

    }

    /**
     * 탭 세팅
     */
    private void setupTabs() {

        // The tab area is shown only once categories have arrived.
        appBarLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Swiping the pager moves the tab selection to the matching tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The page count is fixed here; the adapter reads category data from the outer categories
        // list by position.
        pagerAdapter = new CategoryPagerAdapter(context, categories.size());
        // Keeps two pages on each side of the current one; onTabSelected also uses this limit to
        // decide whether a jump needs the loading dialog.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        for (int i = 0; i < categories.size(); i++) {

            // One custom tab view per category, added in list order so tab, page and list index
            // stay equal.
            View tabView = LayoutInflater.from(context).inflate(R.layout.category_custom_tab_layout, null);

            // if parent category
            if (categories.get(i).parentCategoryId <= -1) {

                // Parent tabs (parentCategoryId of -1 or less) after the first show a divider; the
                // first tab starts in the selected color because it is selected at start.
                if (i > 0) {
                    ((RelativeLayout) tabView.findViewById(R.id.category_tab_divider)).setVisibility(View.VISIBLE);

                } else {
                    ((TextView) tabView.findViewById(R.id.category_tab_text)).setTextColor(ContextCompat.getColor(context, R.color.color_color09));
                }

                ((TextView) tabView.findViewById(R.id.category_tab_text)).setText(categories.get(i).videoCategoryName.toUpperCase());

                // A parent directly followed by its own child gets the "all" title string
                // appended, e.g. [A(id 5, parent -1), B(parent 5)] labels A's tab "A " plus that
                // string; this relies on children being listed right after their parent.
                if (i < categories.size() - 1 && categories.get(i).videoCategoryId == categories.get(i + 1).parentCategoryId) {
                    ((TextView) tabView.findViewById(R.id.category_tab_text)).setText(categories.get(i).videoCategoryName.toUpperCase() + " " + context.getString(R.string.category_parent_title_all) );
                }


                ((TextView) tabView.findViewById(R.id.category_tab_text)).setTypeface(null, Typeface.BOLD);


            } else { // if child category
                ((TextView) tabView.findViewById(R.id.category_tab_text)).setText(categories.get(i).videoCategoryName.toUpperCase());
            }

            // Tab position equals the index in categories, which the listener below relies on.
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // A jump further than the offscreen limit lands on a page that was likely
                // destroyed and will be rebuilt, so the next loadVideos shows the dialog. E.g.
                // from page 0 to tab 4: 4 - 0 = 4 > 2 sets needsRefresh true; to tab 2: 2 > 2 is
                // false.
                int cp = viewPager.getCurrentItem();
                int np = tab.getPosition();

                // 새로고침 필요 판단
                if (cp > np) {
                    if (cp - np > viewPager.getOffscreenPageLimit()) {
                        needsRefresh = true;
                    } else {
                        needsRefresh = false;
                    }
                } else { // 다음 페이지
                    if (np - cp > viewPager.getOffscreenPageLimit()) {
                        needsRefresh = true;
                    } else {
                        needsRefresh = false;
                    }
                }

                ((TextView) tab.getCustomView().findViewById(R.id.category_tab_text)).setTextColor(ContextCompat.getColor(context, R.color.color_color09));

                AnalyticsEvents.logCreateCategory(categories.get(tab.getPosition()).videoCategoryName);

                // Event label is "category_" plus the lowercased name, and "beauty" gets "All"
                // appended, e.g. "Beauty" gives "category_beautyAll".
                String fbLogNamed = "category_" + categories.get(tab.getPosition()).videoCategoryName.toLowerCase();

                if (categories.get(tab.getPosition()).videoCategoryName.toLowerCase().equals("beauty")) {
                    fbLogNamed = fbLogNamed + "All";
                }

                AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "category", "page_view", fbLogNamed);

                // Keeps the pager in step when the tab is picked by tapping rather than by
                // swiping.
                viewPager.setCurrentItem(tab.getPosition());

                // Item clicks read this to name the play event, whichever page was clicked.
                selectedTab = tab.getPosition(); // current selected

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(R.id.category_tab_text)).setTextColor(ContextCompat.getColor(context, R.color.color_color06));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Selects the first category whose id equals the parsed argument; if none matches,
        // position stays 0. The argument must be numeric for Long.parseLong.
        if (categoryId != null && !"".equalsIgnoreCase(categoryId) && categories != null && categories.size() > 0) {

            int position = 0;

            for (int j = 0; j < categories.size(); j++) {

                if (categories.get(j).videoCategoryId == Long.parseLong(categoryId)) {
                    position = j;
                    break;
                }
            }

            ((TextView) tabLayout.getTabAt(position).getCustomView().findViewById(R.id.category_tab_text)).setTextColor(ContextCompat.getColor(context, R.color.color_color09));
            // Moving the pager selects the matching tab through the page change listener added
            // above.
            viewPager.setCurrentItem(position);

        }
    }

    /**
     * 비디오 리스트 세팅
     */
    private void setupRecyclerView(View pageView, int position) {

        // Shadows the field; this is the key into videosByCategory and nextPageInfos for this
        // page.
        final String categoryId = String.valueOf(categories.get(position).videoCategoryId);
        // Captured so the scroll listener loads into and refreshes the adapter for this page.
        final int adapterCount = position; // 어댑터 식별용

        swipeRefreshLayout = (CustomSwipeRefreshLayout) pageView.findViewById(R.id.now_pull_to_refresh); // Refresh Layout.
        recyclerView = (RecyclerView) pageView.findViewById(R.id.now_list); // RecyclerView.
        // Built on the list currently stored for this category; loadVideoPage appends to that
        // stored list in place, while loadVideos stores a new list object, and a swipe refresh
        // gets a new adapter through the pager rebuild.
        final VideoListAdapter videoListAdapter = new VideoListAdapter(context, videosByCategory.get(categoryId));
        adapters.put(adapterCount, videoListAdapter);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoListAdapter);

        // When the end of the list is reached, the page number is saved and the next page is
        // requested with this page's token.
        scrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onLoadMore(int page) {
                // Stores the page number from the listener; loadVideoPage does not use it.
                CategoryFragment.this.page = page;

                loadVideoPage(categoryId, adapterCount);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        videoListAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked item's index is read from the view's tag under key -1.
                int position = (int) v.getTag(-1);

                if (v.getId() == R.id.list_instant_video_profile_img || v.getId() == R.id.list_instant_video_profile_name) {
                    // Tapping the profile image or name opens that uploader's page.
                    PublicFunction.openOthersPage(getActivity(), videosByCategory.get(categoryId).get(position).user.uno);
                } else if (v.getId() == R.id.list_instant_video_more_btn_frame) {

                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.now_list_menu, popup.getMenu());

                    // The first menu item is shown only to logged-in users; the second is always
                    // shown.
                    if (!LoginInfo.getInstance().isLoggedIn()) {
                        popup.getMenu().getItem(0).setVisible(false);
                    } else {
                        popup.getMenu().getItem(0).setVisible(true);
                    }

                    popup.getMenu().getItem(1).setVisible(true);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            CommonUtils.logDebug(tag, "item : " + item.getTitle());
                            switch (item.getItemId()) {
                                case R.id.now_item_menu_share:
                                    // The share entry only shows an alert with the service_end
                                    // string and an OK button that dismisses it.
                                    String message = getResources().getString(R.string.service_end);
                                    DialogHelper.showAlert(context, getString(R.string.alert_title), message, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    break;

                                case R.id.now_item_menu_pick:
                                    // Picking is refused with an alert when the video's uploader
                                    // equals the logged-in user (case-insensitive); otherwise
                                    // submitPick sends the request.
                                    Video video = videosByCategory.get(categoryId).get(position);

                                    if (video != null) {
                                        if(LoginInfo.getInstance().uno.equalsIgnoreCase(video.user.uno)) {
                                            DialogHelper.showAlert(context, "", getString(R.string.detail_comment_my_not_pick), "", null);
                                        } else {
                                            String videoId = String.valueOf(video.videoId);
                                            submitPick(videoId);
                                        }
                                    }
                                    break;
                            }
                            // Returns true for every menu item so the click counts as handled.
                            return true;
                        }
                    });

                    popup.show();
                } else {
                    // Any other click plays the video only when its status is exactly
                    // "COMPLETE_TRANSCODING"; other statuses do nothing.
                    if (videosByCategory.get(categoryId).get(position).videoStatus != null
                            && "COMPLETE_TRANSCODING".equals(videosByCategory.get(categoryId).get(position).videoStatus)) {
                        PublicFunction.openVideoRelation(getActivity(), videosByCategory.get(categoryId).get(position).videoId, -1, VideoDetailActivity.PlaybackSection.Now);
                        // Resets the endless-scroll state of the listener set up last.
                        scrollListener.reset(0, true);

                        // logEvent
                        String fbLogNamed = "category_" + categories.get(selectedTab).videoCategoryName.toLowerCase();

                        if (categories.get(selectedTab).videoCategoryName.toLowerCase().equals("beauty")) {
                            fbLogNamed = fbLogNamed + "All";
                        }

                        fbLogNamed = fbLogNamed + "_play";

                        AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "category", "page_view", fbLogNamed);
                    }
                }
            }
        });

        // 스와이프 새로고침 리스너
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 리로드 플래그
                needsRefresh = false;
                // The spinner shows progress, so needsRefresh is cleared to keep the blocking
                // dialog hidden; refresh=true makes the response rebuild the current page through
                // pagerAdapter.notifyDataSetChanged.
                scrollListener.reset(0, true);
                loadVideos(categoryId, true, pageView);
            }
        });
    }

    /**
     * Pick 저장 요청.
     */
    private void submitPick(final String videoId) {
        // The dialog already exists here because loadCategories always creates it.
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        // Posts the current user's uno and the video id to the pick endpoint.
        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.addParam("uno", LoginInfo.getInstance().uno);
        httpRequest.addParam("videoId", videoId);

        String url = "https://api.service.example/api/v1/pick/save";

        httpRequest.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                CommonUtils.logDebug(tag, "onSucess : " + responseString);

                // An unparseable response shows nothing; a success shows a toast and sends an
                // analytics event, code "5013" gets its own message string, and any other code
                // shows the server's message.
                BaseResponse response = VGsonParser.parse(responseString, BaseResponse.class);
                if (response != null) {
                    if (VGsonParser.checkResult(response)) {
                        ToastUtil.showToast(context, context.getString(R.string.category_pick_success_message));
                        AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "detail", "button_press", "pick_on");
                    } else if(response.code.equalsIgnoreCase("5013")) {
                        ToastUtil.showToast(context, context.getString(R.string.category_pick_overlap_error_message));
                    } else {
                        ToastUtil.showToast(context, response.message);
                    }
                }
            }

            @Override
            public void onError(String responseString) {
                super.onError(responseString);

                // A failed request only dismisses the dialog and logs; the user sees no message.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                CommonUtils.logDebug(tag, "onFailure : " + responseString);
            }
        });
    }

    /**
     * 영상 페이지 호출
     */
    private void loadVideoPage(final String categoryId, final int position) {
        // Requests the next page for one category; the token comes from nextPageInfos, or is empty
        // when none is stored.
        final HttpRequest httpRequest = new HttpRequest(getActivity());

        httpRequest.addParam("videoCategoryId", categoryId);
        httpRequest.addParam("pageSize", String.valueOf(pageSize));
        if (nextPageInfos.get(categoryId) == null) {
            httpRequest.addParam("pageToken", "");
        } else {
            httpRequest.addParam("pageToken", nextPageInfos.get(categoryId).pageToken);
        }

        String url = "https://api.service.example/api/v2/category/videos";

        // 네트워크 에러 리스너 걸기.
        networkErrorView.setOnClickRefreshListener(new View.OnClickListener() {
            // Points the tab-level error view's retry at this page load, replacing the category
            // retry that loadCategories set.
            @Override
            public void onClick(View v) {
                loadVideoPage(categoryId, position);
            }
        });

        httpRequest.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String responseString) {

                CategoryVideoResponse response = VGsonParser.parse(responseString, CategoryVideoResponse.class);
                if (response != null) {
                    if (VGsonParser.checkResult(response)) {

                        // 더 이상 데이터가 없으면 프로그래스 항목만 제거
                        if (response.resultData.categoryVideos == null || response.resultData.categoryVideos.size() == 0) {
                            // An empty page removes only a trailing "P" progress placeholder and
                            // leaves nextPageInfos as it was.
                            ArrayList<Video> categoryVideos = videosByCategory.get(categoryId);
                            if (categoryVideos != null && !categoryVideos.isEmpty()
                                    && "P".equalsIgnoreCase(categoryVideos.get(categoryVideos.size() - 1).pickVideoYn)) {
                                categoryVideos.remove(categoryVideos.size() - 1);
                            }

                            // Returning here also skips hiding the error view and the base
                            // onSuccess call below.
                            adapters.get(position).notifyDataSetChanged();
                            return;
                        }

                        // A non-empty page replaces the stored token so the following request
                        // continues from it.
                        if (nextPageInfos.get(categoryId) != null) {
                            nextPageInfos.remove(categoryId);
                        }

                        nextPageInfos.put(categoryId, response.resultData.nextPageInfo);

                        if (videosByCategory.get(categoryId) != null && !videosByCategory.get(categoryId).isEmpty()) {
                            // Removes the current last row before appending, expected to be the
                            // "P" row added by the previous load.
                            videosByCategory.get(categoryId).remove(videosByCategory.get(categoryId).size() - 1);
                        }

                        for (int j = 0; j < response.resultData.categoryVideos.size(); j++) {
                            // Appends into the same list object, so the existing adapter sees the
                            // new rows after notifyDataSetChanged.
                            videosByCategory.get(categoryId).add(response.resultData.categoryVideos.get(j));
                        }

                        // 페이지 한개의 갯수가 페이지 사이즈 이상일때만 프로그래스바 한개 추가
                        if (videosByCategory.get(categoryId).size() >= pageSize) {
                            // The check uses the whole list length, not this page's count: with 20
                            // rows kept and 5 added, 25 >= 20 appends a new "P" row.
                            Video video = new Video("P");
                            videosByCategory.get(categoryId).add(video);
                        }

                        adapters.get(position).notifyDataSetChanged();
                    } else {
                        // Shows the server message with the result code appended directly.
                        ToastUtil.showToast(getActivity(), response.message + response.code);
                    }
                }

                // Runs for every successful HTTP response, including ones whose result check
                // failed.
                networkErrorView.setVisibility(View.GONE);
                super.onSuccess(responseString);
            }

            @Override
            public void onError(String responseString) {

                // The tab-level error view's retry, set above, repeats this same page request.
                networkErrorView.setVisibility(View.VISIBLE);
                super.onError(responseString);
            }
        });
    }

    // 비디오 리스트 가져오기
    private void loadVideos(final String categoryId, final boolean refresh, final View pageView) {
        // Always asks for the first page, with an empty token and the usual page size.
        HttpRequest httpRequest = new HttpRequest(getActivity());

        httpRequest.addParam("videoCategoryId", categoryId);
        httpRequest.addParam("pageSize", String.valueOf(pageSize));  // 페이지 사이즈
        httpRequest.addParam("pageToken", ""); // 토큰 첫페이지

        String url = "https://api.service.example/api/v2/category/videos";

        // The blocking dialog appears only for loads not started by swipe refresh and only when
        // needsRefresh is set; swipe refresh relies on its own spinner.
        if (!refresh && needsRefresh) {
            // loadingDialog init
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }

            loadingDialog.show();
        }

        // Each page has its own error view, looked up from the page view passed in rather than
        // from the shared field.
        final ComponentNetworkErrLayout pagerNetworkErrorView = (ComponentNetworkErrLayout) pageView.findViewById(R.id.now_viewpager_network_error_view);

        // 네트워크 에러 리스너 걸기
        pagerNetworkErrorView.setOnClickRefreshListener(new View.OnClickListener() {
            // Retrying sets needsRefresh so the blocking dialog shows during the retry.
            @Override
            public void onClick(View v) {
                needsRefresh = true;
                loadVideos(categoryId, refresh, pageView);
            }
        });

        final boolean refreshCopy = refresh;

        httpRequest.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String s) {

                CategoryVideoResponse response = VGsonParser.parse(s, CategoryVideoResponse.class);

                if (response != null) {
                    if (VGsonParser.checkResult(response)) {
                        // A non-empty result replaces the stored list; an empty one keeps the
                        // previous list untouched.
                        if (response.resultData.categoryVideos != null && !response.resultData.categoryVideos.isEmpty()) {
                            // 차있는 video 리스트 없애고 다시 인서트
                            if (videosByCategory.get(categoryId) != null) {
                                if (!videosByCategory.get(categoryId).isEmpty()) {
                                    videosByCategory.remove(categoryId);
                                }
                            }

                            // 페이지 사이즈 이상일때만 프로그래스바 한개 추가
                            if (response.resultData.categoryVideos.size() >= pageSize) {
                                // A full first page gets a trailing "P" row, e.g. 20 videos stored
                                // as 21 rows.
                                Video video = new Video("P");
                                response.resultData.categoryVideos.add(video);
                            }

                            videosByCategory.put(categoryId, response.resultData.categoryVideos);
                        } else {
                            CommonUtils.logDebug("데이터 없는데?", "데이터 없어!!");
                        }

                        // The token is replaced only when the server sends one; otherwise the
                        // previous token stays.
                        if (response.resultData.nextPageInfo != null) {
                            if (nextPageInfos.get(categoryId) != null) {
                                nextPageInfos.remove(categoryId);
                            }

                            nextPageInfos.put(categoryId, response.resultData.nextPageInfo);
                        }

                        // 아답터 새로고침 작업
                        if (refreshCopy) {
                            // getItemPosition returns POSITION_NONE for the current page, so the
                            // pager destroys and re-creates it; instantiateItem then calls
                            // loadVideos again with refresh false, which builds a fresh list and
                            // adapter.
                            pagerAdapter.notifyDataSetChanged();
                        } else {
                            // The page index comes from the tag set in instantiateItem.
                            setupRecyclerView(pageView, (int) pageView.getTag(-1));
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), response.message + response.code);
                    }
                }

                // needsRefresh is cleared only here and in onError, so later loads skip the dialog
                // until a long tab jump or a retry sets it again.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    needsRefresh = false;
                }

                if (swipeRefreshLayout != null) {
                    // Stops the spinner on the refresh layout of the page set up last.
                    swipeRefreshLayout.setRefreshing(false);
                }

                pagerNetworkErrorView.setVisibility(View.GONE);
                super.onSuccess(s);
            }

            @Override
            public void onError(String s) {
                // 네트워크 에러뷰 활성
                pagerNetworkErrorView.setVisibility(View.VISIBLE);

                // Same cleanup as the success path, so a failure also ends the dialog and the
                // spinner.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    needsRefresh = false;
                }

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                super.onError(s);
            }
        });
    }


    // 카테고리 가져오기.
    private void loadCategories() {

        // Always shows the dialog, creating it first if needed, which later loads rely on.
        HttpRequest httpRequest = new HttpRequest(getActivity());

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        // request 할때 로딩뷰 ON
        loadingDialog.show();

        String url = "https://api.service.example/api/v2/category/all";

        // 네트워크 에러 리스너 걸기.
        networkErrorView.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });

        httpRequest.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                CategoryResponse response = VGsonParser.parse(s, CategoryResponse.class);
                if (response != null) {
                    // A result that fails the check builds no tabs and shows no message; the
                    // dialog is still dismissed and the error view hidden.
                    if (VGsonParser.checkResult(response)) {

                        // 카테고리 할당
                        if (response.resultData.categories != null && !response.resultData.categories.isEmpty()) {
                            categories = response.resultData.categories;
                        } else {
                            // An empty or missing list still calls setupTabs, which then builds
                            // zero tabs and pages.
                            categories = new ArrayList<>();
                        }

                        setupTabs();
                    }
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                networkErrorView.setVisibility(View.GONE);

                super.onSuccess(s);
            }

            @Override
            public void onError(String s) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                networkErrorView.setVisibility(View.VISIBLE);
                super.onError(s);
            }
        });
    }

    // 카테고리 뷰페이지 어답터
    public class CategoryPagerAdapter extends PagerAdapter {

        /**
         * Holds the page count given at construction; page contents come from the outer categories
         * list by position.
         */
        private Context context;
        private LayoutInflater inflater;
        private int position = 0;

        private int categoryCount;

        public CategoryPagerAdapter(Context context, int cats) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            categoryCount = cats;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CommonUtils.logDebug("포지션 : ", String.valueOf(position));

            // The position indexes the outer categories list, matching the tab order.
            final String categoryId = String.valueOf(categories.get(position).videoCategoryId);

            View view = inflater.inflate(R.layout.view_pager_now_page, null);
            // Stores the page index under tag key -1, read back by loadVideos for
            // setupRecyclerView and by getItemPosition.
            view.setTag(-1, position);

            // 비디오 페이져안의 네트워크 에러뷰
            pagerNetworkErrorView = (ComponentNetworkErrLayout) view.findViewById(R.id.now_viewpager_network_error_view);

            // Starts the first-page request; the list itself is built when the response arrives.
            loadVideos(categoryId, false, view);

            // Inserted at index 0 of the pager's children.
            container.addView(view, 0);

            return view;
        }

        @Override
        public int getCount() {
            return categoryCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {

            // Only the visible page reports POSITION_NONE, so notifyDataSetChanged rebuilds that
            // page alone and keeps its neighbors.
            if (((Integer) ((View) object).getTag(-1)) == viewPager.getCurrentItem()) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }
    }

}
