package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.db.chart.view.LineChartView;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.BackgroundDividerHelper;
import com.galrelin.healthstorylines.netcancer.Ui.CalendarEntryFragment;

/**
 * Line chart view for the daily vitals storyline
 * Has the ability to draw background dividers and strokes for the graphic design dimension
 * In order to be able to map and display the various column widths and configurations
 * This sets the parameters that allow it to display accurately
 */
public class DailyVitalsView extends LineChartView {

    /** Paint buffer for background dividers */
    private Paint mBackgroundDividerPaint;
    /** Paint buffer for background strokes */
    private Paint mBackgroundStrokePaint;
    /** Offset for the dividers */
    private int mDividerOffset;
    /** Number of columns currently on the view */
    private int mNumberOfColumns;
    /** Padding of the border */
    private int mBorderPaddingTop;
    /** Padding */
    private int mDividerPadding;

    /**
     * Simply attaches the context attributes and goes over to init
     * @param context
     * @param attrs
     */
    public DailyVitalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * only for context goes over to init
     * @param context
     */
    public DailyVitalsView(Context context) {
        super(context);

        init(context);
    }

    /**
     * This uses the BackgroundDividerHelper class to draw the mentioned required items on the
     * DailyVitalsView items
     * @param context
     */
    private void init(Context context) {
        // Paints and sizes are resolved once here rather than on every frame.
        mBackgroundStrokePaint = BackgroundDividerHelper.getBackgroundStrokePaint(context);
        mBackgroundDividerPaint = BackgroundDividerHelper.getBackgroundDividerPaint(context);
        mDividerOffset = BackgroundDividerHelper.getDividerOffset(context);
        // The column count is fixed when the view is built, so a changed count needs a new view.
        mNumberOfColumns = CalendarEntryFragment.calculateNumberOfColumns(context);
        Resources res = context.getResources();
        // Dimensions are cut to whole pixels.
        mBorderPaddingTop = (int)res.getDimension(R.dimen.storylines_daily_vitals_background_padding_top);
        mDividerPadding = (int)res.getDimension(R.dimen.storyline_daily_vital_divider_padding);
    }

    /**
     * Draws the background dividers and draws the DailyVitalsView using BackgroundDividerHelper
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before super.onDraw so the chart lines paint on top of the
        // dividers.
        BackgroundDividerHelper.onDrawBackgroundLines(mBackgroundDividerPaint,
                mBackgroundStrokePaint, this,  canvas, mNumberOfColumns, mBorderPaddingTop, mDividerPadding, mDividerOffset);


        super.onDraw(canvas);
    }
}
