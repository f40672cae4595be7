/*
 * Callback through which TimeVerifier receives the server time, or the device time when the server
 * gives none.
 */
package com.eltenix.cheat.listener;

/**
 * Receives the server time in milliseconds.
 */
public interface OnServerTimeListener {
    void onServerTime(long time);
}
