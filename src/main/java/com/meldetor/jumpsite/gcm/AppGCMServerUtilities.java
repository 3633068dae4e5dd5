/*
 * Registers this device for push messages at most once, through GCMRegistrar. It uses the sender
 * id from AppAtlas and only acts when the notification flag held by AppNetworkManager is on.
 */
package com.meldetor.jumpsite.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

/**
 * Push registration of this device.
 */
public enum AppGCMServerUtilities {
    INSTANCE;

    /** Registers the device for push when notifications are on and it has no registration yet. */
    public void handleGCMRegistration(Context context) {
        // An empty registration id means none is stored yet, so a device that is already
        // registered is not registered again.
        if (AppNetworkManager.INSTANCE.isNotificationEnabled()
                && TextUtils.isEmpty(GCMRegistrar.getRegistrationId(context))) {
            GCMRegistrar.register(context, AppAtlas.GCM_SENDER_ID.getValue().toString());
        }
    }
}
