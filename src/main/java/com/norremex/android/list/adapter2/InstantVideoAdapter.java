/*
 * Feeds a RecyclerView of video cards from a list of ListItem objects, with an optional header and
 * footer view around them. getItemViewType maps each position to a header sentinel, a footer
 * sentinel or the item's own view type, and onCreateViewHolder routes on that value; content
 * layouts are chosen by inflateItemView. Binding fills a compact or full card from the item's
 * Video. Cards, profile areas and picker areas all forward clicks to one outer listener, with the
 * position stored under key -1. Header and footer changes flip flags and call
 * notifyDataSetChanged, so counts and types are recomputed.
 */
package com.norremex.android.list.adapter2;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.network.CryptoUtils;
import com.norremex.android.parser.Video;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.DisplayUtil;

import java.util.ArrayList;

public class InstantVideoAdapter extends HeaderRecyclerViewAdapter {
    private final String tag = this.getClass().getSimpleName();

    private Context context;
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Outer listener; until setClickListener is called it is null, and itemClickListener then
     * drops every click.
     */
    private View.OnClickListener clickListener = null;
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Shared by every bound view and reads clickListener at click time, so the outer listener can
     * be swapped without rebinding any row.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onClick(v);
        }
    };

    /**
     * Keeps the caller's list reference rather than a copy, so the caller's later changes appear
     * once a notify call is made.
     */
    public InstantVideoAdapter(Context context, ArrayList<ListItem> items) {
        this.context = context;
        this.items = items;
    }

    private View headerView = null;
    private View footerView = null;

    /**
     * hasHeader and hasFooter drive both the item count and the position mapping; they change only
     * through the add and remove methods below.
     */
    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private Handler handler = null;

    @Override
    public boolean hasHeader() {
        return hasHeader;
    }

    @Override
    public boolean hasFooter() {
        return hasFooter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Integer.MIN_VALUE marks the header and Integer.MIN_VALUE + 1 (-2147483647) the footer;
        // both lie far below the content types 0 to 2, so they cannot clash with them.
        if (viewType == Integer.MIN_VALUE) {    // 헤더
            return createHeaderViewHolder(parent, viewType);

        } else if (viewType == -2147483647) {    // 푸터
            return createFooterViewHolder(parent, viewType);

        } else {
            return createContentViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemCount() {
        // getContentCount already counts the header slot, so only the footer is added here.
        // Example: a header, three items and a footer give 3 + 1 + 1 = 5 positions.
        int contentsCount = getContentCount();

        //footer 있다면 +1
        return hasFooter() ? contentsCount + 1 : contentsCount;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;

        // The header can only be at position 0 and the footer only at the last position, and each
        // check applies only while its flag is set.
        if (position == 0 && hasHeader()) { //헤더가 있다면 position은 무조건 0
            itemViewType = Integer.MIN_VALUE;
        } else if (position == getItemCount() - 1 && hasFooter()) {    //getItemCount() - 1 맨 마지막 position의 값
            itemViewType = -2147483647;
        } else {
            if (getContentItemType(position) == 2147483645) {

            } else {
                new IllegalStateException("");
            }

            // Content positions move back by one when a header is present. Example: with a header
            // and three items, positions 1 to 3 read items 0 to 2, and position 4 is the footer.
            itemViewType = items.get(hasHeader() ? position - 1 : position).getViewType();
        }

        return itemViewType;
    }

    /**
     * Replaces any earlier footer view; only one footer is kept.
     */
    public void addFooter(View footer) {
        footerView = footer;
        hasFooter = true;
        notifyDataSetChanged();
    }

    /**
     * Matches by identity: only the same view instance clears the footer, and any other view
     * leaves it in place and returns false.
     */
    public boolean removeFooter(View view) {
        boolean isRemoved = false;

        if (view == footerView) {
            footerView = null;
            hasFooter = false;
            notifyDataSetChanged();

            isRemoved = true;
        }

        return isRemoved;
    }

    public int getFooterCount() {
        return hasFooter ? 1 : 0;
    }

    /**
     * Same one-slot rule as addFooter, for position 0.
     */
    public void addHeader(View header) {
        headerView = header;
        hasHeader = true;
        notifyDataSetChanged();
    }

    /**
     * Matches by identity, like removeFooter.
     */
    public boolean removeHeader(View view) {
        boolean isRemoved = false;

        if (view == headerView) {
            headerView = null;
            hasHeader = false;
            notifyDataSetChanged();

            isRemoved = true;
        }

        return isRemoved;
    }

    public int getHeaderCount() {
        return hasHeader ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The holder built here replaces the tag inflateItemView put on the view, so the view's
        // tag and the returned holder are the same object.
        if (viewType == ListItem.VIEW_TYPE_FULL) {
            view = inflateItemView(parent, ListItem.VIEW_TYPE_FULL);

            holder = new ViewHolders.FullVideoHolder(view);
            view.setTag(holder);

        } else if (viewType == ListItem.VIEW_TYPE_COMPACT) {
            view = inflateItemView(parent, ListItem.VIEW_TYPE_COMPACT);
            holder = new ViewHolders.CompactVideoHolder(view);
            view.setTag(holder);
        } else if (viewType == ListItem.VIEW_TYPE_PROGRESS) {
            view = inflateItemView(parent, ListItem.VIEW_TYPE_PROGRESS);
            // Progress views get no holder tag.
            holder = new ProgressHolder(view);
        } else {
            // An unknown view type is only logged and a null holder is returned.
            CommonUtils.logDebug(tag, "onCreateBasicItemViewHolder() viewType : " + viewType);
        }

        return holder;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips the null holder that createContentViewHolder returns for an unknown view type.
        if (holder == null) {
            return;
        }

        ListItem item = items.get(position);

        if (item != null) {
            int i = items.get(position).getViewType();

            // Any type other than compact or full is treated as a progress row and cast to
            // ProgressHolder, so such an item must be bound to a holder made from the progress
            // layout.
            if (item.getViewType() == ListItem.VIEW_TYPE_COMPACT) {
                bindCompactVideo(holder, position);
            } else if (item.getViewType() == ListItem.VIEW_TYPE_FULL) {
                bindFullVideo(holder, position);
            } else {
                ((ProgressHolder) holder).progressBar.setIndeterminate(true);
                ((ProgressHolder) holder).footer.setVisibility(View.VISIBLE);
            }

            // Whole-card clicks go to the shared listener, and the position stored under key -1
            // lets the outer listener tell which row was hit.
            holder.itemView.setOnClickListener(itemClickListener);
            holder.itemView.setTag(-1, position);
        }
    }

    @Override
    public int getContentCount() {
        // Counts the header as a content slot, so three items with a header give 4; a null list
        // gives 0, though getItemCount still adds the footer.
        if (items == null)
            return 0;
        else {
            return hasHeader() ? items.size() + 1 : items.size();
        }
    }

    @Override
    public int getContentItemType(int position) {
        // Returns the position unchanged, or 0 when the list is null.
        if (items == null)
            return 0;
        else {
            return position;
        }
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        if (headerView != null) {
            // Wraps the header view in a CompactVideoHolder so it has a holder; lookups for ids
            // the view lacks leave those fields null. Returns null when no header view is set.
            return new ViewHolders.CompactVideoHolder(headerView);
        } else {
            return null;
        }
    }

    /**
     * Nothing to bind; the header view is shown as it was passed to addHeader.
     */
    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        if (footerView != null) {
            // The footer gets the same holder type and the same null case as the header.
            return new ViewHolders.CompactVideoHolder(footerView);
        } else {
            return null;
        }
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Expects the item at position to be a VideoItem whose Video has a user; the cast and the
     * field reads depend on it.
     */
    private void bindCompactVideo(RecyclerView.ViewHolder holder, int position) {
        ViewHolders.CompactVideoHolder holderCompact = (ViewHolders.CompactVideoHolder) holder;
        int videoWidth = DisplayUtil.getScreenWidth(context);
        // The player area is one pixel taller than the 16:9 height DisplayUtil derives from the
        // screen width, so each card scales with the device width.
        int playerAreaHeight = DisplayUtil.widthToHeight16x9(videoWidth) + 1;

        holderCompact.playerArea.getLayoutParams().height = playerAreaHeight;

        Video video = ((VideoItem) items.get(position)).getVideo();

        // Reset on each bind because holders are reused across rows.
        holderCompact.cover.setVisibility(View.VISIBLE);

        // With no thumbnail, an empty URL is passed instead of a real one, so the cover still gets
        // a load call on every bind.
        if (video.thumbnails != null && video.thumbnails.size() > 0) {    // Thumbnail Display
            PublicFunction.loadImage(holderCompact.cover, video.thumbnails.get(0).attachUrl);
        } else {
            PublicFunction.loadImage(holderCompact.cover, "");
        }

        if (video.user.thumbnails != null && video.user.thumbnails.size() > 0) {
            PublicFunction.loadImage(holderCompact.profileImage, video.user.thumbnails.get(0).attachUrl);
        } else {
            PublicFunction.loadImage(holderCompact.profileImage, "");
        }

        // The user name is decrypted with CryptoUtils just before display.
        holderCompact.profileName.setText(CryptoUtils.decrypt(video.user.name));
        holderCompact.pickCount.setText(video.pickCountDisplay + " PICKs");
        holderCompact.viewCount.setText(video.viewCountDisplay + " " + context.getString(R.string.search_item_views));
        holderCompact.time.setText(video.createdDateDisplay);

        if (video.thumbnails != null && video.thumbnails.size() > 0) {    // Thumbnail Display
            // substring(3, 8) keeps five characters, so "00:04:35" gives "04:35". videoMeta must
            // have an entry; a shorter string is shown as it is, a null one as empty.
            String duration = video.videoMeta.get(0).durationPlaytime;
            holderCompact.duration.setText(duration != null && duration.length() >= 8 ? duration.substring(3, 8) : duration);
        } else {
            holderCompact.duration.setText("");
        }

        holderCompact.title.setText(video.title);

        // Only the last item in the list shows its footer area.
        if (position == items.size() - 1) {
            holderCompact.footer.setVisibility(View.VISIBLE);
        } else {
            holderCompact.footer.setVisibility(View.GONE);
        }

        // Profile taps reach the same outer listener as card taps, carrying the same position
        // under key -1.
        holderCompact.profileArea.setTag(-1, position);
        holderCompact.profileArea.setOnClickListener(itemClickListener);
    }

    /**
     * Shares the cover, profile, counts, duration and footer steps of bindCompactVideo, and adds a
     * picker line that depends on how many pickers the video has.
     */
    private void bindFullVideo(RecyclerView.ViewHolder holder, int position) {
        ViewHolders.FullVideoHolder holderFull = (ViewHolders.FullVideoHolder) holder;
        int videoWidth = DisplayUtil.getScreenWidth(context);
        int playerAreaHeight = DisplayUtil.widthToHeight16x9(videoWidth) + 1;

        //Set Cover Image Layout Height.
        holderFull.playerArea.getLayoutParams().height = playerAreaHeight;

        //Set Cover Image
        Video video = ((VideoItem) items.get(position)).getVideo();

        holderFull.cover.setVisibility(View.VISIBLE);

        if (video.thumbnails != null && video.thumbnails.size() > 0) {    // Thumbnail Display
            PublicFunction.loadImage(holderFull.cover, video.thumbnails.get(0).attachUrl);
        } else {
            PublicFunction.loadImage(holderFull.cover, "");
        }

        //Set Pick할 사람
        holderFull.pickerName.setVisibility(View.VISIBLE);
        // pickerName was just made visible so that a reused holder which hid it for an earlier row
        // shows it again; a null pickers list hides both the picker image and the name.
        if (video.pickers != null) {
            if (video.pickers.size() == 0) {    // Pick한 사람 없음
                CommonUtils.logDebug(tag, "Pick한 사람 없음");
                holderFull.pickerImage.setVisibility(View.GONE);    // 이미지 뷰 감춤

                // 텍스트를 아예 Gone 시킨다.
                holderFull.pickerName.setVisibility(View.GONE);
            } else if (video.pickers.size() == 1) { // Pick 한사람 1명
                holderFull.pickerImage.setVisibility(View.VISIBLE);

                // Pick하는 사람의 이미지가 없는 경우 처리
                if (video.pickers.get(0).thumbnails == null || video.pickers.get(0).thumbnails.isEmpty()) {
                    PublicFunction.loadImage(holderFull.pickerImage, "");
                } else {
                    PublicFunction.loadImage(holderFull.pickerImage, video.pickers.get(0).thumbnails.get(0).attachUrl);
                }
                holderFull.pickerName.setText(String.format(context.getString(R.string.my_fan_1_pick), CryptoUtils.decrypt(video.pickers.get(0).name)));
            } else if (video.pickers.size() == 2) { // Pick 한사람 2명
                holderFull.pickerImage.setVisibility(View.GONE);

                if (video.pickers.get(0) == null || video.pickers.get(1) == null) {
                    holderFull.pickerName.setVisibility(View.GONE);
                } else {
                    holderFull.pickerName.setText(String.format(context.getString(R.string.my_fan_2_pick), CryptoUtils.decrypt(video.pickers.get(0).name), CryptoUtils.decrypt(video.pickers.get(1).name)));
                }
            } else {    // Pick 한사람 3명이상
                // Three or more pickers show the first two names plus the total count. Example:
                // five pickers give the two names and 5. Only the first two entries are checked
                // for null.
                holderFull.pickerImage.setVisibility(View.GONE);

                if (video.pickers.get(0) == null || video.pickers.get(1) == null) {
                    holderFull.pickerName.setVisibility(View.GONE);
                } else {
                    holderFull.pickerName.setText(String.format(context.getString(R.string.my_fan_3_pick), CryptoUtils.decrypt(video.pickers.get(0).name), CryptoUtils.decrypt(video.pickers.get(1).name), video.pickers.size()));
                }
            }
        } else {
            holderFull.pickerImage.setVisibility(View.GONE);
            holderFull.pickerName.setVisibility(View.GONE);
        }

        if (video.user.thumbnails != null && video.user.thumbnails.size() > 0) {
            PublicFunction.loadImage(holderFull.profileImage, video.user.thumbnails.get(0).attachUrl);
        } else {
            PublicFunction.loadImage(holderFull.profileImage, "");
        }

        holderFull.profileName.setText(CryptoUtils.decrypt(video.user.name));
        holderFull.pickCount.setText(video.pickCountDisplay + " PICKs");
        holderFull.viewCount.setText(video.viewCountDisplay + " " + context.getString(R.string.search_item_views));
        holderFull.time.setText(video.createdDateDisplay);

        if (video.thumbnails != null && video.thumbnails.size() > 0) {    // Thumbnail Display
            // Same five-character trim of durationPlaytime as in bindCompactVideo.
            String duration = video.videoMeta.get(0).durationPlaytime;
            holderFull.duration.setText(duration != null && duration.length() >= 8 ? duration.substring(3, 8) : duration);
        } else {
            holderFull.duration.setText("");
        }

        holderFull.title.setText(video.title);

        if (position == items.size() - 1) {
            holderFull.footer.setVisibility(View.VISIBLE);
        } else {
            holderFull.footer.setVisibility(View.GONE);
        }

        // Picker and profile areas both forward to the shared listener with the row position.
        holderFull.pickerArea.setTag(-1, position);
        holderFull.pickerArea.setOnClickListener(itemClickListener);
        holderFull.profileArea.setTag(-1, position);
        holderFull.profileArea.setOnClickListener(itemClickListener);
    }

    /**
     * Chooses the layout by view type: the COMPACT and FULL layouts also get a fresh holder as
     * their tag, and any other value falls back to the progress layout.
     */
    public View inflateItemView(ViewGroup parent, int viewType) {
        View view = null;
        if(viewType == ListItem.VIEW_TYPE_COMPACT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_instant_video_layout3, parent, false);
            view.setTag(new ViewHolders.CompactVideoHolder(view));
        } else if(viewType == ListItem.VIEW_TYPE_FULL){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_instant_video_layout2, parent, false);
            view.setTag(new ViewHolders.FullVideoHolder(view));
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_layout, parent, false);
        }
        return view;
    }
}
