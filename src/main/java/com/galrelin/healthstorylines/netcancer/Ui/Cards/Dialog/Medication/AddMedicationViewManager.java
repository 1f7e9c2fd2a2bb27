package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;

/**
 * Binds the add_medication layout: taken, missed and close buttons go to the listener, and the
 * objective name is shown.
 */
public class AddMedicationViewManager {

    public static void initialize(final MedicationDialog.MedicationDialogContentType type, Drawable activeIconDrawable, View parentView, String name, final AddMedicationViewManagerListener listener) {
        // The status icon is only turned on when editing an entry that has a drawable. When
        // adding, the icon keeps whatever visibility the layout gives it.
        if (type == MedicationDialog.MedicationDialogContentType.EDIT_MEDICATION && activeIconDrawable != null) {
            View activeIcon = parentView.findViewById(R.id.icon);
            activeIcon.setVisibility(View.VISIBLE);
            activeIcon.setBackground(activeIconDrawable);
        }

        parentView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.closeButtonPressed();
            }
        });

        View missedButton = parentView.findViewById(R.id.missed_button);
        missedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is passed back so the listener can keep the add flow and the edit flow
                // apart.
                listener.missButtonClicked(type);
            }
        });

        View takenButton = parentView.findViewById(R.id.taken_button);
        takenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.takenButtonClicked(type);
            }
        });

        TextView nameView = parentView.findViewById(R.id.name);
        nameView.setText(name);
    }
}
