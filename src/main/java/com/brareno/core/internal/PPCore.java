/*
 * Holds the server's base URL, which init reads from the manifest meta-data, and sends the
 * push-open report. sendPushOpenCount builds the URL and runs a form-encoded POST on a PPTask
 * worker thread. It then hands the body or the error to an ApiCallbackAdapter on the main thread.
 * init must run before a request, since the URL is read from the field when the request is made.
 */
package com.brareno.core.internal;

import android.content.Context;

import com.brareno.base.exception.PPException;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.task.PPTaskCallback;
import com.brareno.ui.PPAppUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's link to its server.
 */
public class PPCore {

    private static final String KEY_SERVER_URL = "com.brareno.server_url";

    private static final PPCore instance = new PPCore();

    private String serverUrl;

    public static PPCore getInstance() {
        return instance;
    }

    /**
     * Reads the server's base URL from the app's manifest meta-data.
     */
    public void init(Context context) {
        serverUrl = PPAppUtil.getAppMetadata(context, KEY_SERVER_URL);
    }

    /**
     * The server's base URL; null until the SDK is set up with one.
     */
    public String getConfig() {
        return serverUrl;
    }

    /**
     * The signed-in user's token. Nothing in this part signs in, so it stays null.
     */
    public String getAccessToken() {
        return null;
    }

    /**
     * POSTs the send id to "<base URL>/push/open"; the response body goes to onSuccess.
     */
    public void sendPushOpenCount(final ApiCallbackAdapter<String> callback, String sendId) {
        // The URL is fixed here, on the calling thread, so a later init does not change a request
        // already made.
        final String url = serverUrl + "/push/open";
        new PPTask<String, String>(new PPTaskCallback()) {
            @Override
            protected String doWork(String sendId) throws IOException {
                // Encoding keeps "&" or "=" from breaking the form; for example, "a&b" is sent as
                // send_id=a%26b.
                return post(url, "send_id=" + URLEncoder.encode(sendId, "UTF-8"));
            }

            @Override
            protected void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            protected void onFail(PPException error) {
                // Gets the PPException from PPTask, including one that wraps the "HTTP <status>"
                // IOException thrown by post.
                callback.onError(error);
            }
        }.execute(sendId);
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Must be set before getOutputStream, or the connection sends no body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit. 200 and 204 give 2 and pass; 301 gives 3
            // and 404 gives 4, and both throw.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Copies 1024-byte chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, n);
                }
                return response.toString("UTF-8");
            }
        } finally {
            // Runs after the return and after any exception, so the connection is released either
            // way.
            connection.disconnect();
        }
    }
}
