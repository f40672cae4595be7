package com.eltenix.cheat.listener;

/**
 * Receives the server time in milliseconds.
 */
public interface a {
    void a(long time);
}
