/*
 * Shows the signed-in user's subscriptions as a paged, scrolling list. onCreate calls relogin to
 * build the RecyclerView, adapter and scroll listener, then loads the first page with a loading
 * dialog. Each request sends uno and pageSize, plus the server's pageToken after the first page.
 * appendSubscriptions merges the result into the subscriptions list that the adapter displays, and
 * keeps a trailing null entry as a loading footer. Further pages are requested on scroll only
 * while nextPageInfo is non-null, and the error layout's refresh clears all paging state and
 * starts again from page one.
 */
package com.norremex.android.settings.subscriptions;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter3.LineDividerItemDecoration;
import com.norremex.android.list.adapter3.SubscriptionsAdapter;
import com.norremex.android.list.listener.EndlessScrollListener;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.FanListResponse;
import com.norremex.android.parser.NextPageInfo;
import com.norremex.android.parser.SubscriptionInfo;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;

import java.util.ArrayList;

/**
 * 구독 설정 Activity
 */
public class SubscriptionsActivity extends BaseActivity {
	private final String TAG = "SubscriptionsActivity";
	/* 
	 * 타이틀을 포함한 전체 영역
	 */
	private ComponentTitleArea titleArea;
	/* 
	 * 구독 리스트 영역
	 */
	private LinearLayout listArea = null;
	
	/* 
	 * Recyler View
	 */
	private RecyclerView recyclerView;	
	/* recyclerview의 Layout Manager */
	private LinearLayoutManager layoutManager;
	/* recyclerView에 넣을 Adapter. */
	private SubscriptionsAdapter adapter;
	/* FAN 정보를 담을 List */
	private ArrayList<SubscriptionInfo> subscriptions = new ArrayList<SubscriptionInfo>();
	

	/* 
	 * 네트워크 오류 발생했을 때 보여줄 layout.
	 */
	private ComponentNetworkErrLayout networkErrLayout;
	/*
	 * 구독 내역이 없을 때 보여줄 TextView
	 */
	private TextView emptyView;
	
	/*
	 * 로딩 중 상태를 표시할 dialog.
	 */	
	private LoadingDialog progressDialog = null;
	
	/*
	 * 다음 페이지로 넘어가기 위한 마커
	 */
	private NextPageInfo nextPageInfo = null;
	
	/* 가져올 page size */
	private int pageSize = 20;

	/* 가져올 페이지의 순서. 1부터 페이지 순으로 시작 */
	private int currentPage = 1;
	
	/* 스크롤 리스너 */
	private EndlessScrollListener scrollListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_subscriptions);

		relogin();
		
		loadSubscriptions(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// When PublicFunction.openingMyPage is true on returning to this screen, the activity
		// closes itself.
		if (PublicFunction.openingMyPage) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so a loading dialog is not left showing after the activity ends.
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}
	
	private void relogin() {
		titleArea = (ComponentTitleArea) findViewById(R.id.settings_subscriptions_title_area);
		
		
		/* 구독 단체 LIST */
		listArea = (LinearLayout) findViewById(R.id.settings_subscriptions_listarea);

		networkErrLayout = (ComponentNetworkErrLayout) findViewById(R.id.settings_subscriptions_network_error_area);
		emptyView = (TextView) findViewById(R.id.settings_subscriptions_no_list);

		layoutManager = new LinearLayoutManager(this);
		// Created in code and added into listArea rather than inflated from the layout.
		recyclerView = new RecyclerView(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		// The adapter is given the same subscriptions list object, so appendSubscriptions' changes
		// appear after notifyDataSetChanged.
		adapter = new SubscriptionsAdapter(SubscriptionsActivity.this, subscriptions);
		recyclerView.addItemDecoration(new LineDividerItemDecoration(this));
		recyclerView.setAdapter(adapter);
		listArea.addView(recyclerView);

		listArea.setVisibility(View.VISIBLE);
		networkErrLayout.setVisibility(View.GONE);

		scrollListener = new EndlessScrollListener(layoutManager){
			@Override
			public void onLoadMore(int page) {
				// A null nextPageInfo means the last page was reached or no page has loaded yet;
				// either way nothing is requested. currentPage is only recorded, because requests
				// page by pageToken.
				if (nextPageInfo == null) return;
				currentPage = page;
				loadSubscriptions(false);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		};
		

		recyclerView.addOnScrollListener(scrollListener);
		
		adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's tag under key -1 holds the item's index in subscriptions. Entries
                // without a publisher ignore the click.
                int clickedIndex = (Integer) v.getTag(-1);
                SubscriptionInfo info = subscriptions.get(clickedIndex);
                if (info.publisher != null) {
                    PublicFunction.openOthersPage(SubscriptionsActivity.this, info.publisher.uno);
                }
            }
        });

		titleArea.bringToFront();
	}


	/**
	 * FAN리스트 가져오기
	 * @param showProgress true, progress dialog 키움.
	 */
	private void loadSubscriptions(final boolean showProgress) {
		HttpRequest request = new HttpRequest(this);

		// One dialog is reused for every page. Pages loaded by scrolling pass false, so they show
		// only the null footer row.
		if (progressDialog == null) {
		    progressDialog = new LoadingDialog(SubscriptionsActivity.this);
		}
		
		if (showProgress) progressDialog.show();			
						
				
		// Refresh reuses the failed call's showProgress. For example, a failure while scrolling
		// (false) restarts from page one with no dialog.
		networkErrLayout.setOnClickRefreshListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				nextPageInfo = null;
				subscriptions.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				if (scrollListener != null) {
					scrollListener.reset(0, true);
				}

				loadSubscriptions(showProgress);
			}
		});
		
		request.addParam("uno", LoginInfo.getInstance().uno);		
		request.addParam("pageSize", String.valueOf(pageSize));
		
		// The first page omits pageToken.
		if (nextPageInfo != null) {
			request.addParam("pageToken", nextPageInfo.pageToken);
		}

		request.start("https://api.streamhub.example/api/v1/fan/list", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			public void onSuccess(String content) {
				FanListResponse response = VGsonParser.parse(content, FanListResponse.class);

				if (response != null) {
					if (VGsonParser.checkResult(response)) {
						CommonUtils.logDebug(TAG, "Fan List 받아오기 성공");
						// nextPageInfo still holds the previous value here, so the empty view
						// appears only when the very first page has no items.
						if ((response.resultData.subscriptions == null || response.resultData.subscriptions.isEmpty()) && nextPageInfo == null) {
							emptyView.setVisibility(View.VISIBLE);
							recyclerView.setVisibility(View.GONE);
						}
						appendSubscriptions(response.resultData.subscriptions);
						nextPageInfo = response.resultData.nextPageInfo;
						// On the last page, the footer marker is dropped if one is present;
						// remove(null) removes only the first null.
						if (nextPageInfo == null && subscriptions.remove(null)) adapter.notifyDataSetChanged();
						listArea.setVisibility(View.VISIBLE);
						networkErrLayout.setVisibility(View.GONE);
					} else {
						// A server rejection swaps the list for the error layout and toasts the
						// message with its code.
						listArea.setVisibility(View.GONE);
						networkErrLayout.setVisibility(View.VISIBLE);
						
						ToastUtil.showToast(SubscriptionsActivity.this, response.message + response.code);
					}
				}
				if (progressDialog != null) progressDialog.dismiss();
				
				super.onSuccess(content);
			}
			
			public void onError(String reason) {
				CommonUtils.logDebug(TAG, "구독 리스트 받아오기 실패 : "  + reason);
				if (progressDialog != null) progressDialog.dismiss();

				listArea.setVisibility(View.GONE);
				networkErrLayout.setVisibility(View.VISIBLE);

				super.onError(reason);
			}
		});
	}

	/**
	 * Rule: subscriptions may end with a null entry that acts as the loading-footer marker. A page
	 * with items first drops the last element if it is that marker, then appends the new items.
	 */
	private void appendSubscriptions(ArrayList<SubscriptionInfo> arr) {

		// An empty or missing page adds nothing and only removes the footer marker.
		if (arr == null || arr.size() == 0) {

			/* Null등록된 progressbar 지시자 지울 것. */
			if (subscriptions != null && !subscriptions.isEmpty()) {
				subscriptions.remove(null);
			}

			if (adapter != null) adapter.notifyDataSetChanged();

			return;
		}

		if (subscriptions != null && !subscriptions.isEmpty() && subscriptions.get(subscriptions.size() - 1) == null) {
			subscriptions.remove(subscriptions.size() - 1);
		}

		/* 신규 구독정보 받아온 것 붙일 것. */
		for(SubscriptionInfo p : arr) {
			subscriptions.add(p);
		}

		/* Null등록된 progressbar 만들 것. */
		/* progressbar 자기 자신이 다 채워진 리스트 말미에 자신이 나올 때 에만 생성.*/
		if (subscriptions.size() >= pageSize) {
			subscriptions.add(null);
		}
		if (adapter != null) adapter.notifyDataSetChanged();

	}

}
