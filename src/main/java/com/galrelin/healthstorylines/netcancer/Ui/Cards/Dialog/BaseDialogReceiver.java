/*
 * A card dialog that dismisses itself when it receives the ACTION_CLOSE_DIALOG broadcast. It
 * registers its receiver in onStart and unregisters it in onStop, so it listens only while
 * started, and closeDialogs sends the broadcast that closes every instance registered at that
 * moment. The selected-option tap does nothing here.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BaseDialogReceiver extends BaseDialog {

    public static final String ACTION_CLOSE_DIALOG = "ACTION_CLOSE_DIALOG";
    private IntentFilter mIntentFilter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_CLOSE_DIALOG is in the filter, so any intent delivered here carries that
            // action.
            if(intent.getAction().equals(ACTION_CLOSE_DIALOG)) {
                BaseDialogReceiver.this.dismiss();
            }
        }
    };

    public BaseDialogReceiver(Context context) {
        super(context);
    }

    /**
     * Built on first use and reused on later onStart calls, so the filter is created only once per
     * dialog.
     */
    private IntentFilter getIntentFilter() {
        if(mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ACTION_CLOSE_DIALOG);
        }
        return mIntentFilter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getContext().registerReceiver(receiver, getIntentFilter());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so each start and stop cycle registers and
        // unregisters the receiver exactly once.
        getContext().unregisterReceiver(receiver);
    }

    public static void closeDialogs(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CLOSE_DIALOG);
        context.sendBroadcast(intent);
    }


    @Override
    public void onSelectedOptionClicked() {

    }
}
