/*
 * Wires the text-entry medication page. The edit field is prefilled with the draft text, and the
 * medication name fills the name label. The back and cancel buttons go straight to the listener.
 * The save button hands the listener the content type and the field's text.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;

public class TextEntryMedicationViewManager {
    public static void initialize(final MedicationDialog.MedicationDialogContentType type, View view,
            String medicationName, String textInput, final TextEntryMedicationViewListener viewListener) {
        final EditText editText = view.findViewById(R.id.edit_text);
        editText.setText(textInput);

        view.findViewById(R.id.dialog_text_entry_medication_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.backButtonPressed();
            }
        });

        view.findViewById(R.id.dialog_text_entry_medication_cancel_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewListener.cancelButtonPressed();
                    }
                });

        view.findViewById(R.id.dialog_text_entry_medication_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Editable is read when save is tapped rather than at setup, so the listener
                // gets whatever the field holds at that moment.
                Editable editable = editText.getText();
                viewListener.textEntered(type, editable);
            }
        });

        TextView nameView = view.findViewById(R.id.name);
        nameView.setText(medicationName);
    }
}
