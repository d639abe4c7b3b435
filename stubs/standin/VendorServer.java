/*
 * Stand-in for the servers the app talks to and that can't be had: the company's back end (the
 * base URL the licence answer stores), the update server and the licence server. It keeps what it
 * receives in memory, answers from it and prints each item it stores. The licence methods always
 * refuse. Run: java -cp target/classes standin.VendorServer <port> [latest version code]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorServer {

    public final List<JSONObject> attendance = new ArrayList<>();
    public final Map<String, Map<String, String>> parties = new LinkedHashMap<>();
    public final List<JSONObject> locations = new ArrayList<>();
    public final List<byte[]> exports = new ArrayList<>();
    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public int latestVersionCode;
    private final HttpServer server;

    public VendorServer(int port, int latestVersionCode) throws IOException {
        this.latestVersionCode = latestVersionCode;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        VendorServer server = new VendorServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 1);
        server.start();
        System.out.println("Stand-in server on port " + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = contentType.startsWith("application/x-www-form-urlencoded")
                ? parseQuery(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        form.putAll(parseQuery(exchange.getRequestURI().getRawQuery()));
        String reply;
        synchronized (this) {
            try {
                reply = answer(method, form, contentType, body);
            } catch (Exception e) {
                reply = "no";
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.equals("404") ? 404 : 200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private String answer(String method, Map<String, String> form, String contentType, byte[] body) throws Exception {
        switch (method) {
            case "InsertLocationDetails_Attendance2": {
                JSONArray steps = new JSONArray(form.get("Attendance"));
                boolean complete = steps.length() > 0;
                for (int i = 0; i < steps.length(); i++) {
                    JSONObject step = steps.getJSONObject(i);
                    for (String key : new String[]{"DeviceNo", "Lt", "Lg", "LType"}) {
                        complete &= !step.optString(key).isEmpty();
                    }
                }
                if (!complete) {
                    return "no";
                }
                for (int i = 0; i < steps.length(); i++) {
                    attendance.add(steps.getJSONObject(i));
                    System.out.println("Stored attendance step " + steps.getJSONObject(i));
                }
                return "yes";
            }
            case "JInsertFenceAddress_New1": {
                String code = form.get("PartyCode");
                if (parties.containsKey(code)) {
                    return new JSONObject().put("ResultMsg", "Party code " + code + " is already tagged").toString();
                }
                parties.put(code, form);
                System.out.println("Stored party " + form);
                return new JSONObject().put("ResultMsg", "Y").toString();
            }
            case "InsertLocationDetails": {
                JSONArray rows = new JSONArray(form.get("Location"));
                for (int i = 0; i < rows.length(); i++) {
                    locations.add(rows.getJSONObject(i));
                    System.out.println("Stored location " + rows.getJSONObject(i));
                }
                return "yes";
            }
            case "ExportUserLog_V6_0": {
                byte[] file = multipartFile(contentType, body);
                if (file == null || file.length == 0) {
                    return "No";
                }
                exports.add(file);
                System.out.println("Stored exported log of " + file.length + " bytes");
                return "Yes";
            }
            case "MobileApkUpdateCheck": {
                boolean newer = Integer.parseInt(form.get("versioncode")) < latestVersionCode;
                return new JSONArray().put(new JSONObject().put("newUpdate", newer ? "True" : "False")
                        .put("url", "http://updates.example/" + form.get("appName") + ".apk")).toString();
            }
            case "RegisterUser": {
                String email = form.get("Email");
                String value = users.containsKey(email) ? "N" : "Y";
                if (value.equals("Y")) {
                    users.put(email, form);
                    System.out.println("Stored user " + form.get("Name") + " <" + email + ">");
                }
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfGetValue><GetValue><Value>" + value
                        + "</Value></GetValue></ArrayOfGetValue>";
            }
            case "GetPersonDetailFromLicence":
                return "N";
            case "JGetDeviceIdDetailDecrypt":
                return new JSONObject().put("UrlMsg", "").toString();
            default:
                return "404";
        }
    }

    /**
     * The content of the multipart part named "file".
     */
    private static byte[] multipartFile(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(boundary)) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"file\"")) {
                String content = part.substring(start + 4, part.lastIndexOf("\r\n"));
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
