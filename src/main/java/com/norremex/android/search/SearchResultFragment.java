/*
 * Runs a keyword video search and shows the results, paging further results in as the list
 * scrolls. The keyword and sort option come from the fragment arguments. requestSearch sends them
 * with the paging values to the search API. The first successful page builds the list and its
 * header, and later pages are appended to the same result object. The shared pageNumber decides
 * which of these happens and advances only after a successful response. When the first page is
 * empty, the translated words are laid out as wrapped rows of tappable labels instead. Word taps
 * and sort-button taps hand the new keyword or option to SearchResultActivity.search, which runs
 * the new search.
 */
package com.norremex.android.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.list.decoration.SearchHeaderAdapter;
import com.norremex.android.list.decoration.SearchResultAdapter;
import com.norremex.android.list.decoration.SpacingItemDecoration;
import com.norremex.android.list.listener.EndlessScrollListener;
import com.norremex.android.parser.SearchResultInfo;
import com.norremex.android.parser.SearchResultResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.provider.SearchProvider;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.DisplayUtil;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.vplayer.VideoDetailActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 검색 결과 화면을 구성하는 fragment Class
 */
public class SearchResultFragment extends Fragment implements View.OnClickListener {
    /**
     * Built from the runtime class name, so a subclass logs under its own name.
     */
    private final String logTag = getClass().getSimpleName();

    public static final String ARG_KEYWORD = "keyword";         // 검색 키워드 Argument
    public static final String ARG_OPTION = "option";           // 정렬옵션 Argument
    /**
     * The values "score" and "recent" are sent verbatim as the "of" request parameter.
     * loadArguments turns any other option value into score.
     */
    public static final String ARG_SCORE = "score";                 // 정렬옵션의 정확도 순
    public static final String ARG_RECENT = "recent";               // 정렬옵션의 최신 순

    private Context context;
    private String keyword;                                     // 검색 키워드
    /**
     * After loadArguments this holds exactly ARG_SCORE or ARG_RECENT; only the sort buttons in
     * onClick change it afterwards.
     */
    private String sortOption = ARG_SCORE;                  // 현재 설정된 정렬옵션
    /**
     * Page to request next. While it is 1, the next successful response rebuilds the whole screen;
     * above 1, results are appended. A failed or rejected response leaves it unchanged, so a retry
     * asks for the same page.
     */
    private int pageNumber = 1;                                   // 검색 셋팅
    /**
     * Sent as "pagesize" and also compared with the number of videos returned: fewer than 10 in a
     * page means it was the last page, and the list's progress row is switched off.
     */
    private int pageSize = 10;

    private ComponentNetworkErrLayout networkErrorLayout;       // 네트워크 오류 화면
    /**
     * Created lazily on the first request and reused for every later one.
     */
    private LoadingDialog loadingView;                                // 로딩 화면

    private LinearLayoutManager layoutManager;                  // 일반비디오 LayoutManager
    /**
     * Fires requestSearch(false) when the list nears its end, so extra pages load without the
     * blocking dialog.
     */
    private EndlessScrollListener scrollListener;               // 동영상 list 확장 listener

    private LinearLayout listArea;                              // 검색 결과 화면 영역
    private LinearLayout noneArea;                              // 검색 결과 없음 화면 영역

    // 검색 관련
    private SearchResultAdapter resultAdapter;                             // 검색 결과 recycler
    private RecyclerView recyclerView;
    /**
     * Replaced by the first page's data. Later pages add their videos into its searchVideoInfo
     * list, which the adapter was built from, so a refresh shows them.
     */
    private SearchResultInfo resultInfo;                        // 검색 결과 정보
    private SearchHeaderAdapter corpVideoAdapter;                       // 제휴 동영상 list adapter
    private RecyclerView headerRecycler;

    // 검색어 관련
    private LinearLayout moreLanguageWrapper;                   // '더 많은 언어'에 관한 화면 wrapper
    /**
     * Three fixed slots, so the header shows at most three translated words.
     */
    private TextView[] languageTexts = new TextView[3];         // 다른 언어의 단어
    private TextView accuracyText;                              // 정렬옵션의 정확도 순 설정버튼
    private TextView recentText;                                // 정렬옵션의 최신 순 설정버튼

    private LinearLayout headerRecyclerArea;
    private TextView moreLanguageTxt;

    private TextView unusedTextW;
    private TextView unusedTextX;
    private TextView unusedTextY;

    /**
     * Stays null until the first initHeader call, which inflates it once and caches its child
     * views.
     */
    private View headerView = null;                             // 버튼 및 단어목록을 담는 view

    /**
     * 기본 inflate
     */
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    /**
     * Activity 가 생성되었을 때
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset before anything else so a re-created activity starts again from the first page.
        // The calls below must keep their order, because requestSearch reads keyword and
        // networkErrorLayout.
        pageNumber = 1;
        context = getActivity();

        // Argument 를 받아오자.
        loadArguments();

        // View 를 찾아 정의해두자.
        findViews();

        // 검색을 실행시키자.
        requestSearch(true);
    }

    /**
     * View 찾는 함수
     */
    private void findViews() {
        // Only the four views from the fragment's own layout are looked up here; the header's
        // views come from a separately inflated layout in initHeader.
        networkErrorLayout = (ComponentNetworkErrLayout) getView().findViewById(R.id.search_result_network_error_layout);
        listArea = (LinearLayout) getView().findViewById(R.id.search_result_list_area);
        noneArea = (LinearLayout) getView().findViewById(R.id.search_result_none_area);
        moreLanguageWrapper = (LinearLayout) getView().findViewById(R.id.more_language_wrapper);
    }

    /**
     * Argument 받아오는 함수
     * arg =
     * keyword = 검색 단어
     * option = 정렬 옵션
     */
    private void loadArguments() {
        // Expects the creator to pass a bundle with the keyword; a missing keyword leaves it null.
        Bundle args = getArguments();
        keyword = args.getString(ARG_KEYWORD);
        // Normalises the option: "recent" stays recent, and anything else (absent, "score", or for
        // example "RECENT" in capitals) becomes score.
        sortOption = args.getString(ARG_OPTION, ARG_SCORE);
        if (ARG_RECENT.equals(sortOption)) {
            sortOption = ARG_RECENT;
        } else {
            sortOption = ARG_SCORE;
        }
    }

    /**
     * 서버에 접속하여 검색하는 부분
     *
     * @param showLoading : 로딩화면을 표시할지 여부
     */
    private void requestSearch(final boolean showLoading) {
        // Query parameters: "uno" from the logged-in user, the keyword, the page and page size as
        // strings, and the sort option as "of".
        HttpRequest request = new HttpRequest(context);
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.addParam("query", keyword);
        request.addParam("page", String.valueOf(pageNumber));
        request.addParam("pagesize", String.valueOf(pageSize));
        request.addParam("of", sortOption);

        // 네트워크 오류시 refresh 이벤트
        networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSearch(showLoading);
            }
        });

        // 로딩화면 표시 및 최초 진입의 경우에만 로딩을 표시한다.
        if (loadingView == null) {
            loadingView = new LoadingDialog(context);
        }
        // Only the first search passes true; load-more calls pass false and rely on the list's own
        // progress row.
        if (showLoading) {
            loadingView.show();
        }

        // API call 지정하는 부분
        request.start("https://api.app.example/api/v1/search", HttpRequest.RequestMethod.SEND_GET, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // If parsing yields null, neither branch runs and only the dialog is dismissed
                // below.
                SearchResultResponse result = VGsonParser.parse(response, SearchResultResponse.class);
                if (result != null) {
                    // A parsed response can still carry a server error; then its message is shown
                    // in an alert and pageNumber stays as it is.
                    if (VGsonParser.checkResult(result)) {
                        CommonUtils.logDebug(logTag, "검색 성공");
                        AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(),
                                "search", "success", "search_count");
                        // Clears the error screen left by any earlier failed attempt.
                        networkErrorLayout.setVisibility(View.GONE);

                        // Page 1 replaces resultInfo and builds the views; any later page only
                        // appends its video list.
                        if (pageNumber == 1) {
                            resultInfo = result.resultData.searchInfo;
                            initSearchResult();
                        } else {
                            addSearchResult(result.resultData.searchInfo.searchVideoInfo);
                        }

                        // Advances after handling, e.g. the first success moves it from 1 to 2, so
                        // the next load-more asks for page 2.
                        pageNumber++;
                    } else {
                        // 에러코드 처리
                        CommonUtils.logDebug(logTag, "검색 실패 : " + result.message + result.code);
                        DialogHelper.showAlert(context, "", result.message,
                                getString(R.string.alert_ok), null);
                    }
                }

                // Dismissed after every response, parsed or not, including load-more calls that
                // never showed the dialog.
                if (loadingView != null) {
                    loadingView.dismiss();
                }

                super.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                CommonUtils.logDebug(logTag, "검색 에러 : " + message);
                // Any failure, even on a later page, hides both the list and the empty-result area
                // and shows only the error screen.
                networkErrorLayout.setVisibility(View.VISIBLE);
                listArea.setVisibility(View.GONE);
                noneArea.setVisibility(View.GONE);

                if (loadingView != null) {
                    loadingView.dismiss();
                }

                super.onError(message);
            }
        });
    }

    /**
     * 추가로 검색한 경우, 동영상 확장을 적용하는 부분
     *
     * @param searchVideoInfo 추가검색 결과
     */
    private void addSearchResult(ArrayList<Video> searchVideoInfo) {
        // A null or empty page means there is nothing more to load, so the progress row is turned
        // off and the list redrawn.
        if (searchVideoInfo != null && searchVideoInfo.size() != 0) {
            // 추가 결과를 기존 목록에 더한다.
            for (Video videoData : searchVideoInfo) {
                // Appends into resultInfo.searchVideoInfo, the list the adapter was built from, so
                // refresh below makes the new items visible.
                resultInfo.searchVideoInfo.add(videoData);
            }

            // 더이상 확장이 되지 않는 경우, 여기서 끈다.
            if (searchVideoInfo.size() < pageSize) {
                resultAdapter.setProgressEnabled(false);
            }

            if (resultAdapter != null) {
                resultAdapter.refresh();
            }
        } else {
            if (resultAdapter != null) {
                resultAdapter.setProgressEnabled(false);
                resultAdapter.refresh();
            }
        }
    }

    /**
     * 검색결과 화면을 초기화하는 부분.
     * 첫 검색때 불리는 함수로, 이 함수에서 헤더 설정 함수를 불러낸다.
     */
    private void initSearchResult() {
        // 결과가 있는지 수를 이끌어낸다.
        int totalResultCount = 0;
        // Partner videos and regular results both count, so either one being non-empty is enough
        // to show the list.
        if (resultInfo.corpVideoInfo != null) {
            totalResultCount += resultInfo.corpVideoInfo.size();
        }
        if (resultInfo.searchVideoInfo != null) {
            totalResultCount += resultInfo.searchVideoInfo.size();
        }

        // 검색 결과에 따른 화면 표시 제어
        if (totalResultCount == 0) {
            // 검색 결과가 없는 경우의 화면
            listArea.setVisibility(View.GONE);
            noneArea.setVisibility(View.VISIBLE);
            // Fills the empty-result area with translated words the user can tap to search again.
            showMoreLanguage();
        } else {
            // 검색 결과가 있는 경우의 화면.

            // 1. 화면 표시
            listArea.setVisibility(View.VISIBLE);
            noneArea.setVisibility(View.GONE);

            // 2. 검색 결과를 recycler 와 연결시킨다.
            resultAdapter = new SearchResultAdapter(context, resultInfo);
            layoutManager = new LinearLayoutManager(context);
            recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            // Item spacing of 20dp, converted to pixels for the current screen density.
            recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0,
                    CommonUtils.dpToPx(context, 20), "Vertical"));
            recyclerView.setAdapter(resultAdapter);
            listArea.addView(recyclerView);

            // List 확장을 위한 감지 변수
            scrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int currentPage) {
                    // currentPage is only logged; the request itself uses the fragment's own
                    // pageNumber.
                    CommonUtils.logDebug(TAG, "currentPage : " + currentPage);
                    // Passing false keeps the blocking dialog hidden while the next page loads.
                    requestSearch(false);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            };
            recyclerView.addOnScrollListener(scrollListener);

            // 동영상 재생 클릭이벤트 설정
            resultAdapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter stores the video id under tag key -2; the cast expects a Long
                    // there.
                    long videoId = (Long) v.getTag(-2);
                    PublicFunction.openVideoRelation(context, videoId, -1L, VideoDetailActivity.PlaybackSection.Search);

                    AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(),
                            "search", "play", "search_result_play");
                }
            });

            // 더이상 추가로 확장이 필요없는 경우에는 확장이 되지 않도록 하자.
            if (resultInfo.searchVideoInfo == null || resultInfo.searchVideoInfo.size() < pageSize) {
                resultAdapter.setProgressEnabled(false);
            }

            // 3. 반영을 한다.
            resultAdapter.refresh();

            // 4. 헤더 등록하기
            initHeader();
        }
    }

    /**
     * 헤더 설정하는 함수.
     * 이 안에는 제휴 동영상 리스트 띄우기, 다른 언어 띄우기, 정확도순&최신순 버튼 설정이 있다.
     */
    private void initHeader() {
        // 1. 헤더 추가
        if (headerView == null) {
            // Inflated and looked up only once; later calls reuse these views and refresh only the
            // colours, words and partner list.
            headerView = View.inflate(context, R.layout.search_result_header_view, null);
            headerRecyclerArea = (LinearLayout) headerView.findViewById(R.id.search_header_recycler_area);
            moreLanguageTxt = (TextView) headerView.findViewById(R.id.more_language_txt);
            languageTexts[0] = (TextView) headerView.findViewById(R.id.more_language_text1);
            languageTexts[1] = (TextView) headerView.findViewById(R.id.more_language_text2);
            languageTexts[2] = (TextView) headerView.findViewById(R.id.more_language_text3);

            accuracyText = (TextView) headerView.findViewById(R.id.search_result_accuracy_text);
            recentText = (TextView) headerView.findViewById(R.id.search_result_recent_text);

            if (resultAdapter != null) {
                resultAdapter.showHeader(headerView);
            }
        }

        // 2. 선택된 order 표시
        if (ARG_SCORE.equals(sortOption)) {
            // Colour color_color10 marks the selected sort option and color_color06 the other one,
            // matching onClick.
            accuracyText.setTextColor(ContextCompat.getColor(context, R.color.color_color10));           // 정확도순 선택
            recentText.setTextColor(ContextCompat.getColor(context, R.color.color_color06));         // 최신순 비선택
        } else {
            accuracyText.setTextColor(ContextCompat.getColor(context, R.color.color_color06));           // 정확도순 비선택
            recentText.setTextColor(ContextCompat.getColor(context, R.color.color_color10));         // 최신순 선택
        }

        // All three slots are hidden first and then only the filled ones are shown, e.g. with two
        // words slots 0 and 1 appear and slot 2 stays hidden.
        for (int i = 0; i < 3; i++) {
            languageTexts[i].setVisibility(View.GONE);
        }

        // 3. 다른 단어 표시
        if (resultInfo.searchWordInfo != null && resultInfo.searchWordInfo.searchTransWord != null) {
            // Stops at whichever is smaller: the number of words or the three slots.
            for (int i = 0; i < resultInfo.searchWordInfo.searchTransWord.size() && i < 3; i++) {
                // The word is wrapped in an underline tag so it reads as a link; onClick later
                // turns the shown text back into a plain string.
                languageTexts[i].setText(Html.fromHtml("<u>" + resultInfo.searchWordInfo.searchTransWord.get(i) + "</u>"));
                languageTexts[i].setVisibility(View.VISIBLE);
                languageTexts[i].setOnClickListener(this);
            }

            // 단어 최대 길이 조정
            moreLanguageTxt.post(new Runnable() {
                @Override
                public void run() {
                    int wordCount = 3;
                    // Checked again inside the runnable; with no words, no widths are changed.
                    if (resultInfo.searchWordInfo.searchTransWord != null && resultInfo.searchWordInfo.searchTransWord.size() != 0) {
                        if (resultInfo.searchWordInfo.searchTransWord.size() < 3) {
                            wordCount = resultInfo.searchWordInfo.searchTransWord.size();
                        }

                        // (화면가로길이 - 고정 여백(38dp) - 제목길이) 를 표시할 단어 수로 나눈다.
                        int maxWordWidth = (DisplayUtil.getScreenWidth(context)
                                - CommonUtils.dpToPx(context, 38)
                                - moreLanguageTxt.getMeasuredWidth()) / wordCount;

                        for (int i = 0; i < wordCount; i++) {
                            languageTexts[i].setMaxWidth(maxWordWidth);
                        }
                    }
                }
            });
        }

        // 4. 제휴 동영상 표시
        corpVideoAdapter = new SearchHeaderAdapter(context, resultInfo.corpVideoInfo);
        headerRecycler = new RecyclerView(context);
        headerRecycler.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        headerRecycler.setHasFixedSize(true);
        headerRecycler.setAdapter(corpVideoAdapter);
        headerRecyclerArea.addView(headerRecycler);

        corpVideoAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tag key -2 as the main list; this tap opens the video without sending an
                // analytics event.
                long videoId = (Long) v.getTag(-2);

                PublicFunction.openVideoRelation(context, videoId, -1L, VideoDetailActivity.PlaybackSection.Search);
            }
        });

        // 5. 버튼 처리
        accuracyText.setOnClickListener(this);
        recentText.setOnClickListener(this);
    }

    /**
     * 클릭이벤트 처리
     *
     * @param v : 클릭 view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 다른 언어 클릭시
            case R.id.more_language_text1:
            case R.id.more_language_text2:
            case R.id.more_language_text3:
                // The tapped word becomes the keyword; toString drops the underline span.
                keyword = ((TextView) v).getText().toString();

                // 최근 검색어에 저장하기
                SearchProvider.saveSearchKeyword(keyword);

                // 클릭한 키워드로 다시 검색한다.
                if (getActivity() instanceof SearchResultActivity) {
                    ((SearchResultActivity) getActivity()).search(keyword, sortOption);
                }

                break;

            // 정확도 순 선택시
            case R.id.search_result_accuracy_text:
                // Tapping the option that is already selected does nothing; otherwise the colours
                // switch at once and the activity searches again with the new order.
                if (!ARG_SCORE.equals(sortOption)) {
                    accuracyText.setTextColor(ContextCompat.getColor(context, R.color.color_color10));       // 정확도순 선택
                    recentText.setTextColor(ContextCompat.getColor(context, R.color.color_color06));     // 최신순 비선택

                    sortOption = ARG_SCORE;

                    if (getActivity() instanceof SearchResultActivity) {
                        ((SearchResultActivity) getActivity()).search(keyword, sortOption);
                    }
                }

                break;

            // 최신 순 선택시
            case R.id.search_result_recent_text:
                // Mirror of the accuracy case for the recent order.
                if (!ARG_RECENT.equals(sortOption)) {
                    accuracyText.setTextColor(ContextCompat.getColor(context, R.color.color_color06));       // 정확도순 비선택
                    recentText.setTextColor(ContextCompat.getColor(context, R.color.color_color10));     // 최신순 선택

                    sortOption = ARG_RECENT;

                    if (getActivity() instanceof SearchResultActivity) {
                        ((SearchResultActivity) getActivity()).search(keyword, sortOption);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * 검색결과가 없는 경우, 여기서 다른 언어를 표시하도록 함
     */
    private void showMoreLanguage() {
        // 기존에 있었던 화면을 제거, wrapper 재조정을 위함
        moreLanguageWrapper.removeAllViews();
        // With no translated words the empty-result area stays blank, since its old rows were just
        // removed.
        if (resultInfo.searchWordInfo == null || resultInfo.searchWordInfo.searchTransWord == null || resultInfo.searchWordInfo.searchTransWord.isEmpty()) {
            return;
        }

        // 길이 측정용 wrapper 설정
        final LinearLayout currentWrapper = new LinearLayout(context);
        currentWrapper.setPadding(0, 0, (int) DisplayUtil.dpToPx(context, 10), 0);
        moreLanguageWrapper.addView(currentWrapper, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // TextView 크기를 저장하고 있을 ArrayList 선언
        final ArrayList<Integer> textWidthList = new ArrayList<Integer>();
        TextView currentView;
        for (int i = 0; i < resultInfo.searchWordInfo.searchTransWord.size(); i++) {
            currentView = createLanguageTextView(resultInfo.searchWordInfo.searchTransWord.get(i));
            // Null means the fragment is detached; measuring stops there.
            if (currentView == null) {
                break;
            }

            currentWrapper.addView(currentView);
            // A measure spec of 0 means UNSPECIFIED, so each TextView reports its natural width
            // rather than one limited by the screen.
            currentWrapper.measure(0, 0);
            // 현재 view 의 측정된 길이를 가져온다.
            textWidthList.add(currentView.getMeasuredWidth());
        }

        // 화면을 재그리는 부분 실행
        currentWrapper.post(new Runnable() {
            @Override
            public void run() {
                // Layout 을 재조정해야 한다.
                LinearLayout lineWrapper = new LinearLayout(context);
                lineWrapper.setOrientation(LinearLayout.HORIZONTAL);
                moreLanguageWrapper.addView(lineWrapper, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // 기본 줄길이
                // - 화면가로길이 - (좌측 여백 + 우측 여백)
                int availableSize = DisplayUtil.getScreenWidth(context) - (int) DisplayUtil.dpToPx(context, 10) - (int) DisplayUtil.dpToPx(context, 10);
                int currentSize = 0;
                int currentInputIndex = 0;

                // 누적해서 길이를 확장하면서 처리하도록 하자.
                for (int i = 0; i < textWidthList.size(); i++) {
                    // Each word takes its width plus 10dp for the 5dp margins on each side.
                    // Example: 1020px available at density 3, widths 400, 350 and 300: 430, then
                    // 810, then 1140 > 1020, so the third word starts a new row at 330.
                    currentSize += (textWidthList.get(i) + (int) DisplayUtil.dpToPx(context, 10));

                    // 삽입을 하는 부분
                    if (currentSize > availableSize) {
                        // line 을 shift 하는 부분
                        currentInputIndex++;

                        // wrapper 변경
                        lineWrapper = new LinearLayout(context);
                        lineWrapper.setOrientation(LinearLayout.HORIZONTAL);

                        // 마진을 위해 처리하는 부분
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        if (currentInputIndex != 0) {
                            params.topMargin = (int) DisplayUtil.dpToPx(context, 8);
                        }

                        moreLanguageWrapper.addView(lineWrapper, params);

                        // size 초기화 부분. 새 줄은 현재 텍스트의 길이부터 시작한다.
                        currentSize = textWidthList.get(i) + (int) DisplayUtil.dpToPx(context, 10);
                    }

                    // i 번째 텍스트뷰 설정
                    TextView currentView = createLanguageTextView(resultInfo.searchWordInfo.searchTransWord.get(i));
                    if (currentView == null) {
                        break;
                    }
                    lineWrapper.addView(currentView);

                    // 화면에 표시시키고, 클릭 이벤트도 추가한다
                    currentView.setVisibility(View.VISIBLE);
                    // These views have no ids, so they cannot go through onClick's switch; this
                    // listener repeats its word-tap steps directly.
                    currentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            keyword = ((TextView) v).getText().toString();
                            SearchProvider.saveSearchKeyword(keyword);
                            if (getActivity() instanceof SearchResultActivity) {
                                ((SearchResultActivity) getActivity()).search(keyword, sortOption);
                            }
                        }
                    });
                }

                // 길이 측정용 wrapper 제거
                moreLanguageWrapper.removeView(currentWrapper);
            }
        });
    }

    /**
     * 다른 언어 단어를 표시할 TextView 를 코드로 생성
     *
     * @param item : 표시할 문자열
     * @return : 생성된 TextView, Fragment 가 붙어있지 않으면 null
     */
    private TextView createLanguageTextView(String item) {
        // Fragment 가 붙어있지 않으면 생성하지 않는다.
        if (!isAdded()) {
            CommonUtils.logDebug(logTag, "Fragment is detached");
            return null;
        }

        TextView currentView = new TextView(context);
        currentView.setPadding((int) DisplayUtil.dpToPx(context, 20), 0, (int) DisplayUtil.dpToPx(context, 20), 0);
        currentView.setGravity(Gravity.CENTER);
        currentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        currentView.setText(item);
        // INVISIBLE still takes up layout space, so the view can be measured without being seen.
        currentView.setVisibility(View.INVISIBLE);
        // The tag holds the word itself.
        currentView.setTag(item);
        // Rows are at least 34dp tall, whatever the text size.
        currentView.setMinHeight((int) DisplayUtil.dpToPx(context, 34));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 좌우여백 5를 넣어둔다.
        lp.leftMargin = (int) DisplayUtil.dpToPx(context, 5);
        lp.rightMargin = (int) DisplayUtil.dpToPx(context, 5);
        currentView.setLayoutParams(lp);

        try {
            // xml selector 를 글자색으로 지정
            XmlResourceParser parser;
            // The selector is read as a ColorStateList so the text colour follows the view's
            // state. If parsing fails, the stack trace is printed and the text keeps its default
            // colour.
            parser = getResources().getXml(R.drawable.login_text_button_dark);
            ColorStateList csl = ColorStateList.createFromXml(getResources(), parser);
            currentView.setTextColor(csl);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 생성된 View 에 Background를 dynamic 하게 지정하는 부분
        currentView.setBackgroundResource(R.drawable.bg_btn_lang);

        return currentView;
    }
}
