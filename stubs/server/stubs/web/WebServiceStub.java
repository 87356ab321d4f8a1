package stubs.web;

import app.config.AppInitializer;
import app.network.RetrofitProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the maker's web service, which can't be had here: an HTTP server on loopback, on a
 * port chosen at start, that does the work of the app.network.ApiService endpoints the app calls
 * (sign-in, batteries and the display list, the uploads and the queries that read them back,
 * trips, the park place, feedback, firmware versions and files, the FTP settings). Its data stays
 * in memory, per user, found by the session id (ssid) the app sends. Request bodies carry jdata,
 * RSA-encrypted with the app's publicKey resource; this stand-in holds the matching private key.
 * Replies take the app's HttpResponse shape. {@link #start()} starts it with the FTP stand-in and
 * points the app at them.
 */
public class WebServiceStub {
    /** PKCS#8 private key matching the publicKey string resource. */
    private static final String PRIVATE_KEY =
            "MIIEuwIBADANBgkqhkiG9w0BAQEFAASCBKUwggShAgEAAoIBAQD07aHXCY5tOeNTm/4c85RV7PUXNX+BxBkmD1X3v9It5bmt"
            + "Dtj7Ty6adSuR5LbeszV3CzB6KfFOJ8O8r6geGwNbeF4ccynL72T0QeFY5MAiUdvlfbXHOVqb1tgYGXmu3fJbVwlxdoWhv5u4"
            + "NslTaUiu0rna97sUYb/Am5VX3qto5AQtmrQ3ec4CPtj0WfjAUgKsXoDPdtOItz+uX4jnDk/pn7zSffp7dF6awoqkbjrwBksd"
            + "6GmenLgdNY/tETHwDEv0+Pll7MZJE4epU6UJ/VuLWz1/f4p6Fqx5kaTi28KU1vHpD4JPRhN1wJVUvA/9vwYwhkccgJ5gkqn7"
            + "vjs1jmZDAgMBAAECgf9yeij5YupgNqR2KsuQ96q14RTUV+f73I6CHfekGXBUjU/i68i5/CrppBVM6i1T1eVYoSck3olqkdyl"
            + "6BGiAJvCVjswX7cL33/3b0mLwuj2+iRhAZHrDAEcczDvw+TDVr5cfKptQFD6K0+TSlbiwyGh9xdJrVjg/KetGaiWS9WW6yW2"
            + "TK8uNFQO4Ala0kLP9jkxn2SA2GC4E5LsZDogGtxddp3EuTIBuCphMrObOJLmPc51Ns/fdtLc2Axf+U1Dne96lkPHxDSjBTRU"
            + "vKMqE7NXvVJlw5DNEV80m3A2IT1gtxYH1FzrxJ3gGRYrV4wyav4djcc/RYZV5KYk7S8lJDECgYEA/VV3Z5M4TCxPJfH5BhSi"
            + "/KII9xq1DU+pnjKo3kf31fV9v78B9iE/opzmzEcDLLdRsb8fA/IvSbEWMslUAVqSf/v7HeehUKzFo3ApC1k/YIBx56nhkEVa"
            + "nS6CweCDzdQ8RLfdHuynJo149tiRGJwbMxAfvbCj2hcJsFcFuuZD+5ECgYEA94GE82ax+hLjZnuQl57IC4zDCzSzYZxkJc2/"
            + "O1S6q/eNvojXhGUWAFN7ySbco8/FcHU1HJRiZT9T+NryywY4cale2STcz61EHBYSjrXhE+arBRAa+GvUS0XWIQgKTDV33Q1V"
            + "wNKqHk2HeWCBz3hs3JnCWfSE9YN6MkKiu5Go0pMCgYBJKJtY7+z8Ineg76YImYEQEAMiyTWr6GuFYf/eYU4zHbf43cJFQAjO"
            + "fx0vtPo3uaEAAb+FNjVtxJQyim2WDn/sMeqtEi1FzP8uWb+gpV9mEPHUAv0+2qh2Z+4e6yVlFXtqJObYfWMwAP8D2jrcrog0"
            + "UN25u/81hh2oLRlchg7v4QKBgQCWsXcfMyGdnq5xkT4h8nzd+2AtjHLDNZMMKU8LcrUNSvY0UeDWLS3OGQY/HLgtzKzroZEq"
            + "y3V1K6+WzsgQsMLhATxMfVMr5tSXPSEjXr2hfkoWFQ42voBNLEIJbnnGmK9YGWxisGD/fjjDv+yJQ0sUrVFVr7jcOqbFvyiR"
            + "h0gAnQKBgHLoqw/OpAcTWIF++is4F+GvE2CiaN5Ye9XwVG9QVACB9BYCwJsbJx87I6KIregk4rbrtPQT7TT8UgzwFW13nCMH"
            + "fq6XttjigYTQCphXYH0HrBDXLn8dG/3QuGLEN890g2OaTXV4W4w7lBUQFnA4SJwNnNGGh6gCRxcJfFLaznxV";

    /** The key and IV that AesStringCrypto decrypts the FTP settings with. */
    private static final String FTP_SETTINGS_KEY = "YOUR_SECRET_KEY";
    private static final String FTP_SETTINGS_IV = "YOUR_IV_16_BYTES";

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One part of a multipart form. */
    static final class Part {
        String name;
        String fileName;
        byte[] content;

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** One request as read off the wire. */
    static final class Call {
        String path;
        final Map<String, String> query = new HashMap<>();
        String ssid;
        JsonObject body = new JsonObject();
        /** The decrypted jdata. */
        JsonObject data = new JsonObject();
        final Map<String, List<Part>> parts = new HashMap<>();

        String query(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        String part(String name) {
            List<Part> list = parts.get(name);
            return list == null || list.isEmpty() ? "" : list.get(0).text();
        }

        ZoneOffset zone() {
            try {
                return ZoneOffset.ofHours(Integer.parseInt(query("localZone")));
            } catch (RuntimeException e) {
                return ZoneOffset.UTC;
            }
        }
    }

    private static WebServiceStub running;

    public final String baseUrl;
    public final FtpStub ftp;
    private final HttpServer server;
    private final PrivateKey privateKey;
    private final Accounts accounts = new Accounts();
    /** What the app reported about each device (SoCBody, firmware), by serial number. */
    private final Map<String, JsonObject> deviceInfo = new HashMap<>();
    /** Firmware on offer, as UpgradeBean. */
    private final List<JsonObject> firmware = new ArrayList<>();
    /** Files served under files/: park photos, trip maps, firmware, feedback photos. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Feedback received, with its form fields and the names of its photos. */
    final List<JsonObject> reports = new ArrayList<>();

    /**
     * Starts the web and FTP stand-ins once and points the app's base URLs and FTP port at them
     * (the AppInitializer settings, which RetrofitProvider and FtpUploader read); later calls
     * return the running one.
     */
    public static synchronized WebServiceStub start() {
        if (running == null) {
            try {
                running = new WebServiceStub(new FtpStub());
            } catch (Exception e) {
                throw new IllegalStateException("The service stand-ins did not start", e);
            }
            System.setProperty(AppInitializer.BASE_URL_PROPERTY, running.baseUrl);
            System.setProperty(AppInitializer.ALT_BASE_URL_PROPERTY, running.baseUrl);
            System.setProperty(AppInitializer.FTP_PORT_PROPERTY, String.valueOf(running.ftp.port));
            AppInitializer.getInstance().init(null);
            // Clients built before the start still hold the old roots.
            RetrofitProvider.mainRetrofit = null;
            RetrofitProvider.altRetrofit = null;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.ftp.stop();
            running = null;
        }
    }

    WebServiceStub(FtpStub ftp) throws Exception {
        this.ftp = ftp;
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "web-service-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The last mail the service sent to the address (the login code), or null.
     */
    public synchronized String mailTo(String email) {
        return accounts.mailbox.get(email.toLowerCase());
    }

    /**
     * Offers a firmware file for a product type (and firmware flag, or any when empty); the
     * version check hands it to devices with an older version. Returns its download URL.
     */
    public synchronized String publishFirmware(String ptype, String vflag, String version, String fileType,
                                               String log, byte[] content) {
        JsonObject bean = new JsonObject();
        int id = firmware.size() + 1;
        String name = "firmware/" + ptype + "-" + version + "." + fileType;
        files.put(name, content);
        bean.addProperty("id", id);
        bean.addProperty("ptype", ptype);
        bean.addProperty("vflag", vflag);
        bean.addProperty("vm", version);
        bean.addProperty("vname", ptype + " V" + version);
        bean.addProperty("vlog", log);
        bean.addProperty("fileType", fileType);
        bean.addProperty("force_update", false);
        bean.addProperty("url", baseUrl + "files/" + name);
        bean.addProperty("createTime", java.time.LocalDateTime.now().toString());
        bean.addProperty("updateTime", java.time.LocalDateTime.now().toString());
        firmware.add(bean);
        return baseUrl + "files/" + name;
    }

    /** Takes every firmware off offer (the stand-in outlives a test). */
    public synchronized void withdrawFirmware() {
        firmware.clear();
    }

    // ---- the wire ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] in = exchange.getRequestBody().readAllBytes();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(6));
                }
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", contentType(path));
                    send(exchange, file);
                }
                return;
            }
            if ("GET".equals(exchange.getRequestMethod()) && path.equals("webInterface/parkShare")) {
                String page;
                synchronized (this) {
                    page = parkSharePage(exchange.getRequestURI());
                }
                if (page == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    send(exchange, page.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            JsonObject reply;
            try {
                Call call = read(exchange, path, in);
                synchronized (this) {
                    reply = dispatch(call);
                }
            } catch (Fail f) {
                reply = reply(f.code, f.getMessage(), null);
            } catch (RuntimeException e) {
                reply = reply(400, "Bad request: " + e.getMessage(), null);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The page a shared park link (parkId=...) opens for anyone: where and when the car was parked,
     * and its photo; null when there is no such park place.
     */
    private String parkSharePage(java.net.URI uri) {
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String parkId = URLDecoder.decode(query.replaceFirst("^(.*&)?parkId=([^&]*).*$", "$2"), StandardCharsets.UTF_8);
        JsonObject park = accounts.park(parkId);
        if (park == null) {
            return null;
        }
        String photo = UserData.text(park, "parkImg");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Parked car</title></head><body>"
                + "<p>Parked at <a href=\"geo:" + UserData.text(park, "latitude") + "," + UserData.text(park, "longitude") + "\">"
                + UserData.text(park, "latitude") + ", " + UserData.text(park, "longitude") + "</a></p>"
                + "<p>" + java.time.Instant.ofEpochMilli(UserData.time(park, "parkTimestamp")) + "</p>"
                + (photo.isEmpty() ? "" : "<img src=\"" + photo + "\" alt=\"Parked car\">")
                + "</body></html>";
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        return path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    private Call read(HttpExchange exchange, String path, byte[] in) {
        Call call = new Call();
        call.path = path;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    call.query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        call.ssid = exchange.getRequestHeaders().getFirst("ssid");
        if (call.ssid == null || call.ssid.isEmpty()) {
            call.ssid = call.query.get("ssid");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/")) {
            readParts(call, in, contentType.substring(contentType.indexOf("boundary=") + 9));
        } else if (in.length > 0) {
            call.body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String jdata = UserData.text(call.body, "jdata");
            if (!jdata.isEmpty()) {
                call.data = JsonParser.parseString(decrypt(jdata)).getAsJsonObject();
            }
        }
        return call;
    }

    /**
     * RsaEncrypter encrypts the UTF-8 bytes in 245-byte pieces, each giving one 256-byte block;
     * the blocks are decrypted in turn and joined before decoding.
     */
    private String decrypt(String jdata) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(jdata);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < all.length; offset += 256) {
                out.write(cipher.doFinal(all, offset, Math.min(256, all.length - offset)));
            }
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(400, "jdata can't be read");
        }
    }

    private static void readParts(Call call, byte[] in, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(in, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < in.length && in[start] == '-' && in[start + 1] == '-') {
                break;
            }
            int next = indexOf(in, delimiter, start);
            int headersEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0) {
                break;
            }
            Part part = new Part();
            for (String header : new String(in, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    part.name = attribute(header, "name");
                    part.fileName = attribute(header, "filename");
                }
            }
            part.content = Arrays.copyOfRange(in, headersEnd + 4, next - 2);
            call.parts.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part);
            at = next;
        }
    }

    private static String attribute(String header, String name) {
        for (String item : header.split(";")) {
            String[] kv = item.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equalsIgnoreCase(name)) {
                return kv[1].replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    static JsonObject ok(JsonElement data) {
        return reply(200, "success", data);
    }

    // ---- the endpoints ----

    private JsonObject dispatch(Call call) {
        JsonObject data = call.data;
        long now = System.currentTimeMillis();
        switch (call.path) {
            case "v3/guest/login": {
                String imei = UserData.text(data, "imei");
                return ok(accounts.signIn("guest:" + (imei.isEmpty() ? UUID.randomUUID() : imei), "guest", "Guest", null));
            }
            case "v3/user/sendLoginAuthCodeMail": {
                String email = UserData.text(data, "email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Fail(400, "Invalid e-mail address");
                }
                accounts.mailCode(email, now);
                return ok(null);
            }
            case "v3/user/emailLogin": {
                String email = UserData.text(data, "email").trim();
                if (!accounts.useCode(email, UserData.text(data, "authCode"), now)) {
                    throw new Fail(400, "Wrong or expired code");
                }
                return ok(accounts.signIn("email:" + email.toLowerCase(), "email", email, null));
            }
            case "v3/login/signInThird": {
                String key = UserData.text(data, "userKey");
                String type = UserData.text(data, "grantType");
                if (key.isEmpty() || type.isEmpty()) {
                    throw new Fail(400, "Sign-in was not completed");
                }
                return ok(accounts.signIn(type + ":" + key, type, UserData.text(data, "name"), null));
            }
            case "v3/device/info/get": {
                JsonObject info = deviceInfo.get(UserData.mac(UserData.text(data, "serialNo")));
                if (info == null || UserData.text(info, "firmwareVersion").isEmpty()) {
                    return ok(null); // no version known yet: the app reads a null answer as too old
                }
                JsonObject version = new JsonObject();
                version.add("serialNo", info.get("serialNo"));
                version.add("firmwareVersion", info.get("firmwareVersion"));
                version.add("firmwareType", info.get("firmwareType"));
                return ok(version);
            }
            case "v3/device/info/upload":
                deviceInfo(UserData.text(data, "serialNo"), data);
                return ok(null);
            case "versionInterface":
                return versionCheck(call);
            case "deviceInterface":
                return deviceInterface(call);
            case "reportInterface":
                return report(call);
            default:
                return userCall(call, data);
        }
    }

    private void deviceInfo(String serialNo, JsonObject fields) {
        String serial = UserData.mac(serialNo);
        JsonObject info = deviceInfo.computeIfAbsent(serial, k -> new JsonObject());
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (!UserData.text(fields, e.getKey()).isEmpty()) {
                info.add(e.getKey(), e.getValue());
            }
        }
        info.addProperty("serialNo", serial);
    }

    /**
     * The endpoints that work on the signed-in user's data.
     */
    private JsonObject userCall(Call call, JsonObject data) {
        Accounts.User user = accounts.session(call.ssid);
        if (user == null) {
            throw new Fail(401, "Please sign in");
        }
        UserData userData = user.data;
        String mac = UserData.text(data, "mac");
        switch (call.path) {
            case "v3/device/listDevice":
                return ok(userData.listDevices());
            case "v3/device/listShow":
                return ok(userData.listShows());
            case "v3/device/getShow":
                return ok(userData.show(mac));
            case "v3/device/checkDevice":
                userData.checkDevice(mac);
                return ok(null);
            case "v3/device/add":
                userData.addDevice(data);
                deviceInfo(mac, data);
                return ok(null);
            case "v3/device/edit":
                userData.editDevice(data);
                return ok(null);
            case "v3/device/remove":
                userData.removeDevices(mac);
                return ok(null);
            case "v3/device/addShow": {
                int seq = (int) UserData.number(data, "seq");
                if (seq < 1) {
                    throw new Fail(400, "No display slot");
                }
                return ok(userData.addShow(mac, seq));
            }
            case "v3/device/removeShow":
                userData.removeShow(mac);
                return ok(null);
            case "v3/device/getAllData":
                return ok(userData.allData(mac, UserData.time(data, "startTimestamp"), UserData.time(data, "endTimestamp"), call.zone()));
            case "v3/device/uploadSync":
                userData.uploadSync(data, UserData.text(call.body, "chartData"), call.query("osType"));
                return ok(null);
            case "v3/charging/uploadTest":
                userData.uploadCharge(data);
                return ok(null);
            case "v3/charging/getNearTest":
                return ok(UserData.latest(userData.charges, mac));
            case "v3/cranking/uploadTest":
                userData.uploadCrank(data, UserData.text(call.body, "chartData"));
                return ok(null);
            case "v3/cranking/getNearTest":
                return ok(UserData.latest(userData.cranks, mac));
            case "v3/history/uploadHistory":
                userData.uploadHistory(data, UserData.text(call.body, "chartData"));
                return ok(null);
            case "v3/history/getBatchStatus":
            case "v3/history/getMoreHistory":
                return ok(userData.history(mac, UserData.time(data, "startTimestamp"), UserData.time(data, "endTimestamp"), call.zone(),
                        call.path.endsWith("getBatchStatus")));
            case "v3/trip/uploadTrip": {
                JsonObject trip = userData.uploadTrip(data, UserData.text(call.body, "gpsData"));
                byte[] map = routeImage(UserData.text(trip, "gpsData"));
                if (map != null) {
                    files.put("trip/" + UserData.text(trip, "tripId") + ".png", map);
                    trip.addProperty("mapImg", baseUrl + "files/trip/" + UserData.text(trip, "tripId") + ".png");
                }
                return ok(tripResult(trip));
            }
            case "v3/trip/updateTrip":
                return ok(tripResult(userData.updateTrip(data)));
            case "v3/trip/getPage":
                return ok(userData.tripPage(data));
            case "v3/trip/calcYear":
                return ok(userData.tripMonths(mac, UserData.text(data, "year"), call.zone()));
            case "v3/trip/getTrip":
                return ok(userData.trip(UserData.text(data, "tripId")));
            case "v3/park/uploadPark":
                return ok(userData.uploadPark(data, call.query("osType")));
            case "v3/park/getParkByMac":
                return ok(userData.latestPark(mac));
            case "v3/park/uploadParkClock":
                return ok(userData.parkClock(data));
            case "park/uploadParkImg": {
                JsonObject park = userData.park(call.part("parkId"));
                Part photo = null;
                for (List<Part> list : call.parts.values()) {
                    for (Part p : list) {
                        if (p.fileName != null) {
                            photo = p;
                        }
                    }
                }
                if (photo == null || photo.content.length == 0) {
                    throw new Fail(400, "No photo");
                }
                String name = "park/" + UserData.text(park, "parkId") + extension(photo.fileName, "jpg");
                files.put(name, photo.content);
                park.addProperty("parkImg", baseUrl + "files/" + name);
                JsonObject reply = ok(park);
                reply.add("parkImg", park.get("parkImg"));
                return reply;
            }
            default:
                throw new Fail(404, "No such interface: " + call.path);
        }
    }

    private static String extension(String fileName, String otherwise) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return "." + (dot < 0 ? otherwise : fileName.substring(dot + 1).toLowerCase());
    }

    private static JsonObject tripResult(JsonObject trip) {
        JsonObject result = new JsonObject();
        result.add("mac", trip.get("mac"));
        result.add("tripId", trip.get("tripId"));
        result.addProperty("tripImg", UserData.text(trip, "mapImg"));
        return result;
    }

    /**
     * The legacy device interface, chosen by its method parameter.
     */
    private JsonObject deviceInterface(Call call) {
        switch (call.query("method")) {
            case "checkMac":
                // Stands for the maker's register of genuine devices, which can't be had here:
                // no device is found in it.
                return reply(1, "This device is not in the register of genuine devices", null);
            case "checkLogDev": {
                JsonObject bean = new JsonObject();
                bean.addProperty("mac", call.query("mac"));
                bean.addProperty("ftpHost", encryptSetting(FtpStub.HOST));
                bean.addProperty("ftpName", encryptSetting(FtpStub.USER));
                bean.addProperty("ftpPwd", encryptSetting(ftp.password));
                bean.addProperty("ftpDir", FtpStub.DIR);
                bean.addProperty("status", "1");
                return ok(bean);
            }
            case "uploadMacInfo": {
                JsonObject fields = new JsonObject();
                for (String key : new String[]{"mac", "firmwareVersion", "appVersion", "osVersion", "phoneModel",
                        "longitude", "latitude", "address", "typePrefix"}) {
                    fields.addProperty(key, call.query(key));
                }
                deviceInfo(call.query("mac"), fields);
                return reply(0, "success", null);
            }
            default:
                throw new Fail(404, "No such method: " + call.query("method"));
        }
    }

    /**
     * Encrypted the way AesStringCrypto decrypts: AES/CBC/PKCS5Padding with its key (zero-padded to
     * 16 bytes) and IV, in Base64.
     */
    private static String encryptSetting(String value) {
        try {
            byte[] key = Arrays.copyOf(FTP_SETTINGS_KEY.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(FTP_SETTINGS_IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The newest firmware of the product type (and flag) that is newer than the device's version
     * vm, as UpgradeBean; no data when there is none.
     */
    private JsonObject versionCheck(Call call) {
        if (!"queryFirmUpgrade".equals(call.query("method"))) {
            throw new Fail(404, "No such method: " + call.query("method"));
        }
        String flag = call.query("vflag");
        double current = version(call.query("vm"));
        JsonObject best = null;
        for (JsonObject bean : firmware) {
            String beanFlag = UserData.text(bean, "vflag");
            if (UserData.text(bean, "ptype").equalsIgnoreCase(call.query("ptype"))
                    && (flag.isEmpty() || beanFlag.isEmpty() || beanFlag.equalsIgnoreCase(flag))
                    && version(UserData.text(bean, "vm")) > current
                    && (best == null || version(UserData.text(bean, "vm")) > version(UserData.text(best, "vm")))) {
                best = bean;
            }
        }
        return ok(best);
    }

    private static double version(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The feedback received so far, oldest first: its form fields, its id and its photos' URLs.
     */
    public synchronized List<JsonObject> reportsReceived() {
        return new ArrayList<>(reports);
    }

    /**
     * Feedback: the form fields and photos are kept; the reply carries the report's id.
     */
    private JsonObject report(Call call) {
        JsonObject report = new JsonObject();
        String id = "R" + (reports.size() + 1);
        report.addProperty("id", id);
        JsonArray photos = new JsonArray();
        for (Map.Entry<String, List<Part>> e : call.parts.entrySet()) {
            for (Part p : e.getValue()) {
                if (p.fileName == null) {
                    report.addProperty(e.getKey(), p.text());
                } else {
                    String name = "report/" + id + "-" + (photos.size() + 1) + extension(p.fileName, "jpg");
                    files.put(name, p.content);
                    photos.add(baseUrl + "files/" + name);
                }
            }
        }
        if (UserData.text(report, "content").isEmpty() && photos.size() == 0) {
            throw new Fail(400, "The report is empty");
        }
        report.add("photos", photos);
        reports.add(report);
        return ok(new com.google.gson.JsonPrimitive(id));
    }

    /**
     * A map picture of the trip: its GPS points (GPSBean t = latitude, g = longitude) drawn as a
     * line from the green start to the red end; null with fewer than two points.
     */
    static byte[] routeImage(String gpsData) {
        JsonArray points;
        try {
            points = JsonParser.parseString(gpsData).getAsJsonArray();
        } catch (RuntimeException e) {
            return null;
        }
        if (points.size() < 2) {
            return null;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (JsonElement e : points) {
            double lat = e.getAsJsonObject().get("t").getAsDouble();
            double lng = e.getAsJsonObject().get("g").getAsDouble();
            minLat = Math.min(minLat, lat);
            maxLat = Math.max(maxLat, lat);
            minLng = Math.min(minLng, lng);
            maxLng = Math.max(maxLng, lng);
        }
        int width = 320, height = 200, margin = 16;
        double xScale = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        double scale = Math.min((width - 2 * margin) / Math.max((maxLng - minLng) * xScale, 1e-6),
                (height - 2 * margin) / Math.max(maxLat - minLat, 1e-6));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEEF3F7));
        g.fillRect(0, 0, width, height);
        Path2D.Double line = new Path2D.Double();
        double[] first = null, last = null;
        for (JsonElement e : points) {
            double x = margin + (e.getAsJsonObject().get("g").getAsDouble() - minLng) * xScale * scale;
            double y = height - margin - (e.getAsJsonObject().get("t").getAsDouble() - minLat) * scale;
            if (first == null) {
                first = new double[]{x, y};
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
            last = new double[]{x, y};
        }
        g.setColor(new Color(0x1E88E5));
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(line);
        g.setColor(new Color(0x43A047));
        g.fillOval((int) first[0] - 5, (int) first[1] - 5, 10, 10);
        g.setColor(new Color(0xE53935));
        g.fillOval((int) last[0] - 5, (int) last[1] - 5, 10, 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}
