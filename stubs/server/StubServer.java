// StubServer: local stand-in for every server the app calls (registration, SOS incident, alert message, log-in, alerts/tracking, cell lookup, location test); keeps what it is sent in memory. JDK only.
// Run: java stubs/server/StubServer.java <keystore.p12> <storepass> [dataDir]  -> listens on 127.0.0.1:80 (http, also proxy-style requests) and 127.0.0.1:443 (https).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    static final String SOAP_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
    static final String SOAP_TAIL = "</soap:Body></soap:Envelope>";

    // All state below is guarded by LOCK.
    static final Object LOCK = new Object();
    static final List<Object> items = new ArrayList<>();             // arrival order; a User is updated in place
    static final Map<String, User> usersByEmail = new HashMap<>();   // registered users, key: lower-case email
    static final Map<String, String[]> fileUsers = new LinkedHashMap<>(); // users.txt: userId -> {email, password}
    static final Map<String, double[]> cells = new HashMap<>();      // "cid lac" -> {lat, lon}
    static final Set<String> closedTickets = new HashSet<>();
    static final Map<String, Integer> locatedCount = new HashMap<>();
    static String alertMessage = "";
    static int nextUser = 1, nextIncident = 1;

    static class User {
        int number;
        String email, first, last, mobile, host;

        public String toString() {
            return "user " + number + " " + f(email) + " " + f(first) + " " + f(last) + " " + f(mobile) + " " + f(host);
        }
    }

    record Reply(int code, String type, byte[] body) {}

    static class BadRequest extends Exception {
        BadRequest(String m) { super(m); }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java StubServer.java <keystore.p12> <storepass> [dataDir]");
            System.exit(2);
        }
        loadData(Paths.get(args.length > 2 ? args[2] : defaultDataDir()));
        char[] pass = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[0]))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        var pool = Executors.newCachedThreadPool();
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(pool);
            s.start();
        }
        System.out.println("StubServer ready");
    }

    /** The folder of this source file (single-file launch), else stubs/server. */
    static String defaultDataDir() {
        for (String t : System.getProperty("sun.java.command", "").split(" ")) {
            if (t.endsWith("StubServer.java")) {
                Path p = Paths.get(t).toAbsolutePath().getParent();
                if (p != null) return p.toString();
            }
        }
        return "stubs/server";
    }

    static List<String[]> dataLines(Path file) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, UTF_8)) {
            String t = line.trim();
            if (!t.isEmpty() && !t.startsWith("#")) out.add(t.split("\\s+"));
        }
        return out;
    }

    static void loadData(Path dir) throws Exception {
        for (String[] u : dataLines(dir.resolve("users.txt"))) {
            fileUsers.put(u[0], new String[] {u[1], u[2]});
        }
        for (String[] c : dataLines(dir.resolve("cells.txt"))) {
            cells.put(c[0] + " " + c[1], new double[] {Double.parseDouble(c[2]), Double.parseDouble(c[3])});
        }
        for (String line : Files.readAllLines(dir.resolve("alert-message.txt"), UTF_8)) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                alertMessage = line.trim();
                break;
            }
        }
    }

    static void handle(HttpExchange ex) {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "-" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String rawPath = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            String pathQuery = rawPath + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            String method = ex.getRequestMethod();
            String line = method + " " + host + " " + pathQuery + " " + shortBody(body);
            System.out.println(line.replaceAll("(?i)\\b(password|apiupass)=[^&\\s]*", "$1=***"));

            Map<String, String> params = new HashMap<>();
            parseForm(uri.getRawQuery(), params);
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, UTF_8), params);
            }
            Reply r;
            try {
                r = route(method, host, rawPath.toLowerCase(Locale.ROOT), params, body);
            } catch (BadRequest e) {
                r = text(400, "bad request: " + e.getMessage());
            } catch (Exception e) {
                r = text(500, "stub error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        } catch (Exception e) {
            System.out.println("error answering request: " + e);
        }
    }

    static Reply route(String m, String host, String p, Map<String, String> q, byte[] body) throws Exception {
        boolean get = m.equals("GET"), post = m.equals("POST");
        if (get && p.equals("/_stub/state")) return text(200, state());
        if (post && p.equals("/_stub/alert-message")) {
            synchronized (LOCK) {
                alertMessage = new String(body, UTF_8).replaceAll("[\r\n]+$", "");
            }
            return text(200, "ok");
        }
        if (post && p.equals("/_stub/close-ticket")) {
            String id = q.get("userId");
            if (id == null || id.isEmpty()) throw new BadRequest("userId missing");
            synchronized (LOCK) {
                closedTickets.add(id);
            }
            return text(200, "ok");
        }
        if (post && endsWithAny(p, "/registrationservice/service.asmx", "/regdoctors/service.asmx", "/registrationsetup")) {
            return register(host, body);
        }
        if (post && endsWithAny(p, "/webdoctors/service.asmx", "/alertwebservice/service.asmx", "/webservice/service.asmx")) {
            return incident(body);
        }
        if (post && p.endsWith("/alertusermessage/service.asmx")) {
            String msg;
            synchronized (LOCK) {
                msg = alertMessage;
            }
            return soap("SP_GetAlertMessage", escapeXml(msg));
        }
        if ((get || post) && p.equals("/validatelogin1.php")) return login(q);
        if ((get || post) && p.equals("/") && (host.equals("www.fightback.example") || host.equals("api.service.example"))) {
            return track(host, q);
        }
        if (post && p.equals("/glm/mmap")) return cell(body);
        if (get && p.equals("/test") && host.equals("location-test.example")) return located(q);
        return text(404, "no stub for " + m + " " + host + " " + p);
    }

    // 1. Registration: store or update the user keyed by EmailID; answer its user number, or -1.
    static Reply register(String host, byte[] body) throws Exception {
        Element call = soapCall(body, "InsertIncidentData");
        String email = child(call, "EmailID"), first = child(call, "firstname");
        String last = child(call, "lastname"), mobile = child(call, "mobile");
        int result = -1;
        synchronized (LOCK) {
            if (!email.isEmpty() && !mobile.isEmpty()) {
                String key = email.toLowerCase(Locale.ROOT);
                boolean mobileTaken = false;
                for (User u : usersByEmail.values()) {
                    if (u.mobile.equals(mobile) && !u.email.equalsIgnoreCase(email)) mobileTaken = true;
                }
                if (!mobileTaken) {
                    User u = usersByEmail.get(key);
                    if (u == null) {
                        u = new User();
                        u.number = nextUser++;
                        usersByEmail.put(key, u);
                        items.add(u);
                    }
                    u.email = email;
                    u.first = first;
                    u.last = last;
                    u.mobile = mobile;
                    u.host = host;
                    result = u.number;
                }
            }
        }
        return soap("InsertIncidentData", String.valueOf(result));
    }

    // 2. SOS incident: store it and answer its number.
    static Reply incident(byte[] body) throws Exception {
        Element call = soapCall(body, "InsertIncidentData");
        int n;
        synchronized (LOCK) {
            n = nextIncident++;
            items.add("incident " + n + " " + f(child(call, "mobileNumber")) + " " + f(child(call, "latitude"))
                    + " " + f(child(call, "longitude")) + " " + f(child(call, "calldtm")));
        }
        return soap("InsertIncidentData", String.valueOf(n));
    }

    // 4. Log-in: by email+password (defaultflag=0) or by userId (defaultflag=1).
    static Reply login(Map<String, String> q) {
        String email = q.getOrDefault("email", ""), password = q.getOrDefault("password", "");
        String userId = q.getOrDefault("userId", "");
        synchronized (LOCK) {
            if ("1".equals(q.get("defaultflag"))) {
                return knownUser(userId)
                        ? json("{\"status\":1,\"userId\":\"" + escapeJson(userId) + "\",\"reason\":0}")
                        : json("{\"status\":0,\"reason\":3}");
            }
            for (Map.Entry<String, String[]> u : fileUsers.entrySet()) {
                if (!email.isEmpty() && !password.isEmpty()
                        && u.getValue()[0].equalsIgnoreCase(email) && u.getValue()[1].equals(password)) {
                    return json("{\"status\":1,\"userId\":\"" + escapeJson(u.getKey()) + "\",\"reason\":0}");
                }
            }
        }
        return json("{\"status\":0,\"reason\":0}");
    }

    // 5. Alerts (www.fightback.example) and tracking (api.service.example).
    static Reply track(String host, Map<String, String> q) throws BadRequest {
        String userId = q.getOrDefault("userId", "");
        String type = f(q.get("alerttype"));
        synchronized (LOCK) {
            if (!knownUser(userId)) return json("{\"errorCode\":0,\"sendNextPacket\":0}");
        }
        List<String[]> positions = new ArrayList<>(); // {lat, lon, time}
        String batch = q.get("location");
        if (batch != null && !batch.isBlank()) {
            for (String entry : batch.split(";")) {
                if (entry.isBlank()) continue;
                String[] parts = entry.split(",");
                if (parts.length < 2) throw new BadRequest("location entry needs lat,lon[,time]: " + entry);
                positions.add(new String[] {number(parts[0]), number(parts[1]), parts.length > 2 ? parts[2].trim() : "-"});
            }
            if (positions.isEmpty()) throw new BadRequest("empty location batch");
        } else if (q.get("latitude") != null && q.get("longitude") != null) {
            String lat = number(q.get("latitude")), lon = number(q.get("longitude"));
            if (Double.parseDouble(lat) == 0 && Double.parseDouble(lon) == 0) {
                return json("{\"errorCode\":1,\"sendNextPacket\":0}");
            }
            positions.add(new String[] {lat, lon, "-"});
        } else {
            throw new BadRequest("need latitude and longitude, or location");
        }
        boolean alert = host.equals("www.fightback.example");
        synchronized (LOCK) {
            for (String[] p : positions) {
                items.add(alert ? "alert " + userId + " " + type + " " + p[0] + " " + p[1]
                        : "position " + userId + " " + p[0] + " " + p[1] + " " + p[2]);
            }
            return json("{\"errorCode\":2,\"sendNextPacket\":" + (closedTickets.contains(userId) ? 0 : 1) + "}");
        }
    }

    // 6. Cell-tower lookup: in int cid, int lac; out int code, int lat*1e6, int lon*1e6.
    static Reply cell(byte[] body) throws Exception {
        if (body.length < 8) throw new BadRequest("need 8 bytes: int cid, int lac");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int cid = in.readInt(), lac = in.readInt();
        double[] c;
        synchronized (LOCK) {
            c = cells.get(cid + " " + lac);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(c == null ? 1 : 0);
        out.writeInt(c == null ? 0 : (int) Math.round(c[0] * 1e6));
        out.writeInt(c == null ? 0 : (int) Math.round(c[1] * 1e6));
        out.flush();
        return new Reply(200, "application/binary", bytes.toByteArray());
    }

    // 7. Location server: record the position and count that contact's records.
    static Reply located(Map<String, String> q) {
        String contact = f(q.get("contactno"));
        int n;
        synchronized (LOCK) {
            items.add("located " + contact + " " + f(q.get("lat")) + " " + f(q.get("lng")) + " "
                    + f(q.get("accr")) + " " + f(q.get("how_old")));
            n = locatedCount.merge(contact, 1, Integer::sum);
        }
        return text(200, "recorded " + n + " positions for " + contact);
    }

    // 8. Inspection.
    static String state() {
        StringBuilder sb = new StringBuilder();
        synchronized (LOCK) {
            for (Object item : items) sb.append(item).append('\n');
        }
        return sb.toString();
    }

    // ---- helpers (callers hold LOCK where noted) ----

    /** Caller holds LOCK. */
    static boolean knownUser(String id) {
        if (id == null || id.isEmpty()) return false;
        if (fileUsers.containsKey(id)) return true;
        for (User u : usersByEmail.values()) {
            if (String.valueOf(u.number).equals(id)) return true;
        }
        return false;
    }

    static Element soapCall(byte[] body, String name) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        dbf.setExpandEntityReferences(false);
        Document doc;
        try {
            var db = dbf.newDocumentBuilder();
            db.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
                @Override public void fatalError(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException { throw e; }
            }); // quiet: no "[Fatal Error]" lines on stderr, the 400 answer says it
            doc = db.parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new BadRequest("body is not XML: " + e.getMessage());
        }
        NodeList calls = doc.getElementsByTagNameNS("*", name);
        if (calls.getLength() == 0) throw new BadRequest("no " + name + " element");
        return (Element) calls.item(0);
    }

    static String child(Element parent, String name) {
        NodeList l = parent.getElementsByTagNameNS("*", name);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    static String number(String s) throws BadRequest {
        String t = s.trim();
        try {
            Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw new BadRequest("not a number: " + s);
        }
        return t;
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v); // malformed %-escape: keep as sent
            }
        }
    }

    static boolean endsWithAny(String p, String... ends) {
        for (String e : ends) if (p.endsWith(e)) return true;
        return false;
    }

    static Reply soap(String op, String resultXml) {
        return new Reply(200, "text/xml; charset=utf-8", (SOAP_HEAD + "<" + op + "Response xmlns=\"http://tempuri.org/\"><"
                + op + "Result>" + resultXml + "</" + op + "Result></" + op + "Response>" + SOAP_TAIL).getBytes(UTF_8));
    }

    static Reply json(String s) {
        return new Reply(200, "application/json", s.getBytes(UTF_8));
    }

    static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s.getBytes(UTF_8));
    }

    static String f(String s) {
        return s == null || s.isEmpty() ? "-" : s;
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String escapeJson(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static final Pattern FIRST_CALL = Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>\\s*<(?:[\\w.-]+:)?([\\w.-]+)");
    static final Pattern LEAF = Pattern.compile("<(?:[\\w.-]+:)?([\\w.-]+)(?:\\s[^>]*)?(?<!/)>([^<]*)</");

    /** One-line short form of a body: binary as hex, SOAP as "Call: name=value ...", text collapsed. */
    static String shortBody(byte[] b) {
        if (b.length == 0) return "-";
        for (byte x : b) {
            if ((x & 0xff) < 0x20 && x != '\n' && x != '\r' && x != '\t') {
                StringBuilder hex = new StringBuilder("[" + b.length + " bytes:");
                for (int i = 0; i < Math.min(b.length, 16); i++) hex.append(String.format(" %02x", b[i]));
                return hex.append(b.length > 16 ? " ...]" : "]").toString();
            }
        }
        String s = new String(b, UTF_8).trim();
        if (s.startsWith("<")) {
            StringBuilder sb = new StringBuilder();
            Matcher m = FIRST_CALL.matcher(s);
            if (m.find()) sb.append(m.group(1)).append(':');
            Matcher leaf = LEAF.matcher(s);
            while (leaf.find()) sb.append(' ').append(leaf.group(1)).append('=').append(leaf.group(2).trim());
            if (sb.length() > 0) s = sb.toString();
        }
        s = s.replaceAll("\\s+", " ");
        return s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }
}
