package com.norremex.android.list.video2;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norremex.android.util.DisplayUtil;

// Adds a 10dp gap on the left of every item except the first one.
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // When parent.g(view) returns 0, no left offset is added. Otherwise 10dp is converted to
        // pixels for the display density.
        if(parent.getChildAdapterPosition(view)==0){
            outRect.left = 0;
        }else {
            outRect.left = (int) DisplayUtil.dpToPx(parent.getContext(), 10f);
        }
    }
}
