/*
 * Adds half of a gap to the inner side of each item in a two-column grid whose rows are split by
 * section headers, and leaves header rows with no offset. getItemOffsets finds the section a
 * position falls in, then uses the parity of that section's header position to decide whether the
 * item is in the left or the right column.
 */
package com.norremex.android.list.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ColumnSpacingDecoration extends RecyclerView.ItemDecoration {
    private SectionedAdapter.Section[] sections;
    private int halfSpacing;

    public ColumnSpacingDecoration(int spacing, SectionedAdapter.Section[] sections) {
        // This is integer division, so an odd spacing such as 11 gives 5 on each side.
        halfSpacing = spacing / 2;
        this.sections = sections;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);

        // Walks the sections in array order and expects ascending wrapped positions, which is the
        // order SectionedAdapter.setSections sorts its array into. An empty array leaves every
        // offset at zero.
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].getWrappedPosition() == position) {
                break;
            } else if (i + 1 >= sections.length) {
                // This branch is reached on the last section when no earlier check matched, so
                // positions after the last header, and any before the first header, use the last
                // header's parity. With a header at 0, item 1 gets a right offset and item 2 a
                // left one; with a header at 5, item 6 gets right and item 7 left.
                if (sections[i].getWrappedPosition() % 2 == 0) {
                    if (position % 2 == 0) {
                        outRect.left = halfSpacing;
                    } else {
                        outRect.right = halfSpacing;
                    }
                } else {
                    if (position % 2 == 0) {
                        outRect.right = halfSpacing;
                    } else {
                        outRect.left = halfSpacing;
                    }
                }
                break;
            } else if ((sections[i].getWrappedPosition() < position)
                    && (sections[i + 1].getWrappedPosition() > position)) {
                // Applies the same parity rule as above to a position strictly between this header
                // and the next one.
                if (sections[i].getWrappedPosition() % 2 == 0) {
                    if (position % 2 == 0) {
                        outRect.left = halfSpacing;
                    } else {
                        outRect.right = halfSpacing;
                    }
                } else {
                    if (position % 2 == 0) {
                        outRect.right = halfSpacing;
                    } else {
                        outRect.left = halfSpacing;
                    }
                }
                break;
            }
        }
    }
}
