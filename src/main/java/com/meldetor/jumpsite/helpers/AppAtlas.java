/*
 * Fixed app settings as enum constants, each holding one value read through getValue. Callers
 * convert the value themselves, as the push registration does with toString.
 */
package com.meldetor.jumpsite.helpers;

/**
 * The app's fixed settings.
 */
public enum AppAtlas {
    /** The premium company whose members use this app. */
    PREMIUM_ID("1"),
    /** The app's id with the Facebook sign-in service. */
    FB_APP_ID("100000000000000"),
    /** The sender id for push messages. */
    GCM_SENDER_ID("200000000000"),
    /** The app's server; the stub server on this machine (see README). */
    SERVER_URL("http://localhost:8765/");

    /**
     * Typed as Object, so every reader must cast or convert it.
     */
    private final Object value;

    AppAtlas(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
