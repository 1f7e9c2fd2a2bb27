/*
 * Renders a tappable row inviting the user to add an objective. newItem inflates the layout and
 * looks up the title and subtitle views once. bind fills both views from string templates
 * formatted with the invitation type. It also sets a click listener on the whole row that passes
 * the data item's objective to StorylinesAdapterHelper.launchAddObjectiveActivity.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems.InvitationDataItem;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.StorylinesAdapterHelper;

public class InvitationItem extends BaseItem {
	private final Context mContext;
	private final View mRootContainer;
	private final TextView mInvitationTitle;
	private final TextView mInvitationSubTitle;

	public InvitationItem(Context context, View rootContainer, TextView invitationTitle, TextView invitationSubTitle) {
		super(rootContainer);
		mContext = context;
		mRootContainer = rootContainer;
		mInvitationTitle = invitationTitle;
		mInvitationSubTitle = invitationSubTitle;
	}

	public static InvitationItem newItem(Context context, LayoutInflater inflater, ViewGroup parent) {
		View rootContainer = inflater.inflate(R.layout.storylines_daily_invitation, parent, false);
		TextView mInvitationTitle = (TextView) rootContainer.findViewById(R.id.invitation_title);
		TextView mInvitationSubTitle = (TextView) rootContainer.findViewById(R.id.invitation_sub_title);
		return new InvitationItem(context, rootContainer, mInvitationTitle, mInvitationSubTitle);
	}

	public void bind(final InvitationDataItem invitationDataItem) {
		String titleText = mContext.getString(R.string.storylines_daily_invitation_title);
		String subTitleText = mContext.getString(R.string.storylines_daily_invitation_sub_title);

		// The invitation type must be non-null: it fills the title as given and the subtitle in
		// lower case (default locale), so a type of Mood yields Mood and mood.
		String invitationType = invitationDataItem.getInvitationType();
		titleText = String.format(titleText, invitationType);
		subTitleText = String.format(subTitleText, invitationType.toLowerCase());

		mInvitationTitle.setText(titleText);
		mInvitationSubTitle.setText(subTitleText);
		// A fresh listener is set on each bind, so a recycled row opens the objective of the item
		// it now shows.
		mRootContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StorylinesAdapterHelper.launchAddObjectiveActivity(invitationDataItem.getObjectiveAdd(), mContext);
			}
		});
	}
}
