/*
 * An image view whose drawable is cast to AnimationDrawable, then shown and started or hidden and
 * stopped on request. A start requested while detached is remembered in mStartRequested and
 * replayed on attach. Attaching with no pending start hides and stops the animation.
 */
package com.galrelin.healthstorylines.netcancer.Ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ProgressBar extends AppCompatImageView {
    private boolean mStartRequested;

    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        if(!isAttachedToWindow()){
            mStartRequested = true;
            return;
        }

        setVisibility(VISIBLE);
        ((AnimationDrawable)getDrawable()).start();
        mStartRequested = false;
    }

    public void stopAnimation() {
        mStartRequested = false;

        // While detached, a stop only clears the pending start. The hide and stop happen in
        // onAttachedToWindow instead.
        if(!isAttachedToWindow())return;

        setVisibility(GONE);
        ((AnimationDrawable)getDrawable()).stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mStartRequested)startAnimation();
        else stopAnimation();
    }
}
