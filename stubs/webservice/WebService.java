/*
 * Answers the app's HTTP and HTTPS calls from an in-memory copy of data.json. start() reloads the
 * data on every call, but it opens the loopback proxy and sets the JVM proxy properties only the
 * first time. Each accepted connection runs on its own thread, which unwraps a CONNECT into TLS
 * and merges the query and form parameters. It then answers under a lock on the class, so
 * concurrent requests don't interleave their reads and writes of the data.
 */
package webservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DocDekho webservice (api.example, service.example) and the Play Store listing
 * (play.google.com), servers that can't be had here. It is an HTTP proxy on a loopback port, and
 * start() points the JVM's proxy settings at it, so the app's URLs stay as written; HTTPS comes
 * through CONNECT, answered with the key that the build made for these hosts (the trust store).
 * It keeps its data in memory, from data.json beside it; inserts and uploads change it.
 */
public class WebService {

    public static JSONObject data;
    private static final String[] VEHICLE = {"VehicleID", "VehicleNumber", "VehicleType", "RegistrationDate", "RCDate", "VehicleImage"};
    private static final String[] DOCS = {"RC", "Insurance", "DL", "PUC"};
    private static ServerSocket server;
    private static SSLContext tls;

    /** Loads the data afresh and, the first time, opens the proxy and points the proxy settings at it. */
    public static synchronized void start() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/webservice/data.json").toPath()), StandardCharsets.UTF_8));
        if (server != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", server.getInetAddress().getHostAddress());
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] request = line(in).split(" ");
            if (request[0].equals("CONNECT")) {
                headers(in);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true);
                ssl.setUseClientMode(false);
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                request = line(in).split(" ");
            }
            Map<String, String> headers = headers(in);
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            in.readNBytes(body, 0, body.length);
            URI uri = new URI(request[1]);
            Map<String, String> params = form(uri.getRawQuery());
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            synchronized (WebService.class) {
                answer(out, uri.getPath(), params);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void answer(OutputStream out, String path, Map<String, String> params) throws Exception {
        String call = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/webservice/DocImages/")) {
            String picture = data.getJSONObject("pictures").optString(call, null);
            if (picture == null) {
                reply(out, 404, "text/plain", "Not found");
            } else {
                reply(out, 200, URLConnection.guessContentTypeFromName(call), Base64.getDecoder().decode(picture));
            }
        } else if (path.equals("/store/apps/details")) {
            String version = data.getJSONObject("listing").optString(params.get("id"), null);
            if (version == null) {
                reply(out, 404, "text/html", "<html><body>Not found</body></html>");
                return;
            }
            StringBuilder html = new StringBuilder("<html><body>");
            // The listing page is a fixed skeleton: only the seventh htlgb div carries the version
            // from the data, and the other six hold a dash.
            for (int i = 0; i < 7; i++) {
                html.append("<div class=\"htlgb\">").append(i == 6 ? version : "-").append("</div>");
            }
            reply(out, 200, "text/html", html.append("</body></html>").toString());
        } else if (call.equals("SelectCustomerVehicle")) {
            JSONArray found = rows("vehicles", "CustomerID", params.get("CustomerID"));
            for (int i = 0; i < found.length(); i++) {
                found.put(i, new JSONObject(found.getJSONObject(i), VEHICLE));
            }
            json(out, found.length() > 0, found.length() > 0 ? "Vehicles found" : "No vehicle found", found);
        } else if (call.equals("SelectCustomerVehicleDocs")) {
            JSONObject v = vehicle(params.get("VehicleID"));
            json(out, v != null, v != null ? "Vehicle found" : "No vehicle found", v != null ? new JSONArray().put(v) : new JSONArray());
        } else if (call.equals("GetCustomerNotification")) {
            JSONArray found = rows("notifications", "CustomerId", params.get("CustomerId"));
            json(out, found.length() > 0, found.length() > 0 ? "Notifications found" : "No notification found", found);
        } else if (call.equals("InsertCustomerVehicle")) {
            String registration = date(params.get("RegistrationDate")), rc = date(params.get("RCDate"));
            if (!data.getJSONObject("customers").has(params.getOrDefault("CustomerID", ""))
                    || params.getOrDefault("VehicleNumber", "").isEmpty() || registration == null || rc == null) {
                json(out, false, "Please give the customer, the vehicle number and dates as MM/dd/yyyy", new JSONArray());
                return;
            }
            // A new vehicle's ID is the table's length plus one, so with three rows the next ID is
            // "4". Its document fields start empty until UploadVehicleDocs fills them.
            JSONObject v = new JSONObject().put("VehicleID", String.valueOf(data.getJSONArray("vehicles").length() + 1))
                    .put("CustomerID", params.get("CustomerID")).put("VehicleNumber", params.get("VehicleNumber"))
                    .put("VehicleType", params.getOrDefault("VehicleType", "")).put("VehicleWheels", params.getOrDefault("VehicleWheels", ""))
                    .put("RegistrationDate", registration).put("RCDate", rc).put("VehicleImage", "");
            for (String doc : DOCS) {
                v.put(doc + "Pic", "").put(doc + "Expire", "");
            }
            data.getJSONArray("vehicles").put(v);
            json(out, true, "Vehicle added", new JSONArray().put(v));
        } else if (call.equals("UploadVehicleDocs")) {
            JSONObject v = vehicle(params.get("VehicleID"));
            String expire = date(params.get("ExpireDate"));
            int type = params.getOrDefault("DocType", "").matches("[1-4]") ? Integer.parseInt(params.get("DocType")) : 0;
            byte[] image = Base64.getDecoder().decode(params.getOrDefault("Image", ""));
            if (v == null || type == 0 || expire == null || image.length == 0) {
                json(out, false, "Please give the vehicle, the document type, a picture and the expiry date as MM/dd/yyyy", new JSONArray());
                return;
            }
            String doc = DOCS[type - 1];
            JSONObject pictures = data.getJSONObject("pictures");
            String name = doc + "_" + v.getString("VehicleID") + "_" + (pictures.length() + 1) + ".jpg";
            pictures.put(name, Base64.getEncoder().encodeToString(image));
            v.put(doc + "Pic", name).put(doc + "Expire", expire);
            json(out, true, "Document uploaded", new JSONArray());
        } else {
            reply(out, 404, "text/plain", "Not found");
        }
    }

    /** The rows of a table of the data whose field holds the given value. */
    private static JSONArray rows(String table, String field, String value) throws JSONException {
        JSONArray all = data.getJSONArray(table), found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(field).equals(value)) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    private static JSONObject vehicle(String id) throws JSONException {
        return rows("vehicles", "VehicleID", id).optJSONObject(0);
    }

    /** A date given as MM/dd/yyyy, as the service keeps dates; null when it is none. */
    private static String date(String given) {
        SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        in.setLenient(false);
        try {
            // Dates are stored with a midnight time appended, so 03/15/2020 becomes 03/15/2020
            // 12:00:00 AM. Non-lenient parsing rejects 13/01/2020, and a missing value throws here
            // and so gives null.
            return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(in.parse(given));
        } catch (Exception e) {
            return null;
        }
    }

    private static void json(OutputStream out, boolean status, String message, JSONArray rows) throws Exception {
        JSONObject reply = new JSONObject().put("Status", status ? "True" : "False").put("Message", message).put("Data", rows);
        reply(out, 200, "application/json", reply.toString());
    }

    private static void reply(OutputStream out, int code, String type, String body) throws IOException {
        reply(out, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        return headers;
    }

    /** One line, read byte by byte so that nothing past it is taken from the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
