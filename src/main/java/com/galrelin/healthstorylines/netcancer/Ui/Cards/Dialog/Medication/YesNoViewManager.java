/*
 * Binds a two-button yes/no page. Both button handlers pass the same opaque type object back to
 * the listener unchanged, so one listener can serve several prompts and tell them apart. The title
 * fills the name label and the message fills the message label.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;

public class YesNoViewManager {
    public static void initialize(final Object type, View view,
                                  String message, String title, final YesNoViewListener viewListener) {
        view.findViewById(R.id.dialog_non_daily_medication_yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.yesButtonPressed(type);
            }
        });
        view.findViewById(R.id.dialog_non_daily_medication_no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.noButtonPressed(type);
            }
        });

        TextView nameView = view.findViewById(R.id.name);
        nameView.setText(title);

        TextView textView = view.findViewById(R.id.message);
        textView.setText(message);
    }
}
