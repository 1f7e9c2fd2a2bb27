package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.Framework;

import android.os.Bundle;

import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentQuestJSON;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.HealthyMomentMoodFragment;

/**
 * NOTE: Mood version of a Healthy Moment, a single fragment with no sub content
 * to step through.
 * */
public class MoodHealthyMoment extends HealthyMoment {
	
	public static final String TAG = MoodHealthyMoment.class.getSimpleName();
	
	// the unique identifier for this type of Healthy Moment
    public static final String TYPE = "Moods";

	protected long mMoodObjectiveId;

	public MoodHealthyMoment(long id,
			HealthyMomentQuestJSON healthyMomentQuestJSON) {
		super(id, healthyMomentQuestJSON);
		// Requires at least one objective id, otherwise get(0) throws. Any extra ids are ignored.
		mMoodObjectiveId = healthyMomentQuestJSON.getObjective_ids().get(0);
		
		// populate the bundle for this fragment.
		Bundle args = new Bundle();
		// Literal key that HealthyMomentMoodFragment must read under this same name.
		args.putLong("ARGS_OBJECTIVE_ID", mMoodObjectiveId);
		mFragment = new HealthyMomentMoodFragment();
		mFragment.setArguments(args);
	}

	public static boolean canHandleType(String type) {
		boolean canHandleType = false;
		if (type.equals(TYPE)) {
			canHandleType = true;
		}
		return canHandleType;
	}
	
	@Override
	public String getTag() {
		return TAG;
	}
	
	/**
	 * A single screen, so there is nothing to step through.
	 */
	@Override
	public boolean hasNext() {
		return false;
	}
	
	@Override
	public boolean hasPrev() {
		return false;
	}
	
	@Override
	public void next() {
		// no-op	
	}

    @Override
    public void prev() {
        // no-op
    }

    @Override
	public int count() {
		// Always 1, so the factory always keeps a mood moment and takes 1 from the budget.
		return 1;
	}
	
}
