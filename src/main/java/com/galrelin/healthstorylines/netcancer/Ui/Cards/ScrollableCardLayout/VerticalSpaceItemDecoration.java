/*
 * Spaces RecyclerView items by giving each one the full offset on the left and right and half of
 * it at the top and bottom, so neighbours sum to one offset.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOffset;

    public VerticalSpaceItemDecoration(int offset) {
        mOffset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        outRect.top = mOffset/2;
        outRect.bottom = mOffset/2;
        outRect.left = mOffset;
        outRect.right = mOffset;

        // The first and last items get the full offset at the outer edge; e.g. an offset of 16
        // gives 8 plus 8 between items and 16 at each end.
        if(parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mOffset;
        }
        if(parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount()-1) {
            outRect.bottom = mOffset;
        }
    }
}
