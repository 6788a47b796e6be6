/*
 * Sets a ListView's layout height to fit all of its rows plus the dividers between them, by
 * building and measuring each row from the list's adapter. The class also declares shared int
 * constants.
 */
package com.norremex.android.list;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListUtils {

    public static final int NO_POSITION = -1;
    public static final int DEFAULT_COLOR = 0xFFF3F3F3;
    public static final int MIN_INT_VALUE = -2147483648;
    public static final int MIN_INT_VALUE_PLUS_ONE = -2147483647;
    public static final int TYPE_TWO = 2;
    public static final int FLAG_NONE = -1;

    public static final int MINUS_TWO = -2;

    public static final int MAX_SAFE_VALUE = 2147483645;

    /**
     * 정의된 리스트 레이아웃의 높이값을 맞춰 준다.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built without a recycled view and measured with no limits, so its
            // natural height is what gets added.
            view = listAdapter.getView(i, null, listView);

            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows need two dividers. Math.max stops an empty adapter from subtracting one
        // divider height.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

        listView.setLayoutParams(params);

        Log.i("height of listItem:", String.valueOf(totalHeight));
    }

}
