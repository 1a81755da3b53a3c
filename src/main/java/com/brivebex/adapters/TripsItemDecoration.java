package com.brivebex.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An item decorator is used to customize the appearance of individual items in the RecyclerView
 */
public class TripsItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels. For example, 16 gives 16 at each side, 16 between neighbours, and 16 above
     * the first item only.
     */
    private final int mSpace;

    public TripsItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;

        // Add top margin only for the first item to avoid double space between items
        if(parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mSpace;
        }
    }
}
