/*
 * Base RecyclerView view holder for the storyline rows, with two shared helpers: one maps a column
 * index to a date string counting back from today, and the other hides the divider on the last
 * column.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.TimeZone;

public abstract class BaseItem extends RecyclerView.ViewHolder {
	public BaseItem(View itemView) {
		super(itemView);
	}

	public static String getDate(int rightMostOffSet, int numberOfColumns, int dayPosition) {
		TimeZone timeZone = TimeZone.getDefault();
		DateTime dateTime = DateTime.now(timeZone);
		// Column dayPosition lies rightMostOffSet + numberOfColumns - dayPosition - 1 days before
		// now, keeping the current time of day; e.g. offset 0 with 7 columns gives today for
		// position 6 and six days ago for position 0.
		int daysToSubtract = -rightMostOffSet - numberOfColumns + dayPosition + 1;
		DateTime date = dateTime.minusDays(-daysToSubtract);
		Date dateUtils = new Date(date.getMilliseconds(timeZone));
		return ISO8601Utils.format(dateUtils, true, timeZone);
	}

	public static void setDividerVisibility(int maxDays, int position, View view) {
		View mDivider = view.findViewById(R.id.storylines_daily_medication_day_divider);
		if (position == (maxDays - 1)) { // Last Day. Don't set divider.
			mDivider.setVisibility(View.GONE);
		} else {
			mDivider.setVisibility(View.VISIBLE);
		}
	}
}
