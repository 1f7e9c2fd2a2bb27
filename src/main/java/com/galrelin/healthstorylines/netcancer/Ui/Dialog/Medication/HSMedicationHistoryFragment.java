/*
 * Keeps the dialog's handled medications in an in-memory list and redraws the whole card from that
 * list after each change. addMedication appends and removeMedication drops the newest match, then
 * each calls showHistory with the current view. Changes made before the view exists are kept and
 * drawn by onCreateView. goToMystorylines hands control to MainActivity and ends the host
 * activity.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog.Medication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * History card of HSMedicationDialogActivity: the medications taken or skipped in this dialog,
 * in the order they were handled, each shown as a progress list row. It is hidden while empty.
 */
public class HSMedicationHistoryFragment extends Fragment {

    /**
     * Insertion order is display order, and the same objective may appear more than once.
     */
    private final List<HistoryItem> mItems = new ArrayList<>();

    public static HSMedicationHistoryFragment newInstance() {
        return new HSMedicationHistoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medication_dialog_history, container, false);
        // Items added before the view existed are drawn here, because their showHistory calls got
        // a null view.
        showHistory(view);
        return view;
    }

    /**
     * @param questId the medication's quest; the card shows medications by name only
     * @param status a MedicationEntryStatus value: TAKEN or SKIPPED
     */
    public void addMedication(String title, int objectiveId, int questId, int status) {
        mItems.add(new HistoryItem(title, objectiveId, status));
        // getView() is null before onCreateView, so the item is only stored until the view is
        // created.
        showHistory(getView());
    }

    /**
     * Removes the latest medication of that objective, the one a step back undoes.
     */
    public void removeMedication(int objectiveId) {
        // Scans from the end so only the newest row of that objective goes. For example, [A(3),
        // B(5), A(3)] with removeMedication(3) becomes [A(3), B(5)]. If no row matches, nothing is
        // removed, but the card is still redrawn.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).objectiveId == objectiveId) {
                mItems.remove(i);
                break;
            }
        }
        showHistory(getView());
    }

    /**
     * Opens the app on My Storylines and closes the dialog.
     */
    public void goToMystorylines() {
        Activity activity = getActivity();
        Intent launchIntent = new Intent(activity, MainActivity.class);
        launchIntent.setAction(getString(R.string.action_show_storylines));
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
        // Finishing after startActivity closes the dialog activity that hosts this fragment.
        activity.finish();
    }

    private void showHistory(View view) {
        if (view == null) {
            return;
        }
        LinearLayout list = (LinearLayout) view.findViewById(R.id.medication_history_list);
        // The rows are rebuilt from mItems every time, so clearing first keeps them from being
        // duplicated.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (HistoryItem item : mItems) {
            // Passing the list with attachToRoot false gives the row the list's layout params;
            // addView below attaches it.
            View row = inflater.inflate(R.layout.progress_list_item, list, false);
            ListItem listItem = new ListItem(row);
            // Any status other than TAKEN, not only SKIPPED, gets the skipped icon and colour.
            boolean taken = item.status == MedicationEntry.MedicationEntryStatus.TAKEN.getValue();
            listItem.setTime("");
            listItem.setSymptomValue("");
            listItem.setText(item.title);
            listItem.setIcon(taken ? R.drawable.taken_icon : R.drawable.skipped_icon);
            listItem.setIconColorFilter(taken ? R.color.medication_taken : R.color.medication_skip);
            list.addView(row);
        }
        // Visibility is set on the fragment's root view, so the whole card disappears when the
        // list is empty.
        view.setVisibility(mItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * objectiveId is kept only so removeMedication can match rows.
     */
    private static class HistoryItem {
        private final String title;
        private final int objectiveId;
        private final int status;

        private HistoryItem(String title, int objectiveId, int status) {
            this.title = title;
            this.objectiveId = objectiveId;
            this.status = status;
        }
    }

}
