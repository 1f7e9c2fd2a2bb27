package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;

/**
 * Binds the missed-reason step: both grid columns, back, cancel and skip.
 */
public class MissedMedicationViewManager {

    public static void initialize(final MedicationDialog.MedicationDialogContentType type, View parentView, String name, final MissedMedicationViewListener listener){

        View gridLeft = parentView.findViewById(R.id.grid_left);
        View gridRight = parentView.findViewById(R.id.grid_right);
        View.OnClickListener gridItemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only String tags are reported, so cells without a String tag ignore taps. The
                // grid tags are the option texts.
                Object tag = v.getTag();
                if (tag instanceof String) {
                    listener.missedReasonSelected(type, (String) tag);
                }
            }
        };
        DialogHelper.setGridItemListener(gridLeft,gridItemListener);
        DialogHelper.setGridItemListener(gridRight,gridItemListener);

        parentView.findViewById(R.id.dialog_missed_medication_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.backButtonPressed();
            }
        });

        parentView.findViewById(R.id.dialog_missed_medication_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancelButtonPressed();
            }
        });

        parentView.findViewById(R.id.dialog_missed_medication_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip reports a null reason, which the dialog saves as SKIPPED without text.
                listener.missedReasonSelected(type, null);
            }
        });

        TextView nameView = parentView.findViewById(R.id.name);
        nameView.setText(name);
    }
}
