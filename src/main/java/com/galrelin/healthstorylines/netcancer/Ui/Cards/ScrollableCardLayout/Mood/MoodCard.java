/*
 * Shows a mood slider from 0 to 100 whose two end views or a released drag open a grid dialog of
 * positive or negative mood answers. Choosing a grid option stores that Answer and moves the
 * dialog to its comment view. Submitting the comment passes the Answer and the comment (null when
 * empty) to the MoodCardListener, then closes the dialog. setAnswers must run before any dialog
 * opens, because it builds both the option labels and the answer lists the dialog reads.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.GridOptionDialog.GridOptionDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Card;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Mood.interfaces.MoodCardListener;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoodCard extends Card implements SeekBar.OnSeekBarChangeListener {

    /**
     * Tappable ends of the slider; each one moves the thumb to its extreme and opens the dialog
     * for that side.
     */
    private View mMin;
    private View mMax;
    private SeekBar mSeekBar;

    private GridOptionDialog mGridOptionDialog;
    /**
     * The Answer picked in the grid, kept until the comment step reports it; it is null until an
     * option has been chosen.
     */
    private Answer mSelectedAnswer;

    /**
     * Grid labels, index-aligned with positiveAnswers and negativeAnswers, so a tapped position
     * maps straight to its Answer.
     */
    private String[] positiveOptions;
    private String[] negativeOptions;
    private Collection<Answer> mAnswers;
    private List<Answer> positiveAnswers;
    private List<Answer> negativeAnswers;
    private MoodCardListener mListener;

    public MoodCard(Context context) {
        super(context);
        init();
    }

    public MoodCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        setDividerVisibility(GONE);

        mMin = findViewById(R.id.symptoms_slider_minimum);
        mMax = findViewById(R.id.symptoms_slider_maximum);
        mMin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A programmatic setProgress does not fire onStopTrackingTouch, so the dialog is
                // opened directly here.
                mSeekBar.setProgress(0);
                showDialog(false);
            }
        });

        mMax.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeekBar.setProgress(100);
                showDialog(true);
            }
        });

        mSeekBar = (SeekBar) findViewById(R.id.symptoms_slider_seek_bar);

        mSeekBar.setMax(100);
        // The thumb starts at the midpoint of the 0-100 range.
        mSeekBar.setProgress(50);

        mSeekBar.setOnSeekBarChangeListener(this);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Above 45 counts as positive: releasing at 46 opens the positive dialog, and releasing at
        // 45 or below opens the negative one.
        showDialog(progress > 45);
    }

    public void setListener(MoodCardListener listener) {
        mListener = listener;
    }

    private void showDialog(boolean isPositive) {
        // If a dialog is already open, a second tap or drag release does not stack another one on
        // top of it.
        if (mGridOptionDialog != null && mGridOptionDialog.isShowing()) {
            return;
        }

        createDialog(isPositive);

        mGridOptionDialog.show();

    }

    private void createDialog(final boolean isPositive) {

        // A fresh dialog is built on each open, so the listener below captures the current
        // isPositive value.
        mGridOptionDialog = new GridOptionDialog(getContext(), false);

        mGridOptionDialog.setListener(new GridOptionDialog.CardDialogListOptionListener() {
            @Override
            public void onOptionSelected(int position) {
                // Indexes the same list the labels were built from, so a position always picks the
                // Answer that was shown.
                if (isPositive) {
                    mSelectedAnswer = positiveAnswers.get(position);
                } else {
                    mSelectedAnswer = negativeAnswers.get(position);
                }
                mGridOptionDialog.gotToCommentResponseView();
            }

            @Override
            public void onTextInput(String response) {
                if (mListener != null) {
                    // An empty comment is reported as null; the container then skips the text
                    // entry.
                    response = response.equals("")? null : response;
                    mListener.onActionCompleted(mSelectedAnswer, response);
                    mGridOptionDialog.dismiss();
                }
            }

            @Override
            public void onSkip() {
            }
        });

        mGridOptionDialog.setContent(
                isPositive ? positiveOptions : negativeOptions,
                R.color.tool_color_1,
                isPositive ? getResources().getString(R.string.positive) : getResources().getString(R.string.negative),
                getResources().getString(R.string.mood_dialog_message),
                isPositive ? R.drawable.mood_positive : R.drawable.mood_negative,
                getContext().getString(R.string.dialog_mood_comment_hint)
        );

        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.drawable.mood_neutral);
        mGridOptionDialog.setResourceMap(map);

    }

    @Override
    public View getContent() {
        View symptomsCardView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.mood_card, null, true);
        return symptomsCardView;
    }

    /**
     * Sorts the answers once, then splits them into positive and negative lists, each with a
     * parallel label array.
     */
    public void setAnswers(Collection<Answer> answers) {
        mAnswers = MoodsHelper.getSortedAnswers(answers);
        positiveAnswers = MoodsHelper.getPositiveMoods(mAnswers, true);
        positiveOptions = new String[positiveAnswers.size()];
        for (int i = 0; i < positiveAnswers.size(); i++) {
            positiveOptions[i] = positiveAnswers.get(i).getAnswer_text();
        }
        negativeAnswers = MoodsHelper.getNegativeMoods(mAnswers, true);
        negativeOptions = new String[negativeAnswers.size()];
        for (int i = 0; i < negativeAnswers.size(); i++) {
            negativeOptions[i] = negativeAnswers.get(i).getAnswer_text();
        }
    }

}
