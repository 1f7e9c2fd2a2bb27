/*
 * Binds one mood entry into a row of a dialog list. newItem inflates the row layout and looks up
 * its child views once, then hands them to the private constructor. bind fills those stored views
 * from a MoodViewDataItem each time the row is shown. The mood picks the icon drawable, the answer
 * and text entries fill their labels, and the multiple-choice entry's measured time fills the time
 * label. The option button reports the row's adapter position to the list listener.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListItem;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.StorylinesDialogListListener;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.MoodView;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.MoodViewDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesDialogListDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesHelper;

public class MoodDialogListItem extends StorylinesDialogListItem {


    private View mIcon;
    private TextView mMoodSelected;
    private TextView mMoodText;
    private TextView mMoodTime;
    private final View mOptionButton;

    private final Context mContext;

    private MoodDialogListItem(final Context context, final View itemView,
                                   final View icon, final TextView moodSelected, final TextView moodText, final TextView moodTime,
                                   final View optionButton) {
        super(itemView);
        mContext = context;

        mIcon = icon;
        mMoodSelected = moodSelected;
        mMoodText = moodText;
        mMoodTime = moodTime;
        mOptionButton = optionButton;
    }

    /**
     * The constructor is private, so this factory is the only way to build a row. The layout is
     * inflated against parent with attachToRoot false, so it gets the parent's layout params
     * without being added to it.
     */
    public static MoodDialogListItem newItem(LayoutInflater inflater,
                                             Context context, ViewGroup parent) {

        View itemView = inflater.inflate(R.layout.mood_dialog_list_item, parent, false);

        View icon = itemView.findViewById(R.id.mood_icon);
        TextView moodSelected = itemView.findViewById(R.id.mood_selected);
        TextView moodText = itemView.findViewById(R.id.mood_text);
        TextView moodTime = itemView.findViewById(R.id.time);
        View optionButton = itemView.findViewById(R.id.optionButton);

        return new MoodDialogListItem(context, itemView, icon, moodSelected, moodText, moodTime, optionButton);

    }

    @Override
    public void bind(StorylinesDialogListDataItem item, final StorylinesDialogListListener listener) {
        // A null item or any other item subtype returns early and leaves the views exactly as they
        // were last bound.
        if(item == null || !(item instanceof MoodViewDataItem)){
            return;
        }

        MoodViewDataItem moodDataItem = (MoodViewDataItem) item;

        MoodView.Mood mood = moodDataItem.getMood();
        Entry multipleChoiceEntry = moodDataItem.getMultipleChoiceEntry();
        Entry text = moodDataItem.getTextEntry();

        Drawable drawable = StorylinesHelper.getDrawable(mood, mContext);

        mIcon.setBackground(drawable);

        // Each label is set to null when its value is missing, so a later bind on the same views
        // never keeps text from an earlier item.
        if(text != null) {
            String noteText = text.getText();
            mMoodText.setText(noteText);
        }else{
            mMoodText.setText(null);
        }

        // Unlike the text entry, the multiple-choice entry is used without a null check, so each
        // item bound here needs one; its measured_at is formatted with the simple card time
        // format.
        String time = DialogHelper.formatDate(multipleChoiceEntry.getMeasured_at(), mContext.getString(R.string.card_time_format_simple));
        mMoodTime.setText(time);

        Answer answer = moodDataItem.getAnswer();
        if(answer != null) {
            mMoodSelected.setText(answer.getAnswer_text());
        }else{
            mMoodSelected.setText(null);
        }

        // Each bind replaces the previous click listener. getAdapterPosition is read at tap time,
        // so the reported position is where the row sits when it is tapped.
        mOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.optionButtonPressed(getAdapterPosition());
                }
            }
        });
    }
}
