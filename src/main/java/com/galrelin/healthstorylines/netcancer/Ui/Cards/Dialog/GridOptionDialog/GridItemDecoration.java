/*
 * Draws divider lines between grid cells beneath the RecyclerView's items. The lines are spaced
 * evenly across the canvas by span count and row count.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.GridOptionDialog;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;

    public GridItemDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        float screenWidth = c.getWidth();
        float screenHeight = c.getHeight();
        // Inset at each end of every line, one thirtieth of the canvas width; a 900-pixel-wide
        // canvas gives 30 pixels.
        float padding = screenWidth / 30;

        Paint linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(parent.getContext(), R.color.lighter_gray));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3.0f);

        // Rows come from attached children, rounded up: 5 children over 2 spans give ceil(2.5) = 3
        // rows, so horizontal lines fall at one and two thirds of the height. With no children,
        // rows is 0 and no horizontal line is drawn.
        int rows = (int) Math.ceil((double) parent.getChildCount() / spanCount);
        float totalRowHeight = screenHeight / rows;
        float totalColumnWidth = screenWidth / spanCount;

        //Draw horizontal lines
        for (int i = 1; i < rows; i++) {
            c.drawLine(padding, i * totalRowHeight, screenWidth - padding, i * totalRowHeight, linePaint);
        }
        //Draw vertical lines
        for (int i = 1; i < spanCount; i++) {
            // With 2 spans on a 900-pixel canvas, one line is drawn at x = 450, inset by the
            // padding at top and bottom.
            c.drawLine(i * (totalColumnWidth), padding, i * (totalColumnWidth), screenHeight - padding, linePaint);
        }

    }
}
