/*
 * Inflates the dialog frame and makes its blank area close the host activity when tapped, so a tap
 * outside the content dismisses the whole dialog. getActivity() is looked up at tap time, not when
 * the view is created.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galrelin.healthstorylines.netcancer.R;

public class HSDialogFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.dialog_fragment_layout, container, false);
        // The layout must contain this id; otherwise setOnClickListener fails with a
        // NullPointerException.
        View blankSpace = fragmentView.findViewById(R.id.dialog_fragment_blank_space);
        blankSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close the Dialog activity
                getActivity().finish();
            }
        });
        return fragmentView;
    }

}
