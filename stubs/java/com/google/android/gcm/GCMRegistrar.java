/*
 * Stand-in for the GCM client library (the push service; not served): it registers nothing with any
 * service, but keeps a registration id for this device in preferences, so the app's code runs.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The device's registration id, or "" when it is not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        preferences(context).edit().putString(REGISTRATION_ID, UUID.randomUUID().toString()).commit();
    }

    public static void unregister(Context context) {
        preferences(context).edit().remove(REGISTRATION_ID).commit();
    }
}
