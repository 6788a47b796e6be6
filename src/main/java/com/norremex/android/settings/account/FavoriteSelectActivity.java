/*
 * Lets the user choose interest fields from a two-column grid and save them. onCreate binds the
 * views and calls relogin, which starts the interest lookup and builds the RecyclerView and
 * adapter; the lookup reply fills the adapter. The title text button is enabled only while the
 * adapter reports a non-empty selected-id text. Pressing it posts that text and closes the screen
 * on success. lastRequest records which call failed, so the error view's retry button repeats that
 * call.
 */
package com.norremex.android.settings.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.list.adapter3.FavoriteRecyclerViewAdapter;
import com.norremex.android.list.adapter3.SpacingItemDecoration;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.parser.FindInterestResponse;
import com.norremex.android.parser.InterestInfo;
import com.norremex.android.parser.SaveInterestRespnse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 관심분야 선택 Activity
 */

public class FavoriteSelectActivity extends BaseActivity implements View.OnClickListener {

	public static boolean isSaved = false;

	private final String
			logTag = "FavoriteSelectActivity";

	// Constants
	private final int
			initialPosition = 0,
			spacingDp = 12,
			spanCount = 2;

	// UI
	private ComponentTitleArea
			titleArea; // 타이틀 영역
	private LinearLayout
			contentArea,      // 컨텐츠 영역
			listArea;       // 관심분야 리스트 영역
	private RecyclerView
			interestList;     // 관심분야 리스트
	private View
			networkErrorView;   // 네트워크 에러 화면
	private FrameLayout
			networkErrorBtnFrame;   // 네트워크 오류 화면의 "재시도"버튼 프레임

	private FavoriteRecyclerViewAdapter
			interestAdapter = null; // 관심분야 리스트 어댑터

	private LoadingDialog loadingDialog;

	// Network
	private HttpRequest
			apiRequest = null;
	/**
	 * selectedInterestId holds the adapter's getSelectedIdsText result; an empty string means
	 * nothing is selected, otherwise it is sent as "interestId".
	 */
	private String
			selectedId,   // 선택된 아이디
			selectedInterestId;

	private ArrayList<InterestInfo>
			interests = new ArrayList<>();    // 관심분야 리스트

	private boolean
			saveInProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_select);

		titleArea = (ComponentTitleArea) findViewById(R.id.favorite_select_title_area);         //타이틀 영역
		contentArea = (LinearLayout) findViewById(R.id.favorite_content_area);
		listArea = (LinearLayout) findViewById(R.id.favorite_select_list_area);                 //관심분야 리스트 영역
		networkErrorView = this.findViewById(R.id.favorite_network_error_view);         //네트워크 에러 화면
		networkErrorBtnFrame = (FrameLayout) networkErrorView.findViewById(R.id.network_error_btn_frame);

		// Hidden until a save request fails at the network level.
		networkErrorView.setVisibility(View.GONE);
		networkErrorBtnFrame.setOnClickListener(this);

		relogin();
	}

	private List selectedItems;

	private List<Integer> selectedIndexes = null;

	public void relogin() {
		loadInterests();
		interests = new ArrayList<>();

		SpacingItemDecoration spaceDecoration = new SpacingItemDecoration(spacingDp);
		// The list is built in code and added to listArea: a vertical grid with spanCount (2)
		// columns and a spacing decoration of spacingDp (12).
		interestList = new RecyclerView(this);
		interestList.setLayoutManager(new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false));
		interestList.setHasFixedSize(true);

		interestAdapter = new FavoriteRecyclerViewAdapter(FavoriteSelectActivity.this, interests);
		interestAdapter.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recomputed after every item click, so the save button is enabled exactly when at
				// least one id is selected.
				selectedInterestId = interestAdapter.getSelectedIdsText();

				if (!"".equals(selectedInterestId)) {
					titleArea.setTextBtnEnabled(true);
				} else {
					titleArea.setTextBtnEnabled(false);
				}
			}
		});

		interestList.setAdapter(interestAdapter);
		interestList.addItemDecoration(spaceDecoration);
		listArea.addView(interestList);

		titleArea.setOnTextBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedInterestId = interestAdapter.getSelectedIdsText();

				// Guards the save even though the button is normally disabled while nothing is
				// selected.
				if (!"".equals(selectedInterestId)) {
					requestSave();
				} else {
					CommonUtils.log(logTag, "한개이상 선택해야함");
				}
			}
		});

		// Starts disabled until the lookup reply or an item click yields a selection.
		titleArea.setTextBtnEnabled(false);
	}

	/**
	 * 관심사 조회
	 */
	private void loadInterests() {
		// Each lookup, including retries, creates a new loading dialog.
		loadingDialog = new LoadingDialog(this);
		if (loadingDialog != null) loadingDialog.show();
		apiRequest = new HttpRequest(this);

		apiRequest.addParam("uno", LoginInfo.getInstance().uno);
		apiRequest.start("https://api.service.example/api/v1/interest/findAllInterests", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The dialog is dismissed before parsing, so it closes even if the reply is
				// handled as an error.
				if (loadingDialog != null) loadingDialog.dismiss();
				FindInterestResponse responseData = VGsonParser.parse(response, FindInterestResponse.class);

				if (VGsonParser.checkResult(responseData)) {
					CommonUtils.log(logTag, "관심분야 조회");

					// A null or empty list changes nothing on screen.
					if (null != responseData.resultData.interestInfo && !responseData.resultData.interestInfo.isEmpty()) {
						// 응답 정상 처리
						interests = responseData.resultData.interestInfo;

						if (null != interestAdapter) interestAdapter.addInterests(interests);

						// After the items are added, the button state is recomputed with the same
						// rule as the item click listener.
						selectedInterestId = interestAdapter.getSelectedIdsText();

						if (!"".equals(selectedInterestId)) {
							titleArea.setTextBtnEnabled(true);
						} else {
							titleArea.setTextBtnEnabled(false);
						}

						contentArea.setVisibility(View.VISIBLE);
						networkErrorView.setVisibility(View.GONE);
					}

				} else {
					// A server-side error is logged and shown in an alert whose button closes the
					// screen.
					CommonUtils.log(logTag, "관심분야 조회 에러 : " + responseData.code + ", " + responseData.message);
					DialogHelper.showAlert(FavoriteSelectActivity.this, "",
							responseData.message, "", (dialog, which) -> finish());

				}
				super.onSuccess(response);
			}

			@Override
			public void onError(String error) {
				if (loadingDialog != null) loadingDialog.dismiss();
				DialogHelper.showAlert(FavoriteSelectActivity.this, "", error, "", (dialog, which) -> finish());

				// Records the lookup as the failed call for the retry button.
				lastRequest = 0;  // 재시도 요청값 저장

				CommonUtils.log(logTag, "관심분야 조회 onFailure : " + error);
				super.onError(error);
			}
		});
	}

	/**
	 * The retry button calls loadInterests when this is 0 and requestSave for any other value.
	 */
	private int lastRequest = 0; // 재시도 요청값 저장 (0: 조회, 1: 등록)


	/**
	 * 관심사 등록
	 */
	private void requestSave() {
		loadingDialog = new LoadingDialog(this);
		if (loadingDialog != null) loadingDialog.show();
		apiRequest = new HttpRequest(this);

		apiRequest.addParam("uno", LoginInfo.getInstance().uno);
		apiRequest.addParam("interestId", selectedInterestId);
		apiRequest.start("https://api.service.example/api/v1/interest/saveInterest", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				SaveInterestRespnse responseData = VGsonParser.parse(response, SaveInterestRespnse.class);
				// A successful save closes the screen.
				if (VGsonParser.checkResult(responseData)) {
					CommonUtils.log(logTag, "등록 성공!");
					contentArea.setVisibility(View.VISIBLE);
					networkErrorView.setVisibility(View.GONE);
					finish();

				} else {
					DialogHelper.showAlert(FavoriteSelectActivity.this, "", responseData.message, "", (dialog, which) -> finish());
				}
				super.onSuccess(response);
				if (loadingDialog != null) loadingDialog.dismiss();
			}

			@Override
			public void onError(String error) {
				// A network failure replaces the content with the error view.
				contentArea.setVisibility(View.GONE); // 네트워크 오류화면 보여주기
				networkErrorView.setVisibility(View.VISIBLE); // 네트워크 오류화면 보여주기
				super.onError(error);
				if (loadingDialog != null) loadingDialog.dismiss();
				// Retry then calls requestSave again with the same selectedInterestId.
				lastRequest = 1; // 재시도 요청값 저장
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.network_error_btn_frame: // 네트워크 오류 화면 > 재시도 버튼
				// Repeats whichever request last failed.
				if (lastRequest == 0) {
					loadInterests();
				} else {
					requestSave();
				}
				break;
		}
	}
}
