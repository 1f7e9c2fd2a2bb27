/*
 * Shows one medication as a card with its name and three action buttons, and turns a button press
 * into a single reported outcome. Skip opens an option grid, remind opens a time picker, and taken
 * reports at once. Each path marks its button selected and calls the MedicationCardListener, which
 * must be set before any button is pressed. setContent resets the selection and the dialog fields,
 * so a reused card starts unselected. Once a button is selected, isAnythingShowing blocks further
 * presses and dialogs until setContent runs again.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.GridOptionDialog.GridOptionDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.ReminderTimePickerDialog.ReminderTimePickerDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Card;

/**
 * <p>
 * A card displays a medication with skip, remind and taken buttons.
 */
public class MedicationCard extends Card {

    /**
     * Which button was last marked selected, or null when none; a non-null value also means the
     * card's outcome is decided and further presses are ignored.
     */
    private ButtonType mButtonSelected;
    private MedicationReminderCardButton mMissButton;
    private MedicationReminderCardButton mRemindButton;
    private MedicationReminderCardButton mTakenButton;
    private TextView                     mMedicationNameTextView;
    private GridOptionDialog             mGridOptionDialog;
    private ReminderTimePickerDialog     mReminderTimePickerDialog;
    private MedicationCardListener       mListener;
    private String                       mMedicationName;
    private long                         mObjectiveRemoteId;

    public MedicationCard(Context context) {
        super(context);
        init();
    }

    public MedicationCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Looks up the three buttons and the name view, so the layout from getContent must already be
     * in the card's view tree when the superclass constructor returns, or findViewById yields null
     * and setColor fails. Each button gets its own selected color and a shared unselected color.
     */
    private void init() {
        mMissButton = (MedicationReminderCardButton) findViewById(R.id.miss);
        mMissButton.setColor(R.color.medication_skip, R.color.menu_font_color);
        mRemindButton = (MedicationReminderCardButton) findViewById(R.id.remind);
        mRemindButton.setColor(R.color.medication_postpone, R.color.menu_font_color);
        mTakenButton = (MedicationReminderCardButton)(findViewById(R.id.taken));
        mTakenButton.setColor(R.color.medication_taken, R.color.menu_font_color);

        mMedicationNameTextView = (TextView)findViewById(R.id.medicationName);
    }

    private enum ButtonType {
        SKIPPED, REMIND, TAKEN
    }

    /**
     * Rebinds the card to a medication and its objective remote id, clears any earlier selection
     * and dialog references, and installs fresh click listeners, so it can be called again on a
     * recycled card.
     */
    public void setContent(String medicationName, long objectiveRemoteId) {

        setContentDescription(medicationName);
        mMedicationName       = medicationName;
        mObjectiveRemoteId    = objectiveRemoteId;

        resetMedicationCard();

        mMedicationNameTextView.setText(medicationName);
        mMedicationNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_color_3));

        //Medication Name textView click listeners
        mMedicationNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first tap only selects the name. A second tap clears it and re-selects it on
                // the next pass of the view's handler queue, so the selected state goes false and
                // then true instead of staying unchanged.
                if(!mMedicationNameTextView.isSelected()) {
                    mMedicationNameTextView.setSelected(true);
                } else {
                    mMedicationNameTextView.setSelected(false);
                    mMedicationNameTextView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mMedicationNameTextView.setSelected(true);
                        }
                    });
                }
            }
        });

        //Skip Button
        mMissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSkipDialog();
            }
        });

        //Snooze Button
        mRemindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemindDialog();
            }
        });

        //Taken Button
        mTakenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CLICKED", "TAKEN BUTTON CLICKED");
                // Ignores the tap if an outcome was already chosen or a dialog is open, so taken
                // is reported at most once per setContent.
                if(isAnythingShowing()) return;

                setButtonSelected(ButtonType.TAKEN);
                mListener.onActionCompleted(MedicationEntry.MedicationEntryStatus.TAKEN, null);
            }
        });

    }

    public interface MedicationCardListener {
        void onActionCompleted(MedicationEntry.MedicationEntryStatus status, String comment);
        void postponeReminder(int minutes, long objectiveRemoteId);
    }

    public void setListener(MedicationCardListener listener){
        mListener = listener;
    }

    /**
     * Clears the previously selected button, if any, then selects the new one, so at most one of
     * the three is selected; for example SKIPPED followed by TAKEN leaves only the taken button
     * selected.
     */
    private void setButtonSelected(ButtonType buttonName) {
        if(mButtonSelected != null) {
            switch (mButtonSelected) {
                case SKIPPED:
                    mMissButton.setSelected(false);
                    break;
                case REMIND:
                    mRemindButton.setSelected(false);
                    break;
                case TAKEN:
                    mTakenButton.setSelected(false);
                    break;
            }
        }
        switch (buttonName) {
            case SKIPPED:
                mMissButton.setSelected(true);
                break;
            case REMIND:
                mRemindButton.setSelected(true);
                break;
            case TAKEN:
                mTakenButton.setSelected(true);
                break;
        }
        mButtonSelected = buttonName;

    }

    /**
     * Dropping the dialog references lets isAnythingShowing treat the card as idle; dialogs that
     * are already open are not dismissed here.
     */
    private void resetMedicationCard() {
        clearSelection();
        mButtonSelected = null;
        mGridOptionDialog = null;
        mReminderTimePickerDialog = null;
    }

    private void clearSelection() {
        mMissButton.setSelected(false);
        mRemindButton.setSelected(false);
        mTakenButton.setSelected(false);
    }

    @Override
    public View getContent() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.medication_reminder_card, null, true);
    }


    /**
     * Builds a new option dialog on each call from the medication_skip_options array. The last
     * option opens free-text comment entry instead of finishing, and any other position is sent as
     * the comment. For example, with four options, position 1 reports SKIPPED with the text of
     * option 1, while position 3 switches to the comment view.
     */
    private void showSkipDialog() {

        if(isAnythingShowing()) return;

        mGridOptionDialog = new GridOptionDialog(getContext(), true);
        final String[] skipOptions = getResources().getStringArray(R.array.medication_skip_options);

        mGridOptionDialog.setListener(new GridOptionDialog.CardDialogListOptionListener() {
            @Override
            public void onOptionSelected(int position) {
                if(position == skipOptions.length - 1) {
                    mGridOptionDialog.gotToCommentResponseView();
                } else {
                    String selectedOption = skipOptions[position];
                    onSkipResult(selectedOption);
                    mGridOptionDialog.dismiss();
                    setButtonSelected(ButtonType.SKIPPED);
                }
            }

            @Override
            public void onTextInput(String text) {
                // Typed text becomes the skip comment and is handled the same way as a chosen
                // option.
                onSkipResult(text);
                mGridOptionDialog.dismiss();
                setButtonSelected(ButtonType.SKIPPED);
            }

            @Override
            public void onSkip() {
                // Reports SKIPPED with no comment at all.
                mListener.onActionCompleted(MedicationEntry.MedicationEntryStatus.SKIPPED, null);
                mGridOptionDialog.dismiss();
                setButtonSelected(ButtonType.SKIPPED);
            }

        });

        mGridOptionDialog.setContent(skipOptions, R.color.tool_color_3, mMedicationName, getResources().
                getString(R.string.miss_medication_message), R.drawable.skipped_icon, getContext().
                        getString(R.string.dialog_medication_comment_hint));

        mGridOptionDialog.show();
    }

    /**
     * Marks the skip button selected and reports SKIPPED with the chosen or typed text as the
     * comment.
     */
    private void onSkipResult(String selectedOption) {

        setButtonSelected(ButtonType.SKIPPED);
        mListener.onActionCompleted(MedicationEntry.MedicationEntryStatus.SKIPPED, selectedOption);
    }

    /**
     * True when an outcome is already chosen or either dialog is open; all three button handlers
     * check this first.
     */
    private boolean isAnythingShowing() {

        if(mButtonSelected != null) return true;

        if(mReminderTimePickerDialog != null && mReminderTimePickerDialog.isShowing()) return true;

        if(mGridOptionDialog != null && mGridOptionDialog.isShowing()) return true;

        return false;

    }

    /**
     * Builds a new time picker on each call. When a time is chosen, the remind button is selected
     * at once. 300 ms later the dialog is dismissed and the listener is asked to postpone by that
     * value for this card's objective. The Handler is created on the thread that runs the
     * callback.
     */
    private void showRemindDialog() {

        if(isAnythingShowing()) return;

        mReminderTimePickerDialog = new ReminderTimePickerDialog(getContext());
        mReminderTimePickerDialog.setListener(new ReminderTimePickerDialog.CardReminderListener() {
            @Override
            public void onTimeSelected(final int time) {

                String description = String.format(getContext().getString(R.string.reminder_time_string_flat),
                        String.valueOf(time));

                setButtonSelected(ButtonType.REMIND);

                new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mReminderTimePickerDialog.dismiss();
                            mListener.postponeReminder(time, mObjectiveRemoteId);
                        }
                },300);

            }
        });

        String message = getResources().getString(R.string.remind_medication_message);

        mReminderTimePickerDialog.setContent(R.color.tool_color_3, mMedicationName, message, R.drawable.clock);
        mReminderTimePickerDialog.show();
    }
}
