/*
 * Shows three postpone buttons, and each runs a Runnable chosen by the caller for the 15, 30 or 60
 * minute option. The setters only store the actions, and clicks read them at tap time, so actions
 * can be set before or after the view exists. A button whose action was never set does nothing.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication.MedicationReminderCardButton;

public class HSPostponeFragment extends Fragment {

    public static final String TAG = "HSPostponeFragment";

    /**
     * Postpone durations in minutes.
     */
    public static final int BUTTON_15MIN = 15;
    public static final int BUTTON_30MIN = 30;
    public static final int BUTTON_60MIN = 60;

    private MedicationReminderCardButton postponeButton15;
    private MedicationReminderCardButton postponeButton30;
    private MedicationReminderCardButton postponeButton60;
    /**
     * Each action stays null until its setter is called, and rightSingle, rightDouble and
     * rightTriple check for null before running it.
     */
    private Runnable mRun15Min = null;
    private Runnable mRun30Min = null;
    private Runnable mRun60Min = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medication_dialog_postpone, container, false);
        // The buttons are looked up and wired again every time the view is created, so a recreated
        // view keeps working with the stored actions.
        setUpButtonActions(view);
        return view;
    }

    public void set15MinAction(final Runnable runnable) {
        mRun15Min = runnable;
    }

    public void set30MinAction(final Runnable runnable) {
        mRun30Min = runnable;
    }

    public void set60MinAction(final Runnable runnable) {
        mRun60Min = runnable;
    }

    private void setUpButtonActions(View view) {
        // The layout ids map to durations by position: right is 15 minutes, right_double is 30 and
        // right_triple is 60.
        postponeButton15 = (MedicationReminderCardButton) view.findViewById(R.id.medication_dialog_postpone_right);
        postponeButton15.setColor(R.color.medication_postpone, R.color.medication_postpone);
        postponeButton15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightSingle();
            }
        });
        postponeButton30 = (MedicationReminderCardButton) view.findViewById(R.id.medication_dialog_postpone_right_double);
        postponeButton30.setColor(R.color.medication_postpone, R.color.medication_postpone);
        postponeButton30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightDouble();
            }
        });
        postponeButton60 = (MedicationReminderCardButton) view.findViewById(R.id.medication_dialog_postpone_right_triple);
        postponeButton60.setColor(R.color.medication_postpone, R.color.medication_postpone);
        postponeButton60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightTriple();
            }
        });
    }

    /**
     * Runs the 15-minute action, the one registered through set15MinAction.
     */
    private void rightSingle() {
        if (mRun15Min != null) {
            mRun15Min.run();
        }
    }

    private void rightDouble() {
        if (mRun30Min != null) {
            mRun30Min.run();
        }
    }

    private void rightTriple() {
        if (mRun60Min != null) {
            mRun60Min.run();
        }
    }

}
