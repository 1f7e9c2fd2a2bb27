/*
 * Holds one TextView that shows an archived medication section header; newItem inflates it and
 * bind sets the header name as its text, with no background color, unlike HeaderItem.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.ArchivedMedicationHeaderDataItem;

public class ArchivedMedicationHeaderItem extends BaseItem {
	private final TextView mTextView;

	public ArchivedMedicationHeaderItem(TextView view) {
		super(view);
		mTextView = view;
	}

	public static ArchivedMedicationHeaderItem newItem(LayoutInflater inflater, ViewGroup parent) {
		// The cast needs the layout's root to be a TextView; attachToRoot is false, so the
		// RecyclerView adds the view itself later.
		TextView view = (TextView) inflater.inflate(R.layout.storylines_archived_medication_header, parent, false);
		return new ArchivedMedicationHeaderItem(view);
	}

	public void bind(ArchivedMedicationHeaderDataItem dataItem) {
		String headerName = dataItem.getHeaderName();
		mTextView.setText(headerName);
	}
}
