/*
 * Draws a rounded, white-outlined track and moves a ProgressBarThumb child along it to show a
 * percentage. setProgress stores the target, and updateProgress either jumps the thumb and fill
 * there or, for larger gains, runs two parallel 300 ms animations. One animation slides the thumb;
 * the other steps mProgressBarNewValue, which onDraw reads to size the fill. mProgressBarOldValue
 * holds the last settled value and is the base for the next change.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;

public class ProgressBar extends RelativeLayout {

    Rect rect = new Rect();
    Paint paintFill = new Paint();
    Paint paintStroke = new Paint();
    RectF arcRectFLeft = new RectF();
    RectF arcRectFRight = new RectF();

    private int                     mStrokeWidth;
    private ProgressBarThumb        mProgressBarThumb;
    private float                   mProgress = 0;
    private float                   mProgressBarNewValue = 0;
    private float                   mProgressBarOldValue = 0;
    private boolean                 onFirstPass = true;

    public ProgressBar(Context context) {
        super(context);
        init();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mStrokeWidth = (int) getResources().getDimension(R.dimen.progress_bar_stroke_width);
        // A layout does not draw itself by default; this turns onDraw on.
        setWillNotDraw(false);

        mProgressBarThumb = new ProgressBarThumb(getContext());
        addView(mProgressBarThumb);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Width and height are zero until the first layout, so the thumb position computed by any
        // earlier setProgress is redone once with real sizes.
        if(onFirstPass) {
            onFirstPass = false;
            updateProgress();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float strokeWidth = mStrokeWidth;
        // The ends are half circles of radius height/2, so the straight edges run from arcRadius
        // to width - arcRadius.
        float arcRadius = height/2.0f;
        int arcDiameter = (int) arcRadius;


        paintStroke.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(strokeWidth);
        paintStroke.setAntiAlias(true);

        paintFill.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setAntiAlias(true);

        //LEFT ARC
        arcRectFLeft.left = strokeWidth;
        arcRectFLeft.top = strokeWidth;
        arcRectFLeft.right = arcRadius * 2;
        arcRectFLeft.bottom = height-strokeWidth;
        canvas.drawArc(arcRectFLeft, 90, 180, false, paintStroke);

        //RIGHT ARC
        arcRectFRight.left = width - arcRadius * 2;
        arcRectFRight.top = strokeWidth;
        arcRectFRight.right = width-mStrokeWidth;
        arcRectFRight.bottom = height-strokeWidth;
        canvas.drawArc(arcRectFRight, -90, 180, false, paintStroke);

        //TOP LINE
        canvas.drawLine(arcRadius, strokeWidth, width - arcRadius, strokeWidth, paintStroke);

        //BOTTOM LINE
        canvas.drawLine(arcRadius, height-strokeWidth, width - arcRadius, height-strokeWidth, paintStroke);

        // Solid disc at the right end, inset by the stroke width.
        canvas.drawCircle(width - arcRadius, arcRadius, arcRadius-strokeWidth, paintFill);

        //PROGRESS (FILL)
        float xprogress = mProgressBarNewValue / ((float) 100) * arcRectFRight.left;
        rect.left = (int) (xprogress + arcRadius);
        rect.top = (int) strokeWidth;
        rect.right = (int) (width - arcRadius);
        rect.bottom = (int) (arcDiameter * 2 - strokeWidth);
        canvas.drawRect(rect, paintFill);
    }

    public void setProgress(int _progress) {
        mProgress = _progress;
        updateProgress();
    }

    private void updateProgress() {
        int height = getHeight();
        float radius = (float)height / 2;
        // Thumb offset in pixels, at (width - height)/100 per percent: width 400, height 40 and
        // 60% give 216.
        float xprogress = (((getWidth() - radius*2)) / ((float) 100)) * mProgress;

        // Gains below 10 points, and any decrease, jump at once. From 20, a move to 25 or to 5
        // jumps, while a move to 50 animates.
        if((mProgress - mProgressBarOldValue) < 10) {
            mProgressBarThumb.setTranslationX(xprogress);
            mProgressBarNewValue = mProgress;
            mProgressBarOldValue = mProgressBarNewValue;
            invalidate();
        }
        else {
            animateProgress(xprogress);
        }
    }

    private void animateProgress(float xprogress){
        ObjectAnimator animator = ObjectAnimator.ofFloat(mProgressBarThumb,
                View.TRANSLATION_X,
                new float[]{mProgressBarThumb.getTranslationX(), xprogress});
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();

        // A view Animation used only as a frame tick. It leaves the Transformation untouched,
        // interpolates the drawn fill value from the old value toward mProgress, and redraws each
        // frame.
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                mProgressBarNewValue = mProgressBarOldValue +
                        ((mProgress - mProgressBarOldValue) * interpolatedTime);

                invalidate();
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Snaps both values to the target so the next change starts from where this one
                // ended.
                mProgressBarNewValue = mProgress;
                mProgressBarOldValue = mProgress;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        a.setDuration(300);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(a);
    }
}
