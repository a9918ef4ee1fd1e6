// Stand-in for the remote servers the app talks to (the JuHe API and ad API, the pay gateway, vivo's
// union servers, the NortaLor collector). Not the real servers: one in-process HTTPS server on
// 127.0.0.1:443 whose routes (JuHeRoutes, VivoRoutes, NortaLorRoutes) compute each answer from the
// request. stubs/hosts points the hosts the code names at this machine.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One request as it arrived. */
    public static final class Request {
        public final String host;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(String host, String path, String query, String body) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** Form fields of the body exactly as sent (split on '&' and the first '=', nothing decoded). */
        public Map<String, String> raw() {
            Map<String, String> map = new LinkedHashMap<>();
            if (body == null || body.isEmpty()) {
                return map;
            }
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            return map;
        }

        /** Form fields of the body, URL-decoded. */
        public Map<String, String> form() {
            Map<String, String> map = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : raw().entrySet()) {
                map.put(e.getKey(), URLDecoder.decode(e.getValue(), StandardCharsets.UTF_8));
            }
            return map;
        }
    }

    /** Computes the answer (a JSON or text body) for a request; null answers 404. */
    public interface Route {
        String answer(Request request) throws Exception;
    }

    private static final Map<String, Route> routes = new LinkedHashMap<>();
    private static final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private static HttpsServer server;

    static {
        JuHeRoutes.register();
        VivoRoutes.register();
        NortaLorRoutes.register();
    }

    /** Registers a route for every request to host whose path starts with pathPrefix. */
    public static void route(String host, String pathPrefix, Route route) {
        routes.put(host + pathPrefix, route);
    }

    /** The requests received so far, oldest first. */
    public static List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request received for host whose path starts with pathPrefix, or null. */
    public static Request last(String host, String pathPrefix) {
        List<Request> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            Request r = all.get(i);
            if (r.host.equals(host) && r.path.startsWith(pathPrefix)) {
                return r;
            }
        }
        return null;
    }

    /** Starts the server once per JVM; a port already taken means it runs already. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String keystore = System.getProperty("stubs.keystore", System.getProperty("javax.net.ssl.trustStore"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException taken) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(buffer);
            Request request = new Request(host, exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), buffer.toString(StandardCharsets.UTF_8));
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            received.add(request);
            Route route = null;
            int best = -1;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if ((request.host + request.path).startsWith(e.getKey()) && e.getKey().length() > best) {
                    route = e.getValue();
                    best = e.getKey().length();
                }
            }
            String answer = route == null ? null : route.answer(request);
            byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }
}
