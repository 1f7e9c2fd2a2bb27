/*
 * Shows a single TextView row with a storyline title. newItem casts the inflated root straight to
 * TextView, so the layout's root must be one. bind copies the data item's title into it.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.TitleDataItem;

public class TitleItem extends BaseItem {

    private final TextView mTextView;

    public TitleItem(TextView view) {
        super(view);
        mTextView = view;
    }

    public static TitleItem newItem(LayoutInflater inflater, ViewGroup viewGroup) {
        final TextView headerContainer = (TextView) inflater.inflate(R.layout.storylines_name_header, viewGroup, false);
        TitleItem titleItem = new TitleItem(headerContainer);
        return titleItem;
    }

    /**
     * The title is set as given, so a null title clears the text.
     */
    public void bind(TitleDataItem titleDataItem) {
        String name = titleDataItem.getTitle();
        mTextView.setText(name);
    }
}
