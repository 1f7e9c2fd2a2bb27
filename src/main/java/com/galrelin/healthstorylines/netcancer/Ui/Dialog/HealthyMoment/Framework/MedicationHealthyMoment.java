/*
 * Builds a medication healthy moment: it keeps the quest's objectives, among those read for the
 * medication objective string, that have no medication entry for today, then keeps only those that
 * have a reminder due today or no reminder at all. The resulting list backs one
 * HealthyMomentMedicationFragment, whose arguments carry the first medication. next and prev move
 * an index through the list and push the chosen medication into that same fragment rather than
 * replacing it. count reports the list size, and the factory drops the moment when that size is
 * zero.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.Framework;

import android.content.Context;
import android.os.Bundle;

import com.galrelin.healthstorylines.netcancer.R;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.netcancer.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.HealthyMomentQuestJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.LongListJSON;
import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ObjectiveDataHelper;
import com.galrelin.healthstorylines.netcancer.Ui.Dialog.HealthyMoment.HealthyMomentMedicationFragment;
import com.galrelin.healthstorylines.netcancer.Ui.Storylines.EntryDataHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * NOTE: Medication version of a Healthy Moment, steps through the medications
 * still to be taken today.
 * */
public class MedicationHealthyMoment extends HealthyMoment {

	public static final String TAG = MedicationHealthyMoment.class
			.getSimpleName();

	// the unique identifier for this type of Healthy Moment
	public static final String TYPE = "Medication";

	/**
	 * Filled in the order the objectives come back from the database; currentMedIndex starts at 0
	 * to match the first medication placed in the fragment arguments.
	 */
	protected List<MedicationObjective> mMedications;
	protected int currentMedIndex = 0;

	public MedicationHealthyMoment(Context context, long id, HealthyMomentQuestJSON healthyMomentQuestJSON) {
		super(id, healthyMomentQuestJSON);

		mMedications = new ArrayList<MedicationHealthyMoment.MedicationObjective>();
		LongListJSON objectives = healthyMomentQuestJSON.getObjective_ids();
		// A set gives quick membership checks in the filter below, and duplicate ids in the quest
		// collapse into one.
		Set<Long> objectivesWanted = new HashSet<Long>(objectives);

		StringBuilder selection = new StringBuilder();
		for (Long objectiveId : objectives) {
			selection.append(String.valueOf(objectiveId));
			selection.append(",");
		}
		// Drops the trailing comma; an empty list leaves nothing to drop.
		if (selection.length() > 0) {
			selection.deleteCharAt(selection.length() - 1);
		}

		Map<Long, Reminder> reminders = Reminders.readRemindersMapFromDisk(context);
		
		// using today will give us the answered entries we are looking for for Meds
		Map<Long, List<Entry>> entriesByObjective = EntryDataHelper.getEntriesByType(context,
				DateTime.today(TimeZone.getDefault()),
				1,
				0,
				"MedicationEntry");
		
		// Only objectives both named in the quest and without any medication entry for today
		// survive, so a medication answered earlier today is not asked again.
		List<Objective> medicationObjectives = ObjectiveDataHelper.getObjectivesFromDatabase(context,
				new String[] { context.getString(R.string.storylines_medication_objective) });

		List<Objective> objectivesToTake = new ArrayList<Objective>();
		for (Objective objective : medicationObjectives) {
			if (objectivesWanted.contains(objective.getRemote_id())) {
				if (!entriesByObjective.containsKey(objective.getRemote_id())) {
					objectivesToTake
							.add(objective);
				}
			}
		}
		
		// For verifying reminders
		Map<Long, List<Reminder>> objectiveIdsWithAnyReminder = new HashMap<Long, List<Reminder>>();
		// Groups every reminder by objective whether or not it runs today; this map is used only
		// to spot objectives that have no reminder at all.
		for (Reminder reminder : reminders.values()) {
			
			List<Reminder> objectiveReminders = objectiveIdsWithAnyReminder.get(reminder
					.getObjectiveId());
			if (objectiveReminders == null) {
				objectiveReminders = new ArrayList<Reminder>();
				objectiveIdsWithAnyReminder.put(reminder.getObjectiveId(), objectiveReminders);
			}
			objectiveReminders.add(reminder);
		}

		// For verifying reminders
		Map<Long, List<Reminder>> objectivesWithTodaysReminders = new HashMap<Long, List<Reminder>>();
		// Groups only the reminders that CardsHelper.isReminderForToday accepts, so each objective
		// here has at least one reminder for today.
		for (Reminder reminder : reminders.values()) {

			// sanity check to not display disabled or non run-able reminders
			if (CardsHelper.isReminderForToday(reminder)) {
				List<Reminder> objectiveReminders = objectivesWithTodaysReminders.get(reminder
						.getObjectiveId());
				if (objectiveReminders == null) {
					objectiveReminders = new ArrayList<Reminder>();
					objectivesWithTodaysReminders.put(reminder.getObjectiveId(), objectiveReminders);
				}
				objectiveReminders.add(reminder);
			}
		}

		// Three cases: with a reminder today the medication is kept, labelled with the earliest
		// time; with no reminder anywhere it is kept with a null time; with reminders but none
		// today it is left out.
		for (Objective objective : objectivesToTake) {
			String reminderTime = null;

			if (objectivesWithTodaysReminders.containsKey(objective.getRemote_id())) {
				List<Reminder> objectiveReminders = objectivesWithTodaysReminders.get(objective
						.getRemote_id());
				// Takes the smallest legacyGetTime value among today's reminders; for values 900,
				// 300 and 600 the result is 300.
				int reminderTimeMs = objectiveReminders.get(0).legacyGetTime();
				if (objectiveReminders.size() > 1) {
					for (int i = 1; i < objectiveReminders.size(); i++) {
						if (reminderTimeMs > objectiveReminders.get(i).legacyGetTime()) {
							reminderTimeMs = objectiveReminders.get(i).legacyGetTime();
						}
					}
				}
				reminderTime = CardsHelper.getReminderDateString(reminderTimeMs);
				mMedications.add(new MedicationObjective(objective.getDetail_name(), objective
						.getRemote_id(), reminderTime));
			} else if (objectiveIdsWithAnyReminder.get(objective.getRemote_id()) == null) {
				mMedications.add(new MedicationObjective(objective.getDetail_name(), objective
						.getRemote_id(), null));
			}
		}

		// The fragment is created even when the list is empty, but it gets arguments only when
		// there is a first medication to show.
		mFragment = new HealthyMomentMedicationFragment();

		if (mMedications.size() > 0) {
			// populate the bundle for the first fragment if we have meds to show.
			Bundle args = new Bundle();
			args.putString("HS_HEALTHY_MOMENT_INITIAL_MED",
					mMedications.get(0).medication);
			args.putLong("HS_HEALTHY_MOMENT_INITIAL_OBJECTIVE_ID",
					mMedications.get(0).id);
			args.putString("HS_HEALTHY_MOMENT_INITIAL_MED_REMINDER_TIME",
					mMedications.get(0).reminder_time);
			mFragment.setArguments(args);
		}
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

	@Override
	public boolean hasNext() {
		// With an empty list, size minus one is -1, so 0 < -1 is false and no next step is
		// offered.
		return currentMedIndex < (mMedications.size() - 1);
	}

	@Override
	public boolean hasPrev() {
		return currentMedIndex > 0;
	}

	@Override
	public void next() {
		// get the current fragment from our transition
		HealthyMomentMedicationFragment fragment = (HealthyMomentMedicationFragment) mFragment;
		// Same test as hasNext, so calling next on the last medication changes neither the index
		// nor the fragment.
		if (currentMedIndex < (mMedications.size() - 1)) {
			currentMedIndex++;
			// transition fragments meds...
			MedicationObjective med = mMedications.get(currentMedIndex);
			fragment.nextMedication(med.medication, med.id, med.reminder_time);
		}
	}

	@Override
	public void prev() {
		// get the current fragment from our transition
		HealthyMomentMedicationFragment fragment = (HealthyMomentMedicationFragment) mFragment;
		// Stops at index 0, so prev on the first medication does nothing.
		if (currentMedIndex > 0) {
			currentMedIndex--;
			// transition fragments meds...
			MedicationObjective med = mMedications.get(currentMedIndex);
			fragment.previousMedication(med.medication, med.id, med.reminder_time);
		}
	}

	@Override
	public int count() {
		// One answer is expected per listed medication.
		return mMedications.size();
	}

	/**
	 * Holds one step's display name, objective remote id and formatted reminder time, which is
	 * null when the objective has no reminders.
	 */
	private class MedicationObjective {

		public String medication;
		public long id;
		public String reminder_time;

		public MedicationObjective(String medication, long id, String reminder_time) {
			super();
			this.medication = medication;
			this.id = id;
			this.reminder_time = reminder_time;
		}
	}

}
