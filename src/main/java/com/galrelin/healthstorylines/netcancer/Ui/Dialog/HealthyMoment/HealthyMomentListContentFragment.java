package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.ResponseFragment;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Base for healthy moment fragments that step through a list of items (symptoms, medications)
 * in one view: the content slides up to the next item or down to the previous one, and a value
 * bubble pops in once the user gives an answer for the item shown.
 */
public class HealthyMomentListContentFragment extends ResponseFragment {

    // How far, in dp, content slides while it fades in or out
    private static final float SLIDE_DISTANCE_DP = 32f;

    /**
     * Single background thread for the delays between a selection and its transition. Tasks
     * must post back to the main looper before they touch views.
     */
    protected ScheduledExecutorService mWorker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made on every creation, since a moment's fragment is added again after going back.
        mWorker = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void onDestroy() {
        // Delays already scheduled still run; the thread ends after the last one.
        mWorker.shutdown();
        super.onDestroy();
    }

    /**
     * Pops the value bubble and its label in, the first time the user gives a value for the item
     * shown.
     */
    protected void animateUserInput(View bubbleView, TextView bubbleLabel) {
        long duration = getResources().getInteger(R.integer.healthy_moment_transition_duration_short);
        bubbleView.setScaleX(0f);
        bubbleView.setScaleY(0f);
        bubbleView.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(duration)
                .setInterpolator(new OvershootInterpolator()).start();
        bubbleLabel.animate().alpha(1f).setDuration(duration).start();
    }

    /**
     * Slides the question, detail and entry out (up for the next item, down for the previous
     * one), sets the entry's text to content, then slides them back in from the other side. The
     * bubble and the views to swap fade out and stay hidden until the next user input.
     */
    protected void animateContentSwitch(final String content, final boolean next, final View question,
            final View detail, final TextView entry, View bubble, List<View> toSwapList) {
        final long duration = getResources().getInteger(R.integer.healthy_moment_transition_duration_short);
        float distance = next ? -slideDistance() : slideDistance();

        fadeOut(bubble, duration);
        for (View view : toSwapList) {
            fadeOut(view, duration);
        }
        slideOut(question, distance, duration);
        slideOut(detail, distance, duration);
        entry.animate().alpha(0f).translationY(distance).setDuration(duration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        entry.setText(content);
                        slideIn(question, next, duration);
                        slideIn(detail, next, duration);
                        slideIn(entry, next, duration);
                    }
                }).start();
    }

    /**
     * Slides the question and detail in (from below when upwards), with the bubble and the views
     * to swap hidden until the first user input.
     */
    protected void animateContentEnter(boolean upwards, View question, View detail, View bubble,
            List<View> toSwapList) {
        long duration = getResources().getInteger(R.integer.healthy_moment_transition_duration_long);
        hide(bubble);
        for (View view : toSwapList) {
            hide(view);
        }
        slideIn(question, upwards, duration);
        slideIn(detail, upwards, duration);
    }

    private float slideDistance() {
        return SLIDE_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    private void slideIn(View view, boolean upwards, long duration) {
        if (view == null) {
            return;
        }
        view.setAlpha(0f);
        view.setTranslationY(upwards ? slideDistance() : -slideDistance());
        view.animate().alpha(1f).translationY(0f).setDuration(duration).start();
    }

    private static void slideOut(View view, float distance, long duration) {
        if (view != null) {
            view.animate().alpha(0f).translationY(distance).setDuration(duration).start();
        }
    }

    private static void fadeOut(View view, long duration) {
        if (view != null) {
            view.animate().alpha(0f).setDuration(duration).start();
        }
    }

    private static void hide(View view) {
        if (view != null) {
            view.animate().cancel();
            view.setAlpha(0f);
        }
    }

}
