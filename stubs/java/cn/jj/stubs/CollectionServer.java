package cn.jj.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the analytics and crash collection servers (not available here), over plain HTTP
 * on this machine. A GET of any path ending in "/controller" answers the upload configuration the
 * clients read: bUpload, a new sessionID, the uploadURL beside it (".../upload") and the clientIP.
 * A POST is kept, with its path and body, and answered 200 "send success". Each request is
 * printed on one line: method, path and body size.
 * allowUploads false answers bUpload "false"; acceptUploads false answers uploads with 500.
 *
 * Start it alone with: java -cp target/classes cn.jj.stubs.CollectionServer 8080
 */
public class CollectionServer implements HttpHandler {

    /** One request the server got: method, path and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    public volatile boolean allowUploads = true;
    public volatile boolean acceptUploads = true;

    private final List<Request> requests = new ArrayList<Request>();
    private final HttpServer server;

    /** Listens on the loopback port given, or on a free one for 0. */
    public CollectionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** What the clients' collector setting (cn.jj.collector) is set to: http://127.0.0.1:port. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        synchronized (requests) {
            requests.add(new Request(exchange.getRequestMethod(), path, body.toByteArray()));
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " " + body.size() + " bytes");
        int status = 200;
        String answer;
        if (path.endsWith("/controller")) {
            answer = "{\"bUpload\":\"" + allowUploads + "\",\"sessionID\":\"" + UUID.randomUUID()
                    + "\",\"uploadURL\":\"" + address() + path.substring(0, path.length() - "controller".length())
                    + "upload\",\"clientIP\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}";
        } else if (acceptUploads) {
            answer = "send success";
        } else {
            status = 500;
            answer = "refused";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        CollectionServer server = new CollectionServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Collection server at " + server.address() + " (set cn.jj.collector to it)");
    }
}
