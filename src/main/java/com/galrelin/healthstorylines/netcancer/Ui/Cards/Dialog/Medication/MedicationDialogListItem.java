package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

/**
 * Row for one medication entry: status icon, time, text and an option button.
 */
public class MedicationDialogListItem  extends StorylinesDialogListItem {

    private final Context mContext;
    private final View mIcon;
    private final TextView mTime;
    private final TextView mValue;
    private final View mOptionButton;

    private MedicationDialogListItem(View container, Context context, View icon, TextView value, TextView time, View optionButton) {
        super(container);
        this.mContext = context;
        this.mIcon = icon;
        this.mValue = value;
        this.mTime = time;
        this.mOptionButton = optionButton;
    }

    /**
     * Inflated without attaching to the parent, so the list attaches the row itself.
     */
    public static MedicationDialogListItem newItem(LayoutInflater inflater, Context context, ViewGroup parent) {
        View container =  inflater.inflate(R.layout.medication_dialog_list_item, parent, false);
        View optionButton = container.findViewById(R.id.optionButton);
        View icon = container.findViewById(R.id.icon);
        TextView value = container.findViewById(R.id.value);
        TextView time = container.findViewById(R.id.time);

        return new MedicationDialogListItem(container, context, icon, value, time, optionButton);
    }

    @Override
    public void bind(StorylinesDialogListDataItem storylinesDialogListDataItem, final StorylinesDialogListListener listener) {
        // Data of any other kind leaves the row as it was.
        if (storylinesDialogListDataItem == null || !(storylinesDialogListDataItem instanceof MedicationDialogListDataItem) ) {
            return;
        }

        MedicationEntry medicationEntry = ((MedicationDialogListDataItem) storylinesDialogListDataItem).getMedicationEntry();

        Drawable drawable = getMedicationDrawable(mContext, medicationEntry);
        // With no drawable, the icon keeps its previous background.
        if (drawable != null) {
            mIcon.setBackground(drawable);
        }

        String reminderTime = medicationEntry.getReminder_time();

        // Entries without a reminder time show the measured time. Other entries show the
        // reminder time.
        if(reminderTime == null || reminderTime.isEmpty()){
            String timeString = DialogHelper.formatDate(medicationEntry.getMeasured_at(), mContext.getString(R.string.card_time_format_simple));
            mTime.setText(timeString);
        } else {
            mTime.setText(DialogHelper.formatDate(reminderTime, mContext.getString(R.string.card_time_format_simple)));
        }

        String text = medicationEntry.getText();
        mValue.setText(text);

        mOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when clicked, not when bound, so it follows later list
                    // changes. The dialog ignores out-of-range values.
                    listener.optionButtonPressed(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Returns null for no entry. A skipped entry gets the missed icon, and every other status gets
     * the taken icon.
     */
    public static Drawable getMedicationDrawable(Context context, MedicationEntry entry) {
        if (entry == null) {
            return null;
        }

        if (entry.isSkipped()) {
            return ContextCompat.getDrawable(context, R.drawable.medication_missed_selected_icon);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.medication_taken_selected_icon);
        }
    }
}
