/*
 * A base fragment that fetches entries through EntryDataHelper for mNumberOfDaysInThisView days
 * relative to today and mDaysAgo. It stores them and then calls the subclass's onLoadComplete,
 * which can read them through getEntries. The first load runs in onActivityCreated. Subclasses can
 * change the two protected fields and call loadEntries again. calculateNumberOfColumns derives a
 * column count from the screen width.
 */
package com.galrelin.healthstorylines.netcancer.Ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.EntryDataHelper;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public abstract class CalendarEntryFragment extends Fragment {
    public static final int DEFAULT_NUMBER_OF_DAYS = 5;
    /**
     * Starts as an empty map, so getEntries before the first load returns an empty map rather than
     * null. Each load replaces the whole map.
     */
    private Map<Long, List<Entry>> mEntries = new HashMap<>();  //entry lists for the days shown in this view

    protected int mDaysAgo = 0;
    protected int mNumberOfDaysInThisView = DEFAULT_NUMBER_OF_DAYS;

    /**
     * loads the calendar view with events
     */
    protected void loadEntries() {
        // Today is recomputed on every load in the device's default time zone, so a reload after
        // midnight uses the new date.
        DateTime today = DateTime.today(TimeZone.getDefault());
        mEntries = EntryDataHelper.getEntriesFromDatabase(getActivity(), today,
                mNumberOfDaysInThisView, mDaysAgo, true);
        // Fires after every load.
        onLoadComplete();
    }

    protected abstract void onLoadComplete();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadEntries();
    }

    public static int calculateNumberOfColumns(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        float targetWidth = context.getResources().getDimension(R.dimen.storylines_target_column_width);
        // The count is the floor of the screen width over the target width. For example, 1080px
        // over a 200px target gives 5. A screen narrower than the target gives 0.
        int numberOfColumns = (int) Math.floor(screenSize.x / targetWidth);
        return numberOfColumns;
    }

    protected Map<Long,List<Entry>> getEntries() {
        return mEntries;
    }
}
