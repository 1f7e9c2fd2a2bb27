/*
 * View holder for a colored section header: newItem inflates a TextView root, and bind sets the
 * data item's header name as the text and its color resource as the background.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.HeaderDataItem;

public class HeaderItem extends BaseItem {
	private final TextView mTextView;

	public HeaderItem(TextView view) {
		super(view);
		mTextView = view;
	}

	public static HeaderItem newItem(LayoutInflater inflater, ViewGroup parent) {
		TextView view = (TextView) inflater.inflate(R.layout.storylines_header, parent, false);
		return new HeaderItem(view);
	}

	public void bind(HeaderDataItem dataItem) {
		String headerName = dataItem.getHeaderName();
		int color = dataItem.getColorResource();
		mTextView.setText(headerName);
		// The value is passed as a resource id, not as a raw color int.
		mTextView.setBackgroundResource(color);
	}
}
