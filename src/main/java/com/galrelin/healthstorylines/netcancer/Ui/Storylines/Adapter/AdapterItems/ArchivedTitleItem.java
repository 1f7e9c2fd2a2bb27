/*
 * Builds a TitleItem from the name header layout for archived storylines and adds no binding of
 * its own.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;

public class ArchivedTitleItem extends TitleItem {
	public ArchivedTitleItem(TextView view) {
		super(view);
	}

	public static ArchivedTitleItem newItem(LayoutInflater inflater, ViewGroup parent) {
		// The layout's root must be a TextView for this cast to succeed.
		TextView view = (TextView) inflater.inflate(R.layout.storylines_name_header, parent, false);
		return new ArchivedTitleItem(view);
	}
}
