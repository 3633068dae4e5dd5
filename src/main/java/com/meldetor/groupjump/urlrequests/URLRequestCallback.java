/*
 * The stages come in order: onRequestStart before the request runs, then exactly one of success or
 * failure.
 */
package com.meldetor.groupjump.urlrequests;

/**
 * Receives the stages of a URLRequest on the main thread.
 */
public interface URLRequestCallback {
    public void onRequestStart(Object info, String message, URLRequest request);

    public void onRequestSuccess(Object info, String message);

    public void onRequestFailure(Object info, String message);
}
