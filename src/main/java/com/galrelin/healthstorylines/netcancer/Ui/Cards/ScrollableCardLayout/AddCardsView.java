/*
 * Inflates the add_more_cards layout as a full-width vertical row and forwards taps on its text
 * and icon to the row's own click listener, so callers register a single listener on the row
 * itself.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;

public class AddCardsView extends LinearLayout {

    private TextView mText;
    private View mIcon;

    public AddCardsView(Context context) {
        super(context);
        init();
    }

    public AddCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.add_more_cards, this, true);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick runs whatever OnClickListener was set on this row, so a tap on
                // either child acts as a tap on the whole row.
                callOnClick();
            }
        };

        mText = findViewById(R.id.text);
        mText.setOnClickListener(onClickListener);

        mIcon = findViewById(R.id.icon);
        mIcon.setOnClickListener(onClickListener);

        // The row starts out disabled; callers must enable it themselves.
        setEnabled(false);
    }

    public void setText(String text){
       mText.setText(text);
    }
}
