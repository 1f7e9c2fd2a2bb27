/*
 * Wires the close button and the three mood buttons of an already inflated mood selection view to
 * a listener. Each mood button reports its own fixed MoodType together with the content type
 * passed to initialize. The listener therefore learns both which mood was picked and which dialog
 * content it applies to. The click handlers capture the listener and call it without a check, so
 * it must be non-null whenever a button can be tapped.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood;

import android.view.View;

import com.galrelin.healthstorylines.netcancer.R;

public class MoodSelectionViewManager {

    public static void initialize(View moodSelectionView, final MoodSelectionViewListener mListener, final MoodDialog.MoodDialogContentType moodDialogContentType){

        moodSelectionView.findViewById(R.id.dialog_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.closeButtonPressed();
            }
        });

        moodSelectionView.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMoodSelected(MoodDialog.MoodType.MOOD_NEGATIVE, moodDialogContentType);
            }
        });
        moodSelectionView.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMoodSelected(MoodDialog.MoodType.MOOD_NEUTRAL, moodDialogContentType);
            }
        });
        moodSelectionView.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMoodSelected(MoodDialog.MoodType.MOOD_POSITIVE, moodDialogContentType);
            }
        });
    }

}
