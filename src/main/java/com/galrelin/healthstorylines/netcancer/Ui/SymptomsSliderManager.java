package com.galrelin.healthstorylines.netcancer.Ui;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.symptom.SymptomDialog;

/**
 * Handles changing colors in the storylines symptom dialog's slider
 */
public class SymptomsSliderManager {
    /**
     * Manages the slider for the storylines dialog
     * @param dialogView this is where the slider initially resides
     * @param context we need this for some resources
     * @param title the title of the symptom, or the category of the symptom
     * @param symptomDialogSliderListener this is our current way of notifying when the value
     *                          for a symptom has changed
     * @param closeListener notify when the button is pressed, so that you can close the dialog
     * @param symptomDialogContentType takes note of what type of content this is, so that you
     *                                 can do something when you know what value of content type was selected
     */
    public static void manageStorylinesDialogSlider(View dialogView, final Context context,
                                                    String title, final SymptomDialogSliderListener symptomDialogSliderListener,
                                                    View.OnClickListener closeListener, final SymptomDialog.SymptomDialogContentType symptomDialogContentType) {

        // use the shared slider management
        SymptomsSliderManager.manageSlider(dialogView, context, new SymptomSliderListener() {
            // Wraps the dialog listener so the shared slider code can stay free of content types.
            @Override
            public void onSymptomValueSelected(int value) {
                // pass the content type of the symptom
                // to the symptom dialog listener, which can be then used to create
                // an entry
                symptomDialogSliderListener.onSymptomValueSelected(symptomDialogContentType, value);
            }
        });

        // set the title of the dialog
        ((TextView) dialogView.findViewById(R.id.dialog_add_symptom_name)).setText(title);

        // set the callback for the close button
        dialogView.findViewById(R.id.dialog_add_symptom_close_button).setOnClickListener(closeListener);
    }

    /**
     * Do the main slider management, except for the parts that require managing the dialog
     * e.g. managing the title
     * @param containingView the view that contains the slider
     * @param context we need this for some resources
     * @param symptomSliderListener give your value to this listener when a value has been selected
     */
    public static void manageSlider(View containingView, final Context context,
                                    final SymptomSliderListener symptomSliderListener) {
        // do nothing if the view or the context is null
        if (containingView == null || context == null) {
            // With no view or context there is no slider to wire, so no listeners are set.
            return;
        }

        // get the seekbar, header, and value indicator from the view
        final SeekBar seekBar = containingView.findViewById(R.id.symptoms_slider_seek_bar);
        // The header and the value indicator share one spot, and only one is shown while tracking.
        final TextView header = containingView.findViewById(R.id.symptoms_slider_header);
        final TextView valueIndicator = containingView.findViewById(R.id.symptoms_slider_value_indicator);

        // when the seek bar value changes
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // show the new value of the seek bar, scaled down by 10
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division truncates, so progress 0 to 9 shows 0, 99 shows 9 and only 100
                // shows 10. fromUser is ignored, so programmatic changes update the indicator too.
                int newValue = progress / 10;

                // get the color resource of the new seekbar's value
                int newColorResource = getColorResource(newValue);

                // get the color of the seekbar's value
                int newColor = ContextCompat.getColor(context, newColorResource);

                // set the color of the value indicator to the color determined by newValue
                valueIndicator.setTextColor(newColor);

                // gets the new value, in String form
                String newValueString = Integer.toString(newValue);

                // set the value indicator's text to the new value
                valueIndicator.setText(newValueString);
            }

            // swap the header for the value indicator when touched
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The header is not restored when tracking stops, so the number stays visible
                // after the first touch.
                header.setVisibility(View.GONE);
                valueIndicator.setVisibility(View.VISIBLE);
            }

            // when the finger has been disconnected from the seek bar, set the
            // symptom value
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // reduce the progress from 0-100 (maximum seekbar value)
                // back to 0-10
                int value = seekBar.getProgress() / 10;

                // notify the symptom slider listener if there is one available for this seek bar
                if (symptomSliderListener != null) {
                    // The listener is told only when the finger lifts, never on each progress
                    // change.
                    symptomSliderListener.onSymptomValueSelected(value);
                }
            }
        });
    }

    /**
     * when the seekbar changes, set the color of the slider's value indicator
     * @param newValue the new value of the seekbar
     * @return new color's resource
     */
    private static int getColorResource(int newValue) {
        // The thresholds are inclusive: 0 to 3 is green, 4 to 6 is yellow and 7 or more is red.
        if (newValue <= 3) {
            return R.color.symptoms_slider_green;
        } else if (newValue <= 6) {
            return R.color.symptoms_slider_yellow;
        } else {
            return R.color.symptoms_slider_red;
        }
    }
}
