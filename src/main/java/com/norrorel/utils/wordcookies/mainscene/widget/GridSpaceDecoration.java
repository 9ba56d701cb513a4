package com.norrorel.utils.wordcookies.mainscene.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decoration that splits a horizontal spacing evenly between the items of a row.
 */
public final class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    private int spanCount = 1;         // The number of columns in the grid.
    private int spacing = 0;            // The amount of space to place between items, in pixels.

    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public final void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // spanCount must not be 0 here.
        int spanIndex = itemPosition % spanCount;
        // Each gap between neighbours sums to exactly spacing, and the outer edges get 0. Example:
        // spacing 15 and spanCount 3 give (left, right) of (0, 10), (5, 5) and (10, 0).
        outRect.left = spanIndex * spacing / spanCount;
        outRect.right = spacing - ((spanIndex + 1) * spacing / spanCount);
        if (itemPosition >= spanCount) {
            outRect.top = 0;
        }
    }
}
