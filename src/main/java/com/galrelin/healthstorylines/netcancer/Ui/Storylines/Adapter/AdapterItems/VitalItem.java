/*
 * Binds one row of the storylines list that shows a vital sign as a small line chart, with per-day
 * value labels and add/detail buttons. newItem inflates the row and builds one tappable view and
 * one value view per column, caching their children as view tags. bind picks the unit and calls
 * processData, which turns each column's entry list into three chart slots plus a display string.
 * bind then fills the value labels and, when an objective exists, calls setLayoutContent, which
 * resets the chart, wires the buttons, updates the left pane and draws the line. mValues,
 * mIsAverage and mPreparedEntries are rebuilt by processData on every bind and read right after
 * it, so processData must run first.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPIUnitTools.UNITS;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.vital.VitalDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.VitalDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Graph.Helpers.SmoothingGraphHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout helper for Vitals Item
 */
public class VitalItem extends BaseItem {
    /**
     * Up to three integer digits and at most two fraction digits; with DecimalFormat's default
     * half-even rounding, 72.456 formats as "72.46" and 72.0 as "72".
     */
    public final static String PATTERN = "###.##";
    public final static DecimalFormat DECIMAL_FORMAT = new DecimalFormat(PATTERN);
    private final View mChartContainer;
    private final LineChartView mLineChartView;
    private final View mChartBottomFill;
    private final TextView mUpperLimitTextView;
    private final TextView mLowerLimitTextView;
    private final TextView mUnitsTextView;
    private final View mLeftPane;
    private final LinearLayout mAddVitalsContainer;
    private final Context mContext;
    /**
     * Set on each bind from the data item; getDotColor and getFillColor read it to choose the blue
     * or red palette.
     */
    private boolean mIsBlue;
    private final int mNumberOfColumns;
    /**
     * Passed with the column count and index to BaseItem.getDate to build the date string handed
     * to each column's dialog.
     */
    private final int mRightMostOffSet;
    /**
     * One view per column, in column order; each caches its value and average TextViews as tags
     * under their own ids.
     */
    private final View[] mValueViews;
    /**
     * Three slots per column, so after processData it holds 3 × mNumberOfColumns items; a null
     * slot has no reading.
     */
    private List<Entry> mPreparedEntries;
    /**
     * Display string per column, null when the column has nothing to show.
     */
    private String mValues[];
    /**
     * True where the matching mValues string is an average of several readings rather than a
     * single reading.
     */
    private boolean[] mIsAverage;

    public VitalItem(Context context, View chartContainer, final LineChartView lineChartView,
                     final View chartBottomFill, final TextView upperLimitTextView,
                     final TextView lowerLimitTextView, final TextView unitsTextView,
                     final View leftPane, final LinearLayout addVitalsContainer,
                     int numberOfColumns, int rightMostOffSet, View[] valueViews) {
        super(chartContainer);
        mChartContainer = chartContainer;
        mLineChartView = lineChartView;
        mChartBottomFill = chartBottomFill;
        mUpperLimitTextView = upperLimitTextView;
        mLowerLimitTextView = lowerLimitTextView;
        mUnitsTextView = unitsTextView;
        mLeftPane = leftPane;
        mAddVitalsContainer = addVitalsContainer;
        mContext = context;
        mNumberOfColumns = numberOfColumns;
        mRightMostOffSet = rightMostOffSet;
        mValueViews = valueViews;
    }

    public static VitalItem newItem(final Context context, final LayoutInflater inflater,
                                    final ViewGroup parent,
                                    int numberOfColumns, int rightMostOffSet) {
        // Inflated with the parent for layout params but not attached, leaving attachment to the
        // caller.
        ViewGroup chartContainer = (ViewGroup) inflater.inflate(R.layout.storylines_daily_vitals_view,
                parent, false);
        LineChartView lineChartView = chartContainer.findViewById(R.id.daily_vitals_chart);
        View chartBottomFill = chartContainer.findViewById(R.id.chart_bottom_fill);
        TextView upperLimitTextView = chartContainer.findViewById(R.id.story_lines_daily_vitals_upper_limit);
        TextView lowerLimitTextView = chartContainer.findViewById(R.id.story_lines_daily_vitals_lower_limit);
        TextView unitsTextView = chartContainer.findViewById(R.id.story_lines_daily_vitals_units);
        View leftPane = chartContainer.findViewById(R.id.story_lines_daily_vitals_left_pane);
        LinearLayout addVitalsContainer = chartContainer.findViewById(R.id.add_vitals);
        LinearLayout valueContainer = chartContainer.findViewById(R.id.storylines_daily_vitals_value_container);

        View[] valueViews = new View[numberOfColumns];
        // Each view is added at index i, so child i of both containers belongs to column i;
        // updateAddVitals relies on this through getChildAt(i).
        for (int i = 0; i < numberOfColumns; i++) {
            View addVitalsView = inflater.inflate(R.layout.storylines_tappable_view, addVitalsContainer, false);
            View addButton = addVitalsView.findViewById(R.id.add_new_button);
            // Buttons are cached as tags so updateAddVitals can reach them on every bind without
            // searching the view tree.
            addVitalsView.setTag(R.id.add_new_button, addButton);
            addVitalsView.setTag(R.id.detail_button, addVitalsView.findViewById(R.id.detail_button));
            addVitalsContainer.addView(addVitalsView, i);

            View valueView = inflater.inflate(R.layout.storylines_daily_vitals_value, addVitalsContainer, false);
            TextView value = valueView.findViewById(R.id.storylines_daily_vitals_value);
            valueView.setTag(R.id.storylines_daily_vitals_value, value);
            TextView average = valueView.findViewById(R.id.storylines_daily_vitals_average);
            valueView.setTag(R.id.storylines_daily_vitals_average, average);
            valueContainer.addView(valueView, i);
            valueViews[i] = valueView;
        }

        return new VitalItem(context, chartContainer, lineChartView, chartBottomFill,
                upperLimitTextView, lowerLimitTextView, unitsTextView, leftPane, addVitalsContainer,
                numberOfColumns, rightMostOffSet, valueViews);
    }

    /**
     * The unit comes from the data item if it has one; otherwise it is looked up from the
     * objective's storage unit, upper-cased. If neither gives a unit, bind returns early and
     * leaves whatever the row showed before.
     */
    public void bind(final Context context, final VitalDataItem dataItem) {
        Objective objective = dataItem.getObjective();
        mIsBlue = dataItem.isBlue();
        HSAPIUnitTools.UNITS lUnit;
        if (dataItem.getUnit() != null) {
            lUnit = dataItem.getUnit();
        } else {
            lUnit = objective != null
                    ? UNITS.getUnit(objective.getStorage_unit().toUpperCase()) : null;
        }
        if (lUnit == null) {
            // there is something not right about this objective
            return;
        }
        final List<List<Entry>> entriesMultiple = dataItem.getEntriesMultiple();
        final UNITS unit = lUnit;
        processData(mNumberOfColumns, entriesMultiple, unit);
        // Both arrays have mNumberOfColumns items, the same as mValueViews, so every column's
        // labels are set.
        for (int i = 0; i < mValues.length && i < mIsAverage.length; i++) {
            View view = mValueViews[i];
            TextView average = (TextView) view.getTag(R.id.storylines_daily_vitals_average);
            TextView value = (TextView) view.getTag(R.id.storylines_daily_vitals_value);
            String val = mValues[i];
            // A column without a reading hides both labels, so no stale text from an earlier bind
            // is visible.
            if (val == null) {
                average.setVisibility(View.GONE);
                value.setVisibility(View.GONE);
                average.setText(null);
            } else  {
                // Averaged columns show the localized average prefix joined to the value in the
                // average label; single readings use the plain value label.
                if (mIsAverage[i]) {
                    String averageString = context.getString(R.string.storylines_daily_vitals_average);
                    average.setVisibility(View.VISIBLE);
                    value.setVisibility(View.GONE);
                    average.setText(averageString + val);
                } else {
                    average.setVisibility(View.GONE);
                    value.setVisibility(View.VISIBLE);
                    value.setText(val);
                }
            }
        }

        // Hidden first so that a reused row whose new data lacks an objective does not keep
        // showing an old chart. mPreparedEntries is never null after processData, so visibility
        // here depends only on the objective.
        mChartContainer.setVisibility(View.GONE);
        boolean hasData = objective != null && mPreparedEntries != null;
        if (hasData) {
            mChartContainer.setVisibility(View.VISIBLE);
            setLayoutContent(objective, mPreparedEntries, entriesMultiple, unit);
            // Writes one token per chart slot, "Add," for an empty slot and "value/unit," for a
            // filled one. A single-reading column therefore yields "Add,", the reading, then
            // "Add,".
            appendVitalsTestContentDescription(mChartContainer, mPreparedEntries);
        }
    }

    private void appendVitalsTestContentDescription(View view, List<Entry> preparedEntries) {
        StringBuilder builder = new StringBuilder();
        for (Entry entry: preparedEntries) {
            if (entry == null) {
                builder.append("Add,");
            } else {
                builder.append(Double.toString(entry.getValue())+"/"+entry.getUnit().toString()+",");
            }
        }
        view.setContentDescription(builder.toString());
    }

    /**
     * clearData runs first so the previous chart is dismissed before this bind's line set is
     * added. Buttons and the left pane are always updated, but when no slot has a value getData
     * returns null and the chart is left empty.
     */
    public void setLayoutContent(final Objective objective, final List<Entry> entries,
                                 List<List<Entry>> entriesMulitle, final UNITS unit) {
        this.clearData();

        //-- update the add Vitals
        this.updateAddVitals(entries, entriesMulitle, objective, unit);

        //-- update the left pane
        this.updateLeftPane(entries, unit);

        //-- update the chart
        LineSet data = getData(mContext, entries, unit);
        if(data == null) return;

        this.updateChart(data, mContext);
    }

    public void clearData() {
        mLineChartView.dismiss();
    }

    private void updateAddVitals(final List<Entry> entries, final List<List<Entry>> entriesMultiple,
                                 final Objective objective, final UNITS unit) {
        // entries are the three-slot prepared list, while entriesMultiple holds the raw per-day
        // lists that the detail dialog receives.
        if (entries == null || entriesMultiple == null) {
            return;
        }
        for (int i = 0; i < mNumberOfColumns; i++) {
            final String dateString = BaseItem.getDate(mRightMostOffSet, mNumberOfColumns, i);
            final List<Entry> dayEntries = entriesMultiple.get(i);
            View child = mAddVitalsContainer.getChildAt(i);
            View addButton = (View) child.getTag(R.id.add_new_button);
            View detailButton = (View) child.getTag(R.id.detail_button);
            // A column counts as filled if any of its three slots is non-null; otherwise only the
            // add button shows.
            if (!hasEntriesForColumnIndex(entries, i)) {
                addButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.GONE);
                // Listeners are recreated on every bind so they capture this bind's objective,
                // unit and column date.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String eventName = mContext.getString(R.string.analytics_ms_date_detail_vital);

                        VitalDialog vitalDialog = new VitalDialog(mContext);
                        vitalDialog.setContent(objective, unit, dateString);
                        vitalDialog.showContent(VitalDialog.VitalDialogContentType.VITAL_ADD);
                        vitalDialog.show();
                    }
                });
            } else {
                detailButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                // The hidden add button drops its listener so it cannot open the add dialog for a
                // filled column.
                addButton.setOnClickListener(null);
                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        VitalDialog vitalDialog = new VitalDialog(mContext);
                        vitalDialog.setContent(objective, unit, dateString, dayEntries);
                        vitalDialog.showContent(VitalDialog.VitalDialogContentType.VITAL_LIST);
                        vitalDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Column i owns slots 3i, 3i+1 and 3i+2; for example, column 2 checks slots 6, 7 and 8.
     */
    private boolean hasEntriesForColumnIndex(List<Entry> entryList, int index) {
        int forMorning = index * 3;
        int forNoon = forMorning + 1;
        int forNight = forNoon + 1;
        if (hasEntryForIndex(entryList, forMorning) ||
                hasEntryForIndex(entryList, forNoon) ||
                hasEntryForIndex(entryList, forNight)) {
            return true;
        }
        return false;
    }

    private boolean hasEntryForIndex(List<Entry> entryList, int index) {
        // An index past the end counts as empty rather than throwing.
        return index < entryList.size() && entryList.get(index) != null;
    }

    /**
     * The pane is shown only when there are values. The limits are cast to long, which truncates
     * toward zero, so an upper limit of 120.9 is shown as "120".
     */
    private void updateLeftPane(final List<Entry> entries, final UNITS unit) {
        if (SmoothingGraphHelper.hasValues(entries)) {
            mLeftPane.setVisibility(View.VISIBLE);
        } else {
            mLeftPane.setVisibility(View.GONE);
        }

        double upperLimit = SmoothingGraphHelper.getUpperLimit(entries, unit);
        String upperLimitString = Long.toString((long) upperLimit);
        mUpperLimitTextView.setText(upperLimitString);

        double lowerLimit = SmoothingGraphHelper.getLowerLimit(entries, unit);
        String lowerLimitString = Long.toString((long) lowerLimit);
        mLowerLimitTextView.setText(lowerLimitString);

        String unitLabel = unit.getDisplayValue();
        mUnitsTextView.setText(unitLabel);
    }

    /**
     * A null result tells setLayoutContent to skip drawing the chart.
     */
    private static LineSet getData(final Context context, final List<Entry> entries,
                                   final UNITS unit) {
        if (entries == null || !SmoothingGraphHelper.hasValues(entries)) {
            return null;
        }

        return SmoothingGraphHelper.getLineSet(context, entries, unit);
    }

    /**
     * Only points whose label is non-empty are styled as dots, with fill, white stroke, shadow and
     * radius; the rest keep the library defaults and serve as line points.
     */
    private void updateChart(LineSet lineSet, Context context) {
        int dotColor = getDotColor(mContext);
        int fillColor = getFillColor(mContext);
        int shadowColor = ContextCompat.getColor(context, R.color.cardview_shadow_end_color);
        int dotStrokeColor = ContextCompat.getColor(context, android.R.color.white);
        for (int i = 0; i < lineSet.size(); i++) {
            String label = lineSet.getLabel(i);
            boolean isDotVisible = label != null && !label.equals("");
            if (isDotVisible) {
                Point point = (Point) lineSet.getEntry(i);
                point.setColor(dotColor);
                point.setStrokeColor(dotStrokeColor);
                point.setShadow(Tools.fromDpToPx(1), Tools.fromDpToPx(1),
                        Tools.fromDpToPx(1), shadowColor);
                point.setStrokeThickness(Tools.fromDpToPx(1.5f));
                point.setRadius(Tools.fromDpToPx(6));
            }
        }

        //-- Background color
        mChartBottomFill.setBackgroundColor(fillColor);

        //-- line color
        lineSet.setFill(fillColor);
        // The line uses the same white as the dot stroke, and its fill matches the bottom strip so
        // the area under the line blends into it.
        lineSet.setColor(dotStrokeColor);
        lineSet.setThickness(Tools.fromDpToPx(2));
        lineSet.setSmooth(false);
        // The set is drawn over its full range, from index 0 to its size.
        lineSet.beginAt(0);
        lineSet.setSmooth(true);
        lineSet.endAt(lineSet.size());
        lineSet.setShadow(Tools.fromDpToPx(1), Tools.fromDpToPx(1),
                Tools.fromDpToPx(1), shadowColor);

        // add lineset to chart
        mLineChartView.addData(lineSet);

        mLineChartView.setBorderSpacing(Tools.fromDpToPx(0));
        mLineChartView.setXLabels(AxisController.LabelPosition.NONE);
        mLineChartView.setYLabels(AxisController.LabelPosition.NONE);
        mLineChartView.setXAxis(false);
        mLineChartView.setYAxis(false);
        // The axis range comes from the helper's fixed limits, not from this row's data, so the
        // vertical scale is the same whatever values the row holds.
        mLineChartView.setAxisBorderValues(SmoothingGraphHelper.LOWER_LIMIT, SmoothingGraphHelper.UPPER_LIMIT);
        mLineChartView.show();

        // request a redraw of the container
        mChartContainer.invalidate();
    }

    private int getDotColor(final Context context) {
        if (mIsBlue) {
            return ContextCompat.getColor(context, R.color.vitals_chart_dot_blue);
        } else {
            return ContextCompat.getColor(context, R.color.vitals_chart_dot_red);
        }
    }

    private int getFillColor(final Context context) {
        if (mIsBlue) {
            return ContextCompat.getColor(context, R.color.vitals_chart_fill_blue);
        } else {
            return ContextCompat.getColor(context, R.color.vitals_chart_fill_red);
        }
    }

    /**
     * Inflates one day-background view per column into leftPane; each call adds more views, so
     * calling it twice doubles them.
     */
    private static void addBackgroundDivider(final LinearLayout leftPane, final int numberOfColumns,
                                             Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < numberOfColumns; i++) {
            leftPane.addView(inflater.inflate(R.layout.vitals_chart_background_day_item, leftPane, false));
        }
    }

    /**
     * Turns each column's entries into three chart slots and a label. Columns that are null, empty
     * or have no values get three nulls and no label. A single usable reading goes in the middle
     * slot. When both of the first two entries are present, the second goes in the first slot and
     * the first in the third, and the label is the average of the whole list. unitValue is null
     * only for a null unit, which bind never passes; the entry's own unit is the fallback.
     */
    private void processData(int numberOfColumns, List<List<Entry>> entriesMultiple, UNITS unit) {
        String unitValue = unit != null ? unit.getValue() : null;
        mValues = new String[numberOfColumns];
        mIsAverage = new boolean[numberOfColumns];
        mPreparedEntries = new ArrayList<>();
        for(int i = 0; i < numberOfColumns; i++) {
            // entriesMultiple must hold at least numberOfColumns lists, or get(i) throws.
            final List<Entry> entryForColumn = entriesMultiple.get(i);
            if (entryForColumn == null || entryForColumn.isEmpty() || !SmoothingGraphHelper.hasValues(entryForColumn)) {
                mPreparedEntries.add(null);
                mPreparedEntries.add(null);
                mPreparedEntries.add(null);

                mValues[i] = null;
                mIsAverage[i] = false;
            } else {
                Entry entry = entryForColumn.get(0);
                if (entryForColumn.size() == 1) {
                    mPreparedEntries.add(null);
                    mPreparedEntries.add(entry);
                    mPreparedEntries.add(null);

                    // The reading is shown in the target unit, falling back to its own unit.
                    mValues[i] = SmoothingGraphHelper.convertInString(entry, unitValue == null ? entry.getUnit() : unitValue);
                    mIsAverage[i] = false;
                } else {
                    Entry entry2 = entryForColumn.get(1);
                    // With a missing first or second entry, a present first entry is shown as a
                    // single reading; otherwise the column is treated as empty.
                    if (entry == null || entry2 == null) {
                        if (entry != null) {
                            mPreparedEntries.add(null);
                            mPreparedEntries.add(entry);
                            mPreparedEntries.add(null);

                            mValues[i] = SmoothingGraphHelper.convertInString(entry, unitValue == null ? entry.getUnit() : unitValue);
                            mIsAverage[i] = false;
                        } else {
                            mPreparedEntries.add(null);
                            mPreparedEntries.add(null);
                            mPreparedEntries.add(null);

                            mValues[i] = null;
                            mIsAverage[i] = false;
                        }
                    } else {
                        // For entries [A, B] the slots become B, null, A, which places two dots at
                        // the column's outer slots.
                        mPreparedEntries.add(entry2);
                        mPreparedEntries.add(null);
                        mPreparedEntries.add(entry);

                        // The average covers every entry in the column, not just the two placed on
                        // the chart. It is converted from the first entry's unit to the target
                        // unit.
                        double averageValue = StorylinesHelper.getAverageValue(entryForColumn);
                        mValues[i] = HSAPIUnitTools.convertInString(entry.getUnit(),
                                unitValue == null ? entry.getUnit() : unitValue, averageValue);
                        mIsAverage[i] = true;
                    }
                }
            }
        }
    }
}
