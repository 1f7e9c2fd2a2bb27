package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment;

import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a greeting header and a row of progress circles, one per step.
 */
public class HealthyMomentContainerFragment extends Fragment {

    public static final String ARGS_NUM_STEPS = "ARGS_NUM_STEPS";

    // List of progress objects
    private List<View> mProgressCircles = new ArrayList<>();

    // Keep track of the current step, increase/decrease when called
    private int mCurrentStep = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_healthy_moment_container, container, false);

        // Setup the title
        String containerTitleFormat = getString(R.string.healthy_moment_container_title);
        // The default name is used when there is no session, no user, or a first name that is
        // empty or only whitespace.
        String userFirstName = getString(R.string.healthy_moment_container_title_default_name);
        HSSession hsSession = MainApplication.getInstance().getCurrentSession();
        if (hsSession != null) {
            User user = hsSession.getUser();
            if (user != null) {
                String firstName = user.getFirst_name();
                if (firstName != null && !firstName.isEmpty() && !firstName.replaceAll("\\s","").isEmpty()) {
                    userFirstName = firstName;
                }
            }
        }
        // The title format takes the name as its only argument.
        String containerTitle = String.format(containerTitleFormat, userFirstName);
        ((TextView) fragmentView.findViewById(R.id.healthy_moment_container_title)).setText(containerTitle);

        Bundle arguments = getArguments();
        // Without ARGS_NUM_STEPS no circles are drawn, and nextStep and prevStep do nothing.
        if (arguments != null && arguments.containsKey(ARGS_NUM_STEPS)) {
            int numSteps = arguments.getInt(ARGS_NUM_STEPS);
            setNumSteps(numSteps, fragmentView);
        }
        return fragmentView;
    }

    /**
     * Appends circles without clearing existing ones, then fills the first. With numSteps 4,
     * circle 0 is filled and mCurrentStep becomes 1.
     */
    public void setNumSteps(int numSteps, View fragmentView) {

        // Calculate the size of the progress circles
        int progressCircleSize = (int) getResources().getDimension(R.dimen.healthy_moment_progress_circle_size);
        // The same margin is applied left and right, so adjacent circles sit two margins apart.
        // The pixel value is truncated by the int cast.
        int progressLeftRightMargins = (int) getResources().getDimension(R.dimen.healthy_moment_progress_spacing);
        LinearLayout progressLayout = (LinearLayout) fragmentView.findViewById(R.id.healthy_moment_progress_layout);

        for (int i = 0; i < numSteps; i++) {

            // Create a new progress object
            View progressView = new View(getActivity());

            // Set the size of the progress object
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(progressCircleSize, progressCircleSize);
            params.setMargins(progressLeftRightMargins, 0, progressLeftRightMargins, 0);
            // This background must be a TransitionDrawable, because nextStep and prevStep cast it.
            progressView.setBackgroundResource(R.drawable.circle_healthy_moment_progress);
            progressView.setLayoutParams(params);

            // Add the view to the layout and list
            progressLayout.addView(progressView);
            mProgressCircles.add(progressView);

        }

        // Cause the first step to be filled in
        nextStep();

    }

    /**
     * Fills the circle at mCurrentStep, then advances. Past the last circle it does nothing.
     */
    public void nextStep() {
        // Check that there is another progress left
        if (mCurrentStep < mProgressCircles.size()) {

            // Fill in the current circle
            final View currentCircle = mProgressCircles.get(mCurrentStep);
            if (currentCircle != null) {

                // Have the view's animation run on the Main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Run the fill transition of the circle's drawable
                        ((TransitionDrawable) currentCircle.getBackground()).startTransition(getResources().getInteger(R.integer.healthy_moment_selection_duration_short));
                    }
                });
            }

            mCurrentStep++;
        }
    }

    /**
     * Decrements first, then reverses, so the most recently filled circle is emptied; at 0 it does
     * nothing.
     */
    public void prevStep() {
        // Check if a stage passed this one
        if (mCurrentStep > 0) {
            mCurrentStep--;
            final View currentCircle = mProgressCircles.get(mCurrentStep);
            if (currentCircle != null) {

                // Have the view's animation run on the Main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Reverse the fill transition of the circle's drawable
                        ((TransitionDrawable) currentCircle.getBackground()).reverseTransition(getResources().getInteger(R.integer.healthy_moment_selection_duration_short));
                    }
                });
            }
        }

    }

}
