/*
 * Base fragment that gives subclasses a RoboSpice request manager tied to the fragment lifecycle,
 * plus a blocking progress spinner. The SpiceManager is started with the host activity in onStart
 * and asked to stop in onStop, so requests belong between those two calls. onCreate builds the
 * dialog as an indeterminate spinner the user cannot cancel, so it goes away only through
 * hideDialog or onDestroy. showDialog can be called again while the dialog is open, to change its
 * message.
 */
package com.galrelin.healthstorylines.netcancer;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationSyncService;

public class NetworkFragment extends Fragment {
    private ProgressDialog dialog;
    private SpiceManager mSpiceManager = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialog(getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!mSpiceManager.isStarted()) {
            mSpiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideDialog();
    }

    protected final boolean isNetworkAvailable() {
        return NotificationSyncService.isNetworkAvailable(getContext());
    }

    protected final SpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    /**
     * The dialog is created in onCreate, so this must not be called before onCreate has run.
     */
    protected final void showDialog(String message) {
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    protected final void hideDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
