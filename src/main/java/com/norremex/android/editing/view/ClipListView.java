/*
 * Shows the clips of the shared VideoEditor.clips list as a horizontal RecyclerView row with
 * padding on both sides, driven by a TransitionAdapter that every constructor builds before
 * anything else can call in. The public methods only pass things on to that adapter: a Handler for
 * its actions, a refresh after the shared list changes, and the selected position.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norremex.android.editing.VideoEditor;
import com.norremex.android.editing.view.adapter.TransitionAdapter;
import com.norremex.android.util.CommonUtils;

public class ClipListView extends RelativeLayout
{
    /**
     * Codes 0 to 4 match the transition codes that VideoTimelineView.updateTransitions maps to the
     * none, dissolve, slide, fade-black and fade-white icons.
     */
    public static final int TRANSITION_NONE = 0;
    public static final int TRANSITION_DISSOLVE = 1;
    public static final int TRANSITION_SLIDE = 2;
    public static final int TRANSITION_FADE_BLACK = 3;
    public static final int TRANSITION_FADE_WHITE = 4;

    private final String className = getClass().getSimpleName();

    private Context context;
    private TransitionAdapter adapter = null;

    public ClipListView(Context context)
    {
        super(context);
        this.context = context;
        this.initRecycler();
    }

    public ClipListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.initRecycler();
    }

    public ClipListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initRecycler();
    }

    private void initRecycler()
    {
        RecyclerView recyclerView = new RecyclerView(this.context);
        recyclerView.setPadding(
                CommonUtils.dpToPx(this.context, 9),
                0,
                CommonUtils.dpToPx(this.context, 9),
                0);
        // The adapter is built over the static VideoEditor.clips list, and reloadAdapter is the
        // way to tell it that list changed.
        this.adapter = new TransitionAdapter(this.context, VideoEditor.clips);
        recyclerView.setAdapter(this.adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        this.addView(recyclerView);
    }

    public void setActionHandler(Handler handler)
    {
        if(this.adapter != null)
        {
            this.adapter.setHandler(handler);
        }
    }

    /**
     * Call this after changing VideoEditor.clips. notifyDataSetChanged gives no item positions, so
     * the RecyclerView rebinds every visible row.
     */
    public void reloadAdapter()
    {
        if(this.adapter != null)
        {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int position)
    {
        if(this.adapter != null)
        {
            this.adapter.setSelectedPosition(position);
        }
    }
}
