/*
 * Shows one page of a paged storylines calendar: a header row of consecutive days and a vertical
 * list of storyline items for those days. Page 99 ends on today, and each lower page number moves
 * one full range of days further back. onCreate derives the page's day range. onCreateView builds
 * the header, the adapter and its builder, and registers a broadcast receiver and a progress
 * indicator keyed by page number; onDestroyView undoes those registrations and clears the view
 * fields. Sync broadcasts either rebuild the adapter data or show a failure snackbar, and scroll
 * positions are reported to a listener and can be pushed back through scrollToPosition.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms.StorylinesSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ProgressBarSyncHelper;
import com.galrelin.healthstorylines.netcancer.Sync.ProgressSyncListener;
import com.galrelin.healthstorylines.netcancer.Ui.CalendarEntryFragment;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardSelectorDrawable;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.BaseDialog;
import com.galrelin.healthstorylines.netcancer.Ui.ProgressBar;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.BaseDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.StorylinesAdapter;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.StorylinesAdapterBuilder;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.StorylinesAdapterBuilderListener;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FiveDaysStorylinesFragment extends Fragment {

    /**
     * Argument key holding this page's index; when it is absent, mPageNumber stays -1 and the page
     * shows the range ending today.
     */
    public static final String ARGS_PAGE_NUMBER = "ARGS_PAGE_NUMBER";
    public static final int DEFAULT_NUMBER_OF_DAYS = 5;
    /**
     * date4j pattern giving the abbreviated month followed by the day of month without padding,
     * formatted in the default locale.
     */
    private static final String DATE_FORMAT = "MMM D";
    /**
     * date4j pattern for the abbreviated weekday name shown under each date in the header.
     */
    private static final String DAY_FORMAT = "WWW";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private StorylinesAdapter mStorylinesAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * Objective ids the list should bring into view; loadScrollObjectives rebuilds this list from
     * the fragment arguments on every adapter update.
     */
    private ArrayList<String> mScrollToObjectiveIds = new ArrayList<>();
    private int mNumberOfDaysInThisView;
    private int mPageNumber = -1;
    /**
     * Days between today and this page's rightmost column; 0 for page 99 or when no page number
     * was given.
     */
    private int mDaysAgo;
    private BroadcastReceiver mBroadcastReceiver;
    private RecyclerView.OnScrollListener mOnScrollChangeListener;
    private LinearLayoutManager mLinearLayoutManager;
    private OnPageAdapterScrollPositionSyncListener mOnPageAdapterScrollPositionSyncListener;
    private StorylinesAdapterBuilder mAdapterAsynTask;
    private ProgressSyncListener mProgressSyncListener;
    private StorylinesAdapterBuilderListener mStorylinesAdapterBuilderListener;
    private Snackbar mSnackbar;
    /**
     * Last requested scroll position and pixel offset, stored even when no view exists so that
     * onResume can apply them once the list is built.
     */
    private int mRecyclerViewOffsetStart;
    private int mRecyclerViewPositionStart;
    private View calendarTodayView;

    private TextView swipeToChangeDateRangeTextView;
    private ImageView swipeArrowImageView;
    /**
     * Set only by a successful sync broadcast; until then, every onResume starts a new sync for
     * this page.
     */
    private boolean hasSyncedOnce = false;


    public FiveDaysStorylinesFragment() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The failure flag is read for every action but only consulted in the default
                // branch, so a failed all-sync broadcast still triggers a new sync.
                boolean failSync = intent.getBooleanExtra("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE_FAILED", false);
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                switch (action) {
                    // A global sync request restarts this page's own sync rather than reloading
                    // data, and the result arrives later as a page broadcast.
                    case "hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINES_ALL_SYNC": {
                        syncStorylines();
                        break;
                    }
                    default: {
                        // A failed sync shows an indefinite snackbar, which stays until the user
                        // taps ok or pulls to refresh; onRefresh dismisses it before syncing
                        // again. The null check skips the snackbar when the view has been torn
                        // down.
                        if (failSync) {
                            if (mSwipeRefreshLayout != null) {
                                mSnackbar = Snackbar.make(mSwipeRefreshLayout, "Failed to Sync\nPull down to refresh", Snackbar.LENGTH_INDEFINITE);
                                mSnackbar.setAction("ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mSnackbar.dismiss();
                                    }
                                });
                                mSnackbar.show();
                            }
                        } else {
                            // Any non-failed broadcast other than all-sync, whether page-specific
                            // or the shared synced-page action, rebuilds the adapter data.
                            updateAdapter();
                            hasSyncedOnce = true;
                        }
                        break;
                    }
                }
            }
        };
        mOnScrollChangeListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Positions are only reported at rest (SCROLL_STATE_IDLE), so dragging and
                // flinging send nothing.
                if (mOnPageAdapterScrollPositionSyncListener == null) {
                    return;
                }
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        if (mLinearLayoutManager == null) {
                            return;
                        }
                        int position = mLinearLayoutManager.findFirstVisibleItemPosition();
                        View firstChild = mLinearLayoutManager.getChildAt(0);
                        if (firstChild == null) {
                            return;
                        }
                        // The top of the first attached child is negative when it is partly
                        // scrolled off. For example, item 3 with its top at -40 px is reported as
                        // (3, -40), which scrollToPositionWithOffset can restore exactly.
                        int offset = firstChild.getTop();
                        mOnPageAdapterScrollPositionSyncListener.onScrollPositionChange(FiveDaysStorylinesFragment.this, position, offset);
                        break;
                    }
                }
            }
        };
        mProgressSyncListener = new ProgressSyncListener() {
            @Override
            public void setRefreshingAnimation(boolean isInProgress) {
                if (mSwipeRefreshLayout != null) {
                    // The swipe spinner is only ever turned off here; it is turned on by the
                    // user's pull gesture. The progress bar follows both states.
                    if (!isInProgress) {
                        mSwipeRefreshLayout.setRefreshing(isInProgress);
                    }
                }
                if (mProgressBar != null) {
                    if (isInProgress) {
                        mProgressBar.startAnimation();
                    } else {
                        mProgressBar.stopAnimation();
                    }
                }
            }
        };
        mStorylinesAdapterBuilderListener = new StorylinesAdapterBuilderListener() {
            @Override
            public void updateUi(ArrayList<BaseDataItem> dataItems, Map<String, List<Objective>> allObjectives) {
                // Scroll targets are recomputed from the full objective map before the new items
                // reach the adapter. The adapter may be null if the build finishes after
                // onDestroyView.
                loadScrollObjectives(allObjectives);
                if (mStorylinesAdapter != null) {
                    mStorylinesAdapter.setDataItems(dataItems);
                }
            }
        };
        mDaysAgo = 0;
        // Placeholder only; onCreate replaces it with the column count computed for the screen.
        mNumberOfDaysInThisView = 5;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page 99 is the range ending today, so it shows the swipe hint; every other page offers a
        // jump back to today.
        if (99 != mPageNumber) {
            displayGoToday();
        } else {
            displaySwipeToChangeDateRange();
        }

        // Added here and removed in onPause, so scroll positions are reported only while the page
        // is resumed.
        mRecyclerView.addOnScrollListener(mOnScrollChangeListener);

        // Applies the position stored by any scrollToPosition call made before the view existed or
        // while the page was paused.
        scrollToPosition(mRecyclerViewPositionStart, mRecyclerViewOffsetStart);
        if (!hasSyncedOnce) {
            syncStorylines();
        }
    }

    private void syncStorylines() {
        // The last argument is how many pages back from today this page lies, e.g. page 97 gives
        // 2.
        StorylinesSyncHelper.syncStorylines(getActivity(), mPageNumber, mNumberOfDaysInThisView, 99 - mPageNumber);
    }

    private void cancelStorylinesSync() {
        StorylinesSyncHelper.cancelSyncStorylines(mPageNumber);
    }


    @Override
    public void onPause() {
        super.onPause();
        mRecyclerView.removeOnScrollListener(mOnScrollChangeListener);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARGS_PAGE_NUMBER)) {
                mPageNumber = bundle.getInt(ARGS_PAGE_NUMBER);
            }
        }

        // The number of days per page follows the column count that fits the screen, not the
        // default of 5.
        mNumberOfDaysInThisView = CalendarEntryFragment.calculateNumberOfColumns(getActivity());
        if (mPageNumber != -1) {
            // For example, 5 columns on page 97 give (99 - 97) * 5 = 10, so the rightmost column
            // shows the day ten days before today.
            mDaysAgo = (99 - mPageNumber) * mNumberOfDaysInThisView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context context = getActivity();
        View mRootView = inflater.inflate(R.layout.fragment_five_days_storyline, container, false);
        mRootView.setContentDescription("Page: " + mPageNumber);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mSnackbar != null) {
                    if (mSnackbar.isShown()) {
                        mSnackbar.dismiss();
                    }
                }
                syncStorylines();
            }
        });
        int tool_color_1 = ContextCompat.getColor(getActivity(), R.color.tool_color_1);
        int tool_color_2 = ContextCompat.getColor(getActivity(), R.color.tool_color_2);
        int tool_color_3 = ContextCompat.getColor(getActivity(), R.color.tool_color_3);
        mSwipeRefreshLayout.setColorSchemeColors(
                tool_color_1
                ,
                tool_color_2
                ,
                tool_color_3
        );
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.storylines_progressbar);
        // The key is suffixed with the page number so each page gets its own progress events;
        // onDestroyView must build the identical key to unregister.
        ProgressBarSyncHelper.registerProgressIndicator(mProgressSyncListener,
                "hs.scc.com.hs.NotificationSyncService.PROGRESS_BAR_SYNC_KEY" + mPageNumber);

        // Recomputed from the same activity, so this matches mNumberOfDaysInThisView, which sets
        // the builder's range.
        int numberOfColumns = CalendarEntryFragment.calculateNumberOfColumns(context);

        setupDaysHeader(inflater, mRootView, numberOfColumns);

        swipeArrowImageView = (ImageView) mRootView.findViewById(R.id.ic_arrow_swipe_arrow);

        swipeToChangeDateRangeTextView = (TextView) mRootView.findViewById(R.id.tv_swipe_to_change_date_range);

        calendarTodayView = mRootView.findViewById(R.id.layout_calendar_today);
        setupCalendarTodayView(calendarTodayView);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.storylines_recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        int rightMostDayOffset = getRightMostDayOffset(context);
        mStorylinesAdapter = new StorylinesAdapter(context, inflater, rightMostDayOffset, numberOfColumns);
        mRecyclerView.setAdapter(mStorylinesAdapter);

        // The builder is given the day count and mDaysAgo so it assembles items for exactly the
        // days shown in the header.
        mAdapterAsynTask = new StorylinesAdapterBuilder(mStorylinesAdapterBuilderListener, context, mNumberOfDaysInThisView, mDaysAgo);
        StorylinesAdapter.regisgterStorylinesAdapter(mStorylinesAdapter);

        // The receiver listens to this page's own action plus the two actions shared by all pages;
        // onDestroyView unregisters it.
        String storylineReceivedKey = StorylinesSyncHelper.getBroadcastAction(mPageNumber);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(storylineReceivedKey);
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE");
        intentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINES_ALL_SYNC");
        context.registerReceiver(mBroadcastReceiver, intentFilter);
        // The first build runs at once, before any sync broadcast arrives.
        updateAdapter();
        return mRootView;
    }

    private void setupDaysHeader(LayoutInflater inflater, View rootView, int numberOfColumns) {
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_five_days_storylines_dates_header);

        boolean isToday;
        DateTime startDate;
        DateTime today = DateTime.today(TimeZone.getDefault());
        int daysAgo = mDaysAgo;

        // The first column is daysAgo + columns - 1 days back. For example, 5 columns with daysAgo
        // 5 start 9 days ago and end 5 days ago, while page 99 runs from today minus 4 to today.
        startDate = today.minus(0, 0, daysAgo + numberOfColumns - 1, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        for (int i = 0; i < numberOfColumns; i++) {
            DateTime currentDate = startDate.plus(0, 0, i, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

            String date = currentDate.format(DATE_FORMAT, Locale.getDefault());
            String day = currentDate.format(DAY_FORMAT, Locale.getDefault());
            isToday = today.isSameDayAs(currentDate);

            // Every column except the last is asked for a divider, so no divider trails the
            // rightmost day.
            View dayHeader = getHeaderDay(inflater, linearLayout, isToday, i < numberOfColumns - 1);
            TextView tvDate = (TextView) dayHeader.findViewById(R.id.storylines_date_header_day_date);
            tvDate.setText(date);

            TextView tvDay = (TextView) dayHeader.findViewById(R.id.storylines_date_header_day_day);
            tvDay.setText(day);

            linearLayout.addView(dayHeader);
        }
    }

    private View getHeaderDay(LayoutInflater inflater, LinearLayout linearLayout, boolean isToday, boolean hasDividerMargin) {
        View rootView = getHeaderDay(inflater, linearLayout, isToday);

        // Today's layout is returned unchanged, so its divider visibility is not adjusted.
        if (isToday) {
            return rootView;
        }
        View dividerView = rootView.findViewById(R.id.storylines_date_header_day_divider);
        if (hasDividerMargin) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Picks the highlighted layout for today and the plain one for other days; the caller adds the
     * view, so it is inflated without attaching.
     */
    private View getHeaderDay(LayoutInflater inflater, LinearLayout linearLayout, boolean isToday) {
        View rootView;
        if (isToday) {
            rootView = inflater.inflate(R.layout.storylines_date_header_day_today, linearLayout, false);
        } else {
            rootView = inflater.inflate(R.layout.storylines_date_header_day, linearLayout, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getActivity();
        // Stops any sync still running for this page once its views are gone, since its results
        // could no longer be shown.
        cancelStorylinesSync();
        ProgressBarSyncHelper.unregisterProgressIndicator(mProgressSyncListener,
                "hs.scc.com.hs.NotificationSyncService.PROGRESS_BAR_SYNC_KEY" + mPageNumber);
        context.unregisterReceiver(mBroadcastReceiver);
        StorylinesAdapter.unregisgterStorylinesAdapter(mStorylinesAdapter);
        // Cleared fields let late callbacks, such as the builder listener or the progress
        // listener, see null and skip UI work.
        mStorylinesAdapter = null;
        mAdapterAsynTask = null;
        mRecyclerView = null;
        mSwipeRefreshLayout = null;
        mProgressBar = null;
        mLinearLayoutManager = null;
        mSnackbar = null;
        calendarTodayView = null;
        swipeToChangeDateRangeTextView = null;
        swipeArrowImageView = null;
    }


    public void setOnPageAdapterScrollPositionSyncListener(OnPageAdapterScrollPositionSyncListener onPageAdapterScrollPositionSyncListener) {
        mOnPageAdapterScrollPositionSyncListener = onPageAdapterScrollPositionSyncListener;
    }

    /**
     * Stores the target first so a call made before onCreateView or after onDestroyView still
     * takes effect on the next onResume.
     */
    public void scrollToPosition(int position, int offset) {
        mRecyclerViewPositionStart = position;
        mRecyclerViewOffsetStart = offset;
        if (mRecyclerView == null) {
            return;
        }
        mLinearLayoutManager.scrollToPositionWithOffset(position, offset);
    }


    private void displaySwipeToChangeDateRange() {
        // Hides the jump-to-today control without removing it, so the layout keeps its space while
        // the swipe hint shows.
        if (calendarTodayView.getVisibility() == View.VISIBLE) {
            calendarTodayView.setVisibility(View.INVISIBLE);
        }
        swipeArrowImageView.setVisibility(View.VISIBLE);
        swipeToChangeDateRangeTextView.setVisibility(View.VISIBLE);
    }

    private void displayGoToday() {
        // INVISIBLE rather than GONE keeps the header layout stable when switching between the two
        // hints.
        if (swipeArrowImageView.getVisibility() == View.VISIBLE && swipeToChangeDateRangeTextView.getVisibility() == View.VISIBLE) {
            swipeArrowImageView.setVisibility(View.INVISIBLE);
            swipeToChangeDateRangeTextView.setVisibility(View.INVISIBLE);
        }
        calendarTodayView.setVisibility(View.VISIBLE);
    }


    private void setupCalendarTodayView(View calendarTodayRoot) {
        int bgColor = android.R.color.white;
        int iconColor = R.color.myPrimaryColor;

        // The history icon and the forward arrow use drawables built from a white background and
        // the primary color.
        CardSelectorDrawable icBgDrawable = new CardSelectorDrawable(bgColor, iconColor, R.drawable.ic_history, getActivity());
        calendarTodayRoot.findViewById(R.id.view_ic_history).setBackground(icBgDrawable);

        calendarTodayRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The page change is posted so it runs after the current click has finished
                // dispatching. The cast requires the parent fragment to be a StorylinesFragment.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        StorylinesFragment parentFragment = (StorylinesFragment) getParentFragment();
                        parentFragment.goToPage(99);
                    }
                });
            }
        });

        CardSelectorDrawable todayArrowForward = new CardSelectorDrawable(android.R.color.white, R.color.myPrimaryColor, R.drawable.ic_arrow_forward_blue, getActivity());
        calendarTodayRoot.findViewById(R.id.view_today_arrow_forward).setBackground(todayArrowForward);

        TextView tv_calendar_today = (TextView) calendarTodayRoot.findViewById(R.id.tv_calendar_today);
        // The label's text color comes from a color state list built from the primary color and
        // white.
        tv_calendar_today.setTextColor(BaseDialog.getColorStateList(R.color.myPrimaryColor, android.R.color.white, getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateAdapter() {
        // Every update reuses the single builder created in onCreateView with this page's fixed
        // day range.
        mAdapterAsynTask.execute();
    }

    private int getRightMostDayOffset(Context context) {
        // Multiplies the number of pages to the right of this one by the column count, giving the
        // adapter the day offset of this page's rightmost column.
        return (StorylinesFragment.NUM_PAGES - mPageNumber - 1) * CalendarEntryFragment.calculateNumberOfColumns(context);
    }

    public void loadScrollObjectives(Map<String, List<Objective>> allObjectives) {
        // Cleared first so a missing argument, missing context or unmatched type leaves no stale
        // targets from a previous update.
        mScrollToObjectiveIds.clear();
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        if (args.isEmpty()) {
            return;
        }
        Context context = getActivity();
        if (context == null) {
            return;
        }
        String extraKey = context.getString(R.string.extra_storylines_priority_objective_ids);
        // An explicit list of objective ids takes priority; the objective type key is only
        // consulted when no such list was passed.
        if (args.containsKey(extraKey)) {
            ArrayList<String> extraObjectiveIds = args.getStringArrayList(extraKey);
            mScrollToObjectiveIds.addAll(extraObjectiveIds);

        } else {
            extraKey = context.getString(R.string.storylines_action_priority_objective_type);
            if (args.containsKey(extraKey)) {
                String extraObjectiveTypeId = args.getString(extraKey);
                if (allObjectives.containsKey(extraObjectiveTypeId)) {
                    List<Objective> objectives = allObjectives.get(extraObjectiveTypeId);
                    if (objectives != null && !objectives.isEmpty()) {
                        // For a type match, only the first objective in that type's list becomes
                        // the scroll target, identified by its remote id as a string.
                        Objective objective = objectives.get(0);
                        mScrollToObjectiveIds.add(String.valueOf(objective.getRemote_id()));
                    }
                }
            }
        }

    }

}
