/*
 * Stand-in for the REST service and the login server that the library calls; it is neither of the
 * real ones. Run it as: java stubs/ServiceStub.java [port] [user:password ...]   (port 8080 by default)
 *
 * A request under /api answers 200 with Content-Type text/plain, its body being the method, the
 * path and the request body received. /login answers 200 and sets a SESSION cookie when its HTTP
 * Basic credentials are one of the user:password pairs given, else 401. /logout answers 200. Any
 * other path answers 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class ServiceStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        List<String> users = List.of(args).subList(Math.min(1, args.length), args.length);
        server.createContext("/api", ServiceStub::echo);
        server.createContext("/login", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String credentials = authorization != null && authorization.startsWith("Basic ")
                    ? new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8) : "";
            if (users.contains(credentials)) {
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + UUID.randomUUID() + "; Path=/");
                reply(exchange, 200, "Logged in\n");
            } else {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ServiceStub\"");
                reply(exchange, 401, "Unauthorized\n");
            }
        });
        server.createContext("/logout", exchange -> reply(exchange, 200, "Logged out\n"));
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
