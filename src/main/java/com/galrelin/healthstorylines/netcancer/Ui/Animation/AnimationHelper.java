/*
 * Builds ObjectAnimators that move a view's alpha or rotation from its current value to a fixed
 * target; callers start them. Rotation ends at 180 degrees when rotateUp is true and at 0
 * otherwise, and it overshoots before settling.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class AnimationHelper {

    public static ObjectAnimator getFader(View view, boolean fadeIn, int duration) {
        // Starting from the current alpha means a fade reversed part-way continues from where it
        // is instead of jumping.
        float startAlpha = view.getAlpha();
        float endAlpha = fadeIn ? 1f : 0f;
        return ObjectAnimator.ofFloat(view, View.ALPHA, startAlpha, endAlpha).setDuration(duration);
    }

    public static ObjectAnimator getRotateAnimator(View view, boolean rotateUp, int duration) {
        float start = view.getRotation();
        float finalRotation = rotateUp ? 180f : 0f;
        ObjectAnimator r = ObjectAnimator.ofFloat(view,View.ROTATION, start, finalRotation).setDuration(duration);
        r.setInterpolator(new OvershootInterpolator());
        return r;
    }
}
