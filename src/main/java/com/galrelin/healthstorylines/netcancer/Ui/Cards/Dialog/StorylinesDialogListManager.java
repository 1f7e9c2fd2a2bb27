/*
 * Sets up a dialog list container: it sets the header text if asked, gives the RecyclerView a
 * vertical linear layout and a StorylinesDialogListAdapter over the data, and sends the close
 * button's clicks to the listener's closeButtonPressed.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;

import java.util.List;

public class StorylinesDialogListManager {

    public static<T extends StorylinesDialogListDataItem, S extends StorylinesDialogListListener> void initializeListWithTitle(
            boolean showAddButton,
            String title,
            Context context,
            View listContainer,
            final S listener,
            List<T> dataList) {

        // The header view is optional; when it is absent, the title is dropped and the list is
        // still set up.
        TextView headerText = listContainer
                .findViewById(R.id.header);
        if (headerText != null) {
            headerText.setText(title);
        }

        initialize(showAddButton, context, listContainer, listener, dataList);
    }

    public static<T extends StorylinesDialogListDataItem, S extends StorylinesDialogListListener> void initialize(
            boolean showAddButton,
            Context context,
            View listContainer,
            final S listener,
            List<T> dataList) {

        // Unlike the header, the RecyclerView and the close button are required. Their lookups are
        // used without null checks, so the container layout must provide both.
        RecyclerView recyclerView = listContainer
                .findViewById(R.id.dialog_recyclerview);

        // The adapter shows the add row only when showAddButton is set and dataList is not empty.
        StorylinesDialogListAdapter<T, S> adapter = new
                StorylinesDialogListAdapter<>(showAddButton, context, dataList, listener);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        View close = listContainer.findViewById(R.id.dialog_close_button);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.closeButtonPressed();
            }
        });

    }
}
