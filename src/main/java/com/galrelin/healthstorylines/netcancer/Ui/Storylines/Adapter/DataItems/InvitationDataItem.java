/*
 * Invitation row holding an invitation type string and an Objective, both fixed at construction
 * and returned as-is by the getters.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Storylines.Adapter.DataItems;

import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;

/**
 * Contains the data that is required to create one row on the Storyline RecyclerView
 */

public class InvitationDataItem extends BaseDataItem {
    private final String mInvitationType;
    /**
     * Neither field is checked for null, so a null argument is stored and later returned by its
     * getter.
     */
    private final Objective mObjectiveAdd;

    public InvitationDataItem(String invitationType, Objective objectiveAdd) {
        this.mInvitationType = invitationType;
        this.mObjectiveAdd = objectiveAdd;
    }

    @Override
    public BaseItemType getBaseItemType() {
        return BaseItemType.invitation;
    }

    public String getInvitationType() {
        return mInvitationType;
    }

    public Objective getObjectiveAdd() {
        return mObjectiveAdd;
    }
}
