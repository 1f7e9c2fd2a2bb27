/*
 * Horizontal row of three reminder time buttons, inflated from a layout and centred in a
 * RelativeLayout parent with margins. One shared click listener marks the tapped button selected
 * and reports its minutes to the listener set by setListener.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.ReminderTimePickerDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrelin.healthstorylines.netcancer.R;

public class ReminderTimePickerResponseView extends LinearLayout {

    ReminderTimePickerButton mMin15;
    ReminderTimePickerButton mMin30;
    ReminderTimePickerButton mMin60;

    ReminderTimePickerListener mListener;


    public ReminderTimePickerResponseView(Context context) {
        super(context);
        init();
    }

    public ReminderTimePickerResponseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.reminder_time_picker,this, true);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // These are RelativeLayout params, so they only take effect when the parent is a
        // RelativeLayout. They set the same margin on every side and centre the row vertically.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.cards_time_picker_margin);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);

        mMin15 = findViewById(R.id.min15);
        mMin30 = findViewById(R.id.min30);
        mMin60 = findViewById(R.id.min60);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before setListener does nothing, not even selecting the button.
                if(mListener != null){
                    view.setSelected(true);
                    // The cast holds because only the three ReminderTimePickerButtons get this
                    // listener; the minutes come from each button's getTime.
                    mListener.onTimeSelected(((ReminderTimePickerButton) view).getTime());
                }
            }
        };

        mMin15.setOnClickListener(onClickListener);
        mMin30.setOnClickListener(onClickListener);
        mMin60.setOnClickListener(onClickListener);
    }

    public void setListener(ReminderTimePickerListener mListener) {
        this.mListener = mListener;
    }

    public interface ReminderTimePickerListener{
        void onTimeSelected(int time);
    }


}
