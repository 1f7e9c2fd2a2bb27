/*
 * A list row for the storylines dialog that shows an add button. newItem inflates the row layout
 * and finds the button, and bind makes a tap on that button call the listener's addButtonPressed;
 * the data item is ignored.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

public class AddNewDialogListItem extends StorylinesDialogListItem {

    private final View mAddButton;


    /**
     * Private, so rows are only built through newItem, which supplies the button taken from the
     * inflated layout.
     */
    private AddNewDialogListItem(View itemView, View addButton) {
        super(itemView);
        mAddButton = addButton;
    }

    public static AddNewDialogListItem newItem(LayoutInflater inflater, ViewGroup parent){
        View view = inflater.inflate(R.layout.add_new_dialog_list_item, parent, false);
        View addButton = view.findViewById(R.id.add_new_button);
        return new AddNewDialogListItem(view, addButton);
    }


    @Override
    public void bind(final StorylinesDialogListDataItem data, final StorylinesDialogListListener listener) {

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the click does nothing instead of throwing.
                if(listener != null) {
                    listener.addButtonPressed();
                }
            }
        });
    }
}
