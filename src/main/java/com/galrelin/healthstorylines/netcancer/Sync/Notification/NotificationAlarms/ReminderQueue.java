package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

import android.content.Context;
import android.content.Intent;

import com.galrelin.healthstorylines.netcancer.MainApplication;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Small class that supports queueing of reminders that would cause modal dialogs to appear.
 * <p/>
 * Only one modal dialog is shown at a time; further reminders wait in the queue until the
 * active dialog is dismissed.
 * <p/>
 * Behavior of reminders queued to the class are: Only the most recent of a duplicate reminderId is shown.
 * This is done by overriding equals to check for reminderId equality.
 */
public class ReminderQueue {

	/**
	 * Singleton instance.
	 */
	private static ReminderQueue instance;

	/**
	 * Dialog presently shown state.
	 */
	private boolean mModalDialogActive = false;

	/**
	 * Queue of dialog reminders.
	 */
	private final LinkedList<ReminderQueueItem> queue = new LinkedList<ReminderQueueItem>();

	/**
	 * Private access.
	 */
	private ReminderQueue() { }

	/**
	 * Get the singleton instance.
	 */
	public static ReminderQueue getInstance() {
		if (instance == null) {
			instance = new ReminderQueue();
		}

		return instance;
	}

	/**
	 * Add a reminder to the queue.
	 * @param reminderId
	 */
	public void queue(long reminderId, String type, Intent intent) {

		// Equality is by reminderId only, so an item with the same id replaces the waiting one
		// even if its type or intent differs. The new item goes to the end of the queue.
		ReminderQueueItem item = new ReminderQueueItem(reminderId, type, intent);

		//Don't add this item more than once, remove previous instance and queue this one at the end.
		//Only the most recent version might have new information for the dialog.
		if (queue.contains(item))
			queue.remove(item);

		queue.addLast(item);
	}

	/**
	 * Open the next dialog if not already open.
	 */
	public void showIfNotAlreadyOpen(Context context) {
		// While a dialog is active, items wait until modalDialogDismissed.
		if (!mModalDialogActive) {
			pop(context);
		}
	}

	/**
	 * Check if there are reminders already in the queue waiting to be opened.
	 * @return
	 */
	public boolean hasNext() {
		return (!queue.isEmpty());
	}


	/**
	 * Remove and show the first item on the queue if the queue has any require actions.
	 *
	 * @param context for opening dialog
	 * @return reminder object being shown if any, null otherwise.
	 */
	public ReminderQueueItem pop(Context context) {

		ReminderQueueItem item = null;
		// On an empty queue the active flag is left unchanged.
		if (hasNext()) {
			item = queue.getFirst();
			removeAndShow(context, item);
		}

		return item;
	}

	/**
	 * Remove and show an item out of the queue
	 *
	 * @param context for opening dialog
	 * @param reminderId if of reminder to pull out of the queue
	 * @return reminder object being shown if any, null otherwise.
	 */
	public ReminderQueueItem pop(Context context, long reminderId) {

		// Shows the item even if a dialog is already active.
		ReminderQueueItem item = remove(reminderId);


		if (item != null) {
			removeAndShow(context, item);
		}

		return item;
	}

	/**
	 * Remove an item from the queue.
	 * @param reminderId to match
	 * @return the item removed
	 */
	public ReminderQueueItem remove(long reminderId) {
		for (Iterator<ReminderQueueItem> iterator = queue.iterator(); iterator.hasNext();){
			ReminderQueueItem item = iterator.next();
			if (item.reminderId == reminderId) {
				iterator.remove();
				return item;
			}
		}

		return null;
	}

	/**
	 * Convenience method to avoid duplications
	 * @param context
	 * @param item
	 */
	private void removeAndShow(Context context, ReminderQueueItem item) {
		// After remove(reminderId) this is a no-op. Otherwise it removes the first item with the
		// same id.
		queue.remove(item);
		mModalDialogActive = true;
		context.startActivity(item.intent);
	}

	/**
	 * Remove and return the next reminder in the queue that at matches the filter criterial. This does not show the reminder automatically.
	 *
	 * @param typeFilter - specify type to filter for, null to ignore type.
	 * @return reminder object removed from the queue, null if none found.
	 */
	public ReminderQueueItem removeNext(String typeFilter) {

		boolean found = false;
		ReminderQueueItem item = null;

		for (Iterator<ReminderQueueItem> i = queue.iterator(); i.hasNext();) {
			item = i.next();

			// A null filter matches items of any type.
			found = (typeFilter == null || typeFilter.equals(item.type));

			if (found)
				break;
		}

		if (found) {
			// Removes the item found, since queue() keeps reminder ids unique.
			queue.remove(item);
		} else {
			item = null;
		}

		return item;
	}

	/**
	 * Call this when your modal dialog dismisses to remove it's state immediately and
	 * open another if there is one available.
	 */
	public void modalDialogDismissed() {

		// Cleared before pop so the next item can open. If no application instance exists, the
		// next item waits for another showIfNotAlreadyOpen.
		mModalDialogActive = false;

		MainApplication app = MainApplication.getInstance();
		if (app != null) {
			pop(app);
		}
	}

	/**
	 * Internal reminder queue item object used to keep track of what data is stored in the queue.
	 */
	public class ReminderQueueItem {

		public long reminderId;
		public String type;
		public Intent intent;

		private ReminderQueueItem(long reminderId, String type, Intent intent) {
			this.reminderId = reminderId;
			this.type = type;
			this.intent = intent;
		}

		@Override
		public boolean equals(Object item) {
			return (item instanceof ReminderQueueItem &&
					((ReminderQueueItem) item).reminderId == reminderId);
		}
	}

}
