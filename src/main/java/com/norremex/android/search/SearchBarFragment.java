/*
 * Hosts a search text field above a content frame, swaps the frame's child fragment between a home
 * fragment and a result fragment, and shows a suggestion list holding either stored recent
 * keywords or server auto-complete results. Typing reaches afterTextChanged, which either restores
 * the recent keywords when the field empties or resets paging and requests page 1 of suggestions.
 * Scrolling the list to its end requests the next page into the same completionKeywords list.
 * Submitting a keyword from the keyboard or the list saves it through SearchProvider. It then
 * swaps in a result fragment in place when hosted by SearchResultActivity, or starts that activity
 * with the keyword as KEYWORD_EXTRA. The listeners share the focused flag, the keyword field and
 * the single pending autoCompleteRequest.
 */
package com.norremex.android.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.R;
import com.norremex.android.list.decoration.ListDividerDecoration;
import com.norremex.android.list.decoration.SearchAutoCompleteAdapter;
import com.norremex.android.list.listener.EndlessScrollListener;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.SearchInfo;
import com.norremex.android.parser.SearchMainResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.provider.SearchProvider;
import com.norremex.android.util.ToastUtil;
import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;

/**
 * 검색 화면의 타이틀바와 컨텐츠 부분을 포함한다.
 * 자동완성, 검색, 히스토리 리스트의 관리를 담당한다.
 * 검색 결과를 담은 새로운 Activity를 띄우거나 단독으로 컨텐츠 fragment를 교체하는 작업도 담당한다.
 */
public class SearchBarFragment extends Fragment implements View.OnClickListener {

    private final String tag = this.getClass().getSimpleName();

    /**
     * Key under which the keyword travels both in intent extras to SearchResultActivity and in the
     * argument bundles of the child fragments; a non-null value in this fragment's own arguments
     * makes it open on the result fragment.
     */
    public static final String KEYWORD_EXTRA = "keyword";

    private RelativeLayout backButtonArea;
    private EditText searchEditText;
    private ImageView clearButton;
    private LinearLayout completionArea;
    private RecyclerView completionList;
    private RelativeLayout titleShadow;

    private final String searchMainTag = "SearchMainFragment";
    private final String searchResultTag = "SearchResultFragment";

    private Context context;
    /**
     * Last text seen in the field, rewritten on every text change and read by the load-more
     * callback so later pages query the same text; it is also seeded from the arguments before the
     * views exist.
     */
    private String keyword;
    /**
     * Stored history rebuilt by showRecentSearches; when non-empty, its last element is the
     * delete-history label, so its last index identifies that row.
     */
    private ArrayList<String> recentKeywords = new ArrayList<>();
    /**
     * Accumulates suggestions across pages; onQueryChanged is the only place that clears it, so a
     * load-more response extends the list rather than replacing it.
     */
    private ArrayList<String> completionKeywords = new ArrayList<>();
    private SearchAutoCompleteAdapter completionAdapter;
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Mirrors whether the search field holds focus; it gates hiding the keyboard and the
     * suggestion area before navigating or going back.
     */
    private boolean focused = false;

    private EndlessScrollListener scrollListener;
    /**
     * Page number sent with the next suggestion request: 1 for a fresh query, and one past the
     * scroll listener's count after a load-more.
     */
    private int page = 1;
    private int pageSize = 10;
    private int maxQueryLength = 52;
    private int scrollPage = 1;

    /**
     * At most one suggestion request is kept; a new request or an emptied field cancels the
     * previous one before dropping the reference.
     */
    private HttpRequest autoCompleteRequest = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_base, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // With a keyword in the arguments, the result fragment is shown at once. initViews later
        // commits a fresh fragment of the same kind from the same keyword, replacing this one.
        if (bundle != null && bundle.getString(KEYWORD_EXTRA) != null) {
            // 액티비티에서 온 경우 keyword 받음
            keyword = bundle.getString(KEYWORD_EXTRA);
            // 바로 결과페이지로 띄워줌
            showFragment(new SearchResultFragment(), bundle);
        } else {
            showFragment(new SearchHomeFragment(), bundle);
        }
        // initViews relies on getView(), which is available here because onCreateView returned the
        // inflated layout.
        initViews();
    }

    /**
     * UI 초기화 작업을 처리
     */
    private void initViews() {
        backButtonArea = (RelativeLayout) getView().findViewById(R.id.search_toolbar_back_btn_area);
        searchEditText = (EditText) getView().findViewById(R.id.search_toolbar_edit_text);
        clearButton = (ImageView) getView().findViewById(R.id.search_keyword_clear_btn);
        completionArea = (LinearLayout) getView().findViewById(R.id.search_history_completion_area);
        completionList = (RecyclerView) getView().findViewById(R.id.search_history_completion_list);
        titleShadow = (RelativeLayout) getView().findViewById(R.id.search_main_title_shadow);
        // Moves the shadow to the end of its parent's child order so it draws above the content
        // frame.
        titleShadow.bringToFront();
        // Shows a search key on the keyboard; the editor-action listener below reacts only to this
        // action.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        /**
         * 자동완성 어댑터 및 리스트 설정
         */
        completionAdapter = new SearchAutoCompleteAdapter(context, recentKeywords);
        // The same layout manager is handed to the scroll listener so it can tell when the last
        // rows are visible.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        completionList.setLayoutManager(mLayoutManager);
        // The divider decoration receives the recent-keyword count as it stands now, which is
        // before showRecentSearches has filled the list.
        completionList.addItemDecoration(new ListDividerDecoration(context, recentKeywords.size()));
        completionList.setAdapter(completionAdapter);

        // When scrolling nears the end, onLoadMore fetches the next page for the current keyword,
        // and the result is appended to the suggestions already shown.
        scrollListener = new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int pageScroll) {
                scrollPage = pageScroll;
                // The listener counts load-more calls from 1, and page 1 is the first request.
                page = pageScroll + 1;
                fetchAutoComplete(keyword);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        completionList.addOnScrollListener(scrollListener);

        // A tap on a row's icon only copies its keyword into the field; a tap on the last row
        // while the adapter highlights it clears the history; any other row runs a search.
        completionAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String clickedKeyword = (String) view.getTag(-2);
                AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "search", "button_press", "search_recommend");
                if (view.getId() == R.id.search_auto_complete_icon) {    // 자동완성 아이콘 클릭
                    // Clearing then appending fires the text watcher, which requests suggestions
                    // for the copied keyword because the text changed.
                    searchEditText.getText().clear();
                    searchEditText.append(clickedKeyword);
                } else {    // 아이템 부분이나 '검색 기록 지우기' 같은경우
                    // The position check relies on showRecentSearches having appended the delete
                    // label as the last element of recentKeywords.
                    if (completionAdapter.isHighlightLast() &&
                            (Integer) view.getTag(-1) == recentKeywords.size() - 1) {
                        // 마지막 삭제 버튼 클릭이면 히스토리를 지운다
                        SearchProvider.clearSearchHistory();
                        showRecentSearches();
                    } else {
                        // 아이템 클릭으로 검색인 경우
                        searchEditText.getText().clear();
                        searchEditText.append(clickedKeyword);

                        // Saved before navigating so the keyword appears in the recent list next
                        // time.
                        SearchProvider.saveSearchKeyword(clickedKeyword);
                        // Inside SearchResultActivity the content fragment is swapped in place;
                        // from any other host a new SearchResultActivity is started with no
                        // transition animation.
                        if (getActivity() instanceof SearchResultActivity) {
                            search(clickedKeyword, "");
                        } else {
                            if (focused) {
                                hideKeyboard();
                                focused = false;
                                completionArea.setVisibility(View.GONE);
                            }
                            Intent i = new Intent(getActivity(), SearchResultActivity.class);
                            i.putExtra(KEYWORD_EXTRA, clickedKeyword);
                            startActivity(i);
                            getActivity().overridePendingTransition(0, 0);
                        }
                    }
                }
            }
        });

        /**
         * 포커스에 따라 히스토리 리스트 show/hide
         */
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focused = true;
                    if ("".equals(searchEditText.getText().toString())) {// 검색 문자열 없는 상태에서 focus일때 '검색 기록'을 노출
                        showRecentSearches();
                    } else {// 검색 문자열 입력되어있는 상태에서 focus 일때 자동완성 검색결과를 노출
                        // Redisplays suggestions already collected for the current text without
                        // sending a new request.
                        completionAdapter.setData(completionKeywords, false);
                    }
                    completionArea.setVisibility(View.VISIBLE);
                } else {
                    focused = false;
                    completionArea.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 텍스트 변화 감지 및 자동완성 결과 업데이트
         */
        searchEditText.addTextChangedListener(new TextWatcher() {

            // Holds the text from before each edit so afterTextChanged can skip edits that leave
            // it unchanged, such as setText with the same keyword.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updated before any branch so a later load-more queries the latest text.
                keyword = s.toString();
                if (!previousText.equals(keyword)) {
                    if (s.toString().equals("")) {
                        // When the field is emptied, the pending request is cancelled and the
                        // recent list comes back. onSuccess also ignores any response that arrives
                        // while the field is empty.
                        if (autoCompleteRequest != null) {
                            autoCompleteRequest.cancel();
                            autoCompleteRequest = null;
                        }
                        showRecentSearches();
                        clearButton.setVisibility(View.GONE);
                    } else {
                        // Any non-empty change restarts paging at page 1 through onQueryChanged.
                        onQueryChanged(s.toString());
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search action is consumed, returning true even when a blank query only
                // shows a toast; other actions return false so default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if ("".equals(searchEditText.getText().toString().trim())) {
                        ToastUtil.showToast(context, getString(R.string.search_message_no_query));
                    } else {
                            // Trimming only decides emptiness; the untrimmed text is what gets
                            // saved and searched.
                            SearchProvider.saveSearchKeyword(searchEditText.getText().toString());
                            if (getActivity() instanceof SearchResultActivity) {
                                search(searchEditText.getText().toString(), "");
                            } else {
                                if (focused) {
                                    hideKeyboard();
                                    focused = false;
                                    completionArea.setVisibility(View.GONE);
                                }
                                Intent i = new Intent(getActivity(), SearchResultActivity.class);
                                i.putExtra(KEYWORD_EXTRA, searchEditText.getText().toString());
                                startActivity(i);
                                getActivity().overridePendingTransition(0, 0);
                            }
                    }
                    result = true;
                }
                return result;
            }
        });

        backButtonArea.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        completionArea.setOnClickListener(this);

        // Chooses the content again from the keyword field. setText here fires the text watcher,
        // so a keyword from the arguments also triggers a page-1 suggestion request.
        Bundle bundle = new Bundle();
        if (keyword != null && !TextUtils.isEmpty(keyword)) {
            SearchProvider.saveSearchKeyword(keyword);
            searchEditText.setText(keyword);
            backButtonArea.setVisibility(View.VISIBLE);
            bundle.putString(KEYWORD_EXTRA, keyword);
            bundle.putString("option", "");
            showFragment(new SearchResultFragment(), bundle);
        } else {
            backButtonArea.setVisibility(View.GONE);
            showFragment(new SearchHomeFragment(), bundle);
        }
    }

    /**
     * 주어진 fragment 를 컨텐츠 컨테이너에 교체해 준다.
     *
     * @param f      fragment
     * @param bundle argument
     */
    public void showFragment(Fragment f, Bundle bundle) {
        // The child fragment manager keeps the content inside this fragment's layout; the bundle
        // may be null, as the back button passes, and commit schedules the replace rather than
        // running it immediately.
        f.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.search_content_frame, f);
        transaction.commit();
    }

    /**
     * 백버튼, 입력취소 버튼, 키보드 숨길 때 사용할 onClick 리스너
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Serves the back area, the clear button, and a tap on the suggestion area's background,
        // which falls to the default case.
        switch (v.getId()) {
            case R.id.search_toolbar_back_btn_area:// 타이틀바 back 버튼
                if (focused) {
                    hideKeyboard();
                    focused = false;
                    completionArea.setVisibility(View.GONE);
                }
                // Assumes a fragment occupies the frame; clearing the text from the result screen
                // also restores the recent list through the text watcher, and on the home screen
                // the back button does nothing more.
                String currentFragment = getChildFragmentManager().findFragmentById(R.id.search_content_frame)
                        .getClass().getSimpleName();
                // 검색결과 화면이면 텍스트를 비우고 검색 메인 화면으로 교체함
                if (currentFragment.equals(SearchResultFragment.class.getSimpleName())) {
                    searchEditText.getText().clear();
                    backButtonArea.setVisibility(View.GONE);
                    showFragment(new SearchHomeFragment(), null);
                }
                break;
            case R.id.search_keyword_clear_btn:
                // Empty text drives the watcher's empty branch, which cancels the request,
                // restores history and hides this button.
                searchEditText.setText("");
                break;
            default:// 검색 컨텐츠 부분 클릭시 키보드 감춰줌
                hideKeyboard();
                if (focused) {
                    completionArea.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 자동완성 결과를 받아오기 위해 서버에 요청을 보낸다.
     *
     * @param query 검색어
     */
    private void fetchAutoComplete(String query) {
        // Cancelled first so an older query's request is not left running beside the new one.
        if (autoCompleteRequest != null) {
            autoCompleteRequest.cancel();
            autoCompleteRequest = null;
        }

        autoCompleteRequest = new HttpRequest(context);
        // page and pageSize are read from the fields, so callers set page before calling.
        autoCompleteRequest.addParam("page", String.valueOf(page));
        autoCompleteRequest.addParam("pageSize", String.valueOf(pageSize));
        autoCompleteRequest.addParam("query", query);
        autoCompleteRequest.start("https://api.videoservice.example/api/v1/search/autoComplete", HttpRequest.RequestMethod.SEND_GET, new HttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                // A response is applied only while the field still holds text, or once the field
                // reference is gone.
                if (searchEditText == null || !"".equals(searchEditText.getText().toString())) {
                    SearchMainResponse jsonResult = VGsonParser.parse(result, SearchMainResponse.class);
                    if (jsonResult != null) {
                        if (VGsonParser.checkResult(jsonResult)) {
							CommonUtils.logDebug(tag, "자동완성 성공");

                            // parse 해서 completion list 에 추가
                            addCompletionKeywords(jsonResult.resultData.searchInfo);
                            if (completionAdapter != null) {
                                completionAdapter.setData(completionKeywords, false);
                            }
                        } else {
							CommonUtils.logDebug(tag, "자동완성 실패 : " + jsonResult.message + jsonResult.code);
                        }
                    }
                    super.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
				CommonUtils.logDebug(tag, "자동완성 네트워크 오류 : " + error);
                super.onError(error);
            }
        });
    }

    /**
     * parsing 된 keyword 를 completionKeywords 에 추가한다.
     *
     * @param searchInfos 서버에서 받은 자동완성 항목
     */
    private void addCompletionKeywords(ArrayList<SearchInfo> searchInfos) {
        // A null or empty page leaves the collected suggestions unchanged.
        if (searchInfos == null || searchInfos.size() == 0) {
            return;
        }

        for (SearchInfo s : searchInfos) {
            // Only each entry's title is kept; the rest of the SearchInfo is dropped.
            completionKeywords.add(s.title);
        }
    }

    /**
     * 검색 버튼을 처리하는 함수
     *
     * @param clickedKeyword 클릭된 검색어
     * @param clickedOption  검색 옵션
     */
    public void search(String clickedKeyword, String clickedOption) {
        // Public entry for searching in place: it hides the keyboard and writes the keyword to the
        // field, where the watcher fetches suggestions if the text changed. It then shows the back
        // button and replaces the content with a result fragment carrying keyword and option.
        hideKeyboard();
        if (focused) {
            completionArea.setVisibility(View.GONE);
        }
        searchEditText.setText(clickedKeyword);
        Bundle bundle = new Bundle();
        bundle.putString(KEYWORD_EXTRA, clickedKeyword);
        bundle.putString("option", clickedOption);
        backButtonArea.setVisibility(View.VISIBLE);
        showFragment(new SearchResultFragment(), bundle);
    }

    /**
     * Only replaces the field's text without navigating; the text watcher still reacts to the
     * change.
     */
    public void setKeyword(String clickedKeyword) {
        searchEditText.setText(clickedKeyword);
    }

    /**
     * 포커스를 가진 뷰에 대하여 키보드를 숨긴다.
     */
    private void hideKeyboard() {
        // Uses whichever view holds focus; if none does, nothing happens. Clearing focus from the
        // search field fires its focus listener, which resets focused and hides the suggestion
        // area.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * 최근 검색어 리스트를 보여준다.
     */
    private void showRecentSearches() {
        // Replaced with the provider's list, plus the delete label when it is non-empty: three
        // stored keywords give four rows, with the label at index 3 marked by highlight mode.
        recentKeywords.clear();
        recentKeywords = SearchProvider.getSearchHistory2();
        if (recentKeywords.size() > 0) {
            recentKeywords.add(getString(R.string.search_record_delete));
        }

        completionAdapter.setData(recentKeywords, true);
    }

    /**
     * 입력된 keyword 가 변경된 경우 호출
     *
     * @param keyword 변경된 검색어
     */
    private void onQueryChanged(String keyword) {
        // A new query drops old suggestions, returns to page 1 and resets the scroll listener so
        // its load-more count restarts before the first page is requested.
        completionKeywords.clear();
        page = 1;
        scrollListener.reset(0, true);
        fetchAutoComplete(keyword);
    }


}
