package com.dm.Utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dm.fft.R;

import java.io.File;
import java.io.FileWriter;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class AppUtils {

    /**
     * Base URL of the company's server. The licence answer replaces it; until then it points at
     * the default host.
     */
    public static String UPLOAD_URL_KEY = "http://vendor.example";

    /**
     * Shown when a call to the server fails.
     */
    public static String errorMessage = "Unable to reach the server. Please try again.";

    /**
     * Client for the licence calls; it accepts the server's certificate whoever signed it.
     */
    public static OkHttpClient createTrustAllClient() {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier((hostname, session) -> true)
                    .build();
        } catch (Exception e) {
            return new OkHttpClient();
        }
    }

    public static OkHttpClient getHttpClient() {
        return new OkHttpClient();
    }

    /**
     * The "URL" that the licence answer stored in APP_SESSION_DATA, "" when none is stored.
     */
    public static String getBaseUrl(Context context) {
        return context.getSharedPreferences("APP_SESSION_DATA", Context.MODE_PRIVATE).getString("URL", "");
    }

    public static void log(String message) {
        Log.d("FFT", message);
    }

    /**
     * Appends to <external storage>/<app_name>/GeneralLog/<dd-MM-yyyy>/log.txt.
     */
    public static void writeLog(Context context, String text) {
        appendLog(context, "GeneralLog", "log.txt", text);
    }

    /**
     * Appends text to <external storage>/<app_name>/<folder>/<dd-MM-yyyy>/<fileName>.
     */
    public static void appendLog(Context context, String folder, String fileName, String text) {
        String day = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/" + folder + "/" + day);
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, fileName), true)) {
            writer.write(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
