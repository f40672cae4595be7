/*
 * The three outcomes that TimeVerifier.getStatus passes to an OnTimeVerifyListener.
 */
package com.eltenix.cheat.consts;

/**
 * Result of the time check: Forward means the device clock is ahead of the server's, Rewind that
 * it is behind the server's or the saved time.
 */
public enum TimeStatus {
    Valid,
    Forward,
    Rewind
}
