/*
 * Shows the background music track as a row of bars, one per ClipInfo, inside a RelativeLayout
 * that also holds a sound icon drawn over the track's left end. addItem and rebuildTrack size each
 * bar from the video time still left to cover, and clicking a bar toggles its selection overlay
 * and reports the chosen index to the action handler. removeItem deletes a bar and its list entry
 * at the same index, so bar positions in trackLayout and positions in bgmItems must stay in step.
 * Durations are in the same units that ScrollerView maps at 4000 per SCALE_WIDTH pixels.
 */
package com.norremex.android.editing.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.editing.EditingActivity;
import com.norremex.android.editing.VideoEditor;
import com.norremex.android.editing.clip.ClipInfo;
import com.norremex.android.provider.EditProjectProvider;
import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;

public class BgmLayer extends LinearLayout
{
    private final String tag = this.getClass().getSimpleName();
    private Context context;
    private RelativeLayout  rootLayout = null;
    private LinearLayout trackLayout = null;
    private ImageView bgmIcon = null;
    private ImageView selImage = null;
    /**
     * -1 means no bar is selected; otherwise it holds the bar's position in trackLayout.
     */
    private int selectedIndex = -1;
    /**
     * Kept in the same order as the bars in trackLayout.
     */
    public ArrayList<ClipInfo> bgmItems;
    /**
     * Tracks which of the two alpha values toggleVisibility last applied.
     */
    private boolean isFading = false;
    private Handler actionHandler = null;
    public BgmLayer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BgmLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BgmLayer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    // set Action Handler
    public void setActionHandler(Handler handler){
        actionHandler = handler;
    }

    private void init()
    {
        setOrientation(LinearLayout.HORIZONTAL);
        bgmItems = new ArrayList<>();
        bgmItems.clear();
        // The track row and the icon share rootLayout; the icon is added after the track so it is
        // drawn on top of it.
        buildLayout();
    }

    private void buildLayout()
    {
        rootLayout= new RelativeLayout( context );
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        rootLayout.setLayoutParams( layoutParam );

        trackLayout = new LinearLayout( context );
        RelativeLayout.LayoutParams  bgmLayoutParam= new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        trackLayout.setLayoutParams( bgmLayoutParam );
        rootLayout.addView( trackLayout );

        bgmIcon = new ImageView( context );
        RelativeLayout.LayoutParams posterLayoutParam= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        posterLayoutParam.leftMargin = CommonUtils.dpToPx(context, 2);
        posterLayoutParam.topMargin = CommonUtils.dpToPx(context, 9);
        bgmIcon.setLayoutParams(posterLayoutParam);
        bgmIcon.setImageResource(R.drawable.img_sound);
        rootLayout.addView(bgmIcon);

        addView( rootLayout );
    }

    /**
     * Appends a bar only while the music added so far is shorter than the summed video clips, and
     * returns whether the item was added.
     */
    public boolean addItem(ClipInfo item)
    {
        boolean ret = false;
        int videoDuration = VideoEditor.sumClipDurations();
        int totalAudioDuration = getTotalDuration();
        if (totalAudioDuration >= videoDuration) {
            CommonUtils.logDebug( tag, "BGMLayer can't be longer than VideoTimeLine");
        } else {
            // The width covers all the video time still left, not the clip's own duration.
            // Example: with 20000 of video, 8000 of music already added and SCALE_WIDTH 256, the
            // bar is (20000 - 8000) * 256 / 4000 = 768 px wide.
            float audioBarWidth = (float) (videoDuration - totalAudioDuration) * ScrollerView.SCALE_WIDTH /4000f;

            RelativeLayout barlayout = new RelativeLayout(context);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) audioBarWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParam.topMargin = CommonUtils.dpToPx(context, 7);
            layoutParam.bottomMargin = CommonUtils.dpToPx(context, 7);
            barlayout.setLayoutParams(layoutParam);
            barlayout.setBackgroundResource(R.drawable.bg_bar_sound);
            trackLayout.addView( barlayout );

            // The listener sits on the bar; the click reports the bar's position in trackLayout.
            barlayout.setOnClickListener(itemClickListener);

            TextView txtTitle = new TextView( context );
            RelativeLayout.LayoutParams txtLayoutParam= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            txtLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
            txtLayoutParam.leftMargin = CommonUtils.dpToPx(context, 24);
            txtTitle.setLayoutParams(txtLayoutParam);
            txtTitle.setTextColor(Color.parseColor("#FFFFFF"));
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            txtTitle.setText(item.getName());
            barlayout.addView(txtTitle);

            // The overlay is child 1 of each bar; selImage keeps the most recently built one.
            selImage = new ImageView( context );
            RelativeLayout.LayoutParams selLayoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            selImage.setLayoutParams(selLayoutParams);
            selImage.setBackgroundResource(R.drawable.img_theme_sel);
            selImage.setVisibility(View.GONE);
            barlayout.addView(selImage);

            // The item is stored only after its bar is in trackLayout, which keeps the list index
            // equal to the bar index.
            bgmItems.add(item);
            ret = true;
        }
        return ret;
    }

    /**
     * Rebuilds every bar from bgmItems against the current video length. Each bar is again as wide
     * as the video time left before it, and items that start at or past the end of the video get
     * no bar but stay in bgmItems.
     */
    public void rebuildTrack(){
        int videoDuration = VideoEditor.sumClipDurations();

        // Clearing first drops the old bars together with their selection overlays, so no bar is
        // shown as selected afterwards.
        trackLayout.removeAllViews();
        int totalDuration = 0;
        for (int i=0;i<bgmItems.size(); i++) {
            if (totalDuration < videoDuration) {
                float audioBarWidth = (float) (videoDuration - totalDuration) * ScrollerView.SCALE_WIDTH / 4000f;

                RelativeLayout barlayout = new RelativeLayout(context);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) audioBarWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParam.topMargin = CommonUtils.dpToPx(context, 7);
                layoutParam.bottomMargin = CommonUtils.dpToPx(context, 7);
                barlayout.setLayoutParams(layoutParam);
                barlayout.setBackgroundResource(R.drawable.bg_bar_sound);
                trackLayout.addView(barlayout);

                barlayout.setOnClickListener(itemClickListener);

                TextView txtTitle = new TextView(context);
                RelativeLayout.LayoutParams txtLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                txtLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
                txtLayoutParam.leftMargin = CommonUtils.dpToPx(context, 24);
                txtTitle.setLayoutParams(txtLayoutParam);
                txtTitle.setTextColor(Color.parseColor("#FFFFFF"));
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                txtTitle.setText(bgmItems.get(i).getName());
                barlayout.addView(txtTitle);

                selImage = new ImageView(context);
                RelativeLayout.LayoutParams selLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                selImage.setLayoutParams(selLayoutParams);
                selImage.setBackgroundResource(R.drawable.img_theme_sel);
                selImage.setVisibility(View.GONE);
                barlayout.addView(selImage);
                // Only items that received a bar add to the running total checked at the top of
                // the loop.
                totalDuration += bgmItems.get(i).getDuration();
            }
            else
                CommonUtils.logDebug(tag, "index " + i + " BGM is removed because BGM TimeLine can't be longer than Video TimeLine");
        }
    }

    /**
     * Shared by every bar, so the bar that was clicked is found from its position in trackLayout.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        public void onClick(View areaView)
        {
            int selectedAudioIndex = trackLayout.indexOfChild(areaView);
            View barSel = ((ViewGroup) areaView).getChildAt(1);
            // Clicking a hidden overlay clears every other selection first, so at most one bar is
            // shown as selected.
            if (barSel.getVisibility() == View.GONE) {
                hideSelection();
                barSel.setVisibility(View.VISIBLE);
                selectedIndex = selectedAudioIndex;
            } else {
                barSel.setVisibility(View.GONE);
                selectedIndex = -1;
            }

            if (actionHandler != null)
            {
                // The message carries what = 9, arg1 = 1 and the selected index, or -1 when
                // nothing is selected, as arg2.
                Message msg = actionHandler.obtainMessage(9, 1, selectedIndex);
                actionHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Relies on every child of trackLayout being a bar built here, with its overlay at child index
     * 1.
     */
    public void hideSelection(){
        for (int i = 0; i < trackLayout.getChildCount(); i++) {
            ((ViewGroup) trackLayout.getChildAt(i)).getChildAt(1).setVisibility(View.GONE);
        }
        selectedIndex = -1;
    }

    /**
     * Flags the clip and passes it to EditProjectProvider for the current project before removing
     * its bar and its list entry at the same index.
     */
    public void removeItem(int index)
    {
        // Indexes at or beyond the list size are ignored.
        if (index < bgmItems.size()) {
            ClipInfo clipInfo = bgmItems.get(index);
            clipInfo.setFlag(true);
            int editProjectId = EditingActivity.currentProject.id;
            EditProjectProvider.updateBgmLayer(editProjectId, clipInfo);
            trackLayout.removeViewAt(index);
            bgmItems.remove(index);
        }
    }

    /**
     * Adds up the durations of all items in bgmItems, including any that rebuildTrack left without
     * a bar.
     */
    public int getTotalDuration(){
        int durationSum = 0;
        for (int i=0; i<bgmItems.size(); i++) {
            durationSum += bgmItems.get(i).getDuration();
        }
        return durationSum;
    }

    /**
     * Switches the whole layer between fully opaque and 20 percent alpha on each call.
     */
    public void toggleVisibility() {
        if (isFading)
        {
            this.setAlpha(1.0f);
            isFading = false;
        }
        else
        {
            this.setAlpha(0.2f);
            isFading = true;
        }
    }
}
