/*
 * Loads the search main page from the server once its activity is created and shows it as a
 * two-column grid of video thumbnails divided into titled sections. collectVideos flattens the
 * response's SearchInfo sections into one video list. showSections then derives each section's
 * start position from the running video count and wraps the video adapter in a SectionedAdapter. A
 * tap on a section's search button saves the keyword tagged on that button and opens
 * SearchResultActivity, while a tap on a video opens its detail view. A network error swaps the
 * grid for an error layout whose refresh button repeats the request.
 */
package com.norremex.android.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norremex.android.R;
import com.norremex.android.list.decoration.ColumnSpacingDecoration;
import com.norremex.android.list.decoration.SearchVideoAdapter;
import com.norremex.android.list.decoration.SectionedAdapter;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.SearchInfo;
import com.norremex.android.parser.SearchMainResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.provider.SearchProvider;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.AnalyticsTracker;
import com.norremex.android.PublicFunction;
import com.norremex.android.vplayer.VideoDetailActivity;

import java.util.ArrayList;

/**
 * 처음 search 페이지. 검색 메인 페이지의 섹션별 영상 목록을 보여준다.
 */
public class SearchHomeFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    private RecyclerView recyclerView;
    private SearchVideoAdapter videoAdapter;
    private Context context;
    /**
     * Created lazily on the first load and reused by every retry.
     */
    private LoadingDialog loadingIndicator;

    private ArrayList<Video> videos = new ArrayList<>();
    /**
     * Replaced wholesale by each successful response before the videos are rebuilt from it.
     */
    private ArrayList<SearchInfo> searchInfos = new ArrayList<>();
    private ComponentNetworkErrLayout errorLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_search_main, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();

        initViews();
        // Runs after initViews because the response callbacks touch recyclerView and errorLayout.
        loadMainPage();
    }

    /**
     * UI 초기화 작업 담당
     */
    private void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.search_main_recycler_view);
        errorLayout = (ComponentNetworkErrLayout) getView().findViewById(R.id.search_main_network_error_layout);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    /**
     * 서버에 검색 메인페이지 정보를 요청한다.
     */
    private void loadMainPage() {
        HttpRequest request = new HttpRequest(getActivity());
        // Re-registered on every load; a refresh tap calls this method again, which builds a new
        // request.
        errorLayout.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMainPage();
            }
        });

        if (loadingIndicator == null) {
            loadingIndicator = new LoadingDialog(getActivity());
        }

        loadingIndicator.show();

        request.start("https://api.videoservice.example/api/v1/search/main", HttpRequest.RequestMethod.SEND_GET, new HttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
				CommonUtils.logDebug(TAG, "requestSearchMain() : \n" + result);
                SearchMainResponse jsonResult = VGsonParser.parse(result, SearchMainResponse.class);
                // If parsing yields null, neither the grid nor the error layout changes and only
                // the indicator is dismissed; a failing result code shows an alert with the
                // server's message.
                if (jsonResult != null) {
                    if (VGsonParser.checkResult(jsonResult)) {
						CommonUtils.logDebug(TAG, "검색 메인 페이지 다운 성공");
                        searchInfos = jsonResult.resultData.searchInfo;
                        collectVideos();
                        showSections();
                        recyclerView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    } else {
						CommonUtils.logDebug(TAG, "검색 메인 페이지 다운 실패 : " + jsonResult.message + jsonResult.code);

                        DialogHelper.showAlert(getActivity(),
                                "", jsonResult.message, "", null);
                    }
                }
                // Dismissed on every success path as well as in onError, so the indicator never
                // outlives the request.
                if (loadingIndicator != null) {
                    loadingIndicator.dismiss();
                }
                super.onSuccess(result);
            }

            @Override
            public void onError(String error) {
				CommonUtils.logDebug(TAG, "검색 메인 페이지 다운 오류 : " + error);
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                if (loadingIndicator != null) {
                    loadingIndicator.dismiss();
                }
                super.onError(error);
            }
        });
    }

    /**
     * 카테고리별 섹션 정보에서 video 들을 뽑아 video 리스트를 재구성한다.
     */
    private void collectVideos() {
        // Cleared before refilling so a retry does not duplicate videos; the order follows the
        // sections so positions line up with the section starts.
        videos.clear();
        for (SearchInfo si : searchInfos) {
            for (Video v : si.videoInfo) {
                videos.add(v);
            }
        }
    }

    /**
     * 비디오썸네일 그리드 리사이클러뷰를 섹션으로 나눠 보여준다.
     */
    private void showSections() {
        videoAdapter = new SearchVideoAdapter(getActivity(), videos);
        // Each section starts at the number of videos before it: sections holding 3 and 5 videos
        // start at 0 and 3, leaving pos at 8.
        SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[searchInfos.size()];
        int pos = 0;
        for (int i = 0; i < searchInfos.size(); i++) {
            dummy[i] = new SectionedAdapter.Section(pos, searchInfos.get(i).title);
            pos += searchInfos.get(i).videoInfo.size();
        }

        // The section adapter needs the activity; when the fragment is detached the sections are
        // computed but nothing is attached to the list.
        if (getActivity() == null) {
			CommonUtils.logDebug(TAG, "getActivity() is null!");
        } else {
            SectionedAdapter mAdapter =
                    new SectionedAdapter(getActivity(),
                            R.layout.search_recycler_view_section,
                            R.id.section_text, R.id.search_btn_frame,
                            recyclerView, videoAdapter);
            mAdapter.setSections(dummy);
            mAdapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the section's search button is handled; other clicks routed here are
                    // ignored.
                    if (view.getId() == R.id.search_btn_frame) {
                        SearchProvider.saveSearchKeyword((String) view.getTag(-2));
                        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                        intent.putExtra(SearchBarFragment.KEYWORD_EXTRA, (String) view.getTag(-2));
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            });

            // Spacing of 16dp is converted to pixels for this device, and the decoration gets the
            // same section array as the adapter.
            recyclerView.addItemDecoration(new ColumnSpacingDecoration(CommonUtils.dpToPx(getActivity(), 16), dummy));
            recyclerView.setAdapter(mAdapter);

            videoAdapter.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The video id is read from the clicked thumbnail's tag as a Long and passed
                    // on with the Search playback section.
                    long videoId = (Long) view.getTag(-2);
                    PublicFunction.openVideoRelation(getActivity(), videoId, -1L, VideoDetailActivity.PlaybackSection.Search);
                    AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(),
                            "search", "play", "search_recommend_play");
                }
            });
        }
    }

}
