/*
 * Sends one HTTP request on an AsyncTask. doInBackground checks the INTERNET permission through
 * SDKClient's context, builds the URL from the Request (which may sign it), writes a gzip body for
 * POST and reads the reply text. The Response then reaches the OnRequestSend listener on the main
 * thread. Every failure becomes Response(0, ""), so callers can tell failure only by status and
 * body. SDKClient must be initialized before execute, since its context is used.
 */
package com.eltenix.cheat.c;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.network.HttpMethod;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one Request off the main thread, then passes the Response to the listener in
 * onPostExecute.
 */
public class RequestTask extends AsyncTask<Request, Object, Response> {

    /**
     * With a null listener the request is still sent and its Response is dropped.
     */
    private OnRequestSend listener;

    public RequestTask(OnRequestSend listener) {
        this.listener = listener;
    }

    @Override
    protected Response doInBackground(Request[] params) {

        // Only the first request is used; any others are ignored.
        Request request = params[0];

        // Если у нас нет разрешение на использование интернета,
        if (PackageManager.PERMISSION_GRANTED != SDKClient.getInstance().getContext().checkCallingOrSelfPermission("android.permission.INTERNET")) {
            // Without the INTERNET permission it returns status 0 and an empty body, the same
            // result as a failed request.
            Log.e("ElteNixCheat", "Permission denied (missing INTERNET permission?)");
            return new Response(0,"");
        }
        // A null request gives the listener a null Response.
        return (request != null) ? send(request) : null;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        if (listener != null) {
            listener.OnSend(response);
        }
    }

    private Response send(Request request) {
        Response response;
        HttpURLConnection connection = null;

        try {
            // A signing error from getFullUrl or a bad address lands in the catch below; an unset
            // server address, for example, builds "null?f=..." and new URL throws for its missing
            // protocol.
            connection = (HttpURLConnection) new URL(request.getFullUrl()).openConnection();

            // A body is written only for POST with post data, and it is the zipped form.
            if (request.getHttpMethod() == HttpMethod.POST && request.getPostData() != null) {
                // Turning on output makes HttpURLConnection send the request as POST.
                connection.setDoOutput(true);

                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getZippedPostData());
                    out.flush();
                }
            }

            // Reading the input stream performs the request, so the status code read next is
            // already known.
            String responseText = readText(connection.getInputStream());
            return new Response(connection.getResponseCode(),
                    responseText);
        } catch (Exception e) {
            // Any exception gives status 0 and empty text. This includes an error status, because
            // getInputStream throws for those.
            response = new Response(0,"");
        } finally {
            if (connection != null) {
                // Runs on success and on failure, so the connection is released on every path.
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Reads until the stream ends, 32 KB at a time, and decodes with the platform default charset.
     */
    private static String readText(InputStream is) throws IOException {
        final int bufferSize = 1024 * 32; // 32kb
        byte[] buffer = new byte[bufferSize];
        int readed = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // read returns -1 at end of stream, which stops the loop; each chunk is appended as
        // received.
        while ((readed = is.read(buffer)) > 0) {
            baos.write(buffer, 0, readed);
        }
        is.close();
        return new String(baos.toByteArray());
    }
}
