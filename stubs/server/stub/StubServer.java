/*
 * Stand-in for the two servers that the app talks to and that can't be had here: the API server
 * (HTTP, reached through the HTTP proxy setting, so each request line carries the full URL) and
 * the push center (TCP). It serves only what the app's jobs call, worked out from the users in
 * stubs/users.txt. Run from the project's root:
 *   java stubs/server/stub/StubServer.java HTTP_PORT PUSH_PORT
 * A line "ACCOUNT f0|f1|...|f9" on its standard input pushes those fields to that account.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    static class User {
        String account, password, nickname, sign, name, phone, longitude, latitude, helpMsg;
        final List<Object> places = new ArrayList<>();
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Socket> logins = new HashMap<>();
    private final byte[] headImage;
    private final int pushPort;
    private final HttpServer http;
    private final ServerSocket push;

    public StubServer(int httpPort, int pushPort) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/users.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            User user = new User();
            user.account = f[0];
            user.password = f[1];
            user.nickname = f[2];
            user.sign = f[3];
            user.name = f[4];
            user.phone = f[5];
            user.longitude = f[6].isEmpty() ? null : f[6];
            user.latitude = f[7].isEmpty() ? null : f[7];
            users.put(user.account, user);
        }
        headImage = Files.readAllBytes(Paths.get("stubs/head.png"));
        this.pushPort = pushPort;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        push = new ServerSocket();
        push.setReuseAddress(true);
        push.bind(new InetSocketAddress("127.0.0.1", pushPort));
        new Thread(this::acceptLogins).start();
    }

    public void stop() throws IOException {
        http.stop(0);
        push.close();
        synchronized (logins) {
            for (Socket socket : logins.values()) {
                socket.close();
            }
            logins.clear();
        }
    }

    // ---------------- API server ----------------

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = readForm(exchange.getRequestBody());
        Object reply = null;
        try {
            if (path.equals("/head.png")) {
                send(exchange, "image/png", headImage);
                return;
            } else if (path.equals("/yinyuanTest/android/json") && "43".equals(params.get("cmd"))) {
                reply = locationHelp(params);
            } else if (path.equals("/sqb/msgpush") && "1".equals(params.get("cmd"))) {
                User user = users.get(decrypt(params.get("account"), 4));
                reply = user == null ? map("code", 1)
                        : map("code", 0, "push_center_ip", "127.0.0.1", "push_center_port", "" + pushPort);
            }
        } catch (RuntimeException e) {
            reply = map("code", 1);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, "application/json; charset=UTF-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** cmd 43: actions 1 report, 2 clear, 3 history, 4 help message, 5 nearest users. */
    private Object locationHelp(Map<String, String> params) {
        User caller = users.get(decrypt(params.get("account"), 4));
        if (caller == null || !caller.password.equals(decrypt(params.get("password"), 0))) {
            return map("code", 1);
        }
        switch (params.get("action")) {
        case "1":
            setPlace(caller, params);
            return map("code", 0, "status", caller.helpMsg == null ? 0 : 1);
        case "2":
            caller.longitude = null;
            caller.latitude = null;
            return caller.helpMsg == null ? map("code", 0, "status", 0)
                    : map("code", 0, "status", 1, "helpMsg", caller.helpMsg);
        case "3":
            return map("code", 0, "list", caller.places);
        case "4":
            caller.helpMsg = params.get("name");
            setPlace(caller, params);
            return map("code", 0);
        case "5":
            double longitude = Double.parseDouble(params.get("longitude"));
            double latitude = Double.parseDouble(params.get("latitude"));
            List<User> near = new ArrayList<>();
            for (User user : users.values()) {
                if (user != caller && user.longitude != null) {
                    near.add(user);
                }
            }
            near.sort((a, b) -> Double.compare(distance(a, longitude, latitude), distance(b, longitude, latitude)));
            List<Object> list = new ArrayList<>();
            for (User user : near.subList(0, Math.min(near.size(), Integer.parseInt(params.get("count"))))) {
                list.add(map("head_url", "http://pictures.example:8080/head.png", "nickname", user.nickname,
                        "sign", user.sign, "name", user.name, "phone", user.phone,
                        "distance", String.format("%.1fkm", distance(user, longitude, latitude))));
            }
            return map("code", 0, "nearby_list", list);
        default:
            return null;
        }
    }

    private static void setPlace(User user, Map<String, String> params) {
        user.longitude = params.get("longitude");
        user.latitude = params.get("latitude");
        user.places.add(map("longitude", user.longitude, "latitude", user.latitude));
    }

    /** Great-circle distance in kilometres. */
    private static double distance(User user, double longitude, double latitude) {
        double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(Double.parseDouble(user.latitude));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(user.longitude) - longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Reverses the app's encoding: two hex digits a byte, less the key. */
    static String decrypt(String text, int key) {
        if (text == null || text.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16) - key);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(toJson(item));
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"').append(((String) value).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        } else {
            out.append(value);
        }
        return out.toString();
    }

    // ---------------- push center ----------------
    // A packet: a 4-byte body length, then fields of a 1-byte tag, a 2-byte length and UTF-8 text.

    private void acceptLogins() {
        try {
            while (true) {
                Socket socket = push.accept();
                new Thread(() -> readPackets(socket)).start();
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    private void readPackets(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                List<String> fields = new ArrayList<>();
                DataInputStream fieldIn = new DataInputStream(new ByteArrayInputStream(body));
                while (fieldIn.available() > 0) {
                    fieldIn.readByte();
                    byte[] text = new byte[fieldIn.readUnsignedShort()];
                    fieldIn.readFully(text);
                    fields.add(new String(text, StandardCharsets.UTF_8));
                }
                if (fields.size() > 1 && fields.get(0).equals("1")) {
                    synchronized (logins) {
                        logins.put(decrypt(fields.get(1), 4), socket);
                        logins.notifyAll();
                    }
                }
            }
        } catch (IOException closed) {
            synchronized (logins) {
                logins.values().remove(socket);
            }
        }
    }

    /** Writes the fields to the account's connection; false when the account is not logged in. */
    public boolean push(String account, String... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        for (int i = 0; i < fields.length; i++) {
            byte[] text = fields[i].getBytes(StandardCharsets.UTF_8);
            out.writeByte(i + 1);
            out.writeShort(text.length);
            out.write(text);
        }
        Socket socket;
        synchronized (logins) {
            socket = logins.get(account);
        }
        if (socket == null) {
            return false;
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        new DataOutputStream(packet).writeInt(body.size());
        body.writeTo(packet);
        socket.getOutputStream().write(packet.toByteArray()); // one write, as the app reads one packet a read
        return true;
    }

    /** Waits up to the given time for the account to log in; true when it has. */
    public boolean awaitLogin(String account, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (logins) {
            while (!logins.containsKey(account) && System.currentTimeMillis() < end) {
                logins.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return logins.containsKey(account);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("stand-in: HTTP proxy on 127.0.0.1:" + args[0] + ", push center on 127.0.0.1:" + args[1]);
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null;) {
            int space = line.indexOf(' ');
            if (space > 0) {
                String account = line.substring(0, space);
                boolean sent = server.push(account, line.substring(space + 1).split("\\|", -1));
                System.out.println(sent ? "pushed to " + account : account + " is not logged in");
            }
        }
    }
}
