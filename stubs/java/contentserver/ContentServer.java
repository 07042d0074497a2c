/* Stand-in for the content server, which can't be had: it serves stubs/content/ on 127.0.0.1 and records what is posted to it. */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A static HTTP server on the loopback address. GET answers the file of the path from the first
 * content folder that has it; in text files "{{base}}" becomes the server's own address, so the
 * content can link to its images and pages. POST is recorded and answered with "{}".
 */
public class ContentServer {

    /** A POST the server received. */
    public static final class Posted {
        public final String path;
        public final String body;

        Posted(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<File> roots;
    private final List<Posted> posted = Collections.synchronizedList(new ArrayList<Posted>());

    private ContentServer(HttpServer server, List<File> roots) {
        this.server = server;
        this.roots = roots;
    }

    /** Starts serving the folders, first one first; port 0 takes a free port. */
    public static ContentServer start(int port, File... roots) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ContentServer server = new ContentServer(http, List.of(roots));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.start();
        return server;
    }

    /** http://127.0.0.1:port/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Posted> getPosted() {
        synchronized (posted) {
            return new ArrayList<>(posted);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        String type = "application/json";
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                posted.add(new Posted(path, new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } else {
            File file = find(path);
            if (file == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                body = Files.readAllBytes(file.toPath());
                type = contentType(file.getName());
                if (!type.startsWith("image/")) {
                    String base = getBaseUrl();
                    body = new String(body, StandardCharsets.UTF_8).replace("{{base}}/", base).replace("{{base}}", base)
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private File find(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        for (File root : roots) {
            File file = new File(root, path);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".m3u8")) {
            return "application/x-mpegURL";
        } else if (name.endsWith(".xml")) {
            return "text/xml; charset=utf-8";
        }
        return "application/json; charset=utf-8";
    }

    /** Serves stubs/content (or the folder given) on the port given, 8765 by default, until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File root = new File(args.length > 1 ? args[1] : "stubs/content");
        ContentServer server = start(port, root);
        System.out.println("Content server on " + server.getBaseUrl() + " serving " + root.getAbsolutePath());
    }
}
