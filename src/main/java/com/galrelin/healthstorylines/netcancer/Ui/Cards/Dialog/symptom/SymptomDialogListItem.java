/*
 * Holds one row of the symptom dialog list. newItem inflates the row and looks up its bar, value,
 * time and option views once, and bind fills them from a SymptomDialogListDataItem. The option
 * button reports the row's adapter position to the listener, and SymptomDialog uses that position
 * to pick the entry from its own list.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.symptom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems.SymptomItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

public class SymptomDialogListItem extends StorylinesDialogListItem {
    private final Context mContext;
    private final View mSymptomBar, mOptionButton;
    private final TextView mSymptomValue, mSymptomTime;

    /**
     * Private, so rows are built only through newItem with every child view already found.
     */
    private SymptomDialogListItem(final Context context,
                                  final View view,
                                  final View symptomBar,
                                  final TextView symptomValue,
                                  final TextView symptomTime,
                                  final View optionButton) {
        super(view);
        mContext = context;
        mSymptomBar = symptomBar;
        mSymptomValue = symptomValue;
        mSymptomTime = symptomTime;
        mOptionButton = optionButton;
    }

    public static SymptomDialogListItem newItem(final LayoutInflater inflater,
                                                final Context context,
                                                final ViewGroup parent) {
        View view = inflater.inflate(R.layout.symptom_dialog_list_item, parent, false);
        View symptomBar = view.findViewById(R.id.firstBar);
        View optionButton = view.findViewById(R.id.optionButton);
        // The bar is tagged at creation, before any bind sets its height through SymptomItem.
        SymptomItem.setBarTag(symptomBar);
        TextView symptomValue = view.findViewById(R.id.symptomValue);
        TextView symptomTime = view.findViewById(R.id.time);

        return new SymptomDialogListItem(context, view, symptomBar, symptomValue, symptomTime, optionButton);
    }

    @Override
    public void bind(final StorylinesDialogListDataItem dataItem, final StorylinesDialogListListener listener) {
        // Any other item type, or null, leaves the row showing whatever it held before.
        if (dataItem == null || !(dataItem instanceof SymptomDialogListDataItem)) {
            return;
        }

        Entry entry = ((SymptomDialogListDataItem) dataItem).getEntry();

        SymptomItem.setSymptomBarHeight(mSymptomBar, entry, mContext);
        // Math.round gives the nearest whole number as a long, which is then cast; 4.5 shows 5 and
        // 4.4 shows 4.
        int value = (int) Math.round(entry.getValue());
        mSymptomValue.setText(String.valueOf(value));
        // The measured time is formatted with the simple card time pattern from resources.
        String timeString = DialogHelper.formatDate(entry.getMeasured_at(), mContext.getString(R.string.card_time_format_simple));
        mSymptomTime.setText(timeString);

        // The click handler is set again on each bind, and the position is read when the button is
        // clicked, not when the row is bound, so a reused row reports where it is now.
        mOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.optionButtonPressed(getAdapterPosition());
                }
            }
        });
    }
}
