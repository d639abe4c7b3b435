/*
 * Downloads a URL with HttpURLConnection, optionally sending an Authorization header, then reads
 * the whole body as UTF-8 text and parses it into a JSONObject. The stream, raw text and result
 * pass through static fields shared by all instances. The method returns null when the request,
 * the read or the parse fails, after logging the error.
 */
package app.remote;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher {

    static InputStream stream = null;
    static JSONObject json = null;
    static String rawJson = "";

    public JSONObject fetchJson(String targetUrl, String bearerToken) {

        // Reset first so that a failed call returns null instead of the previous call's object.
        json = null;
        try {

            HttpURLConnection conn = (HttpURLConnection)new URL(targetUrl).openConnection();

            // The token is sent verbatim, so callers must include any scheme prefix such as
            // "Bearer ".
            if (!TextUtils.isEmpty(bearerToken))
                conn.setRequestProperty("Authorization", bearerToken);

            stream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();

            // readLine drops line endings, so each line gets a newline appended. The buffer size
            // of 8 chars only affects how often the reader refills.
            for (String line = null; (line = reader.readLine()) != null;) {
                sb.append(line + "\n");
            }

            stream.close();
            rawJson = sb.toString();
            json = new JSONObject(rawJson);

        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }

}
