/*
 * Gives each item of a RecyclerView fixed spacing on all four sides, with a separate right spacing
 * for the last item in horizontal lists. The orientation string set at construction picks the
 * rule; a value equal to neither constant leaves the offsets that super set.
 */
package com.norremex.android.list.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;

    /**
     * In horizontal mode this replaces right for the item at position lastPosition - 1.
     */
    private int lastRight = 42;

    /**
     * Item count used to find the last item; the five-argument constructor leaves it at 0.
     */
    private int lastPosition = 0;

    private String orientation = "";

    public static final String VERTICAL = "Vertical";
    public static final String HORIZONTAL = "Horizontal";

    public SpacingItemDecoration(int currentLeft, int currentRight, int currentTop, int currentBottom, int currentLastPosition, String currentOrientation) {
        left = currentLeft;
        right = currentRight;
        top = currentTop;
        bottom = currentBottom;
        lastPosition = currentLastPosition;
        orientation = currentOrientation;
    }

    /**
     * Without a last position, lastPosition stays 0, so the horizontal check compares each
     * position against -1.
     */
    public SpacingItemDecoration(int currentLeft, int currentRight, int currentTop, int currentBottom, String currentOrientation) {
        left = currentLeft;
        right = currentRight;
        top = currentTop;
        bottom = currentBottom;
        orientation = currentOrientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (orientation.equals(HORIZONTAL)){
            // Example: with lastPosition 10, position 9 gets lastRight while positions 0 to 8 get
            // right.
            if (parent.getChildLayoutPosition(view) == lastPosition -1) {
                // last item
                outRect.top = top;
                outRect.left = left;
                outRect.right = lastRight;
                outRect.bottom = bottom;
            }
            else {
                outRect.top = top;
                outRect.left = left;
                outRect.right = right;
                outRect.bottom = bottom;
            }
        } else if (orientation.equals(VERTICAL)){
            // Vertical lists apply the same four values to every item, including the last.
            outRect.top = top;
            outRect.left = left;
            outRect.right = right;
            outRect.bottom = bottom;
        }
    }
}
