/*
 * A search screen that shows results in a replaceable fragment and, while the search box has
 * focus, a dropdown list of either saved keywords or server auto-complete titles. It starts from a
 * "keyword" extra and finishes at once if that extra is empty. Text edits drive the dropdown:
 * empty text shows history from SearchProvider's static helpers, and other text restarts paged
 * auto-complete requests, with further pages loaded as the list scrolls. One HttpRequest field
 * tracks the request in flight, cancelled before each new request and on clear or back. Submitting
 * or tapping a row saves the keyword and swaps in a new result fragment.
 */
package com.norremex.android.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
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
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ToastUtil;

import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener
{
    private final String TAG = this.getClass().getSimpleName();

    private EditText searchEditText;
    private ImageView clearButton;
    private RelativeLayout backButtonArea;
    private LinearLayout historyCompletionArea;
    private RecyclerView historyCompletionList;
    private RelativeLayout contentArea;
    private RelativeLayout mainTitleShadow;

    /**
     * History rows for the dropdown. reloadHistory replaces this reference with a fresh list and
     * hands it to the adapter.
     */
    private ArrayList<String> completions = new ArrayList<String>();
    private SearchAutoCompleteAdapter historyAdapter;

    /**
     * Auto-complete titles accumulated across pages. Only restartAutoComplete empties it, so
     * load-more pages append to earlier ones.
     */
    private ArrayList<String> searchTitles = new ArrayList<String>();

    private String keyword;
    /**
     * Tracks the edit text's focus. Back handling uses it to close the dropdown before leaving.
     */
    private boolean searchFocused = false;
    private EndlessScrollListener scrollListener;
    /**
     * Sent as the "page" parameter. It is reset to 1 for new text and set from the scroll listener
     * for later pages.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    private int requestedPage = 1;
    /**
     * At most one auto-complete request is tracked. It is cancelled and replaced before each new
     * one.
     */
    private HttpRequest request = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Intent intent = getIntent();
        if (intent != null)
        {
            // Stays null when the extra is absent, which later makes relogin finish the screen.
            keyword = intent.getStringExtra("keyword");
        }

        relogin();

    }


    /**
     * Binds views and wires the dropdown, focus, text and editor listeners. Then it either saves
     * and searches the launch keyword or closes the screen.
     */
    private void relogin()
    {
        backButtonArea = (RelativeLayout) findViewById(R.id.search_toolbar_back_btn_area);
        searchEditText = (EditText) findViewById(R.id.search_toolbar_edit_text);
        clearButton = (ImageView) findViewById(R.id.search_keyword_clear_btn);
        historyCompletionArea = (LinearLayout) findViewById(R.id.search_history_completion_area);
        historyCompletionList = (RecyclerView) findViewById(R.id.search_history_completion_list);
        contentArea = (RelativeLayout) findViewById(R.id.search_content);
        mainTitleShadow = (RelativeLayout) findViewById(R.id.search_main_title_shadow);

        mainTitleShadow.bringToFront();
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        historyAdapter = new SearchAutoCompleteAdapter(this, completions);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        historyCompletionList.setLayoutManager(manager);
        // The decoration is built while completions is still empty, so it receives 0.
        historyCompletionList.addItemDecoration(new ListDividerDecoration(this, completions.size()));
        historyCompletionList.setAdapter(historyAdapter);

        scrollListener = new EndlessScrollListener(manager)
        {
            @Override
            public void onLoadMore(int appendPage)
            {
                requestedPage = appendPage;
                // The listener counts load-more calls from 1, and page 1 is the first request.
                currentPage = appendPage + 1;
                // Uses the keyword field, which afterTextChanged keeps equal to the current box
                // text.
                requestAutoComplete(keyword);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int dy)
            {
                super.onScrollStateChanged(recyclerView, dy);
            }
        };
        historyCompletionList.addOnScrollListener(scrollListener);

        historyAdapter.setOnItemClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tag -2 holds the row text, tag -1 its position
                String text = (String) view.getTag(-2);

                // The icon copies the row into the box without searching. clear() fires
                // afterTextChanged with "", which shows history, and append then fires it again
                // with the text, which restarts auto-complete.
                if (view.getId() == R.id.search_auto_complete_icon)
                {
                    searchEditText.getText().clear();
                    searchEditText.append(text);
                }
                else if (historyAdapter.isHighlightLast()
                        && (Integer) view.getTag(-1) == completions.size() - 1)
                {
                    // 검색어 히스토리 제거 버튼
                    SearchProvider.clearSearchHistory();
                    // After clearing, history is empty, so reloadHistory adds no extra row and the
                    // list is empty.
                    reloadHistory();
                }
                else
                {
                    searchEditText.getText().clear();
                    searchEditText.append(text);
                    // Saves first so the keyword moves to the top of history, then replaces the
                    // result fragment.
                    SearchProvider.saveSearchKeyword(text);
                    search(text, "");
                }
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    searchFocused = true;

                    // Focus on an empty box shows saved history. Otherwise the titles already
                    // fetched for the current text are shown again without a new request.
                    if ("".equals(searchEditText.getText().toString()))
                    {
                        reloadHistory();
                    }
                    else
                    {
                        historyAdapter.setData(searchTitles, false);
                    }

                    historyCompletionArea.setVisibility(View.VISIBLE);
                }
                else
                {
                    searchFocused = false;
                    historyCompletionArea.setVisibility(View.GONE);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher()
        {
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Captured before every edit, including setText calls made from code, so
                // afterTextChanged can compare the old and new text.
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                keyword = s.toString();

                // Ignore changes that leave the text as it was
                if (previousText.equals(keyword))
                {
                    return;
                }

                // Clearing cancels any pending request, so a late auto-complete response cannot
                // overwrite the history list. onSuccess also ignores responses while the box is
                // empty.
                if (s.toString().equals(""))
                {
                    if (request != null)
                    {
                        request.cancel();
                        request = null;
                    }
                    reloadHistory();
                    clearButton.setVisibility(View.GONE);
                }
                else
                {
                    // Any non-empty edit restarts paging from page 1 with a fresh title list.
                    restartAutoComplete(s.toString());
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // Trim is used only for the emptiness check: "  " shows a toast, while " cat "
                    // is saved and searched with its spaces.
                    if ("".equals(searchEditText.getText().toString().trim()))
                    {
                        ToastUtil.showToast(SearchResultActivity.this,
                                getString(R.string.search_message_no_query));
                    }
                    else
                    {
                        SearchProvider.saveSearchKeyword(searchEditText.getText().toString());
                        search(searchEditText.getText().toString()
                                + "" , "");

                    }
                    return true;
                }
                return false;
            }

        });

        backButtonArea.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        historyCompletionArea.setOnClickListener(this);

        Bundle bundle = new Bundle();

        if (keyword != null && !TextUtils.isEmpty(keyword))
        {
            // Saved before setText. setText then runs the TextWatcher, which fires an
            // auto-complete request for the launch keyword.
            SearchProvider.saveSearchKeyword(keyword);
            searchEditText.setText(keyword);

            bundle.putString("keyword", keyword);

            bundle.putString("option", "");
            showFragment(new SearchResultFragment(), bundle);
        }
        else
        {
            // Zero animations make the screen close without a visible transition.
            finish();
            overridePendingTransition(0,0);
        }
    }

    public void showFragment(Fragment fragment, Bundle bundle)
    {
        fragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each call replaces whatever fragment is in the content area with the new one.
        ft.replace(R.id.search_content, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed()
    {
        // The request is cancelled on every back press. A focused box needs two presses: the first
        // hides the keyboard and dropdown, the second leaves.
        if (request != null)
        {
            request.cancel();
            request = null;
        }

        if (searchFocused)
        {
            hideKeyboard();
            searchFocused = false;
            historyCompletionArea.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.search_toolbar_back_btn_area:
                // Unlike system back, this finishes even when the dropdown is open.
                if (searchFocused)
                {
                    hideKeyboard();
                    searchFocused = false;
                    historyCompletionArea.setVisibility(View.GONE);
                }
                finish();
                overridePendingTransition(0,0);
                break;

            case R.id.search_keyword_clear_btn:
                // Setting empty text goes through afterTextChanged, which cancels the request,
                // shows history and hides this button.
                searchEditText.setText("");
                break;

            default:
                // Reached by taps on the dropdown area outside its rows. It closes the keyboard
                // and the dropdown.
                hideKeyboard();

                if (searchFocused)
                    historyCompletionArea.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying request code 4101 and RESULT_OK closes this screen too.
        if (4101 == requestCode &&
                Activity.RESULT_OK == resultCode) {
            finish();
        }
    }


    private void requestAutoComplete(String query) {
        // Cancelling first stops a response for older text or an older page from arriving after
        // the new one.
        if (request != null) {
            request.cancel();
            request = null;
        }

        request = new HttpRequest(this);

        request.addParam("page", String.valueOf(currentPage));
        request.addParam("pageSize", String.valueOf(pageSize));
        request.addParam("query", query);

        request.start("https://api.service.example/api/v1/search/autoComplete", HttpRequest.RequestMethod.SEND_GET, new HttpResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                // A response that arrives after the box was emptied is dropped. A null
                // searchEditText does not block processing.
                if (searchEditText == null || !"".equals(searchEditText.getText().toString()))
                {
                    SearchMainResponse mainResponse = VGsonParser.parse(response, SearchMainResponse.class);

                    if (mainResponse != null) {
                        if (VGsonParser.checkResult(mainResponse)) {
                            CommonUtils.logDebug(TAG, "자동완성 성공");
                            // Titles are appended, so the adapter always gets every page fetched
                            // so far for the current text.
                            collectTitles(mainResponse.resultData.searchInfo);

                            // Adapter를 연결해 주는 부분
                            if (historyAdapter != null) {
                                historyAdapter.setData(searchTitles, false);

                            }
                        } else {
                            CommonUtils.logDebug(TAG, "자동완성 실패 : " + mainResponse.message + mainResponse.code);
                        }
                    }

                    // Reached only when the response was not dropped, so the base handler is
                    // skipped for discarded responses.
                    super.onSuccess(response);
                }
            }

            @Override
            public void onError(String message)
            {
                CommonUtils.logDebug(TAG, "자동완성 네트워크 오류 : " + message);

                super.onError(message);
            }
        });
    }

    private void collectTitles(ArrayList<SearchInfo> collectionInfos)
    {
        // Null or empty pages add nothing. A null title in a non-empty page is still added.
        if (collectionInfos == null || collectionInfos.size() == 0)
            return;

        String title;

        for (SearchInfo info : collectionInfos) {
            title = info.title;
            searchTitles.add(title);
        }
    }

    public void search(String keyword, String option)
    {
        hideKeyboard();
        if (searchFocused)
            historyCompletionArea.setVisibility(View.GONE);

        // Text equal to the current box text makes the TextWatcher return early. Different text
        // restarts auto-complete.
        searchEditText.setText(keyword);

        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("option", option);
        // A new fragment is created each time, carrying keyword and option as arguments.
        showFragment(new SearchResultFragment(), bundle);
    }

    public void setSearchText(String keyword)
    {
        searchEditText.setText(keyword);
    }

    private void hideKeyboard()
    {
        // hide softkeyboard
        View view = getCurrentFocus();

        // clearFocus on the edit text triggers its focus listener, which resets searchFocused and
        // hides the dropdown.
        if (view != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    private void reloadHistory()
    {
        // Empties the list the adapter may still hold, then swaps in a new list of up to 20
        // keywords from the provider.
        completions.clear();
        completions = SearchProvider.getSearchHistory2();

        if (completions.size() > 0)
        {
            // The delete row is appended only when at least one keyword exists, so an empty
            // history shows no rows at all.
            completions.add(getString(R.string.search_record_delete));
        }

        // History passes true and auto-complete titles pass false; the click listener reads this
        // through isHighlightLast.
        historyAdapter.setData(completions, true);
    }

    private void restartAutoComplete(final String query)
    {
        searchTitles.clear();
        currentPage = 1;
        // Resetting the listener makes later scrolls count load-more pages from the start for the
        // new text.
        scrollListener.reset(0, true);
        requestAutoComplete(query);
    }
}
