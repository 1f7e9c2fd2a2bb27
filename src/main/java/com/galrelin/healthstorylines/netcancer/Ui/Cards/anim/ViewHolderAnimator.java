package com.galrelin.healthstorylines.netcancer.Ui.Cards.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Animators for RecyclerView items whose content is shown or hidden in place.
 */
public class ViewHolderAnimator {

    /**
     * Animates the item view's height from the height it has now to the height it measures with
     * its children's current visibility, so call it right after changing that visibility. The
     * item view's height goes back to wrap_content when the animation ends or is cancelled.
     */
    public static Animator ofItemViewHeight(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        int startHeight = view.getHeight();

        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int endHeight = view.getMeasuredHeight();

        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        return animator;
    }

}
