/*
 * Draws one row of daily symptom cells, one cell per column, and binds each cell to that day's
 * entries. newItem inflates a container and adds a day cell for each column. The constructor then
 * stores each cell's subviews as view tags keyed by their ids, so binding reads them with getTag
 * instead of searching the tree. bind hides every child of each cell. A day with entries then
 * shows one or two severity bars, a value and a detail button that opens SymptomDialog on the
 * entry list. An empty day shows an add button that opens the dialog in add mode.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.symptom.SymptomDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.SymptomDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.EntryComparator;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.StorylinesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SymptomItem extends BaseItem {

    private final Context mContext;
    /**
     * Index i is column i: bind pairs mDayViews[i] with entries.get(i).
     */
    private final ViewGroup[] mDayViews;
    private final int mNumberOfColumns;
    /**
     * Passed to getDate together with the column count and the column index to produce each cell's
     * date string.
     */
    private final int mRightMostOffSet;

    public SymptomItem(Context context, View view, ViewGroup[] viewGroups, int mNumberOfColumns, int mRightMostOffSet) {
        super(view);
        mContext = context;
        this.mNumberOfColumns = mNumberOfColumns;
        this.mRightMostOffSet = mRightMostOffSet;
        mDayViews = viewGroups;

        // Each tag key matches the id of the view it stores, and bind and the static helpers rely
        // on those keys when they call getTag.
        for (int i = 0, len = viewGroups.length; i < len; i++) {
            final ViewGroup dayView = viewGroups[i];
            dayView.setTag(R.id.storylines_symptoms_day_symptom, dayView.findViewById(R.id.storylines_symptoms_day_symptom));
            dayView.setTag(R.id.storylines_symptoms_day_add_new, dayView.findViewById(R.id.storylines_symptoms_day_add_new));
            dayView.setTag(R.id.detail_button, dayView.findViewById(R.id.detail_button));
            View singleBar = dayView.findViewById(R.id.oneBarContainer);
            dayView.setTag(R.id.oneBarContainer, singleBar);

            dayView.setTag(R.id.oneBarContainer, singleBar);
            View singleBarChild = singleBar.findViewById(R.id.firstBar);
            singleBar.setTag(R.id.firstBar, singleBarChild);
            // Both bar layouts keep their main and dark bar children in tags, which is what
            // setSymptomBarHeight reads.
            setBarTag(singleBarChild);

            // The two-bar container has firstBar and secondBar children, and each is tagged on the
            // container so setSymptomBar can reach them.
            View doubleBar = dayView.findViewById(R.id.twoBarContainer);
            dayView.setTag(R.id.twoBarContainer, doubleBar);

            View doubleBarFirstChild = doubleBar.findViewById(R.id.firstBar);
            doubleBar.setTag(R.id.firstBar, doubleBarFirstChild);
            setBarTag(doubleBarFirstChild);

            View doubleBarSecondChild = doubleBar.findViewById(R.id.secondBar);
            doubleBar.setTag(R.id.secondBar, doubleBarSecondChild);
            setBarTag(doubleBarSecondChild);

            dayView.setTag(R.id.storylines_symptoms_value, dayView.findViewById(R.id.storylines_symptoms_value));
        }
    }

    public static SymptomItem newItem(Context context, LayoutInflater inflater, ViewGroup viewGroup, int numberOfColumns, int rightMostOffSet) {
        View symptomContainer = inflater.inflate(R.layout.storylines_days_container, viewGroup, false);
        LinearLayout container = symptomContainer.findViewById(R.id.container);
        ViewGroup[] dayViews = new ViewGroup[numberOfColumns];
        // Cells are added to the container in index order, so column 0 is the first child.
        for (int i = 0; i < numberOfColumns; i++) {
            ViewGroup day = (ViewGroup) inflater.inflate(R.layout.storylines_symptom_day_container, container, false);
            container.addView(day);
            dayViews[i] = day;
        }
        SymptomItem item = new SymptomItem(context, symptomContainer, dayViews, numberOfColumns, rightMostOffSet);
        return item;
    }

    public void bind(SymptomDataItem dataItem) {
        final Objective symptomObjective = dataItem.getSymptomObjective();
        final String symptomName = dataItem.getSymptomName();
        List<List<Entry>> entries = dataItem.getEntries();
        // If any of the three values is null, nothing is reset or redrawn, and the cells keep
        // whatever an earlier bind left in them.
        boolean dataAvailable = (symptomObjective != null && symptomName != null && entries != null);

        if (dataAvailable) {
            for (int i = 0; i < mNumberOfColumns; i++) {
                ViewGroup dayView = mDayViews[i];
                // Every direct child is hidden first, so a recycled row shows only what this
                // branch makes visible again.
                resetViews(dayView);
                // entries must hold at least mNumberOfColumns lists, otherwise get(i) throws
                // IndexOutOfBoundsException.
                final List<Entry> entryList = entries.get(i);
                final String formattedDate = getDate(mRightMostOffSet, mNumberOfColumns, i);
                // A null or empty list for a day falls to the add-new branch.
                if (entryList != null && !entryList.isEmpty()) {
                    View expandButton = (View) dayView.getTag(R.id.detail_button);
                    expandButton.setVisibility(View.VISIBLE);
                    // entryList and formattedDate are final per loop pass, so each listener opens
                    // the dialog for its own column's day.
                    expandButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String analyticsAction = mContext.getString(R.string.analytics_ms_date_detail_symptom);

                            SymptomDialog dialog = new SymptomDialog(mContext);
                            dialog.setContent(symptomObjective, symptomName, formattedDate, entryList);
                            dialog.showContent(SymptomDialog.SymptomDialogContentType.SYMPTOM_LIST);
                            dialog.show();
                        }
                    });

                    ViewGroup symptomValue = (ViewGroup) dayView.getTag(R.id.storylines_symptoms_day_symptom);
                    symptomValue.setVisibility(View.VISIBLE);
                    showSymptoms(dayView, entryList, mContext);
                    setDividerVisibility(mNumberOfColumns, i, symptomValue);
                } else {
                    View symptomAddNew = (View) dayView.getTag(R.id.storylines_symptoms_day_add_new);
                    symptomAddNew.setVisibility(View.VISIBLE);
                    symptomAddNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SymptomDialog dialog = new SymptomDialog(mContext);
                            dialog.setContent(symptomObjective, symptomName, formattedDate);
                            dialog.showContent(SymptomDialog.SymptomDialogContentType.ADD_SYMPTOM);
                            dialog.show();
                        }
                    });
                    setDividerVisibility(mNumberOfColumns, i, symptomAddNew);
                }
            }
        }
    }

    /**
     * Works on a copy, so sorting leaves the caller's list in its original order. With two or more
     * entries, the first two after EntryComparator sorting become the two bars, and the average of
     * all entries is shown with the highlighted style. A single entry draws one bar and shows its
     * own value plainly.
     */
    private static void showSymptoms(View dayView, List<Entry> entries, Context context) {
        List<Entry> sortedEntries = new ArrayList<>(entries);
        if (entries != null && !entries.isEmpty()) {
            if (entries.size() > 1) {
                Collections.sort(sortedEntries, new EntryComparator());
                setSymptomBar(dayView, sortedEntries.get(0), sortedEntries.get(1), context);
                setSymptomValue(dayView, StorylinesHelper.getAverageValue(entries), true, context);
            } else {
                Entry entry = entries.get(0);
                setSymptomBar(dayView, entry, null, context);
                setSymptomValue(dayView, entry.getValue(), false, context);
            }
        }
    }

    /**
     * Only one of the two bar containers is visible after this call. A null first entry returns
     * early and leaves both as resetViews left them.
     */
    private static void setSymptomBar(View view, Entry entry, Entry entry2, Context context) {
        View singleBar = (View) view.getTag(R.id.oneBarContainer);
        View doubleBar = (View) view.getTag(R.id.twoBarContainer);
        if (entry == null) {
            return;
        }
        if (entry2 == null) {
            doubleBar.setVisibility(View.GONE);
            singleBar.setVisibility(View.VISIBLE);
            setSymptomBarHeight((View) singleBar.getTag(R.id.firstBar), entry, context);
        } else {
            singleBar.setVisibility(View.GONE);
            doubleBar.setVisibility(View.VISIBLE);
            View firstChild = (View) doubleBar.getTag(R.id.firstBar);
            View secondChild = (View) doubleBar.getTag(R.id.secondBar);
            setSymptomBarHeight(firstChild, entry, context);
            setSymptomBarHeight(secondChild, entry2, context);
        }
    }

    private static void setSymptomValue(View view, double value, boolean show, Context context) {
        // Math.round rounds half up, so 4.5 shows as 5 and 4.4 shows as 4.
        long roundValue = Math.round(value);
        String format = context.getString(R.string.storylines_symptom_average_format);
        TextView symptomValue = (TextView) view.getTag(R.id.storylines_symptoms_value);
        String value1 = null;
        // When show is true, the rounded number is put into the format string and drawn on the
        // value background drawable. When false, the bare number is drawn on white.
        if (show) {
            symptomValue.setBackgroundResource(R.drawable.symptom_value_background);
            value1 = String.format(format, String.valueOf(roundValue));
        } else {
            symptomValue.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            value1 = String.valueOf(roundValue);
        }
        symptomValue.setText(value1);
    }

    /**
     * Bar height is value tenths of the dimension, so a value of 10 fills it. For example, a 100px
     * dimension and a value of 4 give 40px, with the cast truncating any fraction.
     */
    public static void setSymptomBarHeight(View view, Entry entry, Context context) {
        if (view == null || entry == null)
            return;
        view.setVisibility(View.VISIBLE);
        final View mainBar = (View) view.getTag(R.id.storylines_symptoms_main_bar);
        final View darkBar = (View) view.getTag(R.id.storylines_symptoms_dark_bar);

        float maxHeight = context.getResources().getDimension(R.dimen.storylines_symptom_bar_height);
        double value = entry.getValue();
        mainBar.getLayoutParams().height = (int) (maxHeight / 10.0 * value);
        // Colour bands: 3 or less is green, above 3 up to 6 is yellow, and above 6 is red. So 3.5
        // is yellow and 6.5 is red.
        if (value <= 3) {
            mainBar.setBackgroundResource(R.color.storylines_daily_symptoms_green);
            darkBar.setBackgroundResource(R.color.storylines_daily_symptoms_dark_green);
        } else if (value <= 6) {
            mainBar.setBackgroundResource(R.color.storylines_daily_symptoms_yellow);
            darkBar.setBackgroundResource(R.color.storylines_daily_symptoms_dark_yellow);

        } else {
            mainBar.setBackgroundResource(R.color.storylines_daily_symptoms_red);
            darkBar.setBackgroundResource(R.color.storylines_daily_symptoms_dark_red);
        }
    }

    /**
     * setSymptomBarHeight reads these two tags, so this must run on a bar view before that method
     * uses it.
     */
    public static void setBarTag(View parentView) {
        parentView.setTag(R.id.storylines_symptoms_main_bar, parentView.findViewById(R.id.storylines_symptoms_main_bar));
        parentView.setTag(R.id.storylines_symptoms_dark_bar, parentView.findViewById(R.id.storylines_symptoms_dark_bar));
    }

    /**
     * Hides only direct children and does nothing for a null group.
     */
    private void resetViews(ViewGroup viewGroup) {
        if (viewGroup != null) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                viewGroup.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
}
