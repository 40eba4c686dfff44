/*
 * Stand-in for the REST service that the library's adapter calls; it is not the real service.
 * Run it as: java stubs/ServiceStub.java [port]   (the port defaults to 8080)
 *
 * A request under /api answers 200 with Content-Type text/plain, its body being the method, the
 * path and the request body received. Any other path answers 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ServiceStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api", ServiceStub::echo);
        server.createContext("/", exchange -> reply(exchange, 404, "Not Found\n"));
        server.start();
        System.out.println("ServiceStub listening on http://localhost:" + port);
    }

    private static void echo(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        reply(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "\n" + body);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
