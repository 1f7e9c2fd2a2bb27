/*
 * Base view holder for dialog list rows. Each row type implements bind, which receives its data
 * item, or null for the add row, plus the list listener.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

public abstract class StorylinesDialogListItem<T extends StorylinesDialogListDataItem, S extends StorylinesDialogListListener>
        extends RecyclerView.ViewHolder {
    public StorylinesDialogListItem(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(T data, S listener);
}
