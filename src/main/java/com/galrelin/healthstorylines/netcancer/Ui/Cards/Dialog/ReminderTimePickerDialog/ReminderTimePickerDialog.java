/*
 * Dialog that shows a row of reminder time buttons and forwards the chosen number of minutes to a
 * CardReminderListener. setContent builds a fresh response view on each call and swaps it into the
 * base dialog before setting the header colour, name, message and icon.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.ReminderTimePickerDialog;

import android.content.Context;
import android.view.View;

import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.BaseDialogReceiver;

public class ReminderTimePickerDialog extends BaseDialogReceiver {

    private ReminderTimePickerResponseView mTimePickerResponseView;

    private CardReminderListener mListener;

    public ReminderTimePickerDialog(final Context context) {
        super(context);
    }

    public void setContent(final int headerTextColor,
                           final String dialogName,
                           final String dialogMessage,
                           int dialogIconRes) {
        setHeaderColor(headerTextColor);

        makeContainerWrapContent();

        swapContent(getTimePickerResponseView());
        setName(dialogName);
        setMessage(dialogMessage);
        setIcon(dialogIconRes);
    }

    public void setListener(CardReminderListener listener){
        mListener = listener;
    }

    /**
     * After a pick, every child is made unclickable so a second choice cannot follow. mListener is
     * called without a check, so setListener must run before the user can tap.
     */
    private View getTimePickerResponseView(){
        mTimePickerResponseView = new ReminderTimePickerResponseView(getContext());
        mTimePickerResponseView.setListener(new ReminderTimePickerResponseView.ReminderTimePickerListener() {
            @Override
            public void onTimeSelected(int time) {
                //disable the view touch
                CardsHelper.setChildrenClickable(mTimePickerResponseView, false);
                mListener.onTimeSelected(time);
            }
        });
        return mTimePickerResponseView;
    }


    public interface CardReminderListener{
        void onTimeSelected(int time);
    }
}
