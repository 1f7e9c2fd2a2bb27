/*
 * Builds shared pieces of dialog UI: dates reprinted from ISO 8601 text, lookup of an answer by
 * remote id, and a two-column grid of tappable responses. Responses are dealt alternately into a
 * left and a right ViewGroup, and each item is inflated with its response object as its tag, with
 * separators between items. setGridItemListener is then called on a grid to attach one click
 * listener to the items it holds. All methods are static and keep no state.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.netcancer.Sync.ISO8601Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DialogHelper {

    /**
     * Picks which separator layout getSeparator inflates, one for each grid column.
     */
    public enum SeparatorType {
        LEFT,
        RIGHT
    }

    public static String formatDate(String date, Context context) {
        return formatDate(date, context.getString(R.string.dialog_my_storylines_add_daily_vital_date_format));
    }

    /**
     * Parses the ISO 8601 text and reprints it with the given SimpleDateFormat pattern in the
     * default locale. A null date, a parse that yields null, or any exception from parsing or from
     * a bad pattern gives null, so callers must accept null.
     */
    public static String formatDate(String date, String format) {
        try {
            if (date != null) {
                Date dateTime = ISO8601Utils.parse(date);
                SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                if (dateTime != null) {
                    return dateFormat.format(dateTime);
                }
            }
        } catch (Exception exception) {
            // unparseable date: fall through and return null
        }
        return null;
    }

    /**
     * Linear search that returns the first answer whose remote id equals remoteID. Null entries
     * are skipped, and a null list or no match returns null.
     */
    public static Answer getMoodAnswer(long remoteID, List<Answer> answers) {
        if (answers == null) {
            return null;
        }

        for (Answer answer : answers) {
            if (answer != null && remoteID == answer.getRemote_id()) {
                return answer;
            }
        }

        return null;
    }

    public static void addGridResponseView(View container, Context context, Object[] responses, String[] responseStrings, int colorId) {
        if (container == null) {
            return;
        }

        ViewGroup leftGrid = (ViewGroup) container.findViewById(R.id.grid_left);
        ViewGroup rightGrid = (ViewGroup) container.findViewById(R.id.grid_right);

        if (leftGrid == null || rightGrid == null) {
            return;
        }

        // Items are paired with their labels by index, so arrays of different length add nothing
        // rather than mislabel items or run past the end of responseStrings.
        if (responses.length != responseStrings.length) {
            return;
        }

        initGrid(responses, responseStrings, leftGrid, rightGrid, context, colorId);
    }

    public static void initGrid(Object[] responses, String[] responseStrings, ViewGroup leftGrid, ViewGroup rightGrid, Context context, int colorId) {
        for (int i = 0; i < responses.length; i++) {
            // Even indices go left and odd ones go right, so the left column holds the extra item
            // when the count is odd. With four responses, 0 and 2 go left with one separator after
            // 0, and 1 and 3 go right with one separator after 1.
            if (i % 2 == 0) {
                leftGrid.addView(getGridItem(responseStrings[i], responses[i], leftGrid, context, colorId));
                if (i < responses.length - 2) {// do not add after last
                    leftGrid.addView(getSeparator(SeparatorType.LEFT, leftGrid, context));
                }
            } else {
                rightGrid.addView(getGridItem(responseStrings[i], responses[i], rightGrid, context, colorId));
                if (i != responses.length - 1) {// do not add separator after last item
                    rightGrid.addView(getSeparator(SeparatorType.RIGHT, rightGrid, context));
                }
            }
        }
    }

    /**
     * Inflates without attaching, so the caller decides where the separator is added; a null type
     * returns null.
     */
    public static View getSeparator(SeparatorType type, ViewGroup container, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        if (type == SeparatorType.LEFT) {
            view = inflater.inflate(R.layout.grid_left_separator, container, false);
        } else if (type == SeparatorType.RIGHT) {
            view = inflater.inflate(R.layout.grid_right_separator, container, false);
        }

        return view;
    }

    public static View getGridItem(String text, Object tag, ViewGroup container, Context context, int colorId) {
        View gridItem = LayoutInflater.from(context).inflate(R.layout.grid_text_item_layout, container, false);
        gridItem.setBackgroundResource(colorId);
        // The response object is kept on the view as its tag, so a click listener can tell which
        // response was chosen.
        gridItem.setTag(tag);

        if (gridItem instanceof TextView) {
            ((TextView) gridItem).setText(text);
        }

        return gridItem;
    }

    /**
     * Only direct children that are TextViews get the listener. Nested views and other children
     * are left alone, and a container that is not a ViewGroup is ignored.
     */
    public static void setGridItemListener(View container, View.OnClickListener listener) {
        if (!(container instanceof ViewGroup)) {
            return;
        }

        ViewGroup grid = (ViewGroup) container;
        int childCount = grid.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = grid.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(listener);
            }
        }
    }
}
