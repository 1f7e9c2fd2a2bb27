/*
 * Shows the other-medication info layout in the shared full-width dialog frame, where the okay
 * button and the cross share one listener that only dismisses the dialog. The layout must contain
 * both buttons, because their lookups are used without null checks.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.content.Context;
import android.view.View;

import com.galrelin.healthstorylines.netcancer.R;

public class OtherMedicationInfoDialog extends StorylinesDialog {

    public OtherMedicationInfoDialog(Context context) {
        super(context, R.layout.other_medication_info);
        init();
    }

    private void init() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };

        View okayButton = findViewById(R.id.okay_button);
        View crossButton = findViewById(R.id.cross);

        okayButton.setOnClickListener(listener);
        crossButton.setOnClickListener(listener);
    }
}
