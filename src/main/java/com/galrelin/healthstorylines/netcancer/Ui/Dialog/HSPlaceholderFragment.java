/*
 * Inflates a fixed placeholder layout with no state or behaviour. The view is not attached to the
 * container; the fragment manager places it.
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

public class HSPlaceholderFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_placeholder, container, false);
    }

}
