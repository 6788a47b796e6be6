/*
 * Adds top spacing above adapter position 0 only, with the dp value converted to pixels once at
 * construction.
 */
package com.norremex.android.list.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(Context context, int spacingDP) {
        spacing = spacingDP;
        // Rounded to whole pixels: 8 dp at density 2.625 gives 21 px.
        spacing = Math.round(spacing * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = spacing;
        }
    }
}
