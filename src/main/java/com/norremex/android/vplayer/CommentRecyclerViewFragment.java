/*
 * Shows a paged list of comments for one video in a RecyclerView and lets the logged-in user post,
 * reply to, edit, delete and report comments through HTTP POST calls. Loading starts from
 * setVideoId or onResume. Both clear state through resetComments and then call loadComments. Each
 * further page is requested with the token from the previous response when the
 * EndlessScrollListener asks for more. Every write call reloads the list from the first page once
 * the server reports success. The selected row index, the reply mode and a generation counter are
 * shared by the click handlers, the popup menu, the edit result and the network callbacks, and the
 * list's top state goes to VideoDetailActivity through a static flag.
 */
package com.norremex.android.vplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter.CommentAdapter;
import com.norremex.android.list.listener.EndlessScrollListener;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.CommentResponse;
import com.norremex.android.parser.CommetsInfo;
import com.norremex.android.parser.NextPageInfo;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.util.BackPressEditText;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CommentRecyclerViewFragment extends Fragment implements VideoIdListener {
    private final String logTag = "CommentRecylerViewFragment";
    private Context context;
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private RelativeLayout includeLayout;
    private BackPressEditText commentInput;
    private TextView emptyText;
    private SimpleDraweeView headerImage;
    private BackPressEditText headerInput;
    private LinearLayout bottomLayout;
    private RecyclerView recyclerView;
    private boolean focusEnabled = false;
    /**
     * Index of the first visible row as recorded by the last onScrolled call. scrollToPosition
     * reads it, so until the list has scrolled it keeps its starting value 1, which counts as not
     * at the top.
     */
    int firstVisiblePosition = 1;
    /**
     * Shared by all instances. It is reset to 0 on resume, during view setup and after each page
     * arrives.
     */
    public static int scrollOffset = 0;

    /**
     * Page number last handed over by the scroll listener. The request itself is keyed by the
     * token in nextPageInfo, not by this number.
     */
    private int page = 1;
    /**
     * -1 means no video has been set yet; loadComments and saveComment send nothing while it
     * holds.
     */
    private long videoId = -1;
    /**
     * Row index picked by the last click on a comment, used by reply, edit, delete, report and the
     * edit result. It is Integer.MIN_VALUE when the header was tapped, and 0 after resetComments.
     */
    private int selectedPosition = -1;
    /**
     * Total from the last list response. It stays -1 until a response arrives, and updateTabTitle
     * adds it to the title only when it is above 0.
     */
    private long commentTotalCount = -1;
    /**
     * The list object handed to the adapter in initViews. resetComments clears it, and it is read
     * by index with selectedPosition.
     */
    private ArrayList<CommetsInfo> comments = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private CommentAdapter adapter;
    private TabPagerAdapter tabCallback;
    /**
     * Static, and holds whichever popup is open. It is cleared when the popup is dismissed or the
     * views are rebuilt.
     */
    public static PopupMenu popupMenu = null;
    /**
     * Paging state from the last response. Null means the next request asks for the first page
     * with an empty token.
     */
    private NextPageInfo nextPageInfo;
    /**
     * NONE posts a top-level comment; any other value makes onCommentSubmit post a reply under the
     * selected comment. It is set back to NONE after each save and after each popup choice.
     */
    public CommentMode mode = CommentMode.NONE;
    private String commentText;
    private Video video = null;
    private boolean loaded = false;
    /**
     * Raised by each resetComments. A list request remembers the value it started with and drops
     * its response when the two differ. Example: a load starts at 3, the user posts a comment,
     * resetComments raises the counter to 4, and the late generation-3 page is not appended to the
     * fresh list.
     */
    private int loadGeneration = 0;

    private enum CommentMode {
        NONE,
        REPLAY,
        EDIT
    }

    /**
     * Request code for the edit popup opened from the comment menu. onActivityResult reacts only
     * to this code together with RESULT_OK.
     */
    public static final int REQUEST_EDIT_COMMENT = 1010;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is only inflated here; onActivityCreated wires it up once getView() can return
        // it.
        return inflater.inflate(R.layout.fragment_comment_recyclerview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        // Without arguments, videoId stays -1 until setVideoId is called.
        if (null != getArguments()) {
            videoId = getArguments().getLong("videoId");
        }
        // initViews must run after the view exists, because it finds every child through
        // getView().
        initViews();
        CommonUtils.logDebug(logTag, "onActivityCreated");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CommonUtils.logDebug(logTag, "onSaveInstanceState");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts over: paging, selection and mode are cleared and the first page is
        // fetched again. Any response still in flight from before is then dropped by the
        // generation check.
        resetComments();

        scrollOffset = 0;
        loadComments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit result is acted on. The new text is sent as an update of the
        // comment at selectedPosition.
        if (36865 != requestCode && REQUEST_EDIT_COMMENT == requestCode && Activity.RESULT_OK == resultCode) {
            String comment = data.getStringExtra("comment");
            CommonUtils.logDebug(logTag, "수정된 댓글 : " + comment);
            // Guards against a list that was emptied or shortened after the edit popup was opened.
            if (null == comments || comments.size() <= 0 || selectedPosition > comments.size() - 1) {
                return;
            }
            // The comment's own videoId is sent, not this fragment's field.
            int videoId = comments.get(selectedPosition).videoId;
            updateComment(comment, String.valueOf(comments.get(selectedPosition).commentId), String.valueOf(videoId));
        }
    }

    @Override
    public void setVideoId(long videoId) {
        this.videoId = videoId;
        // Clearing before loading keeps the previous video's rows and page token out of the new
        // list.
        resetComments();
        loadComments();
    }

    public void setTabCallback(TabPagerAdapter tabCallback) {
        this.tabCallback = tabCallback;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Returns paging, selection and mode to their starting state and invalidates requests in
     * flight; callers follow it with loadComments. scrollListener is null before initViews, so its
     * page counter is left alone then.
     */
    private void resetComments() {
        page = 1;
        selectedPosition = 0;
        mode = CommentMode.NONE;
        loadGeneration++;
        if (null != scrollListener) {
            scrollListener.reset(0, true);
        }
        comments.clear();
        nextPageInfo = null;

    }

    /**
     * Must be called before toggleKeyboard, which focuses and clears this field.
     */
    public void setCommentInput(BackPressEditText view) {
        commentInput = view;
    }

    /**
     * Does nothing once the fragment has no activity.
     */
    public void toggleKeyboard(boolean isOpen) {
        if (null == getActivity()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isOpen) {
            commentInput.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        } else {
            commentInput.clearFocus();
            // Any view attached to the same window supplies the token for hiding, so the header
            // field is used here.
            imm.hideSoftInputFromWindow(headerInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        CommonUtils.logDebug(logTag, "onConfigurationChanged");

        // Turning to landscape closes the keyboard before the framework handles the change.
        if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
            toggleKeyboard(false);
        }
        super.onConfigurationChanged(config);
    }

    /**
     * Handles the done action of a comment field. It closes the keyboard, then either asks a
     * logged-out user to log in or saves the text as a comment or a reply, depending on mode. It
     * always returns true.
     */
    public boolean onCommentSubmit(final EditText view) {
        // 키보드 내리기
        CommonUtils.logDebug(logTag, "IME_ACTION_DONE");
        view.clearFocus();
        toggleKeyboard(false);
        commentText = view.getText().toString();
        // When logged out, nothing is sent; confirming the dialog starts the login flow.
        if (!LoginInfo.getInstance().isLoggedIn()) {// 로그인 X.
            DialogHelper.showConfirm(getContext(), null, getContext().getResources()
                    .getString(R.string.login_request), getContext()
                    .getResources().getString(R.string.alert_login), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PublicFunction.requireLogin(getContext());
                }
            }, null);
        } else {// 로그인.
            if (CommentMode.NONE == mode) {
                // 댓글.
                saveComment(view.getText().toString(), "", view);
                AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "detail", "success", "detail_comment");
            } else {
                // 답장에 대한 부모 아이디 가져옴.
                String parentId;
                // If selectedPosition no longer points into the list, the exception is swallowed
                // and the text goes out with an empty parent, the same value a top-level comment
                // uses.
                try {
                    parentId = String.valueOf(comments.get(selectedPosition).commentId);
                } catch (Exception e) {
                    e.printStackTrace();
                    parentId = "";
                }
                saveComment(view.getText().toString(), parentId, view);
                AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "detail", "success", "detail_comment");
            }
        }
        return true;
    }

    /**
     * Looks up the child views and attaches the adapter and the paging scroll listener. The list
     * starts with focus and nested scrolling turned off.
     */
    private void initViews() {
        headerImage = (SimpleDraweeView) getView()
                .findViewById(R.id.detail_comment_header_img);
        // The header avatar is loaded only for a logged-in user with at least one thumbnail.
        if (LoginInfo.getInstance().isLoggedIn() && null != LoginInfo.getInstance().thumbnails && LoginInfo.getInstance().thumbnails.size() > 0) {
            PublicFunction.loadImage(headerImage, LoginInfo.getInstance().thumbnails.get(0).attachUrl);
        }
        popupMenu = null;
        emptyText = (TextView) getView().findViewById(R.id.comment_empty_text);
        includeLayout = (RelativeLayout) getView().findViewById(R.id.comment_include);
        headerInput = (BackPressEditText) getView().findViewById(
                R.id.detail_comment_header_btn);
        headerInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        recyclerView = (RecyclerView) getView().findViewById(R.id.comment_recyclerView);
        rootLayout = (LinearLayout) getView().findViewById(R.id.fragment_comment_layout);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter receives the same list object that resetComments clears.
        adapter = new CommentAdapter(getActivity(), comments);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked row's index is read from the view's tag under key -1.
                // Integer.MIN_VALUE there marks the header row.
                selectedPosition = (int) view.getTag(-1);
                // 답장 및 수정에 대한 포지션 저장.
                if (Integer.MIN_VALUE == selectedPosition) {
                    CommonUtils.logDebug(logTag, "onclick pos : Header");
                } else {
                    // The tapped view picks the action. The view with id detail_comment_comment
                    // switches to reply mode and opens the keyboard, the avatar opens the author's
                    // page, and any other view opens the menu.
                    if (view.getId() == R.id.detail_comment_comment) {
                        CommonUtils.logDebug(logTag, "답장");
                        mode = CommentMode.REPLAY;
                        toggleKeyboard(true);
                    } else if (view.getId() == R.id.detail_comment_img) {
                        // A stale index left after a reload is ignored rather than used to open a
                        // profile.
                        if (null == comments || comments.size() <= 0 || selectedPosition > comments.size() - 1) {
                            return;
                        }
                        PublicFunction.openOthersPage(context, comments.get(selectedPosition).user.uno);
                    } else {
                        if (!LoginInfo.getInstance().isLoggedIn()) {// 로그인 X.
                            DialogHelper.showConfirm(getContext(), null, getContext().getResources()
                                    .getString(R.string.login_request), getContext()
                                    .getResources().getString(R.string.alert_login), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PublicFunction.requireLogin(getContext());
                                }
                            }, null);
                        } else {// 로그인.
                            CommonUtils.logDebug(logTag, "onclick pos : " + selectedPosition);
                            final PopupMenu pum = new PopupMenu(getContext(), view, Gravity.RIGHT);
                            // Kept in the static field so other code can reach the open popup;
                            // dismissing it and picking an item both clear the field.
                            popupMenu = pum;
                            pum.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                @Override
                                public void onDismiss(PopupMenu menu) {
                                    popupMenu = null;
                                }
                            });
                            pum.getMenuInflater().inflate(R.menu.video_comment_menu, pum.getMenu());
                            // Items are shown or hidden by their position in the inflated menu.
                            // For the user's own comment, item 0 is hidden and items 1 and 2 are
                            // shown; for anyone else's comment it is the reverse.
                            if (LoginInfo.getInstance().uno.equalsIgnoreCase(comments.get(selectedPosition).user.uno)) {
                                // 내 댓글이면.
                                CommonUtils.logDebug(logTag, "내가 작성한 댓글");
                                pum.getMenu().getItem(0).setVisible(false);
                                pum.getMenu().getItem(1).setVisible(true);
                                pum.getMenu().getItem(2).setVisible(true);
                            } else {
                                // 내가 작성한 댓글이 아니면.
                                pum.getMenu().getItem(0).setVisible(true);
                                pum.getMenu().getItem(1).setVisible(false);
                                pum.getMenu().getItem(2).setVisible(false);
                            }

                            pum.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Any choice, cancel included, leaves reply mode.
                                    mode = CommentMode.NONE;
                                    if (R.id.comment_menu_report == item.getItemId()) {
                                        CommonUtils.logDebug(logTag, "신고");
                                        // 신고 진행.
                                        if (null != comments && comments.size() > 0 && selectedPosition <= comments.size() - 1) {
                                            DialogHelper.showConfirm(context, "", getString(R.string.detail_comment_report), getString(R.string.video_detail_menu_report), "", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    reportComment("", String.valueOf(comments.get(selectedPosition).commentId));
                                                }
                                            }, null);
                                        }
                                    } else if (R.id.comment_menu_delete == item.getItemId()) {
                                        CommonUtils.logDebug(logTag, "삭제");
                                        if (null != comments && comments.size() > 0 && selectedPosition <= comments.size() - 1) {
                                            DialogHelper.showConfirm(context, "", getString(R.string.detail_comment_delete), getString(R.string.video_detail_menu_delete), "", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    deleteComment(String.valueOf(comments.get(selectedPosition).commentId), String.valueOf(comments.get(selectedPosition).videoId));
                                                }
                                            }, null);
                                        }
                                    } else if (R.id.comment_menu_edit == item.getItemId()) {
                                        CommonUtils.logDebug(logTag, "수정");
                                        if (null != comments && comments.size() > 0 && selectedPosition <= comments.size() - 1) {
                                            String cmt = comments.get(selectedPosition).comment;
                                            Intent intent = new Intent(getContext(), CommentEditPopupActivity.class);
                                            intent.putExtra("comment", cmt);
                                            // The edit popup gets the current text in the
                                            // "comment" extra. The edited text comes back in the
                                            // same extra, and onActivityResult passes it to
                                            // updateComment.
                                            getActivity().startActivityForResult(intent, REQUEST_EDIT_COMMENT);
                                        }
                                    } else {
                                        CommonUtils.logDebug(logTag, "취소");
                                    }
                                    popupMenu = null;
                                    return true;
                                }
                            });
                            pum.show();
                        }
                    }
                }
            }
        });
        // The handler is created during onActivityCreated, which runs on the main thread, so
        // messages are handled there. A message whose what is -300 refreshes the tab title.
        adapter.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (-300 == msg.what) {
                    updateTabTitle();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Its page count is reset in resetComments. onLoadMore fetches the next page with the
        // stored token.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                CommentRecyclerViewFragment.this.page = page;
                loadComments();
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // Tell the activity whether the comment list is at its top.
                if (firstVisiblePosition == 0) {
                    VideoDetailActivity videoDetailActivity = (VideoDetailActivity) getActivity();
                    VideoDetailActivity.isCommentListTop = true;

                    // Above API level 19, reaching the first row turns focus and nested scrolling
                    // back off.
                    if (Build.VERSION.SDK_INT > 19) {
                        applyFocusState(false);
                    }

                    CommonUtils.logDebug(scrollOffset, "test1234 : comment : ");


                } else {
                    VideoDetailActivity videoDetailActivity = (VideoDetailActivity) getActivity();
                    VideoDetailActivity.isCommentListTop = false;
                }
                // The shared counter in CommonUtils moves by the opposite of each vertical scroll
                // delta. For example, scrolling down 30 px lowers it by 30.
                CommonUtils.stateF -= dy;

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };

        // Focus and nested scrolling start off; scrollToPosition turns them on.
        scrollOffset = 0;
        applyFocusState(false);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The argument is a pixel distance for smoothScrollBy, not an item index. The top flag is set
     * to true, then to false only for a negative offset, which moves toward the first row, while
     * firstVisiblePosition from the last onScrolled is not 0.
     */
    public void scrollToPosition(int scrollOffset) {
        applyFocusState(true);
        recyclerView.smoothScrollBy(0, scrollOffset);

        VideoDetailActivity videoDetailActivity = (VideoDetailActivity) getActivity();
        VideoDetailActivity.isCommentListTop = true;
        if (scrollOffset < 0 && firstVisiblePosition != 0) {
            VideoDetailActivity videoDetailActivity2 = (VideoDetailActivity) getActivity();
            VideoDetailActivity.isCommentListTop = false;
        }
    }

    /**
     * Sets whether the root layout can take focus. Above API level 19 it also sets the list's
     * nested scrolling and fixed-size hint to the same value.
     */
    public void applyFocusState(boolean focusEnabled) {
        rootLayout.setFocusableInTouchMode(focusEnabled);
        rootLayout.setFocusable(focusEnabled);
        if (Build.VERSION.SDK_INT > 19) {
            recyclerView.setNestedScrollingEnabled(focusEnabled);
            recyclerView.setHasFixedSize(focusEnabled);
        }
        this.focusEnabled = focusEnabled;

    }

    /**
     * Replaces the include's layout params with new ones of full width and the given height in
     * pixels, so rules or margins set on the old params are not kept.
     */
    public void setIncludeHeight(int height) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        includeLayout.setLayoutParams(lp);
    }

    private void clearFooter() {
    }

    /**
     * Fetches one page for videoId. The pageToken is empty when nextPageInfo is null and otherwise
     * is the token from the last response. On success the page is appended through the adapter,
     * the paging state is updated and the page size is broadcast.
     */
    private void loadComments() {
        if (-1 == videoId) {
            CommonUtils.logDebug(logTag, "err id : " + videoId);
            return;
        } else {
            // Snapshot of the generation and of whether this is the first page; both are checked
            // when the response arrives.
            final int generation = loadGeneration;
            final boolean firstPage = null == nextPageInfo;
            HttpRequest request = new HttpRequest(context);
            request.addParam("videoId", videoId + "");
            if (null == nextPageInfo) {
                request.addParam("pageToken", "");
            } else {
                request.addParam("pageToken", nextPageInfo.pageToken);
            }

            request.start("https://api.videoservice.example/api/v1/comment/list", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    // A reset happened after this request began, so these rows belong to a list
                    // that no longer exists.
                    if (generation != loadGeneration) {
                        return;
                    }

                    CommentResponse resp = VGsonParser.parse(response,
                            CommentResponse.class);
                    // A response that cannot be parsed is ignored without a toast.
                    if (null == resp) {
                        return;
                    }
                    if (!VGsonParser.checkResult(resp)) {
                        ToastUtil.showToast(context, resp.message);
                        return;
                    }

                    ArrayList<CommetsInfo> tmp = resp.resultData.comments;
                    // Stored before the adapter check, so the next load triggered by scrolling
                    // continues from this page.
                    nextPageInfo = resp.resultData.nextPageInfo;
                    commentTotalCount = resp.resultData.commentTotalCount;

                    if (null != adapter) {
                        // 댓글 리스트 추가 시작.
                        adapter.addComments(tmp);

                        Intent intent = new Intent("video_comment_count");
                        // The count sent is the size of this page, not commentTotalCount. Only
                        // receivers holding the named permission get the broadcast.
                        intent.putExtra("commentcount", tmp.size());
                        context.sendBroadcast(intent, "com.norremex.android.permission.VIDEO_BROADCAST");
                        scrollOffset = 0;

                        // emptyText shows only when the first page is empty.
                        if (0 == tmp.size() && firstPage) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            // Reached for any page with rows and for an empty page after the
                            // first; both hide the empty text.
                            recyclerView.getScrollState();
                            emptyText.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    // Network errors are only logged. The paging state is left unchanged, so the
                    // next load asks for the same page again.
                    CommonUtils.logDebug(logTag, "onFailure : " + error);
                }
            });
        }
    }

    /**
     * Posts a new comment, or a reply when parentId is not empty. On success it clears the input
     * field and reloads from the first page.
     */
    private void saveComment(String comment, String parentId, final EditText view) {
        // Reset first, so reply mode ends even when nothing is sent.
        mode = CommentMode.NONE;
        if (-1 == videoId) {
            CommonUtils.logDebug(logTag, "err id : " + videoId);
            return;
        } else {
            // Empty text only closes the keyboard; no request is made.
            if (CommonUtils.isEmptyString(comment)) {
                toggleKeyboard(false);
            } else {
                HttpRequest request = new HttpRequest(context);
                request.addParam("videoId", videoId + "");
                request.addParam("parentId", parentId);// 부모 아이디 : 답장용 (디폴트 : "").
                request.addParam("comment", comment);
                request.addParam("uno", LoginInfo.getInstance().uno);
                request.start("https://api.videoservice.example/api/v1/comment/save", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        CommonUtils.logDebug(logTag, "onSucess : " + response);
                        BaseResponse resp = VGsonParser.parse(response,
                                BaseResponse.class);
                        if (null == resp) {
                            return;
                        }
                        if (!VGsonParser.checkResult(resp)) {
                            ToastUtil.showToast(context, resp.message);
                            return;
                        }

                        view.setText("");
                        // The list is reloaded from page 1 rather than changed locally, so the new
                        // comment appears where the server places it.
                        resetComments();
                        loadComments();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        CommonUtils.logDebug(logTag, "onFailure : " + error);
                    }
                });
            }
        }
    }

    /**
     * Reports a comment by id for the logged-in user. On success it shows a toast, clears the
     * header field and reloads; on a network error it shows a failure toast.
     */
    private void reportComment(String comment, String commentId) {
        if (CommonUtils.isEmptyString(commentId)) {
            CommonUtils.logDebug(logTag, "err id : " + commentId);
            return;
        } else {
            HttpRequest request = new HttpRequest(context);
            request.addParam("commentId", commentId);
            request.addParam("uno", LoginInfo.getInstance().uno);
            request.start("https://api.videoservice.example/api/v1/report/reportComment", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    CommonUtils.logDebug(logTag, "onSucess : " + response);
                    BaseResponse resp = VGsonParser.parse(response,
                            BaseResponse.class);
                    if (null == resp) {
                        return;
                    }
                    if (VGsonParser.checkResult(resp)) {
                        ToastUtil.showToast(context, context.getString(R.string.detail_comment_report_sucess));
                        headerInput.setText("");
                        resetComments();
                        loadComments();
                    } else {
                        ToastUtil.showToast(context, resp.message);
                    }
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    CommonUtils.logDebug(logTag, "onFailure : " + error);
                    ToastUtil.showToast(context, context.getString(R.string.detail_comment_report_fail));
                }
            });
        }
    }

    /**
     * Deletes a comment of the given video. Success clears the header field and reloads from page
     * 1, a refusal from the server shows its message, and a network error is only logged.
     */
    private void deleteComment(String commentId, String videoId) {
        if (CommonUtils.isEmptyString(commentId)) {
            CommonUtils.logDebug(logTag, "err id : " + commentId);
            return;
        } else {
            HttpRequest request = new HttpRequest(context);
            request.addParam("commentId", commentId);
            request.addParam("videoId", videoId);
            request.addParam("uno", LoginInfo.getInstance().uno);
            request.start("https://api.videoservice.example/api/v1/comment/delete", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    CommonUtils.logDebug(logTag, "onSucess : " + response);
                    BaseResponse resp = VGsonParser.parse(response,
                            BaseResponse.class);
                    if (null == resp) {
                        return;
                    }
                    if (VGsonParser.checkResult(resp)) {
                        headerInput.setText("");
                        resetComments();
                        loadComments();
                    } else {
                        ToastUtil.showToast(context, resp.message);
                    }
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    CommonUtils.logDebug(logTag, "onFailure : " + error);
                }
            });
        }
    }

    /**
     * Sends new text for an existing comment. Both ids must be non-empty, or nothing is sent.
     * Success shows a toast and reloads the list.
     */
    private void updateComment(String comment, String commentId, String videoId) {
        if (CommonUtils.isEmptyString(commentId) || CommonUtils.isEmptyString(videoId)) {
            CommonUtils.logDebug(logTag, "err id : " + commentId + "  videoId : " + videoId);
            return;
        } else {
            HttpRequest request = new HttpRequest(context);
            request.addParam("comment", comment);
            request.addParam("commentId", commentId);
            request.addParam("videoId", videoId);
            request.start("https://api.videoservice.example/api/v1/comment/update", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);

                    CommonUtils.logDebug(logTag, "onSucess : " + response);
                    BaseResponse resp = VGsonParser.parse(response,
                            BaseResponse.class);
                    if (null == resp) {
                        return;
                    }
                    if (VGsonParser.checkResult(resp)) {
                        ToastUtil.showToast(context, context.getString(R.string.comment_edit_ok));
                        resetComments();
                        loadComments();
                    } else {
                        ToastUtil.showToast(context, resp.message);
                    }

                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    CommonUtils.logDebug(logTag, "onFailure : " + error);
                }
            });

        }
    }

    /**
     * Sets the title at tab index 2 through tabCallback, and only for the ko_KR locale. The count
     * is appended in brackets when commentTotalCount is above 0, for example "(12)" for 12
     * comments. Any exception raised along the way is printed and ignored.
     */
    private void updateTabTitle() {
        try {
            if ("ko_KR".equals(CommonUtils.getLocaleString())) {
                String tabTitle;
                if (tabCallback != null && commentTotalCount > 0) {
                    tabTitle = getString(R.string.detail_vv_tab_comment) + "(" + commentTotalCount + ")";
                } else {
                    tabTitle = getString(R.string.detail_vv_tab_comment);
                }
                tabCallback.updateTitle(2, tabTitle);
                tabCallback.refreshTabs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
