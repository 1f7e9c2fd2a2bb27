/*
 * Listener interface notified with an integer id when work finishes.
 */
package com.galrelin.healthstorylines.netcancer.Sync.Notification.NotificationAlarms;

public interface CallBack {
    public void complete(int id);
}
