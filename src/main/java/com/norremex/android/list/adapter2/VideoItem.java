/*
 * Wraps one Video as a list entry and picks its card type from the video's pick flag; it can also
 * inflate the matching card layout, with its holder set as the view's tag.
 */
package com.norremex.android.list.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norremex.android.R;
import com.norremex.android.parser.Video;

public class VideoItem extends ListItem {
    private final String tag = this.getClass().getSimpleName();

    private final Rect rect = new Rect();

    private Video video;
    private Context context;

    public VideoItem(Video model, Context context) {
        this.video = model;
        this.context = context;

        // A null flag or "Y" in any case gives the full card; every other value, such as "N",
        // gives the compact card.
        if(this.video.pickVideoYn == null || this.video.pickVideoYn.equalsIgnoreCase("Y")) {
            setViewType(ListItem.VIEW_TYPE_FULL);
        } else {
            setViewType(ListItem.VIEW_TYPE_COMPACT);
        }
    }

    private boolean isBottomBefore(int boundTopValue) {
        return rect.bottom > 0 && rect.bottom < boundTopValue;
    }

    private boolean isTopVisible() {
        return rect.top > 0;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Any type other than COMPACT gets the full layout, so unlike the adapter's method of the same
     * name this one never inflates the progress layout.
     */
    public View inflateItemView(ViewGroup parent, int viewType) {
        View view = null;
        if(viewType == ListItem.VIEW_TYPE_COMPACT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_instant_video_layout3, parent, false);
            view.setTag(new ViewHolders.CompactVideoHolder(view));
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_instant_video_layout2, parent, false);
            view.setTag(new ViewHolders.FullVideoHolder(view));
        }

        return view;
    }

}
