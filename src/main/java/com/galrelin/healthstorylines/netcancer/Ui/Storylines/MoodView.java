/*
 * Draws a chart of daily moods: each list entry given to setMoods is one day in an equal-width
 * section, with an icon on one of three levels (positive at top, neutral in the middle, negative
 * at the bottom) and gradient lines joining consecutive days. Resources and paints load once at
 * construction, onSizeChanged works out the three level heights and the shared gradient, and
 * onDraw paints background dividers, then lines, then icons, so icons cover the lines. setMoods
 * must run before the first draw, since every drawing step reads the mood list.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.BackgroundDividerHelper;

import java.util.List;

public class MoodView extends View {
    /**
     * Padding of the horizontal background divider.
     */
    private int mDividerPadding;
    /**
     * Icon center heights of the three levels, recomputed in onSizeChanged; the neutral one is
     * also used for empty days.
     */
    private int mPositiveCenterY;
    private int mNegativeCenterY;
    private int mNeutralCenterY;
    /**
     * Gradient colors in top-to-bottom order: positive, neutral, negative.
     */
    private int[] mColors;
    /**
     * Extra gaps kept above the positive icons and below the negative icons.
     */
    private int mPositivePaddingTop;
    private int mNegativePaddingBottom;

    public MoodView(Context context) {
        super(context);
        initialize(context);
    }

    public MoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MoodView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        Resources res = context.getResources();
        int lineWidth = res.getDimensionPixelSize(R.dimen.mood_view_stroke_width);
        mNegativePaddingBottom = res.getDimensionPixelSize(R.dimen.mood_view_negative_mood_padding_bottom);
        mPositivePaddingTop = res.getDimensionPixelSize(R.dimen.mood_view_positive_mood_padding_top);
        mDividerPadding = BackgroundDividerHelper.getDividerPadding(context);
        mDividerOffset = BackgroundDividerHelper.getDividerOffset(context);
        int dashSpacing = res.getDimensionPixelSize(R.dimen.mood_view_horizontal_background_stroke_spacing);

        mPositiveDrawable = ContextCompat.getDrawable(context, R.drawable.mood_view_positive);
        mNegativeDrawable = ContextCompat.getDrawable(context, R.drawable.mood_view_negative);
        mNeutralDrawable = ContextCompat.getDrawable(context, R.drawable.mood_view_neutral);

        // No positions are passed to the gradient, so the three colors are spread evenly and the
        // neutral color falls midway between the positive and negative centers.
        mColors = new int[] {
                ContextCompat.getColor(context, R.color.mood_view_positive),
                ContextCompat.getColor(context, R.color.mood_view_neutral),
                ContextCompat.getColor(context, R.color.mood_view_negative),
        };

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(lineWidth);
        mDashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDashedPaint.setDither(true);

        // Dashes and gaps both measure five spacings: a 2 px spacing gives 10 px dashes and 10 px
        // gaps.
        PathEffect pathEffect = new DashPathEffect(new float[] { dashSpacing * 5, dashSpacing * 5 }, 0);
        mDashedPaint.setStyle(Paint.Style.STROKE);
        mDashedPaint.setStrokeWidth(lineWidth);
        mDashedPaint.setPathEffect(pathEffect);

        mBackgroundStrokePaint = BackgroundDividerHelper.getBackgroundStrokePaint(context);
        mBackgroundDividerPaint = BackgroundDividerHelper.getBackgroundDividerPaint(context);
    }



    /**
     * Example: measured height 200, paddings 10 and 10, extra paddings 4, icons 24 px tall:
     * negative center 200 - 10 - 4 - 12 = 174, positive center 10 + 4 + 12 = 26, neutral center
     * (200 - 20) / 2 + 10 = 100.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int negativeHeight = mNegativeDrawable.getIntrinsicHeight();
        int positiveHeight = mPositiveDrawable.getIntrinsicHeight();
        int height = getMeasuredHeight();
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        mNegativeCenterY =  height - paddingBottom - mNegativePaddingBottom - negativeHeight / 2;
        mPositiveCenterY = paddingTop + mPositivePaddingTop + positiveHeight/2;

        // Neutral is the middle of the padded content height, not the midpoint of the positive and
        // negative centers.
        height = height - paddingTop - paddingBottom;
        mNeutralCenterY = height / 2 + paddingTop;
        // Vertical gradient with clamping: above the positive center the color stays positive, and
        // below the negative center it stays negative. Both line paints share this one shader.
        Shader shader = new LinearGradient(0, mPositiveCenterY, 0, mNegativeCenterY, mColors, null, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
        mDashedPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getMeasuredWidth();
        if (viewWidth<=0) {
            return;
        }

        drawHorizontalBackgroundLine(canvas);
        drawLines(canvas);
        drawMoods(canvas);
    }

    /**
     * Draws a horizontal background line. The line is drawn along the neutral axis.
     *
     * @param   canvas      Canvas instance
     */
    private void drawHorizontalBackgroundLine(Canvas canvas) {
        int daysInMonth = mMoods.size();
        BackgroundDividerHelper.onDrawBackgroundLines(mBackgroundDividerPaint, mBackgroundStrokePaint,
                this, canvas, daysInMonth, mNeutralCenterY, mDividerPadding, mDividerOffset);
    }

    /**
     * Preferred height is the mood_view_height dimension plus vertical padding. It is forced when
     * the parent leaves the height open or offers an exact height above it; otherwise the parent's
     * spec passes through. Example: dimension 100 and padding 8 + 8 give 116; EXACTLY 300 becomes
     * 116, while AT_MOST 300 goes to View.onMeasure, which takes the full 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int preferredHeight = getResources().getDimensionPixelSize(R.dimen.mood_view_height)
                + paddingBottom + paddingTop;
        final int specMode = MeasureSpec.getMode(heightMeasureSpec);
        final int maxAvailableHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight;
        if (specMode == MeasureSpec.UNSPECIFIED
                || (specMode == MeasureSpec.EXACTLY && maxAvailableHeight > preferredHeight)) {
            measuredHeight = preferredHeight;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * A null or empty day becomes Mood.empty, which draws nothing. If a day's first item reports a
     * null mood the method returns, so no later day gets an icon either.
     */
    private void drawMoods(Canvas canvas) {
        for (int i=0; i < mMoods.size(); i++) {
            List<MoodViewDataItem> moodItems = mMoods.get(i);
            Mood mood = null;
            Mood secondaryMood = null;
            if (moodItems == null || moodItems.isEmpty()) {
                mood = Mood.empty;
            } else {
                mood = moodItems.get(0).getMood();
                if (moodItems.size() > 1) {
                    // tentative rule. If there are two dataitems, it will be secondary category
                    secondaryMood = moodItems.get(1).getMood();
                }
            }


            if (mood == null) {
                return;
            }
            Drawable drawable = getDrawable(mood);
            // Both icons of a pair are bounded by the primary drawable's size.
            int width = drawable.getIntrinsicWidth();
            int widthHalf = width / 2;
            int height = drawable.getIntrinsicHeight();
            int heightHalf = height / 2;
            if (secondaryMood!=null) {
                int xp=getDayStartX(i);
                Drawable secondaryDrawable = getDrawable(secondaryMood);
                // Example: section width 60, no left padding, day 2: start 120, secondary x 140,
                // primary x 160.
                int xS = (getSectionWidth()/3)+xp;
                int xN = ((getSectionWidth()/3)*2)+xp;
                int yS = getCenterY(secondaryMood);
                int yN = getCenterY(mood);
                secondaryDrawable.setBounds(xS-widthHalf, yS-heightHalf, xS+widthHalf, yS+heightHalf);
                secondaryDrawable.draw(canvas);
                drawable.setBounds(xN-widthHalf, yN-heightHalf, xN+widthHalf, yN+heightHalf);
                drawable.draw(canvas);
            } else if (mood != Mood.empty) {
                int left = getCenterX(i) - widthHalf;
                int top = getCenterY(mood) - heightHalf;
                drawable.setBounds(left, top, left + width, top + height);
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Within a day of two or more items a line runs from the second item's point at one third to
     * the first item's point at two thirds; the first item's point is the day's outgoing point. It
     * is joined to the next day's incoming point: that day's second item at one third if it has
     * two or more items, else its single item at the center. Days without items neither start nor
     * receive a line.
     */
    private void drawLines(Canvas canvas) {

        for (int i=0; i < mMoods.size(); i++) {
            List<MoodViewDataItem> moodItems = mMoods.get(i);
            List<MoodViewDataItem> nextDayMoodItems = null;
            if (i + 1 < mMoods.size()) {
                nextDayMoodItems = mMoods.get(i+1);
            }
            if (moodItems == null || moodItems.isEmpty()) {
                continue;
            }

            boolean hasMoodPair = moodItems.size() > 1;
            Mood mood = moodItems.get(0).getMood();

            // Draw lines
            int pointWidth=getSectionWidth()/3;
            int xp=getDayStartX(i);
            int nxp=getDayStartX(i+1);

            int cy = getCenterY(mood);
            int cx = hasMoodPair ? xp + pointWidth*2 : getCenterX(i);
            if (hasMoodPair) {
                canvas.drawLine(pointWidth+xp, getCenterY(moodItems.get(1).getMood()), cx, cy, mPaint);
            }
            if (nextDayMoodItems != null && !nextDayMoodItems.isEmpty()) {
                int index = nextDayMoodItems.size() > 1 ? 1 : 0;
                // Dashed only when the next day holds more than two items; two items still give a
                // solid line.
                boolean pairMood = nextDayMoodItems.size() > 2;
                mood = nextDayMoodItems.get(index).getMood();
                int nextX = index == 1 ? nxp+pointWidth : getCenterX(i+1);
                int nextY = getCenterY(mood);
                Paint paint = pairMood ? mDashedPaint : mPaint;
                canvas.drawLine(cx, cy, nextX, nextY, paint);
            }
        }
    }

    /**
     * Mood.empty falls to the default branch here and in getCenterY, so it uses the neutral icon
     * and level.
     */
    private Drawable getDrawable(Mood mood) {
        switch (mood) {
            case positive:
                return mPositiveDrawable;
            case negative:
                return mNegativeDrawable;
            default:
                return mNeutralDrawable;
        }
    }

    private int getCenterY(Mood mood) {
        switch (mood) {
            case positive:
                return mPositiveCenterY;
            case negative:
                return mNegativeCenterY;
            default:
                return mNeutralCenterY;
        }
    }

    /**
     * Center of a section, with width w taken from BackgroundDividerHelper: w = 60, no padding,
     * index 2 gives 3 * 60 - 30 = 150.
     */
    private int getCenterX(int index) {
        int padding = getPaddingLeft();
        int sectionWidth = BackgroundDividerHelper.getSectionWidth(this, mMoods.size());
        return (index + 1) * sectionWidth - sectionWidth / 2 + padding;
    }

    private int getDayStartX(int index) {
        return getSectionWidth()*index + getPaddingLeft();
    }

    /**
     * Integer division leaves leftover pixels unused at the right: 300 px over 7 days gives 42 px
     * sections and 6 px spare. Callers reach this only inside loops over a non-empty list, so the
     * divisor is never zero there.
     */
    private int getSectionWidth() {
        int viewWidth = getMeasuredWidth();
        viewWidth -= getPaddingLeft();
        viewWidth -= getPaddingRight();

        int sectionWidth = viewWidth / mMoods.size();
        return sectionWidth;
    }

    /**
     * Set data to View.
     *
     * Each list holds the mood items of one day. If a day has two or more items, the second
     * item is drawn at one third of the day's section and the first item at two thirds.
     * @param moods mood items per day
     */
    public void setMoods(List<List<MoodViewDataItem>> moods) {
        this.mMoods = moods;
        // Only a redraw is requested: level heights depend on size, not on the data.
        invalidate();
    }

    /**
     * One entry per day in drawing order; null or empty entries are days without data.
     */
    private List<List<MoodViewDataItem>> mMoods;
    private Drawable mPositiveDrawable;
    private Drawable mNegativeDrawable;
    private Drawable mNeutralDrawable;
    private Paint mPaint;
    private Paint mDashedPaint;
    private Paint mBackgroundStrokePaint;
    private Paint mBackgroundDividerPaint;
    private int mDividerOffset;

    /**
     * empty marks a day without data; it has no icon or level of its own.
     */
    public enum Mood {
        positive, negative, neutral, empty
    }

}
