/*
 * Draws the mood row: a MoodView graph of the days' moods, a legend shown only when the graph has
 * content, and for each column a tappable cell and a short text. newItem inflates one tappable
 * view and one text view per column and caches their children in tags. bind fills these views and
 * sets listeners that open a MoodDialog for the column's date. It opens selection mode through the
 * add button and list mode with that day's moods through the detail button.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Mood.MoodDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.MoodDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Helpers.SmoothingGraphHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.MoodView;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.MoodViewDataItem;

import java.util.List;

public class MoodItem extends BaseItem {
	private final Context mContext;
	private final MoodView mMoodView;
	private final View mLegend;
	private final int mNumberOfColumns;
	private final int mRightMostOffset;
	/**
	 * Parallel arrays indexed by column, 0 being the oldest day; each view holds its children as
	 * tags.
	 */
	private final View[] mTappableViews;
	private final View[] mMoodTextViews;

	public MoodItem(Context context, View moodsView, int days, int rightMostOffset, View[] tappableViews, View[] moodTextViews) {
		super(moodsView);
		mContext = context;
		mMoodView = (MoodView) moodsView.findViewById(R.id.storylines_daily_moods_mood_view);
		mLegend = moodsView.findViewById(R.id.storylines_daily_moods_legend);
		mNumberOfColumns = days;
		mRightMostOffset = rightMostOffset;
		mTappableViews = tappableViews;
		mMoodTextViews = moodTextViews;
	}

	public static MoodItem newItem(Context context, LayoutInflater inflater, ViewGroup parent, int maxDays, int rightMostOffset) {
		ViewGroup moodsView = (ViewGroup) inflater.inflate(R.layout.storylines_daily_moods, parent, false);
		ViewGroup addNew = (ViewGroup) moodsView.findViewById(R.id.storylines_daily_moods_add_new);
		ViewGroup textContainer = (ViewGroup) moodsView.findViewById(R.id.storylines_daily_moods_text_container);
		View[] tappableViews = new View[maxDays];
		View[] moodTextViews = new View[maxDays];
		for (int day = 0; day < maxDays; day++) {
			View tappableView = inflater.inflate(R.layout.storylines_tappable_view, addNew, false);
			// Dividers depend only on the column index, so they are set once here and not on each
			// bind.
			setDividerVisibility(maxDays, day, tappableView);
			tappableView.setTag(R.id.add_new_button, tappableView.findViewById(R.id.add_new_button));
			tappableView.setTag(R.id.detail_button, tappableView.findViewById(R.id.detail_button));
			tappableViews[day] = tappableView;
			// Inserting at index day keeps the cells in column order ahead of any children the
			// layout already holds.
			addNew.addView(tappableView, day);

			View moodText = inflater.inflate(R.layout.storylines_mood_text, textContainer, false);
			moodTextViews[day] = moodText;
			moodText.setTag(R.id.value, moodText.findViewById(R.id.value));
			moodText.setTag(R.id.averageValue, moodText.findViewById(R.id.averageValue));
			textContainer.addView(moodText);
		}
		return new MoodItem(context, moodsView, maxDays, rightMostOffset, tappableViews, moodTextViews);
	}

	public void bind(final MoodDataItem dataItem) {
		List<List<MoodViewDataItem>> mMoodsMultiple = dataItem.getMoodsMultiple();
		mMoodView.setMoods(mMoodsMultiple);
		if (SmoothingGraphHelper.hasContent(mMoodsMultiple)) {
			mLegend.setVisibility(View.VISIBLE);
		} else {
			mLegend.setVisibility(View.GONE);
		}
		final List<Answer> sortedAnswers = dataItem.getSortedAnswers();
		final Objective textObjective = dataItem.getTextObjective();
		final Objective multipleChoiceObjective = dataItem.getMultipleChoiceObjective();

		// The loop stops at the shorter of the column count and the list, so a short list leaves
		// the later columns as the last bind set them.
		for (int j = 0; j < mNumberOfColumns && j < mMoodsMultiple.size(); j++) {
			final String dateString = getDate(mRightMostOffset, mNumberOfColumns, j);
			final List<MoodViewDataItem> moodsForDay = mMoodsMultiple.get(j);

			View tappableView = mTappableViews[j];
			final View addNewViewButton = (View) tappableView.getTag(R.id.add_new_button);
			final View detailButton = (View) tappableView.getTag(R.id.detail_button);
			// Both listeners are replaced on every bind and capture this column's date, answers
			// and objectives, so a recycled row opens dialogs for its current data.
			addNewViewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MoodDialog mMoodDialog = new MoodDialog(mContext);
					mMoodDialog.setContent(dateString, sortedAnswers, multipleChoiceObjective, textObjective);
					mMoodDialog.showContent(MoodDialog.MoodDialogContentType.MOOD_SELECTION);
					mMoodDialog.show();
				}
			});
			detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.getString(R.string.analytics_ms_date_detail_mood);
					MoodDialog mMoodDialog = new MoodDialog(mContext);
					mMoodDialog.setContent(dateString, sortedAnswers, multipleChoiceObjective, textObjective, moodsForDay);
					mMoodDialog.showContent(MoodDialog.MoodDialogContentType.MOOD_LIST);
					mMoodDialog.show();
				}
			});

			// INVISIBLE rather than GONE keeps the hidden button's space in the layout.
			if (moodsForDay == null || moodsForDay.isEmpty()) {
				addNewViewButton.setVisibility(View.VISIBLE);
				detailButton.setVisibility(View.INVISIBLE);
			} else {
				addNewViewButton.setVisibility(View.INVISIBLE);
				detailButton.setVisibility(View.VISIBLE);
			}

			View moodViewText = mMoodTextViews[j];
			TextView valueTextView = (TextView) moodViewText.getTag(R.id.value);
			TextView averageValueTextView = (TextView) moodViewText.getTag(R.id.averageValue);
			// The views are reset to the single-value state first, since a recycled text view may
			// still show a count.
			valueTextView.setVisibility(View.VISIBLE);
			averageValueTextView.setVisibility(View.GONE);

			if (moodsForDay != null && !moodsForDay.isEmpty()) {
				// Two or more moods show the count through mood_value_format instead of a value;
				// e.g. three moods format the string with 3.
				if (moodsForDay.size() > 1) {
					String value = mContext.getString(R.string.mood_value_format);
					value = String.format(value, String.valueOf(moodsForDay.size()));
					averageValueTextView.setText(value);
					averageValueTextView.setVisibility(View.VISIBLE);
					valueTextView.setVisibility(View.GONE);
				} else {
					MoodViewDataItem moodViewDataItem = moodsForDay.get(0);
					// The multiple-choice entry must be non-null here; its text only decides
					// whether the answer text is shown.
					String text = moodViewDataItem.getMultipleChoiceEntry().getText();
					if (text != null && !text.isEmpty()) {
						Answer answer = moodViewDataItem.getAnswer();
						if (answer != null) {
							valueTextView.setText(answer.getAnswer_text());
						} else {
							// Clearing with null keeps a recycled view from showing an earlier
							// answer.
							valueTextView.setText(null);
						}
					} else {
						valueTextView.setText(null);
					}
				}
			} else {
				valueTextView.setText(null);
			}
		}

	}

}
