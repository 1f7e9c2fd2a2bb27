/*
 * Draws one medication objective as a row of day cells, oldest on the left, over the same date
 * window that BaseItem.getDate computes. newItem inflates one cell per column, and the constructor
 * caches each cell's status views in view tags. bind hides them all, then gives each column one of
 * three states: not due for a weekly or monthly plan, an existing entry shown as skipped or taken
 * with a detail button, or an add button. Each state opens a MedicationDialog in the matching mode
 * for that column's date.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Views.StorylinesMedicationObjectiveGroup;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.Medication.MedicationDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.ArchivedMedicationDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.MedicationDataItem;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

public class MedicationItem extends BaseItem {
	private final Context mContext;
	/**
	 * One cell per column in left-to-right order; each cell carries its child views as tags keyed
	 * by their own ids.
	 */
	private final ViewGroup[] mDayViews;
	private final int mNumberOfColumns;
	/**
	 * How many days the newest column lies before today; 0 makes the last column today.
	 */
	private final int mRightMostOffSet;

	public MedicationItem(Context context, View parentView, ViewGroup[] dayViews, int days, int rightMostOffset) {
		super(parentView);
		mContext = context;
		mDayViews = dayViews;

		// Caching the children in tags lets bind reach them with getTag instead of searching the
		// view tree on every rebind.
		for (int i = 0, len = mDayViews.length; i < len; i++) {
			ViewGroup dayView = mDayViews[i];
			View nonDailyView = dayView.findViewById(R.id.storylines_medication_day_non_daily);
			dayView.setTag(R.id.storylines_medication_day_non_daily, nonDailyView);
			View skipped = dayView.findViewById(R.id.storylines_medication_day_skipped);
			dayView.setTag(R.id.storylines_medication_day_skipped, skipped);
			View tappableView = dayView.findViewById(R.id.tappable_view);
			dayView.setTag(R.id.tappable_view, tappableView);
			tappableView.setTag(R.id.add_new_button, tappableView.findViewById(R.id.add_new_button));
			tappableView.setTag(R.id.detail_button, tappableView.findViewById(R.id.detail_button));
			View taken = dayView.findViewById(R.id.storylines_medication_day_taken);
			dayView.setTag(R.id.storylines_medication_day_taken, taken);
		}
		mNumberOfColumns = days;
		mRightMostOffSet = rightMostOffset;
	}

	public static MedicationItem newItem(Context context, LayoutInflater inflater, ViewGroup parent, int maxDays, int rightMostOffSet) {
		View parentView = inflater.inflate(R.layout.storylines_medication_days_container, parent, false);
		LinearLayout container = (LinearLayout) parentView.findViewById(R.id.container);
		// Cells are added to the container in index order, so index 0 is the leftmost column.
		ViewGroup[] dayViews = new ViewGroup[maxDays];
		for (int i = 0; i < maxDays; i++) {
			ViewGroup dayView = (ViewGroup) inflater.inflate(R.layout.storylines_medication_day_container, container, false);
			container.addView(dayView);
			dayViews[i] = dayView;
		}
		return new MedicationItem(context, parentView, dayViews, maxDays, rightMostOffSet);
	}

	public Context getContext() {
		return mContext;
	}

	public void bind(final MedicationDataItem dataItem) {
		boolean archivedMedication = dataItem instanceof ArchivedMedicationDataItem;
		final StorylinesMedicationObjectiveGroup mMedicationObjectiveGroup = dataItem.getmMedicationObjectiveGroup();
		List<List<MedicationEntry>> medicationEntriesMultiple = dataItem.getMedicationEntries();
		final String mReminderTime = dataItem.getReminderTime();

		// Hiding every status view first keeps a recycled row from showing the previous
		// medication's states; only the tappable view stays visible, and each branch below sets
		// its two buttons explicitly.
		resetViews(mDayViews);

		boolean hasStuff = (mMedicationObjectiveGroup != null) && (medicationEntriesMultiple != null);
		if (hasStuff) {
			for (int i = 0; i < mNumberOfColumns; i++) {
				// The outer list needs at least one element per column; an inner list may be null
				// or empty, which means there is no entry that day.
				List<MedicationEntry> dayMedicationEntries = medicationEntriesMultiple.get(i);
				MedicationEntry dayMedicationEntry = null;
				if (dayMedicationEntries != null && !dayMedicationEntries.isEmpty()) {
					// Only the first entry of the day decides the cell's state; the whole list
					// still goes to the detail dialog.
					dayMedicationEntry = dayMedicationEntries.get(0);
				}

				final String mEntryDate = getDate(mRightMostOffSet, mNumberOfColumns, i);

				// Groups that are neither weekly nor monthly never reach the non-daily state.
				boolean mIsNonDailyWeekly = isWeeklyNonMedicationDay(mMedicationObjectiveGroup, i, mRightMostOffSet, mNumberOfColumns);
				boolean mIsNonDailyMonthly = isMonthlyNonMedicationDay(mMedicationObjectiveGroup, i, mRightMostOffSet, mNumberOfColumns);

				ViewGroup dayViewGroup = mDayViews[i];

				View tappableView = (View) dayViewGroup.getTag(R.id.tappable_view);
				View addNewButton = (View) tappableView.getTag(R.id.add_new_button);
				View detailButton = (View) tappableView.getTag(R.id.detail_button);

				// A recorded entry wins over the schedule, so a day that is not due but has an
				// entry still shows that entry.
				if (dayMedicationEntry == null && (mIsNonDailyWeekly || mIsNonDailyMonthly)) {
					addNewButton.setVisibility(View.GONE);
					detailButton.setVisibility(View.GONE);
					View nonDaily = (View) dayViewGroup.getTag(R.id.storylines_medication_day_non_daily);
					String value = mContext.getString(R.string.storylines_daily_medication_non_daily);
					dayViewGroup.setContentDescription(value);
					nonDaily.setVisibility(View.VISIBLE);
					setDividerVisibility(mNumberOfColumns, i, nonDaily);
					nonDaily.setOnClickListener(getNonDailyMedicationListener(mMedicationObjectiveGroup, mReminderTime, mEntryDate, archivedMedication));
				} else if (dayMedicationEntry != null) {
					String value;
					// Skipped is checked before taken, so an entry flagged as both shows as
					// skipped; an entry flagged as neither shows no status view but still gets the
					// detail button.
					if (dayMedicationEntry.isSkipped()) {
						View skipped = (View) dayViewGroup.getTag(R.id.storylines_medication_day_skipped);
						value = mContext.getString(R.string.storylines_skipped);
						dayViewGroup.setContentDescription(value);
						skipped.setVisibility(View.VISIBLE);
						setDividerVisibility(mNumberOfColumns, i, skipped);
					} else if (dayMedicationEntry.isTaken()) {
						View taken = (View) dayViewGroup.getTag(R.id.storylines_medication_day_taken);
						value = mContext.getString(R.string.storylines_taken);
						dayViewGroup.setContentDescription(value);
						taken.setVisibility(View.VISIBLE);
						setDividerVisibility(mNumberOfColumns, i, taken);
					}

					addNewButton.setVisibility(View.GONE);

					detailButton.setVisibility(View.VISIBLE);
					detailButton.setOnClickListener(getMedicationListListener(mMedicationObjectiveGroup, mReminderTime, dayMedicationEntries, mEntryDate, archivedMedication));
				} else {
					String value = mContext.getString(R.string.my_storylines_add_new);
					dayViewGroup.setContentDescription(value);
					addNewButton.setVisibility(View.VISIBLE);
					detailButton.setVisibility(View.GONE);
					setDividerVisibility(mNumberOfColumns, i, addNewButton);
					addNewButton.setOnClickListener(getAddMedicationListener(mMedicationObjectiveGroup, mReminderTime, mEntryDate, archivedMedication));
				}
			}
		}
	}

	/**
	 * Each listener captures its column's date and entries when bind runs, so a tap opens the
	 * dialog for the data bound at that time.
	 */
	@NonNull
	public View.OnClickListener getMedicationListListener(final StorylinesMedicationObjectiveGroup mMedicationObjectiveGroup, final String mReminderTime, final List<MedicationEntry> dayMedicationEntries, final String mEntryDate, final boolean archivedMedication) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.getString(R.string.analytics_ms_date_detail_medication);
				// The archived flag goes to every dialog opened here, together with the objective
				// group, date string and reminder time; only list mode also receives the day's
				// entries.
				MedicationDialog medicationDialog = new MedicationDialog(mContext, archivedMedication);
				medicationDialog.setContent(mMedicationObjectiveGroup, mEntryDate, mReminderTime, dayMedicationEntries);
				medicationDialog.showContent(MedicationDialog.MedicationDialogContentType.MEDICATION_LIST);
				medicationDialog.show();
			}
		};
	}

	@NonNull
	public View.OnClickListener getNonDailyMedicationListener(final StorylinesMedicationObjectiveGroup mMedicationObjectiveGroup, final String mReminderTime, final String mEntryDate, final boolean archivedMedication) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MedicationDialog medicationDialog = new MedicationDialog(mContext, archivedMedication);
				medicationDialog.setContent(mMedicationObjectiveGroup, mEntryDate, mReminderTime);
				medicationDialog.showContent(MedicationDialog.MedicationDialogContentType.NON_DAILY_MEDICATION);
				medicationDialog.show();
			}
		};
	}

	@NonNull
	public View.OnClickListener getAddMedicationListener(final StorylinesMedicationObjectiveGroup mMedicationObjectiveGroup, final String mReminderTime, final String mEntryDate, final boolean archivedMedication) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MedicationDialog medicationDialog = new MedicationDialog(mContext, archivedMedication);
				medicationDialog.setContent(mMedicationObjectiveGroup, mEntryDate, mReminderTime);
				medicationDialog.showContent(MedicationDialog.MedicationDialogContentType.ADD_MEDICATION);
				medicationDialog.show();
			}
		};
	}

	/**
	 * Hides every direct child of each cell except the tappable view; the buttons inside it are
	 * left to bind.
	 */
	private static void resetViews(ViewGroup[] dayViews) {
		for (int i = 0; i < dayViews.length; i++) {
			ViewGroup dayView = dayViews[i];
			for (int j = 0; j < dayView.getChildCount(); j++) {
				View child = dayView.getChildAt(j);
				if (child.getId() != R.id.tappable_view) {
					child.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Returns true when a weekly group is not due on the column's date. That date is column 0's
	 * date plus position days. Its weekday is converted to the server's 1-to-7 numbering, and a
	 * match with any listed day number means a medication day.
	 */
	private static boolean isWeeklyNonMedicationDay(final StorylinesMedicationObjectiveGroup medicationObjectiveGroup, final int position, int mRightMostOffSet, int mMedicationMaxDays) {
		if (medicationObjectiveGroup != null && position >= 0) {
			boolean weekly = medicationObjectiveGroup.isWeekly();
			if (!weekly) {
				return false;
			}
			DateTime mBeginningDayOfWeek = getBeginningDayOfWeek(mRightMostOffSet, mMedicationMaxDays);
			Integer zero = 0;
			// Adds position days to the first column's date; e.g. column 0 on Jan 30 with position
			// 3 gives Feb 2.
			DateTime mDayForEntry = mBeginningDayOfWeek.plus(zero, zero, position, zero, zero, zero, zero, DateTime.DayOverflow.Spillover);
			Integer mDay = getServerDay(mDayForEntry);
			List<Integer> dayNumbers = medicationObjectiveGroup.getDayNumbers();
			// An empty day-number list matches nothing, so every column counts as not due.
			for (Integer dayNumber : dayNumbers) {
				if (dayNumber.equals(mDay)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}


	/**
	 * Same as the weekly check but matches the day of the month, so a group listing 15 is due on
	 * the 15th of every month.
	 */
	private static boolean isMonthlyNonMedicationDay(final StorylinesMedicationObjectiveGroup medicationObjectiveGroup, final int position, int mRightMostOffSet, int mMedicationMaxDays) {
		if (medicationObjectiveGroup != null && position >= 0) {
			boolean monthly = medicationObjectiveGroup.isMonthly();
			if (!monthly) {
				return false;
			}

			DateTime mBeginningDayOfWeek = getBeginningDayOfWeek(mRightMostOffSet, mMedicationMaxDays);
			Integer zero = 0;
			DateTime mDayForEntry = mBeginningDayOfWeek.plus(zero, zero, position, zero, zero, zero, zero, DateTime.DayOverflow.Spillover);
			Integer mDay = mDayForEntry.getDay();
			List<Integer> dayNumbers = medicationObjectiveGroup.getDayNumbers();
			for (Integer dayNumber : dayNumbers) {
				// On a month's last day, a listed day number beyond the month's length also counts
				// as due; e.g. 31 in a 30-day April is treated as April 30.
				if (dayNumber.equals(mDay) || isDayNumberOver(mDayForEntry, dayNumber)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * True only on the last day of the month and only for day numbers larger than that month's
	 * length; e.g. Feb 28 in a 28-day February matches 29, 30 and 31.
	 */
	private static boolean isDayNumberOver(DateTime dateTime, Integer dayNumber) {
		int numDaysInMonth = dateTime.getNumDaysInMonth();
		boolean monthEnd = dateTime.getDay() == numDaysInMonth;
		return monthEnd && dayNumber > numDaysInMonth;
	}

	private static DateTime getBeginningDayOfWeek(int mRightMostOffSet, int mMedicationMaxDays) {
		DateTime now = DateTime.today(TimeZone.getDefault());
		Integer zero = 0;
		// Gives column 0's date with no time of day, today minus rightMostOffSet + maxDays - 1
		// days; e.g. offset 0 with 7 columns gives six days ago, matching BaseItem.getDate for
		// position 0.
		return now.minus(zero, zero, (mRightMostOffSet + mMedicationMaxDays - 1), zero, zero, zero, zero, DateTime.DayOverflow.Spillover);
	}

	private static Integer getServerDay(DateTime dateTime) {
		// date4j numbers weekdays from 1 for Sunday to 7 for Saturday; subtracting one and mapping
		// 0 to 7 gives Monday 1 through Sunday 7, e.g. Wednesday 4 becomes 3.
		Integer day = dateTime.getWeekDay();
		day -= 1;
		if (day == 0) {
			day = 7; // Server represents day 7 -> Sunday.
		}
		return day;
	}
}
