/*
 * Adapts a list of dialog data items to a RecyclerView, with an optional add row at the end.
 * getItemViewType turns each position into an ordinal of StorylinesDialogListDataItem.Type, and
 * onCreateViewHolder maps that ordinal back to the matching holder class. onBindViewHolder then
 * passes the holder its item, or null for the add row, together with the shared listener.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.MedicationDialogListItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood.MoodDialogListItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.symptom.SymptomDialogListItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.vital.VitalDialogListItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

import java.util.List;

public class StorylinesDialogListAdapter<T extends StorylinesDialogListDataItem, S extends StorylinesDialogListListener>
        extends RecyclerView.Adapter<StorylinesDialogListItem> {

    /**
     * Number of rows shown: the data size plus one when the add row is on, or 0 when the list was
     * null or empty.
     */
    private int mCount;
    private List<T> mDataList;
    private S mListener;
    private Context mContext;

    public StorylinesDialogListAdapter(boolean showAdd, Context context, List<T> dataList, S listener) {
        mContext = context;

        // A null or empty list leaves the data list and listener unset and the count at 0, so no
        // rows are bound, not even the add row.
        if (dataList != null && !dataList.isEmpty()) {
            mDataList = dataList;
            mCount = mDataList.size();

            if (showAdd) {
                mCount++;
            }

            mListener = listener;
        }
    }

    @NonNull
    @Override
    public StorylinesDialogListItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // The view type is an enum ordinal, so it must come from getItemViewType; a type not
        // listed below returns null.
        StorylinesDialogListDataItem.Type type = StorylinesDialogListDataItem.Type.values()[viewType];

        switch (type) {
            case mood:
                return MoodDialogListItem.newItem(inflater, mContext, parent);
            case medication:
                return MedicationDialogListItem.newItem(inflater, mContext, parent);
            case symptom:
                return SymptomDialogListItem.newItem(inflater, mContext, parent);
            case vital:
                return VitalDialogListItem.newItem(inflater, mContext, parent);
            case add:
                return AddNewDialogListItem.newItem(inflater, parent);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull StorylinesDialogListItem holder, int position) {

        // Positions past the end of the data belong to the add row, which is bound with null data.
        if (position < mDataList.size()) {
            holder.bind(mDataList.get(position), mListener);
        } else {
            holder.bind(null, mListener);
        }


    }

    @Override
    public int getItemViewType(int position) {
        if (position < mDataList.size()) {
            return mDataList.get(position).getItemViewType();
        }

        return StorylinesDialogListDataItem.Type.add.ordinal();
    }

    @Override
    public int getItemCount() {
        return mCount;
    }
}
