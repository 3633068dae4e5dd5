/*
 * One process-wide enum instance maps names to notifications; register replaces any earlier
 * notification under the same name, pull answers null for an unknown one, and every method is
 * synchronized so threads can share it.
 */
package com.meldetor.groupjump.helpers;

import java.util.HashMap;

/**
 * Holds notifications by name until the screen they are meant for pulls and removes them.
 */
public enum NotificationCenter {
    INSTANCE;

    private final HashMap<String, Notification> notifications = new HashMap<String, Notification>();

    public synchronized void register(String name, Notification notification) {
        notifications.put(name, notification);
    }

    /** The notification under name, which stays until it is removed. */
    public synchronized Notification pull(String name) {
        return notifications.get(name);
    }

    public synchronized void remove(String name) {
        notifications.remove(name);
    }
}
