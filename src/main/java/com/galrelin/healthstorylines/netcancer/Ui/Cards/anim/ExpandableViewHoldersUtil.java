/*
 * Shows or hides a RecyclerView holder's expandable layout, either at once or with the animator
 * built by ViewHolderAnimator.ofItemViewHeight. Both paths end by calling the listener's
 * onAnimationEnd, so callers can rely on that single callback to know the change has finished.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ExpandableViewHoldersUtil {


    /**
     * The layout is made visible before the animator is created and started. On this path the
     * listener is notified only from onAnimationEnd.
     */
    public static void openViewHolder(final RecyclerView.ViewHolder holder, final View expandableLayout, final boolean enabledAnimation,
                                      final ExpandableViewHolderListener listener) {
        if (enabledAnimation) {
            expandableLayout.setVisibility(View.VISIBLE);

            Animator expandAnimator = ViewHolderAnimator.ofItemViewHeight(holder);
            expandAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            expandAnimator.start();
        } else {
            // Without animation the listener is called synchronously, before this method returns.
            expandableLayout.setVisibility(View.VISIBLE);
            listener.onAnimationEnd();

        }
    }


    public static void closeViewHolder(final RecyclerView.ViewHolder holder, final View expandableLayout, final boolean enabledAnimation,
                                       final ExpandableViewHolderListener listener) {
        if (enabledAnimation) {
            // The animator is built while the layout is GONE, and then the layout is made visible
            // again right away. This keeps it on screen while the animation runs, and it is hidden
            // only once the animation ends or is cancelled.
            expandableLayout.setVisibility(View.GONE);

            Animator collapseAnimator = ViewHolderAnimator.ofItemViewHeight(holder);
            expandableLayout.setVisibility(View.VISIBLE);
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    expandableLayout.setVisibility(View.GONE);
                    listener.onAnimationEnd();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                    // A cancelled collapse ends in the same state as a finished one, with the
                    // layout hidden and the listener notified.
                    expandableLayout.setVisibility(View.GONE);
                    listener.onAnimationEnd();

                }
            });
            collapseAnimator.start();
        } else {
            // Without animation the layout is hidden and the listener is called synchronously.
            expandableLayout.setVisibility(View.GONE);
            listener.onAnimationEnd();
        }


    }


    public interface ExpandableViewHolderListener {
        void onAnimationEnd();
    }
}
