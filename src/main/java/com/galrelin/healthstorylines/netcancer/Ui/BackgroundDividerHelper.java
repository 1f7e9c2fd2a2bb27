/*
 * Provides the paints and geometry for a view's background grid: dashed vertical lines between
 * equal-width columns and one solid horizontal divider. The two Paint objects are built from the
 * same width and color resources and differ only in dashing. They are passed to
 * onDrawBackgroundLines on each draw, together with the column count, the divider's y position,
 * the extra vertical padding and an x offset. Column positions come from getSectionWidth.
 */
package com.galrelin.healthstorylines.netcancer.Ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;

public class BackgroundDividerHelper {

    /**
     * Paint for the column lines: a stroke in the shared line color and width, broken into dashes.
     */
    public static Paint getBackgroundStrokePaint(Context context) {
        Resources resources = context.getResources();
        int strokeWidth = resources.getDimensionPixelSize(R.dimen.mood_view_background_stroke_width);
        int verticalStrokeSpacing = resources.getDimensionPixelSize(R.dimen.mood_view_horizontal_background_stroke_spacing);
        int normalColor = ContextCompat.getColor(context, R.color.mood_view_background_lines);

        // Dash and gap both use the spacing dimension, so a spacing of 8px gives 8px drawn and 8px
        // skipped, starting at phase 0.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] {verticalStrokeSpacing, verticalStrokeSpacing}, 0);  // dash the stroke
        Paint strokePaint = new Paint();
        strokePaint.setColor(normalColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setPathEffect(dashPathEffect);

        return strokePaint;
    }

    /**
     * Solid paint for the horizontal divider. It shares the stroke width and color of the dashed
     * lines and their stroke style, but has no path effect.
     */
    public static Paint getBackgroundDividerPaint(Context context) {
        Resources resources = context.getResources();
        int strokeWidth = resources.getDimensionPixelSize(R.dimen.mood_view_background_stroke_width);
        int normalColor = ContextCompat.getColor(context, R.color.mood_view_background_lines);

        Paint strokeOfDivider = new Paint();
        strokeOfDivider.setColor(normalColor);
        strokeOfDivider.setStyle(Paint.Style.STROKE);
        strokeOfDivider.setStrokeWidth(strokeWidth);

        return strokeOfDivider;
    }

    /**
     * Casting getDimension to int truncates any fractional pixels, whereas getDimensionPixelSize
     * rounds them.
     */
    public static int getDividerOffset(Context context) {
        return (int) context.getResources().getDimension(R.dimen.storylines_divider_offset);
    }

    /**
     * Draw the vertical dashed column lines and the horizontal divider line of a view
     */
    public static void onDrawBackgroundLines(Paint strokePaint, Paint strokeOfDivider, View background, Canvas canvas,
                                             int columnCount, int divider, int verticalPadding, int offset) {

        final int paddingLeft = background.getPaddingLeft();
        final int paddingRight = background.getPaddingRight();
        final int width = background.getMeasuredWidth();
        final int paddingTop = background.getPaddingTop();
        final int paddingBottom = background.getPaddingBottom();
        // Despite its name, this is the bottom y coordinate of the lines: the measured height
        // minus the bottom padding and the extra vertical padding, mirroring how top adds the same
        // padding.
        final int height = background.getMeasuredHeight() - paddingBottom - verticalPadding;

        final int top = paddingTop + verticalPadding;
        final int bottom = height;

        //draw vertical dashed lines
        final int usableWidth = getSectionWidth(background, columnCount);
        // The loop runs from 1 to columnCount - 1, so n columns get n-1 lines on the inner
        // boundaries only, and a single column draws none. For example, a usable width of 300px
        // with 3 columns gives a section width of 100 and lines at paddingLeft+100-offset and
        // paddingLeft+200-offset. The section width comes from integer division, so a remainder
        // such as the extra pixel of 301px is left in the last column. columnCount must be
        // positive, because zero makes that division throw.
        for (int i = 1; i < columnCount; i++) {
            float x = paddingLeft + i * usableWidth - offset;
            canvas.drawLine(x, top, x, bottom, strokePaint);
        }

        //draw horizontal solid line
        int y = divider;
        Path path = new Path();
        path.moveTo(paddingLeft, y);
        path.lineTo(width - paddingRight, y);
        canvas.drawPath(path, strokeOfDivider);

    }

    /**
     * Get width of each entry section
     */
    public static int getSectionWidth(View background, int columnCount) {
        //how much horizontal space is there inside the padding?
        final int usableWidth = background.getMeasuredWidth() - background.getPaddingLeft() -
                background.getPaddingRight();

        //width of each column
        return usableWidth / columnCount;
    }

    public static int getDividerPadding(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.mood_view_divider_padding);
    }
}
