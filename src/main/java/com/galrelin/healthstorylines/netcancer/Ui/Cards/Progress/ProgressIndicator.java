/*
 * Percentage readout that pairs a ProgressBar with a text label and a rotatable arrow, all from
 * one inflated layout. setProgress adds the two progress values, sends the sum capped at 100 to
 * the bar and shows the uncapped sum in the text. It pulses the label when the number changes. The
 * first layout pass shows the initial value without the pulse.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Animation.AnimationHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;

public class ProgressIndicator extends LinearLayout {

    private View mArrow;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private int mProgress = 0;
    private boolean onFirstPass = true;

    public ProgressIndicator(Context context) {
        super(context);
        init();
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.progress_indicator_view, this, true);

        mArrow = findViewById(R.id.arrow);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressText = (TextView) findViewById(R.id.progressText);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Lets children, such as the label while it is scaled up, draw outside their parent's
        // bounds.
        setClipChildren(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(onFirstPass) {
            onFirstPass = false;
            updateProgress(mProgress, false);
        }
    }

    public void setProgress(int progress, int achievedProgress) {
        // Does nothing when the sum is unchanged, so repeated calls do not restart the pulse.
        if((progress+achievedProgress) != mProgress) {
            mProgress = progress + achievedProgress;
            // The bar takes at most 100, but mProgress and the label keep the full sum: 70 + 45
            // sets the bar to 100 and shows 115.
            if(mProgress >100){
                mProgressBar.setProgress(100);
            }else{
                mProgressBar.setProgress(mProgress);
            }
            updateProgress(mProgress, true);
        }
    }

    /**
     * Callers pass the uncapped total; the text color comes from CardsHelper with 100 as the
     * maximum.
     */
    private void updateProgress(int _progress, boolean animate) {
        mProgressText.setTextColor(CardsHelper.getColor(_progress, 100,
                false, getContext()));
        mProgressText.setText(String.format(getResources().getString(R.string.percentage_format),
                String.valueOf(_progress)));

        // Bold marks a total above 100.
        if(_progress >100){
            mProgressText.setTypeface(null,Typeface.BOLD);
        }else{
            mProgressText.setTypeface(null,Typeface.NORMAL);
        }

        if(animate) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Height pulses in four 200 ms passes and width in six 100 ms passes, both with
            // REVERSE repeats; an even number of passes ends each back at scale 1.0.
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                    mProgressText,
                    View.SCALE_Y,
                    1.0f,
                    1.1f);
            scaleY.setDuration(200);
            scaleY.setInterpolator(new OvershootInterpolator(5));
            scaleY.setRepeatCount(3);
            scaleY.setRepeatMode(ObjectAnimator.REVERSE);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                    mProgressText,
                    View.SCALE_X,
                    1.0f,
                    1.1f);
            scaleX.setDuration(100);
            scaleX.setInterpolator(new OvershootInterpolator(5));
            scaleX.setRepeatCount(5);
            scaleX.setRepeatMode(ObjectAnimator.REVERSE);
            animatorSet.play(scaleY).with(scaleX);
            animatorSet.start();
        }
    }

    /**
     * Rotation of the arrow runs for 500 ms; its direction comes from isUp.
     */
    public void setArrowUp(boolean isUp) {
        AnimationHelper.getRotateAnimator(mArrow, isUp, 500).start();
    }
}
