// Stand-in for the TfL servers (api.tfl.gov.uk, tfl.gov.uk, oyster.tfl.gov.uk), which cannot be reached
// here. A plain HTTP server on 127.0.0.1 answers each request with the file of its folder that the
// request's path names (the query is ignored; a path that is a folder is answered with its file
// "index"), and a 404 where none matches. start() also routes the app's fixed https URLs of those three
// hosts to it: a URLStreamHandlerFactory, installed once per JVM, reads the port from the system
// property tfl.standin.port; every other http or https host is refused.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class TflStandIn implements AutoCloseable {
    public static final String PORT_PROPERTY = "tfl.standin.port";
    private static final Set<String> HOSTS = Set.of("api.tfl.gov.uk", "tfl.gov.uk", "oyster.tfl.gov.uk");
    private static boolean routed;

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private TflStandIn(Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            Path file = folder.resolve(exchange.getRequestURI().getRawPath().substring(1)).normalize();
            if (Files.isDirectory(file)) {
                file = file.resolve("index");
            }
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            Path notFound = folder.resolve("404");
            byte[] body = found ? Files.readAllBytes(file) : Files.isRegularFile(notFound) ? Files.readAllBytes(notFound)
                    : "{\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType(body));
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Serves the folder and points the TfL hosts at it until close. */
    public static TflStandIn start(Path folder) throws IOException {
        TflStandIn standIn = new TflStandIn(folder.toAbsolutePath().normalize());
        System.setProperty(PORT_PROPERTY, String.valueOf(standIn.server.getAddress().getPort()));
        route();
        return standIn;
    }

    /** The path and query of each request so far. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * The type is guessed from the body's first bytes, where the real hosts send their own: %PDF
     * gives PDF, a leading < gives XML, and anything else, even an empty body or the built-in 404
     * message, gives JSON.
     */
    private static String contentType(byte[] body) {
        String start = new String(body, 0, Math.min(body.length, 5));
        if (start.startsWith("%PDF")) {
            return "application/pdf";
        }
        return start.startsWith("<") ? "application/xml; charset=utf-8" : "application/json; charset=utf-8";
    }

    private static synchronized void route() throws IOException {
        if (routed) {
            return;
        }
        // A URL made before the factory keeps the JDK's own http handler, and URLs made against it
        // reuse that handler.
        final URL local = new URL("http://127.0.0.1/");
        final URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String host = url.getHost();
                if (HOSTS.contains(host)) {
                    String port = System.getProperty(PORT_PROPERTY);
                    return new URL(local, "http://127.0.0.1:" + port + url.getFile()).openConnection();
                }
                if ("http".equals(url.getProtocol()) && ("127.0.0.1".equals(host) || "localhost".equals(host))) {
                    return new URL(local, url.toString()).openConnection();
                }
                throw new ConnectException("Refused by the TfL stand-in: " + host);
            }
        };
        try {
            URL.setURLStreamHandlerFactory(protocol ->
                    "http".equals(protocol) || "https".equals(protocol) ? handler : null);
        } catch (Error alreadySet) {
            // Set earlier in this JVM by another class loader; it reads the same property.
        }
        routed = true;
    }
}
