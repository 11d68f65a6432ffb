// Stand-in for the beacon SDK's servers (rules.example, beaconstac.example, beaconstac.zensadex.com,
// analytics.example) and the app's backend (api.rewards-share.example), which cannot be reached from here.
// Seeds: stubs/data/*.json; state in memory; answers computed from the request and that state.
// It listens on port 443 of the address that stubs/hosts maps the host names to.
// Run: java stubs/server/StubServer.java (from the project root).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public final class StubServer {
    /** State lives in the system properties (java.util types only) so every class loader of this
     *  class (e.g. one per Robolectric sandbox) sees the one running server and its records. */
    private static final String STATE = "stubs.server.state";
    private static final String DATA = "stubs/data/", KEYSTORE = "stubs/server/keystore.p12", HOSTS = "stubs/hosts";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final int RULE_PAGE = 4, PAGE = 2;
    private static final String[] SEEDS = {"organizations", "rules", "beacons", "places", "tags", "notifications",
            "accounts", "locations", "earnings", "redemptions"};
    private static final String[] RECORDS = {"analytics", "webhooks", "pushTokens", "facebookPosts", "feedback", "requests"};
    private static final DateTimeFormatter API_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static boolean verbose;

    private StubServer() {}

    public static void main(String[] args) throws Exception {
        verbose = true;
        start();
        if (state() == null) throw new IllegalStateException("port 443 not available");
        System.out.println("StubServer listening on https://" + address() + ":443");
        new CountDownLatch(1).await();
    }

    /** Starts the server once per JVM; later calls (from any class loader) do nothing. */
    public static synchronized void start() {
        Map<Object, Object> props = System.getProperties();
        synchronized (props) {
            if (props.get(STATE) != null) return;
            Map<String, Object> st = new LinkedHashMap<>();
            seed(st);
            try {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) { ks.load(in, PASSWORD); }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(ks, PASSWORD);
                SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress(address(), 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                // started from a daemon thread so the dispatcher thread is a daemon too: a test JVM can exit
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (BindException e) {
                System.err.println("StubServer: " + address() + ":443 already bound, not started: " + e.getMessage());
                return;
            } catch (Exception e) {
                throw new IllegalStateException("StubServer failed to start", e);
            }
            props.put(STATE, st);
        }
    }

    /** The address the hosts file maps the stand-in's host names to. */
    private static String address() {
        try {
            return new String(Files.readAllBytes(Paths.get(HOSTS)), StandardCharsets.UTF_8).trim().split("\\s+")[0];
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + HOSTS, e);
        }
    }

    /** Reloads the seed data and forgets everything recorded since. */
    public static void reset() {
        Map<String, Object> st = state();
        if (st == null) return;
        synchronized (st) { seed(st); }
    }

    // ---- test hooks (Strings and java.util collections only) ----
    /** Bodies of the analytics POSTs (eventlogger), in arrival order. */
    public static List<String> analyticsPackets() { return records("analytics"); }
    /** Bodies of the webhook POSTs, in arrival order. */
    public static List<String> webhookBodies() { return records("webhooks"); }
    /** "METHOD https://host/path?query" of every request served. */
    public static List<String> requests() { return records("requests"); }
    /** Registration ids currently stored by createPushToken / deletePushToken. */
    public static List<String> pushTokens() {
        List<String> out = new ArrayList<>();
        for (String s : records("pushTokens")) out.add(str(((Map<String, Object>) Json.parse(s)).get("RegistrationID")));
        return out;
    }
    /** JSON text of each item of a collection: accounts, earnings, redemptions, feedback, facebookPosts,
     *  pushTokens, rules, beacons, places, tags, notifications, locations, organizations, analytics,
     *  webhooks, requests. */
    public static List<String> records(String kind) {
        Map<String, Object> st = state();
        List<String> out = new ArrayList<>();
        if (st == null) return out;
        synchronized (st) {
            List<Object> l = (List<Object>) st.get(kind);
            if (l != null) for (Object o : l) out.add(o instanceof String ? (String) o : Json.write(o));
        }
        return out;
    }

    private static Map<String, Object> state() { return (Map<String, Object>) System.getProperties().get(STATE); }

    private static void seed(Map<String, Object> st) {
        List<String> media = new ArrayList<>();
        for (String name : SEEDS) {
            try {
                String text = new String(Files.readAllBytes(Paths.get(DATA + name + ".json")), StandardCharsets.UTF_8);
                st.put(name, Json.parse(text));
                int i = 0;
                String prefix = "https://beaconstac.example/media/";
                while ((i = text.indexOf(prefix, i)) >= 0) {
                    i += prefix.length();
                    String n = text.substring(i, text.indexOf('"', i));
                    if (!media.contains(n)) media.add(n);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + DATA + name + ".json", e);
            }
        }
        st.put("media", media);
        for (String r : RECORDS) st.put(r, new ArrayList<>());
    }

    // ---- HTTP plumbing ----
    private static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            Map<String, String> q = new LinkedHashMap<>();
            if (raw != null) for (String p : raw.split("&")) {
                int e = p.indexOf('=');
                if (e < 0) q.put(URLDecoder.decode(p, "UTF-8"), "");
                else q.put(URLDecoder.decode(p.substring(0, e), "UTF-8"), URLDecoder.decode(p.substring(e + 1), "UTF-8"));
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : null;
            Map<String, Object> st = state();
            synchronized (st) {
                ((List<Object>) st.get("requests")).add(method + " https://" + host + ex.getRequestURI());
                r = route(st, host, method, path, q, body, token);
            }
            if (verbose) System.out.println(r.code + " " + method + " https://" + host + ex.getRequestURI());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = json(500, obj("detail", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
    }

    private static Reply route(Map<String, Object> st, String host, String method, String path,
                               Map<String, String> q, String body, String token) {
        String p = path.endsWith("/") ? path : path + "/";
        switch (host) {
            case "rules.example":
                if (p.equals("/api/1.0/rules/")) return get(method, () -> list(st, "rules", host, path, q, token, RULE_PAGE));
                break;
            case "beaconstac.example":
                if (p.equals("/api/1.0/beacons/")) return get(method, () -> list(st, "beacons", host, path, q, token, 0));
                if (p.equals("/webhook/")) {
                    if (!method.equals("POST")) return notAllowed(method);
                    if (!(parse(body.isEmpty() ? "{}" : body) instanceof Map)) return json(400, obj("detail", "JSON object expected"));
                    ((List<Object>) st.get("webhooks")).add(body);
                    return json(200, obj());
                }
                if (path.startsWith("/media/") && ((List<Object>) st.get("media")).contains(path.substring(7)))
                    return get(method, () -> new Reply(200, "application/octet-stream", png(path)));
                break;
            case "beaconstac.zensadex.com":
                for (String kind : new String[]{"places", "tags", "notifications"})
                    if (p.equals("/api/1.0/" + kind + "/")) return get(method, () -> list(st, kind, host, path, q, token, PAGE));
                break;
            case "analytics.example":
                if (p.equals("/api/1.0/eventlogger/")) {
                    if (!method.equals("POST")) return notAllowed(method);
                    Object org = org(st, q, token);
                    if (org instanceof Reply) return (Reply) org;
                    if (!(parse(body) instanceof Map)) return json(400, obj("detail", "JSON object expected"));
                    ((List<Object>) st.get("analytics")).add(body);
                    return json(201, obj());
                }
                break;
            case "api.rewards-share.example":
                if (path.startsWith("/images/") && path.endsWith("@2x.png")) {
                    String guid = path.substring(8, path.length() - 7);
                    if (find(list(st, "locations"), "BusGuid", guid) != null)
                        return get(method, () -> new Reply(200, "image/png", png(guid)));
                    break;
                }
                return app(st, method, path.substring(1), body, token);
            default:
        }
        return json(404, obj("detail", "Not found."));
    }

    private interface Get { Reply run(); }

    private static Reply get(String method, Get g) { return method.equals("GET") ? g.run() : notAllowed(method); }

    private static Reply notAllowed(String method) { return json(405, obj("detail", "Method \"" + method + "\" not allowed.")); }

    private static Object parse(String body) {
        try { return Json.parse(body); } catch (RuntimeException e) { return e; }
    }

    // ---- beacon SDK API ----
    /** Organization of the dev token (checked against ?organization=), or a 401/403/400 reply. */
    private static Object org(Map<String, Object> st, Map<String, String> q, String token) {
        if (token == null) return json(401, obj("detail", "Authentication credentials were not provided."));
        Map<String, Object> o = find(list(st, "organizations"), "token", token);
        if (o == null) return json(401, obj("detail", "Invalid token."));
        String want = q.get("organization");
        if (want != null && !want.equals(str(o.get("id")))) {
            if (!want.matches("-?\\d+")) return json(400, obj("detail", "organization must be an integer."));
            return json(403, obj("detail", "You do not have permission to access organization " + want + "."));
        }
        return str(o.get("id"));
    }

    private static Reply list(Map<String, Object> st, String kind, String host, String path,
                              Map<String, String> q, String token, int size) {
        Object org = org(st, q, token);
        if (org instanceof Reply) return (Reply) org;
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> m : list(st, kind)) if (str(m.get("organization")).equals(org)) items.add(m);
        int page;
        try { page = Integer.parseInt(q.getOrDefault("page", "1")); } catch (NumberFormatException e) { page = -1; }
        if (size == 0) size = Math.max(1, items.size());
        int from = (page - 1) * size;
        if (page < 1 || (page > 1 && from >= items.size())) return json(404, obj("detail", "Invalid page."));
        int to = Math.min(items.size(), from + size);
        String base = "https://" + host + path + "?" + (q.containsKey("organization") ? "organization=" + org + "&" : "") + "page=";
        return json(200, obj("count", (long) items.size(),
                "next", to < items.size() ? base + (page + 1) : null,
                "previous", page > 1 ? base + (page - 1) : null,
                "results", new ArrayList<>(items.subList(from, to))));
    }

    // ---- app backend ----
    private static Reply app(Map<String, Object> st, String method, String name, String body, String token) {
        if (!method.equals("POST")) return json(name.matches("[A-Za-z]+") ? 405 : 404, obj("Message", "Use POST /<methodName>."));
        Object parsed = parse(body.trim().isEmpty() ? "{}" : body);
        if (parsed instanceof RuntimeException) return json(400, obj("Message", "Body is not JSON: " + ((RuntimeException) parsed).getMessage()));
        Map<String, Object> b = parsed instanceof Map ? (Map<String, Object>) parsed : new LinkedHashMap<>();
        if (name.equals("signup")) return signup(st, b);
        Map<String, Object> acct = token == null ? null : find(list(st, "accounts"), "Token", token);
        boolean known = java.util.Arrays.asList("getLocations", "earningHistoryParser", "earningHistoryupdateParser",
                "redeemHistoryParser", "redeeemconformParser", "redeemamountParser", "redeemParser", "statredemptionParser",
                "unreadinboxcounterparser", "earnFeedbackParser", "earnFeedbackReplyParser", "earnFeedbackScanParser",
                "createPushToken", "deletePushToken", "submitFacebookPost").contains(name);
        if (!known) return json(404, obj("Message", "No method named '" + name + "'."));
        if (acct == null) return json(401, obj("Message", "Authorization has been denied for this request."));
        String accId = has(b, "AccId") ? val(b, "AccId") : str(acct.get("AccId"));
        if (!accId.matches("\\d+")) return json(400, obj("Message", "AccId must be an integer."));
        String now = LocalDateTime.now().withNano(0).format(API_DATE);
        switch (name) {
            case "getLocations": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> l : list(st, "locations")) {
                    Map<String, Object> c = new LinkedHashMap<>(l);
                    if (has(b, "Latitude") && has(b, "Longitude"))
                        c.put("Distance", String.format(Locale.US, "%.1f", miles(num(val(b, "Latitude")), num(val(b, "Longitude")),
                                num(str(l.get("Latitude"))), num(str(l.get("Longitude"))))));
                    out.add(c);
                }
                out.sort(Comparator.comparingDouble(o -> num(str(((Map<String, Object>) o).get("Distance")))));
                return json(200, out);
            }
            case "earningHistoryParser":
                return json(200, filter(list(st, "earnings"), b.isEmpty() ? obj("AccId", accId) : b, "EarnedCashTS"));
            case "redeemHistoryParser":
                return json(200, filter(list(st, "redemptions"), b.isEmpty() ? obj("AccId", accId) : b, "TimestampSortable"));
            case "earningHistoryupdateParser": {
                List<Object> items = parsed instanceof List ? (List<Object>) parsed : java.util.Collections.singletonList(parsed);
                int n = 0;
                for (Object o : items) {
                    if (!(o instanceof Map)) continue;
                    Map<String, Object> item = (Map<String, Object>) o;
                    Map<String, Object> e = find(list(st, "earnings"), "EcshId", val(item, "EcshId"));
                    if (e == null) continue;
                    for (String k : new String[]{"ApprovalStatus", "Notes", "AmountSpent", "AmountEarned"})
                        if (has(item, k)) e.put(k, val(item, k));
                    e.put("ApprovalTS", now);
                    n++;
                }
                return text(200, "Updated " + n + " of " + items.size());
            }
            case "redeeemconformParser": {
                if (!has(b, "Id")) return json(400, obj("Message", "Id is required."));
                Map<String, Object> r = find(list(st, "redemptions"), "Id", val(b, "Id"));
                if (r == null) return json(404, obj("Message", "No redemption " + val(b, "Id") + "."));
                r.put("IsVerified", "true");
                r.put("VerifiedBy", has(b, "VerifiedBy") ? val(b, "VerifiedBy") : str(acct.get("AccFullName")));
                return json(200, r);
            }
            case "redeemParser":
            case "redeemamountParser": {
                double amount = num(has(b, "RedeemAmount") ? val(b, "RedeemAmount") : val(b, "Amount"));
                if (!(amount > 0)) return json(400, obj("Message", "RedeemAmount must be a positive number."));
                Map<String, Object> loc = find(list(st, "locations"), "LocId", val(b, "LocId"));
                if (loc == null) loc = find(list(st, "locations"), "BusId", val(b, "BusId"));
                Map<String, Object> who = find(list(st, "accounts"), "AccId", accId);
                String id = String.valueOf(maxId(list(st, "redemptions"), "Id") + 1);
                LocalDateTime t = LocalDateTime.now().withNano(0);
                Map<String, Object> r = obj("Id", id, "AccId", accId, "Name", str((who == null ? acct : who).get("AccFullName")),
                        "BusId", loc != null ? str(loc.get("BusId")) : val(b, "BusId"), "LocId", loc != null ? str(loc.get("LocId")) : val(b, "LocId"),
                        "BusGuid", loc != null ? str(loc.get("BusGuid")) : "", "Deal", val(b, "DealId"),
                        "Amount", String.format(Locale.US, "%.2f", amount), "Pin", val(b, "PinNumber"), "ConfirmationNum", "RS-" + id,
                        "Period", perName(YearMonth.from(t)), "Timestamp", t.format(API_DATE),
                        "TimestampAsString", t.format(DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US)),
                        "TimestampSortable", t.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")),
                        "IsVerified", "false", "VerifiedBy", "", "MemberAccId", val(b, "MemberAccId"), "RolId", val(b, "RolId"),
                        "Qurl", val(b, "Qurl"), "Latitude", val(b, "Latitude"), "Longitude", val(b, "Longitude"));
                list(st, "redemptions").add(r);
                return json(200, r);
            }
            case "statredemptionParser": {
                String per = has(b, "PerId") ? val(b, "PerId") : YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
                if (!per.matches("\\d{4}(0[1-9]|1[0-2])")) return json(400, obj("Message", "PerId must be yyyyMM."));
                return json(200, stats(st, accId, val(b, "BusId"), per));
            }
            case "unreadinboxcounterparser": {
                long unread = 0;
                for (Map<String, Object> c : list(st, "feedback"))
                    if (str(c.get("accid")).equals(accId))
                        for (Object m : (List<Object>) c.get("Messages"))
                            if (!str(((Map<String, Object>) m).get("accid")).equals(accId)) unread++;
                return json(200, obj("UnreadInboxCounter", unread, "Id", Long.parseLong(accId)));
            }
            case "earnFeedbackParser": {
                if (val(b, "message_body").isEmpty()) return json(400, obj("Message", "message_body is required."));
                long conv = maxId(list(st, "feedback"), "ConvId") + 1;
                List<Object> msgs = new ArrayList<>();
                msgs.add(obj("accid", val(b, "accid"), "message_body", val(b, "message_body"), "Time", now));
                list(st, "feedback").add(obj("ConvId", conv, "id", val(b, "id"), "accid", val(b, "accid"),
                        "phone", val(b, "phone"), "email", val(b, "email"), "Messages", msgs));
                return json(200, obj("ConvId", conv, "Status", "Received", "MessageCount", 1L));
            }
            case "earnFeedbackReplyParser": {
                Map<String, Object> c = find(list(st, "feedback"), "ConvId", val(b, "convID"));
                if (c == null) return json(404, obj("Message", "No conversation " + val(b, "convID") + "."));
                if (val(b, "message_body").isEmpty()) return json(400, obj("Message", "message_body is required."));
                List<Object> msgs = (List<Object>) c.get("Messages");
                msgs.add(obj("accid", val(b, "accid"), "message_body", val(b, "message_body"), "Time", now));
                return json(200, obj("ConvId", c.get("ConvId"), "Status", "Replied", "MessageCount", (long) msgs.size()));
            }
            case "earnFeedbackScanParser": {
                Map<String, Object> loc = find(list(st, "locations"), "LocId", val(b, "LocId"));
                if (loc == null) loc = find(list(st, "locations"), "BusId", val(b, "BusId"));
                if (loc == null) return text(404, "Unknown business " + val(b, "BusId") + " / location " + val(b, "LocId"));
                Map<String, Object> who = find(list(st, "accounts"), "AccId", accId);
                String id = String.valueOf(maxId(list(st, "earnings"), "EcshId") + 1);
                YearMonth ym = YearMonth.now();
                list(st, "earnings").add(obj("EcshId", id, "AccId", accId, "AccFullName", str((who == null ? acct : who).get("AccFullName")),
                        "BusId", str(loc.get("BusId")), "LocId", str(loc.get("LocId")), "DealId", val(b, "DealId"), "RolId", val(b, "RolId"),
                        "BusinessName", str(loc.get("Name")), "ApprovalStatus", "PENDING", "EarnedCashTS", now, "Notes", "",
                        "ReceiptUrl", "", "AmountSpent", "null", "AmountEarned", "null", "OCRStatus", "PENDING", "ApprovalTS", "",
                        "ReceiptDate", now.substring(0, 10), "PerID", ym.format(DateTimeFormatter.ofPattern("yyyyMM")), "PerName", perName(ym)));
                return text(200, "Check-in recorded at " + loc.get("Name") + " (EcshId " + id + ")");
            }
            case "createPushToken": {
                if (val(b, "RegistrationID").isEmpty()) return json(400, obj("Message", "RegistrationID is required."));
                list(st, "pushTokens").removeIf(m -> str(m.get("RegistrationID")).equals(val(b, "RegistrationID")));
                list(st, "pushTokens").add(obj("RegistrationID", val(b, "RegistrationID"), "AccId", accId, "Code", val(b, "Code"),
                        "DeviceType", val(b, "DeviceType"), "Active", val(b, "Active")));
                return json(200, obj());
            }
            case "deletePushToken": {
                boolean removed = list(st, "pushTokens").removeIf(m -> str(m.get("RegistrationID")).equals(val(b, "RegistrationID")));
                return json(200, obj("Removed", removed));
            }
            case "submitFacebookPost": {
                if (val(b, "BusId").isEmpty()) return json(400, obj("Message", "BusId is required."));
                long id = maxId(list(st, "facebookPosts"), "Id") + 1;
                Map<String, Object> post = obj("Id", id, "AccId", accId, "BusId", val(b, "BusId"), "Time", now);
                list(st, "facebookPosts").add(post);
                return json(200, post);
            }
            default:
                return json(404, obj("Message", "No method named '" + name + "'."));
        }
    }

    private static Reply signup(Map<String, Object> st, Map<String, Object> b) {
        String name = val(b, "Name").trim(), email = val(b, "Email").trim();
        if (name.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+"))
            return json(400, obj("Message", "Name and a valid Email are required."));
        Map<String, Object> a = null;
        for (Map<String, Object> m : list(st, "accounts")) if (str(m.get("Email")).equalsIgnoreCase(email)) a = m;
        if (a == null) {
            a = obj("AccId", maxId(list(st, "accounts"), "AccId") + 1, "AccFullName", name, "Email", email,
                    "Token", UUID.randomUUID().toString().replace("-", ""));
            list(st, "accounts").add(a);
        }
        return json(200, obj("Token", a.get("Token"), "AccId", Long.parseLong(str(a.get("AccId"))), "AccFullName", a.get("AccFullName")));
    }

    private static Map<String, Object> stats(Map<String, Object> st, String accId, String busId, String per) {
        double spent = 0, spentAll = 0, earnedAll = 0, redeemed = 0, redeemedAll = 0;
        long checkins = 0, checkinsAll = 0;
        for (Map<String, Object> e : list(st, "earnings")) {
            if (!str(e.get("AccId")).equals(accId) || (!busId.isEmpty() && !str(e.get("BusId")).equals(busId))) continue;
            boolean in = per.equals(has(e, "PerID") ? val(e, "PerID") : val(e, "EarnedCashTS").replace("-", "").substring(0, 6));
            boolean ok = "APPROVED".equalsIgnoreCase(val(e, "ApprovalStatus"));
            checkinsAll++;
            if (in) checkins++;
            if (ok) { spentAll += num(val(e, "AmountSpent")); earnedAll += num(val(e, "AmountEarned")); if (in) spent += num(val(e, "AmountSpent")); }
        }
        for (Map<String, Object> r : list(st, "redemptions")) {
            if (!str(r.get("AccId")).equals(accId) || (!busId.isEmpty() && !str(r.get("BusId")).equals(busId))) continue;
            redeemedAll += num(val(r, "Amount"));
            if (val(r, "Timestamp").replace("-", "").startsWith(per)) redeemed += num(val(r, "Amount"));
        }
        YearMonth ym = YearMonth.parse(per, DateTimeFormatter.ofPattern("yyyyMM"));
        return obj("AccId", Long.parseLong(accId), "PerId", Long.parseLong(per), "PerName", perName(ym),
                "PerStartDate", ym.atDay(1) + "T00:00:00", "PerEndDate", ym.atEndOfMonth() + "T23:59:59",
                "Points", Math.round(spent), "PointsAllTime", Math.round(spentAll),
                "NumCheckins", checkins, "NumCheckinsAllTime", checkinsAll,
                "CashRedeemed", money(redeemed), "CashRedeemedAllTime", money(redeemedAll),
                "CashAvailable", money(earnedAll - redeemedAll));
    }

    // ---- small helpers ----
    private static List<Map<String, Object>> list(Map<String, Object> st, String kind) { return (List<Map<String, Object>>) st.get(kind); }

    private static Map<String, Object> find(List<Map<String, Object>> l, String key, String value) {
        for (Map<String, Object> m : l) if (value != null && !value.isEmpty() && str(m.get(key)).equals(value)) return m;
        return null;
    }

    /** Items whose fields equal every non-empty request field of the same name (case-insensitive;
     *  request fields the items lack are ignored), newest first by sortKey. */
    private static List<Object> filter(List<Map<String, Object>> l, Map<String, Object> req, String sortKey) {
        List<Object> out = new ArrayList<>();
        next:
        for (Map<String, Object> m : l) {
            for (Map.Entry<String, Object> f : req.entrySet()) {
                String want = str(f.getValue());
                if (want.isEmpty() || !has(m, f.getKey())) continue;
                if (!val(m, f.getKey()).equalsIgnoreCase(want)) continue next;
            }
            out.add(m);
        }
        out.sort((a, b) -> str(((Map<String, Object>) b).get(sortKey)).compareTo(str(((Map<String, Object>) a).get(sortKey))));
        return out;
    }

    private static String key(Map<String, Object> m, String k) {
        for (String x : m.keySet()) if (x.equalsIgnoreCase(k)) return x;
        return null;
    }

    private static boolean has(Map<String, Object> m, String k) { return key(m, k) != null; }

    /** Field as text, key matched ignoring case; "" if absent or null. */
    private static String val(Map<String, Object> m, String k) { String x = key(m, k); return x == null ? "" : str(m.get(x)); }

    private static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && !((Double) o).isInfinite()) return String.valueOf(((Double) o).longValue());
        return o.toString();
    }

    private static double num(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
    }

    private static long maxId(List<Map<String, Object>> l, String key) {
        long max = 0;
        for (Map<String, Object> m : l) max = Math.max(max, (long) num(str(m.get(key))));
        return max;
    }

    private static String money(double d) { return String.format(Locale.US, "%.2f", d); }

    private static String perName(YearMonth ym) { return ym.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)); }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** An 8x8 single-colour RGB PNG whose colour comes from the seed text. */
    private static byte[] png(String seed) {
        try {
            int c = seed.hashCode();
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 8; y++) {
                raw.write(0);
                for (int x = 0; x < 8; x++) { raw.write(c >> 16); raw.write(c >> 8); raw.write(c); }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        for (int s = 24; s >= 0; s -= 8) out.write(data.length >> s);
        out.write(t);
        out.write(data);
        for (int s = 24; s >= 0; s -= 8) out.write((int) (crc.getValue() >> s));
    }

    /** Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long/Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw j.error();
            return v;
        }

        private IllegalArgumentException error() { return new IllegalArgumentException("bad JSON at " + i); }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private char peek() { ws(); if (i >= s.length()) throw error(); return s.charAt(i); }

        private void expect(char c) { if (peek() != c) throw error(); i++; }

        private Object value() {
            char c = peek();
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (peek() == '}') { i++; return m; }
                do { String k = string(); expect(':'); m.put(k, value()); } while (comma('}'));
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (peek() == ']') { i++; return l; }
                do l.add(value()); while (comma(']'));
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error();
            if (n.matches("-?\\d{1,18}")) return Long.parseLong(n);
            return Double.parseDouble(n);
        }

        private boolean comma(char close) {
            char c = peek();
            i++;
            if (c == ',') return true;
            if (c == close) return false;
            throw error();
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object o) { StringBuilder b = new StringBuilder(); write(b, o); return b.toString(); }

        private static void write(StringBuilder b, Object o) {
            if (o == null || o instanceof Boolean || o instanceof Long || o instanceof Integer) b.append(o);
            else if (o instanceof Number) b.append(Double.isFinite(((Number) o).doubleValue()) ? o.toString() : "null");
            else if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, e.getKey());
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<Object>) o).size(); k++) { if (k > 0) b.append(','); write(b, ((List<Object>) o).get(k)); }
                b.append(']');
            } else {
                String t = o.toString();
                b.append('"');
                for (int k = 0; k < t.length(); k++) {
                    char c = t.charAt(k);
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
