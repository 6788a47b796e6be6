/*
 * Shows the signed-in user's notifications in a paged list and opens the content each one points
 * to. onCreate binds the views in relogin and then requests the first page. The endless scroll
 * listener requests further pages with the page token from the last reply, and showNotifications
 * appends each reply to the notifications list that the adapter displays. A null entry kept at the
 * end of that list marks that more pages may follow. It is dropped once the server sends no
 * next-page info or an empty page. Tapping an item marks it read locally, opens a screen chosen by
 * its type and reports the read to the server.
 */
package com.norremex.android.settings.alarm;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter3.AlarmRecyclerViewAdapter;
import com.norremex.android.list.listener.EndlessScrollListener;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.NextPageInfo;
import com.norremex.android.parser.NotificationInfo;
import com.norremex.android.parser.NotificationListResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;
import com.norremex.android.vplayer.VideoDetailActivity;

import java.util.ArrayList;

public class AlarmActivity extends BaseActivity {

    // Member values
    private final String tag = this.getClass().getSimpleName();
    private RelativeLayout listArea = null;
    /**
     * The adapter uses this same list instance, so each change must be followed by
     * notifyDataSetChanged; it may end with a null marker.
     */
    private ArrayList<NotificationInfo> notifications = new ArrayList<>(); // 알람 아이템 리스트
    /**
     * Holds the token for the next request; null before the first reply and after the last page,
     * which makes onLoadMore do nothing.
     */
    private NextPageInfo nextPageInfo = null;
    /**
     * Sent to the server as pageSize, and also the threshold in showNotifications: once the list
     * holds this many items, a null marker is appended.
     */
    private int pageSize = 20;
    /**
     * Takes the page number from the scroll listener; requests page by nextPageInfo's token, not
     * by this value.
     */
    private int currentPage = 1;

    // UI members
    private ComponentTitleArea titleArea;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ComponentNetworkErrLayout networkErrorLayout;
    private AlarmRecyclerViewAdapter adapter;
    private TextView emptyView;
    private LoadingDialog loadingDialog;
    private EndlessScrollListener scrollListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        // Views must be bound first, because loadNotifications and its callbacks use
        // networkErrorLayout, listArea and adapter.
        relogin();
        loadNotifications(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While PublicFunction.openingMyPage is set, this screen closes itself each time it
        // returns to the foreground.
        if (PublicFunction.openingMyPage) {
            finish();
        }
    }

    /**
     * 화면 구성 요소 초기화
     */
    public void relogin() {
        // status bar 색상 변경
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.color_7f7f7f));
        }

        // title area
        titleArea = (ComponentTitleArea) findViewById(R.id.settings_alarm_title_area);
        titleArea.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));

        // Runs before any page has loaded, so it logs the list in its initial empty state.
        CommonUtils.logDebug("info list", notifications.toString());

        // list area
        listArea = (RelativeLayout) findViewById(R.id.settings_alarm_list_area);

        // networkErrorLayout
        networkErrorLayout = (ComponentNetworkErrLayout) findViewById(R.id.settings_alarm_network_error);

        // initialize RecyclerView
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.settings_alarm_recyclerview);
        emptyView = (TextView) findViewById(R.id.settings_alarm_empty_view);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter and this activity share one list, so appends in showNotifications become
        // visible after notifyDataSetChanged.
        adapter = new AlarmRecyclerViewAdapter(this, notifications);
        recyclerView.setAdapter(adapter);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // After the last page nextPageInfo is null, so further scrolling sends no request.
                if (nextPageInfo == null) {
                    return;
                }
                currentPage = page;
                loadNotifications(false);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Keeps the transparent title area drawn above the list.
        titleArea.bringToFront();

        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list position stored on the clicked view as its tag.
                int position = (int) v.getTag(-1);
                // Marks the item read before the server call, so the redraw at the end shows it
                // read even if markAsRead fails.
                notifications.get(position).readYn = "Y";
                final NotificationInfo info = notifications.get(position);
                int mode;

                String status = info.notificationType;
                // Maps the notification type to an action code; unknown types give -1, which opens
                // nothing but still reports the read below.
                switch (status) {
                    case "REPLY": // 로드한 영상에 My 댓글을 단 사람이 있다.
                        mode = 0;
                        break;
                    case "SUBREPLY": // 내가 댓글을 단 영상에 Other 댓글을 단 사람이 있다.
                        mode = 1;
                        break;
                    case "SUBSCRIPTION": // 즐겨찾기에 추가한 사람이 있다.
                        mode = 3;
                        break;
                    case "AUTOLOGIN": // 자동로그인이 필요하다.
                        mode = 5;
                        break;
                    case "PICK":
                        mode = 2;
                        break;
                    case "PUBLISHED":
                        mode = 4;
                        break;
                    default:
                        mode = -1;
                }

                // 아이템을 클릭하면 Action
                switch (mode) {
                    // Codes 0 and 1 both open the video detail at its comment section.
                    case 0: // 내 영상에 다른 사용자가 댓글을 달면 영상 상세 화면으로 이동
                        PublicFunction.openVideoDetail(AlarmActivity.this, info.videoId, -1L, "comment", VideoDetailActivity.PlaybackSection.Push);
                        break;
                    case 1: // 내가 댓글을 단 영상에 댓글을 달면, 영상 상세 화면으로 이동
                        PublicFunction.openVideoDetail(AlarmActivity.this, info.videoId, -1L, "comment", VideoDetailActivity.PlaybackSection.Push);
                        break;
                    case 2: // 즐겨찾기에 추가되면, 전문가 화면으로 이동
                        PublicFunction.openOthersPage(AlarmActivity.this, info.sourceUno);
                        break;
                    case 3: // 다른 사용자 화면으로 이동
                        PublicFunction.openOthersPage(AlarmActivity.this, info.sourceUno);
                        break;
                    case 4: // 게시 알림이면 영상 화면으로 이동
                        PublicFunction.openVideoRelation(AlarmActivity.this, info.videoId, -1L, VideoDetailActivity.PlaybackSection.Push);
                        break;
                    // An AUTOLOGIN item opens nothing; only the read report follows.
                    case 5: // 자동로그인 푸시
                        break;
                }

                // Sent for every tapped item, whatever its type.
                markAsRead(info.id);

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts one notification id to the read endpoint behind the loading dialog; the reply is only
     * logged and the list is left unchanged.
     */
    private void markAsRead(long notificationId) {
        HttpRequest httpRequest = new HttpRequest(this);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Uses the same dialog instance as loadNotifications; it is created on first use.
        loadingDialog.show();

        httpRequest.addParam("id", String.valueOf(notificationId));
        httpRequest.start("https://api.videoapp.example/api/v1/log/readNotification", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String value) {
                // When parsing yields null, nothing is logged, but the dialog is still dismissed.
                BaseResponse todayHotResponse = VGsonParser.parse(value, BaseResponse.class);
                if (todayHotResponse != null) {
                    if (VGsonParser.checkResult(todayHotResponse)) {
                        // 읽기 성공
                        CommonUtils.logDebug(tag, "알림 읽기 성공");
                    } else {
                        // 읽기 실패
                        CommonUtils.logDebug(tag, "알림 읽기 실패");
                    }
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onSuccess(value);
            }

            @Override
            public void onError(String message) {
                CommonUtils.logDebug(tag, "알림 읽기 실패");
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onError(message);
            }
        });
    }


    /**
     * 알림 리스트 요청 COD
     */
    private void loadNotifications(final boolean showDialog) {
        // Requests one page of notifications for the logged-in uno and routes the reply to
        // showNotifications or to the error layout.
        HttpRequest httpRequest = new HttpRequest(this);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The first load shows the dialog; loads triggered by scrolling pass false and load
        // silently.
        if (showDialog) {
            loadingDialog.show();
        }

        // Re-registered on every load, so a retry repeats the latest request with the same dialog
        // choice and the current page token.
        networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotifications(showDialog);
            }
        });

        httpRequest.addParam("uno", LoginInfo.getInstance().uno);
        httpRequest.addParam("pageSize", String.valueOf(pageSize));
        // With no token, the server is asked for the first page.
        if (nextPageInfo != null) {
            httpRequest.addParam("pageToken", nextPageInfo.pageToken);
        }

        httpRequest.start("https://api.videoapp.example/api/v1/log/notificationLogList", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String value) {
                NotificationListResponse notificationListResponse = VGsonParser.parse(value, NotificationListResponse.class);
                if (notificationListResponse != null) {
                    if (VGsonParser.checkResult(notificationListResponse)) {
                        // 요청 성공
                        CommonUtils.logDebug(tag, "알림 리스트 받아오기 성공");
                        // Appends the page before nextPageInfo is replaced, so the marker logic in
                        // showNotifications sees only the list size.
                        showNotifications(notificationListResponse.resultData.notifications);
                        nextPageInfo = notificationListResponse.resultData.nextPageInfo;
                        // Example with pageSize 20: a last page of 20 items leaves the list at 21
                        // with a trailing null; with no next page that null is removed here,
                        // leaving 20 rows.
                        if (nextPageInfo == null && notifications.remove(null)) {
                            adapter.notifyDataSetChanged();
                        }
                        listArea.setVisibility(View.VISIBLE);
                        networkErrorLayout.setVisibility(View.GONE);
                    } else {
                        // 실패
                        CommonUtils.logDebug(tag, "알림 리스트 받아오기 실패 : " + notificationListResponse.message + notificationListResponse.code);
                        // Shows the server message followed by its code and swaps the list for the
                        // error layout, where refresh retries.
                        ToastUtil.showToast(AlarmActivity.this, notificationListResponse.message + notificationListResponse.code);
                        listArea.setVisibility(View.GONE);
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onSuccess(value);
            }

            @Override
            public void onError(String message) {
                // Transport failure: the list is hidden and the error layout shown, and its
                // refresh listener repeats this load.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                listArea.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.VISIBLE);
                CommonUtils.logDebug(tag, "알림 리스트 받아오기 실패 : " + message);

                super.onError(message);
            }
        });

    }

    /**
     * 불러온 알림 리스트 보여줌
     *
     * @param notifications (ArrayList) - 알람 아이템 리스트
     */
    private void showNotifications(final ArrayList<NotificationInfo> notifications) {
        // An empty page marks the end of the list. If items exist, the trailing null is dropped
        // when one was added; otherwise the empty view replaces the list.
        if (notifications == null || notifications.size() == 0) { // SCROLL 끝.
            // When earlier pages exist, only the null marker is removed; an empty first page swaps
            // the list for the empty view.
            if (this.notifications != null && this.notifications.size() != 0) {
                this.notifications.remove(null);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Guards the field before appending; it starts as a non-null list.
        if (this.notifications == null) {
            this.notifications = new ArrayList<>();
        }

        // 가장 하단에 있는 null값을 제거해줌
        if (!this.notifications.isEmpty() && this.notifications.get(this.notifications.size() - 1) == null) {
            // Drops the previous marker, so the new items follow the last real item.
            this.notifications.remove(this.notifications.size() - 1);
        }

        for (NotificationInfo info : notifications) {
            this.notifications.add(info);
        }

        // 마지막에 null 아이템 추가
        if (this.notifications.size() >= pageSize) {
            // Example with pageSize 20: 20 loaded items become 21 entries with a null at the end;
            // once the total reaches 20, every later non-empty page adds a new marker.
            this.notifications.add(null);
        }

        // 리스트 갱신
        if (this.adapter != null) {
            // Redraws the whole list, including the marker change.
            this.adapter.notifyDataSetChanged();
        }
    }
}
