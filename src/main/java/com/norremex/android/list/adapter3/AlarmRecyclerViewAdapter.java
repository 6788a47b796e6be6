/*
 * Fills a RecyclerView with notification rows, and shows a spinner row wherever the list holds a
 * null entry. getContentItemType and bindContentViewHolder both test items.get(i) for null, so the
 * view type, the holder made in createContentViewHolder and the cast made at bind time agree.
 * bindNotification reads one NotificationInfo and picks a row state by notificationType. It builds
 * the title with the sender name coloured, loads images through PublicFunction and sets the
 * visibility of each optional view. Row clicks go through one shared listener, which forwards them
 * to the listener last set.
 */
package com.norremex.android.list.adapter3;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter2.ProgressHolder;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.NotificationInfo;
import com.norremex.android.util.CommonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AlarmRecyclerViewAdapter extends HeaderRecyclerViewAdapter {

    /**
     * View type for a notification row; getContentItemType returns it for any non-null entry.
     */
    private final int VIEW_TYPE_ITEM = 0;
    /**
     * View type for the loading row, chosen when the entry at a position is null.
     */
    private final int VIEW_TYPE_PROGRESS = 1;

    private final String tag = "AlarmRecyclerViewAdapter";

    public static final String TYPE_REPLY = "REPLY";
    public static final String TYPE_SUBREPLY = "SUBREPLY";
    public static final String TYPE_PICK = "PICK";
    public static final String TYPE_SUBSCRIPTION = "SUBSCRIPTION";
    public static final String TYPE_PUBLISHED = "PUBLISHED";
    public static final String TYPE_AUTOLOGIN = "AUTOLOGIN";

    private Context context = null;
    /**
     * Held by reference, not copied, so the caller's later changes show up on the next count and
     * bind once the adapter is notified.
     */
    private ArrayList<NotificationInfo> items = null;
    private ArrayList<Integer> positions = new ArrayList<>();

    private View.OnClickListener itemClickListener = null;

    /**
     * One listener is shared by all rows and reads itemClickListener at click time. A listener set
     * after rows are bound still gets their clicks, and clicks are dropped while it is null.
     */
    private final View.OnClickListener internalClickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }

    };

    /**
     * The list may be null, in which case getContentCount reports 0. A null entry inside it stands
     * for the loading row.
     */
    public AlarmRecyclerViewAdapter(Context context, ArrayList<NotificationInfo> notifications) {
        this.context = context;
        items = notifications;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * hasHeader returns false, so this adapter supplies no header holder and returns null.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int i) {
        return null;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     * hasFooter returns false, so no footer holder is made here either.
     */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int i) {
        return null;
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     * Any viewType other than VIEW_TYPE_ITEM gets the progress layout, so the two types from
     * getContentItemType cover every case. Each row view keeps its holder as its plain tag.
     */
    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.alarm_listview_layout, parent, false);
            viewHolder = new AlarmViewHolder(view);
            view.setTag(viewHolder);
        } else {
            View view = inflater.inflate(R.layout.progress_layout, parent, false);
            viewHolder = new ProgressHolder(view);
            view.setTag(viewHolder);
        }

        return viewHolder;
    }

    /**
     * The null test repeats the one in getContentItemType, which keeps the casts below matched to
     * the holder RecyclerView created for this position.
     */
    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder != null) {
            if (items.get(i) == null) {
                ProgressHolder mProgressHolder = (ProgressHolder) viewHolder;
                // Indeterminate mode keeps the bar spinning without a progress value to track.
                mProgressHolder.progressBar.setIndeterminate(true);
            } else {
                AlarmViewHolder itemViewHolder = (AlarmViewHolder) viewHolder;

                bindNotification(items.get(i), itemViewHolder);

                // The adapter position is stored on the row under key -1, and
                // internalClickListener hands this same view to itemClickListener. The tag is
                // rewritten on every bind because recycled views move between positions.
                itemViewHolder.itemView.setTag(-1, Integer.valueOf(i));
                itemViewHolder.itemView.setOnClickListener(internalClickListener);
            }
        }
    }

    @Override
    public int getContentCount() {
        // A null list counts as empty instead of throwing.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public int getContentItemType(int position) {
        // Example: for [info, info, null], positions 0 and 1 give VIEW_TYPE_ITEM and position 2
        // gives VIEW_TYPE_PROGRESS.
        return (items.get(position) == null) ? VIEW_TYPE_PROGRESS : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    /**
     * Looks up each child view once, when the row is inflated, so binds do not search the
     * hierarchy again.
     */
    public class AlarmViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout thumbnailArea;
        public SimpleDraweeView thumbnail;
        public SimpleDraweeView photo;
        public RelativeLayout itemArea;
        public TextView userName;
        public TextView message;
        public TextView time;
        public ImageView unreadImage;
        public ImageView commentImage;
        public ImageView starImage;
        public ImageView pinImage;
        public LinearLayout timeArea;

        public AlarmViewHolder(View view) {
            super(view);
            thumbnailArea = (FrameLayout) view.findViewById(R.id.alarm_thumnail_iamge_area);
            thumbnail = (SimpleDraweeView) view.findViewById(R.id.alarm_thumnail_iamge);
            photo = (SimpleDraweeView) view.findViewById(R.id.alarm_photo_image);
            itemArea = (RelativeLayout) view.findViewById(R.id.alarm_item_area);
            userName = (TextView) view.findViewById(R.id.alarm_user_name);
            message = (TextView) view.findViewById(R.id.alarm_message);
            time = (TextView) view.findViewById(R.id.alarm_time);
            unreadImage = (ImageView) view.findViewById(R.id.alarm_unread_image);
            commentImage = (ImageView) view.findViewById(R.id.alarm_list_comment_image);
            pinImage = (ImageView) view.findViewById(R.id.alarm_list_pin_image);
            starImage = (ImageView) view.findViewById(R.id.alarm_list_star_image);
            timeArea = (LinearLayout) view.findViewById(R.id.alarm_list_time_area);
        }
    }

    /**
     * Sets the row's views from one notification. Each type branch sets the visibility of the
     * message, thumbnail area, comment, star, pin and time views, because a recycled holder may
     * still show another type's state. The coloured span over the name starts at 0 and runs
     * userNameLength characters, so it assumes the formatted title begins with the name. Example:
     * a decrypted name of 4 characters colours characters 0 to 3.
     */
    @SuppressWarnings("deprecation")
    public void bindNotification(NotificationInfo notificationInfo, AlarmViewHolder mViewHolder) {

        // These are the fallbacks when the sender or its name is null, or when decryption throws;
        // a zero length makes the later name span empty.
        String targetUserName = "";
        SpannableStringBuilder builder = null;
        int userNameLength = 0;
        boolean myLanguageIsEnglish = false;

        try {
            // The sender name is decrypted here only to learn its length; the switch below
            // decrypts it again when formatting each title.
            if ((notificationInfo.sourceUser != null) && (notificationInfo.sourceUser.name != null)) {
                targetUserName = CryptoUtils.decrypt(notificationInfo.sourceUser.name);
                userNameLength = targetUserName.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any locale other than ko_KR, zh_CN or zh_TW counts as English. In the multi-user titles
        // this decides whether the name is searched for in the text or taken to sit at the start.
        if (!"ko_KR".equals(CommonUtils.getLocaleString()) && !"zh_CN".equals(CommonUtils.getLocaleString()) && !"zh_TW".equals(CommonUtils.getLocaleString()))
            myLanguageIsEnglish = true;

        // Only "Y", in any letter case, hides the unread marker; any other value, null included,
        // shows it.
        if ("Y".equalsIgnoreCase(notificationInfo.readYn)) {
            mViewHolder.unreadImage.setVisibility(View.GONE);
        } else {
            mViewHolder.unreadImage.setVisibility(View.VISIBLE);
        }

        // Matches notificationType against the TYPE_ constants. A type not listed changes only the
        // unread marker, and leaves the rest as the previous bind set it.
        switch (notificationInfo.notificationType) {
            case TYPE_REPLY:
                // The sender name fills the alarm_reply_title_text format, and the span below
                // colours its first userNameLength characters.
                String replyTmp = String.format(context.getResources().getString(R.string.alarm_reply_title_text),
                        CryptoUtils.decrypt(notificationInfo.sourceUser.name));
                builder = new SpannableStringBuilder(replyTmp);
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), 0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The first sender thumbnail becomes the avatar, loaded only when the sender has a
                // non-empty thumbnail list.
                if ((notificationInfo.sourceUser != null) && (notificationInfo.sourceUser.thumbnails != null) && (notificationInfo.sourceUser.thumbnails.size() > 0)) {
                    PublicFunction.loadImage(mViewHolder.photo, notificationInfo.sourceUser.thumbnails.get(0).attachUrl);
                } else {
                    mViewHolder.photo.setImageURI(Uri.parse(""));
                }

                // The first video thumbnail fills the side thumbnail, again only when the video
                // has one.
                if ((notificationInfo.video != null) && (notificationInfo.video.thumbnails != null) && (notificationInfo.video.thumbnails.size() > 0)) {
                    PublicFunction.loadImage(mViewHolder.thumbnail, notificationInfo.video.thumbnails.get(0).attachUrl);
                } else {
                    mViewHolder.thumbnail.setImageURI(Uri.parse(""));
                }

                mViewHolder.userName.setText(builder);
                // The comment text is shown wrapped in double quotes.
                mViewHolder.message.setText("\"" + notificationInfo.comment.comment + "\"");
                mViewHolder.time.setText(notificationInfo.regDateDisplay);

                // Reply rows show the quoted comment, the video thumbnail and the comment icon,
                // and hide the star and pin icons.
                mViewHolder.message.setVisibility(View.VISIBLE);
                mViewHolder.thumbnailArea.setVisibility(View.VISIBLE);
                mViewHolder.commentImage.setVisibility(View.VISIBLE);
                mViewHolder.starImage.setVisibility(View.GONE);
                mViewHolder.pinImage.setVisibility(View.GONE);
                mViewHolder.timeArea.setVisibility(View.VISIBLE);
                mViewHolder.time.setVisibility(View.VISIBLE);

                break;
            // Builds the same row as a reply; only the title string differs.
            case TYPE_SUBREPLY:
                String tmp = String.format(context.getResources().getString(R.string.alarm_subreply_title_text), CryptoUtils.decrypt(notificationInfo.sourceUser.name));
                builder = new SpannableStringBuilder(tmp);
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), 0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if ((notificationInfo.sourceUser != null) && (notificationInfo.sourceUser.thumbnails != null) && (notificationInfo.sourceUser.thumbnails.size() > 0)) {
                    PublicFunction.loadImage(mViewHolder.photo, notificationInfo.sourceUser.thumbnails.get(0).attachUrl);
                } else {
                    mViewHolder.photo.setImageURI(Uri.parse(""));
                }

                if ((notificationInfo.video != null) && (notificationInfo.video.thumbnails != null) && (notificationInfo.video.thumbnails.size() > 0)) {
                    PublicFunction.loadImage(mViewHolder.thumbnail, notificationInfo.video.thumbnails.get(0).attachUrl);
                } else {
                    mViewHolder.thumbnail.setImageURI(Uri.parse(""));
                }

                mViewHolder.userName.setText(builder);
                mViewHolder.message.setText("\"" + notificationInfo.comment.comment + "\"");
                mViewHolder.time.setText(notificationInfo.regDateDisplay);

                mViewHolder.message.setVisibility(View.VISIBLE);
                mViewHolder.thumbnailArea.setVisibility(View.VISIBLE);
                mViewHolder.commentImage.setVisibility(View.VISIBLE);
                mViewHolder.starImage.setVisibility(View.GONE);
                mViewHolder.pinImage.setVisibility(View.GONE);
                mViewHolder.timeArea.setVisibility(View.VISIBLE);
                mViewHolder.time.setVisibility(View.VISIBLE);
                break;
            // Uses the single-user title when sourceUserCount is 0 or less, and the multi-user
            // title otherwise. Formatting and spans run inside try, so a failure leaves builder
            // null or partly spanned while the rest of the row is still filled in.
            case TYPE_PICK:
                try {
                    if (notificationInfo.sourceUserCount <= 0) {
                        tmp = String.format(context.getResources().getString(R.string.alarm_pick_title_text), CryptoUtils.decrypt(notificationInfo.sourceUser.name));
                        builder = new SpannableStringBuilder(tmp);
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), 0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // The multi-user title receives both the name and the count.
                        tmp = String.format(context.getResources().getString(R.string.alarm_pick_title_text_multi), CryptoUtils.decrypt(notificationInfo.sourceUser.name), notificationInfo.sourceUserCount);
                        builder = new SpannableStringBuilder(tmp);

                        if (myLanguageIsEnglish) {
                            // In the English form the name is found with indexOf and coloured
                            // where it sits. The second span covers the count's digits from index
                            // 0, so the text is taken to start with the count; example: a count of
                            // 12 colours characters 0 and 1.
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), tmp.indexOf(CryptoUtils.decrypt(notificationInfo.sourceUser.name)), userNameLength + tmp.indexOf(CryptoUtils.decrypt(notificationInfo.sourceUser.name)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), 0, String.valueOf(notificationInfo.sourceUserCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // In other locales the name is coloured from index 0, and the count is
                            // searched for only after the name, so digits inside the name are
                            // never matched. Example: a 3-character name with count 5 searches for
                            // "5" from index 3.
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), 0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // The count span is added only when its digits are found in the text.
                            if (tmp.indexOf(String.valueOf(notificationInfo.sourceUserCount), userNameLength) != -1) {
                                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), tmp.indexOf(String.valueOf(notificationInfo.sourceUserCount), userNameLength), tmp.indexOf(String.valueOf(notificationInfo.sourceUserCount), userNameLength) + String.valueOf(notificationInfo.sourceUserCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ((notificationInfo.sourceUser != null) && (notificationInfo.sourceUser.thumbnails != null) && (notificationInfo.sourceUser.thumbnails.size() > 0)) {
                    PublicFunction.loadImage(mViewHolder.photo, notificationInfo.sourceUser.thumbnails.get(0).attachUrl);
                } else {
                    mViewHolder.photo.setImageURI(Uri.parse(""));
                }

                if ((notificationInfo.video != null) && (notificationInfo.video.thumbnails != null) && (notificationInfo.video.thumbnails.size() > 0)) {
                    PublicFunction.loadImage(mViewHolder.thumbnail, notificationInfo.video.thumbnails.get(0).attachUrl);
                } else {
                    mViewHolder.thumbnail.setImageURI(Uri.parse(""));
                }

                mViewHolder.userName.setText(builder);
                mViewHolder.time.setText(notificationInfo.regDateDisplay);

                // Pick rows hide the message and comment icon, and show the pin icon and the video
                // thumbnail.
                mViewHolder.message.setVisibility(View.GONE);
                mViewHolder.commentImage.setVisibility(View.GONE);
                mViewHolder.starImage.setVisibility(View.GONE);
                mViewHolder.pinImage.setVisibility(View.VISIBLE);
                mViewHolder.thumbnailArea.setVisibility(View.VISIBLE);
                mViewHolder.timeArea.setVisibility(View.VISIBLE);
                mViewHolder.time.setVisibility(View.VISIBLE);

                break;
            // Uses the same single/multi split and span rules as the pick case, with the fan title
            // strings.
            case TYPE_SUBSCRIPTION:
                try {
                    if (notificationInfo.sourceUserCount <= 0) {
                        tmp = String.format(context.getResources().getString(R.string.alarm_fan_title_text), CryptoUtils.decrypt(notificationInfo.sourceUser.name));
                        builder = new SpannableStringBuilder(tmp);
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), 0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        tmp = String.format(context.getResources().getString(R.string.alarm_fans_title_text), CryptoUtils.decrypt(notificationInfo.sourceUser.name), notificationInfo.sourceUserCount);
                        builder = new SpannableStringBuilder(tmp);

                        if (myLanguageIsEnglish) {
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), tmp.indexOf(CryptoUtils.decrypt(notificationInfo.sourceUser.name)), userNameLength + tmp.indexOf(CryptoUtils.decrypt(notificationInfo.sourceUser.name)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), 0, String.valueOf(notificationInfo.sourceUserCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), 0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            if (tmp.indexOf(String.valueOf(notificationInfo.sourceUserCount), userNameLength) != -1) {
                                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_color10)), tmp.indexOf(String.valueOf(notificationInfo.sourceUserCount), userNameLength), tmp.indexOf(String.valueOf(notificationInfo.sourceUserCount), userNameLength) + String.valueOf(notificationInfo.sourceUserCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ((notificationInfo.sourceUser != null) && (notificationInfo.sourceUser.thumbnails != null) && (notificationInfo.sourceUser.thumbnails.size() > 0)) {
                    PublicFunction.loadImage(mViewHolder.photo, notificationInfo.sourceUser.thumbnails.get(0).attachUrl);
                } else {
                    mViewHolder.photo.setImageURI(Uri.parse(""));
                }

                mViewHolder.userName.setText(builder);
                mViewHolder.time.setText(notificationInfo.regDateDisplay);

                // Subscription rows show the star icon and hide the thumbnail area, which is why
                // no video thumbnail is loaded in this case.
                mViewHolder.message.setVisibility(View.GONE);
                mViewHolder.commentImage.setVisibility(View.GONE);
                mViewHolder.starImage.setVisibility(View.VISIBLE);
                mViewHolder.pinImage.setVisibility(View.GONE);
                mViewHolder.thumbnailArea.setVisibility(View.GONE);
                mViewHolder.timeArea.setVisibility(View.VISIBLE);
                mViewHolder.time.setVisibility(View.VISIBLE);

                break;
            // Shows a fixed title with the bundled profile image, and hides the message, all
            // icons, the thumbnail and the whole time area.
            case TYPE_AUTOLOGIN:
                mViewHolder.photo.setVisibility(View.VISIBLE);

                mViewHolder.userName.setText(context.getString(R.string.alarm_noti_title_text));

                mViewHolder.message.setVisibility(View.GONE);
                mViewHolder.commentImage.setVisibility(View.GONE);
                mViewHolder.starImage.setVisibility(View.GONE);
                mViewHolder.pinImage.setVisibility(View.GONE);
                mViewHolder.thumbnailArea.setVisibility(View.GONE);
                mViewHolder.time.setVisibility(View.GONE);
                mViewHolder.timeArea.setVisibility(View.GONE);

                // No sender data is read for this type, so the avatar always comes from the
                // bundled drawable.
                PublicFunction.loadResourceImage(mViewHolder.photo, R.drawable.norremex_profile_thumb);
                break;
            case TYPE_PUBLISHED:
                // The user's own video: a fixed title, the video's title as the message, its
                // thumbnail and the time, with the bundled profile image.
                PublicFunction.loadResourceImage(mViewHolder.photo, R.drawable.norremex_profile_thumb);

                if ((notificationInfo.video != null) && (notificationInfo.video.thumbnails != null) && (notificationInfo.video.thumbnails.size() > 0)) {
                    PublicFunction.loadImage(mViewHolder.thumbnail, notificationInfo.video.thumbnails.get(0).attachUrl);
                } else {
                    mViewHolder.thumbnail.setImageURI(Uri.parse(""));
                }

                mViewHolder.userName.setText(context.getString(R.string.alarm_published_title_text));
                // A null video gives an empty message instead of throwing.
                mViewHolder.message.setText((notificationInfo.video != null) ? "\"" + notificationInfo.video.title + "\"" : "");
                mViewHolder.time.setText(notificationInfo.regDateDisplay);

                mViewHolder.message.setVisibility(View.VISIBLE);
                mViewHolder.thumbnailArea.setVisibility(View.VISIBLE);
                mViewHolder.commentImage.setVisibility(View.GONE);
                mViewHolder.starImage.setVisibility(View.GONE);
                mViewHolder.pinImage.setVisibility(View.GONE);
                mViewHolder.timeArea.setVisibility(View.VISIBLE);
                mViewHolder.time.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

}
