/*
 * A string-keyed bag of values; a later addData with the same key replaces the earlier value, and
 * missing keys read as null.
 */
package com.meldetor.groupjump.helpers;

import java.util.HashMap;

/**
 * Named pieces of data that one screen hands to the next through NotificationCenter.
 */
public class Notification {
    private final HashMap<String, Object> data = new HashMap<String, Object>();

    public void addData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }
}
