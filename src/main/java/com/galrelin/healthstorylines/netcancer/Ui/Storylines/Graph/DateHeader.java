/*
 * Draws a header row of day columns, each showing a date and a weekday, for consecutive days
 * ending numDaysAgo days before today, and highlights the last column when it matches the current
 * date. The constructors and setDays build the label lists through setupUi, which also rebuilds
 * the paints and colours. onDraw computes the column width and left margin into fields that
 * setTabHeader and setSelectedTabHeader read, so those helpers rely on onDraw having set them.
 * Today is read once and cached, so later setDays calls count back from that same date.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.utils.DateTimeUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class DateHeader extends View {

    /**
     * Defaults used when no attribute or setDays call overrides them: five columns ending today.
     */
    private static final int DEFAULT_NUM_DAYS = 5;
    private static final int DEFAULT_NUM_DAYS_AGO = 0;
    private static final float LEFT_RIGHT_MARGIN = 0;
    private static final float DIVIDER_HEIGHT = 0.5f;
    /**
     * Stroke width in pixels of the indicator; the line is centred on the bottom edge, so only its
     * upper half lies inside the view's height.
     */
    private static final float SELECTED_TAB_INDICATOR_HEIGHT = 16.0f;
    private static final String DAY_FORMAT = "WWW";
    private static final String DATE_FORMAT = "MMM D";
    /**
     * Vertical centres of the date row and the day row as fractions of the view height: in a 90 px
     * view they are y 30 and y 60.
     */
    private static final float DATE_POSITION = 1f / 3f;
    private static final float DAY_POSITION = 2f / 3f;

    private Rect mHeaderArea;
    private Paint mBorderPaint, mHeaderAreaPaint;
    private int dateTextColor,dayTextColor, tabSelectedColor;
    private int mNumDays = DEFAULT_NUM_DAYS, mNumDaysAgo = DEFAULT_NUM_DAYS_AGO;
    /**
     * Set on first use by getTodayDateTime in the default time zone and reused afterwards.
     */
    private DateTime todayDateTime;

    private Paint mTextPaint;

    private ArrayList<String> mDates = new ArrayList<>();
    private ArrayList<String> mDays = new ArrayList<>();
    private int leftMargin;
    private double cellWidth;

    public DateHeader(Context context) {
        super(context);
        setupUi(getTodayDateTime(), mNumDays, mNumDaysAgo);
    }

    public DateHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DateHeader);
        final int N = attributes.getIndexCount();
        for (int i = 0; i < N; i++) {
            int index = attributes.getIndex(i);
            // attribute indices within the DateHeader styleable: 0 = number of days, 1 = number of days ago
            switch (index) {
                case 0:
                    mNumDays = attributes.getInteger(index, DEFAULT_NUM_DAYS);
                    break;

                case 1:
                    mNumDaysAgo = attributes.getInteger(index, DEFAULT_NUM_DAYS_AGO);
                    break;

                default:
                    // not required
            }
        }
        setupUi(getTodayDateTime(), mNumDays, mNumDaysAgo);

        // Recycled only after the loop, since the attribute values must be read before the
        // TypedArray is released.
        attributes.recycle();
    }

    private DateTime getTodayDateTime() {
        if (todayDateTime == null) {
            todayDateTime = DateTime.today(TimeZone.getDefault());
        }
        return todayDateTime;
    }

    private void setupUi(DateTime today, int numDays, int numDaysAgo) {
        // populate the days and dates from today
        mDates.clear();
        mDays.clear();
        // The first column is today minus (numDaysAgo + numDays − 1) days. With 5 days and 0 ago
        // the columns run from today − 4 to today; with 3 ago they run from today − 7 to today −
        // 3.
        DateTime displayDays = today.minus(0, 0, numDaysAgo + numDays - 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        for (int idx = 0; idx < numDays; idx++) {
            mDates.add(displayDays.format(DATE_FORMAT, Locale.getDefault()));
            mDays.add(displayDays.format(DAY_FORMAT, Locale.getDefault()));
            displayDays = displayDays.plus(0, 0, 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        }

        // Paints are recreated on every call, so setDays also resets the text and selected colours
        // to these defaults.
        setupTabHeaderCell(ContextCompat.getColor(getContext(),R.color.top_bar_grey), ContextCompat.getColor(getContext(),R.color.border_grey));
        setTabTitleColor(ContextCompat.getColor(getContext(), R.color.top_bar_text_dark_grey), ContextCompat.getColor(getContext(), R.color.top_bar_text_grey));
        setTabTitleSelectedColor(ContextCompat.getColor(getContext(), R.color.myPrimaryColor));
    }

    private void setupTabHeaderCell(int backgroundColor, int boundingBoxColor) {
        mHeaderArea = new Rect();

        mHeaderAreaPaint = new Paint();
        mHeaderAreaPaint.setColor(backgroundColor);
        mHeaderAreaPaint.setStyle(Paint.Style.FILL);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(boundingBoxColor);
        mBorderPaint.setStrokeWidth(getResources().getDimension(R.dimen.storylines_border_width));
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.text_normal));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }


    public void setDays(int days, int daysAgo) {
        mNumDays = days;
        mNumDaysAgo = daysAgo;
        setupUi(getTodayDateTime(), mNumDays, mNumDaysAgo);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // layout
        cellWidth = (int) (getWidth() - getWidth() * LEFT_RIGHT_MARGIN * 2) / mNumDays;
        leftMargin = (int) (getWidth() * LEFT_RIGHT_MARGIN);
        // draw the background
        mHeaderArea.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(mHeaderArea, mHeaderAreaPaint);
        drawDividers(canvas, leftMargin, cellWidth, DIVIDER_HEIGHT);

        //set each day layout
        for (int idx = 0; idx < mNumDays; idx++) {
            setTabHeader(canvas, idx, mDates.get(idx), mDays.get(idx), dateTextColor,dayTextColor);
        }

        // set selected days layout
        int lastDayIndex = mNumDays - 1;
        // The last column is highlighted only when its formatted date equals the current date
        // formatted with the same pattern.
        if (mDates.get(lastDayIndex).equals(DateTimeUtils.getCurrentDateTime().format(DATE_FORMAT, Locale.getDefault()))) {
            setSelectedTabHeader(canvas, lastDayIndex);
        }
    }

    public void setSelectedTabHeader(Canvas canvas, int index) {
        // Redraws the column's date and day over the text onDraw already drew, both in the
        // selected colour, then adds the indicator under that column.
        setTabHeader(canvas, index, mDates.get(index), mDays.get(index), getTabSelectedColor(), getTabSelectedColor());
        setTabIndicator(canvas, getTabSelectedColor(), index, (float) cellWidth);
    }

    /* sets the boundaries and text in tab */
    private void setTabHeader(Canvas canvas, int index, String date, String day, int dateTextColor, int dayTextColor) {
        // startX is the column's right edge, so text is centred half a cell to its left: with
        // cellWidth 100 and index 2 it is centred at x 250.
        int startX = ((int) (cellWidth * (index + 1))) + leftMargin;
        int startY_tab_date = (int) (getHeight() * DATE_POSITION);
        int startY_tab_day = (int) (getHeight() * DAY_POSITION);

        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text's middle sits on the row line: ascent −28 and descent 7
        // give an offset of −10.
        int txtY_offset = (int) (mTextPaint.ascent() + mTextPaint.descent()) / 2;                   // set center of text_y: mid position of top_Y and bottom_Y of tab

        mTextPaint.setColor(dateTextColor);

        canvas.drawText(date, (int) (startX - cellWidth / 2), startY_tab_date - txtY_offset, mTextPaint);

        mTextPaint.setColor(dayTextColor);
        canvas.drawText(day, (int) (startX - cellWidth / 2), startY_tab_day - txtY_offset, mTextPaint);
    }

    private void setTabIndicator(Canvas canvas, int indicatorColor, int index, float cellWidth) {
        // left is the column's right edge; the line starts one cell to its left and ends one cell
        // plus the right padding beyond it.
        float left = getWidth() * LEFT_RIGHT_MARGIN + ((index + 1) * cellWidth);
        Paint paint = new Paint();
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(SELECTED_TAB_INDICATOR_HEIGHT);

        canvas.drawLine(left-cellWidth, getHeight(), left + cellWidth + getPaddingRight(), getHeight(), paint);
    }

    private void drawDividers(Canvas canvas, int startX, double cellWidth, double ratio) {
        // Starting at 1 draws only the numDays − 1 lines between columns, none at the outer edges,
        // each centred vertically.
        for (int idx = 1; idx < mNumDays; idx++) {
            int lineWidth = (int) (getHeight() * ratio);
            int startY = (getHeight() - lineWidth) / 2;

            float x = (int) (cellWidth * idx) + startX;
            float y1 = startY;
            float y2 = startY + lineWidth;

            canvas.drawLine(x, y1, x, y2, mBorderPaint);
        }

        // draw the bottom edge
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mBorderPaint);
    }

    /**
     * Colours for each column's date and day text in onDraw; setupUi overwrites them on every
     * call.
     */
    public void setTabTitleColor(int dateTextColor, int dayTextColor) {
        this.dateTextColor = dateTextColor;
        this.dayTextColor = dayTextColor;
    }

    public void setTabTitleSelectedColor(int tabSelectedColor) {
        this.tabSelectedColor = tabSelectedColor;
    }

    public int getTabSelectedColor() {
        return tabSelectedColor;
    }

}
