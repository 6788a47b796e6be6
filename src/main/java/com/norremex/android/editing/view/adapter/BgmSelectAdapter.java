/*
 * Lists background music tracks in a RecyclerView with an optional header and footer, and turns
 * row taps into Handler messages. View types keep the parts apart: Integer.MIN_VALUE for the
 * header, MIN_VALUE + 1 for the footer, and the item type shifted up by 2, which
 * onCreateViewHolder undoes. Positions used in item binding and sent in messages are indexes into
 * the track list, with the header slot taken off. The owner sets the playing and paused positions,
 * and each change rebinds every row so the highlight and the play/pause icon follow.
 */
package com.norremex.android.editing.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.parser.BGM;
import com.norremex.android.util.ToastUtil;

import java.util.List;

public class BgmSelectAdapter extends RecyclerView.Adapter<BgmSelectAdapter.BgmViewHolder> {
    private static final String TAG = "BGMSelectRecyclerViewAdapter";

    private View headerView = null;
    private View footerView = null;
    private boolean headerVisible = false;
    private boolean footerVisible = false;

    private Context context = null;
    private List<BGM> bgmList = null;
    private Handler actionHandler = null;
    private long lastItemId = 0;
    /**
     * Index of the track to highlight and of the track whose button shows the pause icon; -1
     * matches no row.
     */
    private int playingPosition = -1;
    private int pausePosition = -1;


    public BgmSelectAdapter(Context context, List<BGM> items) {
        this.context = context;
        this.bgmList = items;
    }

    /**
     * Messages go out only while a handler is set; taps before that are dropped.
     */
    public void setActionHandler(Handler handler) {
        this.actionHandler = handler;
    }

    /**
     * notifyDataSetChanged rebinds all rows, which moves the highlight.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
        notifyDataSetChanged();
    }

    public void setPausedPosition(int pausedPosition) {
        this.pausePosition = pausedPosition;
        notifyDataSetChanged();
    }


    // Provide a new view holder when requested
    @Override
    public BgmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) { // if type is header
            return createHeaderViewHolder(parent, viewType);
        } else if (viewType == -2147483647) { // if type is footer
            return createFooterViewHolder(parent, viewType);
        } else {
            return createBgmViewHolder(parent, viewType - 2); // item view types are stored shifted by 2 (see getItemViewType)
        }
    }

    // Create the derived view that's used to display the item in the list.
    public BgmViewHolder createBgmViewHolder(ViewGroup parent, final int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bgmselect_listview_layout, parent, false);
        // Build and return a new view holder.
        return new BgmViewHolder(view);
    }


    /**
     * Returns null when no header view is set; the header type is only produced while a header is
     * visible, which setHeaderView turns on together with storing the view.
     */
    public BgmViewHolder createHeaderViewHolder(ViewGroup parent, final int viewType) {
        if (headerView != null) {
            BgmViewHolder viewHolder = new BgmViewHolder(headerView);
            return viewHolder;
        }
        return null;
    }

    public BgmViewHolder createFooterViewHolder(ViewGroup parent, final int viewType) {
        if (footerView != null) {
            BgmViewHolder viewHolder = new BgmViewHolder(footerView);
            return viewHolder;
        }
        return null;
    }


    // Display data at the specified position
    @Override
    public void onBindViewHolder(BgmViewHolder holder, final int position) {
        // A holder is bound as header or footer only when both its slot and its view type agree;
        // anything else is bound as a track row.
        if (position == 0 && holder.getItemViewType() == Integer.MIN_VALUE) {
            bindHeader(holder, position);
        } else if (position == getBgmCount() + getHeaderCount() && holder.getItemViewType() == -2147483647) {
            bindFooter(holder, position);
        } else {
            // Drop the header slot so the index points into bgmList.
            int normalizedPosition = position - ((isHeaderVisible()) ? 1 : 0);
            bindBgmItem(holder, normalizedPosition);
        }
    }

    // Display data at the specified position
    public void bindBgmItem(BgmViewHolder holder, final int position) {
        final BGM bgm = bgmList.get(position);
        holder.titleText.setText(bgm.title);
        holder.durationText.setText(bgm.durationPlaytime);

        // The playing row gets the highlight colours on both texts; other rows get the normal
        // pair.
        if (playingPosition == position) {
            holder.titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_color09));
            holder.durationText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_color09));
        } else {
            holder.titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_color03));
            holder.durationText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_929292));
        }
        if (pausePosition == position) {
            holder.playPauseButton.setImageResource(R.drawable.btn_music_pause);
        } else {
            holder.playPauseButton.setImageResource(R.drawable.btn_music_play);
        }

        // Tracks not yet downloaded show the download button instead of play/pause, so only
        // downloaded tracks can be played from the row.
        if (bgm.isDownloaded) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.playPauseButton.setVisibility(View.VISIBLE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.playPauseButton.setVisibility(View.GONE);
        }

        if ("Y".equals(bgm.freeYn)) {
            holder.freeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.freeIcon.setVisibility(View.GONE);
        }
        // The position is stored on the view under key -1 and read back in the listener, and both
        // are reset on each bind, so a recycled holder reports its current row.
        holder.playPauseButton.setTag(-1, position);
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newPosition = (int) v.getTag(-1);
                // Tapping the paused row sends message 2 with no arguments; any other row sends
                // message 1 with the tapped index in arg1.
                if (newPosition == pausePosition) {
                    if (actionHandler != null) {
                        Message message = actionHandler.obtainMessage(2);
                        actionHandler.sendMessage(message);
                    }

                } else {
                    if (actionHandler != null) {
                        Message message = actionHandler.obtainMessage(1, newPosition, 0);
                        actionHandler.sendMessage(message);
                    }
                }

            }
        });

        holder.downloadButton.setTag(-1, position);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newPosition = (int) v.getTag(-1);
                if (actionHandler != null) {
                    // Message 3 carries the tapped index in arg1.
                    Message message = actionHandler.obtainMessage(3, newPosition, 0);
                    actionHandler.sendMessage(message);
                }
            }
        });

        holder.itemLayout.setTag(-1, position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newPosition = (int) v.getTag(-1);
                // Row taps on a track not yet downloaded show a toast instead of a message;
                // downloaded tracks send message 4 with the index in arg1.
                if (!bgm.isDownloaded) {
                    ToastUtil.showToast(context, context.getString(R.string.editing_bgmselect_download_first));
                } else {
                    if (actionHandler != null) {
                        Message message = actionHandler.obtainMessage(4, newPosition, 0);
                        actionHandler.sendMessage(message);
                    }
                }
            }
        });
    }


    public void bindHeader(BgmViewHolder holder, final int position) {
    }

    public void bindFooter(BgmViewHolder holder, final int position) {
    }


    @Override
    public int getItemCount() {
        // Tracks plus one slot for each visible header and footer; e.g. 5 tracks with both gives
        // 7.
        int count = getBgmCount();
        if (isHeaderVisible()) {
            count++;
        }
        if (isFooterVisible()) {
            count++;
        }
        return count;
    }

    public int getBgmCount() {
        // A null list counts as empty.
        return (bgmList == null) ? 0 : bgmList.size();
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }


    // Return the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0 && isHeaderVisible()) {
            viewType = Integer.MIN_VALUE;
        } else if (position == getBgmCount() + getHeaderCount() && isFooterVisible()) {
            viewType = -2147483647;
        } else {
            // Only the item type is shifted; with the default getBgmItemType it becomes
            // Integer.MAX_VALUE, so the header, footer and item types stay distinct.
            viewType = getBgmItemType(position);
            if (viewType != Integer.MAX_VALUE - 2) {
                new IllegalStateException("GenieRecomRecyclerViewAdapter offsets your BasicItemType by 2.");
            }
            viewType += 2; // shifted by 2; Integer.MIN_VALUE and Integer.MIN_VALUE + 1 are the header and footer types
        }
        return viewType;
    }

    public int getBgmItemType(int position) {
        return Integer.MAX_VALUE - 2; // becomes Integer.MAX_VALUE after the shift in getItemViewType
    }


    /**
     * Showing the footer adds a slot at the end and rebinds everything.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        footerVisible = true;
        notifyDataSetChanged();
    }

    /**
     * Only the same instance as the current footer is removed; any other view leaves state
     * unchanged and returns false.
     */
    public boolean removeFooterView(View footerView) {
        boolean removed = false;
        if (footerView == this.footerView) {
            this.footerView = null;
            footerVisible = false;
            notifyDataSetChanged();
            removed = true;
        }
        return removed;
    }

    public int getFooterCount() {
        return footerVisible ? 1 : 0;
    }


    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        headerVisible = true;
        notifyDataSetChanged();
    }

    /**
     * Same rule as removeFooterView, for the header.
     */
    public boolean removeHeaderView(View headerView) {
        boolean removed = false;
        if (headerView == this.headerView) {
            this.headerView = null;
            headerVisible = false;
            notifyDataSetChanged();
            removed = true;
        }
        return removed;
    }

    public int getHeaderCount() {
        return headerVisible ? 1 : 0;
    }


    /**
     * Looks up the row's child views once; for a header or footer view without these ids the
     * fields are null.
     */
    public static class BgmViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private TextView titleText;
        private TextView durationText;
        private ImageView playPauseButton;
        private ImageView downloadButton;
        private ImageView freeIcon;

        public BgmViewHolder(View bgmView) {
            super(bgmView);

            itemLayout = (RelativeLayout) bgmView.findViewById(R.id.bgmselect_layout);
            titleText = (TextView) bgmView.findViewById(R.id.bgmselect_list_txt_title);
            durationText = (TextView) bgmView.findViewById(R.id.bgmselect_list_txt_duration);
            playPauseButton = (ImageView) bgmView.findViewById(R.id.bgmselect_list_btn_playpause);
            downloadButton = (ImageView) bgmView.findViewById(R.id.bgmselect_list_btn_down);
            freeIcon = (ImageView) bgmView.findViewById(R.id.bgmselect_list_icon_free);
        }

    }


}
