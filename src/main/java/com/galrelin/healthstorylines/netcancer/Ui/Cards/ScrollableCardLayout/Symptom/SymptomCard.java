/*
 * A card that shows one symptom objective with a slider. Picking a non-negative value builds a
 * SymptomEntry for that objective, saves it as today's daily response and then tells the listener.
 * The constructor looks up the name text and slider root views, wiring the slider back to this
 * card and clicks on the name to onClick.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Symptom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.ResponseSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.SymptomEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Card;
import com.galrelin.healthstorylines.netcancer.Ui.SymptomSliderListener;
import com.galrelin.healthstorylines.netcancer.Ui.SymptomsSliderManager;

public class SymptomCard extends Card implements SymptomSliderListener, View.OnClickListener {

    /**
     * Objective that every entry made by this card is recorded against; fixed at construction.
     */
    private final Objective mObjective;
    /**
     * Set through setListener; while it is null, slider values are neither saved nor forwarded.
     */
    private SymptomCardListener mListener;
    private TextView mSymptomTextView;
    private Context mContext;

    public void setContent(String content) {
        setContentDescription(content);
        mSymptomTextView.setText(content);
    }

    public void setListener(SymptomCardListener listener) {
        this.mListener = listener;
    }

    public interface SymptomCardListener {
        void onActionCompleted(Entry entryModel);
    }

    public SymptomCard(Context context, Objective objective) {
        super(context);
        mContext = context;
        mObjective = objective;
        mSymptomTextView = findViewById(R.id.symptomName);
        mSymptomTextView.setTextColor(ContextCompat.getColor(mContext, R.color.tool_color_2));
        mSymptomTextView
                .setOnClickListener(this);

        // Registers this card as the slider's SymptomSliderListener, so chosen values arrive in
        // onSymptomValueSelected.
        SymptomsSliderManager.manageSlider( findViewById(R.id.symptoms_slider_root), context, this);
    }

    @Override
    public View getContent() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent returns the layout's root unattached and leaves adding it
        // to the caller; layout params declared on that root are not applied.
        return inflater.inflate(R.layout.symptom_card, null);
    }

    @Override
    public void onClick(View view) {
        if (!mSymptomTextView.isSelected()) {
            mSymptomTextView.setSelected(true);
        } else {
            // deselect now and select again on the next frame
            mSymptomTextView.setSelected(false);
            mSymptomTextView.post(new Runnable() {
                @Override
                public void run() {
                    mSymptomTextView.setSelected(true);
                }
            });
        }
    }

    @Override
    public void onSymptomValueSelected(int value) {
        // Negative values are ignored, and nothing is saved unless a listener is set, so saving
        // and notifying always happen together.
        if (mListener != null && value >= 0) {
            String analyticsMessage = mContext.getString(R.string.analytics_cards_symptoms_track);

            SymptomEntry symptomEntry = new SymptomEntry(mObjective, value);
            String localDateTime = ResponseSyncHelper.getTodayDateString();
            // Stored under today's date string before the listener hears of it, so a listener that
            // removes the card does so after the save.
            ResponseSyncHelper.saveDailyResponse(mContext, mObjective, symptomEntry, localDateTime);
            mListener.onActionCompleted(symptomEntry);
        }
    }
}
