package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.Framework;

import androidx.fragment.app.Fragment;

import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentQuestJSON;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.ResponseActivity;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.ResponseBuilder;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.ResponseFragment;

/**
 * Each moment owns one fragment. Subclasses must assign mFragment in their constructor, before
 * setReponseCallback is called.
 */
public abstract class HealthyMoment extends ResponseBuilder {

	protected ResponseFragment mFragment = null;
	protected long mId;

	public HealthyMoment(long id, HealthyMomentQuestJSON healthyMomentQuestJSON) {
		mId = id;
		// mQuestRemoteId is inherited from ResponseBuilder.
		mQuestRemoteId = healthyMomentQuestJSON.getQuest_id();
	}

	@Override
	public void setReponseCallback(ResponseActivity.ResponseCallback callback) {
		// Throws if the subclass left mFragment null.
		mFragment.setReponseCallback(callback);
	}

	/**
	 * NOTE: the abstract methods below must be implemented in all sub-classes as
	 * they are all Ui independent interactions for creating a set of healthy
	 * moments.
	 * */

	public Fragment getFragment() {
		return mFragment;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	/**
	 * @return Return whether there is a fragment to transition to after this
	 *         one.
	 * */
	public abstract boolean hasNext();

	/**
	 * @return Return whether there is a fragment to transition to before this
	 *         one.
	 * */
	public abstract boolean hasPrev();

	/**
	 * @return Return a transaction tag that can be used to segment the set of
	 *         transactions by their type.
	 * */
	public abstract String getTag();

	/**
	 * Moves us along in this Healthy Moment Fragment's data-set, if it has
	 * multiline sub content it will flow through it before transitioning to
	 * another. Note: that we can't serialize the correct state of these
	 * Healthy Moments so we can't do a proper 'back' in single line mode, we
	 * only get granularity between fragments
	 * */
	public abstract void next();

	/**
	 * @see next()
	 * */
	public abstract void prev();

	/**
	 * @return should return the number of answers to be reported to the server
	 *         for this Healthy moment
	 * */
	public abstract int count();

}
