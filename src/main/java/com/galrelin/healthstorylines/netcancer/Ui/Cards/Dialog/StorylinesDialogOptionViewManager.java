/*
 * Fills an entry's option view with its icon, its name, and either a time or a value, and connects
 * the back, edit and delete buttons to a StorylinesDialogOptionListener. initializeMood and
 * initializeWithValue each set their extra field, then call initialize to do the shared setup.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;

public class StorylinesDialogOptionViewManager {

    public static <T extends StorylinesDialogOptionListener> void initializeMood(View container, Context context, Drawable icon,
                                                      String name, T listener, String
                                                              setDate) {

        // The stored date is parsed and reprinted in the simple card time format; if it cannot be
        // parsed, the time view is given null.
        setDate = DialogHelper.formatDate(setDate, context.getString(R.string.card_time_format_simple));

        TextView time = (TextView) container.findViewById(R.id.time);
        time.setText(setDate);
        View editTextButton = container.findViewById(R.id.edit_text_button);
        editTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit-text button only acts when the listener is a mood option listener; with
                // any other listener, or none, its clicks do nothing.
                if (listener == null || !(listener instanceof StorylinesDialogMoodOptionListener)) {
                    return;
                }

                ((StorylinesDialogMoodOptionListener) listener).editTextButtonPressed();
            }
        });

        initialize(container, icon, name, listener);
    }

    public static <T extends StorylinesDialogOptionListener> void initializeWithValue(View container, Drawable icon, String name,
                                                               T listener, String value) {
        // The value is written into the same view that initialize then uses as the icon
        // background, so that view must be a TextView.
        TextView valueText = container.findViewById(R.id.icon);

        valueText.setText(value);
        initialize(container, icon, name, listener);
    }

    public static <T extends StorylinesDialogOptionListener> void initialize(View container, Drawable icon, String name,
                                          T listener) {
        View iconContainer = container.findViewById(R.id.icon);
        TextView nameText = (TextView) container.findViewById(R.id.name);
        View back = container.findViewById(R.id.back_button);
        View edit = container.findViewById(R.id.edit_button);
        View delete = container.findViewById(R.id.delete_button);

        iconContainer.setBackground(icon);
        nameText.setText(name);

        // The icon and name are set in every case, but with a null listener the three buttons get
        // no click handlers here.
        if (listener == null) {
            return;
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.backButtonPressed();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.editButtonPressed();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.deleteButtonPressed();
            }
        });
    }
}
