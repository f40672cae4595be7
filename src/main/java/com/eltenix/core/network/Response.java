/*
 * Immutable status and body text of one request, as built by RequestTask and read by its
 * listeners.
 */
package com.eltenix.core.network;

/**
 * HTTP status and body text of one request. Status 0 with an empty body means it failed.
 */
public class Response {
    private final int status;
    private final String responseMessage;

    public Response(int status, String responseMessage) {
        this.status = status;
        this.responseMessage = responseMessage;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Never null when built by RequestTask, which uses an empty string on failure.
     */
    public String getResponseMessage() {
        return responseMessage;
    }
}
