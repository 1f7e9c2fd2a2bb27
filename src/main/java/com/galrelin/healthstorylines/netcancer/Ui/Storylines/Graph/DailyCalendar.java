/*
 * Draws a row of equal-width day cells, one per entry item held by DailyView, each with a white
 * background, a vertical divider at its left edge, an optional centred image and an ellipsized
 * label along the bottom. onDraw works out the shared layout once per frame and passes it to four
 * per-cell helpers in a fixed order. drawImage must run before drawLabels because it sets the
 * colour of the shared text paint from the cell's annotation. Each entry item must be a
 * CalendarEntryItem, since onDraw casts every one.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;

import java.util.List;

/**
 * A base class for a calendar view.
 * <p/>
 * <p>
 * Assumptions made include:
 * <ul>
 * <li>This calendar view does not handle dates, that is handled by the concrete sub-classes.</li>
 * <li>The background is filled in completely, not to rely on underlying background to be transparent.</li>
 * </ul>
 * </p>
 */
public abstract class DailyCalendar extends DailyView {
    /**
     * Fraction of the view width left empty on each side; at 0 the cells span the full width and
     * startX is 0.
     */
    private static final float LEFT_RIGHT_MARGIN = 0;
    /**
     * Fraction of the view height a divider spans, centred vertically: in a 124 px view a divider
     * is 62 px long, from y 31 to y 93.
     */
    private static final float DIVIDER_HEIGHT = 0.5f;

    /**
     * Full size of the image box; drawImage halves both values and scales one half by the entry's
     * drawableRatio.
     */
    private float mContentHeight, mContentWidth;
    private float mCellSpacing;
    private TextPaint mTextPaint;

    private Rect mSquare;
    private Paint mDividerPaint, mBackgroundAreaPaint;

    public DailyCalendar(Context context) {
        super(context);
        setupUi();
    }

    public DailyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi();
    }

    private void setupUi() {
        mContentHeight = getResources().getDimension(R.dimen.storylines_default_content_size);
        mContentWidth = getResources().getDimension(R.dimen.storylines_default_content_size);

        mSquare = new Rect();

        mBackgroundAreaPaint = new Paint();
        mBackgroundAreaPaint.setColor(ContextCompat.getColor(getContext(),  android.R.color.white));
        mBackgroundAreaPaint.setStyle(Paint.Style.FILL);

        mDividerPaint = new Paint();
        mDividerPaint.setColor(ContextCompat.getColor(getContext(), R.color.border_grey));
        mDividerPaint.setStrokeWidth(getResources().getDimension(R.dimen.storylines_border_width));
        mDividerPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.text_normal));
        mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_dark_grey));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mCellSpacing = getResources().getDimension(R.dimen.storylines_cell_spacing);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        List<EntryItem> entryItems = getEntryItems();
        int entries = entryItems.size();
        // With no entries only super.onDraw draws, which also keeps the dayWidth division from
        // dividing by zero.
        if (entries == 0) {
            return;
        }

        // layout
        int dayWidth = (int) (getWidth() - getWidth() * LEFT_RIGHT_MARGIN * 2) / entries;
        int startX = (int) (getWidth() * LEFT_RIGHT_MARGIN);
        // One spacing value serves as the top, right and bottom inset, and drawBackground and
        // drawImage also use contentTop as each cell's left inset.
        int contentTop = (int) mCellSpacing;
        int contentRight = (int) mCellSpacing;
        int contentBottom = (int) mCellSpacing;
        // Example with a 500 × 124 px view, 5 entries and 8 px spacing: dayWidth is 100,
        // contentHeight is 124 − 8 − 16 = 100, cellContentWidth is 84, and the bottom 24 px hold
        // the label.
        int contentHeight = getHeight() - (int) mCellSpacing - (contentTop + contentBottom);

        //layout values for each cell
        float cellContentWidth = dayWidth - (contentRight + contentTop);
        CalendarEntryItem entryItem;
        int operatingX;

        for (int idx = 0; idx < entries; idx++) {
            entryItem = (CalendarEntryItem) entryItems.get(idx);
            operatingX = startX + dayWidth * idx;

            // An exception skips only the rest of this cell's steps; the loop goes on and later
            // cells still draw.
            try {
                drawBackground(canvas, operatingX, contentTop, contentRight, dayWidth, contentHeight);
                drawDividers(canvas, idx, operatingX, dayWidth, startX, DIVIDER_HEIGHT, mDividerPaint);
                drawImage(canvas, entryItem, operatingX, contentTop, contentRight, dayWidth, cellContentWidth, contentHeight);
                drawLabels(canvas, entryItem.label, operatingX, dayWidth, cellContentWidth, contentBottom);
            } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                //entryItem throws this error
            } catch (NullPointerException nullPointerException) {
                //derived layout may throw this error
            }
        }
    }

    // cell layout methods
    private void drawBackground(Canvas canvas, int startX, int contentTop, int contentRight, float dayWidth, int contentHeight) {
        // Fills the cell from y 0 to contentHeight, inset on both sides; with the example numbers
        // cell 1 spans x 108 to 192.
        mSquare.set(startX + contentTop, 0, (int) (startX + dayWidth - contentRight), contentHeight);
        canvas.drawRect(mSquare, mBackgroundAreaPaint);
    }

    private void drawDividers(Canvas canvas, int idx, int startX, float dayWidth, int contentLeft, double ratio, Paint dividerPaint) {
        // The caller's startX equals contentLeft plus dayWidth·idx, so both ends share one x and
        // each divider is vertical at its cell's left edge, cell 0 included.
        int lineWidth = (int) (getHeight() * ratio);
        int startY = (getHeight() - lineWidth) / 2;

        float x = (int) (dayWidth * idx) + contentLeft;
        float y1 = startY;
        float y2 = startY + lineWidth;
        canvas.drawLine(x, y1, startX, y2, dividerPaint);
    }

    private void drawImage(Canvas canvas, CalendarEntryItem entryItem, int startX, int contentTop, int contentRight, float dayWidth, float cellContentWidth, int contentHeight) {
        // does it have a drawable
        Drawable drawable = entryItem.drawable;
        if (drawable != null) {
            // drawableRatio is width over height: above 1 it shrinks the half-height, below 1 it
            // widens the half-width. A 48 px box with ratio 2 gives half-sizes 24 × 12.
            float contentWidth = mContentWidth/2;
            float contentHeight1 = mContentHeight/2;
            float ratio = entryItem.drawableRatio;

            if (ratio > 1) {
                contentHeight1 = contentHeight1 / ratio;
            } else {
                contentWidth = contentWidth / ratio;
            }

            // With cellContentWidth 84 and contentHeight 100, margin1 is 42 − 24 = 18 and margin2
            // is 50 − 12 = 38, giving centred bounds of 48 × 24 px.
            float margin1 = cellContentWidth / 2 - contentWidth;
            float margin2 = contentHeight / 2f - contentHeight1;

            mSquare.set((int) (startX + contentTop + margin1), (int) (margin2),
                    (int) (startX + dayWidth - contentRight - margin1), (int) (contentHeight - margin2));
            drawable.setBounds(mSquare);
            drawable.draw(canvas);
        }
        
        // does it have an annotation
        mSquare.set(startX + contentTop, contentHeight, (int) (startX + dayWidth - contentRight),
                getHeight() - ((int) mCellSpacing + (int) mCellSpacing));
        // A null annotation throws here and onDraw catches it, so that cell gets no label.
        // MODERATE and ADD use the default dark grey set in setupUi.
        switch (entryItem.annotation) {
            case POSITIVE:
                mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_dark_grey));
                break;
            case NEGATIVE:
                mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_dark_grey));
                break;
            case NONE:
                // NONE alone gets the lighter grey; every other case sets the dark grey, so no
                // colour carries over from the previous cell.
                mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_grey));
                break;
            case NEUTRAL:
                mTextPaint.setColor(ContextCompat.getColor(getContext(),  R.color.top_bar_text_dark_grey));
                break;
            default:
                mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_dark_grey));
                break;
        }
    }

    private void drawLabels(Canvas canvas, String entryItemLabel, int startX, float dayWidth, float cellContentWidth, int contentBottom) {
        CharSequence clippedLabel = TextUtils.ellipsize(entryItemLabel, mTextPaint, cellContentWidth, TextUtils.TruncateAt.END);
        // The paint centres text, so x is the cell's middle; the baseline sits contentBottom above
        // the bottom, at 116 px in the example.
        canvas.drawText(String.valueOf(clippedLabel), startX + dayWidth / 2, getHeight() - contentBottom, mTextPaint);
    }

}
