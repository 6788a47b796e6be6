/*
 * Loads every language's subtitles for the video in the "video_id" extra and shows up to four
 * language tabs, each a list of subtitle lines. Tapping a row makes the tab's EditCaptionAdapter
 * post message 1 to handler with the row position. That opens EditCaptionPopupActivity, and
 * onActivityResult writes the edited body back into subtitleLists and refreshes that tab. The
 * title button asks for confirmation, then relogin sends all lists as JSON from buildSubtitleJson.
 * subtitleLists is the state shared by the pager, the edit round trip and the upload. The activity
 * result stays RESULT_CANCELED unless an upload succeeds.
 */
package com.norremex.android.vplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.list.listener.EditCaptionAdapter;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.Caption;
import com.norremex.android.parser.SubtitleList;
import com.norremex.android.parser.SubtitleResponse;
import com.norremex.android.parser.SubtitleUnit;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.CustomTabLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 자막 수정 activity
 */
public class EditCaptionActivity extends BaseActivity {

	private final String TAG = "EditCationActivity";

	public static final int TAB_MODE_FIXED = 1;
	/**
	 * Links the popup launch in handler to the check in onActivityResult.
	 */
	public static final int REQUEST_CODE_EDIT = 10004;

	private long videoId; // 영상 아이디

	private CustomTabLayout tabLayout; // Title Tab
	private ViewPager viewPager; // Title Tab Pager
	private ComponentTitleArea titleArea; // title area
	private LoadingDialog progressDialog; // progress dialog

	private CaptionPagerAdapter pagerAdapter = null; // 자막 viewpager adapter

	private ArrayList<SubtitleList> subtitleLists = new ArrayList<>(); // 각 나라별 자막데이터
	private ArrayList<Caption> captions = new ArrayList<>(); // 각 자막 데이터

	/**
	 * Stays -1 until a row is tapped; onActivityResult ignores results while it is negative.
	 */
	private int editingTabIndex = -1; // 현재 편집탭 위치
	/**
	 * Row index within the tab's subtitles list, taken from msg.arg1 when the row is tapped.
	 */
	private int editingPosition = -1; // 현재 편집 위치

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					Intent intent = new Intent(EditCaptionActivity.this, EditCaptionPopupActivity.class);

					// The tab comes from the pager's current page, so the tapped row is assumed to
					// belong to the visible tab.
					editingTabIndex = viewPager.getCurrentItem();
					editingPosition = msg.arg1;

					// Only the body text goes to the popup; the ids and times stay here and are
					// kept in subtitleLists for the upload.
					intent.putExtra("subtitle", subtitleLists.get(editingTabIndex).subtitles.get(editingPosition).body);

					startActivityForResult(intent, REQUEST_CODE_EDIT);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_caption);

		// -1 marks a missing extra; the activity then finishes before any view setup or request.
		videoId = getIntent().getLongExtra("video_id", -1);
		if (videoId == -1) {
			ToastUtil.showToast(EditCaptionActivity.this, "error data");
			finish();
			return;
		}

		initViews();

		requestSubtitles();

		/**
		 * 자막 편집이 완료되었는지를 넘겨준다.
		 */
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * UI 초기화
	 */
	private void initViews() {
		titleArea = (ComponentTitleArea) findViewById(R.id.edit_caption_title_area);

		tabLayout = (CustomTabLayout) findViewById(R.id.edit_caption_tab);
		tabLayout.setTabMode(TAB_MODE_FIXED);
		tabLayout.setBackgroundColor(Color.WHITE);

		viewPager = (ViewPager) findViewById(R.id.edit_caption_viewpager);

		progressDialog = new LoadingDialog(this);

		titleArea.setOnTextBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String message = getResources().getString(R.string.confirm_save_caption);
				DialogHelper.showConfirm(EditCaptionActivity.this, getString(R.string.alert_title), message,
						getResources().getString(R.string.alert_ok), getResources().getString(R.string.alert_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is dismissed right after the request starts; the
								// loading dialog shown by relogin covers the wait.
								relogin();
								dialog.dismiss();
							}

						}, null);
			}
		});
	}

	/**
	 * 전체 언어 자막 데이터 요청
	 */
	private void requestSubtitles() {
		CommonUtils.logDebug(TAG, "requestApi mvid : " + videoId);

		// The old lists are cleared before the request; on success the field is then replaced by
		// the parsed list object.
		subtitleLists.clear();
		progressDialog.show();

		HttpRequest request = new HttpRequest(EditCaptionActivity.this);
		request.addParam("videoId", "" + videoId);
		request.start("https://api.service.example/api/v1/subtitle/list", HttpRequest.RequestMethod.SEND_POST,
				new HttpResponseHandler() {

					@Override
					public void onSuccess(String responseData) {
						super.onSuccess(responseData);

						CommonUtils.logDebug(TAG, "onSucess : " + responseData);

						// A null parse result skips both tabs and the alert; only the loading
						// dialog is dismissed.
						SubtitleResponse response = VGsonParser.parse(responseData, SubtitleResponse.class);

						if (response != null) {
							if (VGsonParser.checkResult(response)) {
								subtitleLists = response.resultData.subtitleList;
								// Flattens the per-language lists into captions by line index. The
								// first language creates one Caption per line with its times. Each
								// later language adds its unit to captions.get(subtitleAt), so
								// later lists must have no more lines than the first. Example: ko
								// with 3 lines and en with 3 lines gives 3 captions, each holding
								// 2 units.
								for (int subtitleListAt = 0; subtitleListAt < subtitleLists.size(); subtitleListAt++) {
									SubtitleList subtitleLinst = subtitleLists.get(subtitleListAt);
									for (int subtitleAt = 0; subtitleAt < subtitleLinst.subtitles.size(); subtitleAt++) {
										if(subtitleListAt == 0) {
											Caption caption = new Caption();
											caption.startTime = subtitleLinst.subtitles.get(subtitleAt).startTime;
											caption.endTime = subtitleLinst.subtitles.get(subtitleAt).endTime;
											caption.subtitleUnits = new ArrayList<SubtitleUnit>();

											SubtitleUnit subtitleUnit = new SubtitleUnit();
											subtitleUnit.body = subtitleLinst.subtitles.get(subtitleAt).body;
											subtitleUnit.locale = subtitleLists.get(subtitleListAt).language;

											caption.subtitleUnits.add(subtitleUnit);
											captions.add(caption);
										} else {
											SubtitleUnit subtitleUnit = new SubtitleUnit();
											subtitleUnit.body = subtitleLinst.subtitles.get(subtitleAt).body;
											subtitleUnit.locale = subtitleLists.get(subtitleListAt).language;

											captions.get(subtitleAt).subtitleUnits.add(subtitleUnit);
										}
									}
								}

								// Tabs are built only when at least one language came back; an
								// empty list leaves the pager without an adapter.
								if (subtitleLists != null && subtitleLists.size() > 0) {
									setupTabs();
								}
							} else {
								// The server's own message is shown when the result check fails.
								DialogHelper.showAlert(EditCaptionActivity.this, "", response.message, "", null);
							}
						}

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onError(String errorMessage) {
						super.onError(errorMessage);
						CommonUtils.logDebug(TAG, "onFailure : " + errorMessage);

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 탭 셋팅
	 */
	private void setupTabs() {
		// Titles are fixed in ko, en, zh, zh_tw order and are paired with subtitleLists by
		// position. The labels therefore match only if the server returns the languages in that
		// order.
		pagerAdapter = new CaptionPagerAdapter(EditCaptionActivity.this, new String[]{
				getString(R.string.editcaption_tab_ko),
				getString(R.string.editcaption_tab_en),
				getString(R.string.editcaption_tab_zh),
				getString(R.string.editcaption_tab_zh_tw)
		});

		viewPager.setAdapter(pagerAdapter);

		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * 자막 편집 완료 되면 다시 돌아온다.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// editingTabIndex >= 0 proves a row was opened from handler, so editingPosition is also
		// set.
		if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK && editingTabIndex >= 0) {
			// Read under the same "subtitle" key that EditCaptionPopupActivity puts on OK.
			String editedBody = data.getStringExtra("subtitle");
			// The body is changed in place in the list that this tab's EditCaptionAdapter was
			// built with, so the upload and the list see the same edit.
			subtitleLists.get(editingTabIndex).subtitles.get(editingPosition).body = editedBody;
			pagerAdapter.refreshList(editingTabIndex);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the video id and the full JSON from buildSubtitleJson as one update request. It does
	 * not finish the activity on success; it only shows a toast and sets RESULT_OK.
	 */
	public void relogin() {
		CommonUtils.logDebug(TAG, "requestApi mvid : " + videoId);

		progressDialog.show();

		HttpRequest request = new HttpRequest(EditCaptionActivity.this);
		request.addParam("videoId", "" + videoId);
		// Every language and every line is sent, edited or not.
		request.addParam("subtitles", buildSubtitleJson());
		request.start("https://api.service.example/api/v1/subtitle/update",
				HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {

					@Override
					public void onSuccess(String responseData) {
						super.onSuccess(responseData);

						CommonUtils.logDebug(TAG, "onSucess : " + responseData);

						BaseResponse response = VGsonParser.parse(responseData, BaseResponse.class);

						if (response != null) {
							if (VGsonParser.checkResult(response)) {
								ToastUtil.showToast(EditCaptionActivity.this,
										getString(R.string.video_info_message_modity_complete));
								// Replaces the RESULT_CANCELED set in onCreate, so the caller
								// learns the save succeeded when this screen closes.
								setResult(RESULT_OK);
							} else {
								DialogHelper.showAlert(EditCaptionActivity.this, "", response.message, "",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
							}
						}

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onError(String errorMessage) {
						super.onError(errorMessage);
						// A network failure is only logged; the user sees the loading dialog close
						// and nothing else.
						CommonUtils.logDebug(TAG, "onFailure : " + errorMessage);

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * JsonData
	 */
	public String buildSubtitleJson() {
		// Builds a JSON array with one object per language in subtitleLists order. Each object has
		// a language and a subtitles array of {subtitleId, subtitleUnitId, startTime, endTime,
		// body}. Two languages of 3 lines give 2 objects with 3 entries each. Returns "" when
		// subtitleLists is null or any exception is thrown.
		try {
			if (subtitleLists != null) {
				JSONArray jsonArray = new JSONArray();
				for (int dataAt = 0; dataAt < subtitleLists.size(); dataAt++) {
					JSONObject dataObject = new JSONObject();
					dataObject.put("language", subtitleLists.get(dataAt).language);

					JSONArray subtitleJsonArray = new JSONArray();

					for(int subtitleAt = 0; subtitleAt < subtitleLists.get(dataAt).subtitles.size(); subtitleAt++) {
						JSONObject subtitleJsonObject = new JSONObject();
						subtitleJsonObject.put("subtitleId", subtitleLists.get(dataAt).subtitles.get(subtitleAt).subtitleId);
						subtitleJsonObject.put("subtitleUnitId", subtitleLists.get(dataAt).subtitles.get(subtitleAt).subtitleUnitId);
						subtitleJsonObject.put("startTime", subtitleLists.get(dataAt).subtitles.get(subtitleAt).startTime);
						subtitleJsonObject.put("endTime", subtitleLists.get(dataAt).subtitles.get(subtitleAt).endTime);
						subtitleJsonObject.put("body", subtitleLists.get(dataAt).subtitles.get(subtitleAt).body);
						subtitleJsonArray.put(subtitleJsonObject);
					}
					dataObject.put("subtitles", subtitleJsonArray);

					jsonArray.put(dataObject);
				}

				return jsonArray.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 자막 Viewpager에 설정되는 adapter
	 */
	private class CaptionPagerAdapter extends PagerAdapter {

		private Context context;
		private LayoutInflater inflater;
		/**
		 * Indexed by page position so refreshList can reach a page's adapter later; 4 matches the
		 * cap in getCount.
		 */
		private RecyclerView[] listViews = new RecyclerView[4];
		private EditCaptionAdapter[] adapters = new EditCaptionAdapter[4];

		private ArrayList<String> titles;

		/**
		 * headers are copied into titles in order; getPageTitle reads them by position.
		 */
		public CaptionPagerAdapter(Context context, String[] headers) {
			this.context = context;
			inflater = LayoutInflater.from(context);

			titles = new ArrayList<>();

			if (headers != null && headers.length > 0) {
				for (int i = 0; i < headers.length; i++) {
					titles.add(headers[i]);
				}
			}
		}

		@Override
		public int getCount() {
			// At most four pages, one per language the server returned. instantiateItem reads
			// subtitleLists.get(position), so the count never exceeds the list size.
			return Math.min(4, subtitleLists.size());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;

			switch (position) {
				case 0: {
					view = inflater.inflate(R.layout.viewpager_edit_caption, null);

					listViews[position] = (RecyclerView) view.findViewById(R.id.edit_caption_listview);

					LinearLayoutManager linearLayoutManager =
							new LinearLayoutManager(context);
					listViews[position].setLayoutManager(linearLayoutManager);
					listViews[position].setHasFixedSize(true);
					adapters[position] = new EditCaptionAdapter(context, subtitleLists.get(position).subtitles);
					listViews[position].setAdapter(adapters[position]);
					adapters[position].setHandler(handler);


				}
				break;
				case 1: {
					view = inflater.inflate(R.layout.viewpager_edit_caption, null);

					listViews[position] = (RecyclerView) view.findViewById(R.id.edit_caption_listview);
					LinearLayoutManager linearLayoutManager =
							new LinearLayoutManager(context);
					listViews[position].setLayoutManager(linearLayoutManager);
					listViews[position].setHasFixedSize(true);
					adapters[position] = new EditCaptionAdapter(context, subtitleLists.get(position).subtitles);
					listViews[position].setAdapter(adapters[position]);
					adapters[position].setHandler(handler);
				}
				break;
				case 2: {
					view = inflater.inflate(R.layout.viewpager_edit_caption, null);

					listViews[position] = (RecyclerView) view.findViewById(R.id.edit_caption_listview);

					LinearLayoutManager linearLayoutManager =
							new LinearLayoutManager(context);
					listViews[position].setLayoutManager(linearLayoutManager);
					listViews[position].setHasFixedSize(true);
					adapters[position] = new EditCaptionAdapter(context, subtitleLists.get(position).subtitles);
					listViews[position].setAdapter(adapters[position]);
					adapters[position].setHandler(handler);

				}
				break;
				case 3: {
					view = inflater.inflate(R.layout.viewpager_edit_caption, null);

					listViews[position] = (RecyclerView) view.findViewById(R.id.edit_caption_listview);
					LinearLayoutManager linearLayoutManager =
							new LinearLayoutManager(context);
					listViews[position].setLayoutManager(linearLayoutManager);
					listViews[position].setHasFixedSize(true);
					adapters[position] = new EditCaptionAdapter(context, subtitleLists.get(position).subtitles);
					listViews[position].setAdapter(adapters[position]);
					adapters[position].setHandler(handler);

				}
				break;
			}

			// The returned view itself is the page key that isViewFromObject compares.
			container.addView(view, 0);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// titles has four entries and getCount never exceeds four, so the position is always
			// in range.
			return titles.get(position);
		}

		/**
		 * Expects that the page at this position has been instantiated at least once, since
		 * adapters[position] is filled only there.
		 */
		public void refreshList(int position) {
			adapters[position].refresh();
		}
	}
}
