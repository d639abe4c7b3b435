/*
 * send() and sendSecure() open a connection to the URL and cast it to the plain or TLS type. Both
 * then share one post routine, which form-encodes the params, writes them, and reads back the
 * whole body. Each request waits at most 15 seconds to connect and 15 seconds between reads.
 */
package com.dm.Utils;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * A form-encoded POST of the params; send() and sendSecure() return the reply body, "" on failure.
 */
public class HttpRequest {

    private final String url;
    private final ContentValues params;

    public HttpRequest(String url, ContentValues params) {
        this.url = url;
        this.params = params;
    }

    public String send() {
        return post(false);
    }

    public String sendSecure() {
        return post(true);
    }

    private String post(boolean secure) {
        try {
            URLConnection opened = new URL(url).openConnection();
            return post(secure ? (HttpsURLConnection) opened : (HttpURLConnection) opened);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String post(HttpURLConnection connection) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs follow the key order of the ContentValues and are joined by '&'. For example, {a:
        // "x y", b: null} becomes "a=x+y&b=", because a null value is sent as empty.
        for (String key : params.keySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            Object value = params.get(key);
            body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
        }
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Any status outside 200–299, such as 404 or 500, returns "", the same as a thrown error,
        // so callers cannot tell the two apart.
        if (connection.getResponseCode() / 100 != 2) {
            return "";
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read reports end of stream; the bytes are decoded as
            // UTF-8 only after the whole body is read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            return reply.toString("UTF-8");
        } finally {
            // Runs whether decoding succeeds or throws.
            connection.disconnect();
        }
    }
}
