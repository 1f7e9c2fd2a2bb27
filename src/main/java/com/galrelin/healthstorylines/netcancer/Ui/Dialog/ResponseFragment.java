package com.galrelin.healthstorylines.netcancer.Ui.Dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base for response step fragments; it holds the flow callback and the double-tap flag.
 */
public class ResponseFragment extends Fragment {

    protected ResponseActivity.ResponseCallback mCallback;

    // Flag noting whether a button has been pressed, set to ignore subsequent presses
    // until layout has changed. Prevents double-tap crashes.
    protected boolean mDoubleTapPrevent;

    public void setReponseCallback(final ResponseActivity.ResponseCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation, so a recreated fragment accepts taps again.
        mDoubleTapPrevent = false;
    }

}
