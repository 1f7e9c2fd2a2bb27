/*
 * View holder for one vital row in the dialog list: newItem inflates the row layout and caches its
 * value, time and option views, and bind fills them from a VitalDialogListDataItem. The value is
 * formatted in the item's unit, the time from the entry's measured timestamp, and the option
 * button reports the row's adapter position to the list listener.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.vital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Helpers.SmoothingGraphHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

public class VitalDialogListItem extends StorylinesDialogListItem {

    private TextView mValue;
    private TextView mTime;
    private View mOptionButton;
    private Context mContext;

    private VitalDialogListItem(View view, TextView value, TextView time
            , Context context, View optionButton){
        super(view);
        this.mValue = value;
        this.mTime = time;
        this.mContext = context;
        this.mOptionButton = optionButton;
    }

    /**
     * Child views are looked up once here so that bind does no lookups.
     */
    public static VitalDialogListItem newItem(LayoutInflater inflater
            , Context context, ViewGroup parent){
        View view = inflater.inflate(R.layout.vital_dialog_list_item, parent, false);
        View optionButton = view.findViewById(R.id.optionButton);
        TextView value = view.findViewById(R.id.value);
        TextView time = view.findViewById(R.id.time);

        return new VitalDialogListItem(view, value, time
                , context, optionButton);
    }

    @Override
    public void bind(StorylinesDialogListDataItem item, final StorylinesDialogListListener listener) {
        // Other item types or a missing entry leave the row as it was.
        if(item == null || !(item instanceof VitalDialogListDataItem))
            return;

        VitalDialogListDataItem vitalDialogListDataItem = (VitalDialogListDataItem)item;
        Entry entry = vitalDialogListDataItem.getEntry();

        if(entry == null)
            return;

        HSAPIUnitTools.UNITS selectedUnit = vitalDialogListDataItem.getSelectedUnit();
        String unit = null;
        if(selectedUnit != null){
            unit = selectedUnit.getValue();
        }

        String value;
        // Without a unit the stored value is shown rounded to a whole number, so 72.6 becomes 73.
        if(unit == null || unit.isEmpty()) {
            value = String.valueOf(Math.round(entry.getValue()));
        }else{
            value = SmoothingGraphHelper.convertInString(entry, unit);
        }
        mValue.setText(value);

        String time = DialogHelper.formatDate(entry.getMeasured_at()
                , mContext.getString(R.string.card_time_format_simple));
        mTime.setText(time);

        // The click listener is replaced on every bind, and the position is read at click time so
        // a recycled row reports its current place; the vital dialog uses it to index its entry
        // list.
        mOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.optionButtonPressed(getAdapterPosition());
                }
            }
        });
    }
}
