/*
 * Callback interface that RequestTask calls from onPostExecute with the result of its one request.
 */
package com.eltenix.core.network;

/**
 * Receives the Response of one sent Request, on the main thread.
 */
public interface OnRequestSend {
    void OnSend(Response response);
}
