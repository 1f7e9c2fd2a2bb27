/*
 * Wires the detailed mood page. One click listener is shared by the left and right grids. It
 * reports a selection only when the tapped view's tag is a Long, forwarding that id with the
 * content type given at setup, so the listener knows the polarity and whether it is editing.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood;

import android.view.View;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;

public class DetailedMoodSelectionViewManager {
    public static void initialize(View view, final DetailedMoodSelectionViewListener viewListener,
                                  final MoodDialog.MoodDialogContentType contentType) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views whose tag is not a Long, including a null tag, are ignored silently.
                Object remoteIdTag = v.getTag();
                if (remoteIdTag instanceof Long) {
                    Long remoteId = (Long) remoteIdTag;
                    viewListener.onDetailedMoodSelected(remoteId, contentType);
                }
            }
        };

        View leftGridView = view.findViewById(R.id.grid_left);
        DialogHelper.setGridItemListener(leftGridView, onClickListener);

        View rightGridView = view.findViewById(R.id.grid_right);
        DialogHelper.setGridItemListener(rightGridView, onClickListener);

        // The dialog_back_button id routes to onBackButtonPressed, and the dialog_cancel_button id
        // routes to onCancelButtonPressed.
        View cancelButton = view.findViewById(R.id.dialog_back_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.onBackButtonPressed();
            }
        });

        View saveButton = view.findViewById(R.id.dialog_cancel_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.onCancelButtonPressed();
            }
        });
    }
}
