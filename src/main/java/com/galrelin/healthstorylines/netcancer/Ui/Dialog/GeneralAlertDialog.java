/*
 * Shows a two-button alert whose title is the given message, and passes a tap on either button to
 * a listener given at construction. The listener sits in a public field that is read only when a
 * button is clicked, so it can be replaced or cleared even after showAlert. With a null listener,
 * both buttons simply close the dialog and no callback runs.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galrelin.healthstorylines.netcancer.R;

public class GeneralAlertDialog {

    public static class StaticGeneralAlertDialog {
        public StaticGeneralAlertDialogListener mStaticGeneralAlertDialogListener;

        public interface StaticGeneralAlertDialogListener {
            public void onPositiveClicked();
            public void onNegativeClicked();
        }

        public StaticGeneralAlertDialog(StaticGeneralAlertDialogListener _staticGeneralAlertDialogListener) {
            mStaticGeneralAlertDialogListener = _staticGeneralAlertDialogListener;
        }

        public void showAlert(Context context, String message, String positiveButtonText, String negativeButtonText) {
            // The text goes into the title rather than the message body, so the whole prompt shows
            // in the dialog's title area, styled by DialogeTheme.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogeTheme);

            // Set the Alert Dialog Message
            builder.setTitle(message)
                    .setPositiveButton(positiveButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The null check lets the dialog be used purely as a notice
                                    // that needs no callback.
                                    if(mStaticGeneralAlertDialogListener != null){
                                        mStaticGeneralAlertDialogListener.onPositiveClicked();
                                    }
                                }
                            })
                    .setNegativeButton(negativeButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    if(mStaticGeneralAlertDialogListener != null){
                                        mStaticGeneralAlertDialogListener.onNegativeClicked();
                                    }
                                }
                            });
            // Nothing is returned, so the caller has no handle for closing this dialog from code;
            // it closes only when a button is tapped.
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
