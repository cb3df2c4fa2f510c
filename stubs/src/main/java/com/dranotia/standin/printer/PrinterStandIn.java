// Stand-in for a network printer (not available) as the service's direct, offline and hybrid release
// print reaches it: IPP on 631 and IPPS on 443 (/ipp/print, Get-Printer-Attributes and Print-Job),
// raw print on 9100, the PrintCryption2 configuration exchange on 9198 and its secure print port, the
// printer's embedded direct print app on 443 (/esf/... or /cgi-bin/... metadata, GET then POST, with
// an optional job accounting callback to the client) and SNMP v1 GET of sysName on UDP 161.
//
// Run: java -Dloader.main=com.dranotia.standin.printer.PrinterStandIn -jar target/lpmc.jar
//      [--address 127.0.0.2] [--out DIR] [--formats application/pdf,...] [--esf esf|cgi]
//      [--callback SECONDS] [--off ipp,ipps,raw,pc2,snmp]
// Every job received is written to the out folder, one file per job named with a counter and the
// protocol it came by (0001-ipp.prn, 0002-raw.prn, 0003-printcryption2.prn decrypted, 0004-esf.json);
// one log line per request goes to stdout.
package com.dranotia.standin.printer;

import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.pdl.parsing.library.parser.jobparsermanager.JobParserManager;
import com.dranotia.printcryption2lib.Decryption;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.jipp.encoding.IppInputStream;
import com.hp.jipp.encoding.IppOutputStream;
import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.JobState;
import com.hp.jipp.model.Operation;
import com.hp.jipp.model.Status;
import com.hp.jipp.model.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PrinterStandIn {

    static final String ESF_PATH = "/esf/prtapp/apps/directprint/metadata";
    static final String CGI_PATH = "/cgi-bin/direct/printer/prtapp/apps/directprint/metadata";
    static final String ACCOUNTING_PATH = "/cpm/print-management-service/v3.0/organizations/%s/jobs";
    static final String CONFIG_COMMAND = "PRINTCRYPT2_CONFIG";
    /** sysName.0 = 1.3.6.1.2.1.1.5.0, BER encoded. */
    static final byte[] SYS_NAME_OID = {0x2b, 6, 1, 2, 1, 1, 5, 0};

    static final String NAME = "stand-in-printer";
    static final int SECURE_PORT = 9199, CHUNK_SIZE = 65536;
    static String address = "127.0.0.2", esf, off = "";
    static Path out = Path.of("printer-out");
    static List<String> formats = List.of("application/pdf");
    static int callbackSeconds = -1;

    static final AtomicInteger counter = new AtomicInteger();
    static final ExecutorService workers = Executors.newVirtualThreadPerTaskExecutor();
    static final ScheduledExecutorService callbacks = Executors.newSingleThreadScheduledExecutor();
    static final ObjectMapper mapper = new ObjectMapper();
    static SSLContext sslContext;
    static X509Certificate certificate;
    static PrivateKey privateKey;

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--address" -> address = v;
                case "--out" -> out = Path.of(v);
                case "--formats" -> formats = List.of(v.split(","));
                case "--esf" -> esf = v;
                case "--callback" -> callbackSeconds = Integer.parseInt(v);
                case "--off" -> off = "," + v + ",";
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Files.createDirectories(out);
        // A restart on the same folder goes on from the last job number.
        try (Stream<Path> files = Files.list(out)) {
            counter.set(files.filter(f -> f.getFileName().toString().matches("\\d+-.*"))
                    .mapToInt(PrinterStandIn::number).max().orElse(0));
        }
        createKey();
        InetAddress bind = InetAddress.getByName(address);

        if (!isOff("ipp")) {
            HttpServer http = HttpServer.create(new InetSocketAddress(bind, 631), 0);
            http.createContext("/ipp/print", ex -> handleIpp(ex, "ipp"));
            http.createContext("/", ex -> notFound(ex, "HTTP"));
            http.setExecutor(workers);
            http.start();
        }
        if (!isOff("ipps") || esf != null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            if (!isOff("ipps")) {
                https.createContext("/ipp/print", ex -> handleIpp(ex, "ipps"));
            }
            if (esf != null) {
                https.createContext("cgi".equals(esf) ? CGI_PATH : ESF_PATH, PrinterStandIn::handleEsf);
            }
            https.createContext("/", ex -> notFound(ex, "HTTPS"));
            https.setExecutor(workers);
            https.start();
        }
        if (!isOff("raw")) {
            listen(new ServerSocket(9100, 50, bind), PrinterStandIn::handleRaw);
        }
        if (!isOff("pc2")) {
            listen(new ServerSocket(9198, 50, bind), PrinterStandIn::handleConfig);
            listen(new ServerSocket(SECURE_PORT, 50, bind), PrinterStandIn::handleSecurePrint);
        }
        if (!isOff("snmp")) {
            DatagramSocket snmp = new DatagramSocket(new InetSocketAddress(bind, 161));
            Thread.ofPlatform().start(() -> serveSnmp(snmp));
        }
        System.out.println("printer stand-in on " + address + " name=" + NAME + " formats=" + formats + " esf="
                + esf + " off=" + off + " out=" + out.toAbsolutePath());
    }

    static boolean isOff(String protocol) {
        return off.contains("," + protocol + ",");
    }

    static void log(String line) {
        System.out.println(Instant.now() + " " + line);
    }

    static Path jobFile(int number, String protocol, String extension) {
        return out.resolve(String.format("%04d-%s.%s", number, protocol, extension));
    }

    static int number(Path jobFile) {
        String file = jobFile.getFileName().toString();
        return Integer.parseInt(file.substring(0, file.indexOf('-')));
    }

    /**
     * One self-signed RSA key pair, made with keytool, serves both TLS on 443 and PrintCryption2: its
     * certificate is what the configuration exchange hands out.
     */
    static void createKey() throws Exception {
        Path dir = Files.createTempDirectory("printer-standin");
        Path store = dir.resolve("printer.p12");
        char[] password = UUID.randomUUID().toString().toCharArray();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "printer", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + address, "-storetype", "PKCS12", "-keystore", store.toString(),
                "-storepass", new String(password)).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, password);
        }
        Files.delete(store);
        Files.delete(dir);
        privateKey = (PrivateKey) keyStore.getKey("printer", password);
        certificate = (X509Certificate) keyStore.getCertificate("printer");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
    }

    interface Connection {
        void handle(Socket socket) throws Exception;
    }

    static void listen(ServerSocket server, Connection handler) {
        Thread.ofPlatform().start(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    workers.execute(() -> {
                        try (socket) {
                            handler.handle(socket);
                        } catch (Exception e) {
                            log("port " + server.getLocalPort() + " from " + socket.getInetAddress().getHostAddress()
                                    + " failed: " + e);
                        }
                    });
                } catch (IOException e) {
                    log("port " + server.getLocalPort() + " accept failed: " + e);
                }
            }
        });
    }

    /**
     * Paths the printer does not serve, including the embedded app path not chosen with --esf.
     */
    static void notFound(HttpExchange ex, String protocol) throws IOException {
        ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
        ex.sendResponseHeaders(404, -1);
        ex.close();
        log(protocol + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + " from "
                + ex.getRemoteAddress().getAddress().getHostAddress() + " -> 404");
    }

    // ---- IPP and IPPS -------------------------------------------------------------------------

    /**
     * The document follows the request packet in the body, so it is read from the IPP stream itself,
     * which may already hold part of it in its buffer.
     */
    static void handleIpp(HttpExchange ex, String protocol) throws IOException {
        String from = ex.getRemoteAddress().getAddress().getHostAddress();
        if (!"POST".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(405, -1);
            ex.close();
            log(protocol.toUpperCase() + " " + ex.getRequestMethod() + " from " + from + " -> 405");
            return;
        }
        IppInputStream in = new IppInputStream(ex.getRequestBody());
        IppPacket request = in.readPacket();
        IppPacket.Builder response;
        String note = "";
        if (request.getCode() == Operation.getPrinterAttributes.getCode()) {
            // Every Get-Printer-Attributes answer carries document-format-supported alone,
            // whatever requested-attributes names, whereas an IPP printer also returns attributes
            // it must support, such as printer-uri-supported, printer-state and printer-name.
            response = new IppPacket.Builder(Status.successfulOk, request.getVersionNumber(), request.getRequestId())
                    .putPrinterAttributes(Types.documentFormatSupported.of(formats));
        } else if (request.getCode() == Operation.printJob.getCode()) {
            String format = request.getString(Tag.operationAttributes, Types.documentFormat);
            note = " format=" + format;
            if (format != null && formats.stream().noneMatch(format::equalsIgnoreCase)) {
                in.transferTo(OutputStream.nullOutputStream());
                response = new IppPacket.Builder(Status.clientErrorDocumentFormatNotSupported,
                        request.getVersionNumber(), request.getRequestId());
            } else {
                int jobId = counter.incrementAndGet();
                Path job = jobFile(jobId, protocol, "prn");
                long size = Files.copy(in, job);
                String scheme = "ipps".equals(protocol) ? "ipps://" + address : "ipp://" + address + ":631";
                // The job is reported completed as soon as its bytes are on disk, and no job
                // object is kept. A client that then asks after it with Get-Job-Attributes or
                // Get-Jobs gets operation-not-supported, where an IPP printer reports the job's
                // state.
                response = new IppPacket.Builder(Status.successfulOk, request.getVersionNumber(), request.getRequestId())
                        .putJobAttributes(Types.jobId.of(jobId), Types.jobUri.of(URI.create(scheme + "/ipp/print/" + jobId)),
                                Types.jobState.of(JobState.completed));
                note += " " + job.getFileName() + " (" + size + " bytes)";
            }
        } else {
            // Every operation other than Get-Printer-Attributes and Print-Job gets
            // operation-not-supported. That includes Validate-Job, Cancel-Job, Get-Jobs and
            // Get-Job-Attributes, which an IPP printer is required to support.
            in.transferTo(OutputStream.nullOutputStream());
            response = new IppPacket.Builder(Status.serverErrorOperationNotSupported, request.getVersionNumber(),
                    request.getRequestId());
        }
        IppPacket packet = response.build();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (IppOutputStream ippOut = new IppOutputStream(body)) {
            ippOut.write(packet);
        }
        ex.getResponseHeaders().set("Content-Type", "application/ipp");
        ex.sendResponseHeaders(200, body.size());
        try (OutputStream os = ex.getResponseBody()) {
            body.writeTo(os);
        }
        log(protocol.toUpperCase() + " " + request.getOperation().getName() + " from " + from + note + " -> "
                + packet.getStatus().getName());
    }

    // ---- Raw print ----------------------------------------------------------------------------

    static void handleRaw(Socket socket) throws IOException {
        Path job = jobFile(counter.incrementAndGet(), "raw", "prn");
        long size = Files.copy(socket.getInputStream(), job);
        log("RAW from " + socket.getInetAddress().getHostAddress() + " -> " + job.getFileName() + " (" + size + " bytes)");
    }

    // ---- PrintCryption2 -----------------------------------------------------------------------

    /**
     * The command comes without a terminator, and the client reads the answer until the socket is
     * closed.
     */
    static void handleConfig(Socket socket) throws Exception {
        socket.setSoTimeout(10000);
        String command = new String(socket.getInputStream().readNBytes(CONFIG_COMMAND.length()), StandardCharsets.US_ASCII);
        String from = socket.getInetAddress().getHostAddress();
        if (!CONFIG_COMMAND.equals(command)) {
            log("PRINTCRYPTION2 config from " + from + " unknown command '" + command + "' -> closed");
            return;
        }
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        String answer = "SecurePrintPorts=" + SECURE_PORT + ";\nMaxChunkSize=" + CHUNK_SIZE + ";\n" + pem;
        OutputStream os = socket.getOutputStream();
        os.write(answer.getBytes(StandardCharsets.US_ASCII));
        os.flush();
        log("PRINTCRYPTION2 config from " + from + " -> SecurePrintPorts=" + SECURE_PORT + " MaxChunkSize=" + CHUNK_SIZE);
    }

    static void handleSecurePrint(Socket socket) throws IOException {
        int number = counter.incrementAndGet();
        Path job = jobFile(number, "printcryption2", "prn");
        Path encrypted = jobFile(number, "printcryption2", "enc");
        long size = Files.copy(socket.getInputStream(), encrypted);
        boolean decrypted;
        try (OutputStream os = Files.newOutputStream(job)) {
            decrypted = new Decryption().decryptWithPrivateKey(encrypted.toString(), os, privateKey);
        }
        String from = socket.getInetAddress().getHostAddress();
        if (decrypted) {
            Files.delete(encrypted);
            log("PRINTCRYPTION2 job from " + from + " (" + size + " bytes) -> " + job.getFileName() + " ("
                    + Files.size(job) + " bytes decrypted)");
        } else {
            // The received bytes are kept as they came, so a failed job can still be looked at.
            Files.delete(job);
            log("PRINTCRYPTION2 job from " + from + " (" + size + " bytes) -> decryption failed, kept "
                    + encrypted.getFileName());
        }
    }

    // ---- Embedded direct print app ------------------------------------------------------------

    /**
     * GET says the app is there; POST stores the device usage metadata and, with --callback, later
     * posts the job accounting to the client it names, with the authorization the POST came with.
     */
    static void handleEsf(HttpExchange ex) throws IOException {
        String from = ex.getRemoteAddress().getAddress().getHostAddress();
        String method = ex.getRequestMethod();
        String note = "";
        int status = 200;
        if ("POST".equals(method)) {
            int registration = counter.incrementAndGet();
            Path job = jobFile(registration, "esf", "json");
            byte[] payload = ex.getRequestBody().readAllBytes();
            Files.write(job, payload);
            note = " " + job.getFileName();
            if (callbackSeconds >= 0) {
                String authorization = ex.getRequestHeaders().getFirst("Authorization");
                callbacks.schedule(() -> callBack(payload, authorization, registration), callbackSeconds, TimeUnit.SECONDS);
                note += ", callback in " + callbackSeconds + " s";
            }
        } else if (!"GET".equals(method)) {
            status = 405;
        }
        ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
        ex.sendResponseHeaders(status, -1);
        ex.close();
        log("ESF " + method + " " + ex.getRequestURI() + " from " + from + " -> " + status + note);
    }

    /**
     * Job accounting for the printed job, the first one received after the registration: the
     * identity and document named in the metadata, and the pages, copies, duplex and colour that
     * the parsing library reads from the received job. No job, or one it cannot read, gets no
     * callback.
     */
    static void callBack(byte[] payload, String authorization, int registration) {
        String url = null;
        try {
            Path printed;
            try (Stream<Path> files = Files.list(out)) {
                printed = files.filter(f -> f.getFileName().toString().endsWith(".prn") && number(f) > registration)
                        .min(Comparator.comparingInt(PrinterStandIn::number)).orElse(null);
            }
            JsonNode parsed = printed == null ? null : mapper.readTree(new JobParserManager()
                    .getParsedData(printed.toString(), false, true)).path("output").path("metadata");
            if (parsed == null || parsed.isMissingNode()) {
                log("ESF callback for " + jobFile(registration, "esf", "json").getFileName() + ": "
                        + (printed == null ? "no job received" : printed.getFileName() + " not readable") + " -> none");
                return;
            }
            int pages = parsed.path("pageCount").asInt();
            Map<String, String> options = new HashMap<>();
            parsed.path("options").forEach(option -> options.put(option.path("type").asText(), option.path("value").asText()));
            boolean color = Boolean.parseBoolean(options.get("color"));
            Duplex duplex = Arrays.stream(Duplex.values()).filter(d -> d.outputValue().equals(options.get("duplex")))
                    .findFirst().orElse(Duplex.PRINTER);

            JsonNode metadata = mapper.readTree(payload);
            JsonNode client = metadata.path("clientInfo");
            JsonNode jobInfo = metadata.path("jobInfo");
            String host = client.path("ipAddress").asText("");
            if (host.isEmpty()) {
                host = client.path("hostName").asText();
            }
            String org = client.path("org_id").asText();
            url = "https://" + host + ":" + client.path("port").asInt() + String.format(ACCOUNTING_PATH, org);

            ObjectNode accounting = mapper.createObjectNode();
            accounting.put("organizationId", org);
            accounting.put("identityId", client.path("user").asText(null));
            accounting.put("documentId", jobInfo.path("jobId").asText(null));
            accounting.put("totalImpressions", pages);
            accounting.put("colorImpressions", color ? pages : 0);
            accounting.put("physicalPageCount", pages);
            accounting.put("duplex", duplex.name());
            accounting.put("color", color);
            accounting.put("copyCount", Integer.parseInt(options.getOrDefault("copies", "1")));
            accounting.put("printedState", "printed");
            accounting.put("esfAppName", "directprint");
            accounting.putObject("device").put("ipAddress", address).put("hostName", NAME);
            accounting.put("executionTime", System.currentTimeMillis());

            HttpsURLConnection connection = (HttpsURLConnection) URI.create(url).toURL().openConnection();
            connection.setSSLSocketFactory(trustAll().getSocketFactory());
            connection.setHostnameVerifier((hostName, session) -> true);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            try (OutputStream os = connection.getOutputStream()) {
                mapper.writeValue(os, accounting);
            }
            log("ESF callback POST " + url + " for " + printed.getFileName() + " (" + pages + " pages, "
                    + accounting.get("copyCount") + " copies, " + duplex + ", color " + color + ") -> "
                    + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            log("ESF callback POST " + url + " failed: " + e);
        }
    }

    /**
     * The client's web server has its own self-signed certificate, so the callback accepts any.
     */
    static SSLContext trustAll() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return context;
    }

    // ---- SNMP ---------------------------------------------------------------------------------

    static void serveSnmp(DatagramSocket socket) {
        byte[] buffer = new byte[1500];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                byte[] answer = snmpResponse(Arrays.copyOf(buffer, request.getLength()));
                String from = request.getAddress().getHostAddress();
                if (answer == null) {
                    log("SNMP from " + from + " not a GetRequest -> ignored");
                    continue;
                }
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                log("SNMP GET from " + from + " -> " + NAME);
            } catch (IOException | RuntimeException e) {
                log("SNMP failed: " + e);
            }
        }
    }

    /**
     * Answers a v1 GetRequest: sysName.0 gets the printer's name, any other object gives noSuchName(2) with
     * its index, as SNMP v1 does. Version, community and request-id are echoed. Null if the message is
     * not a GetRequest.
     */
    static byte[] snmpResponse(byte[] data) {
        int[] message = readTlv(data, 0);
        int[] version = readTlv(data, message[2]);
        int[] community = readTlv(data, version[3]);
        int[] pdu = readTlv(data, community[3]);
        // Any community string is answered, and only a GetRequest (0xa0) gets a reply.
        // GetNextRequest and SetRequest are dropped without any answer, where an SNMP agent checks
        // the community and answers those operations too.
        if (message[0] != 0x30 || pdu[0] != 0xa0) {
            return null;
        }
        int[] requestId = readTlv(data, pdu[2]);
        int[] errorStatus = readTlv(data, requestId[3]);
        int[] errorIndex = readTlv(data, errorStatus[3]);
        int[] varBindList = readTlv(data, errorIndex[3]);
        ByteArrayOutputStream varBinds = new ByteArrayOutputStream();
        int error = 0, index = 0;
        int pos = varBindList[2];
        for (int i = 1; pos < varBindList[3]; i++) {
            int[] varBind = readTlv(data, pos);
            int[] oid = readTlv(data, varBind[2]);
            byte[] oidBytes = Arrays.copyOfRange(data, oid[1], oid[3]);
            byte[] value;
            if (Arrays.equals(data, oid[2], oid[3], SYS_NAME_OID, 0, SYS_NAME_OID.length)) {
                value = tlv(0x04, NAME.getBytes(StandardCharsets.UTF_8));
            } else {
                value = new byte[] {0x05, 0x00};
                if (error == 0) {
                    error = 2;
                    index = i;
                }
            }
            varBinds.writeBytes(tlv(0x30, oidBytes, value));
            pos = varBind[3];
        }
        // The v1 error form is sent whatever the echoed version says. An SNMP v2c GetRequest for
        // an unknown object therefore also gets noSuchName in error-status, instead of the
        // noSuchObject exception that a v2c agent places in the varbind value.
        byte[] response = tlv(0xa2, Arrays.copyOfRange(data, requestId[1], requestId[3]), tlv(0x02, new byte[] {(byte) error}),
                tlv(0x02, new byte[] {(byte) index}), tlv(0x30, varBinds.toByteArray()));
        return tlv(0x30, Arrays.copyOfRange(data, version[1], version[3]),
                Arrays.copyOfRange(data, community[1], community[3]), response);
    }

    /**
     * Returns {tag, start, value start, end} of the BER element at pos; short and long length forms.
     */
    static int[] readTlv(byte[] data, int pos) {
        int start = pos;
        int tag = data[pos++] & 0xff;
        int length = data[pos++] & 0xff;
        if (length > 0x80) {
            int lengthBytes = length & 0x7f;
            length = 0;
            for (int k = 0; k < lengthBytes; k++) {
                length = (length << 8) | (data[pos++] & 0xff);
            }
        }
        return new int[] {tag, start, pos, pos + length};
    }

    static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            value.writeBytes(part);
        }
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        encoded.write(tag);
        int length = value.size();
        if (length < 0x80) {
            encoded.write(length);
        } else if (length < 0x100) {
            encoded.write(0x81);
            encoded.write(length);
        } else {
            encoded.write(0x82);
            encoded.write(length >> 8);
            encoded.write(length);
        }
        encoded.writeBytes(value.toByteArray());
        return encoded.toByteArray();
    }
}
