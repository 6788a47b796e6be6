/*
 * Feeds a RecyclerView with related-video rows and binds a video detail header through the
 * HeaderRecyclerViewAdapter base. Content rows come from the videos list, which is held by
 * reference and changed through setVideos and addVideos. The header is filled from the Video given
 * to setVideo, which triggers a full rebind. Header binding uses line counts to decide whether the
 * description and hashtag text start collapsed and records the result in expandState, which the
 * open and close buttons then toggle. Taps on header controls reach the Handler from setHandler as
 * messages with what Integer.MIN_VALUE and a different arg pair per control, and each bind or
 * toggle writes measured header heights into CommonUtils static fields.
 */
package com.norremex.android.list.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norremex.android.AnalyticsTracker;
import com.norremex.android.R;
import com.norremex.android.PublicFunction;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.parser.Video;
import com.norremex.android.util.TextEllipsizer;
import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;

public class RelationAdapter extends HeaderRecyclerViewAdapter {

    private final String logTag = "RelationRecylerViewAdapter";
    private Video video;
    private Context context = null;
    public ArrayList<Video> videos = new ArrayList<Video>();
    /**
     * Empty until a bind collapses some text; after that it is one of textopen, textclose,
     * hashopen or hashclose. The open button acts only in textopen or hashopen, the close button
     * only in textclose or hashclose, and each moves to the paired state.
     */
    private String expandState = "";
    /**
     * The ellipsized description kept by bindHeaderViewHolder, so the close button can restore the
     * collapsed text without measuring again.
     */
    private String fullDescription = "";


    private View.OnClickListener onItemClickListener = null;
    private Handler handler = null;
    /**
     * The most recently bound header holder, overwritten on each bind.
     */
    private DetailViewHolders.VideoInfoHeaderViewHolder headerHolder;
    /**
     * Starts empty and is replaced only by setVideoIds with a non-empty list.
     */
    public ArrayList<String> videoIds = new ArrayList<>();


    public RelationAdapter(Context context, ArrayList<Video> videos) {

        video = null;
        this.context = context;
        this.videos = videos;
    }

    public void setVideo(Video video) {

        this.video = video;
        notifyDataSetChanged();
    }


    /**
     * Clears the current list first, unless the same list instance is handed back.
     */
    public void setVideos(ArrayList<Video> videoList) {

        // The earlier list object itself is emptied, so any caller still holding it sees it empty.
        if (videos != videoList) {
            videos.clear();
        }
        videos = videoList;
        notifyDataSetChanged();
    }

    public void addVideos(ArrayList<Video> videoList) {

        // Empty input leaves both the list and the view untouched.
        if (!videoList.isEmpty()) {
            for (int i = 0; i < videoList.size(); i++) {
                videos.add(videoList.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void setVideoIds(ArrayList<String> videoIds) {

        // An empty list is ignored, so the previous ids stay and no refresh happens.
        if (!videoIds.isEmpty()) {
            this.videoIds = videoIds;
            for (int i = 0; i < videoIds.size(); i++) {

                CommonUtils.logDebug(logTag, "videoIds : " + videoIds.get(i));
            }
            notifyDataSetChanged();
        }
    }


    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }


    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_detail_info_header_layout, parent, false);
        return new DetailViewHolders.VideoInfoHeaderViewHolder(view);
    }


    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Stored in the field as well as the final local, which the click listeners below capture.
        final DetailViewHolders.VideoInfoHeaderViewHolder headerHolder = (DetailViewHolders.VideoInfoHeaderViewHolder) holder;
        this.headerHolder = headerHolder;
        if (headerHolder != null && video != null) {


            headerHolder.titleText.setText(video.title);

            // The display strings arrive preformatted and only get a label appended, for example
            // "12 PICKs".
            headerHolder.pickCountText.setText(video.pickCountDisplay + " PICKs");
            headerHolder.watchedCountText.setText(video.viewCountDisplay + " Views");


            headerHolder.openButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Expanding from textopen restores the full description in place of the
                    // ellipsized copy and shows the full tag line, category and date.
                    if (expandState.equals("textopen")) {

                        CommonUtils.logDebug(logTag, "test1234 content area : " + headerHolder.contentArea.getMeasuredHeight());


                        headerHolder.contentText.setText(video.videoDescription);
                        headerHolder.contentText.setVisibility(View.VISIBLE);
                        headerHolder.sharpFullText.setVisibility(View.VISIBLE);
                        headerHolder.openButton.setVisibility(View.GONE);
                        headerHolder.closeButton.setVisibility(View.VISIBLE);
                        headerHolder.categoryLayout.setVisibility(View.VISIBLE);
                        headerHolder.contentDateLayout.setVisibility(View.VISIBLE);
                        expandState = "textclose";
                        CommonUtils.logDebug(logTag, "test1234 content area after : " + headerHolder.contentArea.getMeasuredHeight());

                    } else if (expandState.equals("hashopen")) {
                        CommonUtils.logDebug(logTag, "test1234 content area : " + headerHolder.contentArea.getMeasuredHeight());


                        headerHolder.sharpText.setVisibility(View.GONE);
                        headerHolder.sharpFullText.setVisibility(View.VISIBLE);
                        headerHolder.openButton.setVisibility(View.GONE);
                        headerHolder.closeButton.setVisibility(View.VISIBLE);
                        headerHolder.categoryLayout.setVisibility(View.VISIBLE);
                        headerHolder.contentDateLayout.setVisibility(View.VISIBLE);
                        expandState = "hashclose";
                        CommonUtils.logDebug(logTag, "test1234 content area after : " + headerHolder.contentArea.getMeasuredHeight());

                        CommonUtils.logDebug("TAG", "test1234 : totalLayout : " + headerHolder.totalLayout.getMeasuredHeight());
                    }


                    // Store the measured header height without the tab bar, and the tab bar height
                    CommonUtils.stateB = headerHolder.totalLayout.getMeasuredHeight() - headerHolder.tabLayout.getMeasuredHeight();
                    // Read right after the visibility changes, getMeasuredHeight still reports the
                    // previous layout pass, because the new visibility is only measured on the
                    // next layout.
                    CommonUtils.stateD = CommonUtils.stateB;
                    CommonUtils.stateC = headerHolder.tabLayout.getMeasuredHeight();


                }
            });

            headerHolder.closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Collapsing from textclose puts back the ellipsized fullDescription and hides
                    // the full tag line, category and date.
                    if (expandState.equals("textclose")) {
                        headerHolder.contentText.setText(fullDescription);
                        headerHolder.contentText.setVisibility(View.VISIBLE);
                        headerHolder.sharpFullText.setVisibility(View.GONE);
                        headerHolder.openButton.setVisibility(View.VISIBLE);
                        headerHolder.closeButton.setVisibility(View.GONE);

                        headerHolder.contentDateLayout.setVisibility(View.GONE);
                        headerHolder.categoryLayout.setVisibility(View.GONE);
                        expandState = "textopen";

                        CommonUtils.logDebug("TAG", "test1234 : totalLayout : " + headerHolder.totalLayout.getMeasuredHeight());

                    } else if (expandState.equals("hashclose")) {
                        headerHolder.sharpText.setVisibility(View.VISIBLE);
                        headerHolder.sharpFullText.setVisibility(View.GONE);
                        headerHolder.openButton.setVisibility(View.VISIBLE);
                        headerHolder.closeButton.setVisibility(View.GONE);
                        headerHolder.contentDateLayout.setVisibility(View.GONE);
                        headerHolder.categoryLayout.setVisibility(View.GONE);
                        expandState = "hashopen";

                        CommonUtils.logDebug("TAG", "test1234 : totalLayout : " + headerHolder.totalLayout.getMeasuredHeight());

                    }


                    // Store the measured header height without the tab bar, and the tab bar height
                    CommonUtils.stateB = headerHolder.totalLayout.getMeasuredHeight() - headerHolder.tabLayout.getMeasuredHeight();
                    CommonUtils.stateD = CommonUtils.stateB;
                    CommonUtils.stateC = headerHolder.tabLayout.getMeasuredHeight();

                }
            });

            // The pick style follows video.isPick, and an analytics event, pick_on or pick_off, is
            // sent on every header bind, not only on a tap.
            if (video.isPick) {
                headerHolder.pickButtonText.setTextColor(ContextCompat.getColor(context, R.color.color_color01));
                headerHolder.pickButtonLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_pick_s));
                AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "detail", "button_press", "pick_on");
            } else {
                headerHolder.pickButtonText.setTextColor(ContextCompat.getColor(context, R.color.color_color09));
                headerHolder.pickButtonLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_pick));
                AnalyticsTracker.getInstance().sendEvent(context.getApplicationContext(), "detail", "button_press", "pick_off");
            }


            headerHolder.pickButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Arguments -1, -1 mark the pick button; the other header controls use -2 to
                    // -5 with the same what value.
                    if (handler != null) handler.sendMessage(Message.obtain(handler, Integer.MIN_VALUE, -1, -1));
                }

            });

            headerHolder.dateText.setText(video.createdDateDisplay);
            headerHolder.categoryTitleText.setText(context.getString(R.string.category_page_title_text) + " : ");
            String categoryName = "";
            // A parentCategoryId other than -1 builds a path such as "Music > Jazz" from
            // parentVideoCategory and videoCategory; with -1 only the category name is shown.
            if (video.videoCategory.parentCategoryId != -1) {
                categoryName += video.parentVideoCategory.videoCategoryName;
                categoryName += " > ";
                categoryName += video.videoCategory.videoCategoryName;
            } else {
                categoryName += video.videoCategory.videoCategoryName;
            }

            headerHolder.categoryText.setText(categoryName);

            headerHolder.categoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Arguments -5, -5 mark a tap on the category text.
                    if (handler != null) handler.sendMessage(Message.obtain(handler, Integer.MIN_VALUE, -5, -5));
                }

            });

            // 디스크립션


            if (CommonUtils.isEmptyString(video.videoDescription)) {
                // With no description, only the description view is hidden and expandState keeps
                // its earlier value.
                headerHolder.contentText.setVisibility(View.GONE);

            } else {
                headerHolder.contentText.setText(video.videoDescription);

                // When the description and full tag line together take two lines or fewer, nothing
                // collapses and both toggle buttons are hidden; the line counts come from each
                // TextView's current layout.
                if (headerHolder.contentText.getLineCount() + headerHolder.sharpFullText.getLineCount() <= 2) {
                    headerHolder.contentText.setVisibility(View.VISIBLE);
                    headerHolder.closeButton.setVisibility(View.GONE);
                    headerHolder.openButton.setVisibility(View.GONE);

                }
                else {

                    // Ellipsizes to the width left beside the open button, passing the short tag
                    // line's line count; the result is kept in fullDescription for the close
                    // button.
                    fullDescription = TextEllipsizer.ellipsizeWrapped(headerHolder.contentText, video.videoDescription, (headerHolder.contentText.getMeasuredWidth() - headerHolder.openButton.getMeasuredWidth()), headerHolder.sharpText.getLineCount());
                    headerHolder.contentText.setText(fullDescription);

                    // LinkMovementMethod lets clickable spans in this text receive taps.
                    headerHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());

                    headerHolder.contentText.setVisibility(View.VISIBLE);
                    headerHolder.openButton.setVisibility(View.VISIBLE);
                    headerHolder.sharpText.setVisibility(View.GONE);
                    headerHolder.sharpFullText.setVisibility(View.GONE);
                    expandState = "textopen";


                }
            }
            // 해쉬테그


            if (video.tags != null && !video.tags.isEmpty()) {
                // Only non-empty tag names are joined, each as "#name" followed by a space; for
                // example, tags cat and dog give "#cat #dog ".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < video.tags.size(); i++) {
                    String name = "";
                    name = video.tags.get(i).tagName;
                    if (!CommonUtils.isEmptyString(name)) {
                        sb.append("#");
                        sb.append(name);
                        sb.append(" ");

                    }
                }

                // If every name was empty the builder stays empty, and the else branch hides both
                // tag views.
                if (!sb.toString().isEmpty()) {
                    headerHolder.sharpFullText.setText(sb.toString());
                    headerHolder.sharpFullText.setVisibility(View.VISIBLE);
                    headerHolder.sharpText.setText(sb.toString());
                    // Indexed by tag position; entries for empty names stay 0 and get no span.
                    int[] keyStart = new int[video.tags.size()];
                    int[] keyEnd = new int[video.tags.size()];
                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(headerHolder.sharpFullText.getText());

                    String keyStr = spanText.toString();
                    for (int j = 0; j < video.tags.size(); j++) {
                        if (!CommonUtils.isEmptyString(video.tags.get(j).tagName)) {
                            // indexOf finds the first occurrence, so in "#cat #dog " the dog span
                            // runs from 5 to 10, and a repeated tag name maps to the range of its
                            // first copy.
                            keyStart[j] = keyStr.indexOf("#" + video.tags.get(j).tagName + " ");
                            keyEnd[j] = keyStart[j] + ("#" + video.tags.get(j).tagName + " ").length();

                            final int finalJ = j;
                            spanText.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    final TextView textView = (TextView) view;

                                    // Searches with the tag name read from video.tags at click
                                    // time.
                                    PublicFunction.openSearchResult(context, video.tags.get(finalJ).tagName);

                                    CommonUtils.logDebug(logTag, "test1234 : " + finalJ);

                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {        // 클릭된 요청에 대해 밑줄 |제거
                                    // The link colour is set before the super call so the span
                                    // draws in blue, and the underline is removed after it.
                                    ds.linkColor = Color.BLUE;
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, keyStart[j], keyEnd[j], Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        }
                    }


                    // Without a description, the short tag line is itself the collapsible text,
                    // cut to three lines in the width beside the open button.
                    if (CommonUtils.isEmptyString(video.videoDescription)) {
                        String sharpNormalText = TextEllipsizer.ellipsizeToThreeLines(headerHolder.sharpText, headerHolder.sharpText.getText().toString(), headerHolder.sharpText.getMeasuredWidth() - headerHolder.openButton.getMeasuredWidth());

                        // Splitting on " #" leaves the first piece with its leading "#" and strips
                        // it from the others; for example, "#cat #dog #fi..." gives "#cat", "dog"
                        // and "fi...".
                        final String[] keywordList = sharpNormalText.split(" #");
                        int[] keyStart2 = new int[keywordList.length];
                        int[] keyEnd2 = new int[keywordList.length];


                        Spannable spanText2 = Spannable.Factory.getInstance().newSpannable(sharpNormalText);

                        String keyStr2 = spanText2.toString();
                        for (int h = 0; h < keywordList.length; h++) {

                            // Each piece is located by its first occurrence in the cut text.
                            keyStart2[h] = keyStr2.indexOf(keywordList[h]);
                            keyEnd2[h] = keyStart2[h] + keywordList[h].length();


                            final int finalH = h;
                            spanText2.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    final TextView textView = (TextView) view;

                                    // The ellipsis is stripped before searching, so "fi..."
                                    // searches for "fi", and the stripped text is written back
                                    // into keywordList.
                                    if (keywordList[finalH].contains("...")) {

                                        keywordList[finalH] = keywordList[finalH].replace("...", "");
                                    }
                                    PublicFunction.openSearchResult(context, keywordList[finalH]);

                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {        // 클릭된 요청에 대해 밑줄 |제거
                                    ds.linkColor = Color.BLUE;
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, keyStart2[h], keyEnd2[h], Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        }

                        headerHolder.sharpText.setText(spanText2);
                        // Marks the tag line as collapsed so the open button can expand it.
                        expandState = "hashopen";


                        headerHolder.sharpText.setMovementMethod(LinkMovementMethod.getInstance());
                        headerHolder.closeButton.setVisibility(View.GONE);
                        headerHolder.contentDateLayout.setVisibility(View.GONE);
                        headerHolder.categoryLayout.setVisibility(View.GONE);
                        headerHolder.sharpFullText.setVisibility(View.GONE);


                    }


                    // Set after the three-line branch so sharpFullText carries the spans even when
                    // it starts hidden.
                    headerHolder.sharpFullText.setText(spanText);
                    headerHolder.sharpFullText.setMovementMethod(LinkMovementMethod.getInstance());

                    // Three layouts follow. A description plus tags that fit in two lines shows
                    // only the full tag line. No description with at least two tag lines shows the
                    // short tag line and the open button. A description with at least two tag
                    // lines hides both tag views behind the open button.
                    if (!CommonUtils.isEmptyString(video.videoDescription) && headerHolder.contentText.getLineCount() + headerHolder.sharpFullText.getLineCount() <= 2) {

                        headerHolder.sharpText.setVisibility(View.GONE);
                        headerHolder.contentText.setVisibility(View.GONE);
                        headerHolder.sharpFullText.setVisibility(View.VISIBLE);
                        headerHolder.openButton.setVisibility(View.GONE);
                        headerHolder.closeButton.setVisibility(View.GONE);
                        headerHolder.contentDateLayout.setVisibility(View.GONE);
                        headerHolder.categoryLayout.setVisibility(View.GONE);

                    } else if (CommonUtils.isEmptyString(video.videoDescription) && headerHolder.sharpFullText.getLineCount() >= 2) {
                        headerHolder.sharpText.setVisibility(View.VISIBLE);
                        headerHolder.sharpFullText.setVisibility(View.GONE);
                        headerHolder.openButton.setVisibility(View.VISIBLE);
                        headerHolder.closeButton.setVisibility(View.GONE);
                        headerHolder.contentDateLayout.setVisibility(View.GONE);
                        headerHolder.categoryLayout.setVisibility(View.GONE);

                    } else if (!CommonUtils.isEmptyString(video.videoDescription) && headerHolder.sharpFullText.getLineCount() >= 2) {

                        headerHolder.sharpText.setVisibility(View.GONE);
                        headerHolder.sharpFullText.setVisibility(View.GONE);
                        headerHolder.openButton.setVisibility(View.VISIBLE);
                        headerHolder.closeButton.setVisibility(View.GONE);
                        headerHolder.contentDateLayout.setVisibility(View.GONE);
                        headerHolder.categoryLayout.setVisibility(View.GONE);


                    }


                } else {
                    // Reached when tags exist but every name is empty.
                    headerHolder.sharpText.setVisibility(View.GONE);
                    headerHolder.sharpFullText.setVisibility(View.GONE);

                }
            }


            headerHolder.fanProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Arguments -3, -3 mark a tap on the profile image.
                    if (handler != null) handler.sendMessage(Message.obtain(handler, Integer.MIN_VALUE, -3, -3));
                }
            });


            if (video.user != null) {


                // The user name goes through CryptoUtils.decrypt before display.
                headerHolder.fanTitleText.setText(CryptoUtils.decrypt(video.user.name));


                if (video.user.thumbnails != null && !video.user.thumbnails.isEmpty()) {

                    // Only the first thumbnail is loaded.
                    PublicFunction.loadImage(headerHolder.fanProfileImage, video.user.thumbnails.get(0).attachUrl);

                }
                headerHolder.fanCountText.setText(video.user.subscriberCountDisplay + " FAN");
            }
            // The fan style follows video.isFan; unlike pick, no analytics event is sent here.
            if (video.isFan) {
                headerHolder.fanButtonText.setTextColor(ContextCompat.getColor(context, R.color.color_color01));
                headerHolder.fanButtonImage.setBackground(ContextCompat.getDrawable(context, R.drawable.img_fan_check));
                headerHolder.fanPlusButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_fan_d));


            } else {
                headerHolder.fanButtonText.setTextColor(ContextCompat.getColor(context, R.color.color_color02));
                headerHolder.fanButtonImage.setBackground(ContextCompat.getDrawable(context, R.drawable.img_fan_plus));
                headerHolder.fanPlusButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_btn_fan));

            }


            headerHolder.fanPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Arguments -2, -2 mark the fan button.
                    if (handler != null) handler.sendMessage(Message.obtain(handler, Integer.MIN_VALUE, -2, -2));
                }
            });

            headerHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (handler != null) {
                        // Arguments -4, -4 mark the share button.
                        handler.sendMessage(Message.obtain(handler, Integer.MIN_VALUE, -4, -4));

                    }
                }
            });

            // A final check on the combined line count: above two lines, the full tag line,
            // category and date start hidden, and the short tag line is shown only when there is
            // no description.
            if (headerHolder.contentText.getLineCount() + headerHolder.sharpFullText.getLineCount() > 2) {

                CommonUtils.logDebug(logTag, "Content + Sharp  Line : " + headerHolder.contentText.getLineCount() + headerHolder.sharpText.getLineCount());

                headerHolder.sharpFullText.setVisibility(View.GONE);
                headerHolder.categoryLayout.setVisibility(View.GONE);
                headerHolder.contentDateLayout.setVisibility(View.GONE);
                if (CommonUtils.isEmptyString(video.videoDescription)) {
                    headerHolder.sharpText.setVisibility(View.VISIBLE);
                }
            }


        }
        // Store the measured header height without the tab bar, and the tab bar height
        CommonUtils.stateB = headerHolder.totalLayout.getMeasuredHeight() - headerHolder.tabLayout.getMeasuredHeight();
        CommonUtils.stateD = CommonUtils.stateB;
        CommonUtils.stateC = headerHolder.tabLayout.getMeasuredHeight();

    }


    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.basic_type3_listview_layout, parent, false);
        return new DetailViewHolders.VideoGridViewHolder(view);
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DetailViewHolders.VideoGridViewHolder holder = (DetailViewHolders.VideoGridViewHolder) viewHolder;
        if (holder != null) {
            if (videos != null && !videos.isEmpty()) {
                Video item = videos.get(position);
                if (item != null) {
                    if (item.thumbnails != null && !item.thumbnails.isEmpty()) {
                        PublicFunction.loadImage(holder.thumbnail,item.thumbnails.get(0).attachUrl);

                    }
                    // A watchYn of "Y" in any letter case shows the watched label and dims the
                    // thumbnail to 70% opacity; any other value, including null, restores full
                    // opacity.
                    if ("Y".equalsIgnoreCase(item.watchYn)) {
                        holder.watchedLabel.setVisibility(View.VISIBLE);
                        holder.thumbnail.setAlpha(0.7f);
                    } else {
                        holder.watchedLabel.setVisibility(View.GONE);
                        holder.thumbnail.setAlpha(1.0f);
                    }

                    // Takes characters 3 to 7, so "00:12:34" gives "12:34". A shorter
                    // durationPlaytime is shown as it is, a null one as empty; videoMeta needs at
                    // least one entry.
                    String duration = item.videoMeta.get(0).durationPlaytime;
                    holder.durationText.setText(duration != null && duration.length() >= 8 ? duration.substring(3, 8) : duration);
                    holder.titleText.setText(item.title);

                    // The user line is hidden when there is no user or the name is empty;
                    // otherwise the name is decrypted for display.
                    if (item.user != null && !CommonUtils.isEmptyString(item.user.name)) {
                        holder.userText.setVisibility(View.VISIBLE);
                        holder.userText.setText(CryptoUtils.decrypt(item.user.name));

                    } else {
                        holder.userText.setVisibility(View.GONE);
                    }

                    holder.pickCountText.setText(item.pickCountDisplay + " PICKs");
                    holder.watchedCountText.setText(item.viewCountDisplay + " Views");
                    holder.dateText.setText(item.createdDateDisplay);

                    // Rows share one proxy, and the position stored below travels on the view that
                    // the proxy forwards.
                    holder.itemView.setOnClickListener(itemClickProxy);
                    holder.itemView.setTag(-1, position);

                }
            }
        }
    }

    private final View.OnClickListener itemClickProxy = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is read at click time, so taps are dropped while none is set.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(view);

            }
        }
    };

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getContentCount() {
        // A null list counts as zero content rows.
        return videos != null ? videos.size() : 0;
    }

    @Override
    public int getContentItemType(int position) {
        return 0;
    }


}
