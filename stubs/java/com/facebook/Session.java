/*
 * Stand-in for the Facebook SDK's Session (a sign-in service; SDK 3.x is not served): a session
 * that holds no token and talks to no service, with only the members this app calls.
 */
package com.facebook;

import android.content.Context;

public class Session {
    private static Session activeSession;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** There is no token to clear. */
    public void closeAndClearTokenInformation() {
    }

    public void close() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }
}
