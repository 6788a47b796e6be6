/*
 * Shows the detail header for one video: title, counts, category, description, hashtags, uploader
 * and the pick and fan buttons. setVideoId (or the id in the arguments) leads to loadVideoDetail,
 * which posts to the video endpoint; on success it passes the parsed Video to setVideo and then
 * bindVideoInfo. The pick and fan handlers post to a save or delete endpoint chosen from the
 * current flag, flip that flag only when the server confirms, and bind again. bindVideoInfo does
 * nothing until onCreateView has built the view holder. The open and close listeners share
 * descriptionState and collapsedDescription with bindVideoInfo, which sets both.
 */
package com.norremex.android.vplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter.DetailViewHolders;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.SaveFanResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.parser.Video;
import com.norremex.android.parser.VideoDetailResponse;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.NetworkStatus;
import com.norremex.android.util.TextEllipsizer;
import com.norremex.android.util.ToastUtil;

import java.util.ArrayList;

/**
 * Fragment that fills the detail header views from a single Video and sends pick and fan changes
 * for it to the server.
 */
public class VideoDetailInfoViewFragment extends Fragment {

    /**
     * View holder for the inflated header; it stays null until onCreateView runs, so bindVideoInfo
     * returns at once before then.
     */
    private DetailViewHolders.VideoInfoHeaderView viewHolder;
    private OnUriSelectedListener listener;
    private LoadingDialog loadingHelper;
    /**
     * The video shown; bindVideoInfo reads it and the pick and fan handlers flip its isPick and
     * isFan flags in place.
     */
    private Video video = null;
    private Handler handler = null;

    private String logTag = "VideoDetailInfoViewFragment";

    /**
     * Static, so one value is shared by every instance of this fragment and is kept between them;
     * -1 means no id has been set.
     */
    private static long currentVideoId = -1;
    /**
     * Expand and collapse state read by the open and close buttons: "textopen" and "hashopen" mean
     * collapsed (open button shows), "textclose" and "hashclose" mean expanded, and "" means
     * neither button reacts.
     */
    private String descriptionState = "";
    /**
     * Description text shown while collapsed, either the whole description or an ellipsized copy;
     * the close button puts it back.
     */
    private String collapsedDescription = "";
    private ArrayList<Video> videos = new ArrayList<>();
    /**
     * Line count of the description as measured while binding; stays 0 when there is no
     * description and drives the hashtag layout choice.
     */
    private int descriptionLineCount = 0;

    /**
     * Callback type for passing a selected Uri to the host.
     */
    public interface OnUriSelectedListener {
        void onUriSelected(Uri uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_info_head, container, false);

        // Reads the id from the arguments when there are any; Bundle.getLong gives 0 if the
        // "videoId" key is absent, and with no arguments the static id keeps its previous value.
        if (getArguments() != null) {
            currentVideoId = getArguments().getLong("videoId");
        }

        // The holder must exist before any bind, because bindVideoInfo returns early while it is
        // null.
        viewHolder = new DetailViewHolders.VideoInfoHeaderView(view);
        loadingHelper = new LoadingDialog(getContext());

        return view;
    }

    /**
     * Stores the id and starts loading it at once; loadVideoDetail uses getContext and
     * getResources, so this needs the fragment to be attached.
     */
    public void setVideoId(long videoId) {
        currentVideoId = videoId;
        loadVideoDetail(currentVideoId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference when the fragment leaves its host.
        listener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Adds or removes a pick on the video for the logged-in user, then refreshes the header. The
     * request sends the user's uno and the video id; the loading dialog is shown first and
     * dismissed in both the success and error callbacks.
     */
    private void togglePick(final String videoId) {
        if (loadingHelper != null) {
            loadingHelper.show();
        }

        HttpRequest http = new HttpRequest(getContext());
        http.addParam("uno", LoginInfo.getInstance().uno);
        http.addParam("videoId", videoId);
        // The endpoint comes from the current flag: a picked video posts to the delete path, an
        // unpicked one to the save path.
        http.start(
                (video.isPick) ? "https://api.service.example/api/v1/pick/delete" : "https://api.service.example/api/v1/pick/save",
                HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);

                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                        }

                        CommonUtils.logDebug(logTag, "onSucess : " + result);

                        BaseResponse r = VGsonParser.parse(result, BaseResponse.class);

                        // The flag changes only after a parsed, successful response. A null parse
                        // or a failed result code leaves the flag and the views as they were.
                        if (r != null && VGsonParser.checkResult(r)) {
                            if (video.isPick) {
                                video.isPick = false;
                            } else {
                                video.isPick = true;
                            }
                            bindVideoInfo();
                        }
                    }

                    // On a network error the dialog is dismissed and the error is only logged, so
                    // the pick button keeps its old look.
                    @Override
                    public void onError(String error) {
                        super.onError(error);

                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                        }

                        CommonUtils.logDebug(logTag, "onFailure : " + error);
                    }
                });
    }

    /**
     * Same flow as togglePick but for following the uploader: it sends the subscriber (logged-in
     * user) and publisher unos to the fan save or delete endpoint, chosen from isFan.
     */
    private void toggleFan(final String publisherUno) {
        if (loadingHelper != null) {
            loadingHelper.show();
        }

        HttpRequest http = new HttpRequest(getContext());
        http.addParam("subscriberUno", LoginInfo.getInstance().uno);
        http.addParam("publisherUno", publisherUno);
        http.start(
                (video.isFan) ? "https://api.service.example/api/v1/fan/delete" : "https://api.service.example/api/v1/fan/save",
                HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);

                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                        }

                        CommonUtils.logDebug(logTag, "onSucess : " + result);

                        SaveFanResponse r = VGsonParser.parse(result, SaveFanResponse.class);

                        // A null parse is ignored. A failed result code is logged with its code
                        // and message, and the flag stays unchanged.
                        if (r != null) {
                            if (VGsonParser.checkResult(r)) {
                                if (video.isFan)
                                    video.isFan = false;
                                else
                                    video.isFan = true;

                                bindVideoInfo();
                            } else {
                                CommonUtils.logDebug(logTag, "requestSaveFan() : " + r.code + "-" + r.message);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);

                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                        }

                        CommonUtils.logDebug(logTag, "onFailure : " + error);
                    }
                });
    }

    /**
     * Fetches one video's detail and binds it. Nothing is sent when offline or when the id is the
     * -1 default.
     */
    private void loadVideoDetail(long videoId) {
        // When offline, shows an alert made of the main and sub network error strings joined by a
        // newline, then returns before building any request.
        if (!NetworkStatus.getInstance().isNetworkConnected(getContext())) {
            String message = getResources().getString(R.string.network_error_main_text) + "\n" +
                    getResources().getString(R.string.network_error_sub_text);

            DialogHelper.showAlert(getContext(), "", message, "", null);
            return;
        }

        // -1 is the unset value of currentVideoId; it is only logged.
        if (-1 == videoId) {
            CommonUtils.logDebug(logTag, "VideoId Null");
        } else {
            HttpRequest http = new HttpRequest(getContext());
            // The id goes in the URL path and the POST carries no parameters.
            String url = "https://api.service.example/api/v1/video/" + String.valueOf(videoId);
            http.start(url, HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);

                    VideoDetailResponse r = VGsonParser.parse(result, VideoDetailResponse.class);

                    if (r != null) {
                        // A failed result shows the server's message in an alert. A successful
                        // result with no videoInfo is logged and nothing is bound.
                        if (VGsonParser.checkResult(r)) {
                            Video video = r.resultData.videoInfo;
                            if (video != null) {
                                setVideo(video);
                                bindVideoInfo();
                            } else {
                                CommonUtils.logDebug(logTag, "videinfo is null");
                            }
                        } else {
                            DialogHelper.showAlert(getContext(), "", r.message, "", null);
                        }
                    }
                }

                // Errors are logged and the raw error text is shown as a toast.
                @Override
                public void onError(String error) {
                    super.onError(error);
                    CommonUtils.logInfo(logTag, "onFailure : " + error);
                    ToastUtil.showToast(getContext(), error);
                }
            });
        }
    }

    /**
     * Only stores the video; the views do not change until bindVideoInfo runs.
     */
    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Clears the old list and then keeps the caller's list itself, so later changes the caller
     * makes to that list show up here.
     */
    public void setVideos(ArrayList<Video> videos) {
        this.videos.clear();
        this.videos = videos;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Appends each element in order; an empty list adds nothing.
     */
    public void addVideos(ArrayList<Video> videos) {
        if (!videos.isEmpty()) {
            for (int i = 0; i < videos.size(); i++) {
                this.videos.add(videos.get(i));
            }
        }
    }

    /**
     * Copies the current video into the header views and (re)registers every click listener. It
     * first fills text and listeners. Then it sizes the description and hashtag text from measured
     * line counts and picks which of contentText, sharpText (short tags), sharpFullText (all
     * tags), open/close buttons, date and category are visible. Called after a load and after each
     * confirmed pick or fan toggle.
     */
    private void bindVideoInfo() {
        if (viewHolder == null) {
            return;
        }

        // With no video it only records the header height and leaves the views untouched.
        if (this.video == null) {
            CommonUtils.detailHeaderHeight = viewHolder.mainLayout.getMeasuredHeight();
            return;
        }

        // Reset so a count from the previous video cannot affect the hashtag layout chosen below.
        descriptionLineCount = 0;

        viewHolder.mainLayout.setVisibility(View.VISIBLE);

        viewHolder.titleText.setText(this.video.title);
        viewHolder.pickCountText.setText(this.video.pickCountDisplay + " PICKs");
        viewHolder.watchedCountText.setText(this.video.viewCountDisplay + " Views");

        // Registered again on each bind. The branch is picked from descriptionState at click time,
        // not at bind time.
        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsed description: swaps the collapsed text for the full description, shows
                // the full tag line, category and date, and switches to the close button.
                if (descriptionState.equals("textopen")) {
                    viewHolder.contentText.setText(VideoDetailInfoViewFragment.this.video.videoDescription);
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.sharpFullText.setVisibility(View.VISIBLE);
                    viewHolder.openButton.setVisibility(View.GONE);
                    viewHolder.sharpText.setVisibility(View.GONE);
                    viewHolder.closeButton.setVisibility(View.VISIBLE);
                    viewHolder.categoryLayout.setVisibility(View.VISIBLE);
                    viewHolder.contentDateLayout.setVisibility(View.VISIBLE);

                    descriptionState = "textclose";
                } else if (descriptionState.equals("hashopen")) {
                    viewHolder.sharpText.setVisibility(View.GONE);
                    viewHolder.sharpFullText.setVisibility(View.VISIBLE);
                    viewHolder.openButton.setVisibility(View.GONE);
                    viewHolder.closeButton.setVisibility(View.VISIBLE);
                    viewHolder.categoryLayout.setVisibility(View.VISIBLE);
                    viewHolder.contentDateLayout.setVisibility(View.VISIBLE);

                    descriptionState = "hashclose";
                }
            }
        });

        // Reverses the open button's changes for the matching "close" state and sets the state
        // back to its "open" form.
        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (descriptionState.equals("textclose")) {
                    viewHolder.contentText.setText(collapsedDescription);
                    viewHolder.contentText.setVisibility(View.VISIBLE);

                    // The short tag line comes back only when the description fits on one line and
                    // the tags take two or more lines. This is the same case in which
                    // bindVideoInfo builds a two-line tag ellipsis.
                    if (viewHolder.contentText.getLineCount() == 1 && viewHolder.sharpFullText.getLineCount() >= 2) {
                        viewHolder.sharpText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.sharpText.setVisibility(View.GONE);
                    }

                    viewHolder.sharpFullText.setVisibility(View.GONE);
                    viewHolder.openButton.setVisibility(View.VISIBLE);
                    viewHolder.closeButton.setVisibility(View.GONE);
                    viewHolder.contentDateLayout.setVisibility(View.GONE);
                    viewHolder.categoryLayout.setVisibility(View.GONE);

                    descriptionState = "textopen";
                } else if (descriptionState.equals("hashclose")) {
                    viewHolder.sharpText.setVisibility(View.VISIBLE);
                    viewHolder.sharpFullText.setVisibility(View.GONE);
                    viewHolder.openButton.setVisibility(View.VISIBLE);
                    viewHolder.closeButton.setVisibility(View.GONE);
                    viewHolder.contentDateLayout.setVisibility(View.GONE);
                    viewHolder.categoryLayout.setVisibility(View.GONE);

                    descriptionState = "hashopen";
                }
            }
        });


        //pick 등록 여부 설정
        if (getContext() == null) {
            return;
        }

        // The pick button's colour and background follow the current flag. The analytics event is
        // sent on every bind with the current state, not only when the button is pressed.
        if (video.isPick) {
            viewHolder.pickButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_color01));
            viewHolder.pickButtonLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_pick_s));

            AnalyticsTracker.getInstance().sendEvent(getContext().getApplicationContext(), "detail", "button_press", "pick_on");
        } else {
            if (getContext() == null) {
                return;
            }

            viewHolder.pickButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_color09));
            viewHolder.pickButtonLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_pick));

            AnalyticsTracker.getInstance().sendEvent(getContext().getApplicationContext(), "detail", "button_press", "pick_off");
        }

        viewHolder.pickButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A logged-out user gets a confirm dialog whose positive button starts login, and
                // no request is sent.
                if (!LoginInfo.getInstance().isLoggedIn()) {
                    DialogHelper.showConfirm(getContext(), null, getContext().getResources().getString(R.string.login_request), getContext().getResources().getString(R.string.alert_login), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PublicFunction.requireLogin(getContext());
                        }
                    }, null);
                    return;
                }

                if (video == null)
                    return;

                // Picking one's own video is refused by comparing unos case-insensitively. The
                // check is skipped when the video has no user.
                if (video.user != null && LoginInfo.getInstance().uno.equalsIgnoreCase(video.user.uno)) {
                    DialogHelper.showAlert(getContext(), "", getString(R.string.detail_comment_my_not_pick), "", null);
                    return;
                }

                // The numeric id is turned into a String by concatenation with "".
                togglePick("" + video.videoId);
            }
        });

        viewHolder.dateText.setText(video.createdDateDisplay);
        viewHolder.categoryTitleText.setText(getContext().getString(R.string.category_page_title_text) + " : ");

        String categoryStr = "";

        // A parent id other than -1 gives a two-level path. For example, parent "Music" and child
        // "Jazz" produce "Music > Jazz"; otherwise only the child name is shown.
        if (this.video.videoCategory.parentCategoryId != -1) {
            categoryStr += this.video.parentVideoCategory.videoCategoryName;
            categoryStr += " > ";
            categoryStr += this.video.videoCategory.videoCategoryName;
        } else {
            categoryStr += this.video.videoCategory.videoCategoryName;
        }

        viewHolder.categoryText.setText(categoryStr);

        // Opens the category page when there is a video, then always sends the "video_finish"
        // broadcast with category=true. The broadcast is limited to receivers holding the given
        // permission, and pendingFlag is set before sending.
        viewHolder.categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video != null) {

                    PublicFunction.openCategoryPageById(getContext(), String.valueOf(video.videoCategory.videoCategoryId));
                }

                Intent intent = new Intent("video_finish");
                intent.putExtra("category", true);
                PublicFunction.pendingFlag = true;

                getContext().sendBroadcast(intent, "com.norremex.android.permission.VIDEO_BROADCAST");
            }
        });


        // An empty description hides the text view, and descriptionLineCount stays 0.
        if (CommonUtils.isEmptyString(this.video.videoDescription)) {
            viewHolder.contentText.setVisibility(View.GONE);
        } else {
            viewHolder.contentText.setText(this.video.videoDescription);

            // Saved for the hashtag layout block, which uses it after the text view's content has
            // been replaced.
            descriptionLineCount = viewHolder.contentText.getLineCount();

            // If description and tags fit in two lines together, everything shows and neither
            // button appears. For example, 1 description line plus 1 tag line gives 2, so there
            // are no buttons; 2 plus 1 gives 3, so it collapses.
            if (viewHolder.contentText.getLineCount() + viewHolder.sharpFullText.getLineCount() <= 2) {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.openButton.setVisibility(View.GONE);
            } else {
                // A description of at most two lines is kept whole as the collapsed text.
                if (viewHolder.contentText.getLineCount() <= 2) {
                    collapsedDescription = this.video.videoDescription;
                } else {
                    // Otherwise it is ellipsized to the text width minus the open button's width,
                    // so the button fits beside it. For example, 600 px minus 100 px leaves 500
                    // px; the short tag line's line count is also passed in.
                    int i = viewHolder.contentText.getMeasuredWidth() - viewHolder.openButton.getMeasuredWidth();
                    collapsedDescription = TextEllipsizer.ellipsizeWrapped(viewHolder.contentText, this.video.videoDescription, i, viewHolder.sharpText.getLineCount());
                }

                viewHolder.contentText.setText(collapsedDescription);
                // LinkMovementMethod lets the clickable spans in this text receive taps.
                viewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.openButton.setVisibility(View.VISIBLE);
                viewHolder.sharpText.setVisibility(View.GONE);
                viewHolder.sharpFullText.setVisibility(View.GONE);

                // Marks the description as collapsed, so the open button expands it.
                descriptionState = "textopen";
            }
        }

        //해시태그 구현
        if (this.video.tags != null && !this.video.tags.isEmpty()) {
            // Builds the tag line as "#name " for each non-empty name, keeping the trailing space.
            // For example, tags "cat", "", "dog" give "#cat #dog ".
            StringBuilder sbTemp = new StringBuilder();

            for (int i = 0; i < this.video.tags.size(); i ++) {
                String tagName = this.video.tags.get(i).tagName;

                if (!CommonUtils.isEmptyString(tagName)) {
                    sbTemp.append("#");
                    sbTemp.append(tagName);
                    sbTemp.append(" ");
                }
            }

            // If every tag name is empty, no tag text or spans are set.
            if (!sbTemp.toString().isEmpty()) {

                viewHolder.sharpFullText.setText(sbTemp.toString());
                viewHolder.sharpFullText.setVisibility(View.VISIBLE);
                viewHolder.sharpText.setText(sbTemp.toString());

                // Sized by the full tag list, so indexes line up with video.tags; entries for
                // skipped empty names stay 0.
                final int[] start = new int[this.video.tags.size()];
                final int[] end = new int[this.video.tags.size()];

                // The spans are placed on a copy of sharpFullText's text, and that copy is set
                // back on the view below.
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(viewHolder.sharpFullText.getText());
                String contentF = spannable.toString();

                for (int i = 0; i < this.video.tags.size(); i ++) {
                    if (CommonUtils.isEmptyString(this.video.tags.get(i).tagName)) {
                        continue;
                    }

                    // Searches for "#name " with its trailing space, so "#cat " is not found
                    // inside "#catfood ". A repeated name resolves to its first occurrence, so
                    // both spans cover the same text.
                    start[i] = contentF.indexOf("#" + this.video.tags.get(i).tagName + " ");
                    end[i] = start[i] + ("#" + this.video.tags.get(i).tagName + " ").length();


                    // A final copy of the index is captured so that each span opens the search for
                    // its own tag's name.
                    final int tagIndex = i;
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            TextView tv = (TextView) widget;
                            PublicFunction.openSearchResult(getContext(), video.tags.get(tagIndex).tagName);
                            CommonUtils.logDebug(logTag, "test1234 : " + tagIndex);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // linkColor is set before super, because ClickableSpan.updateDrawState
                            // colours the text with linkColor. The underline is turned off after
                            // super, because super turns it on.
                            ds.linkColor = Color.rgb(74, 74, 199);
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }, start[i], end[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                // Stays empty unless one of the two truncation cases below applies.
                String ellipString = "";

                // No description and more than two tag lines: the tags are cut to three lines,
                // within the full tag width minus the open button and 30 dp.
                if (CommonUtils.isEmptyString(this.video.videoDescription) && viewHolder.sharpText.getLineCount() > 2) {
                    ellipString = TextEllipsizer.ellipsizeToThreeLines(viewHolder.sharpText, sbTemp.toString(), (viewHolder.sharpFullText.getMeasuredWidth() - viewHolder.openButton.getMeasuredWidth()-CommonUtils.dpToPx(getContext(),30)));

                } else if (!CommonUtils.isEmptyString(this.video.videoDescription) && viewHolder.sharpFullText.getLineCount() >= 2 && viewHolder.contentText.getLineCount() == 1) {
                    // A one-line description with tags of two or more lines: the tags are cut to
                    // two lines under the same width rule.
                    ellipString = TextEllipsizer.ellipsizeToTwoLines(viewHolder.sharpText, sbTemp.toString(), (viewHolder.sharpFullText.getMeasuredWidth() - viewHolder.openButton.getMeasuredWidth())-CommonUtils.dpToPx(getContext(),30));
                }

                // Splits the shortened line into tag pieces. For example, "#cat #dog #bir..."
                // gives "#cat", "dog" and "bir..."; only the first piece keeps its "#". An empty
                // string gives one empty piece.
                String ellString[] = ellipString.split(" #");
                final int[] start2 = new int[ellString.length];
                final int[] end2 = new int[ellString.length];

                Spannable spannable2 = Spannable.Factory.getInstance().newSpannable(ellipString);
                String contentEll = spannable2.toString();

                // Each piece gets a span from its first occurrence in the shortened text to its
                // end.
                for (int i = 0; i < ellString.length; i ++) {
                    start2[i] = contentEll.indexOf(ellString[i]);
                    end2[i] = start2[i] + ellString[i].length();
                    final int tagIndex = i;
                    spannable2.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            TextView tv = (TextView) widget;

                            // A trailing "..." is removed from the stored piece before it is used
                            // as the search term, so later taps on it see the trimmed text.
                            if (ellString[tagIndex].contains("...")) {
                                ellString[tagIndex] = ellString[tagIndex].replace("...", "");
                            }

                            PublicFunction.openSearchResult(getContext(), ellString[tagIndex]);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.linkColor = Color.rgb(74, 74, 199);
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }, start2[i], end2[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                // The short tag line goes to sharpText and the full one to sharpFullText, each
                // made clickable.
                viewHolder.sharpText.setText(spannable2);
                viewHolder.sharpText.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.sharpFullText.setText(spannable);
                viewHolder.sharpFullText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        //hashtag view setting
        if (!CommonUtils.isEmptyString(this.video.videoDescription) && this.video.tags != null && !this.video.tags.isEmpty()) {
            // Both description and tags present: more than two lines in total collapses the
            // header. For example, 1 + 2 = 3 collapses and 1 + 1 = 2 does not.
            if (descriptionLineCount + viewHolder.sharpFullText.getLineCount() > 2) {
                // A one-line description keeps the short tag line visible beneath it (31 dp down),
                // with the open button 24 dp from the top at the right.
                if (descriptionLineCount == 1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = CommonUtils.dpToPx(getContext(), 24);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.detail_view_info_header_open_btn);
                    viewHolder.openButton.setLayoutParams(params);

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.topMargin = CommonUtils.dpToPx(getContext(), 31);
                    viewHolder.sharpText.setLayoutParams(params2);

                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.sharpText.setVisibility(View.VISIBLE);
                    viewHolder.sharpFullText.setVisibility(View.GONE);
                    viewHolder.openButton.setVisibility(View.VISIBLE);
                    viewHolder.closeButton.setVisibility(View.GONE);
                    viewHolder.contentDateLayout.setVisibility(View.GONE);
                    viewHolder.categoryLayout.setVisibility(View.GONE);
                } else {
                    // With two or more description lines, the tags are hidden while collapsed and
                    // the open button sits 9 dp from the top.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = CommonUtils.dpToPx(getContext(), 9);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.detail_view_info_header_open_btn);
                    viewHolder.openButton.setLayoutParams(params);

                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.sharpText.setVisibility(View.GONE);
                    viewHolder.sharpFullText.setVisibility(View.GONE);
                    viewHolder.openButton.setVisibility(View.VISIBLE);
                    viewHolder.closeButton.setVisibility(View.GONE);
                    viewHolder.contentDateLayout.setVisibility(View.GONE);
                    viewHolder.categoryLayout.setVisibility(View.GONE);
                }
            } else {
                // Everything fits, so the description, full tags, date and category all show, with
                // no buttons.
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.sharpText.setVisibility(View.GONE);
                viewHolder.sharpFullText.setVisibility(View.VISIBLE);
                viewHolder.openButton.setVisibility(View.GONE);
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.contentDateLayout.setVisibility(View.VISIBLE);
                viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            }
        } else if (!CommonUtils.isEmptyString(this.video.videoDescription) && (this.video.tags == null || this.video.tags.isEmpty())) {
            // Description without tags: more than two lines collapses it behind the open button,
            // placed 9 dp from the top.
            if (descriptionLineCount > 2) {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.sharpText.setVisibility(View.GONE);
                viewHolder.sharpFullText.setVisibility(View.GONE);
                viewHolder.openButton.setVisibility(View.VISIBLE);
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.contentDateLayout.setVisibility(View.GONE);
                viewHolder.categoryLayout.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = CommonUtils.dpToPx(getContext(), 9);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.detail_view_info_header_open_btn);
                viewHolder.openButton.setLayoutParams(params);

            } else {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.sharpText.setVisibility(View.GONE);
                viewHolder.sharpFullText.setVisibility(View.GONE);
                viewHolder.openButton.setVisibility(View.GONE);
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.contentDateLayout.setVisibility(View.VISIBLE);
                viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            }
        } else if (CommonUtils.isEmptyString(this.video.videoDescription) && this.video.tags != null && !this.video.tags.isEmpty()) {
            // Tags without a description: more than two tag lines shows the short tag line and the
            // open button.
            if (viewHolder.sharpFullText.getLineCount() > 2) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = CommonUtils.dpToPx(getContext(), 9);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.detail_view_info_header_open_btn);
                viewHolder.openButton.setLayoutParams(params);


                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.sharpText.setVisibility(View.VISIBLE);
                viewHolder.sharpFullText.setVisibility(View.GONE);
                viewHolder.openButton.setVisibility(View.VISIBLE);
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.contentDateLayout.setVisibility(View.GONE);
                viewHolder.categoryLayout.setVisibility(View.GONE);

                // Lets the open button expand by swapping tag lines, without touching the
                // description.
                descriptionState = "hashopen";
            } else {
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.sharpText.setVisibility(View.GONE);
                viewHolder.sharpFullText.setVisibility(View.VISIBLE);
                viewHolder.openButton.setVisibility(View.GONE);
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.contentDateLayout.setVisibility(View.VISIBLE);
                viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            }

        } else if (CommonUtils.isEmptyString(this.video.videoDescription) && (this.video.tags == null || this.video.tags.isEmpty())) {
            // Neither description nor tags: only the date and category rows show.
            viewHolder.contentText.setVisibility(View.GONE);
            viewHolder.sharpText.setVisibility(View.GONE);
            viewHolder.sharpFullText.setVisibility(View.GONE);
            viewHolder.openButton.setVisibility(View.GONE);
            viewHolder.closeButton.setVisibility(View.GONE);
            viewHolder.contentDateLayout.setVisibility(View.VISIBLE);
            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
        }

        //팬 정보 이미지 클릭시
        viewHolder.fanProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the uploader's page when there is a video, then always broadcasts
                // "video_finish" under the permission, without the category extra.
                if(video!= null){
                    PublicFunction.openOthersPage(getContext(), video.user.uno);
                }

                getContext().sendBroadcast(new Intent("video_finish"), "com.norremex.android.permission.VIDEO_BROADCAST");
            }
        });

        // The uploader block is filled only when the video has a user. The name goes through
        // CryptoUtils.decrypt before display, and the first thumbnail is used, or a default image
        // when there is none.
        if(this.video.user!=null){
            viewHolder.fanTitleText.setText(CryptoUtils.decrypt(this.video.user.name));

            if (this.video.user.thumbnails != null && !this.video.user.thumbnails.isEmpty()) {
                PublicFunction.loadImage(viewHolder.fanProfileImage, this.video.user.thumbnails.get(0).attachUrl);
            } else {
                PublicFunction.loadResourceImage(viewHolder.fanProfileImage, R.drawable.default_profile_thumb_4);
            }

            viewHolder.fanCountText.setText(this.video.user.subscriberCountDisplay + " FAN");
        }


        //팬 여부 확인 설정
        if(this.video.isFan){
            // The fan button's colour, icon and background follow isFan and are set again on each
            // bind.
            viewHolder.fanButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_color01));
            viewHolder.fanButtonImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.img_fan_check));
            viewHolder.fanPlusButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_fan_d));
        }else{
            viewHolder.fanButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_color02));
            viewHolder.fanButtonImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.img_fan_plus));
            viewHolder.fanPlusButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_fan));
        }

        //Fan + 클릭시
        viewHolder.fanPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login gate as the pick button. Following oneself is refused with a toast
                // rather than an alert.
                if (!LoginInfo.getInstance().isLoggedIn()) {
                    DialogHelper.showConfirm(getContext(), null, getContext().getResources().getString(R.string.login_request), getContext().getResources().getString(R.string.alert_login), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PublicFunction.requireLogin(getContext());
                        }
                    }, null);
                    return;
                }

                if (video == null) {
                    return;
                }

                if (LoginInfo.getInstance().uno.equalsIgnoreCase(video.user.uno)) {
                    ToastUtil.showToast(getContext(), getString(R.string.detail_comment_my_not_fan));
                    return;
                }

                toggleFan(video.user.uno);
            }
        });


        // When there is a video, the share button shows only the service-end alert, which closes
        // on OK.
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (video != null) {
                    String serviceEnd = getResources().getString(R.string.service_end);
                    DialogHelper.showAlert(getContext(), getString(R.string.alert_title), serviceEnd, getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });


        // Saves the header's last measured height in the shared CommonUtils field once binding is
        // done.
        CommonUtils.detailHeaderHeight = viewHolder.mainLayout.getMeasuredHeight();
    }
}
