// Stand-in for the cloud print-management server and its identity provider (not available): the
// OAuth 2 endpoints (authorize, token, token info), the v3.0 print-management-service (documents,
// uploads, job accounting), the v1.0 continuous-workload-handler (client jobs, configuration,
// update offers, storage-client notices), one mirror storage device and the update package
// download, so the service and its UI can run their jobs against it.
//
// Run: java stubs/cloud/CloudServer.java --port 8080 --client-id ID [--client-secret S]
//      [--users alice=UUID[:email],...] [--data DIR] [--token-ttl SECONDS]
//      [--config-file FILE] [--offer-update VERSION[:ask|:overdue]] [--packages DIR] [--mirror SERIAL]
// Plain HTTP on 127.0.0.1 only. What it receives is kept under the data directory, one file per
// item; one log line per request goes to stdout.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.Stream;

public class CloudServer {

    static final String PMS = ".*/print-management-service/v3\\.0/organizations/([^/]+)";
    static final String CWH = ".*/continuous-workload-handler/v1\\.0/organizations/([^/]+)";
    /** Request fields copied into a new document: those of the service's Document class. */
    static final List<String> DOC_FIELDS = List.of("name", "title", "description", "automaticRelease", "enablePrintKeep",
            "enableAllowLateBindCopies", "isPrintPolicyEnforced", "metadata", "requestedOptions", "translationOptions",
            "documentSubmissionServiceId", "storageClients", "checkSum");
    /** Fields a bulk update may change; the answer shows them as Document's BulkUpdateView does. */
    static final List<String> PATCH_FIELDS = List.of("fileLink", "documentStatus", "requestedOptions", "translationOptions",
            "checkSum", "storageClients");
    /** Fields of LpmcPrintReleaseClient; the service's ClientInfo also sends queueName, which is dropped. */
    static final List<String> CLIENT_FIELDS = List.of("version", "id", "users", "mode", "type", "processor", "macAddress",
            "ipAddress", "hostname", "driver", "osName", "osVersion", "packageVersion", "application");

    static int port;
    static long ttl = 7200;
    static String base, clientId, clientSecret, org, dataCenter, offer, offerMode = "", mirror;
    static Path data = Path.of("cloud-data"), configFile, packages;
    static final Map<String, String[]> users = new HashMap<>();
    static final Map<String, Map<String, Object>> codes = new HashMap<>();
    static final Map<String, Map<String, Object>> tokens = new HashMap<>();

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    record Resp(int status, String type, byte[] body, Map<String, String> headers) { }

    public static void main(String[] args) throws IOException {
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(v);
                case "--client-id" -> clientId = v;
                case "--client-secret" -> clientSecret = v;
                case "--users" -> {
                    for (String u : v.split(",")) {
                        String[] kv = u.split("=", 2), idMail = kv[1].split(":", 2);
                        users.put(kv[0], new String[] {UUID.fromString(idMail[0]).toString(), idMail.length > 1 ? idMail[1] : null});
                    }
                }
                case "--data" -> data = Path.of(v);
                case "--token-ttl" -> ttl = Long.parseLong(v);
                case "--config-file" -> configFile = Path.of(v);
                case "--offer-update" -> {
                    offer = v.split(":", 2)[0];
                    offerMode = v.contains(":") ? v.substring(v.indexOf(':') + 1) : "";
                }
                case "--packages" -> packages = Path.of(v);
                case "--mirror" -> mirror = v;
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (port == 0 || clientId == null) {
            System.err.println("usage: java CloudServer.java --port N --client-id ID [--client-secret S]"
                    + " [--users a=UUID[:email],...] [--data DIR] [--token-ttl S] [--config-file F]"
                    + " [--offer-update V[:ask|:overdue]] [--packages DIR] [--mirror SERIAL]");
            System.exit(2);
        }
        base = "http://127.0.0.1:" + port;
        org = uuid("org:" + clientId);
        // The service checks the data centre by substring against its server URL and, for a URL
        // naming no geo, puts its host into the server URLs, so it is this server's URL.
        dataCenter = base;
        Files.createDirectories(data.resolve("tokens"));
        try (Stream<Path> files = Files.list(data.resolve("tokens"))) {
            files.map(f -> obj(parse(read(f)))).forEach(t -> tokens.put((String) t.get("access_token"), t));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", CloudServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("cloud stand-in on " + base + " org=" + org + " data=" + data.toAbsolutePath() + " tokens=" + tokens.size());
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        Resp r;
        try {
            r = route(ex, method, ex.getRequestURI().getRawPath(), form(ex.getRequestURI().getRawQuery()));
        } catch (Fail f) {
            r = json(f.status, Map.of("error", f.getMessage()));
        } catch (Exception e) {
            r = json(500, Map.of("error", String.valueOf(e)));
        }
        r.headers().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
        boolean empty = r.body().length == 0 || method.equals("HEAD");
        ex.sendResponseHeaders(r.status(), empty ? -1 : r.body().length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body());
            }
        }
        ex.close();
        String note = r.status() >= 400 ? " " + new String(r.body(), StandardCharsets.UTF_8) : "";
        System.out.println(Instant.now() + " " + method + " " + ex.getRequestURI() + " -> " + r.status() + note);
    }

    static Resp route(HttpExchange ex, String m, String p, Map<String, String> q) throws IOException {
        Matcher x;
        if (m.equals("HEAD")) {
            // Any HEAD request gets 200 with no body, whatever the path or token, while HTTP has
            // HEAD answer as GET would, which here can be a 404 or 401.
            return new Resp(200, null, new byte[0], Map.of());
        } else if (m.equals("GET") && p.matches(".*/oauth/authorize")) {
            return authorize(p, q);
        } else if (m.equals("POST") && p.matches(".*/oauth/token")) {
            return token(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else if (m.equals("GET") && p.matches(".*/oauth/token/info")) {
            return tokenInfo(bearer(ex));
        } else if ((x = match(PMS + "/users/([^/]+)/documents", p)) != null) {
            return documents(ex, m, q, (String) userToken(ex, x.group(1), x.group(2)).get("owner_id"));
        } else if (m.equals("PUT") && (x = match("/uploads/([^/]+)", p)) != null) {
            return upload(ex, x.group(1));
        } else if (m.equals("POST") && (x = match(PMS + "/jobs(/bulk)?", p)) != null) {
            return accounting(ex, q, userToken(ex, x.group(1), null), x.group(2) != null);
        } else if (m.equals("POST") && (x = match(CWH + "/clients/jobs", p)) != null && orgToken(ex, x.group(1))) {
            return clientJob(ex);
        } else if (m.equals("POST") && (x = match(CWH + "/clients/jobs/([^/]+)/status", p)) != null && orgToken(ex, x.group(1))) {
            return jobStatus(ex, x.group(2));
        } else if (m.equals("POST") && (x = match(CWH + "/client/documents", p)) != null && orgToken(ex, x.group(1))) {
            return storedOn(ex);
        } else if (m.equals("POST") && (x = match(CWH + "/users/([^/]+)/client/documents/([^/]+)/error/details", p)) != null
                && userToken(ex, x.group(1), x.group(2)) != null) {
            return storageError(ex, x.group(2), x.group(3), q.get("serialNumber"));
        } else if (m.equals("DELETE") && (x = match(CWH + "/users/([^/]+)/client/documents", p)) != null
                && userToken(ex, x.group(1), x.group(2)) != null) {
            return otherHolders(ex, String.valueOf(q.get("serialNumber")));
        } else if (m.equals("DELETE") && (x = match(CWH + "/clients/details", p)) != null && orgToken(ex, x.group(1))) {
            List<Object> removed = new ArrayList<>(list(bodyJson(ex)));
            removed.removeIf(id -> !deleted(data.resolve("clients").resolve(id + ".json")));
            return json(200, removed);
        } else if (m.equals("POST") && (x = match("/storage/([^/]+)/documents/([^/]+)", p)) != null && bearer(ex) != null) {
            return deviceUpload(ex, x.group(1), x.group(2));
        } else if (m.equals("DELETE") && (x = match("/storage/([^/]+)", p)) != null && bearer(ex) != null) {
            return deviceDelete(ex, x.group(1));
        } else if (m.equals("GET") && (x = match("/packages/([^/]+)", p)) != null && packages != null
                && Files.isRegularFile(packages.resolve(dec(x.group(1))))) {
            return new Resp(200, "application/octet-stream", Files.readAllBytes(packages.resolve(dec(x.group(1)))), Map.of());
        }
        throw new Fail(404, "no route for " + m + " " + p);
    }

    // ---------------------------------------------------------------- identity provider

    static Resp authorize(String path, Map<String, String> q) {
        String redirect = q.get("redirect_uri"), user = q.containsKey("user") ? q.get("user") : q.get("login_hint");
        // Every bad request gets a direct 400 here, while OAuth 2 sends errors other than a bad
        // client or redirect URI back to the redirect URI as an error parameter.
        if (!clientId.equals(q.get("client_id")) || !"code".equals(q.get("response_type")) || redirect == null) {
            throw new Fail(400, "unknown client_id, response_type or redirect_uri");
        }
        // Any non-blank name from the user or login_hint parameter signs in with no password,
        // where an OAuth 2 identity provider authenticates the user before issuing a code.
        if (user == null || user.isBlank()) {
            StringBuilder b = new StringBuilder("<html><body><form method=\"get\" action=\"" + esc(path) + "\">");
            q.forEach((k, v) -> b.append(k.equals("user") ? "" : "<input type=\"hidden\" name=\"" + esc(k) + "\" value=\"" + esc(v) + "\">"));
            b.append("User <input name=\"user\" autofocus> <button type=\"submit\">Sign in</button></form></body></html>");
            return new Resp(200, "text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8), Map.of());
        }
        String code = random();
        codes.put(code, map("user", user.trim(), "redirect_uri", redirect, "at", now()));
        String target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (q.containsKey("state") ? "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8) : "");
        String html = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + esc(target) + "\"></head><body><a href=\""
                + esc(target) + "\">Continue</a></body></html>";
        return new Resp(302, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), Map.of("Location", target));
    }

    static Resp token(Map<String, String> f) throws IOException {
        // Client credentials are read only from the form body; the HTTP Basic client
        // authentication that OAuth 2 servers must accept is not read, so a client that uses it
        // gets invalid_client.
        String grant = String.valueOf(f.get("grant_type"));
        // Every grant, refresh_token too, needs the client's credentials (a confidential client).
        if (!clientId.equals(f.get("client_id")) || clientSecret != null && !clientSecret.equals(f.get("client_secret"))) {
            return json(401, Map.of("error", "invalid_client"));
        }
        Map<String, Object> old = null;
        String user = null;
        if (grant.equals("authorization_code")) {
            Map<String, Object> c = codes.remove(String.valueOf(f.get("code")));
            if (c == null || now() - (long) c.get("at") > 600 || !c.get("redirect_uri").equals(f.get("redirect_uri"))) {
                return json(400, Map.of("error", "invalid_grant"));
            }
            user = (String) c.get("user");
        } else if (grant.equals("refresh_token")) {
            old = tokens.values().stream().filter(t -> t.get("refresh_token") != null && t.get("refresh_token").equals(f.get("refresh_token")))
                    .findFirst().orElse(null);
            if (old == null) return json(400, Map.of("error", "invalid_grant"));
            user = (String) old.get("user");
        } else if (!grant.equals("client_credentials")) {
            return json(400, Map.of("error", "unsupported_grant_type"));
        }
        // Only fields of the service's OauthToken, which rejects unknown ones.
        Map<String, Object> t = map("access_token", random(), "token_type", "Bearer", "expires_in", ttl);
        if (user != null) t.put("refresh_token", random());
        // A refresh keeps the old token's scope and ignores any scope in the request, whereas
        // OAuth 2 lets a refresh request narrow the scope.
        t.put("scope", old != null ? old.get("scope") : f.getOrDefault("scope", ""));
        t.put("created_at", now());
        Map<String, Object> kept = new LinkedHashMap<>(t);
        kept.put("client_id", old != null ? old.get("client_id") : f.get("client_id"));
        if (user != null) {
            String[] known = users.get(user);
            kept.put("user", user);
            kept.put("owner_id", known != null ? known[0] : uuid("user:" + org + ":" + user));
            kept.put("email", known != null && known[1] != null ? known[1] : user.contains("@") ? user : user + "@example.com");
        }
        if (old != null) {
            tokens.remove((String) old.get("access_token"));
            deleted(data.resolve("tokens").resolve(old.get("access_token") + ".json"));
        }
        tokens.put((String) t.get("access_token"), kept);
        write(data.resolve("tokens").resolve(t.get("access_token") + ".json"), kept);
        return json(200, t);
    }

    static Resp tokenInfo(Map<String, Object> t) {
        long left = num(t.get("created_at")) + num(t.get("expires_in")) - now();
        if (t.get("user") == null) {
            // Only fields of the service's AppTokenInfo and AppTokenInfoDetails, which reject unknown ones.
            Map<String, Object> app = map("id", uuid("app:" + t.get("client_id")), "name", t.get("client_id"), "organization_id", org,
                    "client_id", t.get("client_id"), "in_root_org", false);
            return json(200, map("token", t.get("access_token"), "application", app, "scopes", t.get("scope"), "expires_in_seconds", left,
                    "roles", List.of()));
        }
        Map<String, Object> owner = map("id", t.get("owner_id"), "organization_id", org, "email", t.get("email"), "data_center", dataCenter);
        return json(200, map("resource_owner_id", t.get("owner_id"), "resource_owner", owner, "scopes", t.get("scope"),
                "expires_in_seconds", left));
    }

    /** The known, unexpired token of the Authorization header ("Bearer x" or "<type> x"), or a 401. */
    static Map<String, Object> bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, Object> t = h == null ? null : tokens.get(h.substring(h.lastIndexOf(' ') + 1).trim());
        if (t == null || num(t.get("created_at")) + num(t.get("expires_in")) <= now()) {
            throw new Fail(401, t == null ? "invalid_token" : "token expired");
        }
        return t;
    }

    static Map<String, Object> userToken(HttpExchange ex, String orgId, String ownerId) {
        Map<String, Object> t = bearer(ex);
        if (t.get("user") == null || !org.equals(orgId) || ownerId != null && !ownerId.equals(t.get("owner_id"))) {
            throw new Fail(403, "token does not belong to this organization or user");
        }
        return t;
    }

    static boolean orgToken(HttpExchange ex, String orgId) {
        bearer(ex);
        if (!org.equals(orgId)) throw new Fail(403, "token does not belong to this organization");
        return true;
    }

    // ---------------------------------------------------------------- print-management-service

    static Resp documents(HttpExchange ex, String m, Map<String, String> q, String owner) throws IOException {
        if (m.equals("POST")) {
            Map<String, Object> in = obj(bodyJson(ex)), doc = map("id", UUID.randomUUID().toString()), client = map("type", "lpmc");
            DOC_FIELDS.stream().filter(k -> in.get(k) != null).forEach(k -> doc.put(k, in.get(k)));
            if (in.get("client") instanceof Map<?, ?> c) {
                CLIENT_FIELDS.stream().filter(k -> c.get(k) != null).forEach(k -> client.put(k, c.get(k)));
            }
            doc.put("client", client);
            doc.put("documentStatus", "PROVISIONED");
            doc.put("submittedTime", System.currentTimeMillis());
            Map<String, Object> w = map("organization", org, "user", owner, "holders", new LinkedHashMap<>());
            if ("cloud".equals(client.get("mode"))) {
                // Only cloud documents get an upload link; hybrid clients patch in their own.
                w.put("uploadToken", random());
                doc.put("fileLink", base + "/uploads/" + doc.get("id"));
                doc.put("requiredHeaders", Map.of("X-Upload-Token", w.get("uploadToken")));
            }
            w.put("document", doc);
            saveDoc(w);
            return json(201, doc);
        } else if (m.equals("GET")) {
            List<Object> mine = new ArrayList<>(docsOf(owner).stream().map(w -> w.get("document")).toList());
            mine.sort(Comparator.comparingLong(d -> num(obj(d).get("submittedTime"))));
            long page = digits(q.get("page"), 0), size = Math.max(1, digits(q.get("size"), 20));
            int from = (int) Math.min(mine.size(), page * size), to = (int) Math.min(mine.size(), from + size);
            return json(200, Map.of("content", mine.subList(from, to)));
        } else if (m.equals("PATCH")) {
            List<Object> success = new ArrayList<>(), error = new ArrayList<>(), in = list(bodyJson(ex));
            for (Object o : in) {
                Map<String, Object> item = obj(o), w = loadDoc(String.valueOf(item.get("id")));
                if (w == null || !owner.equals(w.get("user"))) {
                    error.add(map("id", String.valueOf(item.get("id")), "response", 404, "error", "Document not found"));
                    continue;
                }
                Map<String, Object> doc = obj(w.get("document")), view = map("id", doc.get("id"));
                PATCH_FIELDS.stream().filter(k -> item.get(k) != null).forEach(k -> doc.put(k, item.get(k)));
                saveDoc(w);
                PATCH_FIELDS.stream().filter(k -> doc.get(k) != null).forEach(k -> view.put(k, doc.get(k)));
                view.put("response", 200);
                success.add(view);
            }
            return json(200, map("processed", in.size(), "success", success, "error", error));
        } else if (m.equals("DELETE")) {
            List<Object> removed = new ArrayList<>();
            for (Object id : list(bodyJson(ex))) {
                Map<String, Object> w = loadDoc(String.valueOf(id));
                if (w != null && owner.equals(w.get("user")) && deleted(data.resolve("documents").resolve(id + ".json"))) {
                    deleted(data.resolve("uploads").resolve(id + ".bin"));
                    removed.add(id);
                }
            }
            return json(200, removed);
        }
        throw new Fail(405, "method not allowed");
    }

    static Resp upload(HttpExchange ex, String id) throws IOException {
        Map<String, Object> w = loadDoc(id);
        if (w == null || w.get("uploadToken") == null) throw new Fail(404, "no upload expected for this document");
        if (!w.get("uploadToken").equals(ex.getRequestHeaders().getFirst("X-Upload-Token"))) {
            throw new Fail(403, "required header X-Upload-Token missing or wrong");
        }
        Path f = data.resolve("uploads").resolve(id + ".bin");
        Files.createDirectories(f.getParent());
        Files.copy(ex.getRequestBody(), f, StandardCopyOption.REPLACE_EXISTING);
        obj(w.get("document")).put("documentStatus", "READY");
        saveDoc(w);
        return json(201, map("id", id, "size", Files.size(f)));
    }

    static Resp accounting(HttpExchange ex, Map<String, String> q, Map<String, Object> t, boolean bulk) throws IOException {
        Object in = bodyJson(ex);
        List<Object> items = bulk ? list(in) : List.of(obj(in));
        for (Object item : items) {
            write(next("accounting"), record("organization", org, "user", t.get("owner_id"), "trueUp", !"false".equals(q.get("isTrueUp")),
                    "bulk", bulk, "data", item));
        }
        return json(202, map("accepted", items.size()));
    }

    // ---------------------------------------------------------------- continuous-workload-handler

    static Resp clientJob(HttpExchange ex) throws IOException {
        Map<String, Object> in = obj(bodyJson(ex)), client = in.get("client") instanceof Map<?, ?> ? obj(in.get("client")) : map();
        String type = String.valueOf(in.get("jobType")), clientKey = String.valueOf(client.get("id"));
        String version = String.valueOf(client.get("version"));
        write(data.resolve("clients").resolve(clientKey + ".json"), record("details", in));
        switch (type.toUpperCase().replaceAll("[^A-Z]", "")) {
            case "GETJOBS" -> {
                List<String> jobs = new ArrayList<>();
                if (configFile != null && Files.isRegularFile(configFile)) jobs.add(styled(type, "GET_CONFIG"));
                if (offer != null && !isOffer(version) && !isOffer(String.valueOf(client.get("packageVersion")))) {
                    jobs.add(styled(type, "UPDATE_CLIENT"));
                }
                return json(200, jobs);
            }
            case "GETCONFIG" -> {
                if (configFile == null || !Files.isRegularFile(configFile)) throw new Fail(404, "no configuration");
                Map<String, Object> config = obj(parse(read(configFile)));
                config.putIfAbsent("id", UUID.randomUUID().toString());
                write(data.resolve("jobs").resolve(config.get("id") + ".json"), record("id", config.get("id"), "jobType", "GET_CONFIG",
                        "client", clientKey));
                return json(200, config);
            }
            case "UPDATECLIENT" -> {
                if (offer == null) throw new Fail(404, "no update offered");
                Map<String, Object> r = map("id", UUID.randomUUID().toString(), "requestedVersionPackageLink", packageLink(offer),
                        "currentVersionPackageLink", packageLink(version), "lpmcVersion", offer, "updateRequested", !offerMode.isEmpty(),
                        "updateDeadlineExceeded", offerMode.equals("overdue"));
                write(data.resolve("jobs").resolve(r.get("id") + ".json"), record("id", r.get("id"), "jobType", "UPDATE_CLIENT",
                        "client", clientKey, "offer", r));
                return json(200, r);
            }
            default -> throw new Fail(400, "unknown jobType " + type);
        }
    }

    static Resp jobStatus(HttpExchange ex, String jobId) throws IOException {
        Path job = data.resolve("jobs").resolve(jobId + ".json"), f = data.resolve("status").resolve(jobId + ".json");
        if (!Files.isRegularFile(job)) throw new Fail(404, "unknown job " + jobId);
        Map<String, Object> in = obj(bodyJson(ex)), kept = Files.isRegularFile(f) ? obj(parse(read(f)))
                : map("jobId", jobId, "jobType", obj(parse(read(job))).get("jobType"), "statuses", new ArrayList<>());
        in.put("time", Instant.now().toString());
        list(kept.get("statuses")).add(in);
        write(f, kept);
        return json(200, map("jobId", jobId, "status", in.get("status")));
    }

    /** A storage client reports the documents it stores; the answer names the device to mirror them to. */
    static Resp storedOn(HttpExchange ex) throws IOException {
        Map<String, Object> in = obj(bodyJson(ex)), sc = new LinkedHashMap<>(obj(in.get("storageClient")));
        String device = String.valueOf(sc.get("deviceId"));
        for (Object d : list(in.getOrDefault("documents", List.of()))) {
            Map<String, Object> w = loadDoc(String.valueOf(obj(d).get("id")));
            if (w != null) {
                obj(w.get("holders")).put(device, new LinkedHashMap<>(sc));
                saveDoc(w);
            }
        }
        if (mirror != null && !mirror.equals(device)) sc.put("mirror", mirrorDevice());
        return json(200, sc);
    }

    static Resp storageError(HttpExchange ex, String user, String docId, String serial) throws IOException {
        write(next("errors"), record("user", user, "documentId", docId, "serialNumber", serial, "data", bodyJson(ex)));
        // The alternate device is the mirror unless the mirror is the one failing; an empty body means none.
        return mirror != null && !mirror.equals(serial) ? json(200, mirrorDevice()) : new Resp(200, null, new byte[0], Map.of());
    }

    /** The requesting device drops the documents; the answer lists the other devices still holding each one. */
    static Resp otherHolders(HttpExchange ex, String serial) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Object d : list(bodyJson(ex))) {
            Map<String, Object> w = loadDoc(String.valueOf(obj(d).get("id")));
            if (w == null) continue;
            Map<String, Object> holders = obj(w.get("holders"));
            holders.remove(serial);
            saveDoc(w);
            if (!holders.isEmpty()) out.add(map("id", obj(d).get("id"), "storageClients", new ArrayList<>(holders.values())));
        }
        return out.isEmpty() ? json(404, Map.of("error", "no other device holds these documents")) : json(200, out);
    }

    // ---------------------------------------------------------------- mirror storage device

    static Resp deviceUpload(HttpExchange ex, String device, String docId) throws IOException {
        if (!device.equals(mirror)) throw new Fail(404, "no such storage device");
        Path f = data.resolve("storage").resolve(device).resolve(docId + ".bin");
        Files.createDirectories(f.getParent());
        Files.copy(ex.getRequestBody(), f, StandardCopyOption.REPLACE_EXISTING);
        Map<String, Object> w = loadDoc(docId);
        if (w != null) {
            obj(w.get("holders")).put(device, mirrorDevice());
            saveDoc(w);
        }
        return json(200, map("id", docId, "size", Files.size(f), "JobSize", ex.getRequestHeaders().getFirst("JobSize")));
    }

    static Resp deviceDelete(HttpExchange ex, String device) throws IOException {
        List<Object> removed = new ArrayList<>(list(bodyJson(ex)));
        removed.removeIf(id -> !deleted(data.resolve("storage").resolve(device).resolve(id + ".bin")));
        for (Object id : removed) {
            Map<String, Object> w = loadDoc(String.valueOf(id));
            if (w != null && obj(w.get("holders")).remove(device) != null) saveDoc(w);
        }
        return json(200, removed);
    }

    static Map<String, Object> mirrorDevice() {
        return map("type", "linux", "id", uuid("device:" + mirror), "deviceId", mirror, "deviceName", mirror,
                "ipAddress", "127.0.0.1", "port", port, "fileStorageUrl", base + "/storage/" + mirror);
    }

    // ---------------------------------------------------------------- helpers

    /** True when the client already runs the offered version (also as the start of a longer build number). */
    static boolean isOffer(String version) {
        return version.equals(offer) || version.startsWith(offer + ".");
    }

    /** Link to the first package in the packages folder whose file name contains the version, or null. */
    static String packageLink(String version) throws IOException {
        if (packages == null || version.isBlank() || !Files.isDirectory(packages)) return null;
        try (Stream<Path> files = Files.list(packages)) {
            return files.map(f -> f.getFileName().toString()).filter(n -> n.contains(version)).sorted().findFirst()
                    .map(n -> base + "/packages/" + URLEncoder.encode(n, StandardCharsets.UTF_8).replace("+", "%20")).orElse(null);
        }
    }

    /** A job name in the style of the jobType the client sent (GET_JOBS, getJobs, get-jobs, ...). */
    static String styled(String sample, String constant) {
        String sep = sample.contains("-") ? "-" : "_";
        if (sample.equals(sample.toUpperCase())) return constant.replace("_", sep);
        if (sample.contains("_") || sample.contains("-")) return constant.toLowerCase().replace("_", sep);
        String[] parts = constant.toLowerCase().split("_");
        return parts[0] + Character.toUpperCase(parts[1].charAt(0)) + parts[1].substring(1);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A map of the pairs plus the time it was made, for the files kept under the data directory. */
    static Map<String, Object> record(Object... kv) {
        Map<String, Object> m = map(kv);
        m.put("time", Instant.now().toString());
        return m;
    }

    static Map<String, Object> loadDoc(String id) {
        Path f = data.resolve("documents").resolve(id + ".json");
        return id.matches("[0-9a-fA-F-]{36}") && Files.isRegularFile(f) ? obj(parse(read(f))) : null;
    }

    static void saveDoc(Map<String, Object> w) throws IOException {
        write(data.resolve("documents").resolve(obj(w.get("document")).get("id") + ".json"), w);
    }

    static List<Map<String, Object>> docsOf(String owner) throws IOException {
        if (!Files.isDirectory(data.resolve("documents"))) return List.of();
        try (Stream<Path> files = Files.list(data.resolve("documents"))) {
            return files.map(f -> obj(parse(read(f)))).filter(w -> owner.equals(w.get("user"))).toList();
        }
    }

    /** The next free numbered file (00001.json, 00002.json, ...) in a folder of the data directory. */
    static Path next(String dir) throws IOException {
        Files.createDirectories(data.resolve(dir));
        int n = 1;
        while (Files.exists(data.resolve(dir).resolve(String.format("%05d.json", n)))) n++;
        return data.resolve(dir).resolve(String.format("%05d.json", n));
    }

    static void write(Path f, Object value) throws IOException {
        Files.createDirectories(f.getParent());
        Files.writeString(f, json(value));
    }

    interface Io<T> {
        T get() throws IOException;
    }

    static <T> T io(Io<T> call) {
        try {
            return call.get();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(Path f) {
        return io(() -> Files.readString(f));
    }

    static boolean deleted(Path f) {
        return io(() -> Files.deleteIfExists(f));
    }

    static Object bodyJson(HttpExchange ex) throws IOException {
        return parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            m.put(dec(kv.split("=", 2)[0]), kv.contains("=") ? dec(kv.substring(kv.indexOf('=') + 1)) : "");
        }
        return m;
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    static String random() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }

    static long num(Object o) {
        return o instanceof Number n ? n.longValue() : Long.parseLong(String.valueOf(o));
    }

    /** Page and size as query numbers; a missing one gives the fallback. */
    static long digits(String s, long fallback) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? fallback : d.length() > 12 ? Integer.MAX_VALUE : Long.parseLong(d);
    }

    static Resp json(int status, Object value) {
        return new Resp(status, "application/json", json(value).getBytes(StandardCharsets.UTF_8), Map.of());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        if (o instanceof Map<?, ?> m) return (Map<String, Object>) m;
        throw new Fail(400, "JSON object expected");
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        if (o instanceof List<?> l) return (List<Object>) l;
        throw new Fail(400, "JSON array expected");
    }

    // ---------------------------------------------------------------- minimal JSON: maps, lists, strings, numbers, booleans, null

    static Object parse(String s) {
        int[] i = {0};
        try {
            Object v = value(s, i);
            if (skip(s, i) != s.length()) throw new Fail(400, "malformed JSON");
            return v;
        } catch (IndexOutOfBoundsException | NumberFormatException | ClassCastException e) {
            throw new Fail(400, "malformed JSON");
        }
    }

    static int skip(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++;
        return i[0];
    }

    static Object value(String s, int[] i) {
        char c = s.charAt(skip(s, i));
        if (c == '{' || c == '[') {
            char close = c == '{' ? '}' : ']';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            i[0]++;
            boolean more = s.charAt(skip(s, i)) != close;
            while (more) {
                if (close == '}') {
                    String k = (String) value(s, i);
                    if (s.charAt(skip(s, i)) != ':') throw new Fail(400, "malformed JSON");
                    i[0]++;
                    m.put(k, value(s, i));
                } else {
                    l.add(value(s, i));
                }
                char d = s.charAt(skip(s, i));
                if (d != ',' && d != close) throw new Fail(400, "malformed JSON");
                more = d == ',';
                i[0] += more ? 1 : 0;
            }
            i[0]++;
            return close == '}' ? m : l;
        } else if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (i[0]++; (c = s.charAt(i[0]++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                c = s.charAt(i[0]++);
                b.append(switch (c) {
                    case 'b' -> '\b';
                    case 'f' -> '\f';
                    case 'n' -> '\n';
                    case 'r' -> '\r';
                    case 't' -> '\t';
                    case 'u' -> (char) Integer.parseInt(s.substring(i[0], i[0] += 4), 16);
                    default -> c;
                });
            }
            return b.toString();
        }
        for (String w : new String[] {"true", "false", "null"}) {
            if (s.startsWith(w, i[0])) {
                i[0] += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        }
        int start = i[0];
        while (i[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(i[0])) >= 0) i[0]++;
        String n = s.substring(start, i[0]);
        return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : new BigDecimal(n);
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    static void write(StringBuilder b, Object v) {
        if (v instanceof Map<?, ?> || v instanceof Collection<?>) {
            boolean isMap = v instanceof Map<?, ?>;
            String sep = "";
            b.append(isMap ? '{' : '[');
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                b.append(sep);
                if (isMap && o instanceof Map.Entry<?, ?> e) {
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    o = e.getValue();
                }
                write(b, o);
                sep = ",";
            }
            b.append(isMap ? '}' : ']');
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            b.append('"');
        }
    }
}
