/*
 * Holds a medication container's time value and its reminders keyed by objective id, so
 * MedicationCardContainer can look up the reminder for each card. Adding a reminder for an
 * objective id that is already present replaces the earlier one.
 */
package com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.Medication;

import com.galrelin.healthstorylines.netcancer.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.netcancer.Ui.Cards.ScrollableCardLayout.CardContainerItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This Class is the medication reminders container item class.
 * It holds the medication time and the reminders, keyed by objective id.
 */
public class MedicationCardContainerItem extends CardContainerItem {

    /**
     * Stays 0 when the item is built with the no-argument constructor; MedicationCardContainer
     * reads -1 as no medication time.
     */
    private int mMedicationTime;
    private Map<Long, Reminder> mReminders;

    /**
     * Copies the time and re-keys each reminder into a new map; the Reminder objects themselves
     * are shared with the source item.
     */
    public MedicationCardContainerItem( MedicationCardContainerItem item) {

        super(item);
        mReminders = new HashMap<>();
        mMedicationTime = item.getMedicationTime();
        setCardContainerItemType(CardContainerItemType.Medication);

        for (Reminder reminder: item.getReminders()) {
            mReminders.put(reminder.getObjectiveId(), reminder);
        }
    }

    public MedicationCardContainerItem() {
        mReminders = new HashMap<>();
        setCardContainerItemType(CardContainerItemType.Medication);
    }

    public void setMedicationTime(int medicationTime) {
        mMedicationTime = medicationTime;
    }

    public int getMedicationTime() {
        return mMedicationTime;
    }

    public void addReminder(Reminder reminder) {
        mReminders.put(reminder.getObjectiveId(), reminder);
    }

    public int getReminderCount() {
        return mReminders.size();
    }

    /**
     * A live view of the map's values, in no set order.
     */
    public Collection<Reminder> getReminders() {
        return mReminders.values();
    }

    public Reminder getReminder(long objectiveId) {
       return  mReminders.get(objectiveId);
    }
}
