/*
 * Runs one GET on AsyncTask's worker thread; execute must be given the URL as its first argument,
 * since only urls[0] is read. AsyncTask passes the text returned by doInBackground to
 * onPostExecute on the main thread. That method forwards it with the callID given at construction,
 * so one listener can tell its requests apart.
 */
package com.renmevia.shangcheng;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one URL in the background and hands the body as a String to the listener, on the main
 * thread. A failed fetch hands "".
 */
public class AsyncFetch extends AsyncTask<String, Void, String> {
    private static final String TAG = "AsyncFetch";
    private String callID;
    private listener mListener;

    public interface listener {
        void onAsyncFetchDone(String callID, Object result);
    }

    public AsyncFetch(String callID, listener l) {
        this.callID = callID;
        this.mListener = l;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Each timeout is 10 000 ms, so a stalled connect or read throws and ends up in the
            // catch.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop. All bytes are gathered before
            // decoding, so a multi-byte UTF-8 character split across two buffers still decodes
            // whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, urls[0] + " " + e.toString());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mListener.onAsyncFetchDone(callID, result);
    }
}
