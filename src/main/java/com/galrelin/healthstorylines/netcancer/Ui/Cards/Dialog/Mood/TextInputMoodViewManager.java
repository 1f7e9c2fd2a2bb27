/*
 * Fills an inflated mood note editor and wires its three buttons to a listener. initialize first
 * places the given text, icon and name. If a mood item is given, it then overrides the time and
 * the edit text from that item's entries. Cancel reports only the tap, while back and save read
 * the current edit text through getInputString and pass it on with the content type captured at
 * setup.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.MoodViewDataItem;

public class TextInputMoodViewManager {

    public static void initialize(Drawable drawable,
                                  String name,
                                  String text,
                                  MoodViewDataItem mood,
                                  Context mContext,
                                  View editView,
                                  final TextInputMoodViewListener listener,
                                  final MoodDialog.MoodDialogContentType type){

        final EditText editText = editView.findViewById(R.id.edit_text);
        editText.setText(text);

        View icon = editView.findViewById(R.id.icon);
        icon.setBackground(drawable);

        TextView textName = editView.findViewById(R.id.name);
        textName.setText(name);

        TextView time = editView.findViewById(R.id.time);
        // A non-empty stored note wins over the text argument because it is set afterwards; a null
        // or empty note keeps the argument. A null mood clears the time label, but a mood without
        // a usable measured_at leaves the label as it was.
        if(mood != null) {
            Entry multipleChoiceEntry = mood.getMultipleChoiceEntry();
            if (multipleChoiceEntry != null) {
                String measured_at = multipleChoiceEntry.getMeasured_at();
                if(measured_at != null && !measured_at.isEmpty()) {
                    time.setText(DialogHelper.formatDate(measured_at, mContext.getString(R.string.card_time_format_simple)));
                }
            }
            Entry textEntry = mood.getTextEntry();
            if (textEntry != null){
                String entryText = textEntry.getText();
                //check if text is empty
                if(entryText != null && !entryText.isEmpty()){
                    editText.setText(entryText);
                }
            }
        }else{
            time.setText(null);
        }

        editView.findViewById(R.id.dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelButtonPressed();
            }
        });


        editView.findViewById(R.id.dialog_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so edits made after initialize are included.
                String inputString = getInputString(editText);
                listener.onBackButtonPressed(inputString, type);
            }
        });

        editView.findViewById(R.id.dialog_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputString = getInputString(editText);
                listener.onSaveButtonPressed(inputString, type);
            }
        });

    }

    /**
     * Returns null only when the EditText has no Editable; otherwise it returns the text as a
     * plain String, which may be empty.
     */
    private static String getInputString(EditText editText){
        Editable editableText = editText.getText();
        if (editableText == null){
            return null;
        }

        String inputString = editableText.toString();
        return inputString;
    }


}
