/*
 * Builds and binds the header row of the other-medication section in the storylines list. newItem
 * inflates the header layout, finds the arrow image and the info icon, and passes them to the
 * constructor, so a holder is always built before bind uses those views. Each bind sets two click
 * handlers: tapping the whole row calls StorylinesAdapter.toggleOther(), and tapping the info icon
 * opens an OtherMedicationInfoDialog. bind also picks the arrow drawable from the visibility flag
 * the caller passes in.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.Dialog.OtherMedicationInfoDialog;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.OtherMedicationHeaderDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.StorylinesAdapter;

public class OtherMedicationHeaderItem extends BaseItem {

    private final Context mContext;
    private final View mView;
    private final ImageView mImageView;
    private final View mInfoIcon;

    public OtherMedicationHeaderItem(Context context, View view, ImageView imageView, View infoIcon) {
        super(view);
        mContext = context;
        mView = view;
        mImageView = imageView;
        mInfoIcon = infoIcon;
    }

    public static OtherMedicationHeaderItem newItem(Context context, LayoutInflater inflater, ViewGroup viewGroup) {
        final View otherMedicationHeaderContainer = inflater.inflate(R.layout.storylines_other_medication_header, viewGroup, false);
        ImageView imageView = otherMedicationHeaderContainer.findViewById(R.id.storylines_other_medication_triangle_down);
        View infoIcon = otherMedicationHeaderContainer.findViewById(R.id.infoIcon);
        OtherMedicationHeaderItem item = new OtherMedicationHeaderItem(context, otherMedicationHeaderContainer, imageView, infoIcon);
        return item;
    }

    public void bind(OtherMedicationHeaderDataItem dataItem, boolean isContainerVisible) {

        // A view holds only one click listener, so setting listeners on every bind replaces those
        // left by an earlier bind of a recycled row.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String analyticsAction = mContext.getString(R.string.analytics_ms_other_section);
                StorylinesAdapter.toggleOther();
            }
        });

        mInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap from the stored context, so no dialog state is
                // kept between taps.
                OtherMedicationInfoDialog dialog = new OtherMedicationInfoDialog(mContext);
                dialog.show();
            }
        });

        // The arrow reflects only the isContainerVisible flag: true shows the down triangle and
        // false shows the up triangle.
        if (isContainerVisible) {
            mImageView.setImageResource(R.drawable.storylines_other_medication_triangle_down);
        } else {
            mImageView.setImageResource(R.drawable.storylines_other_medication_triangle_up);
        }
    }

}
