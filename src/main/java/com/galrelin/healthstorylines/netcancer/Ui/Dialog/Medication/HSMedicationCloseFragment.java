/*
 * Shows the closing screen of the medication dialog. It inflates its layout and wires two buttons.
 * One calls the host HSMedicationDialogActivity's goToMystorylines, which saves the collected
 * responses before leaving. The other only finishes the host activity.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog.Medication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.galrelin.healthstorylines.netcancer.R;

public class HSMedicationCloseFragment extends Fragment {

    public static final String TAG = "HSMedicationCloseFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root_view = inflater.inflate(
                R.layout.fragment_medication_dialog_close, container, false);

        setUpButtonActions(root_view);

        return root_view;
    }

    /**
     * The storylines button casts getActivity() to HSMedicationDialogActivity, so this fragment
     * only works when hosted by that activity.
     */
    private void setUpButtonActions(View v) {

        Button goToMyStorylinesButton = (Button) v
                .findViewById(R.id.medication_my_storylines_button);
        goToMyStorylinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HSMedicationDialogActivity) getActivity()).goToMystorylines();
            }
        });
        v.findViewById(R.id.medication_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                    }
                });
    }

    /**
     * getActivity() is null once the fragment is detached, so a click that arrives late does
     * nothing instead of throwing.
     */
    protected void closeDialog() {
        Activity act = getActivity();
        if (act != null)
            act.finish();
    }

}
