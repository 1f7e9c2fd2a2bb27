package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.Framework;

import android.content.Context;

import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentQuestJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentQuestJSONList;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.ResponseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * NOTE: Builds particular Healthy Moment types from the JSON.
 * */
public class HealthyMomentFactory {

	/**
	 * Reset on every build; this is the sum of count() over the moments kept.
	 */
	public int mNumObjectives = 0;
	/**
	 * Not cleared between builds, so ids from earlier calls accumulate.
	 */
	private ArrayList<String> mQuestIds = new ArrayList<String>();

	public List<HealthyMoment> buildHealthyMomentWorkflow(Context context, HealthyMomentJSON healthyMomentJSON, ResponseActivity.ResponseCallback responseCallback) {

		List<HealthyMoment> healthyMoments;
		int maxRemaining;

		mNumObjectives = 0;

		// get a HealthyMoments unique ID.
		long healthyMomentID = healthyMomentJSON.getId();

		// get the JSON array of healthy moment quests from the Healthy Moment.
		HealthyMomentQuestJSONList healthyMomentQuests = healthyMomentJSON.getHealthy_moments_quests();

		// Objective budget for the whole workflow. Each kept moment subtracts its count().
		maxRemaining = healthyMomentJSON.max_objectives;

		// build a new list to add healthy moment containers in
		healthyMoments = new ArrayList<HealthyMoment>();

		// create a WorkFlowScreen Container for each quest.
		for (HealthyMomentQuestJSON healthyMomentQuestJSON : healthyMomentQuests) {

			// don't process any more quests if we are out of max objectives
			if (maxRemaining <= 0) {
				// Checked only before each quest. Mood and medication counts are not capped, so
				// the budget can go negative after the last quest taken.
				break;
			}

			mQuestIds.add(String.valueOf(healthyMomentQuestJSON.getQuest_id()));

			HealthyMoment healthyMomentContainer = null;

			// the type is dictated in a particular format...
			String type = healthyMomentQuestJSON.getType();

			// Healthy Moment container for this type of moment.
			if (MoodHealthyMoment.canHandleType(type)) {
				healthyMomentContainer = new MoodHealthyMoment(healthyMomentID, healthyMomentQuestJSON);
			} else if (MedicationHealthyMoment.canHandleType(type)) {
				healthyMomentContainer = new MedicationHealthyMoment(context, healthyMomentID, healthyMomentQuestJSON);
			} else if (SymptomHealthyMoment.canHandleType(type)) {
				// Only symptom moments receive the remaining budget.
				healthyMomentContainer = new SymptomHealthyMoment(context, healthyMomentID, healthyMomentQuestJSON, maxRemaining);
			}
			
			// Unknown types and moments with zero answers are dropped and get no callback.
			if (healthyMomentContainer != null && healthyMomentContainer.count() != 0) {
				maxRemaining -= healthyMomentContainer.count();
				mNumObjectives += healthyMomentContainer.count();
				// setup the callback for the fragment to use and add the
				// container to the workflow.
				healthyMomentContainer.setReponseCallback(responseCallback);
				healthyMoments.add(healthyMomentContainer);
			}
		}

		return healthyMoments;
	}

}
