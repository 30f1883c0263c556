/*
 * Opens HTTP connections with equal connect and read timeouts, without connecting; the caller
 * still has to connect or read.
 */
package com.vmware.socialcast.network;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public class HttpConnector {
    protected HttpURLConnection openConnection3(Uri uri) throws IOException {
        // The default timeout is 60 seconds, which is 60000 ms, for both connect and read.
        return openConnection2(uri, (int) TimeUnit.SECONDS.toMillis(60));
    }

    protected HttpURLConnection openConnection2(Uri uri, int timeoutMillis) throws IOException {
        String uriStringRep = uri.toString();
        URL url = new URL(uriStringRep);
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        // The cast throws ClassCastException for URLs whose connection is not an
        // HttpURLConnection, such as file: URLs.
        return (HttpURLConnection) connection;
    }
}
