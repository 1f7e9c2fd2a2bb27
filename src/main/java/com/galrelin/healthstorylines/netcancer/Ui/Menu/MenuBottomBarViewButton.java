/*
 * Draws a grid of dots over the menu button, using a dot count taken from resources. The first
 * `mNotificationNum` dots are filled to show pending items. When the button is selected, it paints
 * a background and fills every dot in the selected colour. Only the integer notification form is
 * supported, and each new count triggers a redraw.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;

public class MenuBottomBarViewButton extends BottomBarViewButton {

    private int mNotificationNum = 0;
    /**
     * Paint and Rect objects are kept as fields and reconfigured on each draw, so nothing is
     * allocated inside `onDraw`.
     */
    Paint paint = new Paint();
    Paint paintFill = new Paint();
    Paint paintFillSelected = new Paint();
    Paint backgroundPaint = new Paint();
    Rect rect = new Rect();

    public MenuBottomBarViewButton(Context context) {
        super(context);
        // A `RelativeLayout` skips `onDraw` by default; without this call the dots would never
        // appear.
        setWillNotDraw(false);
    }

    public MenuBottomBarViewButton(Context context, AttributeSet attributes) {
        super(context, attributes);
        setWillNotDraw(false);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        // All sizes scale from the smaller side. On a 100×60 canvas the grid is 48, the radius is
        // 2.88 and the stroke is about 2.02.
        float canvasMinDimension = Math.min(canvasWidth, canvasHeight);

        final float DOTS_GRID_SIZE_RATIO = 0.8f;
        float gridSize = DOTS_GRID_SIZE_RATIO * canvasMinDimension;

        final float DOTS_RADIUS_RATIO = 0.06f;
        float radius = DOTS_RADIUS_RATIO * gridSize;

        final float DOTS_STROKE_WIDTH_RATIO = 0.7f;
        float strokeWidth = DOTS_STROKE_WIDTH_RATIO * radius;

        paint.setColor(ContextCompat.getColor(getContext(), R.color.menu_icon_color));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        paintFill.setColor(ContextCompat.getColor(getContext(), R.color.menu_icon_fill_color));
        paintFill.setStrokeWidth(strokeWidth);
        paintFill.setStyle(Paint.Style.FILL_AND_STROKE);
        paintFill.setAntiAlias(true);

        paintFillSelected.setColor(getResources().getColor(R.color.menu_icon_selected_color));
        paintFillSelected.setStrokeWidth(strokeWidth);
        paintFillSelected.setStyle(Paint.Style.FILL_AND_STROKE);
        paintFillSelected.setAntiAlias(true);

        // `onDraw` reads `isSelected`, so a selection change only shows once the view is redrawn.
        if (isSelected()) {
            backgroundPaint.setColor(getResources().getColor(R.color.menu_icon_background_selected_color));
            backgroundPaint.setStyle(Paint.Style.FILL);
            rect.left = 0;
            rect.right = canvas.getWidth();
            rect.top = 0;
            rect.bottom = canvas.getHeight();
            canvas.drawRect(rect, backgroundPaint);
        }

        // get the number of items
        int menuItemNum = getResources().getInteger(R.integer.menu_item_number);
        int menuItemRowNum;
        // Three items give a 3×3 grid; any other count gives two rows.
        if (menuItemNum == 3) {
            menuItemRowNum = 3;
        } else {
            menuItemRowNum = 2;
        }

        // compute each dot's space
        float singleDotSpace = gridSize / (menuItemNum + 1);
        // With 3 items and a grid of 48, the spacing is 48/4 = 12. With 4 items it is 48×1.5/5 =
        // 14.4.
        if (menuItemNum != 3) {
            // it's a two rows grid
            singleDotSpace = gridSize * 1.5f / (menuItemNum+1);
        }
        // compute offsets

        for (int row = 0; row < menuItemRowNum; row ++) {
            for (int col = 0; col < menuItemNum; col ++) {
                // Centres the grid horizontally. Width 100, spacing 12 and 3 columns give x
                // positions of 38, 50 and 62.
                float cx = ( canvasWidth - singleDotSpace * (menuItemNum + 1) )/2 + (col+1) * singleDotSpace;
                // Centres the grid vertically in the same way, using the row count instead of the
                // column count.
                float cy = ( canvasHeight - singleDotSpace * (menuItemRowNum + 1) )/2 + (row+1) * singleDotSpace;
                if (isSelected()) {
                    canvas.drawCircle(cx, cy, radius, paintFillSelected);
                } else {
                    // Dots are numbered row by row. With 3 columns and a count of 4, the whole
                    // first row and the first dot of the second row are filled. A count of 0 or
                    // less fills none.
                    if (row * menuItemNum + col < mNotificationNum) {
                        canvas.drawCircle(cx, cy, radius, paintFill);
                    } else {
                        canvas.drawCircle(cx, cy, radius, paint);
                    }
                }
            }
        }
    }

    public void setNotification(String notificationStr) {
        // `BottomBarView.setNotification` with text therefore fails for this button, and only the
        // integer form works.
        throw new UnsupportedOperationException("setNotification string not supported for menu button");
    }

    public void setNotification(int notificationNum) {
        mNotificationNum = notificationNum;
        // Stores the count and schedules a redraw so the dots change at once.
        invalidate();
    }

}
