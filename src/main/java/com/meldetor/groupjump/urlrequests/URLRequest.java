/*
 * Runs one HTTP exchange on an AsyncTask: onPreExecute reports the start, doInBackground sends the
 * request and reads the reply, and onPostExecute reports success or failure to the callback on the
 * main thread. A subclass chooses GET or POST by what getBody returns, and sets the content type
 * through getContentType. The fields failed and failureReason carry the outcome from the
 * background step to onPostExecute, which AsyncTask runs after it.
 */
package com.meldetor.groupjump.urlrequests;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request. doInBackground answers the reply body as a String; subclasses call it and
 * parse the body. A refused request (an error status or no connection) reaches the callback's
 * onRequestFailure: an upload with UPLOAD_ERROR, any other with Boolean false and the server's
 * reason when it gave one, else with CONNECTION_ERROR. The network manager side that the
 * constructor takes is not kept: the managers send their requests without one.
 */
public class URLRequest extends AsyncTask<Void, Void, Object> {

    public enum URLRequestStatus {
        CONNECTION_ERROR,
        UPLOAD_ERROR
    }

    protected final URLRequestCallback callback;
    protected final String url;
    /** What a failure reports when the server gave no reason. */
    protected URLRequestStatus failureStatus = URLRequestStatus.CONNECTION_ERROR;
    private boolean failed;
    private String failureReason;

    public URLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
        this.callback = callback;
        this.url = url;
    }

    /** Runs the request beside the others that are under way. */
    public URLRequest start() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
        return this;
    }

    /** The body to post, or null for a GET; a body that cannot be read fails the request. */
    protected byte[] getBody() throws IOException {
        return null;
    }

    protected String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    protected void onPreExecute() {
        // The start stage receives no info, the URL as its message, and this request.
        if (callback != null) callback.onRequestStart(null, url, this);
    }

    @Override
    protected Object doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            byte[] body = getBody();
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", getContentType());
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // Statuses from 400 up are read from the error stream so that their body can still
            // supply a reason; when getErrorStream gives null, the reply is treated as empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : read(in);
            if (status >= 400) {
                failed = true;
                failureReason = reasonOf(reply);
                return null;
            }
            return reply;
        } catch (IOException e) {
            failed = true;
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    private static String reasonOf(String reply) {
        try {
            // Only a JSON object whose "error" member is a string yields a reason: {"error":"x"}
            // gives "x". An empty reply parses to null, and a number or an object under "error"
            // gives no reason.
            Object object = new Gson().fromJson(reply, Object.class);
            if (object != null && object.getClass() == StringMap.class) {
                Object error = ((StringMap<?>) object).get("error");
                if (error != null && error.getClass() == String.class) return (String) error;
            }
        } catch (RuntimeException e) {
            // not JSON: no reason to show
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback == null) return;
        if (failed) {
            // When failureStatus is UPLOAD_ERROR it is reported on every failure, even if the
            // server gave a reason, and that reason still goes along as the message. Otherwise, a
            // 401 with {"error":"x"} reports Boolean.FALSE and "x", and a lost connection reports
            // CONNECTION_ERROR and null.
            boolean upload = failureStatus == URLRequestStatus.UPLOAD_ERROR;
            callback.onRequestFailure(upload || failureReason == null ? failureStatus : Boolean.FALSE, failureReason);
        } else {
            callback.onRequestSuccess(result, url);
        }
    }
}
