/*
 * Binds the flat item list built by ProgressListView to a RecyclerView, with one holder type for
 * section headers and another for every row kind. Headers get their text and background color.
 * Rows get a time, text, icon, icon tint and an optional symptom value. Items are read by position
 * from the list given to the constructor.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Progress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.HSAPITools;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProgressListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProgressListView.ProgressListItem> mProgressListItems;
    private final Context mContext;

    /**
     * Holder type codes returned by getItemViewType and checked in onCreateViewHolder; the two
     * values only have to differ.
     */
    private final int LIST_HEADER = 1;
    private final int LIST_ROW = 2;

    public ProgressListViewAdapter(List<ProgressListView.ProgressListItem> progressListItems, Context context) {
        mProgressListItems = progressListItems;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Both header kinds share one holder type, and every other kind is a row.
        ProgressListView.ViewType viewType = mProgressListItems.get(position).mType;
        switch (viewType) {
            case MEDICATION_HEADER:
            case HEADER:
                return LIST_HEADER;
            default:
                return LIST_ROW;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than LIST_HEADER gets the row layout.
        if (viewType != LIST_HEADER) {
            return new ListItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_list_item, parent, false));
        } else {
            return new SectionHeaderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_list_section_header, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProgressListView.ProgressListItem listItem = mProgressListItems.get(position);
        String text = "";
        // symptomValue -1 means no symptom number is shown. icon and iconColor keep these defaults
        // for kinds that do not set them: mood rows keep iconColor -1, and symptom rows keep icon
        // 0.
        int symptomValue = -1;
        int icon = 0;
        int iconColor = -1;

        if (holder instanceof SectionHeaderItem) {
            SectionHeaderItem sectionHeaderItem = (SectionHeaderItem) holder;
            text = listItem.mText;

            if (listItem.mType == ProgressListView.ViewType.MEDICATION_HEADER) {
                // A reminder header reads mText, a space and the formatted time, while the
                // no-reminder header (-1) gets a space and the no_reminder string.
                if (listItem.mMedicationTime != -1) {
                    text += getMedicationTimeFormat(listItem.mMedicationTime);
                } else {
                    text += " " + mContext.getResources().getString(R.string.no_reminder);
                }
            }

            sectionHeaderItem.setName(text);
            sectionHeaderItem.setBackgroundColor(listItem.mHeaderBackgroundColor);
        } else if (holder instanceof ListItem) {
            ListItem listItemHolder = (ListItem) holder;

            switch (listItem.mType) {
                case MEDICATION:
                    // Any status other than TAKEN, including null, is shown as skipped, with the
                    // skip reason added when one is present.
                    if (listItem.mMedicationStatus == MedicationEntry.MedicationEntryStatus.TAKEN) {
                        text = listItem.mText;
                        icon = R.drawable.taken_icon;
                        iconColor = R.color.medication_taken;
                    } else {
                        text = getMedicationSkipReasonFormat(listItem.mText, listItem.mMedicationSkipReason);
                        icon = R.drawable.skipped_icon;
                        iconColor = R.color.medication_skip;
                    }
                    break;
                case SYMPTOM:
                    text = listItem.mText;
                    symptomValue = listItem.mSymptomValue;
                    break;
                case MOOD:
                    text = listItem.mText;
                    // Neutral is detected by comparing the lower-cased answer text with a
                    // lower-case string resource. A neutral answer gets its own icon whatever
                    // isPositive says.
                    if (listItem.mText.toLowerCase().equals(mContext.getString(R.string.mood_neutral_lower_case))) {
                        icon = R.drawable.neutral_circle;
                    } else {
                        icon = listItem.isPositive ? R.drawable.mood_positive_circle : R.drawable.mood_negative_circle;
                    }
                    break;
            }

            // Medication rows under a reminder have a null mTime and show an empty time.
            listItemHolder.setTime(listItem.mTime != null ?  listItem.mTime : "");
            listItemHolder.setText(text);
            listItemHolder.setIcon(icon);
            listItemHolder.setIconColorFilter(iconColor);

            if (symptomValue != -1) {
                listItemHolder.setSymptomValue(String.valueOf(symptomValue));
                // The tint comes from CardsHelper, based on the symptom value.
                listItemHolder.setSymptomColor(CardsHelper.getColor(symptomValue, 10, true, mContext));
            } else {
                listItemHolder.setSymptomValue("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mProgressListItems.size();
    }

    /**
     * Converts the stored integer to its decimal string for HSAPITools.parseTime and copies only
     * the hour and minute onto the current date. It then formats that date with the
     * card_time_format pattern in the default locale. The result starts with a space so it can be
     * appended straight to the header text.
     */
    private String getMedicationTimeFormat(int timeValue) {
        DateTime medicationTime = HSAPITools.parseTime(String.valueOf(timeValue));
        Date date = new Date();

        date.setHours(medicationTime.getHour());
        date.setMinutes(medicationTime.getMinute());

        String timeFormat = mContext.getResources().getString(R.string.card_time_format);
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat, Locale.getDefault());
        return " " + dateFormat.format(date);
    }

    /**
     * Without a skip reason, the row shows only the medication name; with one, both go into the
     * medication_status_format string.
     */
    private String getMedicationSkipReasonFormat(String medication, String skipReason) {
        if (skipReason != null) {
            return String.format(mContext.getResources().getString(R.string.medication_status_format), medication, skipReason);
        } else {
            return medication;
        }
    }

}
