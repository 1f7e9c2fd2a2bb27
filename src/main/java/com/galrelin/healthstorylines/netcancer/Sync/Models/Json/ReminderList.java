/*
 * A concrete ArrayList of Reminder with no behavior of its own.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

import java.util.ArrayList;

public class ReminderList extends ArrayList<Reminder> {
}
