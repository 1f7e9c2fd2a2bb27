package com.galrelin.healthstorylines.netcancer.Ui.Dialog.Medication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication.MedicationReminderCardButton;

/**
 * First screen of each medication reminder in HSMedicationDialogActivity: the medication with
 * skip, remind-later and taken buttons, each of which hands over to the host activity.
 */
public class HSMedicationDoFragment extends Fragment {

    public static final String TAG = "HSMedicationDoFragment";

    private static final String ARGS_TITLE = "ARGS_TITLE";
    private static final String ARGS_QUEST_ID = "ARGS_QUEST_ID";

    /**
     * Set once a button has been handled, so a second tap before the screen changes does nothing.
     */
    private boolean mActionTaken;

    /**
     * @param title the reminder's notes, naming the medication
     * @param questId the remote id of the reminder's quest
     */
    public static HSMedicationDoFragment newInstance(String title, int questId) {
        HSMedicationDoFragment fragment = new HSMedicationDoFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putInt(ARGS_QUEST_ID, questId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The medication card's layout: name plus the miss, remind and taken buttons.
        View view = inflater.inflate(R.layout.medication_reminder_card, container, false);
        mActionTaken = false;

        ((TextView) view.findViewById(R.id.medicationName)).setText(getArguments().getString(ARGS_TITLE));

        MedicationReminderCardButton missButton = (MedicationReminderCardButton) view.findViewById(R.id.miss);
        missButton.setColor(R.color.medication_skip, R.color.menu_font_color);
        missButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        MedicationReminderCardButton remindButton = (MedicationReminderCardButton) view.findViewById(R.id.remind);
        remindButton.setColor(R.color.medication_postpone, R.color.menu_font_color);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindLater();
            }
        });
        MedicationReminderCardButton takenButton = (MedicationReminderCardButton) view.findViewById(R.id.taken);
        takenButton.setColor(R.color.medication_taken, R.color.menu_font_color);
        takenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taken();
            }
        });
        return view;
    }

    /**
     * Returns the host, or null when this tap is to be ignored. Each choice starts from a cleared
     * entry, since a choice undone with back may have left a status or reason on it.
     */
    private HSMedicationDialogActivity startAction() {
        HSMedicationDialogActivity host = (HSMedicationDialogActivity) getActivity();
        if (mActionTaken || host == null) {
            return null;
        }
        mActionTaken = true;
        host.clearMedicationEntry();
        return host;
    }

    private void taken() {
        HSMedicationDialogActivity host = startAction();
        if (host != null) {
            host.setMedicationEntryStatus(MedicationEntry.MedicationEntryStatus.TAKEN);
            host.saveResponse();
            host.showContent(HSMedicationDialogActivity.DialogContents.MEDICATION_TAKEN);
        }
    }

    private void remindLater() {
        HSMedicationDialogActivity host = startAction();
        if (host != null) {
            host.showContent(HSMedicationDialogActivity.DialogContents.MEDICATION_POSTPONE);
        }
    }

    /**
     * The skip screen sets the status and reason and saves.
     */
    private void skip() {
        HSMedicationDialogActivity host = startAction();
        if (host != null) {
            host.showContent(HSMedicationDialogActivity.DialogContents.MEDICATION_SKIP);
        }
    }

}
