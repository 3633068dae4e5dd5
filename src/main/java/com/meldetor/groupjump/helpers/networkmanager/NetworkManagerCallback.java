package com.meldetor.groupjump.helpers.networkmanager;

/**
 * The network manager side of a request, which every URLRequest takes beside its caller's
 * callback. The managers send their requests without one.
 */
public interface NetworkManagerCallback {
}
