/*
 * Shows a view-more button whose tap opens MainActivity and asks it to show storylines from a date
 * mNumberOfColumns days before today. bind only attaches the listener, and all the work happens on
 * click. The start of today is found in the device time zone, moved back one day per column, and
 * converted to the remote time zone. It is then formatted as ISO 8601 and put in the intent extras
 * along with an action type, both keyed by string resources.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.netcancer.MainActivity;
import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.TimeZone;

public class ViewMoreItem extends BaseItem {

    private final Context mContext;
    private final View mViewMoreButton;
    /**
     * The number of days to step back, which is the number of day columns in the storylines grid.
     */
    private final int mNumberOfColumns;

    public ViewMoreItem(Context context, View viewMoreContainer, View viewMoreButton, int mNumberOfColumns) {
        super(viewMoreContainer);
        mContext = context;
        mViewMoreButton = viewMoreButton;
        this.mNumberOfColumns = mNumberOfColumns;
    }

    public static ViewMoreItem newItem(Context context, LayoutInflater inflater, ViewGroup viewGroup, int numberOfColumns) {
        final View viewMoreContainer = inflater.inflate(R.layout.view_more_button_layout, viewGroup, false);
        View viewMoreButton = viewMoreContainer.findViewById(R.id.storyline_more);
        ViewMoreItem item = new ViewMoreItem(context, viewMoreContainer, viewMoreButton, numberOfColumns);
        return item;
    }

    public void bind() {
        mViewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String analyticsManager = mContext.getString(R.string.storylines_view_more);
                TimeZone originalTZ = TimeZone.getDefault();
                TimeZone newTZ = TimeZone.getTimeZone(MainApplication.REMOTE_TIMEZONE);
                // DateTime.today gives today's date with no time part, so the step back is counted
                // in whole days.
                DateTime dt = DateTime.today(originalTZ);
                // Only the day field is non-zero. For example, with 7 columns on day 3 of a month,
                // the result lands 4 days before the end of the previous month.
                int year = 0, month = 0, day = mNumberOfColumns, hour = 0, minute = 0, second = 0, nano = 0;
                dt = dt.minus(year, month, day, hour, minute, second, nano, DateTime.DayOverflow.Spillover);
                // changeTimeZone keeps the same instant and rewrites the fields for the remote
                // zone, so the result still means the start of the chosen day on the device.
                dt = dt.changeTimeZone(originalTZ, newTZ);
                String dateInString = ISO8601Utils.format(new Date(dt.getMilliseconds(newTZ)), true, newTZ);

                // The date string and the my-storylines action type go into one bundle under keys
                // taken from string resources.
                Intent intent = new Intent(mContext, MainActivity.class);
                Bundle b = new Bundle();
                b.putString(mContext.getString(R.string.notifications_action_type), mContext.getString(R.string.notifications_action_type_my_storylines));
                b.putString(mContext.getString(R.string.extra_storylines_jump_to_date), dateInString);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });
    }
}
