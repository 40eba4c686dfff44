/*
 * Starts one loopback HttpServer on port 18431 for the class and drives adapters from
 * RestServiceAdapterFactory against it through the connection named RestServer. /api/echo stores
 * the method, X-Test, the two factory headers and the body in received; /api/flaky drops its first
 * two requests; any other path gets 404. received and flakyHits are static and shared, so each
 * test reads them right after its own send.
 */
package oracle.maf.impl.dc.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RestServiceAdapterImplTest {
    private static HttpServer server;
    /**
     * Volatile because the server handler writes it on a server thread and the test reads it on
     * its own thread.
     */
    private static volatile String received;
    /**
     * Counts hits for the whole class; only the retry test calls /flaky, so the count starts at 0
     * there.
     */
    private static final AtomicInteger flakyHits = new AtomicInteger();

    @BeforeAll
    static void startServer() throws IOException {
        // The port is the one that RestServer.url names in the tests' connections.properties.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18431), 0);
        server.createContext("/api/echo", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + exchange.getRequestHeaders().getFirst(RestServiceAdapterFactoryImpl.MOBILE_PLATFORM_HEADER) + " "
                    + exchange.getRequestHeaders().getFirst(RestServiceAdapterFactoryImpl.CLIENT_TYPE_HEADER) + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(exchange, 200, "reply");
        });
        server.createContext("/api/flaky", exchange -> {
            // Java's HttpURLConnection resends a dropped request once by itself, so two drops make
            // the adapter's first try fail.
            if (flakyHits.incrementAndGet() <= 2) {
                // Closing without sending a response drops the connection, which the client sees
                // as a failed exchange.
                exchange.close();
            } else {
                reply(exchange, 200, "recovered");
            }
        });
        // Catches every path that no other context matches, such as /api/missing, and answers 404.
        server.createContext("/", exchange -> reply(exchange, 404, "none"));
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.getResponseHeaders().set("X-Reply", "yes");
        // The body length is sent up front so the client reads exactly those bytes.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static RestServiceAdapter adapter(String uri) {
        RestServiceAdapter adapter = RestServiceAdapterFactory.newFactory().createRestServiceAdapter();
        adapter.setConnectionName("RestServer");
        // The URI is relative: /echo reaches the server's /api/echo context, so the connection's
        // URL supplies the /api part.
        adapter.setRequestURI(uri);
        return adapter;
    }

    @Test
    void postSendsBodyAndPropertiesAndRecordsTheResponse() throws IOException {
        RestServiceAdapter adapter = adapter("/echo");
        adapter.setRequestMethod(RestServiceAdapter.REQUEST_TYPE_POST);
        adapter.addRequestProperty("X-Test", "present");

        assertEquals("reply", adapter.send("{\"a\":1}"));
        // A plain adapter sends neither the platform header nor the client type header, so both
        // appear as null.
        assertEquals("POST present null null {\"a\":1}", received);
        assertEquals(200, adapter.getResponseStatus());
        assertEquals("text/plain", adapter.getResponseContentType());
        // The header lookup ignores case, and an absent header comes back as "" rather than null.
        assertEquals("yes", adapter.getResponseHeader("x-reply"));
        assertEquals("", adapter.getResponseHeader("X-Absent"));
        assertEquals("", adapter.getConnectionName());
    }

    @Test
    void errorStatusEndsInIOExceptionAfterBeingRecorded() {
        RestServiceAdapter adapter = adapter("/missing");

        // The 404 status and message are recorded on the adapter before send throws.
        assertThrows(IOException.class, () -> adapter.send(null));
        assertEquals(404, adapter.getResponseStatus());
        assertEquals("Not Found", adapter.getResponseMessage());
    }

    @Test
    void failedExchangeIsTriedAgainWithinTheRetryLimit() throws IOException {
        RestServiceAdapter adapter = adapter("/flaky");
        // Both drops are used up by the connection's own resend on the first try, so the limit of
        // 2 gives the adapter the extra attempt that reaches the third hit.
        adapter.setRetryLimit(2);

        assertEquals("recovered", adapter.send(null));
        // Three hits in all: two dropped and one answered.
        assertEquals(3, flakyHits.get());
    }

    @Test
    void mcsAdapterSendsPlatformAndClientTypeHeaders() throws IOException {
        RestServiceAdapter adapter = RestServiceAdapterFactory.newFactory().createMcsRestServiceAdapter();
        adapter.setConnectionName("RestServer");
        adapter.setRequestURI("/echo");

        adapter.send(null);
        // Expected: GET, no X-Test, then the two headers that together read os.name, os.version
        // and Java, then an empty body.
        assertEquals("GET null " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " Java ", received);
    }
}
