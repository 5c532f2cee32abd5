/*
 * Each accepted connection runs on its own daemon thread and answers one request. A CONNECT is
 * acknowledged, wrapped in server-side TLS and its single inner request served, while a plain
 * request is served from its absolute URI. respond picks the service by host and writes a 404 when
 * nothing matches. The counters and requests list are written from these threads, hence the
 * concurrent collections. The catalogue is read once in the constructor, while notifies.json,
 * apps.json and countries.txt are read again on each call. start must run before the app's first
 * request so the proxy and trust properties are in place.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the app's four outside services, all served by one forward proxy on 127.0.0.1
 * that the JVM's proxy settings point the app's own URLs at, routed by host:
 * - s3-us-west-2.amazonaws.com (https, tunnelled with CONNECT): the settings file store, serving
 *   the files under stubs/data/bucket by path;
 * - ipinfo.io: the country lookup, from the caller's address and stubs/data/countries.txt;
 * - ringtone-server.example: the ringtone server's REST calls over stubs/data/catalogue.json,
 *   apps.json and notifies.json, counting searches, downloads and clicks and keeping requests;
 * - ringtone-storage.example: the file storage, serving stubs/data/storage by path.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer
 */
public class StandInServer {
    public static final File DATA = new File("stubs/data");
    private static final String PASSWORD = "changeit";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyyyy");
    private static StandInServer running;

    public final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    public final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    public final Map<String, Integer> searches = new ConcurrentHashMap<>();
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    private final ServerSocket serverSocket;
    private final SSLSocketFactory tls;
    private final Gson gson = new Gson();
    private final List<Map<String, String>> ringtones;
    private final List<String> keywords;

    private StandInServer(int port) throws Exception {
        Map<String, Object> catalogue = gson.fromJson(read("catalogue.json"), new TypeToken<Map<String, Object>>() {}.getType());
        ringtones = gson.fromJson(gson.toJson(catalogue.get("ringtones")), new TypeToken<List<Map<String, String>>>() {}.getType());
        keywords = gson.fromJson(gson.toJson(catalogue.get("keywords")), new TypeToken<List<String>>() {}.getType());
        tls = tlsContext().getSocketFactory();
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts the stand-in once for this JVM and points the JVM's proxy and trust settings at it.
     */
    public static synchronized StandInServer start(int port) throws Exception {
        if (running == null) {
            running = new StandInServer(port);
            String localPort = String.valueOf(running.serverSocket.getLocalPort());
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", localPort);
            }
            System.setProperty("javax.net.ssl.trustStore", new File(DATA, "standin.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("Stand-in proxy on 127.0.0.1:" + server.serverSocket.getLocalPort()
                + "; point a JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> (https likewise)"
                + " and -Djavax.net.ssl.trustStore=stubs/data/standin.p12 -Djavax.net.ssl.trustStorePassword=changeit");
        Thread.currentThread().join();
    }

    /**
     * Inside Robolectric, Conscrypt is the TLS provider, and a SunJSSE server context breaks there.
     */
    private static SSLContext tlsContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DATA, "standin.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext context;
        try {
            context = org.conscrypt.Conscrypt.isAvailable()
                    ? SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider()) : SSLContext.getInstance("TLS");
        } catch (LinkageError e) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            // Only the request line is kept; headers and any body are read past and dropped, so
            // every call's input comes from its path and query string.
            String[] request = readHead(socket.getInputStream());
            if ("CONNECT".equals(request[0])) {
                String host = request[1].substring(0, request[1].indexOf(':'));
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // The tunnel ends here under the certificate in standin.p12, not the real host's,
                // which is why start points the JVM's trust store at that file.
                try (SSLSocket tunnel = (SSLSocket) tls.createSocket(socket, host, 443, true)) {
                    tunnel.setUseClientMode(false);
                    String[] inner = readHead(tunnel.getInputStream());
                    respond(tunnel.getOutputStream(), host, URI.create(inner[1]), socket.getInetAddress());
                }
            } else {
                URI uri = URI.create(request[1]);
                respond(socket.getOutputStream(), uri.getHost(), uri, socket.getInetAddress());
            }
        } catch (Exception e) {
            System.err.println("stand-in: " + e);
        }
    }

    /**
     * Reads the request line and the headers; gives the method and the target.
     */
    private static String[] readHead(InputStream in) throws IOException {
        String first = readLine(in);
        String line;
        do {
            line = readLine(in);
        } while (!line.isEmpty());
        return first.split(" ");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return line.toString("ISO-8859-1");
    }

    private void respond(OutputStream out, String host, URI uri, InetAddress caller) throws IOException {
        byte[] body = null;
        String type = "application/json";
        String path = uri.getRawPath();
        Map<String, String> query = query(uri.getRawQuery());
        if ("s3-us-west-2.amazonaws.com".equals(host)) {
            // Real S3 gives each object's stored content type and answers a missing key with an
            // XML error document; here every file is labelled application/json, and a missing one
            // gives a 404 with an empty body.
            body = file(new File(DATA, "bucket" + path));
        } else if ("ipinfo.io".equals(host) && "/json".equals(path)) {
            body = json(Collections.singletonMap("country", country(caller.getHostAddress())));
        } else if ("ringtone-server.example".equals(host) && path.startsWith("/minringtone/rest/")) {
            List<?> data = rest(path.substring("/minringtone/rest/".length()), query);
            body = data == null ? null : json(Collections.singletonMap("data", data));
        } else if ("ringtone-storage.example".equals(host) && path.matches("/[^/]+/ringstorage/.+")) {
            String name = path.substring(path.indexOf("/ringstorage/") + "/ringstorage/".length());
            body = file(new File(DATA, "storage/" + URLDecoder.decode(name, "UTF-8")));
            type = name.endsWith(".png") ? "image/png" : "audio/mpeg";
        }
        String status = body == null ? "404 Not Found" : "200 OK";
        if (body == null) body = new byte[0];
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /**
     * The ringtone server's calls; null for an unknown one.
     */
    private List<?> rest(String call, Map<String, String> q) throws IOException {
        switch (call.contains("/") ? call.substring(0, call.indexOf('/')) : call) {
            case "ringtones":
                String key = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                if (!key.isEmpty() && "0".equals(q.get("offset"))) searches.merge(key, 1, Integer::sum);
                return page(matching(key), q);
            case "suggestion":
                return page(matching(q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT)), q);
            case "statistic":
                return Collections.singletonList(Collections.singletonMap("keyword", "topnew,topdown," + String.join(",", trend())));
            case "ringtopnew":
                return sorted(Comparator.comparing((Map<String, String> r) -> r.get("date")).reversed());
            case "ringtopdown":
                return sorted(Comparator.comparing((Map<String, String> r) -> downloads.getOrDefault(r.get("id"), 0)).reversed());
            case "download":
                String id = call.substring(call.indexOf('/') + 1);
                downloads.merge(id, 1, Integer::sum);
                return byId(id);
            case "notifies":
                return notifies(q);
            case "apps":
                return gson.fromJson(read("apps.json"), List.class);
            case "clickAdvertis":
                clicks.merge(q.get("advid"), 1, Integer::sum);
                return Collections.emptyList();
            case "requirering":
                Map<String, String> request = new LinkedHashMap<>();
                for (String field : new String[]{"type", "title", "singer", "email"}) request.put(field, q.get(field));
                requests.add(request);
                return Collections.emptyList();
            default:
                return null;
        }
    }

    /**
     * Names holding every word of the key; an empty key matches nothing.
     */
    private List<Map<String, String>> matching(String key) {
        List<Map<String, String>> found = new ArrayList<>();
        if (key.isEmpty()) return found;
        for (Map<String, String> ring : ringtones) {
            String name = ring.get("name").toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : key.split("\\s+")) all &= name.contains(word);
            if (all) found.add(ring);
        }
        return found;
    }

    private static List<Map<String, String>> page(List<Map<String, String>> list, Map<String, String> q) {
        int offset = Math.max(0, Integer.parseInt(q.getOrDefault("offset", "0")));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        return list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
    }

    private List<Map<String, String>> sorted(Comparator<Map<String, String>> order) {
        List<Map<String, String>> list = new ArrayList<>(ringtones);
        list.sort(order);
        return list.subList(0, Math.min(20, list.size()));
    }

    private List<Map<String, String>> byId(String id) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> ring : ringtones) {
            if (ring.get("id").equals(id)) found.add(ring);
        }
        return found;
    }

    /**
     * Keywords searched here, most searched first, then the catalogue's.
     */
    private Set<String> trend() {
        List<Map.Entry<String, Integer>> counted = new ArrayList<>(searches.entrySet());
        counted.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        Set<String> trend = new LinkedHashSet<>();
        for (Map.Entry<String, Integer> entry : counted) trend.add(entry.getKey());
        trend.addAll(keywords);
        return trend;
    }

    /**
     * Notices of the type asked for whose window meets from..to, less the ids already sent.
     */
    private List<Map<String, String>> notifies(Map<String, String> q) throws IOException {
        List<Map<String, String>> all = gson.fromJson(read("notifies.json"), new TypeToken<List<Map<String, String>>>() {}.getType());
        LocalDate from = LocalDate.parse(q.get("from"), DAY);
        LocalDate to = LocalDate.parse(q.get("to"), DAY);
        List<String> sent = Arrays.asList(q.getOrDefault("sentid", "").split(","));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> notice : all) {
            if (notice.get("type").equals(q.getOrDefault("type", "none")) && !sent.contains(notice.get("id"))
                    && !LocalDate.parse(notice.get("from"), DAY).isAfter(to) && !LocalDate.parse(notice.get("to"), DAY).isBefore(from)) {
                found.add(notice);
            }
        }
        return found;
    }

    private static String country(String address) throws IOException {
        for (String line : Files.readAllLines(new File(DATA, "countries.txt").toPath())) {
            String[] entry = line.trim().split("\\s+");
            if (entry.length == 2 && !line.startsWith("#") && address.startsWith(entry[0])) return entry[1];
        }
        return "OT";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private byte[] json(Object value) {
        return gson.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] file(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }
}
